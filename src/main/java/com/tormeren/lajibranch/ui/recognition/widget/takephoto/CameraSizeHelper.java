package com.tormeren.lajibranch.ui.recognition.widget.takephoto;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CameraSizeHelper {

    @Nullable
    static Camera.Size chooseBestPictureSize(Camera.Parameters parameters, int reqWidth, int reqHeight) {
        List<Camera.Size> sizeList = parameters.getSupportedPictureSizes();
        if (sizeList != null && sizeList.size() != 0) {
            Collections.sort(sizeList, (o1, o2) -> compareSizeArea(o1, o2));

            float reqRatio = ((float) reqWidth) / reqHeight;
            List<Camera.Size> retSizeList = new ArrayList<>();
            int reqArea = reqHeight * reqWidth;

            for (Camera.Size size : sizeList) {
                float curRatio = ((float) size.width) / size.height;
                if (Math.abs(curRatio - 4f / 3) < 0.01d) {
                    if (size.width * size.height > reqArea) {
                        retSizeList.add(size);
                    }
                }
                if (Math.abs(curRatio - 16f / 9) < 0.01) {
                    if (size.width * size.height > reqArea) {
                        retSizeList.add(size);
                    }
                }
            }
            if (retSizeList.size() > 0) { //1.优先找与目标宽高相同比例的
                int index = 0;
                float minMatch = Math.abs((retSizeList.get(0).width * 1f / retSizeList.get(0).height) - reqRatio);
                for (int i = 1; i < retSizeList.size(); i++) {
                    float match = Math.abs((retSizeList.get(i).width * 1f / retSizeList.get(i).height) - reqRatio);
                    if (match < minMatch) {
                        minMatch = match;
                        index = i;
                    }
                }
                return retSizeList.get(index);
            } else {  //2.没有就选面积最大的
                return sizeList.get(0);
            }

        } else {
            return null;
        }
    }

    private static int compareSizeArea(Camera.Size o1, Camera.Size o2) {
        int area1 = o1.height * o1.width;
        int area2 = o2.height * o2.width;
        if (area2 < area1) {
            return -1;
        } else if (area2 > area1) {
            return 1;
        } else {
            return 0;
        }
    }


    @Nullable
    public static Camera.Size chooseOptimalPreviewSize(Context context, List<Camera.Size> choices, double ratio) {
        if (choices == null) return null;
        Camera.Size optimalSize = null;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point deviceMin = new Point();
        display.getSize(deviceMin);
        final int targetHeight = Math.min(deviceMin.x, deviceMin.y);

        double minHeightDiff = Double.MAX_VALUE;
        //find exactly
        for (Camera.Size size : choices) {
            //宽高比符合, 高度越接近设备高度
            if (Math.abs(size.width / (double) (size.height) - ratio) <= 0.01) {
                if (Math.abs(size.height - targetHeight) < minHeightDiff) {
                    optimalSize = size;
                    minHeightDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        //no perfect match size, find optimal instead
        if (optimalSize == null) {
            //宽高比不符合, 高度越接近设备高度
            minHeightDiff = Double.MAX_VALUE;
            for (Camera.Size size : choices) {
                if (Math.abs(size.height - targetHeight) < minHeightDiff) {
                    optimalSize = size;
                    minHeightDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
}
