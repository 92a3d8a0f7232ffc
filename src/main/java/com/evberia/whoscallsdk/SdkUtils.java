/*
 * Static helpers for the SDK: device-specific result-code mapping, category names, hashing, HMAC
 * and hex helpers, and small caches of identity values backed by the private SharedPreferences
 * file "whoscallSDK". Every stored value passes through ApiResponse.encrypt on write and
 * ApiResponse.decrypt on read, both using whatever cipherKey holds at the time of the call. The
 * getters load a value from prefs on first use and then serve the in-memory copy, while the
 * setters update memory and prefs together. buildAuthJson ties the pieces together: it resolves
 * the package name and app id through f and b, hashes the signing certificate, and SHA-1 signs
 * these with a timestamp for the token exchange.
 */
package com.evberia.whoscallsdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

class SdkUtils {
    /**
     * Key handed to ApiResponse.encrypt and decrypt for every pref this class reads or writes.
     */
    static String cipherKey = "";
    /**
     * Access key id and secret key used by WhoscallApiClient.sendToQueue to fill and sign its
     * request.
     */
    static String awsAccessKeyId = "";
    static String awsSecretKey = "";

    /**
     * A null cache means the value has not been loaded yet, so the next getter call reads prefs
     * again.
     */
    private static String appIdCache = null;
    private static String uuidCache = null;
    private static String accessTokenCache = null;
    /**
     * Expiry in epoch seconds; getAccessToken compares it with System.currentTimeMillis() / 1000.
     */
    private static long accessTokenExpireTime = 0;
    private static Map<String, String> countryCodes = null;
    /**
     * Zero means not yet loaded, so a stored value of 0 is re-read from prefs on every call.
     */
    private static long lastSyncTime = 0;
    private static long nextActiveTime = 0;

    // device models with vendor-specific call result codes
    private static boolean isLgF320L;
    /**
     * These flags are fixed once at class load from Build.MODEL and are read only by
     * mapResultCode.
     */
    private static boolean isLgF400L;
    private static boolean isLgF400;
    static {
        if (Build.MODEL.equals("SHV-E160S")
                && Build.MANUFACTURER.toLowerCase(Locale.US).equals("samsung")) {
        }
        if (Build.MODEL.equals("SHW-M250S")
                && Build.MANUFACTURER.toLowerCase(Locale.US).equals("pantech")) {
        }
        isLgF320L = Build.MODEL.equals("LG-F320L");
        isLgF400L = Build.MODEL.equals("LG-F400L");
        isLgF400 = Build.MODEL.equals("LG-F400K") || Build.MODEL.equals("LG-F400S");
    }

    /**
     * The trailing z prints the zone's short name; with UTC set below, the output ends in "UTC"
     * whatever the device's zone.
     */
    private static TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
    private static DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

    static {
        // Set once at class load so every getTimestamp call formats in UTC rather than the default
        // zone.
        isoDateFormat.setTimeZone(utcTimeZone);
    }

    /**
     * Lowercase hex digits indexed by a nibble value 0 to 15, used by toHexString.
     */
    private final static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Fixed version string that buildUserAgent puts in the second field of the User-Agent.
     */
    public static String getSdkVersion() {
        return "1.0.0.0";
    }

