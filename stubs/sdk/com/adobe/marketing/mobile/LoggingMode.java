// Stand-in for the Adobe Mobile SDK's LoggingMode (not served by any registry):
// log levels, least verbose first.
package com.adobe.marketing.mobile;

public enum LoggingMode {
    ERROR,
    WARNING,
    DEBUG,
    VERBOSE
}
