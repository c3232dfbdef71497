/*
 * Context shared by a tax file operation and its validators: each failed file's boid with its
 * message, readable by whoever handed the context in.
 */
package kd.sit.sitbp.common.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaxFileOpContext {

    private final Map<Long, String> failedFiles = new LinkedHashMap<>();

    public void taxFileFail(long boid, String message) {
        failedFiles.put(boid, message);
    }

    public Map<Long, String> getFailedFiles() {
        return failedFiles;
    }
}
