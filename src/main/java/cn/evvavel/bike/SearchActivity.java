package cn.evvavel.bike;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/** 搜索地点，选中后把经纬度和名称带回地图 */
public class SearchActivity extends Activity {
	private EditText et_search;
	private ListView lv_result;
	private List<Address> addresses = new ArrayList<Address>();
	Geocoder geocoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		geocoder = new Geocoder(this);
		et_search = (EditText) findViewById(R.id.et_search);
		String address = getIntent().getStringExtra("address");
		if (address != null) {
			et_search.setHint("当前位置：" + address);
		}
		lv_result = (ListView) findViewById(R.id.lv_result);
		lv_result.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Address a = addresses.get(position);
				Intent data = new Intent();
				data.putExtra("lat", a.getLatitude());
				data.putExtra("lng", a.getLongitude());
				data.putExtra("addressName", nameOf(a));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String text = et_search.getText().toString().trim();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					geocoder.getFromLocationName(text, 10, new Geocoder.GeocodeListener() {
						@Override
						public void onGeocode(List<Address> found) {
							showResult(found);
						}

						@Override
						public void onError(String errorMessage) {
							showResult(new ArrayList<Address>());
						}
					});
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						List<Address> found = new ArrayList<Address>();
						try {
							found = geocoder.getFromLocationName(text, 10);
						} catch (Exception e) {
						}
						showResult(found);
					}
				}).start();
			}
		});
	}

	private void showResult(final List<Address> found) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addresses = found;
				List<String> names = new ArrayList<String>();
				for (Address a : found) {
					names.add(nameOf(a));
				}
				lv_result.setAdapter(new ArrayAdapter<String>(SearchActivity.this, android.R.layout.simple_list_item_1, names));
				if (found.isEmpty()) {
					Toast.makeText(SearchActivity.this, "没有找到相关地点", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private static String nameOf(Address a) {
		return a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
	}
}
