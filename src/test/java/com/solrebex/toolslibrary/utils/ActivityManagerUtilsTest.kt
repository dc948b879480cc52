/*
 * Checks the ActivityManagerUtils stack: the last added activity is current, and finishing by
 * class, instance, predicate or all marks the matching activities as finishing. Activities
 * finished by instance, with no argument or all at once drop out of lookups.
 */
package com.solrebex.toolslibrary.utils

import android.app.Activity
import androidx.activity.ComponentActivity
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ActivityManagerUtilsTest {

    @Test fun keepsTheActivityStackAndFinishesByClassFilterOrAll() {
        val manager = ActivityManagerUtils.getActivityManager()
        // The manager is a shared singleton, so the stack is first emptied of activities left by
        // other tests.
        manager.finishAllActivity()
        // create() alone is enough for the manager; the activities are never resumed.
        fun build(type: Class<out Activity>) = Robolectric.buildActivity(type).create().get()
        val plain = build(Activity::class.java)
        val component = build(ComponentActivity::class.java)
        listOf(plain, component).forEach(manager::addActivity)
        assertSame(component, manager.currentActivity())
        assertEquals(ComponentActivity::class.java.name, manager.currentActivityName())
        assertSame(plain, manager.getActivity(Activity::class.java.name))
        // Finishing by class leaves the plain Activity running; the next call finishes the
        // instance by reference, after which plain is current.
        manager.finishActivity(ComponentActivity::class.java)
        assertTrue(component.isFinishing)
        assertFalse(plain.isFinishing)
        manager.finishActivity(component)
        assertSame(plain, manager.currentActivity())
        // With no argument, the current activity is finished, and its name lookup then gives null.
        manager.finishActivity()
        assertTrue(plain.isFinishing)
        assertNull(manager.getActivity(Activity::class.java.name))
        val next = build(Activity::class.java)
        val other = build(ComponentActivity::class.java)
        listOf(next, other).forEach(manager::addActivity)
        // Only activities matching the predicate are finished.
        manager.finishAllActivityTarget { it is ComponentActivity }
        assertTrue(other.isFinishing)
        assertFalse(next.isFinishing)
        manager.finishAllActivity()
        assertTrue(next.isFinishing)
        assertNull(manager.getActivity(Activity::class.java.name))
        // an emptied stack has no current activity, and finishing it does nothing
        assertNull(manager.currentActivity())
        assertEquals("", manager.currentActivityName())
        manager.finishActivity()
    }
}
