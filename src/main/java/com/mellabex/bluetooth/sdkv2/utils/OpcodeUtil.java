/*
 * Maps numeric codes from the lock's Bluetooth protocol and from the SDK itself to Chinese
 * description strings. The int constants name command opcodes and SDK error codes. The four static
 * lookups are separate switches that share no state, and each returns a fixed default string when
 * no case matches. getOperationCode and getErrorReason take a raw protocol byte and widen it as
 * unsigned, while getErrorCode and getRecordOperation take an int as it is, because the SDK error
 * codes go past one byte.
 */
package com.mellabex.bluetooth.sdkv2.utils;

import android.util.Log;

/**
 * All members are static, and no lookup keeps anything between calls.
 */
public class OpcodeUtil {


    //获取序列号
    public static final int getSerialNum=0x01;
    //获取硬件版本号
    public static final int getHardwareVersion=0x02;
    //获取固件软件的版本号
    public static final int getSoftwareVersion=0x03;
    //获取锁的生产日期
    public static final int getProductionDate=0x04;

    /**
     * Opcode 0x0D sits in the firmware-update range; getOperationCode describes it as reading back
     * the firmware data segments that failed to send.
     */
    public static final int getFailedResult=0x0D;
    //任意门指令
    public static final int spaceComand=0x7F;
    //固件升级  发送升级的程序信息
    public static final int updateSoftMessage=0x08;
    //发送程序的数据
    public static final int updateSoftData=0x09;
    //开始更新
    public static final int updateStart=0x0A;
    //更新结果
    public static final int updateResult=0x0B;
    /**
     * 0x0C lies between the update opcodes but has no case in getOperationCode, so that method
     * returns its default text for it, as it does for enterSetting 0x00.
     */
    public static final int breakConnection=0x0C;

    //进入设置状态和退出设置状态
    public static final int enterSetting=0x00;

    /**
     * The install-data pair, like the parameter pair 0x70/0x71 and getNumStatus 0x80, has no case
     * in getOperationCode and gets the default text there.
     */
    public static final int setInstallData=0x51;
    public static final int getInstallData=0x52;

    //--锁控制
    public static final int openLock=0x21;
    /**
     * Lock-control opcodes run from 0x31 to 0x39; getPower is 0x31 and getStatus 0x32, the reverse
     * of their declaration order. getPrintfingerStatus 0x39 has no case in getOperationCode.
     */
    public static final int getStatus=0x32;
    public static final int getPower=0x31;
    public static final int openEnable=0x33;
    public static final int closeEnable=0x34;
    public static final int getEnable=0x35;
    public static final int settime=0x36;
    public static final int getLockTime=0x37;
    public static final int getLockRecord=0x38;
    public static final int getPrintfingerStatus=0x39;
    //--参数
    public static final int setLockParameter=0x70;
    public static final int getLockParameter=0x71;


    //管理员管理
    public static final int addKey=0x11;
    public static final int changePasswd=0x12;
    public static final int deleteKey=0x13;
    public static final int deleteKeySafe=0x15;
    public static final int activationKey=0x16;
    public static final int unActivationKey=0x17;
    public static final int updataKeyTime=0x19;
    /**
     * getAllKey is declared last but its value 0x14 falls between deleteKey and deleteKeySafe;
     * 0x17 and 0x19 have no case in getOperationCode.
     */
    public static final int getAllKey=0x14;

    //错误码
    public static final int error101=0x65;
    /**
     * Each hex value equals the decimal number in its constant's name, e.g. 0x66 = 6*16+6 = 102,
     * so the decimal value that getErrorCode logs matches the name. The 1xx codes cover login,
     * network and parameter failures.
     */
    public static final int error102=0x66;
    public static final int error103=0x67;
    public static final int error104=0x68;
    /**
     * The 2xx codes cover Bluetooth failures: the connection fails, Bluetooth is off, or sending
     * data times out.
     */
    public static final int error201=0xc9;
    public static final int error202=0xca;
    public static final int error203=0xcb;
    /**
     * The 3xx codes are above 255, so no single protocol byte can carry them. They report
     * checkData failures on a received frame, a lock-reported error (305) and a bad user index
     * inside the lock (320 = 0x140).
     */
    public static final int error301=0x12d;
    public static final int error302=0x12e;
    public static final int error303=0x12f;
    public static final int error304=0x130;
    public static final int error305=0x131;
    public static final int error320=0x140;

