/*
 * Attaches TaxTaskSaveValidator to the tax task save operation, so every saved task is checked by
 * it before the operation runs.
 */
package kd.sit.itc.opplugin.web.taxtask;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.sit.itc.opplugin.validator.taxtask.TaxTaskSaveValidator;

public class TaxTaskSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new TaxTaskSaveValidator());
    }
}
