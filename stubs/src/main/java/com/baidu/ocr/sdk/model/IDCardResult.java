// Stand-in for the Baidu OCR SDK (outside code, not shipped).
package com.baidu.ocr.sdk.model;

public class IDCardResult extends OcrResult {

    public IDCardResult(String jsonRes) {
        super(jsonRes);
    }
}
