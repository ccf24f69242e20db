/*
 * Runs the matchmaking screen. On load it uses the stored online win count to choose between a
 * special match with three opponents and a normal match with one, fills in the local player's
 * card, and after a random wait of 3 to 7 seconds posts a search request to the game server on a
 * worker thread. The returned opponents are shown card by card, with each profile image fetched on
 * its own thread and handed back to the UI thread, and three seconds later the calibrate screen's
 * play button is clicked to start the game. Names, flags, images and the vs view are also copied
 * to MatchupSecondaryScreen. The httpclient field links the search to the screen: cancelling shuts
 * it down and clears it, and results from a client that is no longer current are dropped.
 */
package com.dordario.motiontennis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.javatuples.Pair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This screen shows the searching view while looking for an online opponent on the server
 * Then it shows who is the player and his opponent
 * After some seconds, the game screen starts
 */
public class MatchupController extends ViewController{

	
	/**
	 * Every tenth online match is a special one. viewDidLoad adds one to the stored win count and
	 * checks whether the result is a multiple of this value, so stored counts of 9, 19, 29 and so
	 * on lead to a special match.
	 */
	private final int MATCHES_BTW_2_SPCL_MATCHES = 10;
	
	//view references
	private RelativeLayout searchingRelativeLayout;
	private LinearLayout opponentLinearLayout, localPlayer, onlinePlayer1, onlinePlayer2, onlinePlayer3;
	private TextView vsTextView, matchAboutToStart;
	private ImageButton cancelImageButton;
	private RelativeLayout cancelRelativeLayout;
	/**
	 * Client of the search that is currently running, or null when no search is running or it has
	 * been cancelled. Worker threads keep their own reference and compare it with this field
	 * before touching the UI, so a stale result from a cancelled or replaced search is ignored.
	 */
	private DefaultHttpClient httpclient;
	
	/**
	 * Second-display counterpart of this screen. viewDidLoad fetches it before any helper that
	 * forwards calls to it, so it must not be used before that.
	 */
	private MatchupSecondaryScreen matchupSecondaryScreen;
	
	private final int SEARCHING_FIXED_DELAY = 3; // minimum delay in seconds before searching for an opponent
	
	
	private final int START_MATCH_DELAY_IN_SECS = 3;
	
	/**
	 * Placeholder drawable, drawn as a circle, that fills every player card until a downloaded or
	 * cached profile image replaces it.
	 */
	private final int DEFAULT_PLAYER_IMAGE = R.drawable.com_facebook_profile_picture_blank_square;
	
