package cz.teltevio.start

import android.app.Activity
import android.content.Context
import android.widget.AutoCompleteTextView
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import cz.teltevio.app.R
import cz.teltevio.app.connections.ConnectionManager
import cz.teltevio.app.connections.ConnectionProfile
import cz.teltevio.stubs.helios.HeliosStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (README): runs the Helios stand-in on this machine, stores one connection that
 * points at it (as the connection editor would), launches the manifest's MAIN/LAUNCHER activity the
 * way Android does, prints what the screen shows and writes a screenshot to target/start/.
 * `-Dstart.connection=false` starts with no stored connection.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val standIn = HeliosStandIn.start()
        try {
            val context = ApplicationProvider.getApplicationContext<Context>()
            if (System.getProperty("start.connection", "true").toBoolean()) {
                ConnectionManager(PreferenceManager.getDefaultSharedPreferences(context), Gson())
                    .addConnection(ConnectionProfile(name = "Helios", url = standIn.baseUrl))
            }
            val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            ActivityScenario.launch<Activity>(launcher).use { scenario ->
                scenario.onActivity { activity ->
                    // The server lists load in the background after the connection is picked.
                    Screen.waitFor(10_000) {
                        activity.findViewById<AutoCompleteTextView>(R.id.actv_language).text.isNotEmpty() || Screen.dialogs().isNotEmpty()
                    }
                    println("STANDIN ${standIn.baseUrl}")
                    println("SCREEN ${activity.javaClass.name}")
                    Screen.texts(activity).forEach { println("  $it") }
                    println("SHOT " + Screen.screenshot(activity, "target/start/start.png").absolutePath)
                }
            }
        } finally {
            standIn.stop()
        }
    }
}
