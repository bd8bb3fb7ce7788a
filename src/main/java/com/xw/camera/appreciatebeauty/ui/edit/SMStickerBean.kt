/*
 * Mutable holder for one sticker placed on an image: its bounds, rotation, centre, bitmap and
 * selection state. Apart from toString it has no logic.
 */
package com.xw.camera.appreciatebeauty.ui.edit

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

/*
   * 贴纸
*/
public class SMStickerBean {
  // 贴纸移动缩放的四点
  var rectF: RectF? = null

  // 贴纸远程控制点
  var remoteDst: Rect? = null

  // 贴纸删除点
  var deleteDst: Rect? = null

  // 贴纸旋转角度
  var degrees = 0

  // 贴纸中点X
  var centerX = 0

  // 贴纸中点Y
  var centerY = 0

  // 贴纸bitmap
  var bitmap: Bitmap? = null

  // 资源ID
  var resId: Int? = null

  var select: Boolean? = false // 是否选中

  /**
   * Labels the output "StickerBean" rather than the class name.
   */
  override fun toString(): String {
    return "StickerBean(rectF=" + rectF + ", remoteDst=" + remoteDst + ", deleteDst=" + deleteDst + ", degrees=" +
        degrees + ", centerX=" + centerX + ", centerY=" + centerY + ", bitmap=" + bitmap + ", resId=" + resId + ", select=" + select + ")"
  }
}
