package cn.andhan.loadimg;

import android.graphics.drawable.Drawable;

public interface RequestCallback {
	void imageLoaded(Drawable drawable, String url);
}
