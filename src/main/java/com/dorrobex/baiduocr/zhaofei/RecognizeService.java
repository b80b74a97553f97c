/*
 * Wraps a picture file's path in the OCR SDK's bank-card parameters and starts recognition, whose
 * result or error reaches the given listener.
 */
package com.dorrobex.baiduocr.zhaofei;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.File;

/**
 * Hands a captured picture to the OCR SDK's recognizers.
 */
public class RecognizeService {

    public static void recBankCard(Context ctx, String filePath, OnResultListener<BankCardResult> listener) {
        BankCardParams param = new BankCardParams();
        // The path is not checked here; a null path throws NullPointerException when the File is
        // built.
        param.setImageFile(new File(filePath));
        OCR.getInstance(ctx).recognizeBankCard(param, listener);
    }
}
