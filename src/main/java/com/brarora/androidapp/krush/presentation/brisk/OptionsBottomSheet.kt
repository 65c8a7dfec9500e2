/*
 * A bottom sheet that lists OptionView rows under an optional title and subtitle. setupWith
 * applies the content at once when the view exists. Otherwise it stores it in
 * pendingSetupOperation, which setup() runs after the base setup. show uses cacheTag as the
 * fragment tag.
 */
package com.brarora.androidapp.krush.presentation.brisk

import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseBottomSheetDialogFragment
import com.brarora.androidapp.krush.util.brisk.tools.getKsuid
import com.brarora.androidapp.krush.util.brisk.tools.setVisibleIf

class OptionsBottomSheet(private val cacheTag: String = getKsuid()) :
    BaseBottomSheetDialogFragment(R.layout.bottom_sheet_options) {

  /**
   * Holds only the most recent deferred setup, so a second setupWith before the view exists
   * replaces the first. It is not cleared after running, so every later setup() call applies it
   * again.
   */
  private var pendingSetupOperation: (() -> Unit)? = null

  override fun setup() {
    super.setup()
    pendingSetupOperation?.invoke()
  }

  private fun applySetup(
      @StringRes titleRes: Int?,
      @StringRes subtitleRes: Int?,
      options: List<OptionButton>,
  ) {
    // A null resource hides that text view. setText below runs only for the non-null ones.
    view!!.findViewById<TextView>(R.id.title).setVisibleIf(titleRes != null)
    view!!.findViewById<TextView>(R.id.subtitle).setVisibleIf(subtitleRes != null)

    titleRes?.let { view!!.findViewById<TextView>(R.id.title).setText(it) }
    subtitleRes?.let { view!!.findViewById<TextView>(R.id.subtitle).setText(it) }

    // Clearing first makes each apply replace the rows rather than append. For example, applying 3
    // options and then 2 leaves 2 rows.
    view!!.findViewById<LinearLayout>(R.id.optionsHost).removeAllViews()
    options.forEach { spec ->
      view!!
          .findViewById<LinearLayout>(R.id.optionsHost)
          .addView(
              OptionView(requireContext()).apply {
                setup(
                    optionButton = spec,
                    parent = this@OptionsBottomSheet,
                )
              })
    }
  }

  fun setupWith(
      options: List<OptionButton>,
      @StringRes titleRes: Int? = null,
      @StringRes subtitleRes: Int? = null,
  ) {
    // Before the view exists, the setup is deferred until setup() runs
    if (view?.findViewById<LinearLayout>(R.id.optionsHost) != null) {
      applySetup(titleRes, subtitleRes, options)
    } else {
      pendingSetupOperation = { applySetup(titleRes, subtitleRes, options) }
    }
  }

  fun show(fragmentManager: FragmentManager) {
    super.show(fragmentManager, cacheTag)
  }
}
