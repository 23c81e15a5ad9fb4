/*
 * Reads a cached Google sign-in account from a private shared preferences file through one
 * process-wide instance. getInstance creates that instance lazily under a static lock.
 * getSignedInAccount reads a default account id, then reads the value stored under a key built
 * from that id and hands it to GoogleSignInAccount.m. It returns null if either value is absent or
 * JSONException is thrown. Each preference read holds a per-instance lock.
 */
package app.signin;

import util.Checks;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Reads the stored Google sign-in account from shared preferences.
 */
public class GoogleSignInCache {

	private static GoogleSignInCache instance;
	private static final Lock instanceLock = new ReentrantLock();

	private final Lock prefsLock = new ReentrantLock();
	private final SharedPreferences prefs;

	GoogleSignInCache(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
	}

	public static GoogleSignInCache getInstance(Context context) {
		Checks.checkNotNull(context);
		instanceLock.lock();
		try {
			if (instance == null) {
				// Keeping the application context means a long-lived singleton never holds an
				// activity.
				instance = new GoogleSignInCache(context.getApplicationContext());
			}
			return instance;
		} finally {
			instanceLock.unlock();
		}
	}

	/**
	 * For example, ("googleSignInAccount", "abc") gives "googleSignInAccount:abc".
	 */
	private static final String buildKey(String str, String str2) {
		return str + ":" + str2;
	}

	public GoogleSignInAccount getSignedInAccount() {
		String readString = readString("defaultGoogleSignInAccount");
		// This treats both null and "" as missing, so neither reaches the second lookup.
		boolean isEmpty = TextUtils.isEmpty(readString);
		GoogleSignInAccount googleSignInAccount = null;
		if (!isEmpty) {
			String readString2 = readString(buildKey("googleSignInAccount", readString));
			if (readString2 != null) {
				try {
					return GoogleSignInAccount.m(readString2);
				} catch (JSONException e) {
					return googleSignInAccount;
				}
			}
		}
		return googleSignInAccount;
	}

	protected final String readString(String str) {
		prefsLock.lock();
		try {
			return prefs.getString(str, null);
		} finally {
			prefsLock.unlock();
		}
	}
}
