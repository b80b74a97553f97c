/*
 * Base state for lock models: a send timeout kept on a main-looper Handler with a weakly held
 * callback, plus a cursor-driven reader and writer for command frames. A command arms the timeout
 * with setSendTimer, and a reply or failure cancels it with removeSendTimer. If neither comes
 * first, the handler calls the callback's onFail with a timeout code and then onTimeout. All the
 * byte helpers share one cursor, so calls made in order lay fields end to end in the buffer.
 */
package com.ch.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import ch.ble.lib.utils.SdkLogger;

import java.lang.ref.WeakReference;

public class KitModel {  
          /**
           * <p>通用锁
           */
          public static final int LOCK_COMMON = 0xd0;
          
          /**
           * <p>戴码锁
           */
          public static final int LOCK_PUBLIC_ALL = 0xd1;
          /**
           * <p>楼栋锁
           */
          public static final int LOCK_PUBLIC_BUILDING = 0xd2;
          /**
           * <p>楼层锁
           */
          public static final int LOCK_PUBLIC_FLOOR = 0xd3;
          /**
           * <p>区域锁
           */
          public static final int LOCK_PUBLIC_REGION = 0xd4;
          
          /**
           * This is the message code for the timeout and the only what that onHandleMessage acts
           * on.
           */
          public static final int WHAT_SEND_CMD_TIMEOUT = 90000;
          static final int FRAME_HEADER = 259;
          
          
          /**
           * 命令的响应的超时时间，默认是8s
           */
          public static final int sendCmdTime = 8 * 1000;
          
          /**
           * The handler is created lazily by the first setSendTimer that has a non-null callback.
           */
          public Handler mHandler;
          /**
           * The callback is held weakly so an armed timer does not keep it alive; if it is
           * collected first, the timeout reports to nobody.
           */
          public WeakReference<ChSdkCallback.SendCmdCallback> weak;
          
          protected KitModel() {
               ready = false;
          }
          
          /**
           * Reads ready and then cursor, so the parcel must have been written in that order.
           */
          protected KitModel(Parcel in) {
               ready = in.readByte() != 0;
               cursor = in.readInt();
          }
          
          /**
           * Starts a timeout of timeOut ms for callback; a null callback returns without touching a
           * timer already running.
           */
          public void setSendTimer(int timeOut, ChSdkCallback.SendCmdCallback callback) {
               if (null == callback) return;
               setActionCallback(callback);
               if (null == mHandler) {
                    initHandler();
               }
               // Any earlier timer is dropped, so each model runs at most one timeout. This also
               // clears any other message queued on this handler.
               mHandler.removeCallbacksAndMessages(null);
               mHandler.sendEmptyMessageDelayed(WHAT_SEND_CMD_TIMEOUT, timeOut);
          }
          
          /**
           * Behaves the same as the overload above, with the arguments swapped.
           */
          public void setSendTimer(ChSdkCallback.SendCmdCallback callback, int timeOut) {
               if (null == callback) return;
               setActionCallback(callback);
               if (null == mHandler) {
                    initHandler();
               }
               mHandler.removeCallbacksAndMessages(null);
               mHandler.sendEmptyMessageDelayed(WHAT_SEND_CMD_TIMEOUT, timeOut);
          }
          
          /**
           * Uses the default sendCmdTime of 8000 ms.
           */
          public void setSendTimer(ChSdkCallback.SendCmdCallback callback) {
               if (null == callback) return;
               setActionCallback(callback);
               if (null == mHandler) {
                    initHandler();
               }
               mHandler.removeCallbacksAndMessages(null);
               mHandler.sendEmptyMessageDelayed(WHAT_SEND_CMD_TIMEOUT, sendCmdTime);
          }
          
          /**
           * Replaces any earlier callback, and the old reference is cleared so a later timeout
           * cannot reach a stale callback.
           */
          public void setActionCallback(ChSdkCallback.SendCmdCallback callback) {
               if (null != weak) {
                    weak.clear();
                    weak = null;
               }
               weak = new WeakReference<>(callback);
          }
          
          /**
           * Cancels the timeout and forgets the callback. When no callback is registered, it
           * returns without clearing the handler.
           */
          public void removeSendTimer() {
               if (null == weak)
                    return;
               removeCallback();
               if (mHandler == null) return;
               mHandler.removeCallbacksAndMessages(null);
          }
          
          public void removeCallback() {
               if (null != weak) {
                    weak.clear();
                    weak = null;
               }
          }
          
          protected void initHandler() {
               // The handler is bound to the main looper, so timeouts and the onFail they trigger
               // run on the main thread.
               this.mHandler = new ModelHandler(this, Looper.getMainLooper());
          }
          
          @Override
          protected void finalize() throws Throwable {
               super.finalize();
               SdkLogger.logInfo("KitModel finalize...... 准备被回收了");
          }
          
