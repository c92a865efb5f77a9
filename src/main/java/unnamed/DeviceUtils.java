package unnamed;

import android.os.Build;

import java.util.Locale;

public abstract class DeviceUtils {
    /**
     * Case-insensitive match against either the manufacturer or the brand.
     */
    public static boolean matchesManufacturerOrBrand(String str) {
        String str5 = Build.MANUFACTURER;
        str5.getClass();
        if (!str5.equalsIgnoreCase(str)) {
            String str6 = Build.BRAND;
            str6.getClass();
            if (!str6.equalsIgnoreCase(str)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isUnisocDevice() {
        // SOC_MANUFACTURER exists only from API 31, so older devices rely on the hardware-name
        // checks below.
        if (Build.VERSION.SDK_INT >= 31 && "Spreadtrum".equalsIgnoreCase(Build.SOC_MANUFACTURER)) {
            return true;
        }
        String str = Build.HARDWARE;
        str.getClass();
        Locale locale = Locale.ROOT;
        String lowerCase2 = str.toLowerCase(locale);
        lowerCase2.getClass();
        if (StringChecks.startsWith(lowerCase2, "ums", false)) {
            return true;
        }
        // The "sp" hardware prefix counts only on devices whose manufacturer or brand is Itel.
        if (matchesManufacturerOrBrand("Itel")) {
            String lowerCase3 = str.toLowerCase(locale);
            lowerCase3.getClass();
            if (StringChecks.startsWith(lowerCase3, "sp", false)) {
                return true;
            }
        }
        return false;
    }
}
