/*
 * Builds fixed-layout byte frames for Bluetooth lock commands, with one static builder per command
 * and no state shared between calls. Most builders use one layout: a leading command byte, the low
 * 8 bits of the user index, the user ID decoded from hex into bytes 2–9, three password bytes at
 * 10–12, any payload, and then a two-byte CRC from CrcUtil over everything before it. ADD_USER
 * moves the password further back, DISCONNECT carries only text, and AUTH_2 and AUTH_3 build from
 * a frame the caller passes in. Every call returns a new array.
 */
package com.mellabex.bluetooth.sdk.bluetooth;

import com.mellabex.bluetooth.sdk.beans.LockUser;
import com.mellabex.bluetooth.sdk.utils.CrcUtil;
import com.mellabex.bluetooth.sdk.utils.HexUtil;

/**
 * Builders read only their arguments, so they can be called in any order. Any sequencing of the
 * AUTH steps or of the 0x8C update steps is left to the caller.
 */
public class BluetoothCode {
    /**
     * 蓝牙指令
     */
    /**添加用戶*/
    public static byte[] ADD_USER(LockUser user){
        // ADD_USER frames are 23 bytes long. Bytes 10–17 hold fixed parameters, so the password
        // moves to 18–20 and the CRC sits at 21–22.
        byte[] commandBuffer=new byte[23];
        int index=user.getUserIndex();
        // The user ID must decode to at most 8 bytes, because the copy below writes from offset 2
        // upward and offset 10 onward belongs to other fields. A shorter ID leaves the remaining
        // ID bytes zero.
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        // The password must decode to at least 3 bytes, or the reads below throw
        // ArrayIndexOutOfBoundsException. Any bytes beyond the third are ignored.
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<23;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x81;
        // Only the low 8 bits of the index fit in one byte. For example, index 300 is 0x12C and is
        // sent as 0x2C.
        commandBuffer[1]=(byte) (index&0xFF);
        // Copies the decoded ID one byte at a time, starting at offset 2. The & 0xFF mask does not
        // change the stored byte once it is cast back.
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        //固定的用户参数
        commandBuffer[10]=0x05;
        commandBuffer[11]=0x08;
        commandBuffer[12]=0x08;
        commandBuffer[13]=0x04;
        commandBuffer[14]=0x01;
        commandBuffer[15]=0x03;
        commandBuffer[16]=0x06;
        commandBuffer[17]=0x08;
        
        commandBuffer[18]=(byte) openLockPwd[0];   //开锁密码
        commandBuffer[19]=(byte) openLockPwd[1];
        commandBuffer[20]=(byte) openLockPwd[2];
        //取到前面的CRC并计算
        byte[] tempBuffer=CrcUtil.getCrc16(commandBuffer, 21);
        // The CRC is taken only after bytes 0–20 are final, because it covers them. Changing any
        // field after this point would leave the check bytes stale.
        commandBuffer[21]=tempBuffer[0];
        commandBuffer[22]=tempBuffer[1];
        
        return commandBuffer;
    }

    /**验证第1步*/
    public static byte[] AUTH_1(LockUser user){
        // This is a 17-byte frame: the common header, then bytes 13 and 14 fixed at 0x81 and 0x00,
        // then a CRC over the first 15 bytes at 15–16.
        byte[] commandBuffer=new byte[17];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<17;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x87;
        commandBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        commandBuffer[10]=openLockPwd[0];   //开锁密码
        commandBuffer[11]=openLockPwd[1];
        commandBuffer[12]=openLockPwd[2];
        commandBuffer[13]=(byte) 0x81;
        commandBuffer[14]=0x00;
        //取到前面的CRC并计算
        byte[] tempBuffer=CrcUtil.getCrc16(commandBuffer, 15);
        commandBuffer[15]=tempBuffer[0];
        commandBuffer[16]=tempBuffer[1];
        
        return commandBuffer;
    }
    
