/*
 * Starts CancelationActivity with three reasons. It checks that the list shows their descriptions
 * in the order given. It then taps the second one and checks that the activity ends with RESULT_OK
 * and that same Extra in its result intent.
 */
package com.fenroLix.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenroLix.datamodel.Extra
import com.fenroLix.view.cancelation.CancelationActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CancelationTest {

    @Test
    fun listsTheReasonsInOrderAndReturnsTheTappedOne() {
        val reasons = arrayListOf(Extra("The driver is late"), Extra("I changed my mind"), Extra("Wrong address"))
        val intent = Intent(RuntimeEnvironment.getApplication(), CancelationActivity::class.java)
            .putExtra(CancelationActivity.EXTRA_REASONS, reasons)
        val activity = Robolectric.buildActivity(CancelationActivity::class.java, intent).setup().get()
        // Idling the main looper lets the RecyclerView lay out and bind its rows.
        shadowOf(Looper.getMainLooper()).idle()
        // The activity's whole content is the RecyclerView, so it is the first child of
        // android.R.id.content.
        val list = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as RecyclerView
        // All three rows fit on the test screen, so childCount is 3 and each child is a row
        // TextView.
        assertEquals(reasons.map { it.description }, (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        list.getChildAt(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("DEPRECATION")
        assertEquals(reasons[1], shadowOf(activity).resultIntent.getSerializableExtra(CancelationActivity.EXTRA_REASON))
    }
}
