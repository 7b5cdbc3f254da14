package oce.auth.plugin;

/**
 * Reported when the SCN of the user is null
 */
class NullSCNPointerException extends Throwable {
    /**
     * The message is fixed and carries no SCN or other user data.
     */
    @Override
    public String getMessage() {
        return "For this user the SCN is null.";
    }
}