    /**验证第2步*/
    public static byte[] AUTH_2(byte[] commandBuffer,LockUser user){
        // Builds an 18-byte frame from a frame passed in instead of from the user's ID. The passed
        // commandBuffer must be at least 13 bytes long, since bytes 1–12 are read.
        byte[] tempBuffer=new byte[18];
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        // CrcUtil.key receives bytes 11 and 12 of the passed frame as unsigned values from 0 to
        // 255; the & 0xff turns a byte of -1 into 255. Only the low 8 bits of its first two
        // results are sent, in bytes 14 and 15.
        int[] key=CrcUtil.key(commandBuffer[11]&0xff, commandBuffer[12]&0xff);
        tempBuffer[0]=(byte) 0x88;
        // Bytes 1–9 of the passed frame, which hold the index and user ID in the common layout,
        // are carried over unchanged. Byte 0 is replaced with 0x88.
        for(int i=1;i<=9;i++){
            tempBuffer[i]=commandBuffer[i];
        }
        tempBuffer[10]=(byte) openLockPwd[0];
        tempBuffer[11]=(byte) openLockPwd[1];
        tempBuffer[12]=(byte) openLockPwd[2];
        tempBuffer[13]=(byte) 0x82;
        tempBuffer[14]=(byte) (key[0]&0xFF);
        tempBuffer[15]=(byte) (key[1]&0xFF);
        //取到前面的CRC并计算
        byte[] crcBuffer=CrcUtil.getCrc16(tempBuffer, 16);
        // The CRC covers bytes 0–15, including the derived key bytes, so it is computed only after
        // they are set.
        tempBuffer[16]=crcBuffer[0];
        tempBuffer[17]=crcBuffer[1];
        return tempBuffer;
    }
    
    /**验证第3步*/
    public static byte[] AUTH_3(LockUser user,byte[] commandBuffer){
        // This is a 19-byte frame whose bytes 2–16 come from the passed frame. Its index byte
        // comes from the user, not from that frame.
        byte[] tempBuffer=new byte[19];
        int index=user.getUserIndex();
        // 初始化全为空
        for (int i = 0; i < 19; i++) {
            tempBuffer[i] = 0;
        }
        tempBuffer[0] = (byte) 0x93;
        tempBuffer[1] = (byte) (index & 0xFF);
        // Copies from offset 2 up to the passed frame's length, so that frame must be no longer
        // than 19 bytes. Anything it supplies at 17 or 18 is replaced by the CRC, and a frame
        // shorter than 17 bytes leaves the rest zero.
        for (int i = 2; i < commandBuffer.length; i++) {
            tempBuffer[i] = commandBuffer[i];
        }
        // 取到前面的CRC并计算
        byte[] crc = CrcUtil.getCrc16(tempBuffer, 17);
        // The CRC over bytes 0–16 is taken after the copy, so it reflects the copied content.
        tempBuffer[17] = crc[0];
        tempBuffer[18] = crc[1];
        return tempBuffer;
    }
    
    /**查询用戶第1步*/
    public static byte[] QUERY_USER_1(LockUser user){
        // This is the minimal 15-byte frame: the common 13-byte header followed directly by the
        // CRC, with no payload.
        byte[] commandBuffer=new byte[15];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<15;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x80;
        commandBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        commandBuffer[10]=openLockPwd[0];   //开锁密码
        commandBuffer[11]=openLockPwd[1];
        commandBuffer[12]=openLockPwd[2];
        //取到前面的CRC并计算
        byte[] tempBuffer=CrcUtil.getCrc16(commandBuffer, 13);
        commandBuffer[13]=tempBuffer[0];
        commandBuffer[14]=tempBuffer[1];
        
        return commandBuffer;
    }
    
    /**查询用戶第2步*/
    public static byte[] QUERY_USER_2(LockUser user){
        // Uses the same 15-byte layout as QUERY_USER_1; only the command byte differs (0x89
        // instead of 0x80).
        byte[] commandBuffer=new byte[15];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<15;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x89;
        commandBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        commandBuffer[10]=openLockPwd[0];   //开锁密码
        commandBuffer[11]=openLockPwd[1];
        commandBuffer[12]=openLockPwd[2];
        //取到前面的CRC并计算
        byte[] tempBuffer=CrcUtil.getCrc16(commandBuffer, 13);
        commandBuffer[13]=tempBuffer[0];
        commandBuffer[14]=tempBuffer[1];
        
        return commandBuffer;
    }
    
