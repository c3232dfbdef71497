/*
 * Stands in for the platform that runs an operation. main takes a JSON input file (plugin, entity,
 * option, stored, data), fills the in-memory tables, creates the named operation plug-in and runs
 * it as the platform does: onPreparePropertys, onAddValidators, every validator on the records,
 * then beforeExecuteOperationTransaction with the records that got no message. It prints each
 * record's messages, or the record as it stands after the operation. Tests drive run directly.
 */
package kd.bos.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Each run empties the shared static tables of HRBaseServiceHelper before loading the stored rows,
 * so rows from one run do not carry into the next. A record counts as loaded from the database
 * only when it has an id whose text appears among the ids of the stored table named by entity.
 * Every validator gets the same ExtendedDataEntity array, and its messages are mapped back to
 * records through it, so a record rejected by any validator is left out of
 * beforeExecuteOperationTransaction.
 */
public class OperationHost {

    public static void main(String[] args) throws Exception {
        JsonObject input = JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject();
        int index = 0;
        for (Map.Entry<DynamicObject, List<String>> result : run(input).entrySet()) {
            index++;
            if (result.getValue().isEmpty()) {
                System.out.println("record " + index + " passed: " + toJson(result.getKey()));
            } else {
                System.out.println("record " + index + " failed:");
                result.getValue().forEach(message -> System.out.println("  " + message));
            }
        }
    }

    /** Runs the operation plug-in named by the input; returns each record with its messages. */
    public static Map<DynamicObject, List<String>> run(JsonObject input) throws ReflectiveOperationException {
        Object plugIn = Class.forName(input.get("plugin").getAsString()).getDeclaredConstructor().newInstance();
        return run((AbstractOperationServicePlugIn) plugIn, input);
    }

    public static Map<DynamicObject, List<String>> run(AbstractOperationServicePlugIn plugIn, JsonObject input) {
        Map<String, List<DynamicObject>> tables = HRBaseServiceHelper.getTables();
        tables.clear();
        if (input.has("stored")) {
            input.getAsJsonObject("stored").entrySet().forEach(table -> tables.put(table.getKey(), (DynamicObjectCollection) value(table.getValue())));
        }
        OperateOption option = new OperateOption();
        if (input.has("option")) {
            input.getAsJsonObject("option").entrySet().forEach(variable -> option.setVariableValue(variable.getKey(), variable.getValue().getAsString()));
        }
        DynamicObjectCollection data = (DynamicObjectCollection) value(input.get("data"));
        Set<String> storedIds = tables.getOrDefault(input.get("entity").getAsString(), List.of()).stream()
                .map(row -> row.getString("id")).collect(Collectors.toSet());
        Map<DynamicObject, List<String>> results = new LinkedHashMap<>();
        for (DynamicObject record : data) {
            record.getDataEntityState().setFromDatabase(record.get("id") != null && storedIds.contains(record.getString("id")));
            results.put(record, new ArrayList<>());
        }

        plugIn.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugIn.onAddValidators(validators);
        ExtendedDataEntity[] dataEntities = data.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validators.getValidators()) {
            validator.initialize(dataEntities, option);
            validator.validate();
            validator.getMessages().forEach((dataEntity, messages) -> results.get(dataEntity.getDataEntity()).addAll(messages));
        }
        DynamicObject[] passed = data.stream().filter(record -> results.get(record).isEmpty()).toArray(DynamicObject[]::new);
        plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(passed));
        return results;
    }

    /** Objects become entities or referenced objects, arrays entry collections. */
    private static Object value(JsonElement json) {
        if (json.isJsonObject()) {
            DynamicObject object = new DynamicObject();
            json.getAsJsonObject().entrySet().forEach(field -> object.set(field.getKey(), value(field.getValue())));
            return object;
        }
        if (json.isJsonArray()) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            json.getAsJsonArray().forEach(row -> rows.add((DynamicObject) value(row)));
            return rows;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            return number.scale() <= 0 ? (Object) number.longValueExact() : number;
        }
        return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof DynamicObjectCollection) {
            JsonArray rows = new JsonArray();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
            return rows;
        }
        if (value instanceof DynamicObject) {
            JsonObject object = new JsonObject();
            ((DynamicObject) value).getValues().forEach((name, field) -> object.add(name, toJson(field)));
            return object;
        }
        return new Gson().toJsonTree(value);
    }
}
