/*
 * Stand-in for the Cauly ad SDK (com.fsn.cauly.blackdragoncore.webbridge.BridgeController), which
 * no registry serves; the in-tree OrmmaBridge extends it. parseObject returns Object and declares
 * the reflection exceptions, so OrmmaBridge's casts and catch clauses compile unchanged.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.content.Context;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;
import com.fsn.cauly.core.AdAttributes;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class BridgeController {
    protected final BDMRAView view;
    protected final Context context;

    public BridgeController(BDMRAView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * A new instance of the class with each public field set from the JSON key of the same name.
     */
    protected Object parseObject(JSONObject json, Class<?> type) throws IllegalAccessException, InstantiationException {
        Object object = type.newInstance();
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                continue;
            }
            String name = field.getName();
            Class<?> fieldType = field.getType();
            if (fieldType == int.class) {
                field.setInt(object, Integer.parseInt(json.optString(name).trim()));
            } else if (fieldType == float.class) {
                field.setFloat(object, Float.parseFloat(json.optString(name).trim()));
            } else if (fieldType == boolean.class) {
                field.setBoolean(object, json.optBoolean(name));
            } else if (fieldType == String.class) {
                field.set(object, json.optString(name));
            }
        }
        return object;
    }

    /**
     * The current dimension is valid when it fits inside the maximum one.
     */
    protected boolean validateDimensions(BDMRAView.Dimension current, BDMRAView.Dimension max, AdAttributes attributes) {
        return current != null && max != null && current.width <= max.width && current.height <= max.height;
    }
}
