package cn.evvavel.bike;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.andhan.util.Dom;

/** 我的钱包：余额和押金 */
public class MyQianBaoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		((TextView) findViewById(R.id.tv_info)).setText("余额：" + Dom.AppMoney + " 元\n押金：" + Dom.YJMoney + " 元");
	}
}
