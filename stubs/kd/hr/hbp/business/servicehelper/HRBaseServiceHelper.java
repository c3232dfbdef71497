/*
 * Stands in for the platform's data service of one entity: answers from an in-memory table per
 * entity name, which the host fills, with the stored rows that pass every filter.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static Map<String, List<DynamicObject>> getTables() {
        return TABLES;
    }

    /** Each row keeps only the fields whose first name part is in the select list. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        List<String> names = Arrays.stream(selectFields.split(",")).map(field -> field.trim().split("\\.")[0]).toList();
        return Arrays.stream(loadDynamicObjectArray(filters)).map(row -> {
            DynamicObject selected = new DynamicObject();
            names.forEach(name -> selected.set(name, row.get(name)));
            return selected;
        }).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return TABLES.getOrDefault(entityName, new ArrayList<>()).stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .toArray(DynamicObject[]::new);
    }
}
