package cn.andhan.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.andhan.util.HexUtils;
import cn.andhan.util.SampleGattAttributes;

/** 与车锁的蓝牙连接：连接、发现服务、收发 AES 加密的 16 字节指令 */
public class BluetoothLeService extends Service {
	private static final String TAG = "BluetoothLeService";
	public static BluetoothGattCharacteristic write_characteristic;
	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(new Intent("cn.evvavel..ACTION_GATT_CONNECTED"));
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				write_characteristic = null;
				broadcastUpdate(new Intent("cn.evvavel..ACTION_GATT_DISCONNECTED"));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SampleGattAttributes.SERVICE);
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				Log.w(TAG, "lock service not found: " + status);
				return;
			}
			BluetoothGattCharacteristic notify = service.getCharacteristic(SampleGattAttributes.NOTIFY);
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(SampleGattAttributes.CLIENT_CONFIG);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
			write_characteristic = service.getCharacteristic(SampleGattAttributes.WRITE);
			broadcastUpdate(new Intent("cn.evvavel..ACTION_GATT_SERVICES_DISCOVERED"));
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent("cn.evvavel..ACTION_BLE_REAL_DATA");
			intent.putExtra("data", HexUtils.bytesToHexString(characteristic.getValue()));
			broadcastUpdate(intent);
		}
	};

	private void broadcastUpdate(Intent intent) {
		sendBroadcast(intent);
	}

	public boolean initBluetooth() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null) {
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		return mBluetoothAdapter != null;
	}

	public BluetoothAdapter getmBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/** 用 SampleGattAttributes.key 加密后写给车锁 */
	public void writeCharacteristic(byte[] data) {
		if (mBluetoothGatt == null || write_characteristic == null) {
			Log.w(TAG, "not connected");
			return;
		}
		write_characteristic.setValue(crypt(Cipher.ENCRYPT_MODE, data, SampleGattAttributes.key));
		mBluetoothGatt.writeCharacteristic(write_characteristic);
	}

	public static byte[] Decrypt(byte[] data, byte[] key) {
		return crypt(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] crypt(int mode, byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.e(TAG, "AES", e);
			return null;
		}
	}
}
