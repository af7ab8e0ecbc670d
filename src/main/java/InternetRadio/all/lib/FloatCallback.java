/*
 * Callback that reports a changed float value to its listener.
 */
package InternetRadio.all.lib;

/**
 * 浮点类型的数值发生变化的回调接口
 *
 */
public interface FloatCallback {
	public void onValueChanged(float value);
	
}