    /**刪除用戶*/
    public static byte[] DEL(LockUser user,int type){
        // This is a 16-byte frame: the common header, the low 8 bits of type at byte 13, and a CRC
        // over bytes 0–13. For example, type 257 is sent as 0x01.
        byte[] tempBuffer=new byte[16];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<16;i++){
            tempBuffer[i]=0;
        }
        tempBuffer[0]=(byte) 0x85;
        tempBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            tempBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        tempBuffer[10]=openLockPwd[0];   //开锁密码
        tempBuffer[11]=openLockPwd[1];
        tempBuffer[12]=openLockPwd[2];
        tempBuffer[13]=(byte) (type&0xFF);
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(tempBuffer, 14);
        tempBuffer[14]=crcBuuffer[0];
        tempBuffer[15]=crcBuuffer[1];
        return tempBuffer;
    }
    
    /**刪除用戶状态*/
    public static byte[] DEL_REQ(LockUser user,int type){
        // Identical to DEL apart from the command byte 0x84, so the same handling of type and the
        // same truncation apply.
        byte[] tempBuffer=new byte[16];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<16;i++){
            tempBuffer[i]=0;
        }
        tempBuffer[0]=(byte) 0x84;
        tempBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            tempBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        tempBuffer[10]=openLockPwd[0];   //开锁密码
        tempBuffer[11]=openLockPwd[1];
        tempBuffer[12]=openLockPwd[2];
        tempBuffer[13]=(byte) (type&0xFF);
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(tempBuffer, 14);
        tempBuffer[14]=crcBuuffer[0];
        tempBuffer[15]=crcBuuffer[1];
        return tempBuffer;
    }
    
    /**开门*/
    public static byte[] OPEN_LOCK(LockUser user){
        // Uses the same 15-byte header-plus-CRC frame as QUERY_USER_1, with command byte 0x86.
        byte[] commandBuffer=new byte[15];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<15;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x86;
        commandBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        commandBuffer[10]=openLockPwd[0];   //开锁密码
        commandBuffer[11]=openLockPwd[1];
        commandBuffer[12]=openLockPwd[2];
        //取到前面的CRC并计算
        byte[] tempBuffer=CrcUtil.getCrc16(commandBuffer, 13);
        commandBuffer[13]=tempBuffer[0];
        commandBuffer[14]=tempBuffer[1];
        
        return commandBuffer;
    }
    
    /**读取系统版本*/
    public static byte[] READ_VERSION(LockUser user){
        // Uses the same 15-byte header-plus-CRC layout, with command byte 0x8D.
        byte[] tempBuffer=new byte[15];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<15;i++){
            tempBuffer[i]=0;
        }
        tempBuffer[0]=(byte) 0x8D;
        tempBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            tempBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        tempBuffer[10]=openLockPwd[0];   //开锁密码
        tempBuffer[11]=openLockPwd[1];
        tempBuffer[12]=openLockPwd[2];
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(tempBuffer, 13);
        tempBuffer[13]=crcBuuffer[0];
        tempBuffer[14]=crcBuuffer[1];
        return tempBuffer;
    }
    
    /**门禁板升级*/
    public static byte[] UPDATE_VERSION(LockUser user,byte[] uid,byte[] dataNumber){
        // This is a 30-byte frame that shares command byte 0x8C with the other update builders.
        // Byte 15 here is 1, which sets it apart from the 3, 4 and 2 used by the other three 0x8C
        // builders.
        byte[] tempBuffer=new byte[30];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<30;i++){
            tempBuffer[i]=0;
        }
        tempBuffer[0]=(byte) 0x8C;
        tempBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            tempBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        tempBuffer[10]=openLockPwd[0];   //开锁密码
        tempBuffer[11]=openLockPwd[1];
        tempBuffer[12]=openLockPwd[2];
        // Byte 13 holds the total frame length, matching the array size. Every 0x8C builder here
        // follows the same rule, and all of them put 2 in byte 14.
        tempBuffer[13]=(byte) (30&0xFF);
        tempBuffer[14]=(byte) (2&0xFF);
        tempBuffer[15]=(byte) (1&0xFF);
        tempBuffer[16]=0x00;
        tempBuffer[17]=0x00;
        tempBuffer[18]=0x00;
        tempBuffer[19]=0x00;
        // uid and dataNumber must each hold at least 4 bytes. Only the first 4 of each are copied,
        // into 20–23 and 24–27, and bytes 16–19 stay zero.
        tempBuffer[20]=(byte) uid[0];
        tempBuffer[21]=(byte) uid[1];
        tempBuffer[22]=(byte) uid[2];
        tempBuffer[23]=(byte) uid[3];
        tempBuffer[24]=(byte) dataNumber[0];
        tempBuffer[25]=(byte) dataNumber[1];
        tempBuffer[26]=(byte) dataNumber[2];
        tempBuffer[27]=(byte) dataNumber[3];
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(tempBuffer, 28);
        // The CRC covers bytes 0–27, including both copied arrays.
        tempBuffer[28]=crcBuuffer[0];
        tempBuffer[29]=crcBuuffer[1];
        return tempBuffer;
    }
    
    /**门禁板升级刚开始的步骤*/
    public static byte[] UPDATE_VERSION_UPDATE(LockUser user){
        // This is an 18-byte 0x8C frame with no payload: length 18 at byte 13, 2 at byte 14, 3 at
        // byte 15, then a CRC over bytes 0–15.
        byte[] tempBuffer=new byte[18];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<18;i++){
            tempBuffer[i]=0;
        }
        tempBuffer[0]=(byte) 0x8C;
        tempBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            tempBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        tempBuffer[10]=openLockPwd[0];   //开锁密码
        tempBuffer[11]=openLockPwd[1];
        tempBuffer[12]=openLockPwd[2];
        tempBuffer[13]=(byte) (18&0xFF);
        tempBuffer[14]=(byte) (2&0xFF);
        tempBuffer[15]=(byte) (3&0xFF);
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(tempBuffer, 16);
        tempBuffer[16]=crcBuuffer[0];
        tempBuffer[17]=crcBuuffer[1];
        return tempBuffer;
    }
    
    
    /**门禁板升级最后的步骤*/
    public static byte[] UPDATE_VERSION_UPDATE_LAST(LockUser user){
        // Differs from UPDATE_VERSION_UPDATE only in byte 15, which is 4 instead of 3.
        byte[] tempBuffer=new byte[18];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<18;i++){
            tempBuffer[i]=0;
        }
        tempBuffer[0]=(byte) 0x8C;
        tempBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            tempBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        tempBuffer[10]=openLockPwd[0];   //开锁密码
        tempBuffer[11]=openLockPwd[1];
        tempBuffer[12]=openLockPwd[2];
        tempBuffer[13]=(byte) (18&0xFF);
        tempBuffer[14]=(byte) (2&0xFF);
        tempBuffer[15]=(byte) (4&0xFF);
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(tempBuffer, 16);
        tempBuffer[16]=crcBuuffer[0];
        tempBuffer[17]=crcBuuffer[1];
        return tempBuffer;
    }
    
    /**门禁板升级数据*/
    public static byte[] UPDATE_VERSION_DATA(LockUser user,byte[] dataNumber,byte[] data){
        // The frame grows with data. It holds 2 bytes of command and index, 8 of ID, 3 of
        // password, 3 single-byte fields, 4 of dataNumber, the data itself, and 2 of CRC. For
        // example, a 128-byte data block gives a 150-byte frame.
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        byte[] tempBuffer=new byte[2+8+3+1+1+1+4+data.length+2];
        for(int i=0;i<tempBuffer.length;i++){
            tempBuffer[i]=0;
        }
        tempBuffer[0]=(byte) 0x8C;
        tempBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            tempBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        tempBuffer[10]=openLockPwd[0];   //开锁密码
        tempBuffer[11]=openLockPwd[1];
        tempBuffer[12]=openLockPwd[2];
        // Byte 13 stores only the low 8 bits of the total length. With 240 data bytes the frame is
        // 262 long and byte 13 becomes 6, so the length fits in one byte only for data of up to
        // 233 bytes.
        tempBuffer[13]=(byte) (tempBuffer.length&0xFF);
        tempBuffer[14]=(byte) (2&0xFF);
        tempBuffer[15]=(byte) (2&0xFF);
        // dataNumber must have at least 4 bytes. Here it sits at 16–19, directly before the data,
        // rather than at 24–27 as in UPDATE_VERSION.
        tempBuffer[16]=(byte) dataNumber[0];
        tempBuffer[17]=(byte) dataNumber[1];
        tempBuffer[18]=(byte) dataNumber[2];
        tempBuffer[19]=(byte) dataNumber[3];
        // The data starts at offset 20 and ends just before the two CRC bytes, so this loop never
        // reaches the CRC slot.
        for(int i=0;i<data.length;i++){
            tempBuffer[20+i]=(byte) data[i];
        }
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(tempBuffer, tempBuffer.length-2);
        // The CRC covers everything except the final two bytes, whatever the data length. An empty
        // data array gives a 22-byte frame with the CRC at 20–21.
        tempBuffer[tempBuffer.length-2]=crcBuuffer[0];
        tempBuffer[tempBuffer.length-1]=crcBuuffer[1];
        return tempBuffer;
    }
    
    
    /**写入时钟*/
    public static byte[] UPDATE_TIME(LockUser user,String timeDate){
        // This is a 22-byte frame: the common header, seven bytes decoded from timeDate at 13–19,
        // and the CRC at 20–21.
        byte[] tempBuffer=new byte[22];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        // timeDate must decode to at least 7 bytes, or the reads below throw. Any extra decoded
        // bytes are dropped.
        byte[] dateLock=HexUtil.HexString2Bytes(timeDate);
        //将数组字节都变成0;
        for(int i=0;i<22;i++){
            tempBuffer[i]=0;
        }
        tempBuffer[0]=(byte) 0x83;
        tempBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            tempBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        tempBuffer[10]=openLockPwd[0];   //开锁密码
        tempBuffer[11]=openLockPwd[1];
        tempBuffer[12]=openLockPwd[2];
        tempBuffer[13]=(byte) (dateLock[0]&0xFF);
        tempBuffer[14]=(byte) (dateLock[1]&0xFF);
        tempBuffer[15]=(byte) (dateLock[2]&0xFF);
        tempBuffer[16]=(byte) (dateLock[3]&0xFF);
        tempBuffer[17]=(byte) (dateLock[4]&0xFF);
        tempBuffer[18]=(byte) (dateLock[5]&0xFF);
        tempBuffer[19]=(byte) (dateLock[6]&0xFF);
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(tempBuffer, 20);
        tempBuffer[20]=crcBuuffer[0];
        tempBuffer[21]=crcBuuffer[1];
        return tempBuffer;
    }
    
    /**断开蓝牙链接*/
    public static byte[] DISCONNECT(){
        // This is the only builder with no user index, ID or password: one command byte, the text
        // bytes, then the CRC.
        String clsoe="DYshut";
        // getBytes() uses the platform default charset. The text is plain ASCII, so it encodes as
        // 6 bytes in common charsets, giving a 9-byte frame.
        byte[] closeBuffer=clsoe.getBytes();
        byte[] openLockPwd=new byte[closeBuffer.length+3];
        //指令头占1字节,其后为文本,最后2字节为CRC
        for(int i=0;i<closeBuffer.length;i++){
            openLockPwd[i+1]=(byte) closeBuffer[i];
        }
        openLockPwd[0]=(byte) 0x95;
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(openLockPwd, openLockPwd.length-2);
        // The CRC covers the first length-2 bytes, which are bytes 0–6 for the 9-byte frame.
        openLockPwd[openLockPwd.length-2]=crcBuuffer[0];
        openLockPwd[openLockPwd.length-1]=crcBuuffer[1];
        return openLockPwd;
    }
    
    /**门禁状态*/
    public static byte[] READ_STATUS(LockUser user){
        // Uses the same 15-byte header-plus-CRC layout, with command byte 0x91.
        byte[] commandBuffer=new byte[15];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<15;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x91;
        commandBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        commandBuffer[10]=openLockPwd[0];   //开锁密码
        commandBuffer[11]=openLockPwd[1];
        commandBuffer[12]=openLockPwd[2];
        //取到前面的CRC并计算
        byte[] tempBuffer=CrcUtil.getCrc16(commandBuffer, 13);
        commandBuffer[13]=tempBuffer[0];
        commandBuffer[14]=tempBuffer[1];
        return commandBuffer;
    }
    
    /**查询系统时间*/
    public static byte[] READ_TIME(LockUser user){
        // Uses the same 15-byte header-plus-CRC layout, with command byte 0x94.
        byte[] commandBuffer=new byte[15];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<15;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x94;
        commandBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        commandBuffer[10]=openLockPwd[0];   //开锁密码
        commandBuffer[11]=openLockPwd[1];
        commandBuffer[12]=openLockPwd[2];
        //取到前面的CRC并计算
        byte[] tempBuffer=CrcUtil.getCrc16(commandBuffer, 13);
        commandBuffer[13]=tempBuffer[0];
        commandBuffer[14]=tempBuffer[1];
        return commandBuffer;
    }
    
    /**查询开锁记录*/
    public static byte[] READ_RECORD(LockUser user){
        // Uses the same 15-byte header-plus-CRC layout, with command byte 0x92.
        byte[] commandBuffer=new byte[15];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<15;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x92;
        commandBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        commandBuffer[10]=openLockPwd[0];   //开锁密码
        commandBuffer[11]=openLockPwd[1];
        commandBuffer[12]=openLockPwd[2];
        //取到前面的CRC并计算
        byte[] tempBuffer=CrcUtil.getCrc16(commandBuffer, 13);
        commandBuffer[13]=tempBuffer[0];
        commandBuffer[14]=tempBuffer[1];
        return commandBuffer;
    }
    
    
    /**门禁设置*/
    public static byte[] SETTING(LockUser user,int type){
        // Uses the same 16-byte layout as DEL with command byte 0x90. type is cut to its low 8
        // bits at byte 13, so 256 is sent as 0x00.
        byte[] commandBuffer=new byte[16];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<16;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x90;
        commandBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        commandBuffer[10]=openLockPwd[0];   //开锁密码
        commandBuffer[11]=openLockPwd[1];
        commandBuffer[12]=openLockPwd[2];
        commandBuffer[13]=(byte) (type&0xFF);
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(commandBuffer, 14);
        commandBuffer[14]=crcBuuffer[0];
        commandBuffer[15]=crcBuuffer[1];
        return commandBuffer;
    }
    
    /**门禁停用*/
    public static byte[] LOCK_ABLED(LockUser user,byte type){
        // This is a 17-byte frame. Byte 13 is always 0 and the byte argument type goes in byte 14,
        // where & 0xFF leaves its value unchanged. The CRC covers bytes 0–14.
        byte[] commandBuffer=new byte[17];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<17;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x8F;
        commandBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        commandBuffer[10]=openLockPwd[0];   //开锁密码
        commandBuffer[11]=openLockPwd[1];
        commandBuffer[12]=openLockPwd[2];
        commandBuffer[13]=0;
        commandBuffer[14]=(byte) (type&0xFF);
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(commandBuffer, 15);
        commandBuffer[15]=crcBuuffer[0];
        commandBuffer[16]=crcBuuffer[1];
        return commandBuffer;
    }
    
    /**门禁启用*/
    public static byte[] LOCK_ENABLED(LockUser user,byte type){
        // Matches LOCK_ABLED except for the command byte, 0x8E instead of 0x8F, so bytes 13 and 14
        // follow the same rule.
        byte[] commandBuffer=new byte[17];
        int index=user.getUserIndex();
        byte[] userIdBytes=HexUtil.HexString2Bytes(user.getUserId());
        byte[] openLockPwd=HexUtil.HexString2Bytes(user.getOpenLockPwd());
        //将数组字节都变成0;
        for(int i=0;i<17;i++){
            commandBuffer[i]=0;
        }
        commandBuffer[0]=(byte) 0x8E;
        commandBuffer[1]=(byte) (index&0xFF);
        for(int i=2;i<userIdBytes.length+2;i++){
            commandBuffer[i]=(byte) (userIdBytes[i-2]&0xFF);
        }
        commandBuffer[10]=openLockPwd[0];   //开锁密码
        commandBuffer[11]=openLockPwd[1];
        commandBuffer[12]=openLockPwd[2];
        commandBuffer[13]=0;
        commandBuffer[14]=(byte) (type&0xFF);
        //取到前面的CRC并计算
        byte[] crcBuuffer=CrcUtil.getCrc16(commandBuffer, 15);
        commandBuffer[15]=crcBuuffer[0];
        commandBuffer[16]=crcBuuffer[1];
        return commandBuffer;
    }
    
}
