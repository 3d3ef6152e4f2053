package cn.evvavel.bike;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import cn.andhan.util.FileImageUpload;

/** 事故上报：车辆编号和事故描述 */
public class ShiGu_Activity extends Activity {
	private EditText et_bh, et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shigu);
		et_bh = (EditText) findViewById(R.id.et_bh);
		et_content = (EditText) findViewById(R.id.et_content);
		findViewById(R.id.bt_submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String bh = et_bh.getText().toString().trim();
				final String content = et_content.getText().toString().trim();
				if (bh.equals("") || content.equals("")) {
					Toast.makeText(ShiGu_Activity.this, "请填写车辆编号和事故描述", Toast.LENGTH_SHORT).show();
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						String text = "上报失败，请检查网络";
						try {
							text = FileImageUpload.saveImage(bh, content).getString("msg");
						} catch (Exception e) {
						}
						final String result = text;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ShiGu_Activity.this, result, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).start();
			}
		});
	}
}
