/*
 * Turns camera preview frames into JPEG bytes and hands them to subclasses through
 * onPreviewFrameResult. onPreviewFrame is final, so the conversion path cannot be replaced: it
 * skips frames according to count, rotates and mirrors the raw frame into I420 through
 * LibYuvUtils, converts that to NV21, and compresses it with YuvImage. The frame counter is the
 * only state kept between calls. The other callbacks only forward to the CameraView.Callback
 * defaults.
 */
package com.valdatro.codec.camera

import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import com.valdatro.camera.CameraView
import com.valdatro.camera.logMED
import java.io.ByteArrayOutputStream
import java.io.IOException

abstract class PreviewFrameHandler constructor(private val count: Int) : CameraView.Callback {

    companion object

    /**
     * Counts frames only while count is positive, because the && short-circuits before the
     * increment; it is public and can be reset from outside.
     */
    var previewFrameCount = 0

    /**
     * A frame that reaches the try block ends here with either JPEG bytes and a null error, or
     * null bytes and an IOException; the default does nothing.
     */
    open fun onPreviewFrameResult(cameraView: CameraView, data: ByteArray?, ex: Throwable?){

    }

    final override fun onPreviewFrame(cameraView: CameraView, data: ByteArray, len: Int, width: Int, height: Int, format: Int, orientation: Int, facing: Int, timeStampInNs: Long) {
        super.onPreviewFrame(cameraView, data, len, width, height, format, orientation, facing, timeStampInNs)

        // With count 3, frames 0, 3, 6 are converted and the rest are dropped; with count 0 or
        // below every frame is converted.
        if (count > 0 && previewFrameCount++ % count != 0) {
            return
        }

        try {

            // YUV_420_888 and YV12 map to their own FOURCC values, and any other format is read as
            // NV21.
            val srcFourcc: Int =
                    if (format == ImageFormat.YUV_420_888) LibYuvUtils.FOURCC_I420
                    else if (format == ImageFormat.YV12) LibYuvUtils.FOURCC_YV12
                    else LibYuvUtils.FOURCC_NV21

            // Only a quarter turn (90 or 270) swaps width and height.
            val dstWidth: Int = if (orientation % 180 == 0) width else height
            val dstHeight: Int = if (orientation % 180 == 0) height else width

            logMED(this, "camdev onPreviewFrame is picWidth: $dstWidth  picHeight:  $dstHeight  orientation $orientation")

            // Source frame to I420 with rotation and mirror
            val i420 = ByteArray(dstWidth * dstHeight * 3 / 2)
            // The source size is passed as the target size too, so nothing is scaled. Mirroring is
            // requested only when facing is 0, and a positive return counts as success.
            if (LibYuvUtils.scaleRotationAndMirrorToI420(data, len, i420, width, height, width, height, LibYuvUtils.SCALE_FILTER_NONE, orientation, (facing == 0), srcFourcc) > 0) {

                //I420 to NV21; reuse the source buffer only when its size matches
                val nv21 = if ((data.size != i420.size)) ByteArray(i420.size) else data
                if (LibYuvUtils.i420ToNV21(i420, i420.size, nv21, dstWidth, dstHeight) > 0) {

                    val baos = ByteArrayOutputStream(nv21.size)
                    val yuv = YuvImage(nv21, ImageFormat.NV21, dstWidth, dstHeight, null)
                    // JPEG quality is 100 over the whole frame. Returning after delivery keeps the
                    // error callback below from also running.
                    if (yuv.compressToJpeg(Rect(0, 0, dstWidth, dstHeight), 100, baos)) {
                        onPreviewFrameResult(cameraView, baos.toByteArray(),null)
                        return
                    }

                }

            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        // Reached on a non-positive conversion result, a failed compress, or a caught exception.
        onPreviewFrameResult(cameraView,null,IOException("Camera Data Process Error !"))
    }


    /**
     * This and the following overrides only call the interface defaults and leave recording and
     * picture events unchanged.
     */
    override fun onCameraOpened(cameraView: CameraView) {
        super.onCameraOpened(cameraView)
    }

    override fun onCameraClosed(cameraView: CameraView) {
        super.onCameraClosed(cameraView)
    }

    override fun onStartRecordingFrame(cameraView: CameraView, timeStampInMs: Long) {
        super.onStartRecordingFrame(cameraView, timeStampInMs)
    }


    override fun onFrameRecording(cameraView: CameraView, frameBytes: CameraView.FrameBytes, width: Int, height: Int, format: Int, orientation: Int, facing: Int, timeStampInNs: Long) {
        super.onFrameRecording(cameraView, frameBytes, width, height, format, orientation, facing, timeStampInNs)
    }


    override fun onStopRecordingFrame(cameraView: CameraView, timeStampInMs: Long) {
        super.onStopRecordingFrame(cameraView, timeStampInMs)
    }


    override fun onStartCapturePicture(cameraView: CameraView) {
        super.onStartCapturePicture(cameraView)
    }

    override fun onPictureCaptured(cameraView: CameraView, data: ByteArray, len: Int, width: Int, height: Int, format: Int, orientation: Int, facing: Int, timeStampInNs: Long) {
        super.onPictureCaptured(cameraView, data, len, width, height, format, orientation, facing, timeStampInNs)
    }

}
