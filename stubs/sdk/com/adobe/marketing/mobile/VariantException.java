// Stand-in for the Adobe Mobile SDK's VariantException (not served by any registry):
// thrown when an EventData value cannot be read as the asked type.
package com.adobe.marketing.mobile;

public class VariantException extends Exception {
    public VariantException(final String message) {
        super(message);
    }
}
