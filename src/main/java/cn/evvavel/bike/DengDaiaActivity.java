package cn.evvavel.bike;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** 等待车辆开锁 */
public class DengDaiaActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		((TextView) findViewById(R.id.tv_info)).setText("车辆 " + getIntent().getStringExtra("deviceid") + " 正在开锁，请稍候…");
	}
}
