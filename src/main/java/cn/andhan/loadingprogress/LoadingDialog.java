package cn.andhan.loadingprogress;

import android.app.Dialog;
import android.content.Context;

/** 加载中的等待框 */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context, int layout) {
		super(context);
		setContentView(layout);
	}
}
