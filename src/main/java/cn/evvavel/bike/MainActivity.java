/*
 * Runs the main map screen of the bike app. It shows the user's position and nearby bikes on an
 * AMap map, drives a slide-out side menu, and runs the scan-to-unlock and end-ride flows over
 * Bluetooth and HTTP. Requests to Dom.UserApi run on worker threads and report back through three
 * Handlers: mhandler for screen updates, handler for the lock steps, and logHandler for error
 * toasts. An unlock goes from the scan result (request 100) to mhandler 6 and OpenBleDevice, then
 * handler 1 connects, the services-discovered broadcast leads to handler 4, and parseData answers
 * lock replies until GeneratingOrder records the ride. Ride state is shared through devbh, map,
 * token, indexKey and isFirst, and through the user_order preferences, which outlive the process.
 */
package cn.evvavel.bike;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.alipay.sdk.pay.AlipayActivity;
import cn.andhan.circleimageview.CircleImageView;
import cn.andhan.dialog.SelfDialog;
import cn.andhan.dialog.SelfDialog.onNoOnclickListener;
import cn.andhan.dialog.SelfDialog.onYesOnclickListener;
import cn.andhan.loadimg.ImageLoader;
import cn.andhan.loadimg.RequestCallback;
import cn.andhan.loadingprogress.LoadingDialog;
import cn.andhan.service.BluetoothLeService;
import cn.andhan.umeng.Umeng;
import cn.andhan.util.Dom;
import cn.andhan.util.FileImageUpload;
import cn.andhan.util.HexUtils;
import cn.andhan.util.MyApplication;
import cn.andhan.util.SampleGattAttributes;
import cn.andhan.util.SortComparator;
import cn.andhan.util.StreamTool;
import cn.evvavel.bike.LayoutRelative.OnScrollListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.CoordinateConverter.CoordType;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import overlay.WalkRouteOverlay;

/**
 * Each listener interface is wired up elsewhere in this class: clicks by initMenu, gestures
 * through the GestureDetector built in initView, touches on the two layouts and ivMore, markers,
 * location source and camera by setUpMap, route search by init, and location updates by the client
 * created in activate.
 */
