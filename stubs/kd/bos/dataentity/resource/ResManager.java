/*
 * Stands in for the platform's resource manager: returns the given text, with {0}.. filled by
 * MessageFormat only when arguments are given.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args.length == 0 ? text : MessageFormat.format(text, args);
    }
}
