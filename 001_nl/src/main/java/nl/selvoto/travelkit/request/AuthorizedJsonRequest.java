/*
 * Sends a Volley JSON request that adds a signed Authorization header and an Accept header to
 * every call, and turns an HTTP 204 reply into a successful null result. getHeaders builds the
 * token through computeSha1, which relies on toHex. parseNetworkResponse hands every other status
 * code to JsonObjectRequest's parsing.
 */
package nl.selvoto.travelkit.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nl.selvoto.travelkit.TravelKitApplication;

import org.json.JSONObject;

public class AuthorizedJsonRequest extends JsonObjectRequest {
    private final Context context;

    public AuthorizedJsonRequest(Context context, int method, String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        this.context = context;
    }

    // Signs the request with a SHA-1 token over the user id, the timestamp in seconds and the API secret.
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copies the superclass headers into a new map before adding to it. If hashing throws, the
        // copy is returned without Authorization or Accept.
        Map<String, String> hashMap = new HashMap(super.getHeaders());
        String computeSha1;
        try {
            // getTimeInMillis counts from the epoch whatever locale the Calendar is given, so
            // dividing by 1000 gives whole seconds.
            int timeInMillis = (int) (Calendar.getInstance(new Locale("GMT")).getTimeInMillis() / 1000);
            long remoteId = TravelKitApplication.getCurrentUser(this.context).getRemoteId();
            // For example, user 42 at timestamp 1000 hashes "42-1000-" followed by the secret. The
            // header then reads Token token="<40 hex chars>", timestamp="1000", user="42".
            computeSha1 = computeSha1(new StringBuilder().append(remoteId).append("-").append(timeInMillis).append("-").append("YOUR_API_SECRET").toString());
            hashMap.put("Authorization", ("Token token=\"" + computeSha1 + "\", timestamp=\"" + String.valueOf(timeInMillis) + "\", user=\"" + String.valueOf(remoteId) + "\""));
            hashMap.put("Accept", "application/json");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    public String computeSha1(String toHash) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest crypt = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 writes one byte per char, so toHash.length() equals the byte count. SHA-1
        // yields 20 bytes, which become 40 hex characters.
        crypt.update(toHash.getBytes("iso-8859-1"), 0, toHash.length());
        return toHex(crypt.digest());
    }

    // Lower-case hex encoding, high nibble first.
    private String toHex(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for (byte b : bytes) {
            int halfbyte = b;
            // The mask keeps each nibble in 0 to 15 even though widening sign-extends the byte.
            // For example, 0xAF becomes 10 and 15, giving "af".
            for (int v : new int[]{(halfbyte >>> 4) & 15, halfbyte & 15}) {
                char c;
                if (v < 0 || v > 9) {
                    c = (char) ((v - 10) + 97);
                } else {
                    c = (char) (v + 48);
                }
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    // A 204 response has no body to parse; deliver a null result with its cache headers.
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        int code = response.statusCode;
        return code == 204 ? Response.success(null, HttpHeaderParser.parseCacheHeaders(response)) : super.parseNetworkResponse(response);
    }

}
