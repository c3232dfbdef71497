/*
 * Timing logger: writes a start line, an end line with the time taken since the start, and any
 * line in between through the given Log, each tagged with its name and tag.
 */
package kd.sit.sitbp.common.model;

import kd.bos.logging.Log;

public class EffectLogger {

    private final String name;

    private final String tag;

    private final Log log;

    private long startMillis;

    public EffectLogger(String name, String tag, Log log) {
        this.name = name;
        this.tag = tag;
        this.log = log;
    }

    public void start(String message) {
        startMillis = System.currentTimeMillis();
        log(message + " start");
    }

    public void end(String message) {
        log(message + " end, took " + (System.currentTimeMillis() - startMillis) + " ms");
    }

    public void log(String message) {
        log.info("[" + name + "][" + tag + "] " + message);
    }
}
