// Stand-in for the sign-in and sharing service's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo):
// only its name, which ShareSDK.getPlatform takes.
package cn.sharesdk.sina.weibo;

/**
 * Unlike the real class, not a Platform subclass.
 */
public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
