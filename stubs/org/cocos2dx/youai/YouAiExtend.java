// Stand-in for the engine's YouAiExtend: keeps the AssetManager the native side would read assets through.
package org.cocos2dx.youai;

import android.content.res.AssetManager;

public class YouAiExtend {
    public static AssetManager assetManager;

    public static void setAssetManager(AssetManager manager) {
        assetManager = manager;
    }
}
