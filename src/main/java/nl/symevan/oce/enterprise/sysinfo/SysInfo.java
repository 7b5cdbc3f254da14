package nl.symevan.oce.enterprise.sysinfo;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static build metadata; every value is fixed in the code except the device name, which is read
 * from android.os.Build.
 */
public final class SysInfo{
    private SysInfo(){}

    public static String getBuildDate(){ 
        // Fixed epoch-millisecond instant. The result depends on the device time zone, so the same
        // build shows different strings in different zones.
        Date buildDate = new Date(1588601653286L);
        // Always 12 digits: year, month, day, hour (24h), minute.
        String  dateFormat = "yyyyMMddHHmm";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

        return sdf.format(buildDate);
    }

    public static String getBuildNumber(){ 
                return Integer.toString(211000004); 
    }

    public static String getDeviceName(){ 
                return Build.MANUFACTURER + " " + Build.MODEL; 
    }

    public static String getVersionNumber(){ 
                return "10.0.4"; 
    }

}
