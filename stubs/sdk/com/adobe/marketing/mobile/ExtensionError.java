// Stand-in for the Adobe Mobile SDK's ExtensionError (not served by any registry):
// the error codes the stand-in hub reports through ExtensionErrorCallback.
package com.adobe.marketing.mobile;

public class ExtensionError {
    public static final ExtensionError UNEXPECTED_ERROR = new ExtensionError(0, "extension.unexpected");
    public static final ExtensionError BAD_NAME = new ExtensionError(1, "extension.bad_extension_name");
    public static final ExtensionError LISTENER_REGISTRATION_FAILED = new ExtensionError(2, "extension.listener_registration_failed");
    public static final ExtensionError NOT_REGISTERED = new ExtensionError(3, "extension.not_registered");

    private final int errorCode;
    private final String errorName;

    private ExtensionError(final int errorCode, final String errorName) {
        this.errorCode = errorCode;
        this.errorName = errorName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    @Override
    public String toString() {
        return errorName;
    }
}
