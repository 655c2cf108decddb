package jaltadex.zenrimex.compatability;

/**
 * A callback that takes one parameter: PaRun is called with it. The constructor's parameter is not kept.
 */
public abstract class ParaRunnable<T> {
	public ParaRunnable(T inParam) {
	}

	public abstract void PaRun(T inParam);
}
