package cn.evvavel.bike;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.andhan.util.Dom;
import cn.andhan.util.StreamTool;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的行程 */
public class XingChengActivity extends Activity {
	private TextView tv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_info.setText("加载中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String text = "获取行程失败";
				try {
					JSONObject json = new JSONObject(new String(StreamTool.read(new URL(Dom.UserApi + "?cmd=myriding&logintoken=" + Dom.UserToKen).openStream())));
					if (json.getString("success").equals("true")) {
						JSONArray rides = json.getJSONArray("data");
						StringBuilder sb = new StringBuilder(rides.length() == 0 ? "暂无行程" : "");
						for (int i = 0; i < rides.length(); i++) {
							JSONObject ride = rides.getJSONObject(i);
							sb.append(ride.getString("StartTime")).append("  ").append(ride.getString("UserTimes")).append("分钟  ").append(ride.getString("UserMoney")).append("元\n");
						}
						text = sb.toString();
					}
				} catch (Exception e) {
				}
				final String result = text;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_info.setText(result);
					}
				});
			}
		}).start();
	}
}
