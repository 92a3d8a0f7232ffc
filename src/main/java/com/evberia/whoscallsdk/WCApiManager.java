package com.evberia.whoscallsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.evberia.whoscallsdk.net.WCSearchCallback;
import com.evberia.whoscallsdk.object.WCSearchResult;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Entry point of the caller-ID SDK: looks numbers up on the server given by the manifest
 * meta-data "com.evberia.whoscall.baseUrl", newest request first, and keeps the answers per
 * number. Callbacks run on the main thread.
 *
 * Error codes given to WCSearchCallback.onError: those of ApiResponse, plus ERROR_DISABLED when
 * lookups were not switched on by init, and ERROR_INTERNAL when the request could not be built
 * (no app id or package signature).
 */
public final class WCApiManager {
    public static final String LOG_TAG = WhoscallApiClient.TAG;
    private static final int ERROR_DISABLED = -300;
    private static final int ERROR_INTERNAL = -400;

    private static WCApiManager instance;
    /**
     * Static, so the last init call decides for every manager instance, including ones created
     * later.
     */
    private static boolean searchEnabled = false;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Core and maximum are both 2, so tasks beyond the two running ones wait in this deque, and
     * its order decides which lookup starts next.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS, new PrependBlockingDeque<Runnable>());
    /**
     * Guarded by locking on the map itself. Entries are only ever added, so it grows with each
     * distinct number.
     */
    private final Map<String, String> cache = new HashMap<String, String>();

    private WCApiManager(Context context) {
        this.context = context;
        // Lets both threads end after 30 seconds idle, so a quiet SDK holds no threads.
        this.executor.allowCoreThreadTimeOut(true);
    }

    /**
     * @param enableSearch whether whoscallSearch asks the server
     * @param uploadCallLogs whether call logs are sent to the log queue; the upload is kept off
     *            in this build, so this is not acted on
     */
    public static void init(Context context, boolean enableSearch, boolean uploadCallLogs) {
        init(context, enableSearch, uploadCallLogs, null);
    }

    /**
     * @param config settings kept in the SDK preferences, such as "debug_appid" and
     *            "debug_packagename" which replace the manifest app id and the package name
     */
    public static void init(Context context, boolean enableSearch, boolean uploadCallLogs, Map<String, String> config) {
        // Only the application context is used, so the static instance holds no activity.
        Context appContext = context.getApplicationContext();
        if (config != null) {
            for (Map.Entry<String, String> entry : config.entrySet()) {
                SdkUtils.putEncryptedPref(appContext, entry.getKey(), entry.getValue());
            }
        }
        String baseUrl = SdkUtils.getBaseUrl(appContext);
        // A missing or empty meta-data value leaves the client's current base URL.
        if (!TextUtils.isEmpty(baseUrl)) {
            WhoscallApiClient.baseUrl = baseUrl;
        }
        searchEnabled = enableSearch;
        getInstance(appContext);
    }

    public static synchronized WCApiManager getInstance(Context context) {
        // A new application context (a new process) gets a new manager with an empty cache.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WCApiManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Looks up the name of a number. An invalid country code or locale falls back to the
     * device's. A number that is a device contact is answered without a request.
     */
    public void whoscallSearch(String number, String countryCode, String locale, WCSearchCallback callback) {
        if (!searchEnabled) {
            deliverError(callback, ERROR_DISABLED);
            return;
        }
        String region = countryCode != null && SdkUtils.isIsoCountry(countryCode.toUpperCase(Locale.US))
                ? countryCode.toUpperCase(Locale.US) : SdkUtils.getCountryCode();
        String localeString = locale != null && SdkUtils.isLocaleString(locale) ? locale : Locale.getDefault().toString();
        synchronized (cache) {
            // Keyed by the number alone: a later lookup with another region or locale gets the
            // first answer, and a cached number skips the contact check.
            if (cache.containsKey(number)) {
                deliverResult(callback, new WCSearchResult(WCSearchResult.SOURCE_CACHE, cache.get(number)));
                return;
            }
        }
        // Two lookups of the same number made before the first answer is cached both reach the
        // server.
        executor.execute(new SearchTask(number, region, localeString, callback));
    }

    /**
     * Drops the lookups that have not started yet.
     */
    public void clear() {
        // Dropped lookups never call their callbacks; running ones still finish and fill the
        // cache.
        executor.getQueue().clear();
    }

    /**
     * Synchronized so only one token exchange runs at a time. renew ignores the stored token and
     * always exchanges.
     */
    private synchronized String getToken(boolean renew) {
        String token = renew ? null : SdkUtils.getAccessToken(context);
        if (token == null) {
            ApiResponse response = WhoscallApiClient.exchangeToken(context);
            if (response.code != 0) {
                throw new LookupException(response.code);
            }
            token = (String) response.data;
        }
        return token;
    }

    /**
     * Always posted, even from the main thread, so a callback never runs inside the whoscallSearch
     * call.
     */
    private void deliverResult(final WCSearchCallback callback, final WCSearchResult result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void deliverError(final WCSearchCallback callback, final int errorCode) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode);
            }
        });
    }

    private static final class LookupException extends RuntimeException {
        final int code;

        LookupException(int code) {
            this.code = code;
        }
    }

    private final class SearchTask implements Runnable {
        private final String number;
        private final String region;
        private final String locale;
        private final WCSearchCallback callback;

        SearchTask(String number, String region, String locale, WCSearchCallback callback) {
            this.number = number;
            this.region = region;
            this.locale = locale;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // Runs on a pool thread before any token work; contact matches are not cached.
                if (SdkUtils.hasContact(context, number)) {
                    deliverResult(callback, new WCSearchResult(WCSearchResult.SOURCE_CONTACT, null));
                    return;
                }
                ApiResponse response = WhoscallApiClient.search(context, getToken(false), number, region, locale);
                // An expired token is exchanged once more and the lookup repeated.
                if (response.code == ApiResponse.toErrorCode(HttpURLConnection.HTTP_UNAUTHORIZED)) {
                    response = WhoscallApiClient.search(context, getToken(true), number, region, locale);
                }
                // A second 401 after the retry ends here as -1401.
                if (response.code != 0) {
                    deliverError(callback, response.code);
                    return;
                }
                // A missing name field gives an empty name, which is cached too, so an unknown
                // number is not asked again.
                String name = ((JSONObject) response.data).optString("name", "");
                synchronized (cache) {
                    cache.put(number, name);
                }
                deliverResult(callback, new WCSearchResult(WCSearchResult.SOURCE_SERVER, name));
            } catch (LookupException e) {
                deliverError(callback, e.code);
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "search " + number + " failed", e);
                deliverError(callback, ERROR_INTERNAL);
            }
        }
    }
}
