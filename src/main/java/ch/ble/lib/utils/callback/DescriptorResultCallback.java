/*
 * Calls onSuccess only when resultType is 0, passing the state on; any other result type is
 * dropped without notice.
 */
package ch.ble.lib.utils.callback;

/**
 * 获取描述结果
 */
public abstract class DescriptorResultCallback extends GattCallback {

	@Override
	public void onValueResult(String macAddress, int resultType, int state) {
		super.onValueResult(macAddress, resultType, state);
		if (resultType == 0) {
			onSuccess(macAddress, state);
		}
	}

	abstract void onSuccess(String macAddress, int status);
}
