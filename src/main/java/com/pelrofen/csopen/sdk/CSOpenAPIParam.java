/*
 * Holds the source path, three output paths and minimum service version for one scan request. The
 * module builds it from JavaScript arguments, runs checkLegal before any launch, and then reads
 * the fields directly to fill the launch Intent.
 */
package com.pelrofen.csopen.sdk;

import android.text.TextUtils;

import java.io.File;

public class CSOpenAPIParam {

	/**
	 * Stores the arguments as given with no validation, so a caller must still run checkLegal.
	 */
	public CSOpenAPIParam(String srcPath, String resultImgPath, String resultPdfPath, String originalImage, float minVersion) {
		mSourcePath = srcPath;
		mResultImgPath = resultImgPath;
		mResultPDFPath = resultPdfPath;
		mOriginalImagePath = originalImage;
		mMinRequiredApiVersion = minVersion;
	}

	/**
	 * 保存传入扫描服务前初始图像的路径
	 */
	protected String mSourcePath;

	/**
	 * 扫描服务成功后保存处理后的图像的路径
	 */
	protected String mResultImgPath;

	/**
	 * 扫描服务成功后保存pdf文档的路径
	 */
	protected String mResultPDFPath;

	/**
	 * 扫描服务成功后保存扫描前处理后的原始图像的的路径
	 */
	protected String mOriginalImagePath;

	/**
	 * 传入参数合法性前置检测
	 */
	public boolean checkLegal() {
		// Only the source and result image paths are required; the PDF and original-image paths
		// stay optional and are never checked here.
		if( TextUtils.isEmpty(mSourcePath) || TextUtils.isEmpty(mResultImgPath) ){
			return false;
		}
		// The result image's directory must already exist: /sdcard/out/a.jpg passes only if
		// /sdcard/out exists, and a bare name like a.jpg has no parent, so it fails. The file
		// itself need not exist.
		File f = new File(mResultImgPath);
		File parent = f.getParentFile();
		if( parent == null || !parent.exists() ){
			return false;
		}
		return true;
	}

	public String getSourcePath() {
		return mSourcePath;
	}

	public void setSourcePath(String srcPath) {
		mSourcePath = srcPath;
	}

	public String getResultImgPath() {
		return mResultImgPath;
	}

	public void setResultImgPath(String resultImgPath) {
		mResultImgPath = resultImgPath;
	}

	@SuppressWarnings("unused")
	public String getResultPDFPath() {
		return mResultPDFPath;
	}

	@SuppressWarnings("unused")
	public void setResultPDFPath(String resultPdfPath) {
		this.mResultPDFPath = resultPdfPath;
	}

	@SuppressWarnings("unused")
	public String getOriginalImagePath() {
		return mOriginalImagePath;
	}

	@SuppressWarnings("unused")
	public void setOriginalImagePath(String originalImagePath) {
		this.mOriginalImagePath = originalImagePath;
	}

	/**
	 * 需要CamScanner服务提供的最低版本
	 */
	protected float mMinRequiredApiVersion;
	/**
	 * Zero or below means no minimum; the module then leaves the version extra out of the Intent.
	 */
	@SuppressWarnings("unused")
	public float getMinRequiredApiVersion() {
		return mMinRequiredApiVersion;
	}

	@SuppressWarnings("unused")
	public void setMinRequiredApiVersion(float mMinRequiredApiVersion) {
		this.mMinRequiredApiVersion = mMinRequiredApiVersion;
	}
}
