/*
 * Derives offline lock passwords from a LockUser's keys and a time. getTemporarypwd packs the user
 * index, password bytes and a time count into 8 bytes, AES-encrypts them with the open-password
 * key and turns the tail into an 8-digit string. getTemporarypwdYear sorts the validity span into
 * a type with getTimeCheckType and validates alignment with getTimeCheck. It then packs type,
 * password, start and duration into a bit string, RC4-encrypts it and returns 15 digits, or a JSON
 * error. fllSeats and getData2 pad fields to fixed widths.
 */
package com.mellabex.bluetooth.sdkv2.blz;

import android.content.Context;

import com.mellabex.bluetooth.sdkv2.beans.LockUser;
import com.mellabex.bluetooth.sdkv2.datebase.SharedPreference;
import com.mellabex.bluetooth.sdkv2.utils.AesEncryptionUtil;
import com.mellabex.bluetooth.sdkv2.utils.HexUtil;
import com.mellabex.bluetooth.sdkv2.utils.JasonUtil;
import com.mellabex.bluetooth.sdkv2.utils.LogUtil;
import com.mellabex.bluetooth.sdkv2.utils.Rc4Util;
import com.mellabex.bluetooth.sdkv2.utils.TimeStampUtil;

/**
 * 一些数据转换方法
 */
public class specialmethod {


    /**
     * @param dataString 字符串
     * @param length     需要的长度
     * @return 不足位时前面补零后的字符串（超长时取前length位）
     */
    private String fllSeats(String dataString, int length) {
        // Truncation keeps the leftmost characters: ("12345", 3) gives "123", while ("5", 3) gives
        // "005".
        int strlength = dataString.length();

        if (strlength > length) {
            dataString = dataString.substring(0, length);
        } else if (strlength < length) {
            for (int i = 0; i < length - strlength; i++) {
                dataString = "0" + dataString;
            }
        }
        return dataString;
    }


    /**
     * For example (5, 6) gives "000101". A value needing more bits keeps its high-order bits,
     * because fllSeats cuts from the left.
     */
    private String getData2(int number, int seatCount) {

        //数字转成二进制字符串
        String data3 = HexUtil.intToAny(number, 2);
        //不足位时候补零
        data3 = fllSeats(data3, seatCount);

        return data3;

    }

    /**
     * 获取8位的临时密码
     */

    public String getTemporarypwd(LockUser u, String timeStart, Context context) {
        SharedPreference sharedPreference = new SharedPreference();
        //获取时间戳 除以300 再转成4字节
        long timeStampend;
        // With no start time, the stored server time is used instead.
        if (timeStart != null) {
            timeStampend = TimeStampUtil.getTimeStamp(timeStart);
        } else {
            timeStampend = sharedPreference.getServerTime(context);
        }

        // The cast binds before the division, so the long is narrowed to int first; e.g. 1500
        // gives 5.
        int timeend = (int) timeStampend / 300;
        byte[] timebyte = HexUtil.intToBytes(timeend);
        //用户的索引
        int index = u.getUserIndex();
        // Only the low 8 bits of the index survive, so index 300 becomes 44.
        byte indexbyte = (byte) (index & 0xff);

        byte[] key0 = HexUtil.HexString2Bytes(u.getOpenLockPwd());
        byte[] bytes0 = HexUtil.MergeBytes(key0, timebyte);

        // bytes[0] is the index and bytes0 fills from bytes[1], so bytes0 may hold at most 7
        // bytes. More throws ArrayIndexOutOfBoundsException; fewer leaves trailing zeros.
        byte[] bytes = new byte[8];
        bytes[0] = indexbyte;
        int i = 0;
        while (i < bytes0.length) {
            bytes[i + 1] = bytes0[i++];
        }
        byte[] Datas2 = HexUtil.HexString2Bytes(u.getOpenPwdKey());
        byte[] aesBytes = AesEncryptionUtil.encrypt(bytes, Datas2);
        // Keeps the bytes from index 12 to the end, i.e. the last four of a 16-byte result.
        aesBytes = HexUtil.InterceptBytes(aesBytes, 12, aesBytes.length);
        int reData = HexUtil.bytesToInt(aesBytes);

        String ReString = String.valueOf(reData);

        // reData may be negative and keep its "-": 1234567890 gives "34567890", 4321 gives
        // "00004321", and -12345 gives "00-12345".
        if (ReString.length() > 8) {

            ReString = ReString.substring(ReString.length() - 8, ReString.length());

        } else if (ReString.length() < 8) {
            int b = 8 - ReString.length();
            for (int i1 = 0; i1 < b; i1++) {
                ReString = 0 + ReString;
            }
        }

        return ReString;
    }

    /**
     * 获取15位的时效密码
     */

