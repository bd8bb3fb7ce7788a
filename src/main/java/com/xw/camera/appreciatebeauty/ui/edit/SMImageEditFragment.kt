/*
 * Builds the edit home screen: entry buttons plus two grids, one of sticker images and one of
 * watermark templates. Most entries pass an integer code to checkAndRequestPermission. That call
 * either makes a one-time runtime storage request or checks the current grant. On success,
 * toEditType maps the code to an activity launch; on refusal, a tip dialog leads to system
 * settings. The 9宫格 button, the template card and every watermark item open SMHomeCameraActivity
 * directly, with no permission check. The grid data is filled at construction, and initFView binds
 * it to the adapters once the view exists.
 */
package com.xw.camera.appreciatebeauty.ui.edit

import com.tbruyelle.rxpermissions3.Permission
import com.tbruyelle.rxpermissions3.RxPermissions

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.dialog.SMPermissionsTipDialog
import com.xw.camera.appreciatebeauty.model.SMMarkMode
import com.xw.camera.appreciatebeauty.ui.base.SMBaseFragment
import com.xw.camera.appreciatebeauty.ui.camera.SMChoosePictureBaseActivity
import com.xw.camera.appreciatebeauty.ui.camera.SMHomeCameraActivity
import com.xw.camera.appreciatebeauty.ui.camera.SMSelectPictureBaseVMActivity
import com.xw.camera.appreciatebeauty.util.SMMmkvUtil
import com.xw.camera.appreciatebeauty.util.SMPermissionUtil
import com.xw.camera.appreciatebeauty.util.SMRxUtils
import com.xw.camera.appreciatebeauty.util.SMStatusBarUtil

/**
 * 剪辑图片
 */
public final class SMImageEditFragment : SMBaseFragment() {
  /**
   * Drawable resource ids shown in the sticker grid; their order here (one, three, two, four) is
   * the order the grid displays.
   */
  private var stickerDatas: MutableList<Int> = mutableListOf()// 马赛克贴纸数据

  /**
   * Display data for the watermark grid; clicking any of these items leads to the same activity.
   */
  private var watermarkDatas: MutableList<SMMarkMode> = mutableListOf()// 印刻随影

  /**
   * Created with the fragment, but attached to its RecyclerView only in initFView.
   */
  private var editStickerAdapter: SMStickerSelectAdapter =
      SMStickerSelectAdapter()// 马赛克贴纸Adapter
  private var editWatermarkAdapter:
      EditWatermarkAdapter = EditWatermarkAdapter() // 印刻随影

  // 编辑前需要的存储权限
  val storagePermissions: Array<String>

  /**
   * Runs at construction, before initFView, so both lists are already filled when setNewInstance
   * is called.
   */
  init {
    stickerDatas.add(R.mipmap.ic_sticker_one)
    stickerDatas.add(R.mipmap.ic_sticker_three)
    stickerDatas.add(R.mipmap.ic_sticker_two)
    stickerDatas.add(R.mipmap.ic_sticker_four)

    watermarkDatas.add(
        SMMarkMode(
            4,
            false,
            "会议记录"
        )
    )
    watermarkDatas.add(
        SMMarkMode(
            7,
            false,
            "专属日历"
        )
    )
    watermarkDatas.add(
        SMMarkMode(
            6,
            false,
            "时间水印"
        )
    )

    // A val with no initializer, so it must be assigned here; the same array feeds the runtime
    // request and the later isGran check.
    storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
  }

  override fun setLayoutResId(): Int = R.layout.fragment_image_edit

  override fun initFData() {
  }

  /**
   * Replaced by a new dialog on each showPermissionDialog call.
   */
  private var wmPermissionsDialog: SMPermissionsTipDialog? = null

