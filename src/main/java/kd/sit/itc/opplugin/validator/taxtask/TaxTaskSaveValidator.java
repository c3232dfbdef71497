/*
 * For every tax task whose type is not the import type, checks each tax category entry for a
 * calculation rule and adds a fatal error naming the category when the rule is missing.
 * Import-type tasks skip the check entirely.
 */
package kd.sit.itc.opplugin.validator.taxtask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sit.sitbp.common.enums.TaxTaskTypeEnum;

/**
 * <p> 个税任务保存校验
 */
public class TaxTaskSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject taxTaskDy = dataEntity.getDataEntity();
            String taxTaskType = taxTaskDy.getString("taxtasktype");

            if (!TaxTaskTypeEnum.TAX_IMPORT.getCode().equals(taxTaskType)) {
                // The rule is read from the "calrulebo" field of each "taxtaskcatgentry" row.
                DynamicObjectCollection taxCategoryEntries = taxTaskDy.getDynamicObjectCollection("taxtaskcatgentry");
                for (DynamicObject taxCategoryEntry : taxCategoryEntries) {
                    // 个税计算时检查个税计算规则
                    DynamicObject calRuleBoDy = taxCategoryEntry.getDynamicObject("calrulebo");
                    // Each category without a rule adds its own error, so one task can collect
                    // several messages.
                    if (calRuleBoDy == null) {
                        String taxCategoryName = taxCategoryEntry.getString("taxcategory.name");
                        String msg = ResManager.loadKDString("{0}的个税种类没有计算规则。", "TaxTaskSaveValidator_0", "sit-itc-opplugin", taxCategoryName);
                        addFatalErrorMessage(dataEntity, msg);

                    }
                }
            }
        }
    }
}
