/*
 * Splits integer version codes into major, feature and patch numbers and decides whether an update
 * is immediate.
 */
package nl.symevan.oce.enterprise.updates;

public final class UpdateUtils {

    private UpdateUtils() {

    }

    public static boolean isVersionImmediate(int updateVersionCode, int installedVersionCode) {
        int[] updateCodeParts = getVersions(updateVersionCode);
        int[] installedCodeParts = getVersions(installedVersionCode);

        // Only major and feature are compared. A patch-only rise, such as 1203046 over 1203045,
        // returns false, while 1204000 over 1203045 returns true because feature 4 > 3.
        return updateCodeParts[0] > installedCodeParts[0] || updateCodeParts[1] > installedCodeParts[1];
    }

    static int[] getVersions(int versionCode) {
        int[] parts = new int[3];
        final String versionCodeString = Integer.toString(versionCode);

        // Takes the last seven digits as 2+2+3, so 1203045 gives major 12, feature 3 and patch 45.
        // A code with fewer than seven digits makes substring throw.
        final String patch = versionCodeString.substring(versionCodeString.length() - 3);
        final String feature = versionCodeString.substring(versionCodeString.length() - 5, versionCodeString.length() - 3);
        final String major = versionCodeString.substring(versionCodeString.length() - 7, versionCodeString.length() - 5);

        int majorInt = Integer.parseInt(major);
        int featureInt = Integer.parseInt(feature);
        int patchInt = Integer.parseInt(patch);
        parts[0] = majorInt;
        parts[1] = featureInt;
        parts[2] = patchInt;
        return parts;
    }
}
