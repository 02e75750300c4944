// Stand-in for the app.davee.openshare WeChat share/sign-in helper (not served by any registry): keeps the app id and context.
package app.davee.openshare;

import android.content.Context;

public class OpenShareHelper {
    private static String sAppIdForWeChat;
    private static final OpenShareHelper INSTANCE = new OpenShareHelper();
    private Context mContext;

    public static void setAppIdForWeChat(String appId) {
        sAppIdForWeChat = appId;
    }

    public static OpenShareHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }
}
