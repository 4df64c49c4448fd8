/*
 * Shows a one-line message for a name with no match. The message is built as HTML with the name
 * wrapped in a coloured font tag, then parsed with Html.fromHtml.
 */
package com.tormeren.lajibranch.ui.garbadge.adapter.binder

import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.model.NoSimilarGarbageModel
import com.dratetia.libraries.clui.adapter.ItemViewBinder

class NoSimilarGarbageBinder : ItemViewBinder<NoSimilarGarbageViewHolder, NoSimilarGarbageModel>() {
    protected override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): NoSimilarGarbageViewHolder {
        val view = inflater.inflate(R.layout.no_similar_garbage, parent, false)
        return NoSimilarGarbageViewHolder(view)
    }

    protected override fun bind(holder: NoSimilarGarbageViewHolder, item: NoSimilarGarbageModel) {
        // The name is placed between the full-width quotes inside a font tag, so it stands out in
        // colour from the rest of the sentence.
        val spannableString = SpannableString("暂未收录“<font color='#EE2C2C'>${item.name}</font>”这个垃圾")
        spannableString.setSpan(
            ForegroundColorSpan(Color.BLACK), 5, 5 + item.name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Html.fromHtml turns the font tag into a styled span, so the name is drawn in the tag's
        // colour.
        holder.nameView.text = Html.fromHtml(spannableString.toString())
    }
}
