package jaltadex.zenrimex.compatability;

/**
 * A Runnable that carries one parameter: run() calls PaRun with the parameter given to the constructor.
 */
public abstract class ParaRunnable<T> implements Runnable {
	protected T mParam;

	public ParaRunnable(T inParam) {
		mParam = inParam;
	}

	public abstract void PaRun(T inParam);

	@Override
	public void run() {
		PaRun(mParam);
	}
}
