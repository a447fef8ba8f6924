/*
 * Detail log lines: written at debug level, so they stay out of the normal log.
 */
package tellarix.util;

import org.slf4j.Logger;

public final class VexLog {
    private VexLog() {}

    /** Logs a detail line with {} placeholders; never throws. */
    public static void detail(Logger log, String fmt, Object... args) {
        try {
            log.debug(fmt, args);
        } catch (RuntimeException ignored) {
            // a detail line is never worth a failure
        }
    }
}
