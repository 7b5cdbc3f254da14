package oce.auth.plugin;

/**
 * Token state with the numeric value used in JSON.
 */
public enum TokenStateEnum {
    LOGGED_IN(0),
    LOGGED_OUT(1),
    EXPIRED(2);

    /**
     * This value, not ordinal(), is written as status in the JSON.
     */
    int ordinalValue;

    TokenStateEnum(final int status) {
        this.ordinalValue = status;
    }
}
