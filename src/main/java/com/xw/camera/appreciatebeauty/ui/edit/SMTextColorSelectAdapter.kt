/*
 * Adapter drawing each SMTextColorBean as a coloured card with a selection mark.
 */
package com.xw.camera.appreciatebeauty.ui.edit

import android.content.Context
import android.graphics.Color

import androidx.cardview.widget.CardView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.xw.camera.appreciatebeauty.R

public class SMTextColorSelectAdapter :
    BaseQuickAdapter<SMTextColorBean, BaseViewHolder>(R.layout.item_text_color) {
  fun dip2px(context: Context, dp: Int): Float {
    val scale = context.resources.displayMetrics.density
    return dp * scale + 0.5f
  }

  override fun convert(holder: BaseViewHolder, item: SMTextColorBean) {
    // colorStr must be a value Color.parseColor accepts, such as "#RRGGBB"; otherwise binding
    // throws.
    holder.getView<CardView>(R.id.cv_text_color).setCardBackgroundColor(Color.parseColor(item.colorStr))

    // A null isSelect throws here despite the false default; false makes the mark INVISIBLE, so
    // the mark still takes up its space.
    holder.setVisible(R.id.tv_select, item.isSelect!!)
  }
}
