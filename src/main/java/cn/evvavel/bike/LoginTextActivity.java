package cn.evvavel.bike;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import cn.andhan.util.Dom;
import cn.andhan.util.StreamTool;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 手机号和密码登录，保存登录信息后进入主页面 */
public class LoginTextActivity extends Activity {
	private EditText et_phone, et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Map<String, String> params = new HashMap<String, String>();
				params.put("phone", et_phone.getText().toString().trim());
				params.put("password", et_password.getText().toString());
				new Thread(new Runnable() {
					@Override
					public void run() {
						Login(params);
					}
				}).start();
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				startActivity(new Intent(LoginTextActivity.this, MainActivity.class));
				finish();
			} else {
				Toast.makeText(LoginTextActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void Login(Map<String, String> params) {
		Message msg = new Message();
		msg.obj = "登录失败，请检查网络";
		try {
			byte[] entitydata = MainActivity.getRequestData(params, "UTF-8").toString().getBytes();
			HttpURLConnection conn = (HttpURLConnection) new URL(Dom.UserApi + "?cmd=login").openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(entitydata);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				JSONObject json = new JSONObject(new String(StreamTool.read(conn.getInputStream())));
				if (json.getString("success").equals("true")) {
					JSONObject user = json.getJSONObject("data");
					SharedPreferences.Editor edit = getSharedPreferences("person", MODE_PRIVATE).edit();
					edit.putString("UserID", user.getString("UserID"));
					edit.putString("UserName", user.getString("UserName"));
					edit.putString("UserToKen", user.getString("UserToKen"));
					edit.commit();
					// 服务器上的版本号，主页面据此提示升级
					Dom.ServerCode = json.getInt("servercode");
					msg.what = 1;
				} else {
					msg.obj = json.getString("msg");
				}
			}
		} catch (Exception e) {
		}
		handler.sendMessage(msg);
	}
}
