package cz.teltevio.barcodescanner

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import cz.teltevio.barcodescanner.model.UsesScanner

/**
 * A utility object for finding Activities in the host application that implement
 * the [UsesScanner] interface.
 */
internal object ScannerActivityUtils {
    private const val TAG = "ScannerActivityUtils"

    /**
     * Inspects the application's AndroidManifest to find all Activities that implement the
     * [UsesScanner] interface.
     *
     * If no activities implementing the interface are found, or if an error occurs, it logs a
     * warning/error and returns an array containing a single wildcard string ("*"), which
     * stands for all application Activities.
     *
     * @param context The Context used to access PackageManager.
     * @return An array of fully qualified Activity class names implementing [UsesScanner],
     *         or `["*"]` as a fallback.
     */
    fun getScannerActivities(context: Context): Array<String> {
        val packageName = context.packageName
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)

            val activities = packageInfo.activities
            // Null when the manifest declares no activities.
            if (activities == null) {
                Log.w(TAG, "No activities found in manifest for package $packageName. Falling back to wildcard.")
                return arrayOf("*")
            }

            // Class.forName loads every declared activity class. If any one fails to load, the
            // whole lookup falls back to the wildcard below instead of skipping that class.
            // Activities without a name are dropped first.
            val implementingActivities = activities.mapNotNull { it.name }
                .map { className -> Class.forName(className) }
                .filter { UsesScanner::class.java.isAssignableFrom(it) }
                .map { it.name }
                .toTypedArray()

            if (implementingActivities.isEmpty()) {
                Log.w(TAG, "No activities implement 'UsesScanner' interface. Falling back to wildcard to associate with all activities.")
                arrayOf("*")
            } else {
                Log.d(TAG, "Found scanner activities: ${implementingActivities.joinToString()}")
                implementingActivities
            }
        } catch (e: Exception) {
            // Any failure, such as the package or a class not being found, yields the wildcard
            // rather than an exception, so callers always get a non-empty array.
            Log.e(TAG, "Error finding scanner activities for package $packageName. Falling back to wildcard.", e)
            arrayOf("*")
        }
    }
}
