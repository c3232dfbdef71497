/*
 * Attaches TaxTaskTplEnableValidator to the enable operation, so every record selected for
 * enabling is checked by it before the operation runs.
 */
package kd.sit.itc.opplugin.web.taxtasktpl;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.sit.itc.opplugin.validator.taxtasktpl.TaxTaskTplEnableValidator;

public class TaxTaskTplEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new TaxTaskTplEnableValidator());
    }
}
