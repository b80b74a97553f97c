/*
 * Java entry points to a native library that is loaded once, when the class is first initialized.
 * Every method is native: callers pass input bytes plus a result buffer they allocate, and the
 * native code fills that buffer and produces the int return.
 */
package com.ch.sdk.lib.cmd;

public class CHEncrypt {
    static{
        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError and
        // no method here can be called.
        System.loadLibrary("ChEncrypt-lib");
    }

    /**
     * 解析命令
     * @param command 需要解析的命令
     * @param result 解析命令后的数据
     * @return 数据的长度
     */
    public native static int getDataTo(byte[] command, byte[] result);

    public native static int getData(byte[] command, byte[] result);

    public native static int getF(int lockType,byte[] encrypted,byte[] result);

    public native static int getPassword8018(int lockType,byte[] encrypted,int pwdTime,int timeOffset,byte[] result);

    public native static int getPackage(byte[] command, byte[] result, byte[] timeStamp);

    //加密
    public native static int processCommand(byte[] command,byte[] key, byte[] result);

    //5035 key
    public native static int dyKey(int lockType,int eptType,int time,byte[] encrypted,byte[] result);

    //5035 密码
    public native static int dyPassword318(int lockType,int eptType,int timeOffset,byte[] pwdTime,byte[] secret,byte[] key,byte[] result);

    //c+s算密码
    public native static int dyPassword(int lockType,int eptType,byte[] secret,byte[] key,byte[] rand,byte[] result);
}
