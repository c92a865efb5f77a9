package cz.teltevio.start

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * Looks at the app as its user does in the Robolectric host: waits for the screen to settle,
 * reads the texts it shows and takes screenshots. Used by the start command and by the tests.
 */
object Screen {

    /** Runs the main looper until [condition] holds, while network calls finish on their threads. */
    fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    /** The dialogs (message sheets, alerts) that are showing now. */
    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The texts the activity and its open dialogs show, one line per visible text or field. */
    fun texts(activity: Activity): List<String> =
        (listOf(activity.window.decorView) + dialogs().mapNotNull { it.window?.decorView }).flatMap { texts(it) }

    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        val own = when (view) {
            is TextInputLayout -> listOfNotNull(view.hint?.let { "[$it]" })
            is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            else -> emptyList()
        }
        val children = (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } }
        return own + children.orEmpty()
    }

    /** Draws the activity's window (and a dialog on top, if one is showing) into a PNG file. */
    fun screenshot(activity: Activity, path: String): File {
        val root = dialogs().lastOrNull()?.window?.decorView ?: activity.window.decorView
        val base = activity.window.decorView
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        base.draw(canvas)
        if (root !== base) {
            canvas.translate(0f, (base.height - root.height).toFloat().coerceAtLeast(0f))
            root.draw(canvas)
        }
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
