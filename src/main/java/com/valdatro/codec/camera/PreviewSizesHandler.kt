/*
 * Adapter over CameraView.Callback for subclasses that care about preview sizes. Every callback
 * except onPreviewSizes forwards to the interface default through super. onPreviewSizes is left
 * empty without a super call, so the interface's own handling of size reports never runs for any
 * subclass unless that subclass overrides it. There is no state and no required call order.
 * Subclasses override only the events they need.
 */
package com.valdatro.codec.camera

import com.valdatro.camera.CameraView

abstract class PreviewSizesHandler : CameraView.Callback {

    companion object

    override fun onCameraOpened(cameraView: CameraView) {
        super.onCameraOpened(cameraView)
    }

    override fun onCameraClosed(cameraView: CameraView) {
        super.onCameraClosed(cameraView)
    }

    /**
     * Preview frames pass through untouched; this class does no conversion or throttling of its
     * own.
     */
    override fun onPreviewFrame(cameraView: CameraView, data: ByteArray, len: Int, width: Int, height: Int, format: Int, orientation: Int, facing: Int, timeStampInNs: Long) {
        super.onPreviewFrame(cameraView, data, len, width, height, format, orientation, facing, timeStampInNs)
    }

    /**
     * It deliberately does not call super, so reported width and height are dropped unless a
     * subclass overrides this.
     */
    override fun onPreviewSizes(cameraView: CameraView, width: Int, height: Int) {

    }

    /**
     * Recording start, frames and stop are forwarded unchanged to the defaults.
     */
    override fun onStartRecordingFrame(cameraView: CameraView, timeStampInMs: Long) {
        super.onStartRecordingFrame(cameraView, timeStampInMs)
    }


    override fun onFrameRecording(cameraView: CameraView, frameBytes: CameraView.FrameBytes, width: Int, height: Int, format: Int, orientation: Int, facing: Int, timeStampInNs: Long) {
        super.onFrameRecording(cameraView, frameBytes, width, height, format, orientation, facing, timeStampInNs)
    }


    override fun onStopRecordingFrame(cameraView: CameraView, timeStampInMs: Long) {
        super.onStopRecordingFrame(cameraView, timeStampInMs)
    }


    /**
     * Picture capture events are forwarded unchanged as well.
     */
    override fun onStartCapturePicture(cameraView: CameraView) {
        super.onStartCapturePicture(cameraView)
    }

    override fun onPictureCaptured(cameraView: CameraView, data: ByteArray, len: Int, width: Int, height: Int, format: Int, orientation: Int, facing: Int, timeStampInNs: Long) {
        super.onPictureCaptured(cameraView, data, len, width, height, format, orientation, facing, timeStampInNs)
    }
}
