package unnamed;

import android.content.SharedPreferences;
import android.net.Uri;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

/**
 * OAuth 1.0a manager of the measurement service. The consumer keys, the provider domain, the
 * callback (the library's, "oauth_callback") and the access token are kept in the preferences it
 * is given. The provider's endpoints are
 * &lt;domain&gt;/oauth/request_token, &lt;domain&gt;/oauth/authorize and &lt;domain&gt;/oauth/access_token.
 */
public class DatabaseHelper {

	private static DatabaseHelper instance = null;

	private SharedPreferences preferences;

	/** The consumer and provider of a login in progress, which hold the request token. */
	private OAuthConsumer loginConsumer = null;
	private OAuthProvider provider = null;

	private DatabaseHelper(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/** One manager per preferences file. */
	public static synchronized DatabaseHelper getInstance(SharedPreferences preferences) {
		if (instance == null || instance.preferences != preferences) {
			instance = new DatabaseHelper(preferences);
		}
		return instance;
	}

	public boolean isAuthorized() {
		return preferences.getString("oauth_token", null) != null && preferences.getString("oauth_token_secret", null) != null;
	}

	public void setConsumerKeys(String consumerKey, String consumerSecret, String serviceProviderDomain) {
		preferences.edit().putString("oauth_consumer_key", consumerKey).putString("oauth_consumer_secret", consumerSecret)
				.putString("oauth_provider_domain", serviceProviderDomain).commit();
	}

	public void setProviderDomain(String serviceProviderDomain) {
		preferences.edit().putString("oauth_provider_domain", serviceProviderDomain).commit();
	}

	public String getProviderDomain() {
		return preferences.getString("oauth_provider_domain", null);
	}

	/** Stores the access token and its secret. */
	public void setCredentials(String token, String tokenSecret) {
		preferences.edit().putString("oauth_token", token).putString("oauth_token_secret", tokenSecret).commit();
	}

	public void clearCredentials() {
		preferences.edit().remove("oauth_token").remove("oauth_token_secret").commit();
	}

	/** A consumer that signs requests with the stored access token. */
	public OAuthConsumer getConsumer() {
		OAuthConsumer consumer = new DefaultOAuthConsumer(preferences.getString("oauth_consumer_key", null),
				preferences.getString("oauth_consumer_secret", null));
		consumer.setTokenWithSecret(preferences.getString("oauth_token", null), preferences.getString("oauth_token_secret", null));
		return consumer;
	}

	/**
	 * Fetches a request token and returns the URL where the user authorises it. The provider sends
	 * the verifier to the callback, or out of band when none is set.
	 */
	public synchronized String fetchRequestToken() throws OAuthMessageSignerException, OAuthNotAuthorizedException,
			OAuthExpectationFailedException, OAuthCommunicationException {
		String domain = getProviderDomain();
		loginConsumer = new DefaultOAuthConsumer(preferences.getString("oauth_consumer_key", null),
				preferences.getString("oauth_consumer_secret", null));
		provider = new DefaultOAuthProvider(domain + "/oauth/request_token", domain + "/oauth/access_token", domain + "/oauth/authorize");
		return provider.retrieveRequestToken(loginConsumer, preferences.getString("oauth_callback", OAuth.OUT_OF_BAND));
	}

	/** Trades the authorised request token and its verifier for an access token, which is stored. */
	public synchronized boolean fetchAccessToken(String verifier) throws OAuthMessageSignerException, OAuthNotAuthorizedException,
			OAuthExpectationFailedException, OAuthCommunicationException {
		if (provider == null) {
			throw new OAuthExpectationFailedException("No request token has been fetched");
		}
		provider.retrieveAccessToken(loginConsumer, verifier);
		setCredentials(loginConsumer.getToken(), loginConsumer.getTokenSecret());
		provider = null;
		return isAuthorized();
	}

	public String extractVerifier(Uri uri) {
		return uri.getQueryParameter(OAuth.OAUTH_VERIFIER);
	}
}
