/*
 * Orders AppInfo entries so apps not yet installed come first and, within the same install state,
 * higher getCount() values come first.
 */
package dou.winscredit.tools;

import dou.winscredit.entity.AppInfo;

import java.util.Comparator;

/**
 * 未安装的应用排在前面，安装状态相同时按count降序排序
 */

public class Sort implements Comparator<Object> {

	public int compare(Object object1, Object object2) {// 实现接口中的方法
		AppInfo p1 = (AppInfo) object1; // 强制转换
		AppInfo p2 = (AppInfo) object2;

		int re = 0;
		if ((p1.getIsInstall() == false && p2.getIsInstall() == false)
				|| (p1.getIsInstall() == true && p2.getIsInstall() == true)) {
			re = 0;
		} else if (p1.getIsInstall() == true) {
			re = 1;
		} else {
			re = -1;
		}
		// 安装状态相同时按count降序排序
		if (re == 0) {
			// Swapped operands give descending order: with p1 count 3 and p2 count 7, the result
			// is 1, so p2 sorts first.
			re = Integer.valueOf(p2.getCount()).compareTo(p1.getCount());
		}
		return re;
	}
}
