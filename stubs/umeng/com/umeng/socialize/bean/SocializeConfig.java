// Stand-in for Umeng's share SDK: the platform list of the share panel.
package com.umeng.socialize.bean;

import java.util.EnumSet;
import java.util.Set;

public class SocializeConfig {
	final Set<SHARE_MEDIA> platforms = EnumSet.allOf(SHARE_MEDIA.class);

	public void removePlatform(SHARE_MEDIA... medias) {
		for (SHARE_MEDIA media : medias) {
			platforms.remove(media);
		}
	}
}
