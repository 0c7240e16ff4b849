package net.ixnotix.prayerbook

import android.app.Activity
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/**
 * Starts the app's activities under Robolectric and destroys them after each test, so that a
 * later test's night-mode change (AppCompat recreates every live activity) can't reach them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val controllers = mutableListOf<ActivityController<*>>()
    val app = RuntimeEnvironment.getApplication()

    fun <T : Activity> controller(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { controllers += it }.setup()

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T = controller(type, intent).get()

    /** Starts the activity that the manifest names as launcher, as the home screen would. */
    fun launchMain(): MainActivity {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        return start(MainActivity::class.java, launch)
    }

    fun prefs() = app.getSharedPreferences("prayer_prefs", 0)

    @After
    fun destroyStarted() = controllers.forEach { it.close() }
}
