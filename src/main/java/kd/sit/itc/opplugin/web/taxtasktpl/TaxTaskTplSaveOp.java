/*
 * Configures the tax task template save operation. It asks the framework to load two extra fields,
 * registers TaxTaskTplSaveValidator, and, before the save transaction, rebuilds each record's
 * taxtasktplunit collection from its taxtasktplunitent rows.
 */
package kd.sit.itc.opplugin.web.taxtasktpl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.sit.itc.opplugin.validator.taxtasktpl.TaxTaskTplSaveValidator;

public class TaxTaskTplSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adding these keys makes the category and type fields available on the data entities
        // passed to validators and later hooks.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("taxtasktplcategory");
        fieldKeys.add("taxtasktype");
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new TaxTaskTplSaveValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e){
        DynamicObject[] dataEntities = e.getDataEntities();
        for (final DynamicObject dynamicObject : dataEntities) {
            // rebuild the tax unit multi-select field from the tax units in the entry rows
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("taxtasktplunitent");
            DynamicObjectCollection taxUnitDys = dynamicObject.getDynamicObjectCollection("taxtasktplunit");
            // Clearing first makes the stored units exactly match the entry rows, so removed units
            // are dropped and unchanged ones aren't added twice.
            taxUnitDys.clear();
            for (final DynamicObject dy : entryEntity) {
                final DynamicObject taxUnitDy = dy.getDynamicObject("taxunit");
                final DynamicObject newUnitDy = taxUnitDys.addNew();
                // Only the tax unit's id is copied, one row per entry, so two entries with the
                // same unit give two rows.
                newUnitDy.set("fbasedataid_id", taxUnitDy.getLong("id"));
            }
            dynamicObject.set("taxtasktplunit", taxUnitDys);
        }
    }
}
