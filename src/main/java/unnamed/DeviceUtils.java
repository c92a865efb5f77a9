/*
 * Identifies the device vendor and chipset from android.os.Build fields.
 * matchesManufacturerOrBrand compares a name, ignoring case, against the manufacturer first and
 * then the brand. isUnisocDevice checks three things in turn: the SoC manufacturer on API 31 and
 * later, a hardware-name prefix, and an Itel-only hardware prefix.
 */
package unnamed;

import android.os.Build;

import java.util.Locale;

public abstract class DeviceUtils {
    public static boolean matchesManufacturerOrBrand(String name) {
        String manufacturer = Build.MANUFACTURER;
        // The getClass() calls throw NullPointerException if the Build field is null, so they act
        // as non-null checks.
        manufacturer.getClass();
        if (!manufacturer.equalsIgnoreCase(name)) {
            String brand = Build.BRAND;
            brand.getClass();
            if (!brand.equalsIgnoreCase(name)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUnisocDevice() {
        // SOC_MANUFACTURER exists only from API 31, so the version test must run first; putting
        // the literal on the left keeps a null field from throwing.
        if (Build.VERSION.SDK_INT >= 31 && "Spreadtrum".equalsIgnoreCase(Build.SOC_MANUFACTURER)) {
            return true;
        }
        String hardware = Build.HARDWARE;
        hardware.getClass();
        Locale locale = Locale.ROOT;
        // Locale.ROOT makes lowercasing independent of the device locale, so "UMS" becomes "ums"
        // even under a Turkish locale.
        String lowerHardware = hardware.toLowerCase(locale);
        lowerHardware.getClass();
        if (StringChecks.startsWith(lowerHardware, "ums", false)) {
            return true;
        }
        // The shorter "sp" prefix counts only when the manufacturer or brand matches Itel.
        if (matchesManufacturerOrBrand("Itel")) {
            String lowerItelHardware = hardware.toLowerCase(locale);
            lowerItelHardware.getClass();
            if (StringChecks.startsWith(lowerItelHardware, "sp", false)) {
                return true;
            }
        }
        return false;
    }
}
