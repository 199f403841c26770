/*
 * Replacement for LitePal's LitePal (LitePal is served by no registry reachable here): the
 * queries that the app calls, run on the tables that LitePalSupport keeps.
 */
package org.litepal;

import org.litepal.crud.LitePalSupport;

import java.util.Arrays;
import java.util.List;

public class LitePal {

    private final String[] conditions;

    private LitePal(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * Every saved row of the model class, in the order they were saved.
     */
    public static <T extends LitePalSupport> List<T> findAll(Class<T> modelClass) {
        return LitePalSupport.query(modelClass, null, null);
    }

    /**
     * The first condition is the where clause; the others are bound to its '?' in order.
     */
    public static LitePal where(String... conditions) {
        return new LitePal(conditions);
    }

    public <T extends LitePalSupport> List<T> find(Class<T> modelClass) {
        return LitePalSupport.query(modelClass, conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }
}