    public String getTemporarypwdYear(LockUser u, String timeStart, String timeEnd, Context context) {
        // no start: from the server's time, before the checks read it
        if (timeStart == null) {
            timeStart = TimeStampUtil.getTimeStr(new SharedPreference().getServerTime(context));
        }

        //获取授权类型
        int type = getTimeCheckType(timeStart, timeEnd);
        //获取授权时间是否合法 合法为字符串 0 否则返回原因
        String timePass = getTimeCheck(timeStart, timeEnd, type);

        // Any reason text is longer than one character, and errorCode carries the type.
        if (timePass.length() > 1) {

            JasonUtil jasonUtil = new JasonUtil();
            jasonUtil.setJsonObject("errorCode", String.valueOf(type));
            jasonUtil.setJsonObject("reason", timePass);
            return jasonUtil.toString();
        }


        //时间单位（秒）
        int timeSonceJan2010 = 0;
        //类型2进制
        String authorizationType = "0";
        //开始时间位数
        int startTimeCount = 0;
        //结束时间位数
        int endTimeCount = 0;

        // Only types 1 to 3 get past the check above, and each case sums to 48 bits: 3 type bits,
        // 20 password bits, then 21+4, 18+7 or 13+12.
        switch (type) {

            case 1:
                timeSonceJan2010 = 10 * 60;
                authorizationType = "010";
                endTimeCount = 4;
                startTimeCount = 21;
                break;
            case 2:
                timeSonceJan2010 = 60 * 60;
                authorizationType = "001";
                endTimeCount = 7;
                startTimeCount = 18;
                break;
            case 3:
                timeSonceJan2010 = 60 * 60 * 24;
                authorizationType = "000";
                endTimeCount = 12;
                startTimeCount = 13;
                break;


        }


        SharedPreference sharedPreference = new SharedPreference();


        int timeEndTamp = (int) TimeStampUtil.getTimeStamp(timeEnd);

        //开始时间
        int timeStampStart;
        if (timeStart != null) {
            timeStampStart = (int) TimeStampUtil.getTimeStamp(timeStart);
        } else {
            timeStampStart = (int) sharedPreference.getServerTime(context);
        }

        //结束时间（相对开始时间的时长）
        int timeEnd2 = (timeEndTamp - timeStampStart) / timeSonceJan2010;

        // The start is counted from 1980-01-01, taken modulo 631152000, then divided by the unit.
        int timeStart2 = (timeStampStart - (int) TimeStampUtil.getTimeStamp("19800101000000")) % 631152000 / timeSonceJan2010;


        String timeStartStr = getData2(timeStart2, startTimeCount);
        String timeEndStr = getData2(timeEnd2, endTimeCount);

        //密码转2进制 最大1048575
        String paswrod = getData2(Integer.parseInt(u.getOpenLockPwd()), 20);
        //总2进制
        String reultBack = authorizationType + paswrod + timeStartStr + timeEndStr;
        //二进制字符串转字节
        byte[] unencrpyt = HexUtil.ByteToBytes(reultBack);
        //RC4 加密
        byte[] encrpyt = new Rc4Util().getRc4Encrpyt(unencrpyt, u.getOpenPwdKeyBytes());

        String finalResult = String.valueOf(HexUtil.bytesToLong(encrpyt));
        // Shorter digit strings are zero-padded on the left; longer ones keep their first 15
        // digits.
        finalResult = fllSeats(finalResult, 15);


        LogUtil.d("timeStartStr=" + timeStartStr);
        LogUtil.d("timeEndStr=" + timeEndStr);

        return finalResult;
    }


    /**
     * @param timeStart        开始时间
     * @param timeEnd          结束时间
     * @param authorizationtye 授权类型
     * @return 合法返回 "0"，否则返回原因
     */
    public String getTimeCheck(String timeStart, String timeEnd,
                               int authorizationtye) {


        // Both timestamps must be whole multiples of the type's unit; e.g. for type 2, 7200 passes
        // and 7260 fails.
        int timeEndTamp = (int) TimeStampUtil.getTimeStamp(timeEnd);

        int timeStartTamp = (int) TimeStampUtil.getTimeStamp(timeStart);


        switch (authorizationtye) {
            case 0: {
                return "授权的起始时间出现问题";

            }

            case 1: {

                if (!(getAccuracyCheck(timeStartTamp, 10 * 60)) || !(getAccuracyCheck(timeEndTamp, 10 * 60))) {

                    return "您授权时间的精度为（10分钟）级别，请将起始时间设置为（10分钟）倍数";

                }
                break;
            }
            case 2: {
                if (!(getAccuracyCheck(timeStartTamp, 60 * 60)) || !(getAccuracyCheck(timeEndTamp, 60 * 60))) {
                    return "您授权时间的精度为（小时）级别，请将起始时间设置为（小时）倍数";
                }
                break;
            }

            case 3: {

                if (!(getAccuracyCheck(timeStartTamp, 1 * 60 * 60 * 24)) || !(getAccuracyCheck(timeEndTamp, 1 * 60 * 60 * 24))) {

                    return "您授权时间的精度为（天）级别，请将起始时间设置为（天）倍数";

                }
                break;
            }

            default: {
                return "未识别的精度类型";
            }


        }

        return "0";

    }

    //判断时间戳是否为精度的整数倍
    private Boolean getAccuracyCheck(int time, int AccuracyCount) {

        return time % AccuracyCount == 0;

    }

    //根据时长判断授权类型
    public int getTimeCheckType(String timeStart, String timeEnd) {

        int timeEndTamp = (int) TimeStampUtil.getTimeStamp(timeEnd);

        int timeStartTamp = (int) TimeStampUtil.getTimeStamp(timeStart);
        // The limits are 9600 s (160 minutes) for type 1, 460800 s (128 hours) for type 2 and 4096
        // days for type 3. Longer or non-positive spans give 0; e.g. 3 hours = 10800 gives type 2.
        int differ = timeEndTamp - timeStartTamp;
        if (differ <= 0) {
            return 0;
        } else if (differ <= 10 * 60 * 16) {
            return 1;
        } else if (differ <= 60 * 60 * 128) {
            return 2;
        } else if (differ <= 60 * 60 * 24 * 4096) {
            return 3;
        }


        return 0;

    }
}