    /**
     * 0x80 is 128, one past the signed byte range, so a byte holding it reads -128 unless it is
     * masked with 0xff as the byte lookups below do.
     */
    public static final int getNumStatus=0x80;

    /**
     * Looks up an SDK-level error code from the errorNNN constants and logs the value first. Any
     * other value, including a lock reason byte, yields the default "cannot be parsed" text. The
     * case labels are the constants themselves, so changing a constant's value changes which input
     * matches.
     */
    public static String getErrorCode(int code){
        Log.i("OpcodeUtil","getErrorCode="+code);
        String codeStr="未不能解析";
        switch (code){
            case error101:
                codeStr="用户未登录";
                break;
            case error102:
                codeStr="网络通信失败,reason会及时返回";
                break;
            case error103:
                codeStr="传入参数错误";
                break;
            case error104:
                codeStr="网络返回失败";
                break;
            case error201:
                codeStr="蓝牙连接失败";
                break;
            case error202:
                codeStr="蓝牙未打开";
                break;
            case error203:
                codeStr="发送数据超时";
                break;
            case error301:
                codeStr="checkData返回数据的长度与实际长度不相同";
                break;
            case error302:
                codeStr="checkData返回数据的长度小于5";
                break;
            case error303:
                codeStr="checkData校验失败";
                break;
            case error304:
                codeStr="checkData数据校验出错";
                break;
            case error305:
                codeStr="锁报错";
                break;
            case error320:
                codeStr="锁内用户索引号异常";
                break;
        }
        return codeStr;
    }

    /**
     * Names the command for an opcode byte. Masking with 0xff turns a negative byte into 0..255,
     * e.g. (byte)0x80 = -128 becomes 128. Only the opcodes listed below are named; anything else
     * returns the default "unknown error" text. Unlike getErrorCode and getErrorReason, this
     * method does not log.
     */
    public static String getOperationCode(byte b){
        int code=b & 0xff;
        String codeStr="未知错误";
        switch (code){
            //管理指令
            case 0x01:
                codeStr="获取锁序列号";
                break;
            case 0x02:
                codeStr="硬件版本号";
                break;
            case 0x03:
                codeStr="软件/固件版本号";
                break;
            case 0x04:
                codeStr="生产日期";
                break;
            case 0x08:
                codeStr="发送程序信息";
                break;
            case 0x09:
                codeStr="发送程序的数据";
                break;
            case 0x0A:
                codeStr="开始更新";
                break;
            case 0x0B:
                codeStr="更新结果";
                break;
            case 0x0D:
                codeStr="读取发送失败固件数据段";
                break;
            //操作指令
            case 0x11:
                codeStr="添加钥匙";
                break;
            case 0x12:
                codeStr="修改密码";
                break;
            case 0x13:
                codeStr="删除钥匙";
                break;
            case 0x14:
                codeStr="获取锁内所有钥匙信息";
                break;
            case 0x15:
                codeStr="安全验证删除钥匙";
                break;
            case 0x16:
                codeStr="获取管理员id";
                break;
            case 0x21:
                codeStr="开锁";
                break;
            case 0x31:
                codeStr="获取电量";
                break;
            case 0x32:
                codeStr="锁的状态";
                break;
            case 0x33:
                codeStr="打开使能";
                break;
            case 0x34:
                codeStr="关闭使能";
                break;
            case 0x35:
                codeStr="获取使能";
                break;
            case 0x36:
                codeStr="设置锁内时间";
                break;
            case 0x37:
                codeStr="获得锁内时间";
                break;
            case 0x38:
                codeStr="获得门锁记录";
                break;
            case 0x7F:
                codeStr="任意门指令";
                break;

        }
        return codeStr;
    }

