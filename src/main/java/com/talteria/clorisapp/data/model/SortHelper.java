/*
 * Moves one list element from a source index to a target index by adjacent swaps, shifting the
 * elements between them one step: [a, b, c, d] from 0 to 2 gives [b, c, a, d]. An index out of
 * range leaves the list unchanged.
 */
package com.talteria.clorisapp.data.model;

import java.util.Collections;
import java.util.List;

public class SortHelper {

    public static void swap(List list, int sourcePosition, int targetPosition) {
        if (!inRange(list, sourcePosition) || !inRange(list, targetPosition)) {
            return;
        }
        if (sourcePosition < targetPosition) {
            for (int i = sourcePosition; i < targetPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = sourcePosition; i > targetPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
    }

    private static boolean inRange(List list, int position) {
        return position >= 0 && position < list.size();
    }

}
