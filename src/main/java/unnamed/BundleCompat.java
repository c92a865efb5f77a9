/*
 * Reads a Parcelable from a Bundle and returns it only if it is an instance of the given class,
 * otherwise null.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

public abstract class BundleCompat
{
    public static Object getParcelable(final Bundle bundle, final String s, final Class clazz)
    {
        if (Build.VERSION.SDK_INT >= 34)
        {
            return Api34Impl.getParcelable(bundle, s, clazz);
        }
        // Below API 34 the untyped lookup runs and isInstance filters it, so a missing key or a
        // wrong type both give null.
        final Parcelable parcelable = bundle.getParcelable(s);
        if (!clazz.isInstance(parcelable)) return null;
        return parcelable;
    }
}
