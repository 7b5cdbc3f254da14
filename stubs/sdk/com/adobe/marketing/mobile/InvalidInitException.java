// Stand-in for the Adobe Mobile SDK's InvalidInitException (not served by any registry):
// thrown when an extension registers before MobileCore.setApplication.
package com.adobe.marketing.mobile;

public class InvalidInitException extends Exception {
    public InvalidInitException(final String message) {
        super(message);
    }
}
