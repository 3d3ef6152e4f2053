package cn.andhan.util;

import java.util.Comparator;
import java.util.Map;

/** 按距离（"dist"）从近到远排列车辆 */
public class SortComparator implements Comparator<Map<String, String>> {
	@Override
	public int compare(Map<String, String> a, Map<String, String> b) {
		return Double.compare(Double.parseDouble(a.get("dist")), Double.parseDouble(b.get("dist")));
	}
}
