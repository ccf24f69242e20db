/*
 * Shows the matchup screen for an online match: a searching panel while opponents are found, then
 * a row with the local player and three opponent cards. Each card shows a circular photo, a name,
 * and a country flag with its name. Callers switch between the searching and opponent views and
 * fill each card by index. The class keeps no state beyond its view references and the default
 * image id.
 */
package com.dordario.motiontennis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MatchupSecondaryScreen extends ViewController {

	public RelativeLayout searchingRelativeLayout;
	public LinearLayout opponentLinearLayout;
	TextView matchAboutToStart;

	private LinearLayout localPlayer;

	private LinearLayout onlinePlayer1;
	private LinearLayout onlinePlayer2;
	private LinearLayout onlinePlayer3;
	/**
	 * Opponent cards are indexed 0 to 2. Every method that takes an index i reads this array
	 * directly, so an i outside that range throws ArrayIndexOutOfBoundsException.
	 */
	final LinearLayout[] onlinePlayerViewList;

	/**
	 * Placeholder photo used for the local player and for opponents who have no picture.
	 */
	private final int DEFAULT_PLAYER_IMAGE = R.drawable.com_facebook_profile_picture_blank_square;
	private TextView vsTextView;

	MatchupSecondaryScreen(View view, GodController godController) {
		super(view, godController);

		searchingRelativeLayout = (RelativeLayout)this.view.findViewById(R.id.searchingRelativeLayout);
		opponentLinearLayout = (LinearLayout)this.view.findViewById(R.id.opponentLinearLayout);
		matchAboutToStart = (TextView)this.view.findViewById(R.id.matchAboutToStart);
		matchAboutToStart.setTypeface(Typefaces.KOMIKA_AXIS);

		localPlayer = (LinearLayout)this.view.findViewById(R.id.localPlayer);
		onlinePlayer1 = (LinearLayout)this.view.findViewById(R.id.onlinePlayer1);
		onlinePlayer2 = (LinearLayout)this.view.findViewById(R.id.onlinePlayer2);
		onlinePlayer3 = (LinearLayout)this.view.findViewById(R.id.onlinePlayer3);
		onlinePlayerViewList = new LinearLayout[] { onlinePlayer1, onlinePlayer2, onlinePlayer3 };
		vsTextView = (TextView)this.view.findViewById(R.id.vsTextView);
		vsTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		// All player cards share the same child ids, so the name and flag text views are looked up
		// inside each card and given the same typeface.
		TextView waitingTextView = (TextView)this.view.findViewById(R.id.waitingTextView);
		waitingTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)localPlayer.findViewById(R.id.playerNameTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer1.findViewById(R.id.playerNameTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer2.findViewById(R.id.playerNameTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer3.findViewById(R.id.playerNameTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)localPlayer.findViewById(R.id.playerFlagTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer1.findViewById(R.id.playerFlagTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer2.findViewById(R.id.playerFlagTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)onlinePlayer3.findViewById(R.id.playerFlagTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
	}


	public void setStringToMatchAboutToStartText(int resourceId) {
		matchAboutToStart.setText(resourceId);
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE, as the other visibility
	 * setters here do.
	 */
	public void setVisibilityToMatchAboutToStartText(int visibility) {
		matchAboutToStart.setVisibility(visibility);
	}
	
	@Override
	public void viewDidLoad() {

	}

	/**
	 * INVISIBLE rather than GONE keeps the label's space in the layout.
	 */
	public void hideVsView() {
		vsTextView.setVisibility(View.INVISIBLE);
	}

	public void showVsView() {
		vsTextView.setVisibility(View.VISIBLE);
	}



	/**
	 * Shows the searching panel and hides the opponent row; hideSearchingView does the reverse.
	 * Both use INVISIBLE, so each panel keeps its layout space while hidden.
	 */
	public void enableOnlineView() {
		searchingRelativeLayout.setVisibility(View.VISIBLE);
		opponentLinearLayout.setVisibility(View.INVISIBLE);
	}

	public void hideSearchingView() {
		searchingRelativeLayout.setVisibility(View.INVISIBLE);
		opponentLinearLayout.setVisibility(View.VISIBLE);
	}

	public void setDefaultLocalPlayerImage() {
		// The resource is decoded to a bitmap and cropped to a circle before display, as the other
		// photo and unknown-flag setters here do.
		Bitmap bitmap = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), DEFAULT_PLAYER_IMAGE);
		((ImageView)localPlayer.findViewById(R.id.playerImageView)).setImageBitmap(BitmapUtils.getCircularBitmap(bitmap));
	}

	public void setUnknownFlagToLocalPlayer() {
		Bitmap bitmap = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), R.drawable.img_country_unknown);
		((ImageView)localPlayer.findViewById(R.id.playerFlagImageView)).setImageBitmap(BitmapUtils.getCircularBitmap(bitmap));
	}

	public void setLocalPlayerImage(Bitmap bitmap) {
		((ImageView)localPlayer.findViewById(R.id.playerImageView)).setImageBitmap(null);
		((ImageView)localPlayer.findViewById(R.id.playerImageView)).setImageBitmap(BitmapUtils.getCircularBitmap(bitmap));
	}

	/**
	 * Of the opponent setters, only this one changes a card's visibility; setOpponentPlayerImage
	 * just swaps the image.
	 */
	public void setDefaultOpponentPlayerImage(int i) {
		onlinePlayerViewList[i].setVisibility(View.VISIBLE);
		Bitmap bitmap = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), DEFAULT_PLAYER_IMAGE);
		((ImageView)onlinePlayerViewList[i].findViewById(R.id.playerImageView)).setImageBitmap(BitmapUtils.getCircularBitmap(bitmap));
	}

	public void setOpponentPlayerImage(int i, Bitmap bitmap) {
		((ImageView)onlinePlayerViewList[i].findViewById(R.id.playerImageView)).setImageBitmap(null);
		((ImageView)onlinePlayerViewList[i].findViewById(R.id.playerImageView)).setImageBitmap(BitmapUtils.getCircularBitmap(bitmap));
	}


	////////////////////////
	//      set names       //
	////////////////////////


	public void setOpponentName(int i, String displayName) {
		((TextView)onlinePlayerViewList[i].findViewById(R.id.playerNameTextView)).setText(displayName);
	}

	////////////////////////
	//       set flag       //
	////////////////////////
	public void setOpponentFlag(int i, int resourceId) {
		// Known flags go through BitmapUtils.setImageToImageView with a resource id, while the
		// unknown flag in the next method is decoded and cropped to a circle directly.
		BitmapUtils.setImageToImageView((ImageView)onlinePlayerViewList[i].findViewById(R.id.playerFlagImageView),resourceId);
	}
	public void setuUnknownFlagToOpponent(int i) {
		((ImageView)onlinePlayerViewList[i].findViewById(R.id.playerFlagImageView)).setImageBitmap(BitmapUtils.getCircularBitmap(BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), R.drawable.img_country_unknown)));
	}
	public void setLocalplayerName(String displayName) {
		((TextView)localPlayer.findViewById(R.id.playerNameTextView)).setText(displayName);
	}

	public void setLocalPlayerCountryName(String country) {
		((TextView)localPlayer.findViewById(R.id.playerFlagTextView)).setText(country);
	}
	public void setLocalPlayerCountryNameVisibility(int visibility) {
		((TextView)localPlayer.findViewById(R.id.playerFlagTextView)).setVisibility(visibility);
	}

	public void setOpponentCountryName(int i, String country) {
		((TextView)onlinePlayerViewList[i].findViewById(R.id.playerFlagTextView)).setText(country);
	}

	/**
	 * Local-player counterpart of setOpponentFlag, using the same helper.
	 */
	public void setPlayerFlagImage(int flagResourceId) {
		BitmapUtils.setImageToImageView((ImageView)localPlayer.findViewById(R.id.playerFlagImageView), flagResourceId);
	}

	public void setPlayerFlagImageVisibility(int visibility) {
		((ImageView)localPlayer.findViewById(R.id.playerFlagImageView)).setVisibility(visibility);
	}


	/**
	 * Back, second-display and pause events are ignored on this screen.
	 */
	@Override
	public void onBackButtonPressed() {
	}
	@Override
	public void onSecondDisplayConnected() {
	}

	@Override
	public void onPause() {
	}
}
