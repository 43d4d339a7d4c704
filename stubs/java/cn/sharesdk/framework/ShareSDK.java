// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): initSDK and the platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static Context sContext;

    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The platform of that name, or null for a name it does not know or before initSDK. */
    public static Platform getPlatform(String name) {
        if (sContext == null) {
            return null;
        }
        if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(sContext);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(sContext);
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(sContext);
        }
        return null;
    }
}