	/**
	 * Written by the worker thread in setlocalPlayerProfileImage and read afterwards in the
	 * UI-thread runnable that the same worker posts, so the read always follows the download
	 * attempt.
	 */
	private Bitmap localPlayerProfilePic = null;
	
	
	/**
	 * Looks up the view references, applies the shared typeface to each label on the local card
	 * and the three opponent cards, and routes the cancel button through the press effect to
	 * cancelButtonPressed.
	 */
	MatchupController(View view, final GodController godController){		
		super(view, godController);		
		
		searchingRelativeLayout = (RelativeLayout)view.findViewById(R.id.searchingRelativeLayout);		
		opponentLinearLayout = (LinearLayout)view.findViewById(R.id.opponentLinearLayout);		
		cancelImageButton = (ImageButton)view.findViewById(R.id.cancelImageButton);
		cancelRelativeLayout = (RelativeLayout)view.findViewById(R.id.cancelRelativeLayout);
		
		localPlayer = (LinearLayout)view.findViewById(R.id.localPlayer);
		
		onlinePlayer1 = (LinearLayout)view.findViewById(R.id.onlinePlayer1);
		onlinePlayer2 = (LinearLayout)view.findViewById(R.id.onlinePlayer2);
		onlinePlayer3 = (LinearLayout)view.findViewById(R.id.onlinePlayer3);
		
		vsTextView = (TextView)view.findViewById(R.id.vsTextView);
		vsTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		matchAboutToStart = (TextView)view.findViewById(R.id.matchAboutToStart);
		matchAboutToStart.setTypeface(Typefaces.KOMIKA_AXIS);
		
		((TextView)view.findViewById(R.id.cancelTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)view.findViewById(R.id.waitingTextView)).setTypeface(Typefaces.KOMIKA_AXIS);		
		
		((TextView)localPlayer.findViewById(R.id.playerNameTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer1.findViewById(R.id.playerNameTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer2.findViewById(R.id.playerNameTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer3.findViewById(R.id.playerNameTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		
		((TextView)localPlayer.findViewById(R.id.playerFlagTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer1.findViewById(R.id.playerFlagTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer2.findViewById(R.id.playerFlagTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer3.findViewById(R.id.playerFlagTextView)).setTypeface(Typefaces.KOMIKA_AXIS);	

		
		ButtonPressEffect.registerOnTouchListener(cancelImageButton);
		cancelImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelButtonPressed();
			}
		});
		
	}
	
	/**
	 * Back does nothing on this screen. The cancel button and the error dialog are the only ways
	 * out.
	 */
	@Override
	public void onBackButtonPressed(){}
	
	@Override
	
	public void onPause(){}
	
	@Override
	
	public void onSecondDisplayConnected(){}

	/**
	 * Ends a search in progress and leaves the screen. Removing every callback on the view's
	 * handler drops the pending getOpponent call if the random delay has not yet run out. Shutting
	 * down the client aborts a request in flight or makes a later execute throw
	 * IllegalStateException, which getOpponent catches. Clearing the field makes the identity
	 * checks in getOpponent and postSearchError skip the UI work.
	 */
	private void cancelButtonPressed(){
		view.getHandler().removeCallbacksAndMessages(null);
		if (httpclient != null){
			httpclient.getConnectionManager().shutdown();
			httpclient = null;
		}
		
		//reset play button on calibrate screen
		CalibrateController calibrateController = (CalibrateController)godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
		// The calibrate screen may not be on the stack, so its play button is restored only when
		// it is found.
		if (calibrateController != null){
			calibrateController.enablePlayButton();
			
			calibrateController.setVisibility();
		}
		
		popSelf();		
	}
	
	/**
	 * Removes this screen from the primary display and its counterpart from the secondary display.
	 */
	public void popSelf(){
		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_MATCHUP);
		godController.popLayoutFromSecondaryScreen(ViewControllers.VC_SECONDARY_MATCHUP,false);
	}
	
	
	/**
	 * Order matters here. The special-match flag must be set before setupVsView reads it, and
	 * before getOpponent later chooses how many opponents to request. The local and online player
	 * objects must exist before showPlayerData reads the local player and before search results
	 * are added to the list.
	 */
	@Override
	
	public void viewDidLoad(){
		
		
		
		matchupSecondaryScreen = (MatchupSecondaryScreen)godController.
				 getSecondaryLayout(ViewControllers.VC_SECONDARY_MATCHUP);
		
		// The stored count plus one is the number of this upcoming match. For example, a stored
		// count of 9 gives 10, and 10 % 10 is 0, so the plural text and the special flag are used.
		// A stored count of 0 gives 1, which makes a normal match.
		int totalNumberOfWinsAgainstOnlinePlayers = SharedPreferencesHelper.getInt("ONLINE_PLAYER_TOTAL_WIN", 0) + 1; 
		if(totalNumberOfWinsAgainstOnlinePlayers != 0 && totalNumberOfWinsAgainstOnlinePlayers % MATCHES_BTW_2_SPCL_MATCHES ==  0) {
			GodController.setIsSpecialOnlineMatch(true);
			matchAboutToStart.setText(R.string.matchup_setting_up_game_1_plural);
			matchupSecondaryScreen.setStringToMatchAboutToStartText(R.string.matchup_setting_up_game_1_plural);
		}
		else { 
			GodController.setIsSpecialOnlineMatch(false);
			matchAboutToStart.setText(R.string.matchup_setting_up_game_1_singular);
			matchupSecondaryScreen.setStringToMatchAboutToStartText(R.string.matchup_setting_up_game_1_singular);
		}
		
		godController.createLocalPlayer();		
		godController.createOnlinePlayerList();
		
		enableCancelButton();
		// hide the vs view until an opponent is found
		setupVsView();
		hideVsView();
		hideMatchAboutToStartTextView();
		
		// show searching view
		enableOnlineView();
		showPlayerData();
		showOpponentData();
	}
	
	/**
	 * Runs three seconds after setOpponent. It marks the online opponent as confirmed before it
	 * programmatically clicks the calibrate screen's play button, which starts the game. If the
	 * calibrate screen is missing, only the status text changes.
	 */
	private void startMatch(){
		matchAboutToStart.setText(R.string.matchup_setting_up_game_2);
		matchupSecondaryScreen.setStringToMatchAboutToStartText(R.string.matchup_setting_up_game_2);
		
		CalibrateController calibrateController = (CalibrateController)godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
		if (calibrateController != null){
			calibrateController.enablePlayButton();
			
			calibrateController.setVisibility();
			
			godController.isOnlineOpponentConfirmed = true;
			
			calibrateController.performPlayButtonClick();
		}
	}
	
	/**
	 * Shows the searching view and hides the opponent area on both displays.
	 */
	private void enableOnlineView(){
		matchupSecondaryScreen.enableOnlineView();
		searchingRelativeLayout.setVisibility(View.VISIBLE);
		opponentLinearLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Called once an opponent is shown, so a match that is about to start cannot be cancelled.
	 * This also means the later start-match callback, posted on a new Handler rather than the
	 * view's handler, is never left behind by cancelButtonPressed.
	 */
	private void disableCancelButton(){
		cancelImageButton.setEnabled(false);
		cancelRelativeLayout.setVisibility(View.INVISIBLE);
	}
	
	private void enableCancelButton(){
		cancelImageButton.setEnabled(true);
		cancelRelativeLayout.setVisibility(View.VISIBLE);			
	}
	
	private void hideVsView(){
		matchupSecondaryScreen.hideVsView();
		vsTextView.setVisibility(View.INVISIBLE);
	}
	
	private void hideMatchAboutToStartTextView(){
		matchAboutToStart.setVisibility(View.INVISIBLE);
		matchupSecondaryScreen.setVisibilityToMatchAboutToStartText(View.INVISIBLE);
	}
	
	/**
	 * Both dimensions of -1 mean MATCH_PARENT. In a special match the local player's area gets a
	 * weight of 2 instead of 1, so it takes a larger share of the row next to the three opponent
	 * cards.
	 */
	private void setupVsView(){
		
		RelativeLayout localPlayerRelativeLayout = (RelativeLayout)view.findViewById(R.id.localPlayerRelativeLayout);		
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(-1,-1);
		
		if (GodController.isSpecialOnlineMatch()) {
			layoutParam.weight = 2;		
		}
		else {
			layoutParam.weight = 1;
		}
		
		localPlayerRelativeLayout.setLayoutParams(layoutParam);
		
	}
	private void showVsView(){
		
		matchupSecondaryScreen.showVsView();
		
		vsTextView.setVisibility(View.VISIBLE);
	}
	
	private void showMatchAboutToStartTextView(){
		matchAboutToStart.setVisibility(View.VISIBLE);
		matchupSecondaryScreen.setVisibilityToMatchAboutToStartText(View.VISIBLE);
	}	
	
	/**
	 * Fills the local player's card with the placeholder image, the name and the country flag. The
	 * real profile image is fetched asynchronously.
	 */
	private void showPlayerData(){
		
		final OnlinePlayer player = godController.getLocalPlayer();
		
		ImageView imageView = (ImageView)localPlayer.findViewById(R.id.playerImageView);
		Bitmap defaultImage = BitmapUtils.getCircularBitmap(
				BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), DEFAULT_PLAYER_IMAGE));
		imageView.setImageBitmap(defaultImage);
		
		matchupSecondaryScreen.setDefaultLocalPlayerImage();
		
		final boolean isFacebookPlayer = (player.didLoginWithFacebook());
		
		// Posting with a 1 ms delay lets the rest of this method finish drawing the card before
		// the download thread is started.
		new Handler().postDelayed(new Runnable () {
			@Override
			public void run(){
				setlocalPlayerProfileImage(isFacebookPlayer, player);	
			}
		}, 1);
		
		TextView nameTextView = (TextView)localPlayer.findViewById(R.id.playerNameTextView);
		nameTextView.setText(player.getName());		
		matchupSecondaryScreen.setLocalplayerName(player.getName());		
		
		
		// Looks up a drawable named after the lower-cased country code. For example, "US" becomes
		// img_country_us. getIdentifier returns 0 when no such drawable exists, and the code then
		// falls back to the unknown flag and text.
		int playerFlagID = godController.getActivity().getResources().getIdentifier(
				"img_country_" + player.getPlayerCountryCode().toLowerCase(), 
				"drawable", 
				godController.getActivity().getPackageName());
		if (playerFlagID != 0) {
			TextView flagTextView = (TextView)localPlayer.findViewById(R.id.playerFlagTextView);
			flagTextView.setText(ApplicationHooks.getContext().getString(R.string.matchup_country_name_pre_text, player.getPlayerCountryName()));
			matchupSecondaryScreen.setLocalPlayerCountryName(ApplicationHooks.getContext().getString(R.string.matchup_country_name_pre_text, player.getPlayerCountryName()));
			ImageView flagImageView = (ImageView)localPlayer.findViewById(R.id.playerFlagImageView);
			BitmapUtils.setImageToImageView(flagImageView, playerFlagID);
			
			matchupSecondaryScreen.setPlayerFlagImage(playerFlagID);
		}
		else {
			TextView flagTextView = (TextView)localPlayer.findViewById(R.id.playerFlagTextView);
			flagTextView.setText(ApplicationHooks.getContext().getString(R.string.unknown));
			matchupSecondaryScreen.setLocalPlayerCountryName(ApplicationHooks.getContext().getString(R.string.unknown));
			ImageView flagImageView = (ImageView)localPlayer.findViewById(R.id.playerFlagImageView);
			flagImageView.setImageBitmap(BitmapUtils.getCircularBitmap(
					BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), R.drawable.img_country_unknown)));
			
			matchupSecondaryScreen.setUnknownFlagToLocalPlayer();
		}
		// The country label and flag are both shown or both hidden according to godController's
		// setting. INVISIBLE keeps their space in the layout.
		int visibility;
		if (godController.getShouldShowCountry()){
			visibility = View.VISIBLE;
		}
		else{
			visibility = View.INVISIBLE;
		}
		
		((TextView)localPlayer.findViewById(R.id.playerFlagTextView)).setVisibility(visibility);
		matchupSecondaryScreen.setLocalPlayerCountryNameVisibility(visibility);
		((ImageView)localPlayer.findViewById(R.id.playerFlagImageView)).setVisibility(visibility);
		matchupSecondaryScreen.setPlayerFlagImageVisibility(visibility);
	}
	
	
	/**
	 * Downloads the local player's profile image on a background thread. The Graph picture URL is
	 * built from the Facebook id. Otherwise the Google profile lookup supplies both a display name
	 * and an image URL. Any URL or IO failure is printed, and the field keeps its earlier value.
	 * When the Google lookup fails it returns an empty URL, and new URL("") throws
	 * MalformedURLException, which the same catch handles.
	 */
	private void setlocalPlayerProfileImage(final boolean isFacebookPlayer, final OnlinePlayer player){
		
		Thread t = new Thread(new Runnable(){

			@Override
			public void run() {
				
				try {
					java.net.URL image_value = null;
					if (isFacebookPlayer){
						image_value = new URL("https://graph.facebook.com/"+ player.getFbId() +"/picture?width=100&height=100");
					}
		    		else{
		    			Pair<String,String> nameAndUrl = getGoogleProfilePhotoUrl(player.getGoogleId());
		    			
		    			String name = nameAndUrl.getValue0();
		    			godController.setGooglePlusName(name);
		    			image_value = new URL(nameAndUrl.getValue1());
		    		}
					
				    InputStream imageStream = image_value.openConnection().getInputStream();
				    try {
				    	localPlayerProfilePic = BitmapFactory.decodeStream(imageStream);
				    } finally {
				    	imageStream.close();
				    }
				}catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// View updates and database access run on the UI thread. A successful download is
				// shown and also stored in the image table for this id. Otherwise the stored copy
				// for that id is loaded and shown if it exists.
				godController.getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if (localPlayerProfilePic != null){		
							ImageView imageView = (ImageView)localPlayer.findViewById(R.id.playerImageView);
							imageView.setImageBitmap(null);
							
							imageView = (ImageView)localPlayer.findViewById(R.id.playerImageView);
							imageView.setImageBitmap(BitmapUtils.getCircularBitmap(localPlayerProfilePic));
							matchupSecondaryScreen.setLocalPlayerImage(localPlayerProfilePic);
							if (isFacebookPlayer){
								RoloDatabaseAdapter.getinstance(godController.getActivity()).insertImageIntoFacebookImageTable(player.getFbId(), localPlayerProfilePic);
							}else{
								RoloDatabaseAdapter.getinstance(godController.getActivity()).insertImageIntoGoogleImageTable(player.getGoogleId(), localPlayerProfilePic);
							}
						}
						else
						{
							// fall back to the cached profile image
							if (isFacebookPlayer){
								localPlayerProfilePic = RoloDatabaseAdapter.getinstance(godController.getActivity()).getFacebookProfileImageForId(player.getFbId());
							}else{
								localPlayerProfilePic = RoloDatabaseAdapter.getinstance(godController.getActivity()).getGoogleProfileImageForId(player.getGoogleId());
							}
							if (localPlayerProfilePic != null){
								ImageView imageView = (ImageView)localPlayer.findViewById(R.id.playerImageView);
								imageView.setImageBitmap(null);
								
								imageView = (ImageView)localPlayer.findViewById(R.id.playerImageView);
								imageView.setImageBitmap(BitmapUtils.getCircularBitmap(localPlayerProfilePic));
								matchupSecondaryScreen.setLocalPlayerImage(localPlayerProfilePic);
							}
						}
						
						// Stores the result on the player even when it is null, so the player
						// object always reflects what this attempt produced.
						if (isFacebookPlayer){
							player.setFacebookBitmap(localPlayerProfilePic);
						}else{
							player.setGoogleBitmap(localPlayerProfilePic);
						}
					}
				});
				
			}
		});
			
		t.start();
		
	}
	
	/**
	 * Waits a random 3 to 7 seconds before searching. nextInt(5) returns 0 to 4, and the fixed 3
	 * is added. For example, 4 gives 7 seconds, which is 7000 ms. The callback goes on the view's
	 * handler so that cancelButtonPressed can remove it.
	 */
	private void showOpponentData(){
		Random rand = new Random();
		int delay = rand.nextInt(5) + SEARCHING_FIXED_DELAY;
		
		view.getHandler().postDelayed(new Runnable(){

			@Override
			public void run() {	
				getOpponent();
			}
			
		}, delay * 1000);
	}
	
	/**
	 * Runs on the UI thread after getOpponent has filled the online player list. It switches both
	 * displays from the searching view to the opponent view and fills one card per player. The
	 * list must not hold more players than the three card slots.
	 */
	private void setOpponent(){
		
		
		disableCancelButton();
		showVsView();
		showMatchAboutToStartTextView();
		
		matchupSecondaryScreen.showVsView();
		
		searchingRelativeLayout.setVisibility(View.INVISIBLE);
		opponentLinearLayout.setVisibility(View.VISIBLE);
		// remove searching view
		matchupSecondaryScreen.hideSearchingView();
		
		final LinearLayout[] onlinePlayerViewList = {onlinePlayer1, onlinePlayer2, onlinePlayer3};
		
		Bitmap onlinePlayerBitmap1 = null;
		Bitmap onlinePlayerBitmap2 = null;
		Bitmap onlinePlayerBitmap3 = null;
		
		// One slot per card, initially null. Each image thread writes only its own index, and only
		// that thread's UI runnable reads it, so the threads never share a slot.
		final Bitmap[] onlinePlayerBitmaps = {onlinePlayerBitmap1, onlinePlayerBitmap2, onlinePlayerBitmap3};
		
		
		final ArrayList<OnlinePlayer> onlinePlayerList = godController.getOnlinePlayerList();
		
		for (int index = 0; index < onlinePlayerList.size(); index ++){
			onlinePlayerViewList[index].setVisibility(View.VISIBLE);

			
			//placeholder image until the profile image is loaded
			ImageView imageView = (ImageView)onlinePlayerViewList[index].findViewById(R.id.playerImageView);
			Bitmap defaultImage = BitmapUtils.getCircularBitmap(
					BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), DEFAULT_PLAYER_IMAGE));
			imageView.setImageBitmap(defaultImage);
			
			matchupSecondaryScreen.setDefaultOpponentPlayerImage(index);
			
			// The flag and the index are copied into finals because the nested runnables run after
			// the loop has moved on and must still refer to this iteration's player.
			final boolean isFacebookPlayer = (onlinePlayerList.get(index).didLoginWithFacebook());
			final int currentOnlinePLayerIndex = index;
			
			new Handler().postDelayed(new Runnable () {
				@Override
				public void run(){
					
					// Same download pattern as the local player image, but with no database
					// fallback. On failure the placeholder stays, and the player's bitmap is set
					// to null.
					Thread t = new Thread(new Runnable(){

						@Override
						public void run() {
							
							try {
								java.net.URL image_value = null;
								if (isFacebookPlayer){
									image_value = new URL("https://graph.facebook.com/"+ onlinePlayerList.get(currentOnlinePLayerIndex).getFbId() +"/picture?width=100&height=100");
								}
				    			else{
				    				
				    				Pair<String,String> nameAndUrl = getGoogleProfilePhotoUrl(onlinePlayerList.get(currentOnlinePLayerIndex).getGoogleId());
				    			
				    				image_value = new URL(nameAndUrl.getValue1());
				    			}
				    			
			    				InputStream imageStream = image_value.openConnection().getInputStream();
			    				try {
			    					onlinePlayerBitmaps[currentOnlinePLayerIndex] = BitmapFactory.decodeStream(imageStream);
			    				} finally {
			    					imageStream.close();
			    				}
							}catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							
							godController.getActivity().runOnUiThread(new Runnable(){

								@Override
								public void run() {
									if (onlinePlayerBitmaps[currentOnlinePLayerIndex] != null){
										ImageView imageView = (ImageView)onlinePlayerViewList[currentOnlinePLayerIndex].findViewById(R.id.playerImageView);
										imageView.setImageBitmap(null);
										
										imageView = (ImageView)onlinePlayerViewList[currentOnlinePLayerIndex].findViewById(R.id.playerImageView);
										imageView.setImageBitmap(BitmapUtils.getCircularBitmap(onlinePlayerBitmaps[currentOnlinePLayerIndex]));
										matchupSecondaryScreen.setOpponentPlayerImage(currentOnlinePLayerIndex, 
												onlinePlayerBitmaps[currentOnlinePLayerIndex]);
									}
									
									if (isFacebookPlayer){
										onlinePlayerList.get(currentOnlinePLayerIndex).setFacebookBitmap(onlinePlayerBitmaps[currentOnlinePLayerIndex]);
									}else{
										onlinePlayerList.get(currentOnlinePLayerIndex).setGoogleBitmap(onlinePlayerBitmaps[currentOnlinePLayerIndex]);
									}
									
								}
							});
							}
						});
						
					t.start();
				}
			}, 1);
			
			
			TextView nameTextView = (TextView)onlinePlayerViewList[index].findViewById(R.id.playerNameTextView);
			nameTextView.setText(onlinePlayerList.get(index).getName());
			matchupSecondaryScreen.setOpponentName(index, onlinePlayerList.get(index).getName());
			
			// Same flag lookup as for the local player. A missing drawable gives 0 and shows the
			// unknown flag and text. The opponent cards have no show-country switch.
			int flagID = godController.getActivity().getResources().getIdentifier(
					"img_country_" + onlinePlayerList.get(index).getPlayerCountryCode().toLowerCase(), 
					"drawable", 
					godController.getActivity().getPackageName());
			if (flagID != 0) {
				TextView flagTextView = (TextView)onlinePlayerViewList[index].findViewById(R.id.playerFlagTextView);
				flagTextView.setText(ApplicationHooks.getContext().getString(R.string.matchup_country_name_pre_text, onlinePlayerList.get(index).getPlayerCountryName()));
				matchupSecondaryScreen.setOpponentCountryName(index,
						ApplicationHooks.getContext().getString(R.string.matchup_country_name_pre_text, onlinePlayerList.get(index).getPlayerCountryName()));
				ImageView flagImageView = (ImageView)onlinePlayerViewList[index].findViewById(R.id.playerFlagImageView);
				BitmapUtils.setImageToImageView(flagImageView, flagID);
				
				matchupSecondaryScreen.setOpponentFlag(index, flagID);
			}
			else {
				TextView flagTextView = (TextView)onlinePlayerViewList[index].findViewById(R.id.playerFlagTextView);
				flagTextView.setText(ApplicationHooks.getContext().getString(R.string.unknown));
				matchupSecondaryScreen.setOpponentCountryName(index, 
						ApplicationHooks.getContext().getString(R.string.unknown));
				ImageView flagImageView = (ImageView)onlinePlayerViewList[index].findViewById(R.id.playerFlagImageView);
				flagImageView.setImageBitmap(BitmapUtils.getCircularBitmap(
						BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), R.drawable.img_country_unknown)));
				matchupSecondaryScreen.setuUnknownFlagToOpponent(index);
			}						
		}
		
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_OK);
				
		// start match
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {	
				startMatch();
			}
			
		}, 3000);	
	}
	
	/**
	 * Each search uses a new client stored in the field, and the worker keeps its own reference to
	 * it. The POST asks for three opponents in a special match and one otherwise. The body is one
	 * of three things: the literal "error", the literal "retry" when no opponent is found, or a
	 * JSON array of player objects. Each player object is converted and put into the online player
	 * list at its array index.
	 */
	private void getOpponent(){
		final DefaultHttpClient client = new DefaultHttpClient();
		httpclient = client;
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {			
				try {
					
			        HttpPost httpPost = new HttpPost(ServerData.getURL(ServerData.ID_GET_USER));        
			        
			        int numberOfopponents;
			        if (GodController.isSpecialOnlineMatch()) {
			        	numberOfopponents = 3;
			        }
			        else {
			        	numberOfopponents = 1;
			        }
			        
			        StringEntity se = new StringEntity(JsonUtil.getJSonToSearchOpponents(numberOfopponents, 
			        							godController.getActivity()).toString());         
			        httpPost.setEntity(se);        
			        httpPost.setHeader("Accept", "application/json");        
			        httpPost.setHeader("Content-type", "application/json");
			
			        HttpResponse httpResponse = client.execute(httpPost);            
			        InputStream inputStream = httpResponse.getEntity().getContent();            
			        // A null content stream is handled as if the server had answered "error", so
			        // it takes the same dialog path.
			        String result = "";            
			        if(inputStream != null)                
			            result = ServerData.convertInputStreamToString(inputStream);            
			        else                
			            result = "error";
			        
			       
			        // The error and retry replies report the failure reason and show the dialog on
			        // the UI thread. Unlike the success path, they do not compare the client with
			        // the field.
			        if (result.equals("error")){
			        	godController.getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){
								String reason = "Internet";
								
								MixPanelWrapper.trackOnlineOpponentSearchFailed(reason);
								showReturnToOnlineModeMessage(R.string.matchup_error_title, R.string.matchup_error_message);
							}
						});
			        	
			        }
			        else if (result.equals("retry")){
			        	godController.getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){
								String reason = "Not Found";
								
								MixPanelWrapper.trackOnlineOpponentSearchFailed(reason);
								showReturnToOnlineModeMessage(R.string.matchup_retry_title, R.string.matchup_retry_message);
							}
						});
			        }
			        else
			        {
			        	try {
				        	JSONArray jObjectArray = new JSONArray(result);
				        	
				        	for (int index = 0; index < jObjectArray.length(); index++){
				        		JSONObject jObject = jObjectArray.getJSONObject(index);
				        		
				        		OnlinePlayer onlinePlayer = JsonUtil.toOnlinePlayer(jObject, godController);
				        		
				        		godController.addOnlinePlayerToOnlinePlayerList(index, onlinePlayer);
				        	}
				        	
				        	godController.getActivity().runOnUiThread(new Runnable(){
								@Override
								public void run(){
									// A cancelled search clears the field, so nothing is shown after leaving.
									if (httpclient == client){
										setOpponent();
									}
								}
							});				        	
			        	}catch(JSONException e){
			                e.printStackTrace();
			                postSearchError(client);
			            }
			        }		
				}catch(UnsupportedEncodingException e1){
		            e1.printStackTrace();
		        }catch(ClientProtocolException e2){
		            e2.printStackTrace();
		        }catch(IOException e3){
		            e3.printStackTrace();
		            postSearchError(client);
		        }catch(IllegalStateException e4){
		            // Thrown when the search was cancelled before the request started.
		            e4.printStackTrace();
		        }
			}
		});
		
		thread.start();
	}
	
	
	/**
	 * Shows the search error message on the UI thread unless the search was cancelled meanwhile.
	 */
	private void postSearchError(final DefaultHttpClient client){
		godController.getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Cancelling sets the field to null, and a newer search replaces it. Either way
				// the identity test fails and no dialog is shown.
				if (httpclient == client){
					showReturnToOnlineModeMessage(R.string.matchup_error_title, R.string.matchup_error_message);
				}
			}
		});
	}
	
	/**
	 * Hides the searching view on both displays and shows a dialog that cannot be cancelled, with
	 * a themed custom title. The only way to dismiss it is OK, which returns the user through
	 * returnToOnlineMode.
	 */
	private void showReturnToOnlineModeMessage(int titleID, int messageID){
		searchingRelativeLayout.setVisibility(View.INVISIBLE);
		matchupSecondaryScreen.searchingRelativeLayout.setVisibility(View.INVISIBLE);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(godController.getActivity());
		
		//set the title dialog themed background
		Context context = godController.getActivity();
		TextView title = new TextView(context);
		title.setText(titleID);
		title.setBackgroundResource(R.drawable.gradient);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
		title.setTextSize(22);
		
		alertBuilder.setCustomTitle(title);
		alertBuilder.setCancelable(false);
        alertBuilder.setMessage(messageID);        
        
        alertBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {        	
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	returnToOnlineMode();
            	dialog.dismiss();
            }            
        });
        
        AlertDialog dialog = alertBuilder.show();
        // The dialog's message view can only be found after show() has built the dialog content,
        // so it is centred here rather than on the builder.
        TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        dialog.show();
        
        
	}
	
	/**
	 * Clicking the cancel button runs cancelButtonPressed, which stops the search and pops this
	 * screen. Back is then forced on the calibrate and difficulty screens, if they are present, to
	 * unwind the menu back to the online mode choice.
	 */
	private void returnToOnlineMode(){
		cancelImageButton.performClick();
		
		CalibrateController calibrateController = (CalibrateController)godController.getPrimaryLayout(ViewControllers.VC_CALIBRATE);
		if (calibrateController != null){
			calibrateController.forceClickBackButton();
		}
		
		DifficultyController difficultyController = (DifficultyController)godController.getPrimaryLayout(ViewControllers.VC_DIFFICULTY);
		if (difficultyController != null){
			difficultyController.forceClickBackButton();
		}
		
	}
	

	/**
	 * Fetches a Google profile's display name and image URL. Any exception, including a missing
	 * field or bad JSON, is swallowed and leaves both strings empty, so callers always get a pair
	 * and must cope with empty values. The client is shut down in every case.
	 */
	public Pair<String,String> getGoogleProfilePhotoUrl(String googleId)
	{
		String url = "";
		String userName = "";
	    HttpClient httpclient = new DefaultHttpClient();
	    try {
	        // Creating HTTP Get
	        HttpGet httpGet = new HttpGet("https://www.googleapis.com/plus/v1/people/"+googleId+"?fields=displayName%2Cimage&key=YOUR_GOOGLE_API_KEY");
	        // Making HTTP Request
	        HttpResponse response = httpclient.execute(httpGet);
	        
	        HttpEntity entity = response.getEntity();
	        InputStream inputStream = entity.getContent();
	        if (inputStream != null)
            {
                String result = ServerData.convertInputStreamToString(inputStream);
                JSONObject jsonObject = new JSONObject(result);
                userName = jsonObject.getString("displayName");
                JSONObject image = jsonObject.getJSONObject("image");
                url = image.getString("url");
                // Requests a larger image by changing the size parameter. For example, a URL
                // ending in "?sz=50" becomes "?sz=100", which matches the 100×100 Graph pictures.
                url = url.replace("sz=50", "sz=100");
            }
	    } catch (Exception e) {
	        
	    } finally {
	        httpclient.getConnectionManager().shutdown();
	    }
	    return Pair.with(userName, url);
	}
}
