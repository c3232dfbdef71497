/*
 * Tax task types, by the text code stored in the taxtasktype field.
 */
package kd.sit.sitbp.common.enums;

public enum TaxTaskTypeEnum {

    /** 导入类型：个税种类无需计算规则 */
    TAX_IMPORT("2");

    private final String code;

    TaxTaskTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
