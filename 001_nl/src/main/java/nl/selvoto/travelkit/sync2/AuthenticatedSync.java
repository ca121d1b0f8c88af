/*
 * Base for sync handlers that talk to the per-user account API. The current app user is loaded
 * once and cached in the user field, and it supplies both the remote id in the URL and the id in a
 * signed Authorization header. The token in that header is a lowercase SHA-1 hex digest of the
 * user id, Unix seconds and an API key joined by dashes. It is sent together with the timestamp
 * and user id.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.client.methods.HttpRequestBase;

import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.User;

public abstract class AuthenticatedSync extends BaseSyncHandler {
    protected User user;

    @Override
    protected ServerRecord getUserRecord(MutationAggregation aggregation) {
        return getUser(aggregation);
    }

    public AuthenticatedSync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected String getBaseUrl(MutationAggregation mutations) {
        // For remote id 42 this yields a URL ending in "/users/42/", with a trailing slash.
        return String.format("https://accounts.transit.example/users/%d/", getUser(mutations).getRemoteId());
    }

    @Override
    protected void addHeaders(MutationAggregation mutations, HttpRequestBase request) {
        Calendar calendar = Calendar.getInstance(new Locale("GMT"));
        // Converts milliseconds to whole seconds, truncating; 1000999 ms gives 1000.
        int timeInSeconds = (int) (calendar.getTimeInMillis() / 1000);
        String apiKey = "YOUR_API_KEY";
        long userId = getUser(mutations).getRemoteId();
        String message = userId + "-" + timeInSeconds + "-" + apiKey;
        try {
            // With user 42 and time 1000 the hashed message is "42-1000-" followed by the key. If
            // hashing throws, neither this header nor Accept is set, since both sit in the try
            // block.
            request.setHeader("Authorization", "Token token=\"" + sha1Hex(message) + "\", timestamp=\"" + timeInSeconds + "\", user=\"" + userId + "\"");
            request.addHeader("Accept", "application/json");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public String sha1Hex(String toHash) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 maps each char to one byte, so toHash.length() equals the number of bytes
        // passed to update.
        digester.update(toHash.getBytes("iso-8859-1"), 0, toHash.length());
        byte[] hash = digester.digest();
        return toHex(hash);
    }

    private String toHex(byte[] bytes) {
        StringBuilder buff = new StringBuilder();
        for (byte aByte : bytes) {
            int b = aByte;
            // high nibble first, then low nibble
            int bi = (b >>> 4) & 0x0f;
            int c;
            for (int j = 0; j < 2; j++) {
                // Values 0 to 9 map to ASCII '0' to '9', and values 10 to 15 map to 'a' to 'f'.
                if (bi >= 0 && bi <= 9) {
                    c = bi + 0x30;
                } else {
                    c = bi - 10 + 0x61;
                }
                buff.append((char) c);
                bi = b & 0x0f;
            }
        }
        return buff.toString();
    }

    protected User getUser(MutationAggregation aggregation) {
        // The user is cached after the first non-null load, and the aggregation argument is never
        // consulted.
        if (user == null) {
            user = TravelKitApplication.getCurrentUser(getContext());
        }
        return user;
    }
}
