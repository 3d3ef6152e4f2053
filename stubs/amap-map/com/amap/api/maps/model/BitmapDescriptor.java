// Stand-in for AMap's map SDK: a marker icon, a drawable resource or a coloured default pin.
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resId;
	final float hue;

	BitmapDescriptor(int resId, float hue) {
		this.resId = resId;
		this.hue = hue;
	}

	public int getResId() {
		return resId;
	}

	public float getHue() {
		return hue;
	}
}
