// Stand-in for the sign-in and sharing service's WeChat (friends) platform (cn.sharesdk.wechat.friends.Wechat):
// only its name, which ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.friends;

/**
 * Unlike the real class, not a Platform subclass.
 */
public class Wechat {

	public static final String NAME = "Wechat";
}
