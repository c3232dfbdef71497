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

    /** Every field of a row is at hand here, so the select fields are not needed. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return TABLES.getOrDefault(entityName, new ArrayList<>()).stream()
                .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .toArray(DynamicObject[]::new);
    }
}
