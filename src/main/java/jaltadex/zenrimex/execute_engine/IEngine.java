package jaltadex.zenrimex.execute_engine;

import android.content.Intent;

import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.logic.Question;

/**
 * Events the survey engine raises towards its host.
 */
public interface IEngine {
	void DoEmulatorMessage(Question inQuestion, String inMessage);

	void DoStartActivity(Intent inIntent, IntentResultRunnable inCallback, Object inParam, Question inQ);

	/**
	 * Returns whether the engine may go on after a video attachment was skipped.
	 */
	boolean CallOnVideoSkipped(int inQuestionIndex, int inIteration, int inAttachmentIndex, String inAttachmentName);
}
