// Stand-in for Umeng's share SDK (the old API is not served): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	RENREN, DOUBAN, TENCENT, SINA
}
