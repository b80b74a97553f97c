/*
 * Hosts a camera preview with a card-shaped mask overlay, resizes the preview to the camera's
 * aspect ratio, and delivers a cropped card image either on request or by scanning preview frames.
 * When scanning is enabled, setMaskType registers a preview-frame handler that sends each frame to
 * a thread pool, where detect crops the masked region and runs a card quality check; abortingScan
 * lets only the first passing frame reach autoPictureCallback. Manual capture goes through
 * setCapturePictureHandler, whose handler crops the saved photo to the mask, writes it to the
 * given file and returns the bitmap. setEnableScan and both callbacks must be set before
 * setMaskType, which reads isEnableScan and immediately sends a tip through tipsMessageCallback.
 * previewFrame is filled on the UI thread once preview sizes arrive, and detect and crop return
 * early until then.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorrobex.baiduocr.zhaofei.R;
import com.baidu.idcardquality.IDcardQualityProcess;
import com.baidu.ocr.ui.util.ImageUtil;
import com.valdatro.camera.CameraView;
import com.valdatro.camera.ChooseSizeStrategy;
import com.valdatro.camera.LogsKt;
import com.valdatro.codec.camera.CapturePictureHandler;
import com.valdatro.codec.camera.PreviewFrameHandler;
import com.valdatro.codec.camera.PreviewSizesHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraViewFrame extends FrameLayout {

    /**
     * Status codes shared with getScanMessage: 10 to 12 map to native load, authorization and
     * model failure messages, and 0 means ready; one of them is passed to setInitNativeStatus.
     */
    public  static final int NATIVE_SOLOAD_FAIL     = 10;
    public static final int NATIVE_AUTH_FAIL = 11;
    public static final int NATIVE_INIT_FAIL = 12;
    public static final int NATIVE_AUTH_INIT_SUCCESS = 0;
    /**
     * Result meaning the quality check passed; detect also returns it when it skips a frame
     * without checking it.
     */
    private final int  SCAN_SUCCESS = 0;
    private MaskView maskView;
    private OnTakePictureCallback autoPictureCallback;
    private boolean isEnableScan;
    /**
     * Screen-space rect of the resized preview, set on the UI thread in onPreviewSizes; while its
     * width or height is zero, detect and crop bail out.
     */
    private Rect previewFrame = new Rect();
    private   View rootView;
    private CameraView mCameraView;
    private int maskType;
    private View customView;
    private  int initNativeStatus =0;
    /**
     * Set once a frame passes the check, so later frames and queued tasks stop and only one image
     * reaches autoPictureCallback; nothing in this class clears it again.
     */
    private AtomicBoolean abortingScan = new AtomicBoolean(false);
    private OnTipsMessageCallback tipsMessageCallback;
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Start as the display size from init, then are replaced by customView's size after its first
     * layout.
     */
    private int mFrameWidth =0;
    private int mFramewHeight =0;
    /**
     * Tracks the camera open and close callbacks; takePicture does nothing while it is false.
     */
    private boolean isCameraOpened =false;

    /**
     * Any nonzero value makes detect report that code as a tip and return 1 for every frame
     * instead of scanning.
     */
    public void setInitNativeStatus(int initNativeStatus) {
        this.initNativeStatus = initNativeStatus;

    }

    public void setEnableScan(boolean enableScan) {
        isEnableScan = enableScan;
    }


    public CameraView getCameraControl() {
        return mCameraView;
    }

    public void setOnTipsMessageCallback(OnTipsMessageCallback callback){
        tipsMessageCallback = callback;
    }

    /**
     * Adds a new handler on each call; once the photo is saved to outputFile, crop cuts it to the
     * mask and writes it to pictureFile, and the bitmap, null if cropping failed, goes to
     * pictureCallback on the camera callback thread.
     */
    public void setCapturePictureHandler(final File pictureFile, OnTakePictureCallback pictureCallback){
        mCameraView.addCallback(new CapturePictureHandler(pictureFile.getPath()){
            @Override
            public void onPictureCapturedResult(CameraView cameraView, String outputFile, Throwable throwable) {
                super.onPictureCapturedResult(cameraView, outputFile, throwable);

                //对图片进行矩形截图。
                Bitmap bitmap = crop(pictureFile,outputFile);

                pictureCallback.onPictureTaken(bitmap);
            }
        });
    }

    public void start(){
        mCameraView.start();
        // The screen stays on while the preview runs; stop clears the flag.
        setKeepScreenOn(true);
    }

    public void stop(){
        mCameraView.stop();
        setKeepScreenOn(false);
    }

    public void takePicture(){
         if (isCameraOpened){
             mCameraView.takePicture();
         }
    }

    public void setAutoPictureCallback(OnTakePictureCallback autoPictureCallback) {
        this.autoPictureCallback = autoPictureCallback;
    }

    public CameraViewFrame(Context context) {
        super(context);
        init();
    }


    public CameraViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraViewFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 设置身份证模式
     */
    public void setMaskType(int maskType) {
        maskView.setMaskType(maskType);
        maskView.setVisibility(View.VISIBLE);
        this.maskType = maskType;

        // Scanning is attached only here, so setEnableScan(true) must come first; calling
        // setMaskType again adds another handler rather than replacing the earlier one.
        if (maskType == 1 && isEnableScan){
            // 正面：对预览帧进行质量检测
            mCameraView.addCallback(new PreviewFrameHandler(8){
                @Override
                public void onPreviewFrameResult(CameraView cameraView, byte[] data, Throwable throwable) {
                    super.onPreviewFrameResult(cameraView, data, throwable);
                    if (data !=null) {
                        // Frames arriving after a successful scan are dropped before any pool task
                        // is queued.
                        if (abortingScan.get()) {
                            return;
                        }
                        CameraThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                detect(data);
                            }
                        });
                    }
                }
            });
        }
        // Same pipeline for mask type 2; detect picks the check variant from maskType.
        if (maskType == 2  && isEnableScan){
            mCameraView.addCallback(new PreviewFrameHandler(8){
                @Override
                public void onPreviewFrameResult(CameraView cameraView, byte[] data, Throwable throwable) {
                    super.onPreviewFrameResult(cameraView, data, throwable);
                    if (data !=null) {
                        if (abortingScan.get()) {
                            return;
                        }
                        CameraThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                detect(data);
                            }
                        });
                    }
                }
            });
        }
        // -1 matches no case in getScanMessage, so this shows the default alignment prompt for the
        // current mask type, unless a scan has already succeeded.
        showTipMessage(-1);
    }


    /**
     * Runs on a pool thread and returns the quality result, 1 for a native init failure, decode
     * failure or unknown mask type, and SCAN_SUCCESS when it skips the frame.
     */
    private int detect(byte[] data) {
        // 校验结果的对错。
        int result = 0;
        if (initNativeStatus !=0){
            showTipMessage(initNativeStatus);
            return  1;
        }
        if (abortingScan.get()) {
            return SCAN_SUCCESS;
        }

        // The mask's size is used as a divisor below, and previewFrame stays empty until
        // onPreviewSizes has run.
        if (maskView.getWidth() == 0 || maskView.getHeight() ==0 || previewFrame.width() == 0|| previewFrame.height() == 0){
            return SCAN_SUCCESS;
        }
        BitmapRegionDecoder decoder = null;
        Bitmap image = null;
        try {
            // BitmapRegionDecoder only reads encoded images such as JPEG or PNG, so an unreadable
            // frame ends here with 1.
            decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, true);
        } catch (IOException e) {
            e.printStackTrace();
            return  1;
        }

        Rect frame = maskView.getFrameRect(); //预览view 上矩形框的大小、位置
        int imageWidth = decoder.getWidth();
        int imageHeight = decoder.getHeight();
        // Maps the mask frame from view pixels to image pixels by proportion: mask 1080 wide,
        // image 1920 wide and frame.left 108 give left 192. width and height actually hold the
        // scaled right and bottom edges, not sizes.
        int left = frame.left * imageWidth / maskView.getWidth();
        int top = frame.top * imageHeight / maskView.getHeight();
        int width = imageWidth * frame.right / maskView.getWidth();
        int height = imageHeight * frame.bottom / maskView.getHeight();
        Rect frameRect = new Rect();
        frameRect.left = left;
        frameRect.top = top;
        frameRect.right = width;
        frameRect.bottom = height;

