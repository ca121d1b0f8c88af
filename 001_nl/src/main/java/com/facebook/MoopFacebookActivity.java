package com.facebook;

import android.content.Intent;

import java.util.List;

import me.nortavel.kit.activity.ModelActivity;

/**
 * The app's model activity with a Facebook session: a screen opens a read session with its
 * permissions and hears every change of the session's state. With the Facebook stand-in a
 * session is created but never opens.
 */
public abstract class MoopFacebookActivity extends ModelActivity {

	private Session session;

	/**
	 * The current session, or null before openSessionForRead.
	 */
	protected Session getSession() {
		return session;
	}

	/**
	 * Starts a new session for reading the given permissions of the user under the app id.
	 */
	protected void openSessionForRead(String applicationId, List<String> permissions) {
		session = new Session();
		onSessionStateChange(session.getState(), null);
	}

	/**
	 * Called whenever the state of the session changes.
	 */
	protected abstract void onSessionStateChange(SessionState state, Exception exception);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login screen of Facebook answers here; its session then reports its state.
		if (session != null) {
			onSessionStateChange(session.getState(), null);
		}
	}
}
