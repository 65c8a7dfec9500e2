/*
 * Inserts a goal whose media is a local image file, opens GoalDetailsActivity on it and taps the
 * image in the first row. It checks that PreviewImageActivity gets the image's Uri string, then
 * sends raw touch events to the preview view: a short drag leaves it open and a long one finishes
 * it.
 */
package com.brarora.androidapp.krush.presentation.view

import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.krush.Fixtures
import com.brarora.androidapp.krush.Host
import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.domain.model.Category
import com.brarora.androidapp.krush.domain.model.Goal
import com.brarora.androidapp.krush.domain.model.GoalDuration
import com.brarora.androidapp.krush.domain.model.GoalOngoing
import com.brarora.androidapp.krush.domain.model.Media
import com.brarora.androidapp.krush.domain.model.MediaType
import com.brarora.androidapp.krush.domain.model.Visibility
import com.brarora.androidapp.krush.domain.repository.GoalRepository
import com.brarora.androidapp.krush.presentation.goaldetails.GoalDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A tapped MediaView image opens full screen, and a swipe closes it. */
@RunWith(RobolectricTestRunner::class)
class PreviewImageTest {

    @Before
    fun setUp() = Fixtures.reset()

    @Test
    fun tappedImageOpensPreviewThatSwipeCloses() {
        val ada = Fixtures.signUp("ada")
        // Writes 16 bytes so the file exists; the test only checks that the Uri string reaches the
        // preview as it is.
        val image = Uri.fromFile(File(Host.app.filesDir, "finish.png").apply { writeBytes(ByteArray(16)) }).toString()
        // The goal's media is the image, which is what the first row of the details list shows in
        // R.id.media.
        val goal = Goal(ada.uuid, ada.handle, ada.picture, "Run a marathon", Media(image, MediaType.IMAGE), emptyMap(),
            GoalDuration.ONE_MONTH.period, completionStatus = GoalOngoing, category = Category.FITNESS, posts = emptyList(),
            likes = hashSetOf(), comments = hashSetOf(), visibility = Visibility.PUBLIC, lastPostTimestamp = 0L)
        GoalRepository.default.insert(goal).blockingAwait()
        val details = Host.start<GoalDetailsActivity>(GoalDetailsActivity.newInstance(goal.uuid))
        val list = details.findViewById<RecyclerView>(R.id.rvGoalDetails)
        // Row 0 only exists once the list has been laid out and bound.
        Host.waitUntil { list.findViewHolderForAdapterPosition(0) != null }

        Host.tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.media))
        val preview = Host.follow<PreviewImageActivity>(details)
        // The preview gets the same Uri string under the "image" extra.
        assertEquals(image, preview.intent.getStringExtra("image"))

        // A drag down most of the screen's height.
        val view = preview.findViewById<View>(R.id.preview)
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; x stays at
        // 100 and only y changes.
        fun touch(action: Int, y: Float) = view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 10f)
        // With a view height of 1000 px this moves to y = 310, a 300 px drag, which must not close
        // the preview.
        touch(MotionEvent.ACTION_MOVE, 10f + view.height * 0.3f)
        assertFalse(preview.isFinishing)
        // The same view moved to y = 910, a 900 px drag, finishes it; the closing point lies
        // between 30 % and 90 % of the height.
        touch(MotionEvent.ACTION_MOVE, 10f + view.height * 0.9f)
        assertTrue(preview.isFinishing)
    }
}
