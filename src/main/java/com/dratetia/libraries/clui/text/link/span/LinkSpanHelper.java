/*
 * Inserts a clickable link label after a text range and ties two spans to it: an image span over
 * the original range and a styled click span over the inserted label. Both spans report to the
 * same listener with the destination URL. The return value tells the caller how far the text has
 * shifted.
 */
package com.dratetia.libraries.clui.text.link.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.dratetia.libraries.clui.text.ImageLoader;
import com.dratetia.libraries.clui.text.span.ClickableImageSpan;
import com.dratetia.libraries.clui.text.span.StyledClickSpan;
import com.dratetia.libraries.clui.text.link.listener.LinkClickListener;

public class LinkSpanHelper {

    /**
     * 插链接
     *
     * @param builder        富文本builder
     * @param start          插入位置起
     * @param end            插入位置止
     * @param listener       监听器
     * @param textSize       插入span的大小
     * @param destinationUrl 指向地址
     */
    public static int insertLink(SpannableStringBuilder builder, int start, int end, LinkClickListener listener, int
            textSize, String destinationUrl) {
        String text = "网页链接";
        // 之前插入的每个链接文字都占4个字符，位置需要相应后移
        int padding = builder.getSpans(0, builder.length(), StyledClickSpan.class).length * 4;
        // Example: with two earlier links the padding is 8, so an end of 20 becomes 28 and the
        // label occupies 28 to 32.
        end += padding;
        builder.insert(end, text);
        int len = text.length();

        // The drawable is requested at 80% of the text size, so a text size of 20 gives 16.
        ClickableImageSpan imgSpan = new ClickableImageSpan(ImageLoader
                .getInstance().getDrawable((int) (textSize * 0.8f)),
                destinationUrl);
        imgSpan.setListener(listener);
        builder.setSpan(imgSpan, start + padding, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyledClickSpan styledClickSpan = new StyledClickSpan(destinationUrl);
        styledClickSpan.setListener(listener);
        builder.setSpan(styledClickSpan, end, end + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 将点击和按压互相关联
        styledClickSpan.setImageSpan(imgSpan);
        imgSpan.setPressSpan(styledClickSpan);

        // Returns the earlier shift plus this label's four characters, so the example above gives
        // 12.
        return padding + 4;
    }

}
