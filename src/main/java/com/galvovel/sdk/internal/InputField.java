/*
 * Rounded single-line text field wrapped in a FrameLayout. For password fields it overlays a
 * right-aligned show/hide label, and a PasswordToggleListener flips passwordVisible and the input
 * type when that label is clicked. getText and setEnabled stand in for the inner EditText, so
 * callers treat the field and its toggle as one control.
 */
package com.galvovel.sdk.internal;

import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Themed input field with optional show/hide toggle for password fields. */
public final class InputField extends FrameLayout {

    public final EditText editText;
    public TextView toggleView;
    public boolean passwordVisible;

    public InputField(ViewFactory ui, String hint, boolean password, String showLabel, String hideLabel) {
        super(ui.activity);
        editText = new EditText(ui.activity);
        editText.setBackground(ViewFactory.roundedBackground(0xFF2B2E38, Math.round(10 * ui.density)));
        editText.setTextColor(0xFFE6EBF5);
        editText.setHintTextColor(0xFF7A8294);
        editText.setHint(hint);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        editText.setSingleLine(true);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setIncludeFontPadding(false);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN
            | EditorInfo.IME_ACTION_DONE);
        // The 64dp right padding on password fields keeps typed text from running under the
        // overlaid toggle label; other fields use 15dp.
        int rightPad = Math.round((password ? 64 : 15) * ui.density);
        editText.setPadding(Math.round(15 * ui.density), 0, rightPad, 0);
        if (password) editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        else editText.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Setting a password input type can change the EditText typeface, so it is reset to keep
        // both kinds of field alike.
        editText.setTypeface(Typeface.DEFAULT);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (password) {
            toggleView = ui.createTextView(showLabel, 14, 0xFF99A6BD, true);
            toggleView.setGravity(Gravity.CENTER);
            toggleView.setPadding(Math.round(12 * ui.density), 0, Math.round(14 * ui.density), 0);
            toggleView.setClickable(true);
            // The labels are passed in swapped order: the listener shows its first text
            // (hideLabel) while visible and its second (showLabel) while hidden.
            toggleView.setOnClickListener(new PasswordToggleListener(this, hideLabel, showLabel));
            addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        }
    }

    public String getText() {
        // Returns "" rather than null when the editable is missing.
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    @Override public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        // toggleView exists only for password fields, hence the null check.
        if (toggleView != null) toggleView.setEnabled(enabled);
    }
}
