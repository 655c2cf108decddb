package jaltadex.zenrimex.compatability;

/**
 * Holder for a "ref"/"out" parameter: the callee reads and replaces argvalue.
 */
public class RefObject<T> {
	public T argvalue;

	public RefObject(T refarg) {
		argvalue = refarg;
	}
}
