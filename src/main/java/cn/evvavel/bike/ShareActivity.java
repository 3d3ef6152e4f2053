package cn.evvavel.bike;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import cn.andhan.util.Dom;

/** 显示服务器上的页面，如 type=help 的用车指南 */
public class ShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		((WebView) findViewById(R.id.webview)).loadUrl(Dom.Path + "share?type=" + getIntent().getStringExtra("type"));
	}
}
