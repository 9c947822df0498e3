// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (social sharing cloud service):
// hands out one platform per name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    /**
     * Empty in this stub, whereas ShareSDK's initSDK sets the SDK up for the app before any
     * platform is used.
     */
    public static void initSDK(Context appContext) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (ShortMessage.NAME.equals(name)) {
                platform = new ShortMessage();
            } else if (Email.NAME.equals(name)) {
                platform = new Email();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }
}
