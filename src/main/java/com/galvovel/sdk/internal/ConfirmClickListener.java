package com.galvovel.sdk.internal;

import android.view.View;

/** Confirms a pending action, optionally requiring the typed keyword, then closes the dialog and runs it. */
public final class ConfirmClickListener implements View.OnClickListener {

    public final AuthDialog controller;
    public final ConfirmSpec spec;
    public final InputField input;

    public ConfirmClickListener(AuthDialog controller, ConfirmSpec spec, InputField input) {
        this.controller = controller;
        this.spec = spec;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while a retryable request is being submitted.
        if (controller.busy && spec.action != null) return;
        // With an input field, the tap does nothing unless the trimmed text matches the keyword,
        // ignoring case.
        if (input != null && !spec.keyword.equalsIgnoreCase(input.editText.getText().toString().trim())) return;
        if (input != null) controller.hideKeyboard();
        controller.pendingAction = null;
        controller.dismiss();
        // Runs after dismiss, so the task sees the dialog already closed.
        if (spec.action != null) spec.action.run();
    }
}
