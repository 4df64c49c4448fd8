package com.dratetia.libraries.clui;

import static com.tormeren.lajibranch.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratetia.libraries.clui.adapter.ItemViewBinder;
import com.dratetia.libraries.clui.adapter.Items;
import com.dratetia.libraries.clui.adapter.item.model.ItemModel;
import com.dratetia.libraries.clui.mask.MaskView;
import com.dratetia.libraries.clui.text.font.FontSizeHelper;
import com.dratetia.libraries.clui.text.link.span.LinkSpanHelper;
import com.dratetia.libraries.clui.text.movement.SpanMovementMethod;
import com.dratetia.libraries.clui.text.span.ClickableImageSpan;
import com.dratetia.libraries.clui.text.span.StyledClickSpan;
import com.dratetia.libraries.clui.text.span.TextClickSpan;
import com.dratetia.libraries.clui.tips.LoadingDataTipsView;
import com.dratetia.libraries.clui.tips.dialog.TipsDialog;
import com.dratetia.support.cllistfragment.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CluiTest {
    /**
     * Each test gets a fresh instance and so a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Shows each row's item as text. */
    static class TextBinder<T> extends ItemViewBinder<RecyclerView.ViewHolder, T> {
        @Override
        protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // An anonymous subclass, since RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        /**
         * An ItemModel row is the footer and shows as "footer".
         */
        @Override
        protected void bind(RecyclerView.ViewHolder holder, T item) {
            ((TextView) holder.itemView).setText(item instanceof ItemModel ? "footer" : item.toString());
        }
    }

    static void layout(View view, int width, int height) {
        // Exact specs let the list lay out its rows without being attached to a window.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void listAdapterShowsItsRowsAndFooter() {
        ListAdapter adapter = new ListAdapter();
        adapter.register(String.class, new TextBinder<String>());
        adapter.register(ItemModel.class, new TextBinder<ItemModel>());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);

        Items items = new Items();
        items.addAll(Arrays.asList("塑料瓶", "电池"));
        adapter.setItems(items);
        layout(list, 300, 600);
        // The footer shows by default, after the rows.
        assertEquals(Arrays.asList("塑料瓶", "电池", "footer"), texts(list));

        adapter.setShowFooter(false);
        // The flag change reaches the rows through notifyDataSetChanged before the next layout.
        adapter.notifyDataSetChanged();
        layout(list, 300, 600);
        assertEquals(Arrays.asList("塑料瓶", "电池"), texts(list));
        // a refresh that found nothing clears the rows
        adapter.setItems(new Items());
        layout(list, 300, 600);
        // The footer is still off, so nothing is left.
        assertEquals(Arrays.asList(), texts(list));
    }

    @Test
    public void tipsDialogShowsLoadingThenFailureAndClosesItself() {
        TipsDialog dialog = new TipsDialog(activity);
        dialog.showLoading("加载中");
        // The dialog shows through the main looper, which must run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        View content = dialog.findViewById(android.R.id.content);
        assertEquals(Arrays.asList("加载中"), texts(content));
        assertEquals(View.GONE, dialog.findViewById(R.id.clui_normal_layout).getVisibility());

        dialog.showFailure();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("网络不给力"), texts(content));
        assertNotNull(((ImageView) dialog.findViewById(R.id.clui_tips_img)).getDrawable());
        assertTrue(dialog.isShowing());
        // One second on, the failure tip has closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDataTipsViewSwapsTheSpinnerForTheAlert() {
        LoadingDataTipsView tips = new LoadingDataTipsView(activity);
        assertEquals(View.VISIBLE, tips.findViewById(R.id.clui_loading_view).getVisibility());
        assertEquals(View.GONE, tips.findViewById(R.id.alert_layout).getVisibility());

        tips.showAlert("暂时无法识别");
        assertEquals(View.GONE, tips.findViewById(R.id.clui_loading_view).getVisibility());
        assertEquals(Arrays.asList("暂时无法识别"), texts(tips));
    }

    @Test
    public void maskViewCutsTheRectangleGivenByOptions() {
        MaskView mask = new MaskView(activity);
        // Type 1 cuts a rectangle from 20 to 60 on both axes out of a translucent black mask.
        mask.applyOptions(new MaskView.Options().setRect(new Rect(20, 20, 60, 60)).setType(1)
                .setMaskColor(0x60000000));
        layout(mask, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(bitmap));

        // Points outside the rectangle keep the mask colour, and the cut reads fully transparent,
        // 0.
        assertEquals(0x60000000, bitmap.getPixel(5, 5));
        assertEquals(0x60000000, bitmap.getPixel(90, 40));
        assertEquals(0, bitmap.getPixel(40, 40));
        // a rectangle, not the default oval: its corner is cut too
        assertEquals(0, bitmap.getPixel(22, 22));

        // options that leave the colour out keep it; an opaque one is taken
        mask.applyOptions(new MaskView.Options().setType(1));
        bitmap.eraseColor(0);
        mask.draw(new Canvas(bitmap));
        assertEquals(0x60000000, bitmap.getPixel(5, 5));
        // A colour given in later options replaces the earlier one.
        mask.applyOptions(new MaskView.Options().setMaskColor(0xFF000000));
        bitmap.eraseColor(0);
        mask.draw(new Canvas(bitmap));
        assertEquals(0xFF000000, bitmap.getPixel(5, 5));
    }

    @Test
    public void textClickSpanIsClickedThroughSpanMovementMethod() {
        List<String> clicked = new ArrayList<>();
        TextClickSpan span = new TextClickSpan();
        span.setText("垃圾分类");
        span.setListener((view, linkText) -> clicked.add(linkText));
        SpannableString text = new SpannableString("查看垃圾分类指南");
        // The span covers characters 2 to 6, "垃圾分类".
        text.setSpan(span, 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new ViewGroup.LayoutParams(600, 100));
        textView.setText(text);
        textView.setMovementMethod(SpanMovementMethod.getInstance());
        // the touch is read in the text's own coordinates, inside the padding
        textView.setPadding(300, 40, 0, 0);
        layout(textView, 600, 100);

        Layout layout = textView.getLayout();
        // x falls midway between characters 3 and 4 inside the span, and y midway down the first
        // line.
        float x = 300 + (layout.getPrimaryHorizontal(3) + layout.getPrimaryHorizontal(4)) / 2;
        float y = 40 + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
        long now = SystemClock.uptimeMillis();
        textView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up 50 ms after the down, at the same point, completes the click.
        textView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(Arrays.asList("垃圾分类"), clicked);
        // the pressed span's text is selected
        assertEquals(2, Selection.getSelectionStart(textView.getText()));
        assertEquals(6, Selection.getSelectionEnd(textView.getText()));
    }

    @Test
    public void fontSizeHelperReadsTheSizeStyles() {
        // Pixels for 1 sp, so the expected sizes follow the test device's scaling.
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                activity.getResources().getDisplayMetrics());
        // ClFontLarge's content_font
        assertEquals(18 * sp, FontSizeHelper.getFontDimension(activity, FontSizeHelper.sizeLarge, 1), 0.01);
        // an unknown size falls back to ClFontMedium: its best_topic_font
        assertEquals(17 * sp, FontSizeHelper.getFontDimension(activity, 9, 3), 0.01);
    }

    @Test
    public void linkSpanHelperInsertsTheLinkTextAndIcon() {
        SpannableStringBuilder builder = new SpannableStringBuilder("看这里和那里");
        assertEquals(4, LinkSpanHelper.insertLink(builder, 0, 3, null, 30, "https://a.example/1"));
        assertEquals(8, LinkSpanHelper.insertLink(builder, 4, 6, null, 30, "https://a.example/2"));
        // Each link inserts the text "网页链接" right after its anchor words.
        assertEquals("看这里网页链接和那里网页链接", builder.toString());

        StyledClickSpan[] links = builder.getSpans(0, builder.length(), StyledClickSpan.class);
        assertEquals(2, links.length);
        assertEquals(10, builder.getSpanStart(links[1]));
        assertEquals(14, builder.getSpanEnd(links[1]));
        ClickableImageSpan[] icons = builder.getSpans(0, builder.length(), ClickableImageSpan.class);
        assertEquals(8, builder.getSpanStart(icons[1]));
        // The icon of the second link starts before its text and is 24 pixels wide.
        assertEquals(24, icons[1].getDrawable().getBounds().width());
    }
}
