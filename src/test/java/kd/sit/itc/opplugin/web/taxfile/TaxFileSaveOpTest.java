/*
 * Saving individual tax files through TaxFileSaveOp as the host runs it, and the rules of
 * TaxFileSaveValidator it rests on.
 */
package kd.sit.itc.opplugin.web.taxfile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.host.OperationHost;
import kd.sit.itc.opplugin.Examples;
import kd.sit.itc.opplugin.validator.taxfile.TaxFileSaveValidator;
import kd.sit.sitbp.common.model.TaxFileOpContext;
import org.junit.jupiter.api.Test;

class TaxFileSaveOpTest {

    /**
     * The one message the tests expect for a file whose person, tax region and tax unit repeat.
     * Every rejected file in these tests gets exactly this one message and nothing else.
     */
    private static final String REPEAT = "同一个人员，不允许个税管理属地相同、纳税单位相同的个税档案存在。";

    @Test
    void rejectsFilesRepeatingAStoredOrEarlierKey() throws Exception {
        // There is one list per data record, in input order. Records one and three are rejected,
        // and the other three pass.
        assertEquals(List.of(List.of(REPEAT), List.of(), List.of(REPEAT), List.of(), List.of()),
                Examples.messages(OperationHost.run(Examples.load("taxfile-save"))));
    }

    @Test
    void rejectsTheSecondNewFileWithBoidZeroAndTheSameKey() throws Exception {
        JsonObject input = Examples.load("taxfile-save");
        // Two identical new files are appended, so they become records six and seven, at indexes 5
        // and 6.
        for (int i = 0; i < 2; i++) {
            input.getAsJsonArray("data").add(JsonParser.parseString("{\"boid\": 0,"
                    + " \"person\": {\"id\": 4}, \"taxregion\": {\"id\": 10}, \"taxunit\": {\"id\": 20}}"));
        }

        List<List<String>> messages = Examples.messages(OperationHost.run(input));

        // The first of the two identical new files passes and only the second is rejected. So the
        // check compares files of the same batch with each other, not only with stored rows.
        assertEquals(List.of(List.of(), List.of(REPEAT)), messages.subList(5, 7));
    }

    @Test
    void actionTwoSkipsTheCheck() throws Exception {
        JsonObject input = Examples.load("taxfile-save");
        // The action reaches the validator as an option variable. With the value "2", every record
        // passes, including the two rejected by the first test.
        input.getAsJsonObject("option").addProperty("action", "2");

        assertEquals(List.of(List.of(), List.of(), List.of(), List.of(), List.of()),
                Examples.messages(OperationHost.run(input)));
    }

    @Test
    void recordsFailuresInTheContextAndSkipsFilesLoadedFromTheDatabase() throws Exception {
        JsonObject input = Examples.load("taxfile-save");
        // The stored status E file, edited to the stored current file's key, is not new.
        input.getAsJsonArray("data").add(JsonParser.parseString("{\"id\": 200, \"boid\": 200, \"iscurrentversion\": true,"
                + " \"person\": {\"id\": 1}, \"taxregion\": {\"id\": 10}, \"taxunit\": {\"id\": 20}}"));
        TaxFileOpContext context = new TaxFileOpContext();
        // This plug-in adds the same validator as TaxFileSaveOp, but with a context the test
        // holds. TaxFileSaveOp keeps its own context private, so it cannot be read here.
        AbstractOperationServicePlugIn plugIn = new AbstractOperationServicePlugIn() {
            @Override
            public void onAddValidators(AddValidatorsEventArgs args) {
                args.addValidator(new TaxFileSaveValidator(context));
            }
        };

        // Record six has id 200, which is in the stored table, so the host marks it as loaded from
        // the database. It gets no message, even though its key repeats.
        assertEquals(List.of(), Examples.messages(OperationHost.run(plugIn, input)).get(5));
        // Failures are keyed by boid. Only the two rejected new files are recorded, and the file
        // loaded from the database is absent.
        assertEquals(Map.of(101L, REPEAT, 103L, REPEAT), context.getFailedFiles());
    }
}
