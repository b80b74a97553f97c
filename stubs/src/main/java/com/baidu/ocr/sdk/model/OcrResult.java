// Stand-in for the Baidu OCR SDK (outside code, not shipped): a recognizer's answer as JSON.
package com.baidu.ocr.sdk.model;

public class OcrResult {

    private final String jsonRes;

    public OcrResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public String getJsonRes() {
        return jsonRes;
    }
}
