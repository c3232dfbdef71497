/*
 * Saving tax task templates through TaxTaskTplSaveOp as the host runs it.
 */
package kd.sit.itc.opplugin.web.taxtasktpl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.OperationHost;
import kd.sit.itc.opplugin.Examples;
import org.junit.jupiter.api.Test;

class TaxTaskTplSaveOpTest {

    @Test
    void rejectsMissingFieldsAndRebuildsUnitsOfThePassed() throws Exception {
        // The results keep input order, so the key list lines up with the data records by index.
        Map<DynamicObject, List<String>> results = OperationHost.run(Examples.load("taxtasktpl-save"));
        List<DynamicObject> records = new ArrayList<>(results.keySet());

        // The second record gets three messages, in the order the validator adds them. The first
        // and third records pass.
        assertEquals(List.of(List.of(), List.of("需至少选择一条纳税单位。", "当名称主体为“自定义名称及期间名称”时，自定义名称必填。",
                "劳务报酬的个税种类没有计算规则。"), List.of()), Examples.messages(results));
        // Passing templates get the taxtasktplunit collection filled from their taxtasktplunitent
        // tax unit ids, in entry order. The second record failed, so
        // beforeExecuteOperationTransaction never received it, and its collection stays empty.
        assertEquals(List.of(501L, 502L), unitIds(records.get(0)));
        assertEquals(List.of(503L), unitIds(records.get(2)));
        assertEquals(List.of(), unitIds(records.get(1)));
    }

    @Test
    void templateWithoutCategoryRowsFails() throws Exception {
        JsonObject input = Examples.load("taxtasktpl-save");
        // This template fills the unit, name body and custom name that the second record lacked.
        // Its only gap is the category rows, so one message is expected for record four.
        JsonObject template = JsonParser.parseString("{\"namebody\": \"B\", \"namecustom\": \"年终奖\", \"taxtasktype\": \"1\","
                + " \"taxtasktplunitent\": [{\"taxunit\": {\"id\": 501}}]}").getAsJsonObject();
        input.getAsJsonArray("data").add(template);

        assertEquals(List.of("需至少选择一条个税种类。"), Examples.messages(OperationHost.run(input)).get(3));
    }

    private static List<Long> unitIds(DynamicObject template) {
        // getDynamicObjectCollection creates an absent collection empty, so a template that was
        // never rebuilt yields an empty list, not null.
        return template.getDynamicObjectCollection("taxtasktplunit").stream()
                .map(unit -> unit.getLong("fbasedataid_id")).collect(Collectors.toList());
    }
}
