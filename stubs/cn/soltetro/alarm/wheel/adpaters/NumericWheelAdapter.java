// Stand-in for the spinner-wheel NumericWheelAdapter (see AbstractWheel); the package name keeps
// the spelling the app imports.
package cn.soltetro.alarm.wheel.adpaters;

import android.content.Context;

/**
 * Items of a wheel that are the numbers minValue..maxValue, formatted with format (e.g. "%02d").
 */
public class NumericWheelAdapter {
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
