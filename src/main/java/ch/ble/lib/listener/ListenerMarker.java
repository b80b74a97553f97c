/*
 * Empty marker type with no methods of its own.
 */
package ch.ble.lib.listener;

public interface ListenerMarker {

}
