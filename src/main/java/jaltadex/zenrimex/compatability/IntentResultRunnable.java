package jaltadex.zenrimex.compatability;

/**
 * Callback type for the result of an activity started for the survey engine.
 */
public interface IntentResultRunnable {
}
