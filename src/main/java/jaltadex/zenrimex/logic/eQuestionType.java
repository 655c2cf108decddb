package jaltadex.zenrimex.logic;

/**
 * Kind of a survey question, named as in the survey file's Type attribute.
 */
public enum eQuestionType {
	eqtText, eqtNumeric, eqtSingleChoice, eqtGPSQuestion
}
