// Stand-in for the Cocos2d-x engine's Cocos2dxHelper: only the writable path.
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    /** The app's files dir once a Cocos2dxActivity is created; the JVM's temp dir before that. */
    static String writablePath = System.getProperty("java.io.tmpdir");

    public static String getCocos2dxWritablePath() {
        return writablePath;
    }
}