// 截取身份证照片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Caps the decode size at the shorter image side, and at 2560 at most.
        int maxSize = Math.min(Math.min(decoder.getWidth(), decoder.getHeight()), 2560);
        options.inSampleSize = ImageUtil.calculateInSampleSize(options, maxSize, maxSize);
        options.inScaled = true;
        options.inDensity = Math.max(options.outWidth, options.outHeight);
        options.inTargetDensity = maxSize;
        // RGB_565 uses two bytes per pixel, half of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        image = decoder.decodeRegion(frameRect, options);
        decoder.recycle();
        // 首先检查照片中是不是身份证正面或反面
        switch (maskType){
            case 1 :
                // Mask type 1 passes true and type 2 passes false; any other type counts as a
                // failure with 1.
                result = IDcardQualityProcess.getInstance().idcardQualityDetectionImg(image,true);
                break;
            case 2 :
                result = IDcardQualityProcess.getInstance().idcardQualityDetectionImg(image,false);
                break;
            default:
                result = 1;
                break;
        }

        // 如果检测通过，回调截取的图片
        if (result == SCAN_SUCCESS) {
            // 保证彼此互斥
            if (!abortingScan.compareAndSet(false, true)) {
                // 已经被其他线程处理
                image.recycle();
                return SCAN_SUCCESS;
            }
            // Called on the pool thread, not the UI thread; the receiver owns the bitmap from
            // here.
            autoPictureCallback.onPictureTaken(image);
        }

        // Tips are also sent from the pool thread; after a success this sends 0 with an empty
        // message.
        showTipMessage(result);
        return result;
    }


    private void showTipMessage(final int result) {
        // Success is always reported with an empty message, while failure messages are suppressed
        // once a scan has succeeded.
        if (result == 0) {
            tipsMessageCallback.onMessage(result,"");
        }else {
            if (!abortingScan.get()) {
                tipsMessageCallback.onMessage(result,getScanMessage(result));
            }
        }
    }
    /**
     * Codes 2 to 7 come from the quality check and 10 to 12 from initNativeStatus; any other code,
     * such as 1 or -1, falls to the default, which keeps the card-in-frame prompt unless maskType
     * is 1 or 2.
     */
    private String getScanMessage(final int result) {
        String message = "请将卡片放入框内";
        switch (result) {
            case 0:
                message = "";//SUCCESS
                break;
            case 2:
                message = "身份证模糊，请重新尝试";
                break;
            case 3:
                message = "身份证反光，请重新尝试";
                break;
            case 4:
                message = "请将身份证前后反转再进行识别";
                break;
            case 5:
                message = "请拿稳镜头和身份证";
                break;
            case 6:
                message = "请将镜头靠近身份证";
                break;
            case 7:
                message = "请将身份证完整置于取景框内";
                break;
            case 10:
                message = "本地SO库加载失败"; //initNativeStatus ；
                break;
            case 11:
                message = "本地质量控制授权失败"; //initNativeStatus
                break;
            case 12:
                message = "本地模型加载失败";// initNativeStatus
                break;
            default:
                if (maskType == 1) {
                    message = "请对齐身份证正面";
                } else {
                    if (maskType == 2) {
                        message = "请对齐身份证背面";
                    }
                }
                break;
        }
        return message;
    }




    private void init() {
        DisplayMetrics dm = new DisplayMetrics();
        // The cast throws ClassCastException unless this view was created with an Activity
        // context.
        final Activity activity = (Activity)getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mFrameWidth = dm.widthPixels ;
        mFramewHeight = dm.heightPixels;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bd_ocr_carmera_mask,null);
        // The inflated layout is this frame's only child; onLayout stretches it over the whole
        // frame.
        addView(view);
        rootView =view;
        customView= rootView.findViewById(R.id.camera_lly);
        mCameraView  = (CameraView)rootView.findViewById(R.id.cameraView);
        maskView  = (MaskView) rootView.findViewById(R.id.cameraMaskView);
        //预览大小
        ViewTreeObserver vto = customView.getViewTreeObserver();
        // One-shot listener: records the container's laid-out size and then removes itself so
        // later layouts do not change it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mFrameWidth = customView.getWidth();
                mFramewHeight = customView.getHeight();
                customView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Both strategy slots, 0 and 1, ask for the supported size nearest 1920x1080.
        mCameraView.setCameraSizeStrategy(0,new ChooseSizeStrategy.NearestStrategy(1920, 1080));
        mCameraView.setCameraSizeStrategy(1,new ChooseSizeStrategy.NearestStrategy(1920, 1080));
        mCameraView.addCallback(new PreviewSizesHandler(){
            @Override
            public void onPreviewSizes(CameraView cameraView, int width, int height) {
                super.onPreviewSizes(cameraView, width, height);
                LogsKt.logMED("camframe","camframe>>onPreviewSizes "+width  +"  "+height);
                // Layout changes must happen on the main thread, so the resize is posted to the
                // main looper.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Multiplies before dividing in int: a container 1080 wide with a
                            // 1920x1080 preview gives 1080*1920/1080 = 1920.
                            int tempHeight = mFrameWidth*width/height;
                            LogsKt.logMED("camframe","camframe>>onPreviewSizes 屏幕大小 "+mFrameWidth  +"  "+mFramewHeight +"   tempHeight: "+tempHeight);
                            // The cast assumes customView sits in a RelativeLayout; any exception
                            // in this block is only logged, leaving previewFrame unset.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)customView.getLayoutParams();
                            params.width = mFrameWidth;
                            params.height = tempHeight;
                            customView.setLayoutParams(params );

                            // previewFrame mirrors the resized container, anchored at its top-left
                            // corner.
                            previewFrame.left = 0;
                            previewFrame.top = 0;
                            previewFrame.right = mFrameWidth;
                            previewFrame.bottom = tempHeight;

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onCameraOpened(CameraView cameraView) {
                super.onCameraOpened(cameraView);
                isCameraOpened = true;
            }

            @Override
            public void onCameraClosed(CameraView cameraView) {
                super.onCameraClosed(cameraView);
                isCameraOpened = false;
            }
        });

    }



    //安卓把自定义的ViewGroup中的子View显示出来的关键代码
    //布局第一次显示或父容器大小发生改变的时候调用
    @Override
    protected  void onLayout(boolean changed, int l, int t, int r, int b) {
        // Fills this frame with the inflated root, in this frame's own coordinates, whatever
        // offset this view has in its parent.
        rootView.layout(0, 0, r - l, b - t);
    }


    //对图片进行矩形截图。
    private Bitmap crop(final File out, final String outputFile) {
        try {
            // Same guard as detect; returning null hands the picture callback a null bitmap.
            if (maskView.getWidth() == 0 || maskView.getHeight() ==0 || previewFrame.width() == 0|| previewFrame.height() == 0){
                return null;
            }
            Bitmap image = null;
            // Reads the photo that the capture handler saved.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(outputFile, true);
            Rect frame = maskView.getFrameRect(); //预览view 上矩形框的大小、位置
            int imageWidth = decoder.getWidth();
            int imageHeight = decoder.getHeight();
            // Same proportional mapping from mask-view pixels to photo pixels as in detect.
            int left = frame.left * imageWidth / maskView.getWidth();
            int top = frame.top * imageHeight / maskView.getHeight();
            int width = imageWidth * frame.right / maskView.getWidth();
            int height = imageHeight * frame.bottom / maskView.getHeight();
            Rect frameRect = new Rect();
            frameRect.left = left;
            frameRect.top = top;
            frameRect.right = width;
            frameRect.bottom = height;
            // 截取身份证照片
            BitmapFactory.Options options = new BitmapFactory.Options();
            int maxSize = Math.min(Math.min(decoder.getWidth(), decoder.getHeight()), 2560);
            options.inSampleSize = ImageUtil.calculateInSampleSize(options, maxSize, maxSize);
            options.inScaled = true;
            options.inDensity = Math.max(options.outWidth, options.outHeight);
            options.inTargetDensity = maxSize;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            image = decoder.decodeRegion(frameRect, options);
            decoder.recycle();
            // The cropped region is saved as a JPEG at quality 90 over the caller's file, and the
            // same bitmap is returned.
            if (!out.exists()) {
                out.createNewFile();
            }
            try (FileOutputStream fos = new FileOutputStream(out)) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }
            return image;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 回收资源
     */
    public void release() {
        // Frees the model held by the shared IDcardQualityProcess instance, which queued detect
        // tasks also use.
        IDcardQualityProcess.getInstance().releaseModel();
    }

   /**
    * Runs on the camera callback thread for manual captures and on a pool thread for automatic
    * ones; manual captures may pass null.
    */
   interface OnTakePictureCallback{
        void onPictureTaken(Bitmap bitmap);

   }
   /**
    * result is the detect or status code, and message comes from getScanMessage, empty when result
    * is 0.
    */
   interface OnTipsMessageCallback {
        void onMessage(int result,String message);
   }


}
