/*
 * Callback that gives a listener the new boolean status.
 */
package InternetRadio.all.lib;

/**
 * 状态发生改变时的回调接口
 */
public interface BooleanCallback {
	public void onChanged(boolean status);

}
