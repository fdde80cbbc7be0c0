package com.galvovel.sdk.internal;

import android.view.View;

public final class AgeRatingClickListener implements View.OnClickListener {
    public final AuthDialog owner;
    public final int age;
    public AgeRatingClickListener(AuthDialog owner, int age) { this.owner = owner; this.age = age; }
    /**
     * The PendingState fields carry the dialog's title, notice and button text, not order data.
     */
    @Override public void onClick(View v) {
        PendingState st = new PendingState();
        st.orderId = Strings.translate("age_title");
        // The notice shows the banded rating, so age 14 gives 12.
        st.productId = Strings.format("age_notice", "age", String.valueOf(AgeRatingUtil.getAgeRating(age)));
        st.purchaseToken = Strings.translate("btn_ok");
        st.retryCount = AuthDialog.BLUE;
        st.retryTask = null;
        owner.pendingAction = st; owner.showPendingState();
    }
}
