package nl.symevan.oce.enterprise.sysinfo;

import android.os.Build;

import nl.symevan.oce.enterprise.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static build metadata from BuildConfig; only the device name is read from android.os.Build.
 */
public final class SysInfo{
    private SysInfo(){}

    public static String getBuildDate(){ 
        // The build's epoch-millisecond instant. The result depends on the device time zone, so the same
        // build shows different strings in different zones.
        Date buildDate = new Date(BuildConfig.TIMESTAMP);
        // Always 12 digits: year, month, day, hour (24h), minute.
        String  dateFormat = "yyyyMMddHHmm";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

        return sdf.format(buildDate);
    }

    public static String getBuildNumber(){ 
        return Integer.toString(BuildConfig.VERSION_CODE);
    }

    public static String getDeviceName(){ 
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getVersionNumber(){ 
        return BuildConfig.VERSION_NAME;
    }

}
