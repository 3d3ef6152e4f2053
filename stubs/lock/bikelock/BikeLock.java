// Stand-in for a bike's Bluetooth lock (a device, not rebuilt), plugged into Robolectric's Bluetooth shadows:
// it offers the lock's service, decrypts each 16-byte frame the app writes with its own AES key and answers
// with encrypted notifications: token (0602), battery (0202), unlock result (0502: success only when the
// password and token match) and lock state (050F); on demand it reports being closed (0508 or 050F).
package bikelock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowBluetoothGatt;

import cn.andhan.util.SampleGattAttributes;

public class BikeLock {
	private final String mac;
	private final byte[] key, password;
	private final byte[] token = new byte[4];
	/** When set, an unlock frame is answered 05020102 (lock fault). */
	public boolean faulty;
	public boolean locked = true;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;

	public BikeLock(String mac, byte[] key, byte[] password) {
		this.mac = mac;
		this.key = key;
		this.password = password;
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setGattConnectionInterceptor(this::connected);
	}

	private void connected(BluetoothGatt gatt) {
		this.gatt = gatt;
		new SecureRandom().nextBytes(token);
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(SampleGattAttributes.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(SampleGattAttributes.WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		notify = new BluetoothGattCharacteristic(SampleGattAttributes.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(SampleGattAttributes.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		app = shadow.getGattCallback();
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
				answer(crypt(Cipher.DECRYPT_MODE, ch.getValue()));
			}
		});
		new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(mac));
	}

	private void answer(byte[] f) {
		boolean tokenOk = Arrays.equals(Arrays.copyOfRange(f, 4, 8), token);
		if (f[0] == 0x06 && f[1] == 0x01) {
			send(0x06, 0x02, 0x07, token[0], token[1], token[2], token[3], 0x01, 0x00, 0x00, 0x01);
		} else if (f[0] == 0x02 && f[1] == 0x01) {
			send(0x02, 0x02, 0x01, tokenOk ? 0x50 : 0xFF);
		} else if (f[0] == 0x05 && f[1] == 0x01) {
			boolean ok = Arrays.equals(Arrays.copyOfRange(f, 3, 9), password) && Arrays.equals(Arrays.copyOfRange(f, 9, 13), token);
			if (ok && !faulty) {
				locked = false;
			}
			send(0x05, 0x02, 0x01, faulty ? 0x02 : ok ? 0x00 : 0x01);
		} else if (f[0] == 0x05 && f[1] == 0x0E && tokenOk) {
			reportState();
		}
	}

	/** The rider closes the lock: it reports 0508. */
	public void close() {
		locked = true;
		send(0x05, 0x08, 0x01, 0x00);
	}

	/** Reports the lock's state: 050F0101 closed, 050F0100 open. */
	public void reportState() {
		send(0x05, 0x0F, 0x01, locked ? 0x01 : 0x00);
	}

	private void send(int... bytes) {
		byte[] frame = new byte[16];
		for (int i = 0; i < bytes.length; i++) {
			frame[i] = (byte) bytes[i];
		}
		notify.setValue(crypt(Cipher.ENCRYPT_MODE, frame));
		app.onCharacteristicChanged(gatt, notify);
	}

	private byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
