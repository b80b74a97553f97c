// Stand-in for the Baidu OCR SDK (outside code, not shipped): what a bank-card reading is asked for.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class BankCardParams {

    File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
