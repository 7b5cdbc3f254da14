// Stand-in for the Adobe Mobile SDK's ExtensionErrorCallback (not served by any registry):
// called by the stand-in hub when an extension call fails.
package com.adobe.marketing.mobile;

public interface ExtensionErrorCallback<T extends ExtensionError> {
    void error(T error);
}
