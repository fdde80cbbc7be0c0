package standin;

import android.os.Bundle;

import com.meldelia.wuhujiang.MOwnerSDKHelper;
import com.meldelia.wuhujiang.SDKInterface;
import com.meldelia.wuhujiang.platform.SDKGameManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The middleware's caller, one short example: a channel platform hands MOwnerSDKHelper the running game activity and
 * its channel info, and its own SDK's login, pay and account switch only print. The start's {@code call} reaches it.
 */
public final class OwnerChannel {
    static MOwnerSDKHelper helper;

    private OwnerChannel() {}

    public static void init(String appId, String appKey, String market) {
        helper = new MOwnerSDKHelper(SDKGameManager.getSDK(), SDKGameManager.getActivity(), SDKInterface.getPlatformType(),
                new MOwnerSDKHelper.OwnerSDKChannelInfo(appId, appKey, market, false));
    }

    public static boolean open() {
        return helper.getOpenState();
    }

    public static void login(int luaHandle) {
        Bundle b = new Bundle();
        b.putInt("luaCallbackFunction", luaHandle);
        helper.doLogin(b, () -> System.out.println("channel login"));
    }

    public static void record(String json) throws JSONException {
        helper.doRecord(bundle(json));
    }

    public static void pay(String json) throws JSONException {
        helper.doPay(bundle(json), () -> System.out.println("channel pay"));
    }

    public static void switchAccount() {
        helper.doSwitchAccount(() -> System.out.println("channel switch account"));
    }

    static Bundle bundle(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        Bundle b = new Bundle();
        for (Iterator<String> k = o.keys(); k.hasNext(); ) {
            String key = k.next();
            b.putString(key, o.getString(key));
        }
        return b;
    }
}
