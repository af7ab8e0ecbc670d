// Stand-in for the spinner-wheel click listener (see AbstractWheel).
package cn.soltetro.alarm.wheel;

/**
 * Told when the user taps an item of a wheel; itemIndex is the tapped item.
 */
public interface OnWheelClickedListener {
	void onItemClicked(AbstractWheel wheel, int itemIndex);
}
