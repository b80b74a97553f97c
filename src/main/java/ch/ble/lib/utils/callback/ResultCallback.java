/*
 * Calls onSuccess only when state is 0, passing the result type; any non-zero state is ignored.
 */
package ch.ble.lib.utils.callback;

/**
 * 判断结果仅仅关注是否成功
 */
public abstract class ResultCallback extends GattCallback {

	@Override
	public final void onResult(String macAddress, int resultType, int state) {
		super.onResult(macAddress, resultType, state);
		if (state == 0) onSuccess(macAddress, resultType);
	}

	abstract void onSuccess(String macAddress, int resultType);
}
