package cn.evvavel.bike;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** 关于我们 */
public class GuanYuActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		((TextView) findViewById(R.id.tv_info)).setText(getApplicationInfo().loadLabel(getPackageManager()) + "\n版本 " + MainActivity.localVersion);
	}
}
