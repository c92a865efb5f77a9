/*
 * Finds the activities declared in the app's own manifest whose classes implement UsesScanner and
 * returns their class names. It returns the single wildcard "*" when the manifest lists no
 * activities, when none of them match, or when any exception occurs during the lookup.
 */
package cz.teltevio.barcodescanner.model

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

object ScannerActivityUtils {

    private const val TAG = "ScannerActivityUtils"

    /**
     * Finds the activities of the context's package that implement [UsesScanner].
     *
     * @param context The context whose package is inspected.
     * @return An array of fully qualified activity class names, or a wildcard if none are found.
     */
    fun getScannerActivities(context: Context): Array<String> {
        val appPackage = context.packageName
        try {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES)
            val activities = packageInfo.activities

            if (activities == null) {
                Log.w(TAG, "No activities found in manifest for package $appPackage. Falling back to wildcard.")
                return arrayOf("*")
            }

            // Class.forName loads each declared activity class. If any one class fails to load,
            // the exception aborts the whole lookup and the catch returns "*"; that entry is not
            // just skipped.
            val foundActivityClasses = activities.mapNotNull { it.name }.map { Class.forName(it) }

            // isAssignableFrom also matches classes that inherit UsesScanner through a superclass.
            val scannerActivityClasses = foundActivityClasses.filter { clazz ->
                UsesScanner::class.java.isAssignableFrom(clazz)
            }

            val scannerActivityNames = scannerActivityClasses.map { it.name }.toTypedArray()

            if (scannerActivityNames.isEmpty()) {
                Log.w(TAG, "No activities implement 'UsesScanner' interface. Falling back to wildcard to associate with all activities.")
                return arrayOf("*")
            }

            Log.d(TAG, "Found scanner activities: ${scannerActivityNames.joinToString()}")
            return scannerActivityNames

        } catch (e: Exception) {
            Log.e(TAG, "Error finding scanner activities for package $appPackage. Falling back to wildcard.", e)
            return arrayOf("*")
        }
    }
}
