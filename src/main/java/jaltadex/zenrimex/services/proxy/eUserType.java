package jaltadex.zenrimex.services.proxy;

/**
 * The kind of user account, by its server code.
 */
public enum eUserType {
	Surveyor(0),
	Supervisor(1),
	Admin(2),
	;

	/**
	 * Filled by the constructors, so it is created lazily (a static initializer would run after them).
	 */
	private static java.util.HashMap<Integer, eUserType> mappings;

	private static synchronized java.util.HashMap<Integer, eUserType> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, eUserType>();
		}
		return mappings;
	}

	private eUserType(int value) {
		eUserType.getMappings().put(value, this);
	}

	/**
	 * Null for an unknown code (e.g. -1 for a missing one).
	 */
	public static eUserType forValue(int value) {
		return getMappings().get(value);
	}
}
