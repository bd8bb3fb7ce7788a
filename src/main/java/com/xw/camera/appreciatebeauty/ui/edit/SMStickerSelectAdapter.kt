/*
 * RecyclerView adapter that binds each Int item, a drawable resource id, to the sticker image in
 * item_edit_sticker.
 */
package com.xw.camera.appreciatebeauty.ui.edit

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.xw.camera.appreciatebeauty.R

public class SMStickerSelectAdapter :
    BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_edit_sticker) {
  /**
   * Returns dp × density + 0.5 unrounded; 10dp at density 2 gives 20.5.
   */
  fun dip2px(context: Context, dp: Int): Float {
    val scale = context.resources.displayMetrics.density
    return dp * scale + 0.5f
  }

  override fun convert(holder: BaseViewHolder, item: Int) {
    holder.setImageResource(R.id.iv_sticker_item, item)
  }
}
