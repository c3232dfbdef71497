/*
 * Rejects new individual-tax files that would duplicate a stored file for the same person, tax
 * region and tax unit. validate wraps dealData in start and end timing logs. dealData logs the
 * first entity's id, returns early when the "action" option is "2", and otherwise runs
 * validateBusinessKey. That method keeps only new entities that are current versions or have boid
 * 0, then queries stored current files for those people that are not in status "E". It builds a
 * key-to-boid map that also takes in each accepted new entity, so duplicates within one batch are
 * caught too. Each failure is reported both to the shared TaxFileOpContext and as a validator
 * message.
 */
package kd.sit.itc.opplugin.validator.taxfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.history.BaseDataHisHelper;
import kd.sit.sitbp.common.model.EffectLogger;
import kd.sit.sitbp.common.model.TaxFileOpContext;

import org.apache.commons.lang3.StringUtils;

public class TaxFileSaveValidator extends AbstractValidator {

    private static final Log LOGGER = LogFactory.getLog(TaxFileSaveValidator.class);

    /**
     * Timing logger tagged with this instance's toString, so the start and end lines of one run
     * can be matched.
     */
    private final EffectLogger effectLogger = new EffectLogger("taxfile import", this.toString(), LOGGER);

    /**
     * Context supplied by the caller; failed files are reported into it by boid as well as through
     * the validator's own messages.
     */
    private final TaxFileOpContext taxFileOpContext;

    public TaxFileSaveValidator(TaxFileOpContext taxFileOpContext) {
        this.taxFileOpContext = taxFileOpContext;
    }

    @Override
    public void validate() {
        effectLogger.start("TaxFileSaveValidator validate");
        dealData();
        effectLogger.end("TaxFileSaveValidator validate");
    }

    private void dealData() {
        // Assumes at least one data entity; only the first entity's id is logged.
        effectLogger.log("by devuser  TaxFileSaveValidator validate : file.id" + getDataEntities()[0].getDataEntity().get("id"));
        // When the "action" option equals "2", the duplicate check is skipped entirely.
        if (StringUtils.equals(getOption().getVariableValue("action", ""), "2")) {
            return;
        }

        // 校验：同一个人员，不允许个税管理属地相同、纳税单位相同的个税档案存在
        validateBusinessKey(getDataEntities());
    }

    /**
     * 校验：同一个人员，不允许个税管理属地相同、纳税单位相同的个税档案存在
     */
    private void validateBusinessKey(ExtendedDataEntity[] dataEntities) {
        List<ExtendedDataEntity> newTaxFiles = Lists.newArrayListWithCapacity(dataEntities.length);
        Set<Long> personIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject taxFile = dataEntity.getDataEntity();
            // Entities loaded from the database are skipped, so only newly created ones are
            // checked.
            if (taxFile.getDataEntityState().getFromDatabase()) {
                continue; // 只校验新增数据
            }
            // 校验数据为：boid为0 或 当前版本数据
            if (!taxFile.getBoolean("iscurrentversion") && taxFile.getLong("boid") != 0) {
                continue;
            }
            newTaxFiles.add(dataEntity);
            personIds.add(taxFile.getLong("person.id"));
        }
        // No candidate people means no query is needed.
        if (CollectionUtils.isEmpty(personIds)) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("itc_taxfile");
        QFilter personFilter = new QFilter("person.id", "in", personIds);
        // Restricts the query to current-version history rows, then excludes status "E".
        QFilter defaultFilter = BaseDataHisHelper.getHisCurrFilter();
        defaultFilter.and(new QFilter("status", "!=", "E"));
        DynamicObject[] existTaxFiles = serviceHelper.query(
                "id,boid,person.id,taxregion.id,taxunit.id"
                , new QFilter[]{personFilter, defaultFilter});
        // Maps business key to boid; if several stored files share a key, the last one put wins.
        Map<String, String> existsBizKeyMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        Arrays.stream(existTaxFiles).forEach(obj -> existsBizKeyMap.put(bizKey(obj), obj.getString("boid")));

        String messageBizRepeat = ResManager.loadKDString("同一个人员，不允许个税管理属地相同、纳税单位相同的个税档案存在。",
                "TaxFileSaveValidator_0", "sit-itc-opplugin");
        for (ExtendedDataEntity dataEntity : newTaxFiles) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String businessKey = bizKey(dynamicObject);
            String boid = dynamicObject.getString("boid");
            // Null when neither a stored file nor an earlier accepted entity in this batch has the
            // same key.
            String existBoid = existsBizKeyMap.get(businessKey);

            // 对老数据，存在同一业务键是正常的，上面已经过滤确保数据为：boid为0 或 当前版本数据
            if (!kd.bos.dataentity.utils.StringUtils.isEmpty(existBoid)
                    && !kd.bos.dataentity.utils.StringUtils.equals(boid, existBoid)) {
                this.taxFileOpContext.taxFileFail(dynamicObject.getLong("boid"), messageBizRepeat);
                this.addMessage(dataEntity, messageBizRepeat);
            } else {
                // Registers the accepted entity's key, so a later entity in the same batch with
                // the same key and a different boid is rejected; an empty or "0" boid (a new file)
                // is stored as "1" so the slot still counts as taken.
                existsBizKeyMap.put(businessKey, kd.bos.dataentity.utils.StringUtils.isEmpty(boid) || "0".equals(boid) ? "1" : boid);
            }
        }
    }

    /**
     * Person id, tax region id and tax unit id joined by hyphens, e.g. "10-20-30"; stored and new
     * files use the same format, so their keys compare directly.
     */
    private String bizKey(DynamicObject obj) {
        return obj.getString("person.id") + "-"
                + obj.getString("taxregion.id") + "-"
                + obj.getString("taxunit.id");
    }

}
