/*
 * Signs the user in to Facebook through the SDK's active Session and passes every session state
 * change to a static list of listeners. When the session opens, the user's profile is requested.
 * The returned fields go to GodController, analytics and crash reporting, a logged-in flag is
 * stored, and a background thread posts the fields to the game's server. logout closes the
 * session, creating one if none is active, and tells listeners it is CLOSED.
 */
package com.dordario.motiontennis;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.dordario.strings.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FacebookManager {

    public interface OnFacebookSignInStatusChangeListener {
        void onFacebookSignInStatusChange(SessionState state);
    }

    /**
     * Static, so it is shared by every FacebookManager; callers iterate over copies so a listener
     * can unregister itself during a callback.
     */
    private static ArrayList<OnFacebookSignInStatusChangeListener> signInStatusChangeListeners = new ArrayList<OnFacebookSignInStatusChangeListener>();
    /**
     * Preference key, set true only after the profile request returns a user and false on logout.
     */
    public final String IS_FACEBOOK_LOGGED_IN                                                   = "Is_facebook_logged_in";
    private MainActivity mainActivity;

    private GodController godController;

    public FacebookManager(GodController godController) {
        // The cast requires godController.getActivity() to return a MainActivity.
        this.mainActivity = (MainActivity) godController.getActivity();
        this.godController = godController;
    }

    public static void registerFacebookSignInStatusChangeListener(OnFacebookSignInStatusChangeListener signInStatusChangeListener) {
        signInStatusChangeListeners.add(signInStatusChangeListener);
    }

    public static void unregisterFacebookSignInStatusChangeListener(OnFacebookSignInStatusChangeListener signInStatusChangeListener) {
        signInStatusChangeListeners.remove(signInStatusChangeListener);
    }

    /**
     * Reads the SDK session state, not the stored flag.
     */
    public boolean isLoggedIn() {
        Session session = Session.getActiveSession();
        return (session != null && session.isOpened());
    }

    /**
     * An active session that is already closed triggers no flag change and no notification.
     */
    public void logout() {

        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
                SharedPreferencesHelper.setBoolean(IS_FACEBOOK_LOGGED_IN, false);
                for (OnFacebookSignInStatusChangeListener singInStatusChangeListener : new ArrayList<OnFacebookSignInStatusChangeListener>(signInStatusChangeListeners)) {
                    singInStatusChangeListener.onFacebookSignInStatusChange(SessionState.CLOSED);
                }
            }
        } else {
            // With no active session, a new one tied to MainActivity is installed and closed, so
            // stored token data is cleared and later getActiveSession calls return a session.
            session = new Session(mainActivity);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
            SharedPreferencesHelper.setBoolean(IS_FACEBOOK_LOGGED_IN, false);
            for (OnFacebookSignInStatusChangeListener signInStatusChangeListener : new ArrayList<OnFacebookSignInStatusChangeListener>(signInStatusChangeListeners)) {
                signInStatusChangeListener.onFacebookSignInStatusChange(SessionState.CLOSED);
            }
        }
    }

    /**
     * Runs on a new thread because both calls do network I/O; any exception is only printed.
     */
    private void insertFbUserInDatabase(final String id, final String name, final String email, final String age, final String age_range, final String gender) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Email is never null here, since login passes either a value or ""; an empty
                    // email skips only the email insert.
                    if(!email.isEmpty()){
                        godController.insertEmailId(email, true);
                    }
                    
                    insertFbUser(id,name,email,age,age_range,gender);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
    
    /**
     * Fallback is the name of the first device account of the Facebook login type, or "" when
     * there is none.
     */
    private String getFacebookEmailId(){
    	String facebookEmailID = "";
    	Account[] accounts = AccountManager.get(ApplicationHooks.getContext()).getAccountsByType("com.facebook.auth.login");

        if (accounts.length > 0) {
            facebookEmailID = accounts[0].name;
        }
        
        return facebookEmailID;
    }
    
    /**
     * Parses the text of the age_range object by position, taking two characters after the first
     * colon as min and two after the last colon as max, so values are assumed to be two digits.
     */
    private String getAgeRange(String obtainedAgeRange){
    	String age_range = "";
    	String min = "", max = "";
    	
    	// Example: text holding min 18 and max 20 gives "18-20", and min 21 alone gives "21+".
    	if(obtainedAgeRange.contains("min")){
    		min = obtainedAgeRange.substring(obtainedAgeRange.indexOf(":")+1, obtainedAgeRange.indexOf(":")+3);
    		age_range = min;
    	}
    	
    	if(obtainedAgeRange.contains("max")){
        	max = obtainedAgeRange.substring(obtainedAgeRange.lastIndexOf(":")+1, obtainedAgeRange.lastIndexOf(":")+3);
        	age_range = age_range+"-"+max;
    	}
    	
    	else{
    		age_range = age_range+"+";
    	}
    	
    	return age_range;
    }

    /**
     * Posts the fields form-encoded to the insert endpoint; the response stream is opened and
     * closed without being read, so the server's answer is ignored.
     */
    private void insertFbUser(String id, String name, String email, String age, String age_range, String gender) {

        HttpClient httpClient = new DefaultHttpClient();

        HttpPost httpPost = new HttpPost(ServerData.getURL(ServerData.ID_INSERT_FACEBOOK));

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        param.add(new BasicNameValuePair("userid", id));
        param.add(new BasicNameValuePair("name", name));
        param.add(new BasicNameValuePair("email", email));
        param.add(new BasicNameValuePair("age", age));
        param.add(new BasicNameValuePair("age_range", age_range));
        param.add(new BasicNameValuePair("gender", gender));

        try {
            httpPost.setEntity(new UrlEncodedFormEntity(param));
            HttpResponse httpRespose = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpRespose.getEntity();

            InputStream in = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            reader.close();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Shut down in finally so the connection is released even after an I/O failure.
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * The status callback can run for several state changes, and listeners hear each state before
     * anything else happens.
     */
    public void login() {
        List<String> permissions = new ArrayList<String>();
        permissions.add("email");

        Session.openActiveSession(mainActivity, true, permissions, new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                for (OnFacebookSignInStatusChangeListener signInStatusChangeListener : new ArrayList<OnFacebookSignInStatusChangeListener>(signInStatusChangeListeners)) {
                    signInStatusChangeListener.onFacebookSignInStatusChange(state);
                }
                // Every callback that sees an open session sends a new profile request.
                if (session.isOpened()) {
                    // make request to the /me API
                    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

                        // callback after Graph API response with user object
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            // A null user, as on a failed request, leaves the flag unset and sends
                            // nothing to the server.
                            if (user != null) {
                                // ID and name stay "" when the profile lacks them.
                                String id = "";
                                String name = "";
                                if (user.getId() != null) {
                                    id = user.getId().toString();
                                    godController.setFacebookId(id);
                                }
                                if(user.getName() != null) {
                                	name = user.getName().toString();
                                    godController.setFacebookName(name);
                                    MixPanelWrapper.addNameToUserProperties(user.getName().toString());
                                    
                                    Crashlytics.setUserName(user.getName().toString());
                                }
                                String gender = "";
                                if (user.getProperty("gender") != null) {
                                	gender = user.getProperty("gender").toString();
                                    MixPanelWrapper.addGenderToUserProperties(user.getProperty("gender").toString());
                                }
                                
                                String age = "";
                                if (user.getBirthday() != null) {
                                	age = user.getBirthday().toString();
                                    MixPanelWrapper.addAgeToUserProperties(user.getBirthday().toString());
                                }
                                
                                String age_range = "";
                                if(user.getProperty("age_range") != null){
                                	age_range = getAgeRange(user.getProperty("age_range").toString());
                                }
                                
                                String email = "";
                                // Email is read from the raw map; when it is absent the device
                                // account fallback is used and not sent to analytics or crash
                                // reporting.
                                Object emailObject = user.asMap().get("email");
                                if(emailObject != null){
                                	email = emailObject.toString();
                                	MixPanelWrapper.addEmailToUserProperties(emailObject.toString());
                                	
                                	Crashlytics.setUserEmail(emailObject.toString());
                                }
                                else {
                                	email = getFacebookEmailId();
                                }
                                
                                MixPanelWrapper.trackFacebookLogin(id);
                                SharedPreferencesHelper.setBoolean(IS_FACEBOOK_LOGGED_IN, true);
                                insertFbUserInDatabase(id, name, email, age, age_range, gender);
                            }
                        }
                    });
                    Bundle params = request.getParameters();
                    // Limits the response to these profile fields.
                    params.putString("fields", "id,email,name,gender,age_range");
                    request.setParameters(params);
                    // Runs asynchronously, so onCompleted and the flag update happen after login
                    // returns.
                    request.executeAsync();
                }
            }
        });
    }


}
