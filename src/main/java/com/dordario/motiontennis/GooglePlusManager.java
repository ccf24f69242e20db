package com.dordario.motiontennis;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Wraps Google+ sign-in for the game. After sign-in the player's id and name are kept through
 * godController, the Play Games sign-in follows, and static listeners hear every change.
 */
public class GooglePlusManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public interface OnGooglePlusSignInStatusChangeListener {
        void onGooglePlusSignInStatusChange(boolean isSignedIn);
    }

    /**
     * Static, so these listeners are shared by every GooglePlusManager and outlive them. Callers
     * must unregister them.
     */
    private static ArrayList<OnGooglePlusSignInStatusChangeListener> signInStatusChangeListeners = new ArrayList<OnGooglePlusSignInStatusChangeListener>();
    private static final int RC_SIGN_IN = 9000;
    private MainActivity mainActivity;

    private GodController godController;
    private GoogleApiClient googleApiClient;
    /**
     * True from signInWithGplus until the sign-in ends. Only then does a failed connect open the
     * account chooser.
     */
    private boolean isSignInClicked = false;

    public GooglePlusManager(GodController godController) {
        this.mainActivity = (MainActivity) godController.getActivity();
        this.godController = godController;
        googleApiClient = new GoogleApiClient.Builder(mainActivity)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public static void registerGooglePlusSignInStatusChangeListener(OnGooglePlusSignInStatusChangeListener signInStatusChangeListener) {
        signInStatusChangeListeners.add(signInStatusChangeListener);
    }

    public static void unregisterGooglePlusSignInStatusChangeListener(OnGooglePlusSignInStatusChangeListener signInStatusChangeListener) {
        signInStatusChangeListeners.remove(signInStatusChangeListener);
    }

    /**
     * Signs in without asking a player who chose an account before; anyone else stays signed out.
     */
    public void connect() {
        googleApiClient.connect();
    }

    public void disconnect() {
        googleApiClient.disconnect();
    }

    public boolean isLoggedIn() {
        return googleApiClient.isConnected();
    }

    public void signInWithGplus() {
        isSignInClicked = true;
        googleApiClient.connect();
    }

    /**
     * Clears the chosen account, so the next start does not sign in again.
     */
    public void signOutFromGplus() {
        if (googleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(googleApiClient);
            googleApiClient.disconnect();
            notifyListeners(false);
        }
    }

    /**
     * The account chooser's answer: a chosen account is connected, a cancelled choice ends the
     * sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                googleApiClient.connect();
            } else {
                isSignInClicked = false;
                notifyListeners(false);
            }
        }
    }

    /**
     * Runs for the player's own sign-in and for the silent one at start alike; only the player's
     * own is tracked and sent to the game server.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
        if (person == null) {
            isSignInClicked = false;
            googleApiClient.disconnect();
            notifyListeners(false);
            return;
        }
        String id = person.getId();
        String name = person.getDisplayName();
        godController.setGooglePlusId(id);
        godController.setGooglePlusName(name);
        godController.setUserIdForPromocode(id);
        if (isSignInClicked) {
            isSignInClicked = false;
            MixPanelWrapper.trackGoogleLogin(id);
            insertGooglePlusUserInDatabase(id, name, Plus.AccountApi.getAccountName(googleApiClient));
        }
        notifyListeners(true);
        // Play Games signs in on the same account, so a leaderboard or achievements view asked
        // for before this sign-in opens, and progress kept locally is pushed.
        if (!mainActivity.isPlayServiceLoggedIn()) {
            mainActivity.loginToAccessGooglePlayServices();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (isSignInClicked) {
            try {
                result.startResolutionForResult(mainActivity, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                isSignInClicked = false;
                notifyListeners(false);
            }
        }
    }

    /**
     * Listeners are told from a copy of the list, because one may unregister itself when told.
     */
    private void notifyListeners(boolean isSignedIn) {
        for (OnGooglePlusSignInStatusChangeListener signInStatusChangeListener : new ArrayList<OnGooglePlusSignInStatusChangeListener>(signInStatusChangeListeners)) {
            signInStatusChangeListener.onGooglePlusSignInStatusChange(isSignedIn);
        }
    }

    /**
     * Sends the profile as a form-encoded POST off the calling thread. Network errors are logged
     * and not retried.
     */
    private void insertGooglePlusUserInDatabase(final String id, final String name, final String email) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpPost httpPost = new HttpPost(ServerData.getURL(ServerData.ID_INSERT_GOOGLE_PLUS));
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("userid", id));
                param.add(new BasicNameValuePair("name", name));
                param.add(new BasicNameValuePair("email", email));
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(param));
                    new DefaultHttpClient().execute(httpPost).getEntity().consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
