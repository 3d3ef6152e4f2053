package cn.alipay.sdk.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import cn.evvavel.bike.MainActivity;
import cn.evvavel.bike.R;

import java.util.LinkedHashMap;
import java.util.Map;

/** 支付宝支付：显示订单，调起支付 */
public class AlipayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay);
		final Map<String, String> order = new LinkedHashMap<String, String>();
		for (String key : new String[] { "subject", "body", "amount", "type", "remark" }) {
			order.put(key, String.valueOf(getIntent().getStringExtra(key)));
		}
		((TextView) findViewById(R.id.tv_order)).setText(order.get("subject") + "\n" + order.get("body") + "\n金额：" + order.get("amount") + " 元");
		findViewById(R.id.btn_pay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Map<String, String> result = new PayTask(AlipayActivity.this).payV2(MainActivity.getRequestData(order, "UTF-8").toString(), true);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ("9000".equals(result.get("resultStatus"))) {
									Toast.makeText(AlipayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(AlipayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		});
	}
}