    /**
     * Translates the failure reason byte into text, after masking it to 0..255 and logging it. The
     * same numbers as the opcodes mean different things here (0x21 is "encryption required", not
     * open lock), so this method and getOperationCode are not interchangeable. Unmatched values
     * return "unknown error".
     */
    public static String getErrorReason(byte b){
        int code=b & 0xff;
        Log.i("OpcodeUtil","错误码="+code);
        String codeStr="未知错误";
        switch (code){
            //管理指令
            case 0x01:
                // Codes 0x01 to 0x0D are frame, key and crypto checks: format, length, key id,
                // missing key, decryption, password, resent data, time tolerance, authorised
                // period, used-up count, short payload, checksum and forbidden encryption.
                codeStr="格式错误";
                break;
            case 0x02:
                codeStr="数据长度错误";
                break;
            case 0x03:
                codeStr="钥匙ID错误";
                break;
            case 0x04:
                codeStr="钥匙不存在";
                break;
            case 0x05:
                codeStr="解密数据错误";
                break;
            case 0x06:
                codeStr="钥匙密码错误";
                break;
            case 0x07:
                codeStr="此为重发数据，无效";
                break;
            case 0x08:
                codeStr="时间误差不在允许的范围以内";
                break;
            case 0x09:
                codeStr="不在授权的时间范围以内";
                break;
            case 0x0A:
                codeStr="授权的次数已经用尽";
                break;
            case 0x0B:
                codeStr="应用层数据长度未达到最小数据长度";
                break;
            case 0x0C:
                codeStr="校验码出错";
                break;
            case 0x0D:
                codeStr="加密通信被禁止";
                break;
            //固件升级
            case 0x11:
                // Codes 0x11 to 0x17 report firmware-update failures and states, such as a missing
                // program info message, a bad size or offset, or an update already running.
                codeStr="未收到程序信息";
                break;
            case 0x12:
                codeStr="程序大小错误";
                break;
            case 0x13:
                codeStr="偏移地址错误";
                break;
            case 0x14:
                codeStr="程序错误";
                break;
                case 0x15:
                codeStr="程序校验错误";
                break;
            case 0x16:
                codeStr="无程序更新";
                break;
            case 0x17:
                codeStr="程序更新中";
                break;
            //操作指令
            case 0x20:
                // Codes 0x20 to 0x23 say that the command needs encryption, the setting state, or
                // either one; codes from 0x24 on are permission, storage and key-data errors.
                codeStr="命令错误";
                break;
            case 0x21:
                codeStr="需要加密";
                break;
            case 0x22:
                codeStr="需要加密或者设置状态";
                break;
            case 0x23:
                codeStr="需要设置状态";
                break;
            //管理员权限错误
            case 0x24:
                codeStr="需要管理员权限";
                break;
            case 0x25:
                codeStr="初始密码类型错误";
                break;
            case 0x26:
                codeStr="密码格式错误";
                break;
            case 0x27:
                codeStr="钥匙已经满了";
                break;
            case 0x28:
                codeStr="数据错误";
                break;
            case 0x29:
                codeStr="剩余数据长度不够";
                break;
            case 0x2A:
                codeStr="禁止删除最后一把钥匙";
                break;
            case 0x2D:
                // 0x2B and 0x2C have no case, so they return the default text.
                codeStr="功能被禁止";
                break;
            case 0x2E:
                codeStr="钥匙类型错误";
                break;
            case 0x2F:
                codeStr="无权限";
                break;
            case 0x30:
                codeStr="存储器写入错误";
                break;
            case 0x31:
                codeStr="存储器读取错误";
                break;
            case 0x32:
                codeStr="存储器校验错误";
                break;
            case 0x33:
                codeStr="钥匙名称错误";
                break;
            case 0x34:
                codeStr="钥匙添加时间错误";
                break;
            case 0x35:
                codeStr="公司ID错误";
                break;
            case 0x36:
                codeStr="控制命令错误";
                break;
                case 0x37:
                codeStr="已处于激活状态";
                break;
            case 0x38:
                codeStr="被操作钥匙ID未使能，或者钥匙未添加";
                break;
            case 0x39:
                codeStr="锁电池电量不足";
                break;
            case 0x3A:
                codeStr="已经是设置状态";
                break;
            case 0x3B:
                codeStr="参数类型错误";
                break;
            case 0x3C:
                codeStr="此用户已经添加过钥匙";
                break;
            case 0x3D:
                // 0x3D is the highest reason handled; any byte above it returns the default text.
                codeStr="不在有效时间范围内";
                break;


        }
        return codeStr;
    }

