package cz.teltevio.app

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import cz.teltevio.app.connections.ConnectionManager
import cz.teltevio.barcodescanner.model.ScannerManager
import cz.teltevio.stubs.helios.HeliosStandIn
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

// What several tests share: the stand-in around each test, the app's launch, the device, and
// finding screens and views as the user meets them.

private val app get() = ApplicationProvider.getApplicationContext<Application>()

/** Runs a Helios stand-in around each test of the class that extends it. */
abstract class StandInTest {
    protected lateinit var standIn: HeliosStandIn

    @Before
    fun startStandIn() {
        forgetFileProviderRoots()
        standIn = HeliosStandIn.start()
    }

    @After
    fun stopStandIn() = standIn.stop()
}

/**
 * Every test gets a new data directory in the same JVM, but FileProvider keeps the roots it
 * read first; forgetting them lets a message sheet store its screenshot (BaseActivity.showMessage).
 */
fun forgetFileProviderRoots() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

/** The connection profiles, stored as the app stores them. */
val connectionManager get() = ConnectionManager(PreferenceManager.getDefaultSharedPreferences(app), Gson())

/** A device by [manufacturer]; ScannerManager keeps its scanner per process, so it picks afresh. */
fun device(manufacturer: String) {
    ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", manufacturer)
    ReflectionHelpers.setStaticField(ScannerManager::class.java, "scannerInstance", null)
}

/** Starts the app as Android does, from its launcher entry. */
fun launchApp(): ActivityScenario<Activity> = ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

/** The screen [from] started comes to the front; [from] stops meanwhile, as on a device. */
fun <A : Activity> next(from: ActivityScenario<*>): ActivityScenario<A> {
    val intent = shadowOf(app).nextStartedActivity
    from.moveToState(Lifecycle.State.CREATED)
    return ActivityScenario.launch(intent)
}

fun <A : Activity> ActivityScenario<A>.activity(): A {
    lateinit var activity: A
    onActivity { activity = it }
    return activity
}

/** The first view under [root], shown or not, that matches. */
fun find(root: View, match: (View) -> Boolean): View? =
    if (match(root)) root
    else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

fun viewWithText(root: View, text: String): View? = find(root) { it is TextView && it.text.toString() == text }

/** Opens a dropdown and taps its item [text], as the user picks from the list. */
fun pick(activity: Activity, field: AutoCompleteTextView, text: String) {
    field.showDropDown()
    shadowOf(Looper.getMainLooper()).idle()
    val popup = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.last()
    val list = find(popup) { it is ListView } as ListView
    val position = (0 until list.count).first { list.getItemAtPosition(it) == text }
    list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position))
}
