/*
 * Checks the required fields of tax task templates on save or submit. Each template needs at least
 * one tax unit entry, at least one tax category entry, and a custom name when the name subject is
 * "B". For non-import task types, every tax category entry also needs a calculation rule. All
 * checks run for each entity and each failure adds its own fatal error, so one template can
 * collect several messages.
 */
package kd.sit.itc.opplugin.validator.taxtasktpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.sit.sitbp.common.enums.TaxTaskTypeEnum;

/**
 * <p> 保存/提交校验
 */
public class TaxTaskTplSaveValidator extends AbstractValidator {


    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // A null or empty batch has nothing to check.
        if(dataEntities == null || dataEntities.length <= 0){
            return;
        }

        // 校验必填项，以及非导入类型的个税种类是否有计算规则
        checkMustInput(dataEntities);
    }

    private void checkMustInput(ExtendedDataEntity[]  dataEntities){
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject taxTaskDy = dataEntity.getDataEntity();
            // 纳税单位非空
            DynamicObjectCollection taxUnitEntries = taxTaskDy.getDynamicObjectCollection("taxtasktplunitent");
            // 个税种类非空
            DynamicObjectCollection taxCategoryEntries = taxTaskDy.getDynamicObjectCollection("taxtasktplcategory");

            // The unit and category checks are independent, so a template missing both gets two
            // errors.
            if (CollectionUtils.isEmpty(taxUnitEntries)) {
                String taxUnitEmptyErr = ResManager.loadKDString("需至少选择一条纳税单位。",
                        "TaxTaskEdit_4", "sit-itc-formplugin");
                this.addFatalErrorMessage(dataEntity, taxUnitEmptyErr);
            }

            if (CollectionUtils.isEmpty(taxCategoryEntries)){
                String taxCategoryEmptyErr = ResManager.loadKDString("需至少选择一条个税种类。",
                        "TaxTaskEdit_5", "sit-itc-formplugin");
                this.addFatalErrorMessage(dataEntity, taxCategoryEmptyErr);
            }

            // 任务名称
            String nameBody = taxTaskDy.getString("namebody");
            String customName = taxTaskDy.getString("namecustom");
            // The custom name is required only when namebody is "B"; any other value, or an empty
            // namebody, skips the check.
            if(!StringUtils.isEmpty(nameBody)){
                if("B".equals(nameBody) && StringUtils.isEmpty(customName)){
                    String nameErr = ResManager.loadKDString("当名称主体为“自定义名称及期间名称”时，自定义名称必填。",
                            "TaxTaskTplEdit_6", "sit-itc-formplugin");
                    this.addFatalErrorMessage(dataEntity,nameErr);
                }
            }

            String taxTaskType = taxTaskDy.getString("taxtasktype");
            // Unlike TaxTaskSaveValidator, the rule is read from the "calrule" field of
            // "taxtasktplcategory" rows rather than from "calrulebo".
            if (!TaxTaskTypeEnum.TAX_IMPORT.getCode().equals(taxTaskType)) {
                // An empty category collection has already been reported above and adds no rule
                // errors here.
                for (DynamicObject taxCategoryEntry : taxCategoryEntries) {
                    // 个税计算时检查个税计算规则
                    DynamicObject calRuleDy = taxCategoryEntry.getDynamicObject("calrule");
                    if (calRuleDy == null) {
                        String taxCategoryName = taxCategoryEntry.getString("taxcategory.name");
                        String msg = ResManager.loadKDString("{0}的个税种类没有计算规则。", "TaxTaskSaveValidator_0", "sit-itc-opplugin", taxCategoryName);
                        this.addFatalErrorMessage(dataEntity, msg);

                    }
                }
            }
        }
    }

}
