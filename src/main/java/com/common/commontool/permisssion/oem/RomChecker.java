/*
 * Static device checks: whether the manufacturer belongs to one of two fixed brand sets, and
 * whether the API level falls in the 21–22 range.
 */
package com.common.commontool.permisssion.oem;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class RomChecker {

    private static Set<String> xiaomiAndMeizuSet = null;
    private static Set<String> oemBrandSet = null;
    private static String[] xiaomiAndMeizu =  new String[]{ "XIAOMI", "MEIZU" };
    private static String[] oemBrands = new String[]{ "XIAOMI", "MEIZU", "OPPO" };
    static {
        // The arrays are copied into HashSets once, at class load, so each check is one contains
        // lookup; the match is exact and case-sensitive on the value getManufacturer returns.
        xiaomiAndMeizuSet = new HashSet<String >(Arrays.asList(xiaomiAndMeizu));
        oemBrandSet = new HashSet<String >(Arrays.asList(oemBrands));
    }

    public static boolean isXiaomiOrMeizu() {
        return xiaomiAndMeizuSet.contains(SettingsIntent.getManufacturer());
    }

    public static boolean isLollipop() {
        // True only for API 21 and 22, since M is 23; for example 22 gives true and 23 gives
        // false.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                && (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M);
    }

    public static boolean isOemLollipopRom() {
        // Needs both a brand match from the larger set and the 21–22 API range.
        return oemBrandSet.contains(SettingsIntent.getManufacturer()) && isLollipop();
    }
}