    /**
     * Names the operation type of a lock log entry. The type arrives as a decimal int, not a byte,
     * so there is no masking. Codes 0-19 are unlock methods, 32-34 are latch and locking actions,
     * 48-54 are system actions, and 61-70 are key management. Gaps such as 13-15 or 20-31, and any
     * negative value, return the default "parsing not updated" text.
     */
    public static String getRecordOperation(int code){
        //0：管理员蓝牙开锁
        //1：普通用户蓝牙开锁
        //2：授权用户蓝牙开锁
        //3：IC卡用户开锁
        //4：指纹开锁
        //5：I普通用户蓝牙钥匙开锁
        //6：限时用户手机蓝牙开锁
        //7：限时用户蓝牙钥匙开锁
        //8：限时用户IC卡开锁
        //9：限时用户指纹开锁
        //10：限时用户密码开锁
        //11：普通用户指静脉开锁
        //12：限时用户指静脉开锁
        //16：管理员密码开锁
        //17：普通用户密码开锁
        //18：授权密码开锁（固定8位）
        //19：授权密码开锁（可变）
        //32：未知类型开锁（天地锁、斜舌）
        //33：上锁（天地锁上锁）
        //34：斜舌动作（关门、未反锁状态下内把 手开锁，未反锁状态钥匙开锁）
        //48：恢复出厂设置
        //49：开启使能
        //50：禁止使能
        //51：设置时间
        //52：固件刷新
        //53：进入设置状态
        //54：退出设置状态
        //64：添加钥匙（第一把钥匙）
        //65：添加钥匙（非第一把钥匙）
        //66：删除钥匙
        //67：修改密码
        //68：重复添加钥匙
        //69：钥匙激活
        //70：钥匙去激活
        String type="未更新解析字段";
        switch (code){
            case 0://管理员蓝牙开锁
                type="管理员蓝牙开锁";
                break;
            case 1://普通用户蓝牙开锁
                type="普通用户蓝牙开锁";
                break;
            case 2://授权用户蓝牙开锁
                type="授权用户蓝牙开锁";
                break;
            case 3://IC卡用户开锁
                type="IC卡用户开锁";
                break;
            case 4://指纹开锁
                type="指纹开锁";
                break;
            case 5://I普通用户蓝牙钥匙开锁
                type="I普通用户蓝牙钥匙开锁";
                break;
            case 6://限时用户手机蓝牙开锁
                type="限时用户手机蓝牙开锁";
                break;
            case 7://限时用户蓝牙钥匙开锁
                type="限时用户蓝牙钥匙开锁";
                break;
            case 8://限时用户IC卡开锁
                type="限时用户IC卡开锁";
                break;
            case 9://限时用户指纹开锁
                type="限时用户指纹开锁";
                break;
            case 10://限时用户密码开锁
                type="限时用户密码开锁";
                break;
            case 11://普通用户指静脉开锁
                type="普通用户指静脉开锁";
                break;
            case 12://限时用户指静脉开锁
                type="限时用户指静脉开锁";
                break;
            case 16://管理员密码开锁
                type="管理员密码开锁";
                break;
            case 17://普通用户密码开锁
                type="普通用户密码开锁";
                break;
            case 18://授权密码开锁（固定8位）
                type="授权密码开锁（固定8位）";
                break;
            case 19://授权密码开锁（可变）
                type="授权密码开锁（可变）";
                break;
            case 32://未知类型开锁（天地锁、斜舌）
                type="未知类型开锁（天地锁、斜舌）";
                break;
            case 33://上锁（天地锁上锁）
                type="上锁（天地锁上锁）";
                break;
            case 34://斜舌动作（关门、未反锁状态下内把 手开锁，未反锁状态钥匙开锁）
                type="斜舌动作（关门、未反锁状态下内把 手开锁，未反锁状态钥匙开锁）";
                break;
            case 48://恢复出厂设置
                type="恢复出厂设置";
                break;
            case 49://开启使能
                type="开启使能";
                break;
            case 50://禁止使能
                type="禁止使能";
                break;
            case 51://设置时间
                type="设置时间";
                break;
            case 52://固件刷新
                type="固件刷新";
                break;
            case 53://进入设置状态
                type="进入设置状态";
                break;
            case 54://退出设置状态
                type="退出设置状态";
                break;
            case 64://添加钥匙（第一把钥匙）
                type="添加钥匙（第一把钥匙）";
                break;
            case 65://添加钥匙（非第一把钥匙）
                type="添加钥匙（非第一把钥匙）";
                break;
            case 66://删除钥匙
                type="删除钥匙";
                break;
            case 67://修改密码
                type="修改密码";
                break;
            case 68://重复添加钥匙
                type="重复添加钥匙";
                break;
            case 69://钥匙激活
                type="钥匙激活";
                break;
            case 70://钥匙去激活
                type="钥匙去激活";
                break;
            // 61 is handled even though the list of codes above leaves it out; it marks entering
            // the Bluetooth-key add state.
            case 61://进去蓝牙钥匙添加状态
                type="进去蓝牙钥匙添加状态";
                break;
        }
        return type;
    }


}
