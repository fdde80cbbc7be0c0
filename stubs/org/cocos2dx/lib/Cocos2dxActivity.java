// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity with no GL view and no native library.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.writablePath = getFilesDir().getAbsolutePath();
    }

    /** There is no GL thread here, so the Runnable runs at once on the calling thread. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
