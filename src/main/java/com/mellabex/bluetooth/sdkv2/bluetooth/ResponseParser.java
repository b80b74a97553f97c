/*
 * Checks a reply frame and turns its data into the JSON text handed to callers. The constructor
 * throws ReplyException, with an SDK error code, for a frame that has fewer than five bytes, a
 * first byte that differs from its length, a failed check, an opcode other than the expected one
 * or a non-zero status. The bytes between the sequence byte and the check become data. json reads
 * data at offsets fixed for each opcode through the small readers, and the waiting request's user
 * and extra fill the fields the reply does not carry.
 */
package com.mellabex.bluetooth.sdkv2.bluetooth;

import com.mellabex.bluetooth.sdkv2.beans.LockUser;
import com.mellabex.bluetooth.sdkv2.utils.HexUtil;
import com.mellabex.bluetooth.sdkv2.utils.JasonUtil;
import com.mellabex.bluetooth.sdkv2.utils.LockState;
import com.mellabex.bluetooth.sdkv2.utils.OpcodeUtil;
import com.mellabex.bluetooth.sdkv2.utils.TimeStampUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the lock's reply to a request: [length][opcode][status][sequence][data][check], the check
 * being the XOR of the bytes before it. Status 0 is success, any other is the lock's error; the
 * sequence is 1 while more replies to the same request follow. The data becomes the JSON text that
 * the callback gets.
 */
public class ResponseParser {

    /** A reply that is no success: the SDK's error code and its detail. */
    static class ReplyException extends Exception {
        final int code;

        ReplyException(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    /**
     * Indexed by key type code; keyType shows codes past the end of the table as their number.
     */
    static final String[] KEY_TYPES = {"管理员", "普通用户", "授权用户", "IC卡", "指纹"};

    final int opcode;
    final int sequence;
    final byte[] data;

    ResponseParser(byte[] frame, int expected) throws ReplyException {
        if (frame.length < 5) {
            throw new ReplyException(OpcodeUtil.error302, null);
        }
        // e.g. a 9-byte reply must begin with 9.
        if ((frame[0] & 0xff) != frame.length) {
            throw new ReplyException(OpcodeUtil.error301, null);
        }
        // The same XOR that BleSDK.frame puts on requests.
        if (check(frame) != frame[frame.length - 1]) {
            throw new ReplyException(OpcodeUtil.error303, null);
        }
        opcode = frame[1] & 0xff;
        if (opcode != expected) {
            // The detail names the opcode the lock actually answered with.
            throw new ReplyException(OpcodeUtil.error304, OpcodeUtil.getOperationCode(frame[1]));
        }
        if (frame[2] != 0) {
            throw new ReplyException(OpcodeUtil.error305, OpcodeUtil.getErrorReason(frame[2]));
        }
        sequence = frame[3] & 0xff;
        // e.g. a 9-byte frame gives 4 data bytes, frame[4] to frame[7].
        data = HexUtil.InterceptBytes(frame, 4, frame.length - 1);
    }

    /** A frame's check value: the XOR of its bytes before the last (requests and replies alike). */
    static byte check(byte[] frame) {
        int check = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            // The bytes are XORed as signed ints; casting back to byte keeps the low 8 bits, which
            // equal the XOR of the unsigned bytes.
            check ^= frame[i];
        }
        return (byte) check;
    }

    int u8(int at) {
        return data[at] & 0xff;
    }

    long stamp(int at) {
        // The 4 data bytes starting at at, read as a time stamp.
        return HexUtil.bytesToLong(HexUtil.InterceptBytes(data, at, at + 4));
    }

    String time(int at) {
        return TimeStampUtil.getTimeStr(stamp(at));
    }

    String text(int at, int count) {
        // trim drops the zero padding that BleSDK.text adds, as well as any spaces.
        return new String(HexUtil.InterceptBytes(data, at, at + count), StandardCharsets.US_ASCII).trim();
    }

    static String keyType(int code) {
        return code < KEY_TYPES.length ? KEY_TYPES[code] : String.valueOf(code);
    }

    /** An enrolment's state, as LockState names it: "0020" is done, "003x" failed. */
    String state() {
        // The first two data bytes as four uppercase hex digits; e.g. 0x00 and 0x31 give "0031".
        return String.format("%02X%02X", data[0], data[1]);
    }

