package cn.andhan.util;

import android.app.Application;

import cn.andhan.service.BluetoothLeService;

public class MyApplication extends Application {
	private static MyApplication instance;
	private BluetoothLeService bluetoothLeService;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public BluetoothLeService getBluetoothLeService() {
		return bluetoothLeService;
	}

	public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
		this.bluetoothLeService = bluetoothLeService;
	}
}
