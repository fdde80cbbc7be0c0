package com.galvovel.sdk.internal;

import android.text.Editable;
import android.text.TextWatcher;

/** Prevents accidental destructive operations by matching the user input with a required keyword. */
public final class ConfirmTextWatcher implements TextWatcher {

    public final ActionButton button;
    public final ConfirmSpec spec;

    public ConfirmTextWatcher(ActionButton button, ConfirmSpec spec) {
        this.button = button;
        this.spec = spec;
    }

    @Override public void beforeTextChanged(CharSequence s, int i, int c, int a) {}
    @Override public void onTextChanged(CharSequence s, int i, int b, int c) {}
    @Override
    public void afterTextChanged(Editable s) {
        // Re-checked after every edit. The button stays enabled only while the trimmed input
        // equals the keyword, ignoring case.
        button.setEnabled(spec.keyword.equalsIgnoreCase(s.toString().trim()));
    }
}
