// Stand-in for the Baidu OCR SDK (outside code, not shipped): what an ID-card reading is asked for.
package com.baidu.ocr.sdk.model;

public class IDCardParams extends BankCardParams {

    public static final String ID_CARD_SIDE_FRONT = "front";
    public static final String ID_CARD_SIDE_BACK = "back";

    private String idCardSide;
    private boolean detectDirection;
    private int imageQuality;

    public void setIdCardSide(String idCardSide) {
        this.idCardSide = idCardSide;
    }

    public String getIdCardSide() {
        return idCardSide;
    }

    public void setDetectDirection(boolean detectDirection) {
        this.detectDirection = detectDirection;
    }

    public boolean isDetectDirection() {
        return detectDirection;
    }

    public void setImageQuality(int imageQuality) {
        this.imageQuality = imageQuality;
    }

    public int getImageQuality() {
        return imageQuality;
    }
}