          /**
           * On a timeout the callback is told ERROR_CODE_CMD_SEND_TIMEOUT. onTimeout then runs
           * whether or not the callback was still reachable, and the weak reference is left set.
           */
          public void onHandleMessage(Message msg) {
               switch (msg.what) {
               case WHAT_SEND_CMD_TIMEOUT:
                    if (weak != null) {
                         ChSdkCallback.SendCmdCallback cs = weak.get();
                         if (cs != null) {
                              cs.onFail(ChErrorCode.ERROR_CODE_CMD_SEND_TIMEOUT);
                         }
                    }
                    onTimeout();
                    break;
               }
          }
          
          /**
           * This is a hook for subclasses and does nothing here.
           */
          protected void onTimeout() {
          }
          
          /**
           * This read and write position is shared by every helper below, and each helper advances
           * it past the bytes it touches. It must be set to the start offset before a frame is
           * built or parsed.
           */
          protected int cursor;
          
          boolean ready = false;
          
          void writeByte(int value, byte[] data) {
               data[cursor++] = (byte) value;
          }
          
          /**
           * Writes little-endian, so 0x1234 is written as 0x34 then 0x12.
           */
          void writeShort(int value, byte[] data) {
               data[cursor++] = (byte) value;
               data[cursor++] = (byte) (value >> 8);
          }
          
          /**
           * Writes the low four bytes of value little-endian and drops any higher bits.
           */
          void writeInt(long value, byte[] data) {
               data[cursor++] = (byte) value;
               data[cursor++] = (byte) (value >> 8);
               data[cursor++] = (byte) (value >> 16);
               data[cursor++] = (byte) (value >> 24);
          }
          
          /**
           * Writes a two-byte little-endian length, then the bytes in the platform default
           * charset. Null and "" both become a zero length with no body, and lengths above 65535
           * keep only their low 16 bits in the prefix.
           */
          void writeString(String value, byte[] data) {
               
               if (null == value || value.length() == 0) {
                    data[cursor++] = 0;
                    data[cursor++] = 0;
               } else {
                    byte[] temp = value.getBytes();
                    int len = temp.length;
                    data[cursor++] = (byte) (len);
                    data[cursor++] = (byte) (len >> 8);
                    System.arraycopy(temp, 0, data, cursor, len);
                    cursor += len;
               }
               
          }
          
          /**
           * The buffer must have src.length bytes free from cursor, or arraycopy throws.
           */
          void writeBytes(byte[] src, byte[] data) {
               int len = src.length;
               System.arraycopy(src, 0, data, cursor, len);
               cursor += len;
          }
          
          int readByte(byte[] data) {
               return data[cursor++] & 0xff;
          }
          
          /**
           * Reads little-endian and unsigned, so bytes 0x34 and 0x12 read as 0x1234.
           */
          int readShort(byte[] data) {
               return (data[cursor++] & 0xff)
                       | ((data[cursor++] & 0xff) << 8);
          }
          
          /**
           * Reads little-endian, and a top byte of 0x80 or more gives a negative int after the
           * cast.
           */
          int readInt(byte[] data) {
               return (int) ((data[cursor++] & 0xff)
                       | ((data[cursor++] & 0xff) << 8)
                       | ((data[cursor++] & 0xff) << 16)
                       | ((long) (data[cursor++] & 0xff) << 24));
          }
          
          /**
           * Reads a length prefix and then that many bytes in the default charset. A zero length,
           * or one that runs past the buffer, yields "" with the cursor left just after the
           * prefix.
           */
          String readString(byte[] data) {
               int length = readShort(data);
               if (length == 0) {
                    return "";
                    
               } else if (cursor + length > data.length) {
                    return "";
               }
               
               byte[] temp = new byte[length];
               System.arraycopy(data, cursor, temp, 0, length);
               cursor += length;
               return new String(temp);
          }
          
          /**
           * Copies length bytes from cursor and advances past them; arraycopy throws if fewer
           * remain.
           */
          byte[] readBytes(byte[] data, int length) {
               byte[] temp = new byte[length];
               System.arraycopy(data, cursor, temp, 0, length);
               cursor += length;
               return temp;
          }
          
          /**
           * Holds the model weakly so queued messages do not keep it alive, and messages for a
           * collected model are dropped.
           */
          public static class ModelHandler extends Handler {
               private WeakReference<KitModel> modelRef;
               
               public ModelHandler(KitModel task, Looper looper) {
                    super(looper);
                    modelRef = new WeakReference<>(task);
               }
               
               @Override
               public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    KitModel model = modelRef.get();
                    if (null != model)
                         model.onHandleMessage(msg);
               }
          }
          
          /**
           * Represents a queued command: run sends it after arming the timeout, and onError passes
           * an error code to the caller's callback instead.
           */
          interface SendAction {
               void run();
               
               void onError(int error);
          }
     }
