/*
 * Enabling tax task templates through TaxTaskTplEnableOp as the host runs it.
 */
package kd.sit.itc.opplugin.web.taxtasktpl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import kd.bos.host.OperationHost;
import kd.sit.itc.opplugin.Examples;
import org.junit.jupiter.api.Test;

class TaxTaskTplEnableOpTest {

    /**
     * The first line states the failure. After a carriage return and line feed, the unit follows
     * as its number then its name, with the templates that share it.
     */
    private static final String SHARED = "纳税单位存在于多个被选中的待启用的模板中，启用失败。\r\nTU01总部存在于总部月度模板、总部年度模板中。";

    @Test
    void rejectsSharedAndOverlappingUnits() throws Exception {
        // Records one and two share a unit, so each gets the same message naming both templates.
        // Record three clashes with an already enabled template, and record four passes.
        assertEquals(List.of(List.of(SHARED), List.of(SHARED),
                List.of("纳税单位已经存在其他个税任务模板中，启用失败。\r\nTU02分公司存在于集团个税模板2026中。"), List.of()),
                Examples.messages(OperationHost.run(Examples.load("taxtasktpl-enable"))));
    }

    @Test
    void overlapRules() throws Exception {
        JsonObject input = Examples.load("taxtasktpl-enable");
        // The enabled template's 2025 version ends on the day template 4 now starts: ends count.
        JsonObject template4 = input.getAsJsonObject("stored").getAsJsonArray("itc_taxtasktpl").get(3).getAsJsonObject();
        // Moving the start of the fourth stored template onto the last day of the enabled
        // template's 2025 version turns that touching day into an overlap.
        template4.addProperty("bsed", "2025-12-31");
        // A third selected template with the shared unit is named in all three messages.
        input.getAsJsonObject("stored").getAsJsonArray("itc_taxtasktpl").add(JsonParser.parseString("{\"id\": 5, \"boid\": 5,"
                + " \"iscurrentversion\": true, \"name\": \"总部季度模板\", \"enable\": \"0\", \"bsed\": \"2026-01-01\","
                + " \"taxtasktplunitent\": [{\"taxunit\": {\"id\": 501, \"number\": \"TU01\", \"name\": \"总部\"}}]}"));
        // The data record carries only id and boid. The message naming the third template shows
        // that its name and units are read from the stored row.
        input.getAsJsonArray("data").add(JsonParser.parseString("{\"id\": 5, \"boid\": 5}"));

        List<List<String>> messages = Examples.messages(OperationHost.run(input));

        String sharedByThree = "纳税单位存在于多个被选中的待启用的模板中，启用失败。\r\nTU01总部存在于总部月度模板、总部年度模板、总部季度模板中。";
        // Records one and five are the templates sharing the unit. Each of them gets a single
        // message that now lists three templates.
        assertEquals(List.of(sharedByThree), messages.get(0));
        assertEquals(List.of(sharedByThree), messages.get(4));
        // Record four now clashes with the 2025 version instead of passing.
        assertEquals(List.of("纳税单位已经存在其他个税任务模板中，启用失败。\r\nTU03研发中心存在于集团个税模板2025中。"), messages.get(3));
    }
}
