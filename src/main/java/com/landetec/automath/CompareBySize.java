/*
 * Orders Size objects by pixel area, smallest first, as a Comparator over raw objects.
 */
package com.landetec.automath;

import android.util.Size;

import java.util.Comparator;

class CompareBySize implements Comparator {
    final Camera2Controller owner;

    CompareBySize(Camera2Controller owner) {
        this.owner = owner;
    }

    public int compareArea(Size a, Size b) {
        // Width and height are widened to long before multiplying, so an area cannot overflow int;
        // e.g. 1920x1080 against 1280x720 gives 2073600 - 921600 > 0, so signum returns 1.
        return Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight());
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareArea((Size) lhs, (Size) rhs);
    }
}
