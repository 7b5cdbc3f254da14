// Stand-in for the Adobe Mobile SDK's ExtensionUnexpectedError (not served by any registry):
// handed to Extension.onUnexpectedError when one of the extension's listeners throws.
package com.adobe.marketing.mobile;

public class ExtensionUnexpectedError extends Exception {
    private final ExtensionError errorCode;

    public ExtensionUnexpectedError(final String message, final ExtensionError errorCode, final Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ExtensionError getErrorCode() {
        return errorCode;
    }
}
