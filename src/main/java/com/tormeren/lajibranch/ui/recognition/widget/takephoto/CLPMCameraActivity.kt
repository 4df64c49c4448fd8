/*
 * Runs a camera screen that takes one photo, crops it to the frame under the mask, saves it as a
 * JPEG and hands its path to UrlViewModel, then returns the first result string to the caller.
 * initData sets up the views, the picture callback and the listeners, but the camera is opened
 * only in surfaceCreated and released in surfaceDestroyed. surfaceCreated also computes cropRect
 * in surface pixels, and the picture callback later scales it into picture pixels on a background
 * thread. That thread goes back to the UI thread to stop the preview and call beginScanning, and
 * then the results or errors observer finishes the activity.
 */
package com.tormeren.lajibranch.ui.recognition.widget.takephoto

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.app.stat
import com.tormeren.lajibranch.ui.BaseActivity
import com.tormeren.lajibranch.ui.recognition.viewmodel.UrlViewModel
import com.tormeren.lajibranch.ui.recognition.widget.ScanLineView
import com.tormeren.lajibranch.viewmodel2.UiState
import com.dratetia.libraries.clui.mask.MaskView
import com.dratetia.libraries.clui.tips.LoadingDataTipsView
import com.dratetia.libraries.clui.tips.ToastHelper
import com.dratetia.support.util.display.DensityUtil
import com.dratetia.support.common.utils.RomUtils
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream

/**
 * Registers itself as the SurfaceHolder callback, so the surface lifecycle drives when the camera
 * is opened and released.
 */
class CLPMCameraActivity : BaseActivity(), SurfaceHolder.Callback {

    override fun getLayoutId(): Int = R.layout.activity_take_papers

    private lateinit var viewModel: UrlViewModel
    private lateinit var cameraSurfaceView: SurfaceView
    private lateinit var splashView: View
    private lateinit var maskImageView: ImageView
    private lateinit var takePhotoImageView: ImageView
    private lateinit var cancelButton: Button
    private lateinit var loadingDialog: LoadingDataTipsView
    private lateinit var scanLine: ScanLineView
    private lateinit var scanHintView: TextView
    private lateinit var transitionHelper: TakePhotoTransition
    private lateinit var viewTransition: View
    private lateinit var viewContent: ConstraintLayout
    private lateinit var groupBottom: Group
    private lateinit var maskView: MaskView

    /**
     * Null until surfaceCreated opens it and again after surfaceDestroyed releases it, so every
     * use goes through a null-safe call.
     */
    private var camera: Camera? = null
    /**
     * Always 0, because initCallbacks resets it before any surface exists.
     */
    private var cameraId: Int = 0
    /**
     * Starts as display metrics, but surfaceCreated overwrites both values with the surface size,
     * because the crop scaling divides cropRect (in surface pixels) by them.
     */
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Must be set by computeCropRect before the picture callback reads it.
     */
    private lateinit var cropRect: Rect
    /**
     * Set true by beginScanning. While it is true, a recreated surface keeps the old cropRect and
     * shutter state.
     */
    private var scanning = false

    private var splashAnimator: Animator? = null

    private lateinit var autoFocusCallback: Camera.AutoFocusCallback
    private lateinit var pictureCallback: Camera.PictureCallback

    /**
     * Written on the UI thread only after the cropped JPEG has been fully saved, and cleared if
     * saving fails.
     */
    private var photoPath: String? = null
    private var surfaceHeight = 0
    private var surfaceWidth = 0

    /**
     * Creates any missing parent directories so the FileOutputStream in the picture callback can
     * open the path.
     */
    private fun createPhotoPath(): String {
        return PhotoFileHelper.getPhotoFile(this).apply {
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
        }.absolutePath
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            ToastHelper.show(this, "不支持拍照")
            finish()
            return
        }

