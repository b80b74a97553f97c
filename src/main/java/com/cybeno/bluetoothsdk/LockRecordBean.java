/*
 * Holds one lock operation record as plain text fields with getters and setters and no logic. The
 * fields cover operation type and its code, time, in-lock index, user, key type and its code, plus
 * four byDelete fields. Every field is a String, so codes and times keep whatever form the
 * producer wrote, and nothing is parsed or checked.
 */
package com.cybeno.bluetoothsdk;

public class LockRecordBean {
    /**
     * 操作类型
     */
    private String operationType;
    /**
     * 操作类型码
     */
    private String operationTypeCode;
    /**
     * 操作时间
     */
    private String operationTime;
    /**
     * 锁内索引号
     */
    private String operationIndex;
    /**
     * 操作人
     */
    private String operationUser;
    /**
     * 键值类型代码
     */
    private String keyTpyeCode;
    /**
     * 键值类型
     */
    private String keyTpye;

    /**
     * These four have no comments; like the rest they are Strings and stay null until their setter
     * runs.
     */
    private String byDeleteIndex;
    private String byDeleteKeyTpyeCode;
    private String byDeleteKeyTpye;
    private String byDeleteUser;

    /**
     * Getters return the stored value as is, null when never set, with no default.
     */
    public String getOperationType() {
        return operationType;
    }

    /**
     * If this bean is mapped with Gson through JsonUtil, Gson reads and writes the fields directly
     * by name, so renaming a field changes its JSON key even when the accessors stay.
     */
    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getOperationTypeCode() {
        return operationTypeCode;
    }

    public void setOperationTypeCode(String operationTypeCode) {
        this.operationTypeCode = operationTypeCode;
    }

    public String getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public String getOperationIndex() {
        return operationIndex;
    }

    public void setOperationIndex(String operationIndex) {
        this.operationIndex = operationIndex;
    }

    public String getOperationUser() {
        return operationUser;
    }

    public void setOperationUser(String operationUser) {
        this.operationUser = operationUser;
    }

    public String getKeyTpyeCode() {
        return keyTpyeCode;
    }

    public void setKeyTpyeCode(String keyTpyeCode) {
        this.keyTpyeCode = keyTpyeCode;
    }

    public String getKeyTpye() {
        return keyTpye;
    }

    public void setKeyTpye(String keyTpye) {
        this.keyTpye = keyTpye;
    }

    public String getByDeleteIndex() {
        return byDeleteIndex;
    }

    public void setByDeleteIndex(String byDeleteIndex) {
        this.byDeleteIndex = byDeleteIndex;
    }

    public String getByDeleteKeyTpyeCode() {
        return byDeleteKeyTpyeCode;
    }

    public void setByDeleteKeyTpyeCode(String byDeleteKeyTpyeCode) {
        this.byDeleteKeyTpyeCode = byDeleteKeyTpyeCode;
    }

    public String getByDeleteKeyTpye() {
        return byDeleteKeyTpye;
    }

    public void setByDeleteKeyTpye(String byDeleteKeyTpye) {
        this.byDeleteKeyTpye = byDeleteKeyTpye;
    }

    public String getByDeleteUser() {
        return byDeleteUser;
    }

    public void setByDeleteUser(String byDeleteUser) {
        this.byDeleteUser = byDeleteUser;
    }
}
