/*
 * Builds a read-only HTML page for one subject and loads it into a WebView. OnCreateView creates
 * the WebView and calls Refresh. Refresh reads the three shared static fields: it writes a header
 * table from sSubjectHeader, then one paragraph per survey question with the matching answer from
 * sSubject. AddRow and Escape HTML-encode every label and value, and a null becomes an empty cell.
 * Refresh rebuilds the whole page each time, so setting the statics and calling Refresh again
 * shows the new data.
 */
package jaltadex.zenrimex.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Hashtable;

import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.logic.Survey;

/**
 * Shows a subject as an HTML page: a header block, then every question of the survey with the
 * subject's answer. The subject, its header and the survey are read from the static fields, which
 * must be set before Refresh; while they are null the page is empty.
 */
@SuppressLint("ValidFragment")
public class SurveyHTMLViewerFragment extends JaltadexFragment {
	/**
	 * Shared by every instance of the fragment; the header block and the question list are each
	 * drawn only when their own fields are set, so either can appear without the other.
	 */
	public static Subject sSubject;
	public static SubjectHeader sSubjectHeader;
	public static Survey sSurvey;

	private WebView mWebView;

	/**
	 * All three options are ignored.
	 */
	public SurveyHTMLViewerFragment(boolean inOption1, boolean inOption2, boolean inOption3) {
	}

	@Override
	public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(inflater.getContext());
		Refresh();
		return mWebView;
	}

	@Override
	public void Refresh() {
		// mWebView is only assigned in OnCreateView, so Refresh must not run before it.
		Context context = mWebView.getContext();
		StringBuilder html = new StringBuilder("<html><body>");
		if (sSubjectHeader != null) {
			html.append("<table>");
			AddRow(html, context.getString(R.string.fm_survey_html_subject_id), sSubjectHeader.SubjectID);
			// The status value indexes the 25-entry English label table, so it must be between 0
			// and 24.
			AddRow(html, context.getString(R.string.fm_survey_html_status), Subject.SubjectStatusTextEng[sSubjectHeader.Status.getValue()]);
			AddRow(html, context.getString(R.string.fm_survey_html_name), sSubjectHeader.Name);
			AddRow(html, context.getString(R.string.fm_survey_html_visit_start), sSubjectHeader.VisitStart);
			AddRow(html, context.getString(R.string.fm_survey_html_visit_end), sSubjectHeader.VisitEnd);
			AddRow(html, context.getString(R.string.fm_survey_html_location), sSubjectHeader.LocationName);
			html.append("</table><hr/>");
		}
		if (sSurvey != null && sSubject != null) {
			// Keyed by question ID so each question finds its answer in one lookup; when two
			// answers share an ID, the later one replaces the earlier.
			Hashtable<Integer, SubjectAnswer> answers = new Hashtable<Integer, SubjectAnswer>();
			// getSubjectAnswers is null until answers are set or initialised on the subject, so
			// that must happen before this page is refreshed.
			for (SubjectAnswer answer : sSubject.getSubjectAnswers()) {
				answers.put(answer.getQuestionID(), answer);
			}
			// Questions come in survey order; a question with no answer prints its text over an
			// empty line, because Escape turns null into "".
			for (Question q : sSurvey.getQuestions()) {
				SubjectAnswer answer = answers.get(q.getID());
				html.append("<p><b>").append(Escape(q.getText())).append("</b><br/>")
						.append(Escape(answer == null ? null : answer.getText())).append("</p>");
			}
		}
		html.append("</body></html>");
		// No base URL is given, so relative links in the page cannot resolve; the markup is passed
		// as UTF-8 text.
		mWebView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);
	}

	private static void AddRow(StringBuilder outHtml, String inLabel, Object inValue) {
		outHtml.append("<tr><td><b>").append(Escape(inLabel)).append("</b></td><td>")
				.append(Escape(inValue == null ? null : inValue.toString())).append("</td></tr>");
	}

	// HTML-escaped text, "" for null
	private static String Escape(String inText) {
		return inText == null ? "" : TextUtils.htmlEncode(inText);
	}
}
