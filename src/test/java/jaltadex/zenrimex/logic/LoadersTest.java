/*
 * Feeds small XML samples through Survey.LoadFromFile, Subjects.LoadFromNestedXmlReader and
 * SubjectAnswers.IterXml and compares the parsed objects field by field. That comparison includes
 * the defaults given for attributes that are left out. Write saves each sample as UTF-8 in a
 * temporary file, which the survey and answers loaders read by path, while subjects are parsed
 * from an in-memory XmlReader.
 */
package jaltadex.zenrimex.logic;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The app's three XML formats: survey file, subjects body and answers file. */
public class LoadersTest {
	/**
	 * TemporaryFolder makes a new folder before each test and deletes it afterwards, so files from
	 * Write never outlive a test.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private File Write(String inXml) throws Exception {
		File retVal = mFolder.newFile();
		Files.write(retVal.toPath(), inXml.getBytes(StandardCharsets.UTF_8));
		return retVal;
	}

	@Test
	public void SurveyFile() throws Exception {
		Survey survey = Survey.LoadFromFile(Write("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<Survey ID=\"{3C2B7A5E-1D4F-4B8A-9E6C-51A0F2D3B101}\" Version=\"3\" Name=\"Shop\" GDPRSubjectLocationIsPII=\"true\""
				+ " FlagIfDuredLessThan=\"5\" FlagIfConductedBefore=\"8.5\"><Prop Name=\"ExtraFields\" Value=\"2\"/>"
				+ "<Text Part=\"CustomData2\">Reason</Text><Chapter ID=\"1\"><Question ID=\"101\" Type=\"eqtGPSQuestion\" MultipleGps=\"true\">Where</Question></Chapter>"
				+ "<Chapter ID=\"2\" Iterations=\"11/12\"><Question ID=\"102\" Type=\"eqtText\" PII=\"true\">Name &amp; role</Question>"
				+ "<Question ID=\"103\" Type=\"eqtNumeric\">Count</Question></Chapter></Survey>"));
		// The file's ID is braced and upper-case, yet it equals a plain lower-case Guid.
		assertEquals(new Guid("3c2b7a5e-1d4f-4b8a-9e6c-51a0f2d3b101"), survey.getID());
		// FlagIfDuredMoreThan and FlagIfConductedAfter are absent and read back as -1 and -1.0,
		// while the given 5 and 8.5 come through; the integer and decimal getters print
		// differently.
		assertEquals("Shop 3 true 5 -1 8.5 -1.0", survey.mName + " " + survey.getVersion() + " " + survey.getGDPRSubjectLocationIsPII() + " "
				+ survey.getFlagIfDuredLessThan() + " " + survey.getFlagIfDuredMoreThan() + " " + survey.getFlagIfConductedBefore() + " " + survey.getFlagIfConductedAfter());
		// ExtraFields comes from the Prop element and is read as a long; ShowPIIFields is not in
		// the file, so the passed default false is returned.
		assertEquals(2, survey.getInternalProps().GetLong(SurveyInternalProps.eColumns.ExtraFields, 0));
		assertFalse(survey.getInternalProps().GetBoolean(SurveyInternalProps.eColumns.ShowPIIFields, false));
		// A part with no Text element yields an empty string rather than null, so nothing follows
		// the bar.
		assertEquals("Reason|", survey.GetUIText("CustomData2") + "|" + survey.GetUIText("CustomData1"));
		StringBuilder questions = new StringBuilder();
		for (Question q : survey.getQuestions()) {
			questions.append(q.getmIdx()).append(' ').append(q.getID()).append(' ').append(q.getQuestionType()).append(' ').append(q.getText())
					.append(q.getContainsPersonallyIdentifiableInformation() ? " PII" : "").append(q.getAllowMultipleGpsLocations() ? " multi" : "").append(';');
		}
		// Question indexes run from 0 across chapters rather than restarting per chapter, and the
		// &amp; entity is decoded in the text.
		assertEquals("0 101 eqtGPSQuestion Where multi;1 102 eqtText Name & role PII;2 103 eqtNumeric Count;", questions.toString());
		Chapter chapter = survey.getQuestions().get(2).getChapter();
		// Chapter 2 declares Iterations and resolves the last iteration of its value to index 2;
		// chapter 1 has no Iterations and returns -1.
		assertEquals("2 -1", chapter.GetIterationIndex(Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue("11/12"), true, true)
				+ " " + survey.getQuestions().get(0).getChapter().GetIterationIndex(12, true, false));
	}

	@Test
	public void SubjectsAndAnswers() throws Exception {
		Subjects subjects = new Subjects();
		subjects.LoadFromNestedXmlReader(new XmlReader("<Subjects><Subject ID=\"1\" SurveyID=\"3c2b7a5e-1d4f-4b8a-9e6c-51a0f2d3b101\" Status=\"11\""
				+ " LocationIsPII=\"true\" VisitStart=\"2026-01-05T09:00:00Z\" QualityControlFlagNew=\"132\" FlaggedByReviewComment=\"Late\">"
				+ "<InternalComment>[x] dana: ok</InternalComment><Custom Field=\"CustomDataPII1\">+972</Custom></Subject>"
				+ "<Subject ID=\"2\" SurveyID=\"3c2b7a5e-1d4f-4b8a-9e6c-51a0f2d3b101\"/></Subjects>"), false, true);
		assertEquals(2, subjects.size());
		Subject first = subjects.get(0);
		// Status 11 is read as PendingReview, and QualityControlFlagNew keeps its raw number 132.
		assertEquals("1 PendingReview true 132 Late", first.getID() + " " + first.getStatus() + " " + first.getLocationIsPII() + " "
				+ first.getQualityControlFlagNew() + " " + first.getFlaggedByReviewComment());
		// With only VisitStart given, getVisitStartOrTimeStamp returns it, parsed the same way
		// XMLConvert.StringToDate parses the text.
		assertEquals(XMLConvert.StringToDate("2026-01-05T09:00:00Z"), first.getVisitStartOrTimeStamp());
		assertEquals("[x] dana: ok", first.getInternalComment());
		// Custom elements are stored by their Field attribute in the subject's custom columns.
		assertEquals("+972", first.getCustomColumns().GetString(SubjectCustomColumns.eInterviewExtraField.CustomDataPII1));
		// absent attributes: "" / -1 / false / null
		Subject second = subjects.get(1);
		assertEquals("|-1|false|-1|", second.getName() + "|" + second.getClientDuration() + "|" + second.getFakeGPS() + "|" + second.getQualityControlFlag() + "|" + second.getInternalComment());
		assertNull(second.getVisitEnd());
		// A custom column with no element reads as null.
		assertNull(second.getCustomColumns().GetString(SubjectCustomColumns.eInterviewExtraField.CustomData1));

		SubjectAnswers answers = new SubjectAnswers(-1);
		// Answer elements carry no SubjectID of their own; each answer takes 1001 from the root
		// element, as the mSubjectID check shows.
		File file = Write("<Answers SubjectID=\"1001\"><Answer QuestionID=\"101\" Dec=\"32.0853,34.78\"/>"
				+ "<Answer QuestionID=\"102\" MultiDec=\"32.08,34.78;32.09,34.79\"/><Answer QuestionID=\"108\" Dec=\"14\"/></Answers>");
		answers.IterXml(file, false, null);
		StringBuilder texts = new StringBuilder();
		for (SubjectAnswer a : answers) {
			texts.append(a.mSubjectID).append(' ').append(a.getQuestionID()).append(' ').append(a.getText()).append('|');
		}
		// Dec and MultiDec lists are shown with a space after each comma and semicolon; a single
		// value prints alone.
		assertEquals("1001 101 32.0853, 34.78|1001 102 32.08, 34.78; 32.09, 34.79|1001 108 14|", texts.toString());
		// getUnsortedData is indexed by pair and then by value, so [1][1] is the second value of
		// the second pair; delta 0 demands exact equality.
		assertEquals(34.79, answers.get(1).getChoicesMultiDecimals().getUnsortedData()[1][1], 0);
		// Reset empties both the decimal choices and the text.
		answers.get(0).Reset();
		assertEquals(0, answers.get(0).getChoicesDec().getUnsortedData().length);
		assertEquals("", answers.get(0).getText());
	}
}
