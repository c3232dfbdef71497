/*
 * Attaches TaxFileSaveValidator to the individual tax file save operation, with a TaxFileOpContext
 * of this operation that collects the files that failed.
 */
package kd.sit.itc.opplugin.web.taxfile;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.sit.itc.opplugin.validator.taxfile.TaxFileSaveValidator;
import kd.sit.sitbp.common.model.TaxFileOpContext;

public class TaxFileSaveOp extends AbstractOperationServicePlugIn {

    private final TaxFileOpContext taxFileOpContext = new TaxFileOpContext();

    @Override
    public void onAddValidators(final AddValidatorsEventArgs args) {
        args.addValidator(new TaxFileSaveValidator(taxFileOpContext));
    }
}
