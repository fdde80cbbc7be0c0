/*
 * Click handler that builds a single-button confirmation with the age-rating notice for its age,
 * then hands it to the owning AuthDialog as its pending state.
 */
package com.galvovel.sdk.internal;

import android.view.View;

public final class AgeRatingClickListener implements View.OnClickListener {
    public final AuthDialog owner;
    public final int age;
    public AgeRatingClickListener(AuthDialog owner, int age) { this.owner = owner; this.age = age; }
    /**
     * The ConfirmSpec fields carry the dialog's title, notice and button text.
     */
    @Override public void onClick(View v) {
        ConfirmSpec st = new ConfirmSpec();
        st.title = Strings.translate("age_title");
        // The age is bucketed first, so an age of 14 is shown as 12.
        st.message = Strings.format("age_notice", "age", String.valueOf(AgeRatingUtil.getAgeRating(age)));
        st.confirmText = Strings.translate("btn_ok");
        st.confirmColor = AuthDialog.BLUE;
        st.action = null;
        owner.pendingAction = st; owner.showPendingState();
    }
}
