// Stand-in for ShareSDK's WXAppExtendObject (cn.sharesdk, not served by any registry here).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
}
