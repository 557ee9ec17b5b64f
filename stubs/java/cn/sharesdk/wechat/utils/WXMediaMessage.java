// Stand-in for ShareSDK's WXMediaMessage (cn.sharesdk, not served by any registry here).
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
}
