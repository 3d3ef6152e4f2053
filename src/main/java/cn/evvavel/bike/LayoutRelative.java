package cn.evvavel.bike;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/** 侧滑菜单的容器：把横向拖动交给 OnScrollListener，拖动后抬起时通知 doOnRelease */
public class LayoutRelative extends RelativeLayout {
	private OnScrollListener onScrollListener;
	private boolean scrolling = false;
	private final GestureDetector gestureDetector;

	public interface OnScrollListener {
		void doOnScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		void doOnRelease();
	}

	public LayoutRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 只接手横向拖动，竖向的留给子 View
				if (scrolling || Math.abs(distanceX) > Math.abs(distanceY)) {
					scrolling = true;
					if (onScrollListener != null) {
						onScrollListener.doOnScroll(e1, e2, distanceX, distanceY);
					}
				}
				return scrolling;
			}
		});
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			scrolling = false;
		}
		gestureDetector.onTouchEvent(ev);
		return scrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP && scrolling) {
			scrolling = false;
			if (onScrollListener != null) {
				onScrollListener.doOnRelease();
			}
		}
		return true;
	}
}
