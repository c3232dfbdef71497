/*
 * Filters of the history model: a business object's current version is the row with
 * iscurrentversion true (its id equals its boid); its history versions have iscurrentversion
 * false and the same boid. Each call returns a new filter, since callers add to it.
 */
package kd.sit.sitbp.business.history;

import kd.bos.orm.query.QFilter;

public class BaseDataHisHelper {

    public static QFilter getHisCurrFilter() {
        return new QFilter("iscurrentversion", "=", Boolean.TRUE);
    }

    public static QFilter getHisVerFilter() {
        return new QFilter("iscurrentversion", "=", Boolean.FALSE);
    }
}
