/*
 * Keeps one Twitter client, one Facebook client and the application context for the whole process,
 * and drives login and logout for both services. onCreate sets up Twitter through OAuthHelper,
 * restores any saved Facebook session and registers a listener that saves the session after a
 * successful login. Twitter login runs in order: loginTwitter opens the authorization screen,
 * beginTwitterAuthorization fetches and caches a request token and returns its URL, then
 * authorizeTwitter trades the verifier for an access token on a background task and stores it.
 * logoutTwitter clears both tokens, and the Facebook result returns through
 * authorizeFacebookCallback.
 */
package com.garmevo.mipodometro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.garmevo.social.AsyncFacebookRunner;
import com.garmevo.social.Facebook;
import com.garmevo.social.FacebookError;
import com.garmevo.social.FacebookSessionEvents;
import com.garmevo.social.FacebookSessionStore;
import com.garmevo.social.OAuthHelper;
import com.garmevo.social.TwitterAuthorizationActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class ApplicationController extends Application {

	/**
	 * Static so getAppContext works without an instance; it stays null until onCreate runs.
	 */
	private static Context context;
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private Twitter mTwitter;
	/**
	 * Shared by beginTwitterAuthorization and the background exchange, so the verifier is traded
	 * against the same token whose URL the user opened; only logoutTwitter resets it.
	 */
	private RequestToken currentRequestToken;
	private OAuthHelper oAuthHelper;

	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		// Twitter
		oAuthHelper = new OAuthHelper(this);
		mTwitter = new TwitterFactory().getInstance();
		// Every Twitter call in this class goes through this one instance, so the helper sets it
		// up here, before any token request.
		oAuthHelper.configureOAuth(mTwitter);

		// FACEBOOK
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		// Restoring in onCreate lets a session saved by the listener below be picked up on a later
		// launch.
		FacebookSessionStore.restore(mFacebook, this);
		FacebookSessionEvents.addAuthListener(new FacebookSessionEvents.AuthListener() {
			public void onAuthSucceed() {
				FacebookSessionStore.save(getFacebook(), getApplicationContext());
			}

			// A failed login saves nothing.
			public void onAuthFail(String error) {
			}
		});

	}

	public static Context getAppContext() {
		return context;
	}

	public void onLowMemory() {
		super.onLowMemory();
		Log.d("MiPodometro", "Application: onLowMemory() - ending application");
		try {
			finalize();
		} catch (Throwable t) {
			Log.e("MiPodometro", "Error ending application: " + t.toString());
		}
	}

	// |--------TWITTER---------|

	public Twitter getTwitter() {
		return mTwitter;
	}

	public boolean isTwitterAuthorized() {
		return oAuthHelper.hasAccessToken();
	}

	/**
	 * The token is fetched only once, so repeated calls return the same URL without a new request.
	 * If that request throws TwitterException, null is returned and the cache stays empty.
	 */
	public String beginTwitterAuthorization() {
		String authorizationURL = null;
		try {
			if (currentRequestToken == null) {
				currentRequestToken = mTwitter.getOAuthRequestToken();
			}
			authorizationURL = currentRequestToken.getAuthorizationURL();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return authorizationURL;
	}

	public boolean authorizeTwitter(String accessTokenVerifier) {
		try {
			// get() blocks the calling thread until the background exchange finishes. A failed
			// exchange hands back null, and then nothing is stored and false is returned; any other
			// failure is rethrown as RuntimeException.
			AccessToken accessToken = new GetOAuthAccessTokenAuthorizeTwitter().execute(
					accessTokenVerifier).get();
			if (accessToken == null) return false;
			oAuthHelper.storeAccessToken(accessToken);
		} catch (Exception e) {
			throw new RuntimeException("Unable to authorize user", e);
		}
		return true;
	}

	/**
	 * Unlike authorizeTwitter, the exchange uses only the callback value and never reads the
	 * cached request token; the caller is blocked until it finishes.
	 */
	public void authorizedTwitter(String callbackParameter) {
		try {
			AccessToken accessToken = new GetOAuthAccessTokenAuthorizedTwitter().execute(
					callbackParameter).get();
			// A failed exchange hands back null, which is not stored.
			if (accessToken == null) return;
			oAuthHelper.storeAccessToken(accessToken);
		} catch (Exception e) {
			throw new RuntimeException("Unable to authorize user", e);
		}
	}

	/**
	 * The cached request token is dropped so the next beginTwitterAuthorization asks for a fresh
	 * one, and the access token is nulled on the client after the stored copy is removed.
	 */
	public void logoutTwitter() {
		currentRequestToken = null;
		oAuthHelper.removeAccessToken();
		oAuthHelper.configureOAuth(mTwitter);
		mTwitter.setOAuthAccessToken(null);
	}

	public void loginTwitter() {
		Intent intent = new Intent(this, TwitterAuthorizationActivity.class);
		// Needed because the activity is started from the Application context, not an Activity,
		// and Android rejects that start without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * currentRequestToken is read when the task runs, not when it is created. Any exception is
	 * printed and turns into a null result, which authorizeTwitter reports as false.
	 */
	private class GetOAuthAccessTokenAuthorizeTwitter extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... strings) {
			// Only the first argument is used.
			String accessTokenVerifier = strings[0];
			AccessToken accessToken = null;
			try {
				accessToken = mTwitter.getOAuthAccessToken(currentRequestToken, accessTokenVerifier);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return accessToken;
		}
	}

	private class GetOAuthAccessTokenAuthorizedTwitter extends AsyncTask<String, Void, AccessToken> {
		@Override
		protected AccessToken doInBackground(String... strings) {
			String token = strings[0];
			AccessToken accessToken = null;
			try {
				accessToken = mTwitter.getOAuthAccessToken(token);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return accessToken;
		}
	}

	// |-------FACEBOOK-------|

	public Facebook getFacebook() {
		return mFacebook;
	}

	/**
	 * Asks for the publish_stream permission and reports the outcome to listener; the activity
	 * result is handed back through authorizeFacebookCallback.
	 */
	public void beginFacebookAuthorization(Activity activity, Facebook.DialogListener listener) {
		mFacebook.authorize(activity, new String[] { "publish_stream" }, listener);
	}

	public Boolean isFacebookAuthorized() {
		return mFacebook.isSessionValid();
	}

	/**
	 * onLogoutBegin fires at once, but onLogoutFinish is posted to h only when the logout
	 * completes, so it runs on h's thread. If the logout errors, no finish event is sent.
	 */
	public void logoutFacebook(final Handler h) {
		FacebookSessionEvents.onLogoutBegin();
		mAsyncRunner.logout(getApplicationContext(), new AsyncFacebookRunner.RequestListener() {
			public void onComplete(String response, final Object state) {
				h.post(new Runnable() {
					public void run() {
						FacebookSessionEvents.onLogoutFinish();
					}
				});
			}

			public void onFacebookError(FacebookError e, Object state) {
			}

			public void onIOException(IOException e, Object state) {
			}

			public void onFileNotFoundException(FileNotFoundException e, Object state) {
			}

			public void onMalformedURLException(MalformedURLException e, Object state) {
			}
		});
	}

	public void authorizeFacebookCallback(int requestCode, int resultCode, Intent data) {
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
}