    /** The reply as the JSON text that the callback gets. */
    String json(LockUser user, String extra) throws JSONException {
        JasonUtil json = new JasonUtil();
        JSONObject out = json.getJsonObject();
        switch (opcode) {
            case OpcodeUtil.addKey:
                // Two or three data bytes are a step report, an enrolment state plus an index when
                // there are three; longer data is a finished key.
                if (data.length == 2 || data.length == 3) {
                    out.put("state", state()).put("msg", LockState.getState(4, state()));
                    if (data.length == 3) {
                        out.put("index", u8(2));
                    }
                    break;
                }
                // A finished key: index at 0, three password bytes at 1 to 3, and the add time at
                // 4; id and lock come from the request.
                out.put("index", u8(0)).put("id", extra).put("pwd", HexUtil.bytesToHexString(HexUtil.InterceptBytes(data, 1, 4)))
                        .put("addTime", time(4)).put("bleMac", user.getbleMac()).put("bleName", user.getbleName());
                break;
            case OpcodeUtil.changePasswd:
                // Both values come from the request, not from the reply data.
                out.put("index", user.getUserIndex()).put("pwd", extra);
                break;
            case OpcodeUtil.deleteKey:
                out.put("deleteIndex", u8(0)).put("keyTypeCode", u8(1)).put("keyType", keyType(u8(1)));
                break;
            case OpcodeUtil.getAllKey:
                // Each key record is 23 bytes: index, type, active flag, an 8-byte user id, then
                // the add, start and end stamps. A partial record at the end is skipped, and keys
                // are named by index, e.g. "Lokuser3".
                for (int at = 0; at + 23 <= data.length; at += 23) {
                    out.put("Lokuser" + u8(at), new JSONObject().put("index", u8(at)).put("keyTypeCode", u8(at + 1))
                            .put("keyType", keyType(u8(at + 1))).put("active", u8(at + 2) == 1).put("userId", text(at + 3, 8))
                            .put("addTime", time(at + 11)).put("startTime", time(at + 15)).put("endTime", time(at + 19)));
                }
                break;
            case OpcodeUtil.activationKey:
            case OpcodeUtil.unActivationKey:
                // Both values come from the request: extra is the index, and the opcode gives the
                // state.
                out.put("index", extra).put("active", opcode == OpcodeUtil.activationKey);
                break;
            case OpcodeUtil.updataKeyTime:
                out.put("index", u8(0)).put("startTime", time(1)).put("endTime", time(5));
                break;
            case OpcodeUtil.setLockParameter:
                out.put("addBluetoothUser", "open").put("startTime", time(0)).put("endTime", time(4));
                break;
            case OpcodeUtil.getPrintfingerStatus:
                out.put("state", state()).put("msg", LockState.getState(4, state()));
                break;
            case OpcodeUtil.openLock:
                out.put("index", user.getUserIndex()).put("power", u8(0));
                break;
            case OpcodeUtil.getLockTime:
            case OpcodeUtil.settime:
                out.put("lockTime", time(0));
                break;
            case OpcodeUtil.getPower:
                out.put("power", u8(0));
                break;
            case OpcodeUtil.getEnable:
                out.put("open", u8(0)).put("close", u8(1));
                break;
            case OpcodeUtil.openEnable:
                out.put("open", u8(0));
                break;
            case OpcodeUtil.closeEnable:
                out.put("close", u8(0));
                break;
            case OpcodeUtil.getSoftwareVersion:
                out.put("softwareVersion", text(0, data.length));
                break;
            case OpcodeUtil.getHardwareVersion:
                out.put("hardwareVersion", text(0, data.length));
                break;
            case OpcodeUtil.getLockRecord:
                // 9-byte records: operation, index, key type, a 4-byte time, then the deleted
                // key's index and type; names follow position, e.g. the record at 18 is "Record2".
                for (int at = 0; at + 9 <= data.length; at += 9) {
                    out.put("Record" + at / 9, new JSONObject()
                            .put("operationType", OpcodeUtil.getRecordOperation(u8(at)))
                            .put("operationTypeCode", String.valueOf(u8(at))).put("operationTime", time(at + 3))
                            .put("operationIndex", String.valueOf(u8(at + 1))).put("keyTpyeCode", String.valueOf(u8(at + 2)))
                            .put("keyTpye", keyType(u8(at + 2))).put("byDeleteIndex", String.valueOf(u8(at + 7)))
                            .put("byDeleteKeyTpyeCode", String.valueOf(u8(at + 8))).put("byDeleteKeyTpye", keyType(u8(at + 8))));
                }
                // Sequence 1 means the lock holds more records for another readRecords call.
                out.put("isFinish", sequence == 1 ? "fail" : "success");
                break;
            case OpcodeUtil.updateSoftData:
                out.put("progress", u8(0));
                break;
            case OpcodeUtil.updateStart:
            case OpcodeUtil.updateResult:
                // A result byte of 1 is success, followed by four version bytes; progress is
                // always reported as 100 here.
                out.put("progress", 100).put("result", u8(0) == 1 ? "success" : "fail")
                        .put("version", u8(1) + "." + u8(2) + "." + u8(3) + "." + u8(4));
                break;
            default:
                // Any other opcode only echoes its number.
                out.put("opcode", opcode);
        }
        return json.toString();
    }
}
