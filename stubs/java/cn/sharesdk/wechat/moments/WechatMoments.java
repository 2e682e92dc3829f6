// Stand-in for the sign-in and sharing service's WeChat Moments platform (cn.sharesdk.wechat.moments.WechatMoments):
// only its name, which ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.moments;

/**
 * Unlike the real class, not a Platform subclass.
 */
public class WechatMoments {

	public static final String NAME = "WechatMoments";
}
