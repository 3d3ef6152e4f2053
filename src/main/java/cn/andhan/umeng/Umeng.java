package cn.andhan.umeng;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

import cn.andhan.util.Dom;

/** 友盟分享的内容设置 */
public class Umeng {
	public static void UMinit(UMSocialService mController, Activity activity) {
		mController.setShareContent("扫码即骑，绿色出行，一起来骑单车吧！" + Dom.Path);
	}
}
