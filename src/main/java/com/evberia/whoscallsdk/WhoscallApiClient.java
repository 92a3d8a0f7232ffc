/*
 * HTTP client for the SDK's server and its call-log queue. exchangeToken posts the signed JSON
 * from SdkUtils.buildAuthJson and stores the returned token through SdkUtils.saveAccessToken;
 * search sends that token as the Authorization header. Both set the User-Agent from buildUserAgent
 * and return ApiResponse codes: 0 on success, -100 for a malformed URL, -200 for I/O failure, -500
 * for an unreadable JSON body, and ApiResponse.toErrorCode for other HTTP statuses. baseUrl must
 * be set before either call. sendToQueue posts a JSON batch to an SQS SendMessage endpoint, signed
 * with the AWS keys held in SdkUtils.
 */
package com.evberia.whoscallsdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WhoscallApiClient {
    static final String TAG = WhoscallApiClient.class.getSimpleName();
    /**
     * Prefix for every server URL; while it stays empty the URL has no protocol, so new URL throws
     * and the call returns -100.
     */
    static String baseUrl = "";

    /**
     * Reads 1 KB chunks until read returns -1, closes the stream, and decodes the bytes with the
     * platform default charset.
     */
    private static String readStream(InputStream stream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int bytesRead;
        while((bytesRead = stream.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }

        stream.close();
        return new String(baos.toByteArray());
    }

    /**
     * Adds "\n" after every line, the last one included, so the result always ends with a newline
     * when any text was read.
     */
    private static String readAllLines(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        while((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }

        reader.close();
        return sb.toString();
    }

    static final String buildUserAgent(Context context) {
        // looked up by name, with the direct call as fallback
        String packageName = "";
        try {
            Method method = SdkUtils.class.getDeclaredMethod("f", new Class[] { Context.class });
            packageName = (String)method.invoke(null, context);
        } catch (Exception ex) {
            packageName = SdkUtils.getPackageName(context);
        }

        String userAgent = null;
        if(!TextUtils.isEmpty(packageName)) {
            StringBuilder userAgentBuilder = new StringBuilder();

            // looked up by name, with the direct call as fallback
            String appId = "";
            try {
                Method method = SdkUtils.class.getDeclaredMethod("b", new Class[] { Context.class, String.class });
                appId = (String)method.invoke(null, context, packageName);
            } catch (Exception ex) {
                appId = SdkUtils.getAppId(context, packageName);
            }

            if(!TextUtils.isEmpty(appId)) userAgentBuilder.append(appId);

            userAgentBuilder.append("|");
            String sdkVersion = SdkUtils.getSdkVersion();
            if(!TextUtils.isEmpty(sdkVersion)) userAgentBuilder.append(sdkVersion);
            userAgentBuilder.append("|");

            String uuid = SdkUtils.getUuid(context);
            if(!TextUtils.isEmpty(uuid)) userAgentBuilder.append(uuid);
            userAgentBuilder.append("|");
            userAgentBuilder.append("android");
            userAgentBuilder.append("|");
            userAgentBuilder.append(Build.VERSION.SDK_INT);

            userAgent = userAgentBuilder.toString();
        }

        return userAgent;
    }

    /**
     * Synchronized, so concurrent callers run the exchange one at a time instead of requesting
     * several tokens at once.
     */
    static synchronized ApiResponse exchangeToken(Context context) {
        JSONObject json = SdkUtils.buildAuthJson(context);

        ApiResponse response;
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(WhoscallApiClient.baseUrl);
        urlBuilder.append("/external/exchange_token");
        try {
            URL url = new URL(urlBuilder.toString());
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("User-Agent", buildUserAgent(context));
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low 8 bits of each char, so the JSON body is sent as
            // single-byte characters.
            dos.writeBytes(json.toString());
            dos.flush();
            dos.close();

            // getResponseCode sends the request and waits for the status.
            int responseCode = connection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {
                String responseData = WhoscallApiClient.readStream((InputStream)connection.getContent());
                try {
                    JSONObject respJson = new JSONObject(responseData);
                    String token = respJson.getString("token");

                    // The expiry is read as a long and passed on as its decimal string, which
                    // saveAccessToken both persists and parses back.
                    SdkUtils.saveAccessToken(context, token, String.valueOf(respJson.getLong("expire")));

                    response = new ApiResponse(0, token);
                } catch (JSONException e) {
                    // A body without "token" or a numeric "expire" gives -500, and nothing is
                    // saved.
                    response = new ApiResponse(-500, null);
                }
            } else {
                response = new ApiResponse(ApiResponse.toErrorCode(responseCode), null);
            }
        } catch (MalformedURLException e) {
            response = new ApiResponse(-100, null);
        } catch (IOException e) {
            response = new ApiResponse(-200, null);
        }
        Log.d(TAG, "exchange_token: code=" + response.code);
        return response;
    }

    /**
     * Maps a 200 response with a JSON object body to code 0 with that object as data. It does not
     * disconnect; search does that after this returns.
     */
    static ApiResponse parseResponse(HttpURLConnection connection) {
        ApiResponse response;
        try {
            int responseCode = connection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {
                String responseData = readStream((InputStream)connection.getContent());

                try {
                    JSONObject json = new JSONObject(responseData);
                    response = new ApiResponse(0, json);
                } catch(JSONException e) {
                    response = new ApiResponse(-500, null);
                }
            } else {
                response = new ApiResponse(ApiResponse.toErrorCode(responseCode), null);
            }
        } catch (IOException e) {
            response = new ApiResponse(-200, null);
        }

        return response;
    }

    /**
     * Looks a number up: GET {baseUrl}/external/search?number=&region=&locale= with the access
     * token in the Authorization header. The answer is a JSON object with "name" and "category".
     */
    static ApiResponse search(Context context, String token, String number, String region, String locale) {
        // Each query value goes through SdkUtils.urlEncode, so spaces become %20. A null value
        // would make urlEncode throw.
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(WhoscallApiClient.baseUrl);
        urlBuilder.append("/external/search?number=").append(SdkUtils.urlEncode(number));
        urlBuilder.append("&region=").append(SdkUtils.urlEncode(region));
        urlBuilder.append("&locale=").append(SdkUtils.urlEncode(locale));
        Log.d(TAG, "GET " + urlBuilder);

        ApiResponse response;
        try {
            URL url = new URL(urlBuilder.toString());
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("User-Agent", buildUserAgent(context));
            connection.setRequestProperty("Authorization", token);
            connection.setRequestMethod("GET");
            response = parseResponse(connection);
            // Reached only when no exception was thrown, so the error paths leave the connection
            // open.
            connection.disconnect();
        } catch (MalformedURLException e) {
            response = new ApiResponse(-100, null);
        } catch (IOException e) {
            response = new ApiResponse(-200, null);
        }
        // Logs the looked-up number and the response data at debug level.
        Log.d(TAG, "search " + number + ": code=" + response.code + ", data=" + response.data);
        return response;
    }

    /**
     * The message body is the array's JSON, Base64-encoded without line breaks. Any failure, a
     * non-200 status included, is rethrown unchecked through sneakyThrow.
     */
    static ApiResponse sendToQueue(JSONArray json) {
        ApiResponse response = null;

        String timeStamp = SdkUtils.getTimestamp();
        List<BasicNameValuePair> formParams = new ArrayList<BasicNameValuePair>();
        // Parameters are added in byte order of their names ("AWSAccessKeyId" sorts before
        // "Action" because 'W' is below 'c'). The signed canonical string takes them in this
        // order, so a new parameter must go in its sorted place.
        formParams.add(new BasicNameValuePair("AWSAccessKeyId", SdkUtils.awsAccessKeyId));
        formParams.add(new BasicNameValuePair("Action", "SendMessage"));

        String subJson = json.toString();
        String encodedBody = Base64.encodeToString(subJson.getBytes(), Base64.NO_WRAP);
        formParams.add(new BasicNameValuePair("MessageBody", encodedBody));
        formParams.add(new BasicNameValuePair("SignatureMethod", "HmacSHA256"));
        formParams.add(new BasicNameValuePair("SignatureVersion", "2"));
        formParams.add(new BasicNameValuePair("Timestamp", timeStamp));
        formParams.add(new BasicNameValuePair("Version", "2012-11-05"));


        StringBuilder sqsUrl = new StringBuilder("https://sqs.ap-northeast-1.amazonaws.com");
        sqsUrl.append("/000000000000/log_call_sdk");
        HttpPost post = new HttpPost(sqsUrl.toString());
        try {
            post.setEntity(new UrlEncodedFormEntity(formParams));

            // The string to sign is the method, host and path, each on its own line, followed by
            // the form-encoded parameters.
            StringBuilder stringToSign = new StringBuilder();
            stringToSign.append("POST\n");
            stringToSign.append("sqs.ap-northeast-1.amazonaws.com\n");
            stringToSign.append("/000000000000/log_call_sdk\n");

            // The form entity is a single line; trim drops the "\n" that readAllLines appends.
            stringToSign.append(readAllLines(post.getEntity().getContent()).trim());
            String signature = SdkUtils.signHmacSha256(stringToSign.toString(), SdkUtils.awsSecretKey);

            formParams.add(new BasicNameValuePair("Signature", signature));

            HttpClient client = new DefaultHttpClient();
            // The entity is rebuilt so the sent body also carries the Signature parameter computed
            // from the unsigned form.
            post.setEntity(new UrlEncodedFormEntity(formParams));

            HttpResponse httpResponse = client.execute(post);
            int responseCode = httpResponse.getStatusLine().getStatusCode();
            // A non-200 status is turned into an exception so that the catch below rethrows it.
            if(responseCode != HttpURLConnection.HTTP_OK) throw new Exception();

        } catch (Exception e) {
            throw sneakyThrow(e);
        }

        return response;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
