/*
 * Renders a tinted icon with a label for either a bare category or a post. Both cases use the
 * category's icon and color resources, resolved through BaseApplication.
 */
package com.brarora.androidapp.krush.presentation.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Post
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import kotlinx.android.synthetic.main.view_category.view.*

class CategoryView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        inflate(context, R.layout.view_category, this)
    }

    // A plain category shows its localized name and hides the arrow.
    fun setup(category: Category) {
        categoryIcon.setImageDrawable(BaseApplication.getDrawable(category.iconRes))
        categoryName.text = BaseApplication.getString(category.stringRes)
        categoryIcon.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(category.colorRes))
        arrow.visibility = View.GONE
    }

    // A post shows its goal name as free text instead of the category's string resource, and it
    // shows the arrow.
    fun setup(post: Post) {
        categoryIcon.setImageDrawable(BaseApplication.getDrawable(post.category.iconRes))
        categoryName.text = post.goalName
        categoryIcon.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(post.category.colorRes))
        arrow.visibility = View.VISIBLE
    }
}
