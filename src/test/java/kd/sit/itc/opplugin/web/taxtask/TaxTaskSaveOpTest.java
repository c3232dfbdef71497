/*
 * Saving tax tasks through TaxTaskSaveOp as the host runs it.
 */
package kd.sit.itc.opplugin.web.taxtask;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.bos.host.OperationHost;
import kd.sit.itc.opplugin.Examples;
import org.junit.jupiter.api.Test;

class TaxTaskSaveOpTest {

    @Test
    void reportsEachCategoryWithoutRuleUnlessImportType() throws Exception {
        // The first task gets one message for each tax category without a calculation rule, in
        // category order. The second and third tasks pass.
        assertEquals(List.of(List.of("劳务报酬的个税种类没有计算规则。", "稿酬的个税种类没有计算规则。"), List.of(), List.of()),
                Examples.messages(OperationHost.run(Examples.load("taxtask-save"))));
    }
}
