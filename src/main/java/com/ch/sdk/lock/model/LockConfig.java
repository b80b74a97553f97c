/*
 * Mutable holder for a label string, the signature, payload, cardKey and pinKey byte arrays, and
 * the size, count, code, timestamp, flag and index values. Each field has one getter and one
 * setter with no checks or conversion, so null arrays and any numeric value are stored and
 * returned as given.
 */
package com.ch.sdk.lock.model;

public final class LockConfig {
    private String label;

    private byte[] signature;

    private byte[] payload;


    private int size;

    private int count;
    /**
     * Package-private unlike the other fields, so classes in com.ch.sdk.lock.model can write it
     * without going through setCode.
     */
    byte code;

    private long timestamp;

    private byte flag;

    private byte[] cardKey;

    private int index;

    private byte[] pinKey;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Keeps the caller's array, not a copy, as every array setter here does, so changing that
     * array later changes what getCardKey returns.
     */
    public void setCardKey(byte[] cardKey) {
        this.cardKey = cardKey;
    }

    public LockConfig() {
    }

    public byte getCode() {
        return code;
    }

    public int getSize() {
        return size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte getFlag() {
        return flag;
    }

    public int getCount() {
        return count;
    }

    public byte[] getCardKey() {
        return cardKey;
    }

    public int getIndex() {
        return index;
    }

    public void setPinKey(byte[] pinKey) {
        this.pinKey = pinKey;
    }

    public byte[] getPinKey() {
        return pinKey;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public String getLabel() {
        return label;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(byte code) {
        this.code = code;
    }
}
