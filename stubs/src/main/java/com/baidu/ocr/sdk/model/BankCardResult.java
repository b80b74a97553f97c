// Stand-in for the Baidu OCR SDK (outside code, not shipped).
package com.baidu.ocr.sdk.model;

public class BankCardResult extends OcrResult {

    public BankCardResult(String jsonRes) {
        super(jsonRes);
    }
}
