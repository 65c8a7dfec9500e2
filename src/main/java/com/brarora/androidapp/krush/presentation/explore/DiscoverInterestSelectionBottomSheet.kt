/*
 * Shows every category as a toggle pill in centered, wrapping rows. The Add button is enabled only
 * while at least one pill is selected. Tapping it hands the selection to the callback and
 * dismisses the sheet.
 */
package com.brarora.androidapp.krush.presentation.explore

import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.presentation.brisk.base.BaseBottomSheetDialogFragment
import com.brarora.androidapp.krush.presentation.brisk.view.BouncyButtonView
import com.brarora.androidapp.krush.presentation.brisk.view.TogglePillAdapter
import com.brarora.androidapp.krush.util.brisk.tools.debounce
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

/**
 * Tapping Add passes the current selection to onInterestsSelected, then closes the sheet. The default
 * gives the no-argument constructor the framework uses to re-create a shown sheet.
 */
class DiscoverInterestSelectionBottomSheet(private val onInterestsSelected: (List<Category>) -> Unit = {})
    : BaseBottomSheetDialogFragment(R.layout.bottom_sheet_discover_interests) {

    // The adapter is created with the fragment, so it holds data and a selection before any view
    // exists. It reports each selection change to onInterestsChanged.
    private val interestsAdapter = TogglePillAdapter(this::onInterestsChanged)

    init {
        // Filling the adapter at construction lets setSelectedCategories be called before the
        // sheet is shown.
        interestsAdapter.setData(Category.get().toList())
    }

    override fun setup() {
        // Starts the button in the state that matches a selection made before the view was
        // created.
        view!!.findViewById<BouncyButtonView>(R.id.btAdd).isEnabled = interestsAdapter.selection.isNotEmpty()
    }

    override fun setupViews() {
        view!!.findViewById<RecyclerView>(R.id.interests).apply {
            layoutManager = FlexboxLayoutManager(requireContext()).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
                flexWrap = FlexWrap.WRAP
            }
            adapter = interestsAdapter

        }
    }

    override fun attachListeners() {
        view!!.findViewById<BouncyButtonView>(R.id.btAdd).setOnClickListener {
            debounce {
                // The callback receives the selection as it is at tap time, and the sheet closes
                // right after.
                onInterestsSelected(interestsAdapter.selection)
                dismiss()
            }
        }
    }

    fun setSelectedCategories(categories: List<Category>) {
        interestsAdapter.setSelection(categories)
    }

    private fun onInterestsChanged(categories: List<Category>) {
        // Keeps the button in step with each later selection change, which needs the view to
        // exist.
        view!!.findViewById<BouncyButtonView>(R.id.btAdd).isEnabled = categories.isNotEmpty()
    }


}
