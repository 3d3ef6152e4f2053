package cn.andhan.loadimg;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/** 在后台线程下载图片，在主线程回调 */
public class ImageLoader {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String url, final RequestCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Drawable drawable = Drawable.createFromStream(in, url);
					in.close();
					if (drawable != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.imageLoaded(drawable, url);
							}
						});
					}
				} catch (Exception e) {
					Log.w("ImageLoader", url, e);
				}
			}
		}).start();
	}
}
