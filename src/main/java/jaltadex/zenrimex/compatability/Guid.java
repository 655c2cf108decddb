package jaltadex.zenrimex.compatability;

import java.util.UUID;

/**
 * A .NET-style GUID value: equal by value, printed lower-case in the canonical 36-character form.
 */
public final class Guid {
	public static final Guid Empty = new Guid(new UUID(0, 0));

	private final UUID mValue;

	/**
	 * Parses the canonical text, in either case, optionally wrapped in braces.
	 */
	public Guid(String inText) {
		this(UUID.fromString(inText.startsWith("{") && inText.endsWith("}") ? inText.substring(1, inText.length() - 1) : inText));
	}

	private Guid(UUID inValue) {
		mValue = inValue;
	}

	public static Guid NewGuid() {
		return new Guid(UUID.randomUUID());
	}

	public static boolean IsNullOrEmpty(Guid inGuid) {
		return inGuid == null || Empty.equals(inGuid);
	}

	@Override
	public boolean equals(Object inOther) {
		return inOther instanceof Guid && mValue.equals(((Guid) inOther).mValue);
	}

	@Override
	public int hashCode() {
		return mValue.hashCode();
	}

	@Override
	public String toString() {
		return mValue.toString();
	}
}
