/*
 * Stands in for the platform's query filter: a property compared with a value, joined by "and" to
 * further filters, and its own test of a stored row. Values compare by their text, so 1L, 1 and
 * "1" match; a path through an entry collection matches when any row matches.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;

    private final String compare;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String compare, Object value) {
        return and(new QFilter(property, compare, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        return matches(row, property) && ands.stream().allMatch(filter -> filter.test(row));
    }

    private boolean matches(Object node, String path) {
        if (node instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) node).stream().anyMatch(entry -> matches(entry, path));
        }
        int dot = path.indexOf('.');
        if (dot < 0 || node == null) {
            return compareWith(node == null ? null : ((DynamicObject) node).get(path));
        }
        return matches(((DynamicObject) node).get(path.substring(0, dot)), path.substring(dot + 1));
    }

    private boolean compareWith(Object stored) {
        String text = Objects.toString(stored, null);
        switch (compare) {
            case "=":
                return Objects.equals(text, Objects.toString(value, null));
            case "!=":
                return !Objects.equals(text, Objects.toString(value, null));
            case "in":
                return texts().contains(text);
            case "not in":
                return !texts().contains(text);
            default:
                throw new UnsupportedOperationException("compare " + compare);
        }
    }

    private List<String> texts() {
        return ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.toList());
    }
}
