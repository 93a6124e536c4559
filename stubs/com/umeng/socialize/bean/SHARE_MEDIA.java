// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.umsdk:share-core), which can't be had: no
// registry serves it. Only the two WeChat platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
