/*
 * Language-pair picker shown as a DialogFragment: the TranslationViewModel's list fills two
 * single-choice lists, clicks change only a pending pair, and confirm copies that pair into the
 * kept fields and reports it to the listener. Each time the view is built, the pending pair is
 * reset from the kept one.
 */
package com.xw.camera.appreciatebeauty.ui.translation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.xw.camera.appreciatebeauty.R
import com.xw.camera.appreciatebeauty.viewmodel.TranslationViewModel

/**
 * 选择翻译语言：左边源语言，右边目标语言。
 * The no-arg constructor lets the FragmentManager recreate it; a recreated one has no ViewModel
 * and no listener, so it closes itself.
 */
class SMTranslationDialog() : DialogFragment() {

    interface OnSelectContentListener {
        fun sure(from: String, to: String, fromTxt: String, toTxt: String)
    }

    private var viewModel: TranslationViewModel? = null
    private var listener: OnSelectContentListener? = null

    // The last confirmed pair, kept across shows.
    private var from = "auto"
    private var to = "en"
    private var fromTxt = "自动检测"
    private var toTxt = "英语"

    // The pair chosen in the lists while the dialog is open; cancel drops it.
    private var chosenFrom = SMTranslationBean(fromTxt, from)
    private var chosenTo = SMTranslationBean(toTxt, to)

    constructor(activity: FragmentActivity, viewModel: TranslationViewModel) : this() {
        this.viewModel = viewModel
    }

    fun showDialog(fragmentManager: FragmentManager) {
        // Showing after the FragmentManager has saved state throws IllegalStateException, and so
        // does showing an instance that is already added, so both cases are skipped silently.
        if (isAdded || fragmentManager.isStateSaved) return
        show(fragmentManager, "SMTranslationDialog")
    }

    fun setOnSelectButtonListener(listener: OnSelectContentListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_translation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vm = viewModel
        if (vm == null) {
            // The AllowingStateLoss variant cannot throw when the state is already saved.
            dismissAllowingStateLoss()
            return
        }
        view.findViewById<TextView>(R.id.tv_translation_cancel).setOnClickListener { dismiss() }
        // Resetting here discards a pick made during a cancelled earlier show; otherwise confirm
        // could commit that old pick.
        chosenFrom = SMTranslationBean(fromTxt, from)
        chosenTo = SMTranslationBean(toTxt, to)
        view.findViewById<TextView>(R.id.tv_translation_sure).setOnClickListener {
            from = chosenFrom.code
            fromTxt = chosenFrom.name
            to = chosenTo.code
            toTxt = chosenTo.name
            listener?.sure(from, to, fromTxt, toTxt)
            dismiss()
        }
        vm.getTranslations()
        // LiveData gives a new observer its latest value once the view lifecycle is started, so a
        // list set by the call above is not missed; each new list rebuilds both adapters and
        // re-checks the confirmed codes.
        vm.translationList.observe(viewLifecycleOwner) { list ->
            // The empty entries at both ends cannot be chosen.
            bindList(view.findViewById(R.id.rv_from), list, from) { chosenFrom = it }
            bindList(view.findViewById(R.id.rv_to), list, to) { chosenTo = it }
        }
    }

    private fun bindList(
        listView: ListView,
        list: List<SMTranslationBean>,
        selected: String,
        onChoose: (SMTranslationBean) -> Unit
    ) {
        val adapter = object : ArrayAdapter<String>(
            requireContext(), android.R.layout.simple_list_item_single_choice, list.map { it.name }
        ) {
            // The ListAdapter contract requires false here whenever isEnabled can return false for
            // some row.
            override fun areAllItemsEnabled(): Boolean = false

            override fun isEnabled(position: Int): Boolean = list[position].code.isNotEmpty()
        }
        listView.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        listView.adapter = adapter
        // indexOfFirst gives -1 when no bean has the confirmed code, and then nothing is checked
        // or scrolled.
        val index = list.indexOfFirst { it.code == selected }
        if (index >= 0) {
            listView.setItemChecked(index, true)
            // Scrolls so the row above the checked one is at the top: index 5 puts row 4 first,
            // and index 0 stays at row 0.
            listView.setSelection(maxOf(0, index - 1))
        }
        // Only the pending choice changes here; the kept fields change only on confirm.
        listView.setOnItemClickListener { _, _, position, _ ->
            if (adapter.isEnabled(position)) onChoose(list[position])
        }
    }
}