    /**
     * Splits on "_" into one to three Locale parts, and treats any other count, or a null input,
     * as false through the catch. Example: "en_US" gives language "eng" and country "USA", so it
     * returns true. A bare "en" has an empty country whose ISO3 form is empty, so it returns
     * false.
     */
    public static boolean isLocaleString(String localeString) {
        try {
            String[] splitStrings = localeString.split("_");
            Locale locale;

            switch (splitStrings.length) {
                case 1: {
                    locale = new Locale(splitStrings[0]);
                    break;
                }
                case 2: {
                    locale = new Locale(splitStrings[0], splitStrings[1]);
                    break;
                }
                case 3: {
                    locale = new Locale(splitStrings[0], splitStrings[1], splitStrings[2]);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Invalid locale: " + localeString);
                }
            }

            return isValidLocale(locale);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isValidLocale(Locale locale) {
        try {
            // Both ISO3 codes must be non-empty, so a locale without a country always fails.
            return !TextUtils.isEmpty(locale.getISO3Language()) && !TextUtils.isEmpty(locale.getISO3Country());
        } catch (MissingResourceException e) {
            return false;
        }
    }

    /**
     * Replaces model- or maker-specific codes with the common values 1, 2 or 3 and passes every
     * other code through unchanged. Checks run in order: the F400K/F400S models first, then the
     * F320L/F400L tables, then the two manufacturer substring tests. Example: on model "LG-F320L",
     * code 6504 returns 3, while 6505 falls through and returns 6505 unless a later rule matches.
     */
    static int mapResultCode(int code) {
        if (isLgF400) {
            if (code == 4004) {
                return 3;
            }

            if (code == 16) {
                return 1;
            }
        }

        if (isLgF320L || isLgF400L) {
            switch (code) {
                case 6501:
                    return 1;
                case 6502:
                    return 2;
                case 6503:
                    return 3;
                case 6504:
                    return 3;
                case 6532:
                    return 3;
                case 6520:
                    return 1;
            }
        }
        // Matches on a substring of the lowercased manufacturer, so a name that merely contains
        // the text also qualifies.
        if (code == 5 && Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung")) {
            return 3;
        }
        if (code == 10 && Build.MANUFACTURER.toLowerCase(Locale.US).contains("lge")) {
            return 3;
        }

        return code;
    }

    /**
     * Only codes 1 to 9 have names; 0, negatives and anything above 9 all map to "OTHER".
     */
    static String getCategoryName(int categoryCode) {
        switch(categoryCode) {
            case 1:
               return "TELMARKETING";
            case 2:
                return "CALLCENTER";
            case 3:
                return "FRAUD";
            case 4:
                return "PHISHING";
            case 5:
                return "ADULT";
            case 6:
                return "ILLEGAL";
            case 7:
                return "ADVERTISEMENT";
            case 8:
                return "HARASSMENT";
            case 9:
                return "HFB";
            default:
                return "OTHER";
        }
    }

    /**
     * Uses the same names as getCategoryName, but as string-resource entry names in the app's
     * package; getStringResource falls back to the "OTHER" entry when one is missing.
     */
    static String getLocalizedCategory(int categoryCode, Context context) {
        switch(categoryCode) {
            case 1:
                return getStringResource(context, "TELMARKETING");
            case 2:
                return getStringResource(context, "CALLCENTER");
            case 3:
                return getStringResource(context, "FRAUD");
            case 4:
                return getStringResource(context, "PHISHING");
            case 5:
                return getStringResource(context, "ADULT");
            case 6:
                return getStringResource(context, "ILLEGAL");
            case 7:
                return getStringResource(context, "ADVERTISEMENT");
            case 8:
                return getStringResource(context, "HARASSMENT");
            case 9:
                return getStringResource(context, "HFB");
            default:
                return getStringResource(context, "OTHER");
        }
    }

    /**
     * Generated once per install and stored encrypted, so the id stays the same across restarts
     * until the prefs are cleared.
     */
    static String getUuid(Context context) {
        if(uuidCache == null) {
            uuidCache = readEncryptedPref(context, "whoscallSDK_uuid");
            if (uuidCache == null) {
                uuidCache = UUID.randomUUID().toString();
                putEncryptedPref(context, "whoscallSDK_uuid", uuidCache);
            }
        }
        return uuidCache;
    }

    /**
     * After the first successful read, the cached id is returned whatever packageName is passed.
     * If the meta-data bundle exists but lacks the key, the cache stays null and the lookup runs
     * again next time.
     */
    static String getAppId(Context context, String packageName) {
        if(appIdCache != null) return appIdCache;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if(bundle != null) {
                appIdCache = bundle.getString("com.evberia.whoscall.appId");
                return appIdCache;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Server address from the manifest meta-data "com.evberia.whoscall.baseUrl"; null if absent.
     */
    static String getBaseUrl(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if(bundle != null) {
                return bundle.getString("com.evberia.whoscall.baseUrl");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * URLEncoder writes a space as "+", and this replaces it with "%20". A literal plus is already
     * encoded as "%2B", so only spaces change. Example: "a b+c" becomes "a+b%2Bc" and then
     * "a%20b%2Bc". The input must not be null.
     */
    static String urlEncode(String string) {
        try {
            String encoded = URLEncoder.encode(string, "UTF-8");
            if(encoded.contains("+")) {
                encoded = encoded.replaceAll("\\+", "%20");
            }
            return encoded;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    static String getStringResource(Context context, String resEntryName) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(resEntryName, "string", packageName);
        // getIdentifier returns 0 when no such string exists, so the "OTHER" entry is used
        // instead.
        if(resId == 0) {
            resId = context.getResources().getIdentifier("OTHER", "string", packageName);
            return context.getString(resId);
        } else {
            return context.getString(resId);
        }
    }

    /**
     * Both key and data are encoded as UTF-8, and the 32-byte MAC is Base64-encoded with NO_WRAP,
     * giving one line of 44 characters. Any failure is rethrown as SignatureException carrying the
     * cause's message.
     */
    static String signHmacSha256(String data, String key) throws SignatureException {
        String result;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes("UTF8"));
            result = Base64.encodeToString(rawHmac, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }

        return result;
    }

    static String getBrand() {
        return Build.BRAND;
    }

    static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    static String getModel() {
        return Build.MODEL;
    }

    /**
     * Runs a PhoneLookup filter query on the encoded number and returns true when at least one
     * contact row matches. Query failures, such as a missing contacts permission, are caught and
     * give false.
     */
    static boolean hasContact(Context context, String phone) {
        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
            Cursor cur = context.getContentResolver().query(lookupUri, new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
            boolean result = false;
            if(cur != null) {
                result = cur.getCount() > 0;
                cur.close();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a set of Locale.getISOCountries() codes on first use. The check is case-sensitive, so
     * "KR" is true and "kr" is false.
     */
    public static boolean isIsoCountry(String country) {
        if (countryCodes == null) {
            countryCodes = new HashMap<String, String>();

            String[] isoCountries = Locale.getISOCountries();
            if (isoCountries != null) {
                for (String iso : isoCountries) {
                    countryCodes.put(iso, "");
                }
            }
        }

        if (countryCodes != null && countryCodes.containsKey(country)) {
            return true;
        }

        return false;
    }

    static String getCountryCode() {
        // Country of the default locale, which is an empty string when that locale has none.
        return Locale.getDefault().getCountry();
    }

    /**
     * Concatenates the four values without separators, the timestamp in decimal seconds, then
     * SHA-1 hashes them into 40 lowercase hex characters. getBytes uses the platform default
     * charset. The result is null only if SHA-1 is unavailable.
     */
    private static String sha1Signature(String appId, String packageName, String keyHash, long timestamp) {
        String output = null;
        String stringToSign = new StringBuilder().append(appId).append(packageName).append(keyHash).append(timestamp).toString();

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(stringToSign.getBytes());
            byte[] result = messageDigest.digest();
            output = toHexString(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Each byte becomes two characters, high nibble first; masking with 0xff makes negative bytes
     * unsigned, for example -1 gives "ff" and 15 gives "0f". A null array gives "".
     */
    static String toHexString(byte[] data) {
        if(data != null) {
            char[] out = new char[data.length << 1];
            for(int i = 0; i < data.length; ++i) {
                int v = 0xff & data[i];
                out[i << 1] = HEX_DIGITS[v >>> 4];
                out[(i << 1) + 1] = HEX_DIGITS[v & 0x0f];
            }

            return new String(out);
        } else {
            return "";
        }
    }

    /**
     * Hashes with MD5 into 16 bytes and writes them as 32 lowercase hex characters. b >>> 4
     * sign-extends the byte, but & 0xf keeps only the high nibble, so -16 (0xF0) still gives "f0".
     * On any exception the input is returned unchanged.
     */
    static String md5Hex(String number) {
        String hashStr = number;
        try {
            char[] HEX = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(number.getBytes());
            byte[] digest = md.digest();
            char[] hexChars = new char[32];
            int index = 0;
            for (int i = 0; i < 16; i++) {
                byte b = digest[i];
                hexChars[index++] = HEX[b >>> 4 & 0xf];
                hexChars[index++] = HEX[b & 0xf];
            }
            return new String(hexChars);
        } catch (Exception e) {

        }

        return hashStr;
    }

    static long getLastSyncTime(Context context) {
        if(lastSyncTime == 0) {
            String timeStr = readEncryptedPref(context, "whoscallSDK_lasySyncTime");
            // The stored text must be a decimal long, or parseLong throws NumberFormatException
            // out of this method.
            if(timeStr != null) lastSyncTime = Long.parseLong(timeStr);
        }

        return lastSyncTime;
    }
    /**
     * Updates the cache and prefs together, so later getters skip the pref read.
     */
    static void setLastSyncTime(Context context, long timestamp) {
        lastSyncTime = timestamp;
        putEncryptedPref(context, "whoscallSDK_lasySyncTime", String.valueOf(lastSyncTime));
    }

    static long getNextActiveTime(Context context) {
        if(nextActiveTime == 0) {
            String value = readEncryptedPref(context, "whoscallSDK_nextActiveTime");
            if(value != null) nextActiveTime = Long.parseLong(value);
        }

        return nextActiveTime;
    }

    static void setNextActiveTime(Context context, long timestamp) {
        nextActiveTime = timestamp;
        putEncryptedPref(context, "whoscallSDK_nextActiveTime", String.valueOf(nextActiveTime));
    }

    /**
     * Loads the token and its expiry together once, then returns null when there is no token or
     * the expiry is not in the future. Example: expiry 1000 at now 1000 returns null. A missing
     * expiry pref leaves the value 0, so the token counts as expired.
     */
    static String getAccessToken(Context context) {
        if(accessTokenCache == null) {
            accessTokenCache = readEncryptedPref(context, "whoscallSDK_accessToken");
            if(accessTokenCache != null) {
                String expireTimeStr = readEncryptedPref(context, "whoscallSDK_accessToken_expiredTime");
                if(expireTimeStr != null) accessTokenExpireTime = Long.parseLong(expireTimeStr);
            }
        }

        if(accessTokenCache == null || accessTokenExpireTime <= System.currentTimeMillis() / 1000L) return null;

        return accessTokenCache;
    }

    /**
     * A null expireTime stores an expiry of 0, which getAccessToken treats as expired. Any other
     * value must be decimal epoch seconds or parseLong throws.
     */
    static void saveAccessToken(Context context, String token, String expireTime) {
        accessTokenCache = token;
        if(expireTime == null) {
            accessTokenExpireTime = 0;
        } else {
            accessTokenExpireTime = Long.parseLong(expireTime);
        }
        SdkUtils.putEncryptedPref(context, "whoscallSDK_accessToken", token);
        SdkUtils.putEncryptedPref(context, "whoscallSDK_accessToken_expiredTime", expireTime);
    }

    private static String readEncryptedPref(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("whoscallSDK", Context.MODE_PRIVATE);
        String value = settings.getString(key, null);
        // Prefs hold ciphertext, so every read decrypts with the current cipherKey.
        return (value != null) ? ApiResponse.decrypt(cipherKey, value) : null;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    static void putEncryptedPref(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("whoscallSDK", Context.MODE_PRIVATE);
        // apply writes asynchronously and exists from API 9 on; older releases fall back to the
        // synchronous commit.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            settings.edit().putString(key, ApiResponse.encrypt(cipherKey, value)).apply();
        } else {
            settings.edit().putString(key, ApiResponse.encrypt(cipherKey, value)).commit();
        }

    }

    /**
     * get package signature's SHA-1 key hash
     *
     * @param context
     *            context
     * @param packageName
     *            package's name to find signature
     * @return key hash
     */
    private static String getKeyHash(Context context, String packageName) {
        String output = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature's hash is used, and the loop breaks after it. A missing
            // package or missing SHA-1 gives null.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                messageDigest.update(signature.toByteArray());
                // Base64.DEFAULT ends the output with a line break, which is stripped so the hash
                // can be signed and sent as one token.
                String hashKey = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);

                if (hashKey != null) {
                    // new line remove
                    if (hashKey.contains("\n")) {
                        hashKey = hashKey.replaceAll("\n", "");
                    }
                    output = hashKey;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
        return output;
    }

    /**
     * build auth json
     * @param context
     * @return auth json
     */
    static JSONObject buildAuthJson(Context context) {
        long timestamp = System.currentTimeMillis() / 1000L;

        String packageName = context.getPackageName();
        // looked up by name, with a direct fallback
        String signedPackageName = "";
        try {
            // Looks f up by name; if the lookup or the call fails, the real package name is used
            // and any stored override is ignored.
            Method method = SdkUtils.class.getDeclaredMethod("f", new Class[] { Context.class });
            signedPackageName = (String)method.invoke(null, context);
        } catch (Exception ex) {
            signedPackageName = context.getPackageName();
        }

        if(TextUtils.isEmpty(signedPackageName))
            return null;

        String keyHash = getKeyHash(context, packageName);
        // looked up by name, with a direct fallback
        String appId = "";
        try {
            // Same pattern for b. On failure, getAppId is called directly, which skips the
            // "debug_appid" override.
            Method method = SdkUtils.class.getDeclaredMethod("b", new Class[] { Context.class, String.class });
             appId = (String)method.invoke(null, context, packageName);
        } catch (Exception ex) {
            appId = SdkUtils.getAppId(context, packageName);
        }
        if (TextUtils.isEmpty(keyHash) || TextUtils.isEmpty(appId)) {
            return null;
        }

        // The same seconds value goes into both the signature and the "timestamp" field, so the
        // receiver can rebuild the signed string.
        String signature = sha1Signature(appId, signedPackageName, keyHash, timestamp);
        if (TextUtils.isEmpty(signature)) {
            return null;
        }

        JSONObject output = new JSONObject();
        try {
            output.put("appId", appId);
            output.put("package_name", signedPackageName);
            output.put("key_hash", keyHash);
            output.put("sign", signature);
            output.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
            output = null;
        }

        return output;
    }


    /**
     * get device's current operator name. example. SKT
     *
     * @param context
     * @return operator name; empty string if an exception happens
     */
    static String getOperatorName(Context context) {
        String output = "";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Exceptions leave the result as the empty string set above.
            output = telephony.getNetworkOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * get imei number if device is phone
     * {@link android.Manifest.permission#READ_PHONE_STATE}
     *
     * @param context
     * @return empty string if not a phone or has no imei
     */
    static String getDeviceId(Context context) {
        // Returns "" when the service throws, for example without the phone-state permission, or
        // when the device reports no id.
        String output = "";
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            output = telephony.getDeviceId();
        } catch(Exception exception) {
            exception.printStackTrace();
        }

        if(output != null)
            return output;
        try {
            output = "";
        } catch(Exception exception) {
            exception.printStackTrace();
        }
        return output;
    }

    /**
     *
     * @return timestamp in ISO8601 format
     */
    static String getTimestamp() {
        // Formats the current time in UTC through the shared isoDateFormat.
        return isoDateFormat.format(new Date());
    }

    // name is looked up reflectively
    static String f(Context context) {
        // Returns the encrypted "debug_packagename" pref when present, otherwise the real package
        // name.
        String debugPackageName = readEncryptedPref(context, "debug_packagename");
        if(debugPackageName == null) debugPackageName = context.getPackageName();

        return debugPackageName;
    }

    // name is looked up reflectively
    static String b(Context context, String packageName) {
        // Returns the encrypted "debug_appid" pref when present, otherwise the manifest app id
        // from getAppId.
        String debugAppId = readEncryptedPref(context, "debug_appid");
        if(debugAppId == null) debugAppId = SdkUtils.getAppId(context, packageName);

        return debugAppId;
    }

    static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
