// Stands in for the Umeng share SDK's platform list.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QQ, SINA, FACEBOOK, TWITTER, LINKEDIN, DOUBAN, RENREN, KAKAO, VKONTAKTE, DROPBOX
}
