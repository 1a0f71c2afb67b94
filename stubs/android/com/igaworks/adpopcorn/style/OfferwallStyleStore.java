/*
 * Stand-in for the Adpopcorn SDK (com.igaworks.adpopcorn.style.OfferwallStyleStore), which no
 * registry serves. Keeps the offerwall style entries that the in-tree ApStyleManager applies.
 */
package com.igaworks.adpopcorn.style;

import java.util.HashMap;
import java.util.Map;

public class OfferwallStyleStore {
    private static final OfferwallStyleStore instance = new OfferwallStyleStore();

    private final Map<Object, Object> styles = new HashMap<>();

    public static OfferwallStyleStore getInstance() {
        return instance;
    }

    public synchronized void applyStyle(HashMap styleMap) {
        if (styleMap != null) {
            styles.putAll(styleMap);
        }
    }

    public synchronized void clear() {
        styles.clear();
    }
}
