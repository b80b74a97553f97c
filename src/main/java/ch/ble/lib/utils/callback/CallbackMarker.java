package ch.ble.lib.utils.callback;

/**
 * 仅实现接口
 */
public interface CallbackMarker {

}
