/*
 * Test helper: runs an input file of examples/ through the stand-in host, as the start command
 * does, and returns each record's messages in input order.
 */
package kd.sit.itc.opplugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class Examples {

    public static JsonObject load(String name) throws IOException {
        return JsonParser.parseString(Files.readString(Path.of("examples", name + ".json"))).getAsJsonObject();
    }

    public static List<List<String>> messages(Map<DynamicObject, List<String>> results) {
        return new ArrayList<>(results.values());
    }
}
