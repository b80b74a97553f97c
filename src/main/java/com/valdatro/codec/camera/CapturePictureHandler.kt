/*
 * Turns a captured camera frame into a JPEG file and reports the outcome through the overridable
 * onPictureCapturedResult hook. onPictureCaptured first picks the output path. It then rotates,
 * and optionally mirrors, the frame into an I420 buffer with LibYuvUtils, converts that buffer to
 * NV21, and compresses it with YuvImage at quality 100. On success the hook receives a null error;
 * a write IOException or a failed step sends it an exception.
 */
package com.valdatro.codec.camera

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import com.valdatro.camera.CameraView
import com.valdatro.camera.logMED
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

open class CapturePictureHandler : CameraView.Callback {

    companion object {
        const val EXT = "jpeg"
    }

    private val savedDirOrPath: String

    constructor(savedDirOrPath: String) {
        this.savedDirOrPath = savedDirOrPath
    }

    override fun onCameraOpened(cameraView: CameraView) {
    }

    /**
     * Final, so subclasses can change only the result hook, not the encoding steps.
     */
    final override fun onPictureCaptured(
            cameraView: CameraView,
            data: ByteArray,
            len: Int,
            width: Int,
            height: Int,
            format: Int,
            orientation: Int,
            facing: Int,
            timeStampInNs: Long
    ) {
        super.onPictureCaptured(cameraView, data, len, width, height, format, orientation, facing, timeStampInNs)
        // A directory path gets a generated file name, anything else is used as the file path
        val path = if (savedDirOrPath.endsWith(File.separator))
            savedDirOrPath + "M_" + System.currentTimeMillis() + "." + EXT
        else
            savedDirOrPath
        val pictureFile = File(path)
        // A bare file name has no parent, so nothing is created; the mkdirs result is unchecked,
        // but an unwritable path fails later as the IOException caught below.
        pictureFile.parentFile?.mkdirs()

        // Map the camera frame format to a libyuv FOURCC code
        val fourcc = if (format == ImageFormat.YUV_420_888) {
            LibYuvUtils.FOURCC_I420
        } else if (format == ImageFormat.YV12) {
            LibYuvUtils.FOURCC_YV12
        } else {
            // Every other format is handed to libyuv as NV21, not only NV21 itself.
            LibYuvUtils.FOURCC_NV21
        }

        // A quarter turn (90 or 270) swaps the sides: 640x480 becomes 480x640; 0 and 180 keep them.
        val cdw = if (orientation % 180 == 0) width else height
        val cdh = if (orientation % 180 == 0) height else width
        logMED(this, "alex onPictureCaptured is picWidth: $cdw  picHeight:  $cdh  orientation  $orientation")
        // I420 holds a full Y plane plus two quarter-size chroma planes, so 640x480 gives 307200 +
        // 2 * 76800 = 460800 bytes.
        val it = ByteArray(cdw * cdh * 3 / 2)
        // The source and target sizes are equal, so nothing is scaled; only rotation applies, plus
        // mirroring when facing is 0. A positive return counts as success.
        val ret = LibYuvUtils.scaleRotationAndMirrorToI420(
                data, len,
                it, width, height,
                width, height,
                LibYuvUtils.SCALE_FILTER_NONE,
                orientation,
                facing == 0,
                fourcc
        )
        val newCd = if (ret > 0) {
            // NV21 and I420 have the same byte count, so a frame array of that size is reused as
            // the output and the caller's data is overwritten.
            val nv21ebuf = if (data.size != it.size) {
                ByteArray(it.size)
            } else {
                data
            }
            val ret2 = LibYuvUtils.i420ToNV21(it, it.size, nv21ebuf, cdw, cdh)
            if (ret2 > 0) {
                nv21ebuf
            } else {
                null
            }
        } else {
            null
        }
        if (newCd != null) {
            val yuv = YuvImage(newCd, ImageFormat.NV21, cdw, cdh, null)
            // The stream is closed even if compression throws; the result is compressToJpeg's
            // boolean. A file that can't be written is reported as the error it is.
            val out = try {
                FileOutputStream(pictureFile).use { stream ->
                    yuv.compressToJpeg(Rect(0, 0, cdw, cdh), 100, stream)
                }
            } catch (e: IOException) {
                onPictureCapturedResult(cameraView, path, e)
                return
            }
            if (out) {
                onPictureCapturedResult(cameraView, path, null)
                return
            }
        }
        // This is reached when either libyuv step returns zero or less, or when compressToJpeg
        // returns false.
        onPictureCapturedResult(cameraView, path, IOException("Camera Data Process Error !"))
    }

    /**
     * The path is passed even on failure, when the file may be missing or incomplete.
     */
    open fun onPictureCapturedResult(
            cameraView: CameraView, path: String, ex: Throwable?
    ) {
    }

    override fun onCameraClosed(cameraView: CameraView) {
    }
}
