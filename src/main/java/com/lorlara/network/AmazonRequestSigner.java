/*
 * OkHttp interceptor that signs each request for query-string HMAC-SHA256 authentication. It adds
 * the access key, associate tag and UTC timestamp, signs the method, host, path and sorted
 * parameters, and appends the Base64 result as Signature. When the Mac failed to initialize or
 * signing fails, the request is sent unchanged. One Mac and one date formatter are shared by all
 * calls and locked during use.
 */
package com.lorlara.network;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AmazonRequestSigner implements Interceptor {
    /**
     * Formats in UTC with a literal Z suffix, to the second.
     */
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    static {
        TIMESTAMP_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final String associateTag;
    private final String accessKeyId;
    /**
     * Stays null when initialization fails, which makes intercept pass requests through unsigned.
     */
    private Mac mac;

    public AmazonRequestSigner(String associateTag, String accessKeyId, String accessKeySecret) {
        this.associateTag = associateTag;
        this.accessKeyId = accessKeyId;
        try {
            mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Log.e("AmazonWS", "Couldn't initialize the hash Mac", e);
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (mac != null) {
            Request signedRequest = sign(request);

            // sign returns null when encoding or signing fails, and the original request is then
            // sent.
            if (signedRequest != null) {
                request = signedRequest;
            }
        } else {
            Log.w("AmazonWS", "Skipping the request " + request);
        }

        return chain.proceed(request);
    }

    private Request sign(Request request) {
        HttpUrl url = request.url();

        Map<String, String> params = new HashMap<>();
        // SimpleDateFormat isn't thread-safe, and requests are signed on several threads.
        String timestamp;
        synchronized (TIMESTAMP_FORMAT) {
            timestamp = TIMESTAMP_FORMAT.format(new Date());
        }
        try {
            params.put("AWSAccessKeyId", encodeParam(accessKeyId));
            params.put("AssociateTag", encodeParam(associateTag));
            params.put("Timestamp", encodeParam(timestamp));

            // Existing query keys and values are re-encoded from their decoded form. A query key
            // equal to one of the three added above replaces that value. For a repeated key,
            // queryParameter yields only the first value.
            for(String key : url.queryParameterNames()) {
                params.put(encodeParam(key), encodeParam(url.queryParameter(key)));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("AmazonWS", "Couldn't encode the parameters", e);
            return null;
        }

        // The string to sign uses the query parameters sorted by key
        List<String> sortedKeys = Stream.of(params.keySet()).sorted(String::compareTo).collect(Collectors.toList());
        // Joins key=value pairs with '&'. For example, keys B and A with values 2 and 1 give
        // "A=1&B=2"; the values are already encoded.
        String canonicalizedQueryString = "";
        for (String key : sortedKeys) {
            if (!canonicalizedQueryString.isEmpty()) {
                canonicalizedQueryString += "&";
            }
            canonicalizedQueryString += key + "=" + params.get(key);
        }

        // The string joins method, host, encoded path and query with newlines; the path is used
        // exactly as encoded in the request URL.
        String toSign = request.method() + "\n" + url.host() + "\n" + url.encodedPath() + "\n" + canonicalizedQueryString;
        String signature;
        try {
            // doFinal also resets the Mac for the next request; the one Mac is used by one thread
            // at a time. NO_WRAP keeps the Base64 on one line, and encodeParam then escapes '+',
            // '/' and '='.
            synchronized (mac) {
                signature = encodeParam(Base64.encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
            }
        } catch (IllegalStateException | UnsupportedEncodingException e) {
            Log.e("AmazonWS", "Couldn't sign the request query " + toSign, e);
            return null;
        }

        // Parameters are added in HashMap order rather than sorted order; the signature already
        // covers the sorted form.
        HttpUrl.Builder signedUrlBuilder = new HttpUrl.Builder()
                .scheme(url.scheme())
                .host(url.host())
                .encodedPath(url.encodedPath());

        for (String key : params.keySet()) {
            signedUrlBuilder.addEncodedQueryParameter(key, params.get(key));
        }

        // Signature is added last and is not part of the signed string.
        signedUrlBuilder.addEncodedQueryParameter("Signature", signature);

        return request.newBuilder().url(signedUrlBuilder.build()).build();
    }

    /**
     * Percent-encodes in the RFC 3986 form. URLEncoder output is adjusted so a space becomes %20,
     * '*' becomes %2A and '~' stays literal; for example, "a b*~" becomes "a%20b%2A~". Null or
     * empty input gives an empty string.
     */
    private static String encodeParam(String param) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(param)) {
            return "";
        } else {
            return URLEncoder.encode(param, StandardCharsets.UTF_8.name())
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        }
    }
}
