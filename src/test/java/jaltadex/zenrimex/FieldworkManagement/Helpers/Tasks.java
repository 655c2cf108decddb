package jaltadex.zenrimex.FieldworkManagement.Helpers;

/** Test helper: whether every MyAsyncTask has run its post-execute step. */
public final class Tasks {
	public static boolean Idle() {
		return MyAsyncTask.sTasks.isEmpty();
	}
}