        // On KitKat and later the navigation bar is made translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels
        initViews()
        initCallbacks()
        initListeners()
    }

    private fun initCallbacks() {
        cameraId = 0
        // Shared instance that cancels auto-focus as soon as a focus run reports, whether it
        // succeeded or not.
        autoFocusCallback = CancelAutoFocusCallback.instance
        pictureCallback = Camera.PictureCallback { data, camera ->
            val path = createPhotoPath()
            val thread = Thread {
                var bitmap: Bitmap? = null
                var stream: ByteArrayOutputStream? = null
                var fos: FileOutputStream? = null
                try {
                    val options = BitmapFactory.Options().apply {
                        inJustDecodeBounds = false
                    }
                    val sourceBitmap = BitmapFactory.decodeByteArray(data, 0, data.size,
                        options).also { bitmap = it }
                    // The picture is rotated against the portrait preview, so the crop axes are swapped
                    val calLeft = cropRect.left * sourceBitmap.height / screenWidth
                    val calTop = cropRect.top * sourceBitmap.width / screenHeight
                    val calWidth = cropRect.width() * sourceBitmap.height / screenWidth
                    val calHeight = cropRect.height() * sourceBitmap.width / screenHeight
                    // x comes from the vertical offset and y from the horizontal one, so the
                    // example cuts a 1875x2500 region at (1041,250), which is still inside
                    // 4000x3000.
                    val cropBitmap = Bitmap.createBitmap(sourceBitmap, calTop, calLeft,
                        calHeight, calWidth)
                    // Turns the landscape crop upright, so the example gives 2500x1875.
                    // rotateBitmap recycles cropBitmap whenever a new bitmap comes back.
                    val finalBitmap = rotateBitmap(cropBitmap, 90)

                    stream = ByteArrayOutputStream()
                    // JPEG quality 60 keeps the uploaded file small.
                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream)
                    fos = FileOutputStream(path).also { it.write(stream.toByteArray()) }
                    fos.flush()
                    fos.close()
                    stream.close()
                    sourceBitmap.recycle()
                    // photoPath is assigned on the main thread, so beginScanning reads a value
                    // that has already been written.
                    takePhotoImageView.post {
                        photoPath = path
                        runOnUiThread {
                            // Only continues to scanning while the screen is still active.
                            if (isActive) {
                                loadingDialog.hideAll()
                                cameraSurfaceView.isEnabled = false
                                try {
                                    // Stopping the preview freezes the screen on the scene while
                                    // the scan runs.
                                    camera.stopPreview()
                                } catch (ignored: Exception) {
                                }
                                beginScanning()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // On any decode, crop or write failure photoPath is cleared, and the screen
                    // ends as it does for a photo it can't recognise.
                    photoPath = null
                    runOnUiThread {
                        loadingDialog.hideAll()
                        ToastHelper.show(this, "暂时无法识别")
                        finish()
                    }
                } finally {
                    // The streams may already be closed, or never opened if decoding failed, so
                    // close errors are swallowed here.
                    try {
                        stream?.close()
                        fos?.close()
                    } catch (e2: Exception) {
                    }
                    if (bitmap != null) {
                        bitmap?.recycle()
                    }
                }
            }
            thread.start()
        }
    }

    private fun initListeners() {
        // The shutter dims and disables the surface, which blocks tap-to-focus while a picture is
        // pending.
        takePhotoImageView.setOnClickListener {
            stat("100_paizhao", "快门")
            loadingDialog.showAlert("正在处理照片")
            takePhotoImageView.alpha = 0.5f
            cameraSurfaceView.isEnabled = false
            try {
                // Only a JPEG callback is passed, so there is no shutter sound callback and no raw
                // data.
                camera?.takePicture(null, null, pictureCallback)
                // The flash effect starts right after the capture request, without waiting for the
                // picture data.
                playSplashAnimation()
            } catch (e: Exception) {
                // No picture comes: the shutter is ready again.
                loadingDialog.hideAll()
                takePhotoImageView.alpha = 1f
                cameraSurfaceView.isEnabled = true
            }
        }
        cancelButton.setOnClickListener {
            stat("100_paizhao", "取消")
            transitionHelper.hideAndFinish()
        }
        // Without this registration the camera would never be opened.
        cameraSurfaceView.holder.addCallback(this)

        cameraSurfaceView.setOnClickListener {
            try {
                // Each tap on the preview starts one focus run, and focus errors are ignored.
                camera?.autoFocus(autoFocusCallback)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Rotates the preview to match the display: result = (sensor orientation − display rotation +
     * 360) % 360.
     */
    private fun setCameraDisplayOrientation() {
        val cameraInfo = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, cameraInfo)
        val rotation = windowManager.defaultDisplay.rotation

        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        val result: Int
        // Example: a sensor orientation of 90 at ROTATION_0 gives 90, and at ROTATION_270 gives
        // (90−270+360)%360 = 180.
        result = (cameraInfo.orientation - degrees + 360) % 360

        try {
            camera?.setDisplayOrientation(result)
        } catch (e: Exception) {
        }
    }

    private fun configureCameraParameters() {
        val camera = camera
        if (camera != null) {
            val parameters = camera.parameters

            // The surface height and width are passed in that order. A null size throws here,
            // which ends in surfaceCreated's inner catch and finishes the activity with result
            // 4444.
            val size = CameraSizeHelper.chooseBestPictureSize(parameters, surfaceHeight, surfaceWidth)!!
            parameters.setPictureSize(size.width, size.height)

            val previewList = parameters.supportedPreviewSizes
            // The preview size is matched to the picture size's aspect ratio, so the preview shows
            // the same framing as the saved picture.
            val previewSize = CameraSizeHelper.chooseOptimalPreviewSize(this, previewList,
                size.width.toDouble() / size.height.toDouble())

            // Camera.Size compares width and height, so the size is set only when it actually
            // changes.
            if (parameters.previewSize != previewSize) {
                parameters.setPreviewSize(previewSize!!.width, previewSize.height)
            }

            setContinuousFocusMode(parameters)

            camera.parameters = parameters
        }
    }

    /**
     * Prefers continuous-picture focus, then continuous-video focus, and leaves the current mode
     * alone if neither is supported.
     */
    private fun setContinuousFocusMode(parameters: Camera.Parameters) {
        val modes = parameters.supportedFocusModes
        if (modes != null) {
            if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            } else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun playSplashAnimation() {
        // The animator is built once and restarted on every shutter press, fading splashView from
        // opaque to clear in 100 ms.
        if (splashAnimator == null) {
            splashAnimator = ObjectAnimator.ofFloat(splashView, "alpha", 1f, 0f).apply {
                duration = 100
                interpolator = AccelerateInterpolator()
            }
        }
        splashAnimator?.start()
    }

    /**
     * If rotation runs out of memory, the unrotated bitmap comes back. The input is recycled only
     * when a different bitmap was produced, so the returned bitmap is never recycled.
     */
    private fun rotateBitmap(bitmap: Bitmap, rotate: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(rotate.toFloat())
        var result: Bitmap? = null
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix,
                true)
        } catch (e: OutOfMemoryError) {
        }
        if (result == null) {
            result = bitmap
        }
        if (bitmap != result) {
            bitmap.recycle()
        }
        return result
    }

    private fun initViews() {
        cameraSurfaceView = findViewById(R.id.clpm_camera_sv)
        splashView = findViewById(R.id.clpm_splash_view)
        maskImageView = findViewById(R.id.clpm_mask_iv)
        takePhotoImageView = findViewById(R.id.clpm_take_btn_tv)
        cancelButton = findViewById(R.id.btCancel)
        scanLine = findViewById(R.id.scanLine)
        scanHintView = findViewById(R.id.tvScan)
        viewTransition = findViewById(R.id.viewTransition)
        viewContent = findViewById(R.id.content)
        groupBottom = findViewById(R.id.groupBottom)
        maskView = findViewById(R.id.maskView)

        // The caller's "top" extra, which defaults to 0, is passed to the transition helper
        // together with the views it animates.
        transitionHelper = TakePhotoTransition(this, viewTransition, viewContent,
            intent.getIntExtra("top", 0), cameraSurfaceView, groupBottom)

        loadingDialog = LoadingDataTipsView(this)
        viewModel = ViewModelProviders.of(this).get(UrlViewModel::class.java)

        viewModel.results.observe(this, Observer<List<String>> {
            // Only the first element of a non-empty list is used. A null or empty list counts as a
            // failure.
            val photoData = it?.takeIf { !it.isEmpty() }?.run {
                get(0)
            }
            if (photoData != null) {
                val data = Intent()
                data.putExtra("photoData", photoData)
                // On success the first string goes back under "photoData" with result code 2222.
                // On failure no result is set, and either way the screen finishes.
                setResult(2222, data)
                stat("100_paizhao", "识别成功")
            } else {
                stat("100_paizhao", "识别失败")
                ToastHelper.show(this, "暂时无法识别")
            }
            finish()
        })
        // A failed upload ends the scan the way an unrecognised photo does.
        viewModel.errors.observe(this, Observer<UiState> {
            // Any state other than UiState.Error is ignored.
            if (it is UiState.Error) {
                stat("100_paizhao", "识别失败")
                ToastHelper.show(this, "暂时无法识别")
                finish()
            }
        })
        // This is posted so that it runs after layout, when the mask image's on-screen rectangle
        // is known and can be given to MaskView as its cut-out.
        maskImageView.post {
            val location: Rect = Rect()
            maskImageView.getGlobalVisibleRect(location)
            maskView.applyOptions(
                MaskView.Options()
                    .setRect(location)
                    .setType(1)
                    .setMaskColor(0x60000000.toInt())
            )
            maskView.invalidate()
        }
    }

    /**
     * Shows the scan line and hint, and starts loading only if a saved photo path exists.
     */
    private fun beginScanning() {
        scanning = true
        scanLine.visibility = View.VISIBLE
        scanHintView.visibility = View.VISIBLE
        photoPath?.run {
            viewModel.load(this)
        }
    }

    /**
     * Builds a rectangle 10 dp larger than the mask image in each dimension, centred in the
     * surface and clamped to its bounds. Example: a 1080x1920 surface, an 800x600 mask and
     * dp2px(10)=30 give (125,645,955,1275).
     */
    private fun computeCropRect() {
        scanning = false
        val height = (maskImageView.height + DensityUtil.dp2px(10f)).toFloat()
        val width = (maskImageView.width + DensityUtil.dp2px(10f)).toFloat()
        cropRect = Rect()
        val offsetX = (surfaceWidth / 2).toFloat() - width / 2f
        val offsetY = (surfaceHeight / 2).toFloat() - height / 2f

        cropRect.set(
            if (offsetX < 0) 0 else offsetX.toInt(),
            if (offsetY < 0) 0 else offsetY.toInt(),
            if (surfaceWidth / 2 + width / 2 > surfaceWidth) surfaceWidth else (surfaceWidth / 2 +
                    width / 2).toInt(),
            if (surfaceHeight / 2 + height / 2 > surfaceHeight) surfaceHeight else (surfaceHeight /
                    2 + height / 2).toInt()
        )

        // The shutter becomes visible only once a crop rectangle exists.
        takePhotoImageView.visibility = View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        if (RomUtils.isRom("OPPO") || RomUtils.isRom("VIVO")) {
            // Hide the preview on OPPO and VIVO devices while paused
            cameraSurfaceView.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        if (RomUtils.isRom("OPPO") || RomUtils.isRom("VIVO")) {
            cameraSurfaceView.visibility = View.VISIBLE
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // Any failure while opening or configuring the camera finishes the activity with
            // result code 4444.
            camera = Camera.open(cameraId)
            if (camera == null) {
                ToastHelper.show(this, "不支持拍照")
                finish()
            }

            surfaceHeight = cameraSurfaceView.height
            surfaceWidth = cameraSurfaceView.width
            // From here on the crop scaling uses surface dimensions rather than display metrics.
            screenHeight = surfaceHeight
            screenWidth = surfaceWidth
            try {
                setCameraDisplayOrientation()
                configureCameraParameters()
                if (!scanning) {
                    computeCropRect()
                }
                // Re-enables the shutter that surfaceDestroyed disabled, restoring its full
                // opacity.
                if (!takePhotoImageView.isEnabled) {
                    takePhotoImageView.alpha = 1f
                    takePhotoImageView.isEnabled = true
                }
            } catch (ignored: Exception) {
                setResult(4444, Intent())
                finish()
            }
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (ignored: Exception) {
            setResult(4444, Intent())
            finish()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        if (holder != null) {
            try {
                // Reattaches the preview to the same holder after a size or format change, and
                // ignores failures.
                camera?.setPreviewDisplay(holder)
            } catch (e: Exception) {
            }
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        try {
            camera?.run {
                // The preview callback is cleared before stopping and releasing, and the field is
                // nulled so later calls on it do nothing.
                setPreviewCallback(null)
                stopPreview()
                release()
                camera = null
            }
        } catch (e: Exception) {
        }
        // The shutter stays disabled until surfaceCreated has a working camera again.
        takePhotoImageView.isEnabled = false
    }

    companion object {

        /**
         * "top" is placed in both the intent extras and the options bundle. On Lollipop and later
         * the bundle carries a scene transition, and otherwise an empty bundle is used.
         */
        fun start(activity: Activity, requestCode: Int, top: Int) {
            Intent(activity, CLPMCameraActivity::class.java).apply {
                putExtra("top", top)
            }.run {
                var options: Bundle? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    options = ActivityOptions.makeSceneTransitionAnimation(activity)
                        .toBundle()
                }
                if (options == null) {
                    options = Bundle()
                }
                options.putInt("top", top)
                activity.startActivityForResult(this, requestCode, options)
            }
        }
    }

    override fun onBackPressed() {
        // Back uses the same animated exit as the cancel button instead of finishing at once.
        transitionHelper.hideAndFinish()
    }
}
