/*
 * Fragment that only inflates the loading layout through BaseFragment.
 */
package com.brarora.androidapp.krush.presentation.main

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseFragment

class LoadingFragment : BaseFragment(R.layout.fragment_loading) {
}
