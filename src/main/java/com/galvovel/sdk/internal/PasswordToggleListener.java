/*
 * Flips an InputField between hidden and visible password input, swaps the toggle label and keeps
 * the cursor where it was.
 */
package com.galvovel.sdk.internal;

import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;

public final class PasswordToggleListener implements View.OnClickListener {

    public final InputField host;
    public final String hintText;
    public final String revealText;

    public PasswordToggleListener(InputField host, String hintText, String revealText) {
        this.host = host;
        this.hintText = hintText;
        this.revealText = revealText;
    }

    @Override public void onClick(View v) {
        host.passwordVisible = !host.passwordVisible;
        // setInputType can reset the cursor, so its end position is saved and restored only when
        // it still lies within the text.
        int sel = host.editText.getSelectionEnd();
        host.editText.setInputType((host.passwordVisible ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            : InputType.TYPE_TEXT_VARIATION_PASSWORD) | InputType.TYPE_CLASS_TEXT);
        host.editText.setTypeface(Typeface.DEFAULT);
        if (sel >= 0 && sel <= host.editText.length()) host.editText.setSelection(sel);
        // Shows hintText while the password is visible and revealText while it is hidden.
        host.toggleView.setText(host.passwordVisible ? hintText : revealText);
    }
}
