/*
 * Builds AdFox ad request URLs and keeps an lpdid value between app runs. buildFullAdUrl splits
 * the base URL at its "&dl=" part and reads the placement id from the text before it. It then
 * inserts the generated pr and eid1 values, the device-parameter string from buildParamString and
 * the extid pair, and puts the untouched "&dl=" tail back at the end. The lpdid helpers fill URL
 * placeholders and read or write one SharedPreferences entry. One static Random serves all random
 * values.
 */
package ru.welsavia.admodule.api;

import android.content.Context;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdFoxUtils {

    private static final Random random = new Random();
    private static final Pattern placementIdPattern = Pattern.compile("puid30=([\\w]*)&?");

    public static final String PREFIX_DEVICE_TYPE = "dvtp:";
    public static final String PREFIX_ANDROID_DEV_ID = "adid:";
    public static final String PREFIX_ADVERTISING = "advid:";
    public static final String PREFIX_MAC = "mac:";
    public static final String PREFIX_APP_ID = "app:";
    public static final String PREFS_KEY_LPDID = "lpdid";

    private AdFoxUtils() {
    }

    /**
     * baseUrl must contain "&dl=", because otherwise indexOf gives -1 and substring throws.
     * Everything from the first "&dl=" onward is moved to the end of the result.
     */
    public static String buildFullAdUrl(final String baseUrl, final String puid22, final String advertisingId, final String appId, final String androidId, final String dvtp, final String mac) {
        final int dlSignIndex = baseUrl.indexOf("&dl=");
        final String dlParams = baseUrl.substring(dlSignIndex);
        final String baseUrlWithoutDlParams = baseUrl.substring(0, dlSignIndex);

        // Only the text before "&dl=" is searched. For "...&puid30=abc&..." the group is "abc",
        // and "puid30=&" yields an empty id.
        final Matcher matcher = placementIdPattern.matcher(baseUrlWithoutDlParams);
        if (!matcher.find()) {
            throw new RuntimeException("No placement id match found in the base uri");
        }

        final String puid30 = matcher.group(1);
        final String pr = generatePr();
        // eid1 reuses the same pr value that is sent as "&pr=".
        final String eid1 = joinWithColons(puid30, generateRandomId(), pr);
        String eid3 = buildParamString(advertisingId, appId, androidId, dvtp, mac);
        // With no device parameters the key is still sent, as "&eid3=" with an empty value.
        eid3 = (eid3 != null) ? ("&eid3=" + eid3) : ("&eid3=");

        return baseUrlWithoutDlParams + "&pr=" + pr + "&eid1=" + eid1 + eid3 + "&extid_tag=adfox&extid=" + puid22 + dlParams;
    }

    public static String buildLpdidRequestUrl(final String baseUrl) {
        // String.replace swaps every "{{rand}}" for the same single number.
        return baseUrl.replace("{{rand}}", String.valueOf(randomInt()));
    }

    public static String addLpdidToUrl(final String baseUrl, final String lpdid) {
        // lpdid must be non-null, because String.replace throws on a null replacement.
        return baseUrl.replace("{{af_lpdid}}", lpdid);
    }

    public static String getLpdidFromStorage(final Context context) {
        // Returns null until putLpdidToStorage has stored a value.
        return context.getSharedPreferences("adfox_prefs", Context.MODE_PRIVATE).getString(PREFS_KEY_LPDID, null);
    }

    public static void putLpdidToStorage(final Context context, final String lpdid) {
        context.getSharedPreferences("adfox_prefs", Context.MODE_PRIVATE).edit().putString(PREFS_KEY_LPDID, lpdid).apply();
    }

    private static int randomInt() {
        // The range is 0 inclusive to Integer.MAX_VALUE exclusive.
        return random.nextInt(Integer.MAX_VALUE);
    }

    private static String generateRandomId() {
        // This joins the numbers as text, so seconds 1000 and random 42 give "100042".
        return "" + currentTimeSeconds() + randomInt();
    }

    private static String generatePr() {
        // This is a numeric sum, unlike generateRandomId, so seconds 1000 and random 42 give
        // "1042".
        return String.valueOf(currentTimeSeconds() + randomInt());
    }

    private static String joinWithColons(final String first, final String second, final String third) {
        return first + ":" + second + ":" + third;
    }

    /**
     * The order is fixed: device type, Android id, advertising id, MAC, app id, and null or empty
     * inputs are skipped. For dvtp "1" and appId "x" the result is "dvtp:1:app:x". With every
     * input empty the result is null.
     */
    private static String buildParamString(final String advertisingId, final String appId, final String androidId, final String dvtp, final String mac) {
        String str = null;
        if (dvtp != null && !dvtp.isEmpty()) {
            str = PREFIX_DEVICE_TYPE + dvtp + ":";
        }
        if (androidId != null && !androidId.isEmpty()) {
            str = (str != null ? str : "") + PREFIX_ANDROID_DEV_ID + androidId + ":";
        }
        if (advertisingId != null && !advertisingId.isEmpty()) {
            str = (str != null ? str : "") + PREFIX_ADVERTISING + advertisingId + ":";
        }
        if (mac != null && !mac.isEmpty()) {
            str = (str != null ? str : "") + PREFIX_MAC + mac + ":";
        }
        if (appId != null && !appId.isEmpty()) {
            str = (str != null ? str : "") + PREFIX_APP_ID + appId + ":";
        }
        if (str != null) {
            // Drops the colon left after the last entry.
            return str.substring(0, str.length() - 1);
        } else {
            return str;
        }
    }

    private static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

}
