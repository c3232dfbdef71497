/*
 * Stands in for the platform's validator base: the host hands the records and the option in, runs
 * validate, and reads back the messages; every message rejects its record.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    private ExtendedDataEntity[] dataEntities;

    private OperateOption option;

    private final Map<ExtendedDataEntity, List<String>> messages = new LinkedHashMap<>();

    public void initialize(ExtendedDataEntity[] dataEntities, OperateOption option) {
        this.dataEntities = dataEntities;
        this.option = option;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return option;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        messages.computeIfAbsent(dataEntity, key -> new ArrayList<>()).add(message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message);
    }

    public Map<ExtendedDataEntity, List<String>> getMessages() {
        return messages;
    }

    public abstract void validate();
}
