// Stand-in for the owner SDK's event listener interface.
package com.syvofen.sdk;

import android.content.Intent;

public interface OwnerSDKEventsListener {
    void onEventDispatch(int actionCode, Intent data);
}
