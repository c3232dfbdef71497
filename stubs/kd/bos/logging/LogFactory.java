/*
 * Stands in for the platform's log factory: each log writes its lines to standard error, tagged
 * with the class name.
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return message -> System.err.println("[INFO] " + type.getSimpleName() + " - " + message);
    }
}
