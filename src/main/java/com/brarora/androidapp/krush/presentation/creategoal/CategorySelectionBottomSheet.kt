package com.brarora.androidapp.krush.presentation.creategoal

import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.presentation.brisk.base.BaseBottomSheetDialogFragment
import com.brarora.androidapp.krush.presentation.brisk.view.BouncyButtonView
import com.brarora.androidapp.krush.presentation.brisk.view.SingleSelectionPillAdapter
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

/**
 * Bottom sheet dialog which allows the user to select a category
 *
 * @param onSelectionMade Callback on selection complete
 */
class CategorySelectionBottomSheet(private val onSelectionMade: (category: Category) -> Unit) : BaseBottomSheetDialogFragment(R.layout.bottom_sheet_category_selection) {

    /**
     * Holds the latest setup call, made before or after the views existed. setup() replays it on
     * each new view.
     */
    private var setupBlock: (() -> Unit)? = null

    /**
     * This may be called before the view is inflated. In that case the call is deferred. Only the
     * latest call is kept, so a sheet shown again does not replay an older one.
     */
    fun setup(@StringRes titleRes: Int, @StringRes subtitleRes: Int, selection: Category? = null) {
        when (view?.findViewById<TextView>(R.id.title) == null) {
            true -> setupBlock = {
                applySetup(titleRes, subtitleRes, selection)
            }
            else -> setupBlock = {
                applySetup(titleRes, subtitleRes, selection)
            }.also { it() }
        }

    }

    private fun applySetup(@StringRes title: Int, @StringRes subTitle: Int, selection: Category?) {
        view!!.findViewById<TextView>(R.id.title).setText(title)
        view!!.findViewById<TextView>(R.id.subTitle).setText(subTitle)
        interestsAdapter.setSelection(selection)
        // A preset selection enables the button. A null selection leaves the button state
        // unchanged.
        if (selection != null) {
            view!!.findViewById<BouncyButtonView>(R.id.btAdd).isEnabled = true
        }
    }

    override fun setup() {
        super.setup()
        // setupBlock is never cleared, so it runs again on every setup() call.
        setupBlock?.invoke()
    }

    override fun setupViews() {
        view!!.findViewById<RecyclerView>(R.id.interests).let {
            it.layoutManager = FlexboxLayoutManager(requireContext()).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
                flexWrap = FlexWrap.WRAP
            }
            it.adapter = interestsAdapter
        }
    }

    override fun attachListeners() {
        view!!.findViewById<BouncyButtonView>(R.id.btAdd).setOnClickListener {
            debounce {
                // This relies on btAdd being enabled only while a category is selected.
                onSelectionMade(interestsAdapter.getSelection()!!)
                dismiss()
            }
        }
    }

    fun clearSelection() {
        interestsAdapter.setSelection(null)
    }

    private fun onCategorySelected(category: Category?) {
        // Keeps btAdd enabled exactly when a category is selected. Without a view (clearSelection on a
        // dismissed sheet) the layout's disabled btAdd applies.
        view?.findViewById<BouncyButtonView>(R.id.btAdd)?.isEnabled = category != null
    }

    /**
     * The adapter is created with the fragment and holds every category, so selection can be set
     * before any view exists.
     */
    private val interestsAdapter = SingleSelectionPillAdapter(::onCategorySelected).apply {
        setData(Category.get().toList())
    }
}
