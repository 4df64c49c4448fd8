package com.tormeren.lajibranch.ui.recognition.widget.takephoto;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PhotoFileHelper {

    public static File getPhotoFile(Context context) {
        return getPhotoFileWithExtension(context, "jpg");
    }

    public static File getPhotoFileWithExtension(Context context, @NonNull String ext) {
        String fileName = createTimestampName() + "." + ext.replaceAll("\\.", "");
        return resolvePhotoFile(context, "camera", fileName);
    }

    private static String createTimestampName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        return format.format(new Date()) + (int) (Math.random() * 1000);
    }

    private static File resolvePhotoFile(Context context, @NonNull String dirType, @Nullable String fileName) {
        String state = Environment.getExternalStorageState();
        File dir;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalCacheDir();
        } else {
            dir = context.getCacheDir();
        }
        return !TextUtils.isEmpty(fileName)
                ? new File(dir, File.separator + "PhotoMaster" + File.separator + dirType + File.separator + fileName)
                : new File(dir, File.separator + "PhotoMaster" + File.separator + dirType);
    }
}