public class MainActivity extends Activity implements OnClickListener, OnGestureListener, OnTouchListener, OnMarkerClickListener, LocationSource, AMapLocationListener, OnRouteSearchListener,
		OnCameraChangeListener {

	/**
	 * Request code for the system prompt that enables Bluetooth. The search screen also uses
	 * request code 1, so that prompt's result reaches the same case of onActivityResult.
	 */
	private static final int RESULT_CODE = 1;
	// 版本变量
	public static String localVersion = "1.0";
	// 内部版本号变量
	public static int localCode;
	/**
	 * Set by UserConfig_GET from the config reply and read by the update dialog in checkVersion.
	 */
	public static String downloadLink;
	/**
	 * devbh is the bike number taken from a scanned code or from the saved order, and it is sent
	 * with the open, riding and order requests. devmac is the lock address from OpenBleDevice with
	 * its prefix removed. lat, lng and address come from the latest location update, and devid is
	 * set by GetDevice.
	 */
	String devbh, devid, address, lat, lng, devmac;
	private WalkRouteResult mWalkRouteResult;
	private RouteSearch mRouteSearch;
	private BluetoothAdapter blueToothAdapter;
	private LoadingDialog dialog;
	BluetoothManager bluetoothManager;
	byte[] sendDataBytes = null;
	private boolean isAuto = false;
	/**
	 * Four bytes copied by parseData from the token reply. Every lock command after that reply
	 * carries them, so commands built before the reply carry zeros.
	 */
	private byte[] token = new byte[4];
	LinearLayout yuxiaofei;
	TextView alert_bh, alert_time;
	private AMap aMap;
	/**
	 * CHIP_TYPE and DEV_TYPE are copied from bytes 7 and 10 of the decrypted token reply.
	 */
	private byte CHIP_TYPE;
	private byte DEV_TYPE;
	private MarkerOptions markerOption;
	private Marker marker;
	/**
	 * Loop flag for the riding poll thread that mhandler 8 starts. It is cleared when an unlock
	 * succeeds and in onDestroy, and set again by a scan or when closeLock succeeds.
	 */
	boolean indexKey = true;
	/**
	 * Assigned by mhandler 8 and never set back to null in this class, so the scan button's null
	 * check starts a poll only until the first poll thread exists.
	 */
	Thread runover = null;
	/**
	 * Latest ride fields from GetRiding, stored under the reply's own key names. mhandler 9,
	 * showAlertDialogOver and OpenResult read them.
	 */
	HashMap<String, String> map = new HashMap<String, String>();
	TextView tv_username;
	ImageView iv_search;
	/**
	 * Marker for the last place chosen on the search screen. The search button removes it before
	 * the search screen opens again.
	 */
	Marker searchmarker;
	LatLng finishTarget;
	/**
	 * Bike markers drawn by mhandler 2. clearMarkers empties this list on every camera stop, so
	 * the markers from the previous area do not pile up.
	 */
	ArrayList<Marker> Markerlist = new ArrayList<Marker>();
	/**
	 * Fixed 16-byte command that handler 4 writes as it stands once the lock's services are found.
	 * Its answer is handled by the "0602" branch of parseData.
	 */
	byte[] gettoken = { 0x06, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Blocking loading dialog shared by the login check and the unlock flow. Several later
		// steps dismiss it, each after checking isShowing.
		dialog = new LoadingDialog(this, R.layout.view_tips_loading);

		// 实现5.0界面属性
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Translucent status bar
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(getResources().getColor(R.color.green));
		}

		// 获取本地版本功能
		try {
			// Fills localVersion and localCode for checkVersion. If the lookup fails, localCode
			// keeps the int default 0 and localVersion keeps "1.0".
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionName;
			localCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PushAgent.getInstance(MainActivity.this).onAppStart();
		tv_username = (TextView) findViewById(R.id.tv_username);
		// Runs before the saved name is read from preferences below, so mhandler 1002 sets this
		// label again once the user info has loaded.
		tv_username.setText("用户" + Dom.UserName);

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		// Screen width and height in pixels are stored in Dom.W and Dom.H.
		Dom.W = mDisplayMetrics.widthPixels;
		Dom.H = mDisplayMetrics.heightPixels;

		alert_bh = (TextView) findViewById(R.id.alert_bh);

		yuxiaofei = (LinearLayout) findViewById(R.id.yuxiaofei);
		alert_time = (TextView) findViewById(R.id.alert_time);
		Umeng.UMinit(mController, this);
		initView();
		initMenu();
		// The MapView has to receive onCreate before init asks it for its map.
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		init();
		// Binding is asynchronous. The service is published to MyApplication only when the
		// connection callback runs.
		initBLE();
		/* 读取保存的登录信息 */
		SharedPreferences preference = getSharedPreferences("person", MODE_PRIVATE);
		Dom.UserID = preference.getString("UserID", "");
		Dom.UserName = preference.getString("UserName", "");
		Dom.UserToKen = preference.getString("UserToKen", "");

		// An empty saved ID or token counts as logged out. mhandler 1003 then opens the login
		// screen and finishes this one.
		if (Dom.UserID.equals("") || Dom.UserToKen.equals("")) {
			Message msglogin = new Message();
			msglogin.what = 1003;
			mhandler.sendMessage(msglogin);
		} else {
			// The dialog cannot be dismissed by the user here, so it stays up until mhandler
			// receives 100, 1002 or 1003.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// These three requests run in order on one thread. UserToken_GET posts 1002 or 1003,
			// or 100 when the request fails, which closes the loading dialog.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						UserToken_GET();
						UserConfig_GET();
						GetRiding();
					} catch (Exception e) {
					}
				}
			}).start();
		}
		// Restores a ride saved by saveOrder: it puts the stored bike number into devbh and shows
		// the in-ride banner.
		hasOrder();
		iv_search = (ImageView) findViewById(R.id.iv_search);
		// The search screen opens with request code 1. The chosen place comes back through
		// onActivityResult, which moves the camera there and calls drawMarkers.
		iv_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				intent.putExtra("address", address);
				if (searchmarker != null) {
					searchmarker.remove();
				}
				startActivityForResult(intent, 1);
			}
		});
		checkVersion();
	}

	/**
	 * The aMap null check makes setUpMap run only once. The route search reports to
	 * onWalkRouteSearched through this activity.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		mRouteSearch = new RouteSearch(this);
		mRouteSearch.setRouteSearchListener(this);
	}

	private void setUpMap() {
		// The stroke and fill colours have alpha 0, so only the custom icon shows and the accuracy
		// circle is invisible.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.markuser));
		// 设置自定义定位蓝点图标
		myLocationStyle.strokeColor(Color.argb(0, 58, 58, 58));
		myLocationStyle.radiusFillColor(Color.argb(0, 58, 58, 58));
		myLocationStyle.strokeWidth(1f);
		// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// 设置定位资源。如果不设置此定位资源则定位按钮不可点击。
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		// 设置标记点击事件
		aMap.setOnMarkerClickListener(this);
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// 设置摄像头改变时回调
		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * Called from mhandler 1002 after UserToken_GET has filled Dom. The avatar URL is loaded only
	 * when Dom.UserFace is longer than 10 characters, and the image goes into both the menu avatar
	 * and ivMore.
	 */
	private void initUserData() throws Exception {
		// 这一块处理 用户和拾骨的事件
		ImageLoader loader = new ImageLoader();
		this.user_image = (CircleImageView) findViewById(R.id.user_image);
		if (Dom.UserFace.length() > 10) {
			loader.loadDrawable(Dom.Path + Dom.UserFace, new RequestCallback() {
				@Override
				public void imageLoaded(Drawable drawable, String url) {
					user_image.setImageDrawable(drawable);
					ivMore.setImageDrawable(drawable);
				}
			});
		}
		user_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, GeRenXinXiActivity.class);
				startActivity(intent);
			}
		});
		user_image.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// A long press offers a new avatar from the gallery or the camera. The click
				// listener above still opens the profile screen on a short tap.
				ShowPickDialog();
				return false;
			}
		});
		Button bt_shigu = (Button) findViewById(R.id.bt_shigu);
		bt_shigu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, ShiGu_Activity.class);
				startActivity(intent);
			}
		});

		final Button bt_dingwei = (Button) findViewById(R.id.button1);
		bt_dingwei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Centres on the position that onLocationChanged last stored in Dom.Lat and
				// Dom.Lng, at zoom 17, and hides the route panel.
				LatLng latlng = new LatLng(Double.parseDouble(Dom.Lat), Double.parseDouble(Dom.Lng));
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
				rlMyAddress.setVisibility(View.GONE);
			}
		});
		final Button bt_shuaxin = (Button) findViewById(R.id.button2);
		bt_shuaxin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// walkRouteOverlay is null until the first walk route is found, so the exception
				// from removing it is swallowed.
				try {
					walkRouteOverlay.removeFromMap();
				} catch (Exception e) {

				}
				rlMyAddress.setVisibility(View.GONE);
				// Only the route and its panel are cleared here. The bike markers are redrawn by
				// onCameraChangeFinish whenever the camera stops moving.
				showTextToast("刷新车辆中..");
			}
		});
	}

	private Toast toast;

	/**
	 * One Toast is reused, so a new message replaces the text on screen instead of queueing behind
	 * earlier toasts.
	 */
	private void showTextToast(String msg) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * Every menu row is handled by this activity's onClick, which switches on the view id.
	 */
	private void initMenu() {
		LinearLayout ll_guanyu_button = (LinearLayout) this.findViewById(R.id.ll_guanyu_button);
		ll_guanyu_button.setOnClickListener(this);
		LinearLayout ll_qianbao_button = (LinearLayout) this.findViewById(R.id.ll_qianbao_button);
		ll_qianbao_button.setOnClickListener(this);
		LinearLayout ll_xingcheng_button = (LinearLayout) this.findViewById(R.id.ll_xingcheng_button);
		ll_xingcheng_button.setOnClickListener(this);
		LinearLayout ll_fenxiang_button = (LinearLayout) this.findViewById(R.id.ll_fenxiang_button);
		ll_fenxiang_button.setOnClickListener(this);
		LinearLayout ll_saoma_button = (LinearLayout) this.findViewById(R.id.ll_saoma_button);
		ll_saoma_button.setOnClickListener(this);
		LinearLayout ll_zhinan_button = (LinearLayout) this.findViewById(R.id.ll_zhinan_button);
		ll_zhinan_button.setOnClickListener(this);
		LinearLayout ll_close_button = (LinearLayout) this.findViewById(R.id.ll_close_button);
		ll_close_button.setOnClickListener(this);
	}

	/** 友盟分享组件 **/
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private RelativeLayout mainLayout, leftLayout;
	private CircleImageView ivMore;
	/**
	 * Sliding-menu state. The leftMargin of mainLayout is the menu position: 0 means closed and
	 * the menu width means fully open. bIsScrolling marks a drag in progress, iLimited records
	 * which side the drag started from (set in onDown), and mScroll sums the drag distance since
	 * onDown.
	 */
	private boolean bIsScrolling = false;
	private int iLimited = 0; // Scroll限制方向
	private int mScroll = 0; // 需要滚动的距离
	private View mClickedView = null; // 上一次被点击的View
	private GestureDetector mGestureDetector; // 手势检测
	/**
	 * Touches on both layouts and on ivMore go to onTouch and then to the GestureDetector. The
	 * menu container reports its own scroll and release, which take the same onScroll and
	 * onRelease paths.
	 */
	private void initView() {
		mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
		leftLayout = (RelativeLayout) this.findViewById(R.id.leftLayout);
		mainLayout.setOnTouchListener(this);
		leftLayout.setOnTouchListener(this);

		layoutSlideMenu = (LayoutRelative) findViewById(R.id.layoutSlideMenu);
		layoutSlideMenu.setOnScrollListener(new OnScrollListener() {
			@Override
			public void doOnScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				MainActivity.this.onScroll(distanceX);
			}

			@Override
			public void doOnRelease() {
				MainActivity.this.onRelease();
			}
		});

		this.ivMore = (CircleImageView) findViewById(R.id.ivMore);
		ivMore.setOnTouchListener(this);

		// 手势检测
		mGestureDetector = new GestureDetector(this);
		// With long press off, a finger held still and then dragged still produces scroll events.
		mGestureDetector.setIsLongpressEnabled(false);

		resizeLayout();

		rlMyAddress = (RelativeLayout) findViewById(R.id.rl_my_address);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvDistance = (TextView) findViewById(R.id.tv_distance);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvMyAddress = (TextView) findViewById(R.id.tv_my_address);
		btnOverOrder = (Button) findViewById(R.id.btn_over);
		// Clearing isFirst means a later token reply in parseData sends the message 10 command
		// instead of the unlock command.
		btnOverOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnOverOrder.setText("请稍等...");
				isFirst = false;
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				alert.setTitle("确认信息").setMessage("请确认锁以关闭，否则后果自负").setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs off the main thread because closeLock makes a blocking HTTP
						// request. When closeLock succeeds it posts mhandler 8, which starts
						// polling for the ride result.
						new Thread(new Runnable() {
							@Override
							public void run() {
								MyApplication.getInstance().getBluetoothLeService().disconnect();
								Log.i("rz", "断开了蓝牙连接");
								closeLock();
							}
						}).start();

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						btnOverOrder.setText("结束订单");// 按钮文字
					}
				});
				alert.create().show();
			}
		});
	}

	private LayoutRelative layoutSlideMenu;
	/**
	 * Pixels moved per step of SlideMenu.
	 */
	private final static int SPEED = 30; // 速度

	private final static String TAG = "MainActivity";

	/**
	 * mainLayout is set to the full screen width, and the menu is parked just off the left edge by
	 * a negative margin equal to its own width. Opening the menu shifts both layouts right by that
	 * width.
	 */
	private void resizeLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// 布局宽度为屏幕宽度
		LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
		lp.width = dm.widthPixels;
		mainLayout.setLayoutParams(lp);

		// 坐边菜单默认坐标
		lp = (LayoutParams) leftLayout.getLayoutParams();
		lp.leftMargin = -lp.width;
		leftLayout.setLayoutParams(lp);
		Log.d(TAG, "left l.margin = " + lp.leftMargin);
	}

	/** 当用户点击返回按钮，关闭侧边栏，或者退出程序 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the menu open (margin above 0), back slides it shut and is consumed. With the menu
		// closed, back goes to super, and onKeyUp then handles the press-twice-to-exit rule.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
			if (lp.leftMargin == 0) {
				return super.onKeyDown(keyCode, event);
			} else if (lp.leftMargin > 0) {
				new SlideMenu().execute((leftLayout.getLayoutParams().width), -SPEED);
			} else {
				return true;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Moves both layouts by the same amount so they stay side by side. mainLayout keeps its width
	 * because its rightMargin shrinks as its leftMargin grows. For example, margin 30 takes main
	 * from 0/0 to 30/-30 and the menu from -W to -W+30.
	 */
	private void rollLayout(int margin) {
		LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
		lp.leftMargin += margin;
		lp.rightMargin -= margin;
		mainLayout.setLayoutParams(lp);

		lp = (LayoutParams) leftLayout.getLayoutParams();
		lp.leftMargin += margin;
		leftLayout.setLayoutParams(lp);
	}

	/**
	 * A positive distanceX (finger moving left) closes the menu and a negative one opens it.
	 * mScroll is an int, so each sum is truncated. The total is then clamped so mainLayout never
	 * passes 0 or the menu width.
	 */
	private void onScroll(float distanceX) {
		bIsScrolling = true;

		mScroll += distanceX;
		Log.d(TAG, "mScroll = " + mScroll + ", distanceX = " + distanceX);
		LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
		LayoutParams lpLeft = (LayoutParams) leftLayout.getLayoutParams();
		Log.d(TAG, "lp.leftMargin = " + lp.leftMargin);

		// Closing: the drag is capped at the current margin so main stops at 0. A drag that began
		// closed (iLimited 1 is impossible there) or already at 0 with iLimited positive does
		// nothing.
		if (mScroll > 0) {
			int distance = 0;
			if (lp.leftMargin <= 0) {
				if (iLimited > 0) {
					return;
				}
			} else if (lp.leftMargin > 0) {
				distance = lp.leftMargin;
			}
			if (mScroll >= distance) {
				mScroll = distance;
			}
		} else if (mScroll < 0) {
			int distance = 0;
			if (lp.leftMargin >= 0) {
				if (iLimited < 0) {
					return;
				} else {
					// Opening from an open or closed menu: the room left is width minus margin.
					// With width 600, margin 450 and mScroll -200, distance is 150, mScroll
					// becomes -150, and rollLayout(150) leaves the margin at 600.
					distance = lpLeft.width - Math.abs(lp.leftMargin);
				}
			} else if (lp.leftMargin < 0) {
				distance = Math.abs(lp.leftMargin);
			}
			if (mScroll <= -distance) {
				mScroll = -distance;
			}
		}

		Log.d(TAG, "mScroll = " + mScroll);
		if (mScroll != 0) {
			rollLayout(-mScroll);
		}
	}

	/**
	 * Finishes a drag. If the menu is past half open it slides the rest of the way open, otherwise
	 * it slides shut. With width 600, margin 350 slides 250 further open and margin 200 slides 200
	 * back. A margin of 0 or less does nothing.
	 */
	private void onRelease() {
		LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
		if (lp.leftMargin >= 0) {
			if (lp.leftMargin > 0) {
				if (Math.abs(lp.leftMargin) > leftLayout.getLayoutParams().width / 2) {
					new SlideMenu().execute((leftLayout.getLayoutParams().width - Math.abs(lp.leftMargin)), SPEED);
				} else {
					new SlideMenu().execute(Math.abs(lp.leftMargin), -SPEED);
				}
			}
		}
	}

	// 蓝牙服务连接
	private ServiceConnection connection = new ServiceConnection() {
		// Publishes the service only when initBluetooth succeeds. If the adapter is off, the
		// system enable prompt opens with RESULT_CODE.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			final BluetoothLeService bluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			Log.i("rz", "conn");
			if (!bluetoothLeService.initBluetooth()) {
			} else {
				MyApplication.getInstance().setBluetoothLeService(bluetoothLeService);
				final BluetoothAdapter bluetoothAdapter = bluetoothLeService.getmBluetoothAdapter();
				if (null != bluetoothAdapter) {
					if (!bluetoothAdapter.isEnabled()) {
						Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBT, RESULT_CODE);
					}
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared here so callers that check MyApplication for a service, such as onDestroy,
			// see null after the service disconnects.
			Log.i("rz", "onServiceDisconnected");
			MyApplication.getInstance().setBluetoothLeService(null);
		}
	};

	// 蓝牙状态广播
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case "cn.evvavel..ACTION_GATT_CONNECTED":
					Log.i("rz", "蓝牙连接的广播");
					break;
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					Log.i("rz", "state_changed");
					break;
				case "cn.evvavel..ACTION_GATT_SERVICES_DISCOVERED":
					Log.i("rz", "发现蓝牙服务的广播");
					// Asks the lock for a token through handler 4, 2000 ms after its services are
					// found.
					handler.sendEmptyMessageDelayed(4, 2000);
					break;
				case "cn.evvavel..ACTION_GATT_DISCONNECTED":
					Log.i("rz", "蓝牙断开的广播");
					break;
				case "cn.evvavel..ACTION_BLE_REAL_DATA":
					// Keeps the first 32 hex characters, which are the 16 bytes that parseData
					// decrypts.
					String data = intent.getStringExtra("data").substring(0, 32);
					parseData(data);
					break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mClickedView = v;
		if (MotionEvent.ACTION_UP == event.getAction() && bIsScrolling) {
			onRelease();
		}
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		bIsScrolling = false;
		mScroll = 0;
		iLimited = 0;
		LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
		if (lp.leftMargin > 0) {
			iLimited = 1;
		} else if (lp.leftMargin < 0) {
			iLimited = -1;
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Forwards the detector's scroll to the private onScroll. Returning false leaves the event
	 * unconsumed.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		onScroll(distanceX);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * A tap on ivMore opens the menu by its full width when it is closed, and otherwise slides it
	 * back by the full width.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (mClickedView != null) {
			LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();
			if (mClickedView == ivMore) {
				Log.d(TAG, "[onSingleTapUp] ivMore clicked! leftMargin = " + lp.leftMargin);
				if (lp.leftMargin == 0) {
					new SlideMenu().execute((leftLayout.getLayoutParams().width), SPEED);
				} else {
					new SlideMenu().execute((leftLayout.getLayoutParams().width), -SPEED);
				}
			} else if (mClickedView == mainLayout) {
				Log.d(TAG, "[onSingleTapUp] mainLayout clicked!");
			}
		}
		return true;
	}

	/**
	 * Runs on a worker thread and asks areabike for bikes within dist=1 of the given point. Every
	 * request helper below follows the same pattern: a GET with a 5000 ms connect timeout, the
	 * body read by StreamTool.read, and JSON whose "success" is compared with the string "true".
	 * Any failure is swallowed.
	 */
	private void addMarkersToMap(String lat, String lng) {
		try {
			String path = Dom.UserApi + "?cmd=areabike&logintoken=" + Dom.UserToKen + "&lat=" + lat + "&lng=" + lng + "&dist=" + 1;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				byte[] data = StreamTool.read(inStream);
				String Stringjson = new String(data);
				JSONObject json = new JSONObject(Stringjson);
				if (json.getString("success").equals("true")) {
					JSONArray datajson = new JSONArray(json.getString("data"));
					// Only a success reply posts message 2, so any other result leaves the drawn bikes.
					// Each reply fills its own list and hands it on with message 2, so no other
					// reply changes one that is being filled or drawn.
					ArrayList<HashMap<String, String>> devlist = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < datajson.length(); i++) {
						JSONObject jsonob = datajson.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						// Each bike keeps six fields as strings. mhandler 2 reads only devlat and
						// devlng.
						map.put("devid", jsonob.getString("devid"));
						map.put("shebeistatus", jsonob.getString("shebeistatus"));
						map.put("devlat", jsonob.getString("devlat"));
						map.put("devlng", jsonob.getString("devlng"));
						map.put("devpower", jsonob.getString("devpower"));
						map.put("dist", jsonob.getString("dist"));
						devlist.add(map);
					}
					Message msg = new Message();
					msg.what = 2;
					msg.obj = devlist;
					mhandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Converts GPS coordinates into the map's coordinate system with AMap's CoordinateConverter.
	 * If the conversion throws, the input point is returned unchanged.
	 */
	public LatLng fromGpsToAmap(Double devlat, Double devlng) {
		LatLng DesLatLng = new LatLng(devlat, devlng);
		CoordinateConverter converter = new CoordinateConverter(this);
		converter.from(CoordType.GPS);
		try {
			// 传回sourceLatLng,并将传回的sourceLatLng经纬度坐标进行赋值
			converter.coord(new DPoint(DesLatLng.latitude, DesLatLng.longitude));
			// 执行转换操作
			DPoint desLatLng = converter.convert();
			// 转换成功后将转换好的经纬度赋值给DesLatLng
			DesLatLng = new LatLng(desLatLng.getLatitude(), desLatLng.getLongitude());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DesLatLng;
	}

	// 标记点击事件
	@Override
	public boolean onMarkerClick(Marker marker) {
		System.out.println("-3");
		LatLng p = marker.getPosition();
		System.out.println("-2");
		searchRouteResult(ROUTE_TYPE_WALK, RouteSearch.WalkDefault, p);
		return false;
	}

	private final int ROUTE_TYPE_WALK = 3;
	private RelativeLayout rlMyAddress;
	private TextView tvPrice;
	private TextView tvDistance;
	private TextView tvTime;
	private TextView tvMyAddress;
	private Button btnOverOrder;
	private MyLocationStyle myLocationStyle;
	private OnLocationChangedListener mListener;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private MapView mapView;
	private WalkRouteOverlay walkRouteOverlay;
	/**
	 * Only ROUTE_TYPE_WALK builds a query, so any other type does nothing. The result arrives
	 * later in onWalkRouteSearched.
	 */
	public void searchRouteResult(int routeType, int mode, LatLng p) {
		System.out.println("-1");
		LatLonPoint mStartPoint = new LatLonPoint(Double.valueOf(Dom.Lat), Double.valueOf(Dom.Lng));
		LatLonPoint mEndPoint = new LatLonPoint(p.latitude, p.longitude);
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
		if (routeType == ROUTE_TYPE_WALK) {
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, mode);
			mRouteSearch.calculateWalkRouteAsyn(query);
			System.out.println("0");
		}
	}

	private boolean receiverRegistered = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Dom.NotiKey is set after an unlock succeeds. Here it shows the in-ride banner once and
		// is then cleared.
		if (Dom.NotiKey) {
			Dom.NotiKey = false;
			showAlertDialog();
		}
		// The receiver stays registered until onDestroy, so a later resume does not add it again.
		if (!receiverRegistered) {
			Log.i("rz", "注册广播");
			registerReceiver(broadcastReceiver, SampleGattAttributes.makeGattUpdateIntentFilter());
			receiverRegistered = true;
		}
		mapView.onResume();
	}

	@Override
	protected void onRestart() {
		// Refreshes the user info on each restart. The reply reaches mhandler as 1002 or 1003, or
		// as 100 when the request fails.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserToken_GET();
			}
		}).start();
		super.onRestart();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates and destroys the client, so activate builds a new client the next
		// time it is called.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Ends the riding poll loop after its current one-second sleep.
		indexKey = false;
		// The fields are nulled after unbinding and unregistering, so a second pass does not
		// repeat either call.
		if (connection != null) {
			unbindService(connection);
			connection = null;
		}
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			Log.i("rz", "1");
			broadcastReceiver = null;
		}
		// The service is null until it has connected.
		if (MyApplication.getInstance().getBluetoothLeService() != null) {
			MyApplication.getInstance().getBluetoothLeService().close();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Updates are handled only between activate and deactivate, and only with error code 0.
		// They move the blue dot and store the position both in the fields and in Dom.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				address = amapLocation.getAddress();
				lat = String.valueOf(amapLocation.getLatitude());
				Dom.Lat = lat;
				lng = String.valueOf(amapLocation.getLongitude());
				Dom.Lng = lng;
				// The first four updates (zoomCount 0 to 3) each zoom to 17.5.
				if (zoomCount <= 3) {
					aMap.moveCamera(CameraUpdateFactory.zoomTo(17.5f));
					zoomCount++;
				}
				// key is cleared after the first good update and not set again in this class. Only
				// that update loads nearby bikes and centres the map at zoom 17.
				if (key) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							addMarkersToMap(lat, lng);
							LatLng latlng = new LatLng(Double.parseDouble(Dom.Lat), Double.parseDouble(Dom.Lng));
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 17));
						}
					}).start();
					key = false;
				}

			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}

	}
	private boolean key = true;
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 设置为高精度定位模式
			locationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			locationClient.setLocationOption(locationOption);
			// 开始定位
			locationClient.startLocation();
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	// 菜单点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Scanning needs a deposit: Dom.YJMoney, formatted by UserToken_GET, must parse above
			// 0. Otherwise the payment screen opens with the deposit amount Dom.YJPrie from
			// UserConfig_GET.
			case R.id.ll_saoma_button:
				if (Double.parseDouble(Dom.YJMoney) > 0) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, MipcaActivityCapture.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("name", "saoma");
					// The scan result comes back as request 100. mhandler 8 also resets the saved
					// order and disconnects Bluetooth.
					startActivityForResult(intent, 100);
					if (runover == null) {
						indexKey = true;
						Message msgj = new Message();
						msgj.what = 8;
						mhandler.sendMessage(msgj);
					}
				} else {
					System.out.println("调起支付页面，付押金");
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, AlipayActivity.class);
					intent.putExtra("subject", "支付押金");
					intent.putExtra("body", "押金不会被当作余额消费，可以申请退还押金。");
					intent.putExtra("amount", Dom.YJPrie);
					intent.putExtra("type", "1");
					intent.putExtra("remark", "押金");
					startActivity(intent);
				}
				break;
			case R.id.ll_qianbao_button:
				Intent intent = new Intent(this, MyQianBaoActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_xingcheng_button:
				Intent intent1 = new Intent(this, XingChengActivity.class);
				startActivity(intent1);
				break;
			case R.id.ll_fenxiang_button:

				// Removes these platforms from the share panel before opening it.
				mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA);

				mController.openShare(this, false);
				break;
			case R.id.ll_zhinan_button:
				Intent intent2 = new Intent(this, ShareActivity.class);
				intent2.putExtra("type", "help");
				startActivity(intent2);
				break;
			case R.id.ll_guanyu_button:
				Intent intent3 = new Intent(this, GuanYuActivity.class);
				startActivity(intent3);
				break;
			case R.id.ll_close_button:
				// 清除保存的登录信息
				SharedPreferences preference = getSharedPreferences("person", MODE_PRIVATE);
				SharedPreferences.Editor edit = preference.edit();
				edit.putString("UserID", "");
				edit.putString("UserName", "");
				edit.putString("UserToKen", "");
				edit.commit();
				Intent intent4 = new Intent(this, LoginTextActivity.class);
				startActivity(intent4);
				finish();
				break;
		}
	}

	/**
	 * Item 0 picks from the gallery (request 101) and item 1 takes a photo to andhan.jpg (request
	 * 102). Both go through startPhotoZoom to request 103 and then to setPicToView.
	 */
	private void ShowPickDialog() {
		new AlertDialog.Builder(this).setItems(R.array.provider_update_topimage, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
						startActivityForResult(intent, 101);
						break;
					case 1:
						Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "andhan.jpg")));
						startActivityForResult(intent1, 102);
						break;
				}
			}
		}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every exception is swallowed here, for example a cancelled gallery pick that returns
		// null data.
		try {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
				case 101:
					startPhotoZoom(data.getData());
					break;
				case 102:
					File temp = new File(Environment.getExternalStorageDirectory() + "/andhan.jpg");
					startPhotoZoom(Uri.fromFile(temp));
					break;
				case 103:
					if (data != null) {
						setPicToView(data);
					}
					break;
				case 100:
					if (resultCode == RESULT_OK) {
						Bundle bundle = data.getExtras();
						String result = bundle.getString("result");
						// The bike number is the text after the last "=": "id=12345" gives
						// "12345". A code with no "=" is kept whole, since lastIndexOf returns -1
						// and the substring then starts at 0.
						devbh = result.substring(result.lastIndexOf("=") + 1);
						System.out.println(bundle.getString("result"));
						System.out.println(devbh);
						Message msg = new Message();
						msg.what = 6;
						mhandler.sendMessage(msg);
					}
					break;
				case 1:
					if (resultCode == Activity.RESULT_OK) {
						double lat = data.getExtras().getDouble("lat");
						double lng = data.getExtras().getDouble("lng");
						String name = data.getExtras().getString("addressName");
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));
						drawMarkers(lat, lng, name);
					}
					break;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Resolves a QR text to a device id through getdeviceid. Success stores devid and posts
	 * mhandler 6, which opens the lock using devbh. A failure posts mhandler 3 with the server
	 * message.
	 */
	private void GetDevice(String dev) {
		try {
			String path = Dom.UserApi + "?cmd=getdeviceid&qrcode=" + encodeParam(dev) + "&logintoken=" + Dom.UserToKen;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				byte[] data = StreamTool.read(inStream);
				String Stringjson = new String(data);
				System.out.println(Stringjson);
				JSONObject json = new JSONObject(Stringjson);
				if (json.getString("success").equals("true")) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					devid = json.getString("deviceid");
					System.out.println(devid);

					Message msg = new Message();
					msg.what = 6;
					mhandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = json.getString("msg");
					mhandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
		}
	}

	/* 蓝牙开关锁流程 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// devmac was set by OpenBleDevice just before this message was posted.
				case 1:
					connectBLE(devmac);
					break;

				case 2:
					Dom.NotiKey = true;
					Log.i("rz", "--------" + Dom.NotiKey);
					indexKey = false;
					Toast.makeText(MainActivity.this, "开锁成功", Toast.LENGTH_SHORT).show();
					// GeneratingOrder makes a blocking request, so it runs on its own thread.
					new Thread() {
						@Override
						public void run() {
							GeneratingOrder();
						}
					}.start();
					MyApplication.getInstance().getBluetoothLeService().disconnect();

					break;
				case 3:
					// Only a non-empty text is uploaded. parseData sends message 3 with no obj, so
					// a lock-reported unlock failure only closes the loading dialog here.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					final String text3 = (String) msg.obj;
					if (text3 != null && !text3.equals("")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject result = FileImageUpload.saveImage(devbh, text3);
									String succ = result.getString("success");
									if ("true".equals(succ)) {
										Log.i("rz", "---------" + succ);
										Message msg = new Message();
										msg.what = 12;
										msg.obj = text3;
										Log.i("rz", "msg.obj= " + msg.obj);
										handler.sendMessage(msg);
									} else {
										Message msg = new Message();
										msg.what = 13;
										msg.obj = text3;
										Log.i("rz", "msg.obj= " + msg.obj);
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
								}
							}
						}).start();
					}
					break;
				case 4:
					// The reply goes through the broadcast receiver to the "0602" branch of
					// parseData.
					MyApplication.getInstance().getBluetoothLeService().writeCharacteristic(gettoken);
					break;
				case 5:
					Log.i("rz", "开始开锁");
					// A 16-byte command: three fixed bytes, the six password bytes from
					// OpenBleDevice, the four token bytes, then three zero bytes.
					sendDataBytes = new byte[] { 0x05, 0x01, 0x06, SampleGattAttributes.password[0], SampleGattAttributes.password[1], SampleGattAttributes.password[2], SampleGattAttributes.password[3],
							SampleGattAttributes.password[4], SampleGattAttributes.password[5], token[0], token[1], token[2], token[3], 0x00, 0x00, 0x00 };
					MyApplication.getInstance().getBluetoothLeService().writeCharacteristic(sendDataBytes);
					break;
				case 6:
					Log.i("rz", "获取电量");
					// Also carries the token. The reply is handled by the "0202" branch of
					// parseData.
					byte[] batteryBytes = new byte[] { 0x02, 0x01, 0x01, 0x01, token[0], token[1], token[2], token[3], 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
					MyApplication.getInstance().getBluetoothLeService().writeCharacteristic(batteryBytes);
					break;
				case 7:
					isFirst = true;
					new Thread() {
						@Override
						public void run() {
							closeLock();
						}
					}.start();
					MyApplication.getInstance().getBluetoothLeService().disconnect();
					break;
				case 8:
					showAlertDialog();
					break;
				case 9:
					showAlertDialogOver();
					break;
				case 10:
					// Exceptions, for example when no service has been published, are swallowed.
					try {
						sendDataBytes = new byte[] { 0x05, 0x0E, 0x01, 0x01, token[0], token[1], token[2], token[3], 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
						MyApplication.getInstance().getBluetoothLeService().writeCharacteristic(sendDataBytes);
					} catch (Exception e) {
					}
					break;
				case 11:
					// The error toast shows only if the loading dialog was still up.
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
							Toast.makeText(MainActivity.this, "开锁异常，请重试", Toast.LENGTH_LONG).show();
						}
					}
					break;
				// Messages 12 and 13 carry the server message back from the fault upload in case
				// 3. Message 12 means the upload succeeded.
				case 12:
					final String text4 = (String) msg.obj;
					if (!text4.equals("")) {
						Toast.makeText(MainActivity.this, text4 + "," + "开锁失败，故障已上传服务器", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MainActivity.this, "开锁失败，故障已上传服务器", Toast.LENGTH_LONG).show();
					}
					break;
				case 13:
					final String text5 = (String) msg.obj;
					if (!text5.equals("")) {
						Toast.makeText(MainActivity.this, text5, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};
	/**
	 * Shows error text from closeLock as a long toast. Cases 1 and 4 behave the same.
	 */
	final Handler logHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 只显示错误信息
			switch (msg.what) {

				case 1:
					String data = (String) msg.obj;
					Toast.makeText(MainActivity.this, data, Toast.LENGTH_LONG).show();

					break;
				case 4:
					String data4 = (String) msg.obj;
					Toast.makeText(MainActivity.this, data4, Toast.LENGTH_LONG).show();

			}
		}
	};
	/**
	 * Counts the zooms done by onLocationChanged.
	 */
	int zoomCount = 0;
	private Comparator comp;
	private boolean walkkey = false;
	/* 界面相关的消息处理 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					showTextToast("上传成功");
					break;
				case 2:
					// 在地图上标出周围的车辆
					ArrayList<HashMap<String, String>> devlist = (ArrayList<HashMap<String, String>>) msg.obj;
					// Each bike is converted from GPS to map coordinates and tagged "1000". Its
					// marker is kept in Markerlist so clearMarkers can remove it.
					for (int i = 0; i < devlist.size(); i++) {
						markerOption = new MarkerOptions();
						LatLng position = fromGpsToAmap(Double.parseDouble(devlist.get(i).get("devlat")), Double.parseDouble(devlist.get(i).get("devlng")));
						markerOption.position(position);
						markerOption.draggable(true);
						markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.zxc_mark));
						marker = aMap.addMarker(markerOption);
						marker.setObject("1000");
						Markerlist.add(marker);
						System.out.println("显示" + i + "1台");
					}
					showTextToast("周围共找到" + devlist.size() + "辆车");
					break;
				case 3:
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					String text = (String) msg.obj;
					showTextToast(text);
					break;
				case 4:
					// 上传头像
					new Thread(new Runnable() {
						// Uploads andhan1.jpg, written by setPicToView, only when external storage
						// is mounted and the file exists. A success posts 1.
						@Override
						public void run() {
							try {
								String filename = "andhan1.jpg";
								if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
									File uploadFile = new File(Environment.getExternalStorageDirectory(), filename);
									if (uploadFile.exists()) {
										String succ = FileImageUpload.saveFace(uploadFile).getString("success");
										if ("true".equals(succ)) {
											Message msg = new Message();
											msg.what = 1;
											mhandler.sendMessage(msg);
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}).start();
					break;
				case 6:
					new Thread(new Runnable() {
						@Override
						public void run() {
							OpenBleDevice(devbh);
						}
					}).start();
					break;
				case 7:
					showTextToast("兄台，我只认识示例单车上的二维码！");
					break;
				case 8:
					Log.i("rz", "获取上一次骑行信息");
					// isFirst is set so the next token reply leads to an unlock. Each message 8
					// starts a new poll thread, and runover holds the latest one.
					isFirst = true;
					// 每秒查询一次骑行信息
					runover = new Thread(new Runnable() {
						@Override
						public void run() {
							Log.i("rz", "indexKey = " + indexKey);
							// Polls once a second while indexKey is true. Each success posts
							// message 9 with the fresh ride fields.
							while (indexKey) {
								try {
									Thread.sleep(1000);
									GetRiding();
								} catch (Exception e) {
								}
							}
						}
					});
					runover.start();
					resetOrder();
					MyApplication.getInstance().getBluetoothLeService().disconnect();
					break;
				case 9:
					// The result is shown when the ride's Status is "1" and IsShow is not "1". It
					// hides the in-ride banner and then calls OpenResult.
					if (!map.get("IsShow").equals("1") && map.get("Status").equals("1")) {
						yuxiaofei.setVisibility(View.GONE);
						btnOverOrder.setText("结束订单");
						Dom.NotiKey = false;
						showAlertDialogOver();
						new Thread(new Runnable() {
							@Override
							public void run() {
								OpenResult();
							}
						}).start();
					}
					break;
				case 10:
					// Reached when OpenBleDevice gets a success without a MAC. It opens the
					// waiting screen for devbh.
					Intent intentopen = new Intent(MainActivity.this, DengDaiaActivity.class);
					intentopen.putExtra("deviceid", devbh);
					startActivity(intentopen);
					break;
				case 100:
					dialog.dismiss();
					break;
				case 1002:
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					try {
						tv_username.setText("用户" + Dom.UserName);
						initUserData();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1003:
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					Intent intent1 = new Intent(MainActivity.this, LoginTextActivity.class);
					startActivity(intent1);
					finish();
					break;
			}
			super.handleMessage(msg);
		}
	};
	// 获取订单信息
	private void GetRiding() {
		try {
			String path = Dom.UserApi + "?cmd=getriding&deviceid=" + encodeParam(devbh) + "&logintoken=" + Dom.UserToKen;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				byte[] data = StreamTool.read(inStream);
				String Stringjson = new String(data);
				System.out.println(Stringjson);
				JSONObject json = new JSONObject(Stringjson);
				if (json.getString("success").equals("true")) {
					JSONObject jsonObject = new JSONObject(json.getString("riding"));
					map.put("RidingId", jsonObject.getString("RidingId"));
					map.put("OrderNum", jsonObject.getString("OrderNum"));
					map.put("DeviceId", jsonObject.getString("DeviceId"));
					map.put("UserTimes", jsonObject.getString("UserTimes"));
					map.put("RidingDist", jsonObject.getString("RidingDist"));
					map.put("UserMoney", jsonObject.getString("UserMoney"));
					map.put("Status", jsonObject.getString("Status"));
					map.put("IsShow", jsonObject.getString("IsShow"));
					Message msg = new Message();
					msg.what = 9;
					mhandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
		}
	}

	// 剪切框
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 103);
	}

	// 最终结果
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			Drawable drawable = null;

			Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
			int quality = 100;
			OutputStream stream = null;
			try {
				stream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "andhan1.jpg"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			photo.compress(format, quality, stream);
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			drawable = new BitmapDrawable(photo);
			this.user_image.setImageDrawable(drawable);
			Message msg = new Message();
			msg.what = 4;
			mhandler.sendMessage(msg);
		}
	}

	/* 显示报警窗口 */
	private void showAlertDialog() {
		alert_bh.setText(devbh);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		alert_time.setText(df.format(new Date()));// new Date()为获取当前系统时间
		yuxiaofei.setVisibility(View.VISIBLE);
		Dom.NotiKey = false;
	}

	/* 查看订单结果 */
	private void showAlertDialogOver() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(LayoutInflater.from(this).inflate(R.layout.alert_dialog, null));
		dialog.show();
		dialog.getWindow().setContentView(R.layout.alert_dialog);
		TextView tv_m = (TextView) dialog.findViewById(R.id.tv_m);
		TextView tv_t = (TextView) dialog.findViewById(R.id.tv_t);
		if (map.get("UserMoney").contains(".")) {
			tv_m.setText(map.get("UserMoney") + "骑行点");
		} else {
			tv_m.setText(map.get("UserMoney") + "骑行点");
		}
		tv_t.setText(map.get("UserTimes") + "分钟");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Sleeps six times (i from 5 down to 0), so the dialog closes about 6 seconds
				// after it opens unless the user closed it first.
				for (int i = 5; i >= 0; i--) {
					try {
						Thread.sleep(1000);
						if (i == 0) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}).start();
	}

	/* 通知服务器本次骑行结果已显示 */
	private void OpenResult() {
		try {
			String path = Dom.UserApi + "?cmd=noticeshow&ridingid=" + map.get("RidingId") + "&logintoken=" + Dom.UserToKen;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				byte[] data = StreamTool.read(inStream);
				String Stringjson = new String(data);
				JSONObject json = new JSONObject(Stringjson);
				if (json.getString("success").equals("true")) {

				}
			}
		} catch (Exception e) {
		}
	}

	/* 数据交互 UserToKen_GET */
	private void UserToken_GET() {
		try {
			String path = Dom.UserApi + "?cmd=getinfo&logintoken=" + Dom.UserToKen;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				byte[] data = StreamTool.read(inStream);
				String Stringjson = new String(data);
				JSONObject json = new JSONObject(Stringjson);
				if (json.getString("success").equals("true")) {
					JSONObject userjson = new JSONObject(json.getString("data"));
					Dom.UserFace = userjson.getString("UserFace");
					Dom.AppMoney = userjson.getString("AppMoney");
					// Both amounts are reformatted to two decimals: "5" becomes "5.00".
					Dom.AppMoney = String.format("%.2f", Double.parseDouble(Dom.AppMoney));
					Dom.YJMoney = userjson.getString("YJMoney");
					Dom.YJMoney = String.format("%.2f", Double.parseDouble(Dom.YJMoney));
					Dom.YJOrderNumber = userjson.getString("YJOrderNumber");
					Dom.YJPayType = userjson.getString("YJPayType");
					Dom.AppProfit = userjson.getString("AppProfit");
					Dom.AppHadProfit = userjson.getString("AppHadProfit");
					Dom.UserAlipay = userjson.getString("UserAlipay");
					Dom.UserAlipayName = userjson.getString("UserAlipayName");
					Dom.UserTName = userjson.getString("UserTrueName");
					Dom.UserIdCard = userjson.getString("UserIDCard");
					System.out.println("数据存储完毕,准备进入主页面");
					Message msg = new Message();
					msg.what = 1002;
					mhandler.sendMessage(msg);
				} else {
					// 登录信息失效，跳到登录界面
					Message msg = new Message();
					msg.what = 1003;
					mhandler.sendMessage(msg);
				}
			} else {
				mhandler.sendEmptyMessage(100);
			}
		} catch (Exception e) {
			mhandler.sendEmptyMessage(100);
		}

	}

	/* 数据交互 UserConfig_GET */
	private void UserConfig_GET() {
		try {
			String path = Dom.UserApi + "?cmd=getconfig&logintoken=" + Dom.UserToKen;
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				byte[] data = StreamTool.read(inStream);
				String Stringjson = new String(data);
				JSONObject json = new JSONObject(Stringjson);
				if (json.getString("success").equals("true")) {
					JSONObject configjson = new JSONObject(json.getString("config"));
					Log.i("rz", "configjson1111111111111111" + configjson);
					Dom.IsFree = configjson.getString("isfree");
					Dom.FreesDate = configjson.getString("freesdate");
					Dom.FreeeDate = configjson.getString("freeedate");
					Dom.YuYueTimes = configjson.getString("yuyuetimes");
					Dom.RenGouPrice = configjson.getString("rengouprice");
					Dom.YJPrie = configjson.getString("yjprie");
					Log.i("rz", "downloadLink1111111111111111" + configjson.getString("andriodapk"));
					downloadLink = configjson.getString("andriodapk");
				}
			}
		} catch (Exception e) {
		}
	}

	private CircleImageView user_image;

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
	}

	/* 步行路线规划模块 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		// The code 1000 is the success case. Only the first path is drawn, and any earlier route
		// overlay is removed first; the try covers the null overlay before the first route.
		if (errorCode == 1000) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					mWalkRouteResult = result;
					final WalkPath walkPath = mWalkRouteResult.getPaths().get(0);
					try {
						walkRouteOverlay.removeFromMap();
					} catch (Exception e) {

					}
					walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath, mWalkRouteResult.getStartPos(), mWalkRouteResult.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkkey = true;
					walkRouteOverlay.zoomToSpan();
					Log.i("rz", walkPath.getSteps() + "," + walkPath.getDuration());
					// The distance is truncated to whole metres. Minutes are the seconds divided
					// by 60 and rounded, with a minimum of 1: 25 s gives 0 and then 1, and 150 s
					// gives 3.
					int dis = (int) walkPath.getDistance();
					int time = Math.round(walkPath.getDuration() / 60f);
					if (time <= 0) {
						time = time + 1;
					}
					showTextToast("与您相距" + dis + "米");
					rlMyAddress.setVisibility(View.VISIBLE);
					tvMyAddress.setText(address);
					tvDistance.setText(dis + "米");
					tvTime.setText(time + "分钟");
				} else if (result != null && result.getPaths() == null) {
					System.out.println(1);
				}
			} else {
				System.out.println(2);
			}
		} else {
			System.out.println(3);
		}
	}

	private long firstTime = 0;
	/**
	 * Binds with BIND_AUTO_CREATE, so the service is created if needed. The boolean result is only
	 * logged.
	 */
	private void initBLE() {
		Log.i("rz", "开始初始化");
		boolean bindService = bindService(new Intent(this, BluetoothLeService.class), connection, Context.BIND_AUTO_CREATE);
		if (bindService) {
			Log.w(MainActivity.class.getSimpleName(), "蓝牙初始化成功");
			Log.i("rz", "初始化成功");
		}
	}

	private void initWidget() {
		comp = new SortComparator();
	}

	/**
	 * Static, so its value carries over to later instances of this activity. parseData uses it to
	 * choose between message 5 (unlock) and message 10 after a token reply.
	 */
	private static boolean isFirst = true;

	/**
	 * Turns the 32 hex characters into 16 bytes and decrypts them with SampleGattAttributes.key,
	 * which OpenBleDevice filled. It then branches on the upper-case hex prefix of the result. It
	 * runs on the main thread through the receiver, so the toasts here are shown directly.
	 */
	private void parseData(String value) {
		byte[] values = HexUtils.hexStringToBytes(value);
		byte[] x = new byte[16];
		System.arraycopy(values, 0, x, 0, 16);
		byte[] decrypt = BluetoothLeService.Decrypt(x, SampleGattAttributes.key);
		String decryptString = HexUtils.bytesToHexString(decrypt).toUpperCase();
		if (decryptString.startsWith("0602")) {// 为 TOken
			// Stores the token and schedules the battery request 1000 ms later. The next command
			// is sent only if the service already has a write characteristic.
			if (decrypt != null && decrypt.length == 16 && decrypt[0] == 6 && decrypt[1] == 2) {
				token[0] = decrypt[3];
				token[1] = decrypt[4];
				token[2] = decrypt[5];
				token[3] = decrypt[6];
				CHIP_TYPE = decrypt[7];
				DEV_TYPE = decrypt[10];
				handler.sendEmptyMessageDelayed(6, 1000);// 1s后发送
			}
			if (BluetoothLeService.write_characteristic != null) {
				if (isFirst) {// 第一次连接
					Message msg = new Message();
					msg.what = 5;
					handler.sendMessage(msg);
				} else {
					Log.i("rz", "重新连接");
					Message msg = new Message();
					msg.what = 10;
					handler.sendMessage(msg);
				}
			} else {
				Log.i("rz", "BluetoothLeService.write_characteristic 为空");
			}
		} else if (decryptString.startsWith("0202")) {// 为电量
			if (decryptString.startsWith("020201FF")) {
				Log.i("rz", "获取电量失败");
			} else {
				// Hex characters 6 to 8 are the fourth decrypted byte, logged as the battery
				// value.
				String battery = decryptString.substring(6, 8);
				Log.i("rz", "当前电量：" + battery);
			}

		} else if (decryptString.startsWith("0502")) {// 查询开锁结果
			// "05020101" reports failure and posts message 3 without text. "05020102" posts 11.
			// Any other "0502" reply counts as an unlock.
			if (decryptString.startsWith("05020101")) {// 开锁失败
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			} else if (decryptString.startsWith("05020102")) {// 开锁异常
				Message msg = new Message();
				msg.what = 11;
				handler.sendMessage(msg);
			} else {// 开锁成功
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(MainActivity.this, "开锁成功", Toast.LENGTH_LONG).show();
				// Clearing indexKey stops the riding poll. saveOrder keeps devbh so that hasOrder
				// can restore the banner after a restart.
				isFirst = false;
				Dom.NotiKey = true;
				indexKey = false;
				Toast.makeText(MainActivity.this, "开锁成功", Toast.LENGTH_SHORT).show();
				saveOrder(devbh);
				new Thread() {
					@Override
					public void run() {
						GeneratingOrder();
					}
				}.start();
			}

		} else if (decryptString.startsWith("050F")) {// 查询关锁结果
			// "050F0101" ends the ride through closeLock and disconnects. Any other "050F" reply
			// means the lock is still open, and the end-ride button text is restored.
			if (decryptString.startsWith("050F0101")) {// 关锁成功
				isFirst = true;
				new Thread() {
					@Override
					public void run() {
						isFirst = true;
						closeLock();
					}
				}.start();
				MyApplication.getInstance().getBluetoothLeService().disconnect();
			} else {// 关锁失败
				Toast.makeText(MainActivity.this, "锁已开启，请关锁之后重试", Toast.LENGTH_LONG).show();
				btnOverOrder.setText("结束订单");// 按钮文字
				MyApplication.getInstance().getBluetoothLeService().disconnect();
				Log.i("rz", "断开了蓝牙连接");
			}

		} else if (decryptString.startsWith("050D")) {
			if (decryptString.startsWith("050D0101")) {
			}

		} else if (decryptString.startsWith("0508")) {
			// Any "0508" reply other than "05080101" is treated as the lock having closed and ends
			// the ride.
			if (decryptString.startsWith("05080101")) {
			} else {
				Log.i("rz", "锁已关闭");
				Toast.makeText(MainActivity.this, "锁已关闭", Toast.LENGTH_LONG).show();
				// 结束订单
				isFirst = true;
				new Thread() {
					@Override
					public void run() {
						isFirst = true;
						closeLock();
					}
				}.start();
				MyApplication.getInstance().getBluetoothLeService().disconnect();
			}

		} else if (decryptString.startsWith("0505")) {
			if (decryptString.startsWith("05050101")) {
			}

		} else if (decryptString.startsWith("CB0503")) {
			// Answers a "CB0503" reply with a command built like the unlock command but with a
			// different second byte.
			BluetoothLeService mBluetoothLeService = MyApplication.getInstance().getBluetoothLeService();
			byte[] bs = new byte[] { 0x05, 0x04, 0x06, SampleGattAttributes.password[0], SampleGattAttributes.password[1], SampleGattAttributes.password[2], SampleGattAttributes.password[3],
					SampleGattAttributes.password[4], SampleGattAttributes.password[5], token[0], token[1], token[2], token[3], 0x00, 0x00, 0x00 };
			mBluetoothLeService.writeCharacteristic(bs);
		}
	}

	/* 开锁成功后将当前车辆编号存储到本地 */
	private void saveOrder(String orderNumber) {
		SharedPreferences sp = getSharedPreferences("user_order", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("hasOrder", true);
		editor.putString("orderNumber", orderNumber);
		editor.commit();
	}

	private void resetOrder() {
		SharedPreferences sp = getSharedPreferences("user_order", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("hasOrder", false);
		editor.putString("orderNumber", "");
		editor.commit();
	}

	private void hasOrder() {
		SharedPreferences sp = getSharedPreferences("user_order", MODE_PRIVATE);
		boolean hasOrder = sp.getBoolean("hasOrder", false);
		String orderNumber = sp.getString("orderNumber", "");
		if (hasOrder) {
			devbh = orderNumber;
			showAlertDialog();
		}
	}

	/** 根据Mac地址连接蓝牙设备 */
	private void connectBLE(String address) {
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Log.i("rz", "bleMac" + address);
		MyApplication.getInstance().getBluetoothLeService().connect(address);

	}

	private void reConnect(String mac) {
		boolean connect = MyApplication.getInstance().getBluetoothLeService().connect(mac);
		if (connect) {
			sendDataBytes = new byte[] { 0x05, 0x0E, 0x01, 0x01, token[0], token[1], token[2], token[3], 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
			MyApplication.getInstance().getBluetoothLeService().writeCharacteristic(sendDataBytes);
		} else {
			Toast.makeText(MainActivity.this, "蓝牙连接失败", Toast.LENGTH_LONG).show();
		}
	}

	/***
	 * 处理详细开锁逻辑
	 * @param dev
	 */
	private void OpenBleDevice(String dev) {
		Log.i("rz", "获取MAC");
		try {
			String path = Dom.UserApi + "?cmd=open&deviceid=" + encodeParam(dev) + "&logintoken=" + Dom.UserToKen + "&getmac=1";
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			int Code = conn.getResponseCode();
			if (Code == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				byte[] data = StreamTool.read(inStream);
				String Stringjson = new String(data);
				System.out.println(Stringjson);
				JSONObject json = new JSONObject(Stringjson);
				if (json.getString("success").equals("true")) {
					String deviceMac = json.getString("devmac");// 获取mac地址
					if (deviceMac != null) {// 获取到了mac地址
						// A "mb_" prefix drops 3 characters and "nklk_" drops 5. Any other form
						// leaves devmac at its previous value.
						if (deviceMac.contains("mb_")) {
							devmac = deviceMac.substring(3);
						} else if (deviceMac.contains("nklk_")) {
							devmac = deviceMac.substring(5);
						}// 获取到mac地址
						String key = json.getString("key");
						String[] k = key.split(",");
						// The key and password arrive as comma-separated decimals. Each is
						// narrowed to a byte, so "200" becomes -56, and they are written in place
						// into the shared SampleGattAttributes arrays. More values than the array
						// length would throw ArrayIndexOutOfBoundsException, which the outer catch
						// swallows.
						for (int i = 0; i < k.length; i++) {
							int b = Integer.parseInt(k[i]);
							SampleGattAttributes.key[i] = (byte) b;
						}
						String pwd = json.getString("password");
						String[] p = pwd.split(",");
						for (int i = 0; i < p.length; i++) {
							int b = Integer.parseInt(p[i]);
							SampleGattAttributes.password[i] = (byte) b;
						}
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 10;
						mhandler.sendMessage(msg);
					}
				} else {
					String message = json.getString("msg");
					if (message.contains("离线")) {// 设备离线时仍可通过蓝牙开锁
						String deviceMac = json.getString("devmac");// 获取mac地址
						if (deviceMac.contains("mb_")) {
							devmac = deviceMac.substring(3);
						} else if (deviceMac.contains("nklk_")) {
							devmac = deviceMac.substring(5);
						}// 获取到mac地址
						String key = json.getString("key");
						String[] k = key.split(",");
						for (int i = 0; i < k.length; i++) {
							int b = Integer.parseInt(k[i]);
							SampleGattAttributes.key[i] = (byte) b;
						}
						String pwd = json.getString("password");
						String[] p = pwd.split(",");
						for (int i = 0; i < p.length; i++) {
							int b = Integer.parseInt(p[i]);
							SampleGattAttributes.password[i] = (byte) b;
						}
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = json.getString("msg");
						handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 处理开锁后逻辑，上传服务器订单信息
	 */
	private void GeneratingOrder() {
		try {
			Log.i("rz", "发送开锁成功的请求" + devbh);
			String path = Dom.UserApi + "?" + "logintoken=" + Dom.UserToKen + "&cmd=macopenlock" + "&deviceid=" + encodeParam(devbh) + "&lat=" + Dom.Lat + "&lng=" + Dom.Lng;// 服务器地址
			Log.i("rz", "GeneratingOrder      path" + path.replace("logintoken=" + Dom.UserToKen, "logintoken=***"));
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// 获得上传后的反馈信息
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				byte[] d = StreamTool.read(inStream);
				String Stringjson = new String(d);
				System.out.println(Stringjson);
				JSONObject json = new JSONObject(Stringjson);
				if (json.getString("success").equals("true")) {
					if (dialog.isShowing())
						dialog.dismiss();
					Log.i("rz", "生成订单成功");
					Message msg = new Message();
					msg.what = 8;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
		}
	}

	/* 关锁功能 */
	private void closeLock() {
		try {
			Log.i("rz", "发送关锁成功的请求" + devbh);
			String path = Dom.UserApi + "?" + "logintoken=" + Dom.UserToKen + "&cmd=appcloserid" + "&lat=" + Dom.Lat + "&lng=" + Dom.Lng;// 服务器地址
			Log.i("rz", "path = " + path.replace("logintoken=" + Dom.UserToKen, "logintoken=***"));
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			// 获得上传后的反馈信息
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				byte[] d = StreamTool.read(inStream);
				String Stringjson = new String(d);
				System.out.println(Stringjson);
				JSONObject json = new JSONObject(Stringjson);
				if (json.getString("success").equals("true")) {
					Log.i("rz", "json = " + json);
					Log.i("rz", "结束订单成功");
					indexKey = true;
					isFirst = true;
					// 获取 显示本次骑行开销信息
					Message msg = new Message();
					msg.what = 8;
					mhandler.sendMessage(msg);
				} else {
					Log.i("rz", "json = " + json);
					Message logmsg = new Message();
					logmsg.obj = json.toString();
					logmsg.what = 1;
					logHandler.sendMessage(logmsg);
				}
			} else {
				Log.i("rz", "发送失败");
				String log_content = "结束订单发送请求失败";
				// 发送异常日志
				Message logmsg = new Message();
				logmsg.obj = log_content;
				logmsg.what = 1;
				logHandler.sendMessage(logmsg);
			}
		} catch (Exception e) {
			String log_content = "结束订单发送请求异常";
			// 发送异常日志
			Message logmsg = new Message();
			logmsg.obj = log_content;
			logmsg.what = 1;
			logHandler.sendMessage(logmsg);
		}
	}

	/**
	 * 抓取到的未知类型的log日志
	 * 
	 * @param params
	 * @param encode
	 */
	private void logSubmit(Map<String, String> params, String encode) {
		try {
			byte[] entitydata = getRequestData(params, encode).toString().getBytes();// 得到实体的二进制数据
			String path = "http://log.example/test/apitest/log/android_accept";
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("contentType", "UTF-8");
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setConnectTimeout(5000);// 超时时间
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");// 设置请求方式
			conn.setRequestProperty("Content-Length", String.valueOf(entitydata.length));
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(entitydata);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				byte[] data = StreamTool.read(inStream);
				String Stringjson = new String(data);
				JSONObject json = new JSONObject(Stringjson);
				if (json.getString("success").equals("true")) {
					Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * String.valueOf turns null into the text "null" instead of throwing. The value is
	 * form-encoded in UTF-8, so a space becomes "+".
	 */
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}

	/**
	 * 将map集合根据指定的字符编码拼装成2313=23131&sdfsfsd=fdsfds&fdfs=fdsfs
	 */
	public static StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode)).append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			return stringBuffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	// 检测版本更新的方法
	public void checkVersion() {
		Log.i("rz", "localCode" + localCode);
		Log.i("rz", "Dom.serverCode" + Dom.ServerCode);
		if (localCode < Dom.ServerCode) {
			final SelfDialog alert = new SelfDialog(this);
			alert.setTitle("软件升级");
			alert.setMessage("发现新版本,建议立即更新使用.");
			alert.setYesOnclickListener("更新", new onYesOnclickListener() {
				@Override
				public void onYesClick() {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Log.i("rz", "uri" + downloadLink);
					// The link comes with UserConfig_GET. Until it has, a tap does nothing.
					if (downloadLink == null) {
						return;
					}
					Uri content_url = Uri.parse(downloadLink);
					intent.setData(content_url);
					// 通过PackageManager获得和当前Intent相匹配的Activivty，如果没有，返回null
					if (intent.resolveActivity(getPackageManager()) != null) {
						intent.resolveActivity(getPackageManager());
						startActivity(Intent.createChooser(intent, "请选择浏览器"));
						alert.dismiss();
					} else {
						Toast.makeText(getApplicationContext(), "没有匹配的程序", Toast.LENGTH_SHORT).show();
					}

				}
			});
			alert.setNoOnclickListener("取消", new onNoOnclickListener() {
				@Override
				public void onNoClick() {
					alert.dismiss();
				}
			});
			alert.show();
		}
	}

	// 监听返回按钮
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 2000) {
					showTextToast("再按一次退出程序");
					firstTime = secondTime;
					return true;
				} else {
					System.exit(0);
				}
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	/**
	 * Runs after every camera stop, including moves made in code. It clears the old bike markers
	 * and reloads bikes around the new centre on a worker thread.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		finishTarget = arg0.target;
		Log.i("info", "====滑动结束时地图中心点的经纬度===" + finishTarget.toString());
		clearMarkers();
		new Thread(new Runnable() {
			@Override
			public void run() {
				addMarkersToMap(String.valueOf(finishTarget.latitude), String.valueOf(finishTarget.longitude));
			}
		}).start();

	}

	private void clearMarkers() {
		for (int i = 0; i < Markerlist.size(); i++) {
			Marker marker = Markerlist.get(i);
			marker.remove();
		}
		Markerlist.clear();
	}

	/**
	 * Slides the menu in steps. params[0] is the distance and params[1] is the signed step, and
	 * the number of steps is the distance divided by the step, rounded up: 600 with 30 gives 20
	 * steps.
	 */
	public class SlideMenu extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			if (params.length != 2) {
				Log.e(TAG, "error, params must have 2!");
			}

			int times = params[0] / Math.abs(params[1]);

			if ((params[0] % Math.abs(params[1])) != 0) {
				times++;
			}

			for (int i = 0; i < times; i++) {
				publishProgress(params[0], params[1], i + 1);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values.length != 3) {
				Log.e(TAG, "error, values must have 3!");
			}

			// Each step moves by the full step until the remainder runs out. The last step then
			// moves only what is left: 100 with -30 moves -30, -30, -30 and then -10.
			int distance = Math.abs(values[1]) * values[2];
			int delta = values[0] - distance;
			int leftMargin = 0;
			if (values[1] < 0) {
				if (delta > 0) {
					leftMargin = values[1];
				} else {
					leftMargin = -(Math.abs(values[1]) - Math.abs(delta));
				}
			} else {
				if (delta > 0) {
					leftMargin = values[1];
				} else {
					leftMargin = Math.abs(values[1]) - Math.abs(delta);
				}
			}

			rollLayout(leftMargin);
		}

	}

	/** 画图标 **/
	private void drawMarkers(double lat, double lng, String name) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(new LatLng(lat, lng));
		markerOptions.title(name);
		markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210f));
		markerOptions.draggable(false);
		markerOptions.visible(true);
		searchmarker = aMap.addMarker(markerOptions);
		searchmarker.showInfoWindow();
	}

}
