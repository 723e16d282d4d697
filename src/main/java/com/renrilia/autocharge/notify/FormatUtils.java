/*
 * Static helpers for text checks and number formatting.
 */
package com.renrilia.autocharge.notify;

import com.lgm.baseframe.common.LogUtil;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class FormatUtils {
	protected static final String TAG = FormatUtils.class.getSimpleName();
	/**
	 * The whole string must be 11 digits starting with 1 then 3, 4, 5, 7 or 8; e.g. one beginning
	 * 13 matches, one beginning 12 does not.
	 */
	public static boolean isValidPhone(String phone) {
		return matchesPattern("^1[34578]\\d{9}$", phone);
	}
	public static boolean matchesPattern(String pattern, String value) {
		return Pattern.compile(pattern).matcher(value).matches();
	}

	/**
	 * 格式化为两位小数,如:2000.00
	 * 
	 * @return
	 */
	public static String formatMoney(double money) {
		// Returned unchanged if formatting throws.
		String result = "0.00";
		try {
			DecimalFormat fnum = new DecimalFormat("0.00");
			result = fnum.format(money);
		} catch (Exception e) {
			LogUtil.i(e.getMessage());
		}
		return result;
	}
}