  /**
   * 检查存储权限
   */
  @SuppressLint("CheckResult")
  private fun checkAndRequestPermission(editType: Int) {
    // The persisted flag means the system prompt is made only once; every later tap only checks
    // the grant and never prompts again.
    if (!SMMmkvUtil.getBoolean("isHomeFragmentReqPer")) {
      SMMmkvUtil.set("isHomeFragmentReqPer", true)
      // requestEachCombined emits one Permission for both entries, and it is granted only if both
      // are. Both refusal branches show the same dialog.
      RxPermissions(this)// 实例化一个对象
          .requestEachCombined(*storagePermissions) // 需要的权限
          .subscribe { permission: Permission ->
            if (permission.granted) {
              // 授权成功
              toEditType(editType = editType)
            } else if (permission.shouldShowRequestPermissionRationale) {
              // 权限拒绝，点击重新权限
              showPermissionDialog()
            } else {
              // 权限禁止并勾选了不再提醒
              showPermissionDialog()
            }
          }
    } else {
      // Once the first request has been made, a missing grant goes straight to the settings
      // dialog.
      if (SMPermissionUtil.isGran(storagePermissions, requireActivity())) {
        toEditType(editType = editType)
      } else {
        showPermissionDialog()
      }
    }
  }

  /*
   * 显示权限dialog
   */
  private fun showPermissionDialog() {
    // The dialog's sure() opens system settings; the pending editType is not kept, so after
    // granting there the user must tap the entry again.
    wmPermissionsDialog = SMPermissionsTipDialog(
        requireActivity(), 2
    )
    wmPermissionsDialog!!.setOnSelectButtonListener(object : SMPermissionsTipDialog.OnSelectQuitListener {
      override fun sure() {
        SMPermissionUtil.GoToSetting(requireActivity())
      }
    })
    wmPermissionsDialog!!.show()
  }

  /*
   * 跳转到对应到编辑页面
   */
  private fun toEditType(editType: Int) {
    // Code 10 opens the picture chooser with no extra. Codes 11, 13, 14 and 15 open
    // SMSelectPictureBaseVMActivity with the same code as its "type" extra; a sticker tap, for
    // example, gives type=14. Any other code does nothing.
    when (editType) {
      10 -> {
        // 添加照片
        startActivity(
            Intent(
                requireActivity(), SMChoosePictureBaseActivity::class.java
            )
        )
      }

      11 -> {
        val intent = Intent(
            requireActivity(), SMSelectPictureBaseVMActivity::class.java
        )
        intent.putExtra("type", 11)
        startActivity(intent)
      }

      13 -> {
        // 文字
        val intent = Intent(
            requireActivity(), SMSelectPictureBaseVMActivity::class.java
        )
        intent.putExtra("type", 13)
        startActivity(intent)
      }

      14 -> {
        val intent = Intent(
            requireActivity(), SMSelectPictureBaseVMActivity::class.java
        )
        intent.putExtra("type", 14)
        startActivity(intent)
      }

      15 -> {
        // 加红包
        val intent = Intent(
            requireActivity(), SMSelectPictureBaseVMActivity::class.java
        )
        intent.putExtra("type", 15)
        startActivity(intent)
      }
    }
  }

