package cn.evvavel.bike;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.andhan.util.Dom;

/** 个人信息 */
public class GeRenXinXiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		((TextView) findViewById(R.id.tv_info)).setText("用户名：" + Dom.UserName + "\n真实姓名：" + Dom.UserTName + "\n身份证号：" + Dom.UserIdCard + "\n支付宝：" + Dom.UserAlipay + "（" + Dom.UserAlipayName + "）");
	}
}
