package com.syvofen.middleware.utils;

import android.content.Context;

import java.util.List;

public interface DBInterface {
    /** Inserts the user, or replaces the row with the same openid and userid. */
    void upDateUserInfo(Context context, UserInfo info);

    /** All saved users. */
    List<UserInfo> getUserInfos(Context context);
}
