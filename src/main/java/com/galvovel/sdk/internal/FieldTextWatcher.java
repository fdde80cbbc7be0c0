package com.galvovel.sdk.internal;

import android.text.Editable;
import android.text.TextWatcher;

/** Mirrors a field's live text into the dialog's {@code fields} map under its key. */
public final class FieldTextWatcher implements TextWatcher {

    public final AuthDialog owner;
    public final String key;

    public FieldTextWatcher(AuthDialog owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
    /**
     * Runs on every edit, so the map always holds the current text. An emptied field stores ""
     * rather than removing the key.
     */
    @Override public void afterTextChanged(Editable s) {
        owner.fields.put(key, s.toString());
    }
}
