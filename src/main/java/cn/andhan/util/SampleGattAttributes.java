package cn.andhan.util;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import java.util.UUID;

/** 车锁的蓝牙服务、特征值和通信密钥 */
public class SampleGattAttributes {
	public static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
	public static final UUID WRITE = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/** 由服务器下发 */
	public static byte[] key = new byte[16];
	public static byte[] password = new byte[6];

	public static IntentFilter makeGattUpdateIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.evvavel..ACTION_GATT_CONNECTED");
		filter.addAction("cn.evvavel..ACTION_GATT_DISCONNECTED");
		filter.addAction("cn.evvavel..ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("cn.evvavel..ACTION_BLE_REAL_DATA");
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
	}
}
