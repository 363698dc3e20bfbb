/*
 * Wraps a GoogleApiClient set up for Google Sign-In, asking for the user's email and an ID token
 * for the server client id read from resources. A caller builds a subclass, calls connect, starts
 * the intent from getSignInIntent with RC_SIGN_IN as request code, forwards its activity results
 * to onActivityResult, and calls disconnect when done. Sign-in results then reach the subclass
 * through exactly one of onRegistrationComplete or onError.
 */
package tech.drarivo.travelbudget.authentication;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import tech.drarivo.travelbudget.R;

import timber.log.Timber;

public abstract class GoogleAuthenticator implements GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request code the caller must pass when starting the sign-in intent; onActivityResult ignores
	 * results with any other code.
	 */
	public static final int RC_SIGN_IN = 10;

	private GoogleApiClient googleApiClient;

	public GoogleAuthenticator(Context context) {
		GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(context.getString(R.string.server_client_id))
				.build();

		googleApiClient = new GoogleApiClient.Builder(context)
				.addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
				.build();
	}

	public void connect() {
		googleApiClient.connect();
	}

	public void disconnect() {
		googleApiClient.disconnect();
	}

	public Intent getSignInIntent() {
		return Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
	}

	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			handleSignInResult(result);
		}
	}

	@Override
	public final void onConnectionFailed(ConnectionResult connectionResult) {
		// Failures that report a resolution are left alone here; only unresolvable ones reach
		// onError.
		if (!connectionResult.hasResolution()) {
			onError();
		}
	}

	public abstract void onError();

	public abstract void onRegistrationComplete(GoogleSignInResult result);

	/**
	 * A successful result goes to onRegistrationComplete; any other status is logged and reported
	 * through onError.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		Timber.d("handleSignInResult: %s", result.isSuccess());
		if (result.isSuccess()) {
			onRegistrationComplete(result);
		} else {
			Status status = result.getStatus();
			Timber.e("Google sign in failed: %s", status);
			onError();
		}
	}

}
