package com.dalritix.dalritix.util;

/**
 * Told after text has been pasted into a PasteEditText.
 */
public interface PasteEditTextListener {
    void onUpdate();
}
