/*
 * Defines the fixed set of interest categories, each pairing a label string, an icon drawable and
 * a color resource. The companion get lists the visible entries, and toString resolves the label
 * through BaseApplication.
 */
package com.brarora.androidapp.krush.domain.model

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication

enum class Category(
    val stringRes: Int,
    val iconRes: Int,
    val colorRes: Int,
    val hidden: Boolean = false
) {
    FITNESS(R.string.interest_fitness, R.drawable.ic_dumbell, R.color.category_fitness),
    READING(R.string.interest_reading, R.drawable.ic_reading, R.color.category_reading),
    MINDFULNESS(R.string.interest_mindfulness, R.drawable.ic_meditation, R.color.category_mindfulness),
    BUSINESS(R.string.interest_business, R.drawable.ic_business, R.color.category_business),
    SOCIAL_SKILLS(R.string.interest_social_skills, R.drawable.ic_social_skills, R.color.category_social_skills),
    HABITS(R.string.interest_habits, R.drawable.ic_habits, R.color.category_habits),
    PROJECTS(R.string.interest_projects, R.drawable.ic_projects, R.color.category_projects),
    DATING(R.string.interest_dating, R.drawable.ic_dating, R.color.category_dating),
    HEALTH(R.string.interest_health, R.drawable.ic_like, R.color.category_health),
    ATHLETICS(R.string.interest_athletics, R.drawable.ic_athletics, R.color.category_athletics),
    MENTAL_HEALTH(R.string.interest_mental_health, R.drawable.ic_brain, R.color.category_mental_health),
    MARTIAL_ARTS(R.string.interest_martial_arts, R.drawable.ic_martial_arts, R.color.category_martial_arts),
    EDUCATION(R.string.interest_education, R.drawable.ic_education, R.color.category_education),
    LIFESTYLE(R.string.interest_lifestyle, R.drawable.ic_lifestyle, R.color.category_lifestyle),
    NEW_SKILL(R.string.interest_new_skill, R.drawable.ic_new_skill, R.color.category_new_skill),
    /**
     * NONE carries -1 in place of the string and icon resources and is marked hidden, so get
     * leaves it out.
     */
    NONE(-1, -1, R.color.translucent, hidden = true);

    /**
     * Printing a category yields the text of its string resource rather than the constant name.
     */
    override fun toString() = BaseApplication.getString(stringRes)

    companion object {
        // Keeps declaration order and drops hidden entries, giving the 15 categories from FITNESS
        // to NEW_SKILL.
        fun get() = values().filter { !it.hidden }
    }
}
