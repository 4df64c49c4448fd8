package com.dratetia.support.photomaster;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dratetia.support.photomaster.cache.CameraChecker;
import com.dratetia.support.photomaster.cache.FileStorage;
import com.dratetia.support.photomaster.cache.PhotoMaster;
import com.dratetia.support.photomaster.compress.CompressCallback;
import com.dratetia.support.photomaster.compress.ImageCompressor;
import com.dratetia.support.photomaster.pickPhoto.CLPMAlbumsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Runs a request without a UI of its own: the camera, or the album screens; compresses when asked;
 * and answers the host with 2222 + "photoData" (paths), 4444 + "exception" or 3333 (cancelled).
 */
public class CLPMActionActivity extends Activity {

    /**
     * Also the code of the CAMERA permission request; it is the only permission asked, so the
     * result handler ignores the code.
     */
    private static final int CODE_CAMERA = 1;
    private static final int CODE_ALBUMS = 2;

    private PhotoMasterRequest request;
    private File cameraFile;

    public static void start(Activity activity, PhotoMasterRequest request) {
        // The result reaches the host under the request's own code; a photo result also carries it
        // as "requestCode".
        activity.startActivityForResult(newIntent(activity, request), request.getRequestCode());
    }

    public static void start(Fragment fragment, PhotoMasterRequest request) {
        // requireContext throws IllegalStateException if the fragment is not attached.
        fragment.startActivityForResult(newIntent(fragment.requireContext(), request),
                request.getRequestCode());
    }

    private static Intent newIntent(Context context, PhotoMasterRequest request) {
        return new Intent(context, CLPMActionActivity.class).putExtra("request", request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent survives recreation, so only cameraFile needs saving in the state bundle.
        request = getIntent().getParcelableExtra("request");
        if (savedInstanceState != null) {
            // Back from the camera or the albums after this activity was recreated.
            String path = savedInstanceState.getString("cameraFile");
            cameraFile = path == null ? null : new File(path);
        } else if (request.getOptions().isCamera()) {
            takePhoto();
        } else {
            CLPMAlbumsActivity.startForResult(this, request.getOptions(), CODE_ALBUMS);
        }
    }

    private void takePhoto() {
        if (!CameraChecker.hasCamera(this)) {
            // Error code 1 is no camera; 3 below is the denied permission.
            finishWithError(new PhotoMasterException(1, "no camera"));
            return;
        }
        // The app declares CAMERA, so the camera app may be asked only once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back through onRequestPermissionsResult, which calls takePhoto
            // again.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CODE_CAMERA);
            return;
        }
        // Kept in a field and saved in onSaveInstanceState, as the camera's result intent does not
        // carry the path.
        cameraFile = FileStorage.newCameraFile(this);
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        // The write grant lets the camera app write the photo to this content uri.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, CODE_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result means the request was interrupted; it is handled as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            finishWithError(new PhotoMasterException(3, "permission " + Manifest.permission.CAMERA + " is denied"));
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancel, from the camera or from the albums, ends the whole request with 3333.
        if (resultCode != RESULT_OK) {
            setResult(3333);
            finish();
        } else if (requestCode == CODE_CAMERA) {
            ArrayList<String> paths = new ArrayList<>();
            paths.add(cameraFile.getAbsolutePath());
            onPhotos(paths);
        } else if (requestCode == CODE_ALBUMS) {
            List<Uri> uris = data.getParcelableArrayListExtra("photos");
            // Album photos are content uris: they are copied into the file cache to get paths.
            PhotoMaster.INSTANCE.copyExternalFiles(getApplication(), uris, paths -> {
                onPhotos(paths);
                return Unit.INSTANCE;
            });
        }
    }

    private void onPhotos(ArrayList<String> paths) {
        if (!request.isCompress()) {
            finishWithPhotos(paths);
            return;
        }
        // The compressed copies, not the originals, are returned to the host.
        ImageCompressor.with(this).addPaths(paths).setCallback(new CompressCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(Throwable e) {
                // May come from the compressor's worker thread.
                runOnUiThread(() -> finishWithError(e));
            }

            @Override
            public void onSuccess(@NonNull List<File> compressedFiles, @NonNull List<File> failedFiles) {
                // Files that failed to compress are left out, so the result may hold fewer paths
                // than were picked.
                ArrayList<String> compressed = new ArrayList<>();
                for (File file : compressedFiles) {
                    compressed.add(file.getAbsolutePath());
                }
                finishWithPhotos(compressed);
            }
        }).start();
    }

    private void finishWithPhotos(ArrayList<String> paths) {
        setResult(2222, new Intent().putStringArrayListExtra("photoData", paths)
                .putExtra("requestCode", request.getRequestCode()));
        finish();
    }

    private void finishWithError(Throwable e) {
        // The exception travels in the intent as a Serializable extra.
        setResult(4444, new Intent().putExtra("exception", e));
        finish();
    }
}
