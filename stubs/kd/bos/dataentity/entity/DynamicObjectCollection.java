/*
 * Stands in for the platform's entry collection: a list of DynamicObject rows.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject();
        add(row);
        return row;
    }
}
