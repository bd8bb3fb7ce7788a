/*
 * BaseQuickAdapter binding SMMarkMode items to item_edit_watermark rows; convert writes only the
 * name, so type and isSelect have no effect on how a row looks.
 */
package com.xw.camera.appreciatebeauty.ui.edit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.model.SMMarkMode

/**
 * 印刻随影：显示水印模板名称
 */
class EditWatermarkAdapter : BaseQuickAdapter<SMMarkMode, BaseViewHolder>(R.layout.item_edit_watermark) {
    override fun convert(holder: BaseViewHolder, item: SMMarkMode) {
        holder.setText(R.id.tv_watermark_name, item.name)
    }
}
