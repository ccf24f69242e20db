/*
 * Holds one participant of an online match: identity, social logins, country, email, difficulty
 * and the points won. A local player copies its data from GodController and the current difficulty
 * at construction. A remote player starts empty and is filled through the setters. Name and photo
 * prefer Facebook, then Google, then a default, and addSessionData posts a session JSON to the
 * server on a background thread.
 */
package com.dordario.motiontennis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordario.strings.SharedPreferencesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class OnlinePlayer {
	
	private final String ON_SESSION_NUMBER = "ON_SESSION_NUMBER";	
	private final int DEFAULT_ONLINE_PLAYER_IMAGE = R.drawable.com_facebook_profile_default_icon;
	/**
	 * Holds one entry per point won; its size is the score, and getScoreInterval exports its
	 * contents.
	 */
	private ArrayList<Integer> scoreIntervalList;
	private String id, fbId, fbName, googleId, googleName; 
	private String playerCountryName, playerCountryCode, email; 
	private Bitmap facebookProfileBitmap = null, googleProfileBitmap = null;
	private int difficulty, sessionId;
	private GodController godController;
	private boolean isLocalPlayer;
	public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
	public static final String ONLINE_PLAYER_TOTAL_LOSS = "ONLINE_PLAYER_TOTAL_LOSS";
	public static final String ONLINE_PLAYER_TOTAL_WIN = "ONLINE_PLAYER_TOTAL_WIN";
				
	/**
	 * The controller is kept for both kinds of player, since getScoreInterval calls it.
	 */
	public OnlinePlayer(GodController theGodController, boolean theIsLocalPlayer)
	{
		godController = theGodController;
		isLocalPlayer = theIsLocalPlayer;
		scoreIntervalList = new ArrayList<Integer>();
		if(isLocalPlayer)
		{		
			id = MixPanelWrapper.getMixpanelUniqueId();
			difficulty = ModeManager.getCurrentDifficulty();
			playerCountryName = godController.getUserCountryName();
			playerCountryCode = godController.getUserCountryCode();
			email = godController.getUserEmailId();
			fbId = godController.getFacebookId();
			fbName = godController.getFacebookName();
			googleId = godController.getGooglePlusId();
			googleName = godController.getGooglePlusName();
		}
	}
	
	public String getId() {
		return id;
	}

	public int getSessionId() {
		// For the local player each call bumps and saves the stored session counter, so two calls
		// return two different numbers. A remote player returns whatever setSessionId gave, or 0
		// if it was never called.
		return isLocalPlayer ? getSessionNumber() : sessionId;
	}

	public void setFacebookBitmap(Bitmap facebookBitmap) {
		facebookProfileBitmap = facebookBitmap;
	}
	
	public Bitmap getFacebookBitmap() {
		return facebookProfileBitmap;
	}
	
	public boolean didLoginWithFacebook() {
		// A null id and an empty id both count as not logged in.
		return !(fbId == null || fbId.isEmpty());
	}
	
	public boolean didLoginWithGoogle() {
		return !(googleId == null || googleId.isEmpty());
	}
	
	public void setGoogleBitmap(Bitmap googleBitmap) {
		googleProfileBitmap = googleBitmap;
	}
	
	public Bitmap getGoogleBitmap() {
		return googleProfileBitmap;
	}

	public Bitmap getProfilePhoto() {
		// Facebook is chosen only if its id is set and a bitmap has been supplied, then Google
		// under the same test. Otherwise the default icon is decoded from resources on every call.
		return didLoginWithFacebook() && facebookProfileBitmap != null ? facebookProfileBitmap : didLoginWithGoogle() && googleProfileBitmap != null ? 
				googleProfileBitmap : BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), DEFAULT_ONLINE_PLAYER_IMAGE);
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public String getFbName() {
		return fbName;
	}
	
	public String getName() {
		// Uses the same order as the photo, but a name must also be non-empty to be chosen.
		return didLoginWithFacebook() && fbName != null && !fbName.isEmpty() ? fbName : didLoginWithGoogle() && googleName != null && !googleName.isEmpty() ? googleName : "Unknown";
	}

	public void setFbName(String fbName) {
		this.fbName = fbName;
	}

	public String getGoogleName() {
		return googleName;
	}

	public String getGoogleId() {
		return googleId;
	}

	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}

	public void setGoogleName(String googleName) {
		this.googleName = googleName;
	}
	
	private int getSessionNumber() {
		// The counter starts from 0 on a first run, so the first session number is 1.
		int sessionNumber = SharedPreferencesHelper.getInt(ON_SESSION_NUMBER, 0) + 1;
		SharedPreferencesHelper.setInt(ON_SESSION_NUMBER, sessionNumber);
		return sessionNumber;		
	}
	
	public void addPointsToArrayIntervalList(int index, int interval) {
		// The index must be from 0 to the current size or ArrayList throws
		// IndexOutOfBoundsException, and inserting at an index shifts later entries right.
		scoreIntervalList.add(index, interval);
	}

	public String getPlayerCountryName() {
		return playerCountryName;
	}

	public void setPlayerCountryName(String playerCountryName) {
		this.playerCountryName = playerCountryName;
	}

	public String getPlayerCountryCode() {
		return playerCountryCode;
	}

	public void setPlayerCountryCode(String playerCountryCode) {
		this.playerCountryCode = playerCountryCode;
	}
	
	public String getEmailId() {
		return email;
	}

	public void setEmailId(String emailId) {
		this.email = emailId;
	}
	
	public int[] getScoreInterval() {
		return godController.convertArrayListToIntArray(scoreIntervalList);
	}

	public int getScore() {
		// The score is the count of recorded points, not the sum of the interval values.
		return scoreIntervalList.size();
	}

	public static void addSessionData(final JSONObject sessionData) {
		// Returns at once, because the request runs on a new thread and the caller gets no result
		// or error.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				InputStream inputStream = null;
				
				try 
				{
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(ServerData.getURL(ServerData.ID_PUT_USER));

					// The JSON text is sent as the request body, encoded as UTF-8.
					StringEntity se = new StringEntity(sessionData.toString(),"UTF-8");

					httpPost.setEntity(se);
					
					HttpResponse httpResponse = httpclient.execute(httpPost);
					inputStream = httpResponse.getEntity().getContent();

					if(inputStream != null)
						ServerData.convertInputStreamToString(inputStream);
				} 
				catch (UnsupportedEncodingException e) 
				{
					// Failures are only printed, and nothing is retried.
					e.printStackTrace();
				}
				catch (ClientProtocolException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
}
