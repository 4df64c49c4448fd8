/*
 * Glide transformation that redraws a bitmap into a pooled or new ARGB_8888 bitmap of the same
 * size, painting the source through a BitmapShader so only the shapes drawn take source pixels.
 * drawCorners picks shapes by corner type. For each corner to round it draws a rounded rect whose
 * arc lies at that corner. Plain rects then fill the rest, and the corners they reach come out
 * square. All shapes are inset by margin from every edge, and w and h are the right and bottom
 * edges after that inset. getId encodes every parameter, so each configuration gets its own id.
 */
package com.dratetia.support.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.dratetia.support.image.ImageConfig;

/**
 * 圆角
 */

public class RoundedTransformation implements Transformation<Bitmap> {

    private ImageConfig.CornerType cornerType;
    private BitmapPool bitmapPool;
    private int radius;
    private int margin;
    /**
     * Side of the square or width of the strip whose rounded rect yields the corner arcs; radius
     * 10 gives 20.
     */
    private int diameter;

    /**
     * Takes the bitmap pool from Glide's singleton.
     */
    public RoundedTransformation(Context context, int radius, int margin, ImageConfig.CornerType cornerType) {
        this(Glide.get(context).getBitmapPool(), radius, margin, cornerType);
    }

    /**
     * radius and margin are in pixels of the source bitmap, since the canvas and source share one
     * size.
     */
    public RoundedTransformation(BitmapPool pool, int radius, int margin, ImageConfig.CornerType cornerType) {
        this.bitmapPool = pool;
        this.radius = radius;
        this.diameter = this.radius * 2;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // Reuses a pooled bitmap of the source size when one is available; otherwise allocates one
        // below.
        Bitmap bitmap = this.bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The target has the source's size, so the shader maps each canvas point to the same
        // source pixel and each shape reveals exactly the source beneath it.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        drawCorners(canvas, paint, width, height);

        // Wraps the output so it can be returned to the pool when released.
        return BitmapResource.obtain(bitmap, this.bitmapPool);
    }

    private void drawCorners(Canvas canvas, Paint paint, float width, float height) {

        // Example: width 100, margin 4 gives shapes spanning 4 to 96, leaving a 4-pixel strip on
        // each side where nothing is drawn.
        float w = width - margin;
        float h = height - margin;

        switch (cornerType) {
            case ALL:
                canvas.drawRoundRect(new RectF(margin, margin, w, h), radius, radius, paint);
                break;
            case TOP_LEFT:
                drawTopLeft(canvas, paint, w, h);
                break;
            case TOP_RIGHT:
                drawTopRight(canvas, paint, w, h);
                break;
            case BOTTOM_LEFT:
                drawBottomLeft(canvas, paint, w, h);
                break;
            case BOTTOM_RIGHT:
                drawBottomRight(canvas, paint, w, h);
                break;
            case TOP:
                drawTop(canvas, paint, w, h);
                break;
            case BOTTOM:
                drawBottom(canvas, paint, w, h);
                break;
            case LEFT:
                drawLeft(canvas, paint, w, h);
                break;
            case RIGHT:
                drawRight(canvas, paint, w, h);
                break;
            case OTHER_TOP_LEFT:
                drawOtherTopLeft(canvas, paint, w, h);
                break;
            case OTHER_TOP_RIGHT:
                drawOtherTopRight(canvas, paint, w, h);
                break;
            case OTHER_BOTTOM_LEFT:
                drawOtherBottomLeft(canvas, paint, w, h);
                break;
            case OTHER_BOTTOM_RIGHT:
                drawOtherBottomRight(canvas, paint, w, h);
                break;
            case DIAGONAL_FROM_TOP_LEFT:
                drawDiagonalFromTopLeft(canvas, paint, w, h);
                break;
            case DIAGONAL_FROM_TOP_RIGHT:
                drawDiagonalFromTopRight(canvas, paint, w, h);
                break;
            // Any other corner type rounds all four corners, like ALL.
            default:
                canvas.drawRoundRect(new RectF(margin, margin, w, h), radius, radius, paint);
                break;
        }
    }

