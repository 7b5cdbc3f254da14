// Stand-in for the Adobe Mobile SDK's Log (not served by any registry): keeps every line
// in memory so tests can read them (getLines).
package com.adobe.marketing.mobile;

import java.util.ArrayList;
import java.util.List;

public final class Log {
    private static final List<String> lines = new ArrayList<>();

    private Log() {
    }

    public static void error(final String tag, final String format, final Object... params) {
        add(LoggingMode.ERROR, tag, format, params);
    }

    public static void warning(final String tag, final String format, final Object... params) {
        add(LoggingMode.WARNING, tag, format, params);
    }

    public static void debug(final String tag, final String format, final Object... params) {
        add(LoggingMode.DEBUG, tag, format, params);
    }

    public static void trace(final String tag, final String format, final Object... params) {
        add(LoggingMode.VERBOSE, tag, format, params);
    }

    /** Adds "LEVEL/tag: message"; the message is formatted only when parameters are given. */
    static void add(final LoggingMode mode, final String tag, final String format, final Object... params) {
        final String message = params == null || params.length == 0 ? format : String.format(format, params);
        synchronized (lines) {
            lines.add(mode.name() + "/" + tag + ": " + message);
        }
    }

    public static List<String> getLines() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }
}
