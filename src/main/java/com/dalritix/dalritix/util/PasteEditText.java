/*
 * Lets listeners react to pasted text: listeners added through addListener are kept in order, and
 * each one's onUpdate runs after a paste or plain-text paste from the context menu.
 */
package com.dalritix.dalritix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * EditText that tells its listeners after a paste from the clipboard.
 */
public class PasteEditText extends EditText {

    private final ArrayList<PasteEditTextListener> listeners = new ArrayList<>();

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addListener(PasteEditTextListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass runs the action first, so listeners see the pasted text already in the
        // field.
        boolean consumed = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            for (PasteEditTextListener listener : listeners) {
                listener.onUpdate();
            }
        }
        // Listeners never change whether the action counts as handled.
        return consumed;
    }
}