    /**
     * Example radius 10, margin 0, 100x100: the square 0..20 rounds the top-left; the strip x
     * 0..10, y 10..100 squares the bottom-left; the block x 10..100 fills the rest with square
     * right corners.
     */
    private void drawTopLeft(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(margin, margin, margin + diameter, margin + diameter), radius, radius, paint);
        canvas.drawRect(new RectF(margin, margin + radius, margin + radius, h), paint);
        canvas.drawRect(new RectF(margin + radius, margin, w, h), paint);
    }

    /**
     * The left block reaches both left corners and squares them; the right strip starts one radius
     * down, below the arc, and squares the bottom-right.
     */
    private void drawTopRight(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(w - diameter, margin, w, margin + diameter), radius, radius, paint);
        canvas.drawRect(new RectF(margin, margin, w - radius, h), paint);
        canvas.drawRect(new RectF(w - radius, margin + radius, w, h), paint);
    }

    /**
     * The left strip stops one radius above the bottom, leaving the arc, and squares the top-left;
     * the block from margin plus radius squares both right corners.
     */
    private void drawBottomLeft(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(margin, h - diameter, margin + diameter, h), radius, radius, paint);
        canvas.drawRect(new RectF(margin, margin, margin + diameter, h - radius), paint);
        canvas.drawRect(new RectF(margin + radius, margin, w, h), paint);
    }

    /**
     * The left block squares both left corners; the right strip stops one radius above the bottom
     * and squares the top-right.
     */
    private void drawBottomRight(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(w - diameter, h - diameter, w, h), radius, radius, paint);
        canvas.drawRect(new RectF(margin, margin, w - radius, h), paint);
        canvas.drawRect(new RectF(w - radius, margin, w, h - radius), paint);
    }

    /**
     * A top strip one diameter tall rounds both top corners; the rect from one radius down squares
     * both bottom corners.
     */
    private void drawTop(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(margin, margin, w, margin + diameter), radius, radius, paint);
        canvas.drawRect(new RectF(margin, margin + radius, w, h), paint);
    }

    /**
     * Mirror of drawTop: the bottom strip rounds both bottom corners and the rect above it squares
     * the top ones.
     */
    private void drawBottom(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(margin, h - diameter, w, h), radius, radius, paint);
        canvas.drawRect(new RectF(margin, margin, w, h - radius), paint);
    }

    /**
     * A left strip one diameter wide rounds both left corners; the block from one radius in
     * squares both right corners.
     */
    private void drawLeft(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(margin, margin, margin + diameter, h), radius, radius, paint);
        canvas.drawRect(new RectF(margin + radius, margin, w, h), paint);
    }

    /**
     * Mirror of drawLeft: the right strip rounds both right corners and the block to its left
     * squares the left ones.
     */
    private void drawRight(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(w - diameter, margin, w, h), radius, radius, paint);
        canvas.drawRect(new RectF(margin, margin, w - radius, h), paint);
    }

    /**
     * Rounds every corner but the top-left: the bottom and right strips make three arcs, and the
     * inner rect reaches only the top-left corner and squares it.
     */
    private void drawOtherTopLeft(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(margin, h - diameter, w, h), radius, radius, paint); // 下
        canvas.drawRoundRect(new RectF(w - diameter, margin, w, h), radius, radius, paint); // 右
        canvas.drawRect(new RectF(margin, margin, w - radius, h - radius), paint); // 内
    }

    /**
     * Rounds every corner but the top-right: the left and bottom strips make three arcs, and the
     * inner rect squares the top-right.
     */
    private void drawOtherTopRight(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(margin, margin, margin + diameter, h), radius, radius, paint); // 左
        canvas.drawRoundRect(new RectF(margin, h - diameter, w, h), radius, radius, paint); // 下
        canvas.drawRect(new RectF(margin + radius, margin, w, h - radius), paint); // 内
    }

    /**
     * Rounds every corner but the bottom-left: the top and right strips make three arcs, and the
     * inner rect squares the bottom-left.
     */
    private void drawOtherBottomLeft(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(margin, margin, w, margin + diameter), radius, radius, paint); // 上
        canvas.drawRoundRect(new RectF(w - diameter, margin, w, h), radius, radius, paint); // 右
        canvas.drawRect(new RectF(margin, margin + radius, w - radius, h), paint); // 内
    }

    /**
     * Rounds every corner but the bottom-right: the top and left strips make three arcs, and the
     * inner rect squares the bottom-right.
     */
    private void drawOtherBottomRight(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(margin, margin, w, margin + diameter), radius, radius, paint); // 上
        canvas.drawRoundRect(new RectF(margin, margin, margin + diameter, h), radius, radius, paint); // 左
        canvas.drawRect(new RectF(margin + radius, margin + radius, w, h), paint); // 内
    }

    /**
     * Rounds only the top-left and bottom-right corners. Each rectangle stops one radius short of
     * a rounded corner, so the arcs stay visible, and it squares the corner on its own side.
     */
    private void drawDiagonalFromTopLeft(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(margin, margin, margin + diameter, margin + diameter), radius, radius, paint); // 左上
        canvas.drawRoundRect(new RectF(w - diameter, h - diameter, w, h), radius, radius, paint); // 右下
        canvas.drawRect(new RectF(margin, margin + radius, w - radius, h), paint); // 内
        canvas.drawRect(new RectF(margin + radius, margin, w, h - radius), paint); // 内
    }

    /**
     * Mirror of the diagonal above: rounds the top-right and bottom-left; one rect reaches the
     * top-left corner and the other the bottom-right, each stopping one radius short of the arcs.
     */
    private void drawDiagonalFromTopRight(Canvas canvas, Paint paint, float w, float h) {
        canvas.drawRoundRect(new RectF(w - diameter, margin, w, margin + diameter), radius, radius, paint); // 右上
        canvas.drawRoundRect(new RectF(margin, h - diameter, margin + diameter, h), radius, radius, paint); // 左下
        canvas.drawRect(new RectF(margin, margin, w - radius, h - radius), paint); // 内
        canvas.drawRect(new RectF(margin + radius, margin + radius, w, h), paint); // 内
    }

    @Override
    public String getId() {
        // Equal parameters give equal ids; cornerType must be non-null here, since name() is
        // called on it.
        return "RoundedTransformation(radius=" + this.radius + ", margin=" + this.margin + ", diameter=" + this.diameter + ", cornerType=" + this.cornerType.name() + ")";
    }
}
