/*
 * Login error kinds coded by declaration order: None 0, General 1, NotAuthorized 2.
 */
package jaltadex.zenrimex.services.REST;

public enum eLoginError {
    None, General, NotAuthorized;

    public int getValue() {
        return this.ordinal();
    }

    /**
     * Any code outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public static eLoginError forValue(int value) {
        return values()[value];
    }
}
