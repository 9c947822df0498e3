// Stand-in for ShareSDK's cn.sharesdk.system.text.ShortMessage platform: shares as Platform does.
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {
    public static final String NAME = "ShortMessage";

    public static class ShareParams extends Platform.ShareParams {
    }
}
