/*
 * ArrayList that, once full, overwrites its slots in turn instead of growing.
 */
package nl.qualaria.is.powertac.wholesalemarket;

import java.util.ArrayList;

public class MaxLengthList<T> extends ArrayList<T> {

    private int length;
    private int index = 0;

    public MaxLengthList(int length) {
        super(length);
        this.length = length;
    }

    @Override
    public boolean add(T object) {
        if (size() < length) {
            super.add(object);
        } else {
            // index counts every add, so with length 3 the fourth add replaces slot 0 and the
            // fifth replaces slot 1.
            super.set(index % length, object);
        }
        index++;
        return true;
    }
}
