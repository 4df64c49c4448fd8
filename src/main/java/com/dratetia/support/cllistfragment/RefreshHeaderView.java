/*
 * Header for the pull-to-refresh frame whose arrow turns with the pull distance and then spins
 * while a refresh runs. The frame drives it with onUIPositionChange during the drag,
 * onUIRefreshBegin to start spinning and onUIRefreshComplete to stop and reset.
 */
package com.dratetia.support.cllistfragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RefreshHeaderView extends FrameLayout implements PtrUIHandler {

    private View contentView;
    private ImageView arrowView;

    private ObjectAnimator rotateAnimator;

    public RefreshHeaderView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.cllistfragment_widget_list_pull_refresh_headview, this);
        arrowView = contentView.findViewById(R.id.xlistview_header_arrow);

        // The single target value is replaced by setFloatValues before each start. One turn lasts
        // 1000 ms at constant speed and repeats until cancelled.
        rotateAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", 1).setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        float startRotation = arrowView.getRotation();
        // Spinning starts from the angle the drag left behind, so the arrow does not jump.
        rotateAnimator.setFloatValues(startRotation, startRotation + 359);

        rotateAnimator.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        rotateAnimator.cancel();
        arrowView.setRotation(0);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        int targetPos = frame.getOffsetToRefresh();
        float percent = ptrIndicator.getCurrentPosY() * 1.00f / targetPos;

        // Rotation follows the pull. With an offset-to-refresh of 100 and a position of 50, the
        // arrow sits at 180 degrees; past the offset it keeps turning beyond 360.
        arrowView.setRotation(360 * percent);
    }
}
