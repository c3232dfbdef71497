/*
 * Blocks enabling tax task templates when a tax unit would be covered twice. It first loads the
 * selected current-version templates that are still at enable "0" and finds tax units shared by
 * more than one of them, reporting every template involved. The remaining unique units are then
 * checked against other enabled templates. Current versions locate the business objects that
 * contain a unit, their historical versions are loaded, and any version whose bsed–bsled range
 * overlaps the selected template's range produces an error listing the conflicting template names.
 * Maps built in the first pass are reused by the later passes.
 */
package kd.sit.itc.opplugin.validator.taxtasktpl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.history.BaseDataHisHelper;
import kd.sit.sitbp.common.util.SitDateUtil;

import org.apache.commons.lang3.ArrayUtils;

/**
 *  <p> 启用校验：
 *  <p> 1.纳税单位存在于多个被选中的待启用的模板中不允许启用
 *  <p> 2.纳税单位存在于其他启用的模板中且起止期间重叠不允许启用
 *
 */
public class TaxTaskTplEnableValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        checkTaxUnitRepeat(dataEntities);
    }

    // 1.纳税单位存在于多个被选中的待启用的模板中不允许启用
    // 2.纳税单位存在于其他启用的模板中且起止期间重叠不允许启用
    public void checkTaxUnitRepeat(ExtendedDataEntity[] dataEntities) {
        // Indexes the incoming entities by boid, keeping the first when two share a boid; all
        // errors are attached through this map.
        Map<Long, ExtendedDataEntity> dataEntityMap = Arrays.stream(dataEntities).collect(Collectors.toMap(data -> data.getDataEntity().getLong("boid"),
                data -> data, (oldVal, newVal) -> oldVal));

        // Only positive boids are collected, and they are matched against id in the query below.
        List<Long> tplIds = Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getLong("boid")).filter(boid -> boid > 0).collect(Collectors.toList());

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("itc_taxtasktpl");

        //获取本次待启用的任务模板的即时管理版本中的纳税单位字段
        QFilter qFilter = new QFilter("id", "in", tplIds);
        qFilter.and(BaseDataHisHelper.getHisCurrFilter());
        qFilter.and("enable", "=", "0");
        DynamicObject[] tplDys = serviceHelper.query(
                "bsed,bsled,id,boid,name,taxtasktplunitent,taxtasktplunitent.taxunit", qFilter.toArray());

        //按模板boid分组
        Map<Long, List<DynamicObject>> tplDyMap = Arrays.stream(tplDys)
                .collect(Collectors.groupingBy(tplDy -> tplDy.getLong("boid")));

        //遍历待启用的任务模板将每个纳税单位id相同的模板放在一个map中，只要能找到就说明纳税单位存在于多个待启用的任务模板中
        Map<Long, DynamicObject> currMaps = Maps.newHashMapWithExpectedSize(4);
        // Maps a tax unit id to the set of template ids that share it; only units found in two or
        // more templates get an entry.
        Map<Long, Set<Long>> errMaps = Maps.newHashMapWithExpectedSize(4);
        // Maps a tax unit id to its first-seen unit object, which supplies the number and name
        // used in messages.
        Map<Long, DynamicObject> taxUnitMap = Maps.newHashMapWithExpectedSize(4);
        for (DynamicObject tplDy : tplDys) {
            DynamicObjectCollection taxUnitEnt = tplDy.getDynamicObjectCollection("taxtasktplunitent");
            if(!CollectionUtils.isEmpty(taxUnitEnt)){
                for (DynamicObject taxUnitEn : taxUnitEnt) {
                    // putIfAbsent returns the template already holding this unit, or null the
                    // first time, so a non-null result marks a repeat.
                    DynamicObject dynamicObject = currMaps.putIfAbsent(taxUnitEn.getLong("taxunit.id"), tplDy);

                    if(null != dynamicObject){
                        Set<Long> tplBoId = errMaps.computeIfAbsent(taxUnitEn.getLong("taxunit.id"), key -> Sets.newHashSetWithExpectedSize(4));
                        // When the set is new, the earlier holder is added first so both sides are
                        // reported. For example, templates 1 and 2 sharing unit 9 give {9: [1,
                        // 2]}; a third template 3 then adds only itself.
                        if(tplBoId.size() == 0) tplBoId.add(dynamicObject.getLong("id"));
                        tplBoId.add(tplDy.getLong("id"));
                    }
                    taxUnitMap.putIfAbsent(taxUnitEn.getLong("taxunit.id"), taxUnitEn.getDynamicObject("taxunit"));
                }
            }

        }

        //若错误map有值则直接报错
        if(errMaps.size() > 0){
            // Removes repeated units from currMaps, so the overlap check below only handles units
            // that belong to exactly one selected template.
            errMaps.keySet().forEach(key -> currMaps.remove(key));

            for (Map.Entry<Long, Set<Long>> entry : errMaps.entrySet()) {
                Set<Long> values = entry.getValue();
                // Names are looked up in tplDyMap by the ids in the set; ids that are not found
                // are skipped.
                String names = getTplNames(tplDyMap, values);
                DynamicObject taxUnitDy = taxUnitMap.get(entry.getKey());
                for (Long boid : entry.getValue()) {

                    // Every template in the set gets the same message, naming the unit and all the
                    // templates that share it.
                    ExtendedDataEntity dataEntity = dataEntityMap.get(boid);
                    String taxUnitErrMsg = ResManager.loadKDString("纳税单位存在于多个被选中的待启用的模板中，启用失败。\r\n{0}存在于{1}中。", "TaxTaskTplEnableValidator_0", "sit-itc-opplugin");
                    String errMsg = MessageFormat.format(taxUnitErrMsg, taxUnitDy.getString("number") + taxUnitDy.getString("name"), names);
                    this.addFatalErrorMessage(dataEntity, errMsg);
                }
            }
        }


        //去除存在重复的纳税单位，剩余的纳税单位再校验是否存在于其他启用的模板中
        if (errMaps.size() > 0) errMaps.keySet().forEach(key -> currMaps.remove(key));
        // Nothing is left to compare when every selected unit was repeated or no template had unit
        // entries.
        if (CollectionUtils.isEmpty(currMaps)) return;

        //获取启用的模板对应的纳税单位生效的即时的纳税单位分录中含有纳税单位，如果存在的话则不允许启用
        QFilter enableCurrFilter = new QFilter("boid", "not in", tplDyMap.keySet());
        enableCurrFilter.and(BaseDataHisHelper.getHisCurrFilter());
        enableCurrFilter.and("taxtasktplunitent.taxunit.id", "in", currMaps.keySet());
        enableCurrFilter.and("enable", "=", "1");
        DynamicObject[] tplBoDys = serviceHelper.loadDynamicObjectArray(enableCurrFilter.toArray());

        if (ArrayUtils.isEmpty(tplBoDys)) return;

        Map<Long, List<DynamicObject>> enableTplMap = Maps.newHashMapWithExpectedSize(4);

        Set<Long> tplBoIds = Sets.newHashSetWithExpectedSize(tplBoDys.length);
        //过滤出满足条件的即时的模板boid
        for (DynamicObject tplBoDy : tplBoDys) {

            DynamicObjectCollection taxUnitEnt = tplBoDy.getDynamicObjectCollection("taxtasktplunitent");
            if(CollectionUtils.isEmpty(taxUnitEnt)) continue;

            for (DynamicObject dynamicObject : taxUnitEnt) {
                // One matching unit is enough to keep the template's boid, so the inner loop
                // breaks.
                if (currMaps.containsKey(dynamicObject.getLong("taxunit.id"))) {
                    tplBoIds.add(tplBoDy.getLong("boid"));
                    break;
                }
            }
        }

        //通过过滤出的即时的模板获取这些模板对应的历史版本包含含有过滤的纳税单位的任务模板
        QFilter hisVerFilter = new QFilter("boid", "in", tplBoIds);
        hisVerFilter.and("taxtasktplunitent.taxunit.id", "in", currMaps.keySet());
        hisVerFilter.and(BaseDataHisHelper.getHisVerFilter());
        hisVerFilter.and("enable", "=", "1");
        hisVerFilter.and("datastatus", "in", Arrays.asList("1", "-3", "0"));
        DynamicObject[] tplVDys = serviceHelper.loadDynamicObjectArray(hisVerFilter.toArray());

        if (ArrayUtils.isEmpty(tplVDys)) return;

        //过滤获取纳税单位的任务模板 <纳税单位id : 任务模板列表>
        for (DynamicObject tplDy : tplVDys) {
            DynamicObjectCollection taxUnitEnt = tplDy.getDynamicObjectCollection("taxtasktplunitent");
            if (CollectionUtils.isEmpty(taxUnitEnt)) continue;

            for (DynamicObject dy : taxUnitEnt) {
                if (currMaps.containsKey(dy.getLong("taxunit.id"))) {
                    // Groups versions by tax unit; a version is added once for each of its entries
                    // that matches a remaining unit.
                    List<DynamicObject> list = enableTplMap.computeIfAbsent(dy.getLong("taxunit.id"), key -> Lists.newArrayListWithExpectedSize(2));
                    list.add(tplDy);
                }
            }
        }

        //过滤到的每个纳税单位其起止期间是否存在有重叠的其他纳税单位
        for (Map.Entry<Long, DynamicObject> entry : currMaps.entrySet()) {
            //enableTplMap含有纳税单位对应的启用的模板
            if (!enableTplMap.containsKey(entry.getKey())) continue;

            // The selected template that owns this unit, taken from the first pass.
            DynamicObject tplDy = entry.getValue();
            DynamicObjectCollection taxUnitEntries = tplDy.getDynamicObjectCollection("taxtasktplunitent");
            if(CollectionUtils.isEmpty(taxUnitEntries)) continue;

            // The selected template's start and end dates are compared with each enabled version's
            // own bsed and bsled.
            Date enableBsed = tplDy.getDate("bsed");
            Date enableBsled = tplDy.getDate("bsled");
            if(null == enableBsed) return;

            DynamicObject taxUnitDy = taxUnitMap.get(entry.getKey());
            //这里判断是否起止区间重叠
            StringBuilder errorMsgBuilder = new StringBuilder();
            for (DynamicObject taxUnitEntry : taxUnitEntries) {
                // Only entries for the tax unit being checked in this iteration are considered.
                if(taxUnitEntry.getLong("taxunit.id") != entry.getKey()) continue;

                List<DynamicObject> list = enableTplMap.get(taxUnitEntry.getLong("taxunit.id"));
                if(CollectionUtils.isEmpty(list)) continue;
                for (DynamicObject dy : list) {
                    Date bsed = dy.getDate("bsed");
                    Date bsled = dy.getDate("bsled");
                    // Skips versions of the same business object or the same row, so a template is
                    // never compared with itself.
                    if(dy.getLong("boid") == tplDy.getLong("boid") || dy.getLong("id") == tplDy.getLong("id")){
                        continue;
                    }
                    // Each overlapping version's name is appended, with '、' between names.
                    if (SitDateUtil.isDateRangeOverlap(enableBsed, enableBsled, bsed, bsled)) {
                        if(errorMsgBuilder.length() > 0) errorMsgBuilder.append('、');
                        errorMsgBuilder.append(dy.getString("name"));
                    }
                }
            }
            // When any names were collected, one fatal error is attached to the entity found by
            // the template's boid.
            if (errorMsgBuilder.length() > 0){
                ExtendedDataEntity dataEntity = dataEntityMap.get(tplDy.getLong("boid"));
                String taxUnitErrMsg = ResManager.loadKDString("纳税单位已经存在其他个税任务模板中，启用失败。\r\n{0}存在于{1}中。", "TaxTaskTplEnableValidator_1", "sit-itc-opplugin");
                String errMsg = MessageFormat.format(taxUnitErrMsg, taxUnitDy.getString("number") + taxUnitDy.getString("name"), errorMsgBuilder);
                this.addFatalErrorMessage(dataEntity, errMsg);
            }
        }

    }

    /**
     * Joins the names of the given template ids with '、', taking the first row of each group in
     * tplDyMap. Returns null when either input is empty, and an empty string when no id matches.
     */
    private String getTplNames(Map<Long, List<DynamicObject>> tplDyMap,Set<Long> tplIds){
        if(CollectionUtils.isEmpty(tplDyMap) || CollectionUtils.isEmpty(tplIds)) return null;
        StringBuilder templateNameBuilder = new StringBuilder();
        for (Long id : tplIds) {
            List<DynamicObject> list = tplDyMap.get(id);
            if(CollectionUtils.isEmpty(list)) continue;
            DynamicObject dynamicObject = list.get(0);
            if(templateNameBuilder.length() > 0) templateNameBuilder.append('、');
            templateNameBuilder.append(dynamicObject.getString("name"));
        }
        return templateNameBuilder.toString();
    }
}