  @SuppressLint("UseCompatLoadingForDrawables")
  override fun initFView() {
    // Also run from onResume and onHiddenChanged, so this refresh happens whenever the page
    // becomes visible.
    setEditVip()
    // 适配刘海屏等顶部状态栏
    val requireActivity = requireActivity()

    // 状态栏
    SMStatusBarUtil.setPaddingSmart(
        requireActivity,
        requireView().findViewById<View>(R.id.edit_camera_top_all)
    )

    // 添加图片，拍照
    SMRxUtils.doubleClick(requireView().findViewById<View>(R.id.home_camera_image_Lengths), object : SMRxUtils.OnEvent {
      override fun onEventClick() {
        // Code 10 opens SMChoosePictureBaseActivity after the storage check.
        checkAndRequestPermission(10)
      }

    })

    // 从相册选择
    SMRxUtils.doubleClick(requireView().findViewById<View>(R.id.ll_cj), object : SMRxUtils.OnEvent {
      override fun onEventClick() {
        checkAndRequestPermission(11)
      }

    })

    // 文字
    SMRxUtils.doubleClick(requireView().findViewById<View>(R.id.ll_wz), object : SMRxUtils.OnEvent {
      override fun onEventClick() {
        checkAndRequestPermission(13)
      }

    })

    // 加红包
    SMRxUtils.doubleClick(requireView().findViewById<View>(R.id.ll_hb), object : SMRxUtils.OnEvent {
      override fun onEventClick() {
        checkAndRequestPermission(15)
      }

    })

    // 9宫格
    SMRxUtils.doubleClick(requireView().findViewById<View>(R.id.ll_9gg), object : SMRxUtils.OnEvent {
      override fun onEventClick() {
        // Opens the camera page without the storage check used by the other entries.
        startActivity(
            Intent(
                requireActivity(), SMHomeCameraActivity::class.java
            )
        )
      }

    })

    //  印刻随影

    // 印刻随影-step1-模板
    SMRxUtils.doubleClick(requireView().findViewById<View>(R.id.fl_xksy), object : SMRxUtils.OnEvent {
      override fun onEventClick() {
        startActivity(
            Intent(
                requireActivity(), SMHomeCameraActivity::class.java
            )
        )
      }

    })

    // 贴纸-更多
    SMRxUtils.doubleClick(requireView().findViewById<View>(R.id.tv_jmtz_more), object : SMRxUtils.OnEvent {
      override fun onEventClick() {
        // edit_more_type 1 selects the sticker listing; the watermark "more" link passes 2 to the
        // same activity.
        startActivity(
            Intent(
                requireActivity(), StickerWatermarkActivity::class.java
            )
                .putExtra("edit_more_type", 1)
        )
      }

    })
    // Four spans, so the four stickers fill a single row; setting VERTICAL keeps the grid's
    // default direction.
    val stickerManager: LinearLayoutManager = GridLayoutManager(
        requireActivity(), 4
    )
    stickerManager.orientation = LinearLayoutManager.VERTICAL
    requireView().findViewById<RecyclerView>(R.id.recycler_jmtz_list).layoutManager = stickerManager
    requireView().findViewById<RecyclerView>(R.id.recycler_jmtz_list).adapter = editStickerAdapter

    // Position and item are ignored: every sticker routes to code 14.
    editStickerAdapter.setOnItemClickListener { _, _, _ ->
      checkAndRequestPermission(14)
    }

    // Hands stickerDatas itself to the adapter as its data list.
    editStickerAdapter.setNewInstance(stickerDatas)

    // 印刻随影-更多
    SMRxUtils.doubleClick(requireView().findViewById<View>(R.id.tv_xksy_more), object : SMRxUtils.OnEvent {
      override fun onEventClick() {
        startActivity(
            Intent(
                requireActivity(), StickerWatermarkActivity::class.java
            )
                .putExtra("edit_more_type", 2)
        )
      }

    })

    // Three spans, matching the three watermark templates.
    val markManager: LinearLayoutManager = GridLayoutManager(
        requireActivity(), 3
    )
    markManager.orientation = LinearLayoutManager.VERTICAL
    requireView().findViewById<RecyclerView>(R.id.recycler_xksy_list).layoutManager = markManager
    requireView().findViewById<RecyclerView>(R.id.recycler_xksy_list).adapter = editWatermarkAdapter

    // Every template opens the camera page, with no permission check and no template passed along.
    editWatermarkAdapter.setOnItemClickListener { _, _, _ ->
      startActivity(
          Intent(
              requireActivity(), SMHomeCameraActivity::class.java
          )
      )
    }

    editWatermarkAdapter.setNewInstance(watermarkDatas)
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)

    // Fires on show/hide transactions, not on resume, so this covers returning to the tab.
    if (!hidden) setEditVip()
  }

  override fun onResume() {
    super.onResume()

    setEditVip()
  }

  private fun setEditVip() {
  }
}
