/*
 * Listener interfaces that SDK commands report to. Most extend SendCmdCallback, so each command
 * has a result method plus onFail(int) carrying an error code. A task's run() arms the send timer
 * with its callback, and the matching reply handler later calls onResult or onFail.
 * OnLockNotifyListener instead receives unsolicited lock traffic, and AddUserCallback,
 * CancelOperationCallback and CancelReadOperationCallback declare no methods.
 */
package com.ch.sdk;

/**
 * 接口调用回调
 */
public class ChSdkCallback {


    public interface SendCmdCallback {
        /**
         * Reply handlers call this after removing the send timer, mostly passing the channel's
         * error through unchanged.
         */
        void onFail(int errCode);
    }

    /**
     * 搜索网关回调
     */
    public interface OnGateFoundResult extends SendCmdCallback{
        void onResult(String mac);
    }


    /**
     * 修改设备参数
     */
    public interface SetLockInfoCallback extends SendCmdCallback {
        /**
         * The meaning of the int depends on the command. The record-saved and restore replies pass
         * 0 for success or a mapped error code, while the admin-password and always-open replies
         * pass the raw status byte.
         */
        void onResult(int errCode);
    }

    /**
     * 密码登记与修改密码
     */
    public interface EditPasswordCallback extends SendCmdCallback {

        void onResult(int errCode);
    }


    /**
     * 登录设备
     */
    public interface LoginAdminCallback extends SendCmdCallback {
        void onResult(int errCode);
    }

    /**
     * 生成临时密码
     */
    public interface CreatePasswordCallback extends SendCmdCallback {
        void onResult(String password);
    }

    /**
     * 开锁
     */
    public interface OpenDoorResultCallback extends SendCmdCallback {
        /**
         * OpenDoorTask calls this right after arming the reply timer and before sending the open
         * command.
         */
        void onReady();

        /**
         * status is the unsigned status byte; battery is capped at 100; deviceTime is formatted
         * yyyy-MM-dd HH:mm:ss.
         */
        void onResult(int status, boolean hasUnReadOtherAlarm, int battery, String deviceTime);
    }

    public interface AddKeyCallback extends SendCmdCallback {
        void onResult(int errCode, int userFlag);
    }


    public interface AddRfCallback extends SendCmdCallback {
        void onResult(int errCode, int userFlag, long cardNo, boolean isADP);
    }

    public interface RegisterFingerCallback extends SendCmdCallback {
        void onResult(int errCode, int index, int step, int userFlag);
    }


    public interface ReadRecordCallback extends SendCmdCallback {
        void onUploading(int progress, int total, KitRecordModel recordModel);

        void onComplete();
    }


    public interface LoginResultCallback extends SendCmdCallback {
        void onResult(int status, int extra);

    }

    /**
     * 用户保存接口
     */
    public interface BleSaveUserCallback extends SendCmdCallback {
        void onResult(int errCode);
    }

    /**
     * 查询设备信息
     */
    public interface QueryInfoCallback extends SendCmdCallback {
        void onResult(int lockMode, int battery, int firmwareVersion, String vendor, long deviceId, boolean isReset, String deviceModel, int openCount);
    }

    /**
     * 查询常开模式
     */
    public interface QueryAOMCallback extends SendCmdCallback {
        /**
         * When status is not 0, every other argument is false or 0. isOpen comes from bit 0x08 of
         * reply byte 5.
         */
        void onResult(int status, boolean isOpen, int repeat, int startHour, int startMinute, int endHour, int endMinute);
    }


    public interface OnLockNotifyListener {
        void onFail(int errCode);
        /**
         * Receives the whole raw frame; the command id 202 sits at index 3.
         */
        void onBoardReqCheckAdmin(byte[] parameters);
        /**
         * Fed through KitLockModel.notifyRecordSilence for frames with command id 191.
         */
        void onUploadingRecordSilence(int progress, int total, KitRecordModel record);
    }


    //取消方法
    //添加用户取消
    public interface AddUserCallback {

    }

    public interface CancelOperationCallback {

    }

    public interface CancelReadOperationCallback {

    }


    /**
     * OTA 升级
     */
    public interface OtaCallback extends SendCmdCallback {
        void onResult(byte[] firmware);
    }


}
