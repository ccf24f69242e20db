/*
 * Wraps the Mixpanel analytics client behind static methods, so any part of the game can record
 * events, super properties and per-user (People) properties without holding an instance.
 * initialize must run first. It picks the client by build type, fixes a distinct id cached in
 * shared preferences and sends device details. Many methods call mixpanel.getPeople() without a
 * null check and need that setup. Most tracking methods build a fresh JSONObject and pass it to
 * trackEvent, while trackEventWithEventKey sends a shared static props object filled through
 * initializeJSONObject and addProperties. Shared preferences also hold once-only flags, the chosen
 * second display and the last reported calorie total, so several methods behave differently on
 * later calls.
 */
package com.dordario.motiontennis;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.MixpanelAPI.People;
import com.dordario.strings.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelWrapper {

	/**
	 * Development token, used when godController reports a debuggable build; the production token
	 * below is used otherwise.
	 */
	private static final String MIXPANEL_TOKEN_DEVELOPMENT = "YOUR_MIXPANEL_DEVELOPMENT_TOKEN";
	private static final String MIXPANEL_TOKEN_PRODUCTION = "YOUR_MIXPANEL_PRODUCTION_TOKEN";

	/**
	 * Shared-preferences key for the flag that lets identifyPeople do its work once per
	 * installation.
	 */
	public static final String IS_USER_IDENTIFIED = "IS_USER_IDENTIFIED";
	/**
	 * Shared-preferences key under which getTrackingDistinctId caches the id; it is not sent to
	 * Mixpanel.
	 */
	private static final String MIXPANEL_DISTINCT_ID_NAME = "Mixpanel Example $distinctid";
	/**
	 * Property name for the distinct id, sent as a super property in initialize and as a People
	 * property in setPublicProperties.
	 */
	private static final String MIXPANEL_DISTINCT_ID = "$id";

	/**
	 * Event names start here. The property and People keys further down mostly begin with a dot,
	 * which is sent as part of the name. Names holding %d or %s are patterns filled in with
	 * String.format before use.
	 */
	private static final String MIXPANEL_USER_REGISTERED = "User Registered";
	public static final String MIXPANEL_EVENT_OPENED_APP = "Opened App";
	public static final String MIXPANEL_EVENT_SESSION_STARTED = "Session Started";
	public static final String MIXPANEL_EVENT_MATCH_STARTED = "Match Start";
	public static final String MIXPANEL_EVENT_MATCH_STARTED_FIRST = "Match Start First Time";
	public static final String MIXPANEL_EVENT_MATCH_COMPLETED = "Match Complete";
	public static final String MIXPANEL_EVENT_MATCH_QUIT = "Match Quit";
	public static final String MIXPANEL_EVENT_OPTED_NOTIFICATION = "Opted for Notification";
	public static final String MIXPANEL_EVENT_AVOIDED_EMAIL_LOW_RATING = "Avoided E-mail for Low Rating";
	public static final String MIXPANEL_EVENT_AVOIDED_RATING_PLAY_STORE = "Avoided Rating on PlayStore";
	
	public static final String MIXPANEL_EVENT_AVOIDED_RATING = "Avoided Rating";
	public static final String MIXPANEL_EVENT_EMAIL_LOW_RATING = "E-mail for Low Rating";
	public static final String MIXPANEL_EVENT_RATE = "Rate";
	public static final String MIXPANEL_EVENT_RATED_PLAY_STORE = "Rated on Play Store";
	public static final String MIXPANEL_EVENT_RECALIBRATE = "Recalibrate";
	public static final String MIXPANEL_EVENT_DEVICE_SELECTED = "Device Selected";

	public static final String MIXPANEL_EVENT_PAUSED = "Match Pause";
	public static final String MIXPANEL_EVENT_RESUMED = "Match Resumed";
	public static final String MIXPANEL_STAGE_UP = "Stage Up";
	public static final String MIXPANEL_NEW_STAGE = "New Stage";
	public static final String MIXPANEL_EVENT_TUTORIAL_STARTED = "Tutorial Started";
	public static final String MIXPANEL_EVENT_TUTORIAL_COMPLETE = "Tutorial Complete";

	public static final String MIXPANEL_GENERATED_CODE = "Generated Promo Code";
	public static final String MIXPANEL_REDEEMED_CODE = "Redeemed Code";
	public static final String MIXPANEL_PROMO_CODE = "Promo Code";
	public static final String MIXPANEL_PROMO_CODE_SHARED = "Promo Code Shared";
	public static final String MIXPANEL_CODE_REDEEMED = "Code Redeemed";
	public static final String MIXPANEL_FREE_TICKETS = "Got Free Tickets";

	/**
	 * Keys of properties attached to single events, as opposed to the People keys that describe
	 * the user profile.
	 */
	public static final String MIXPANEL_PROPERTY_DEVICE_TYPE = ".Which Device";
	public static final String MIXPANEL_PROPERTY_DIFFICULTY = ".Difficulty";
	public static final String MIXPANEL_PROPERTY_COURT = ".Court Type";
	public static final String MIXPANEL_PROPERTY_MATCH_RESTARTED = ".Match Restarted?";
	public static final String MIXPANEL_EVENT_MATCH_COMPLETED_STARS = ".Stars";
	public static final String MIXPANEL_EVENT_MATCH_COMPLETED_STATUS = ".Status";
	public static final String MIXPANEL_EVENT_MATCH_COMPLETED_SCORE = ".Score";
	public static final String MIXPANEL_TICKET_STORE_LOCATION = "Location";
	public static final String MIXPANEL_TICKET_STORE_LOCATION_GAME_OVER = "Game Over";
	public static final String MIXPANEL_TICKET_STORE_LOCATION_ONLINE_MENU = "Online Menu";
	public static final String MIXPANEL_TICKET_STORE_LOCATION_SELF = "Self";
	public static final String MIXPANEL_PROPERTY_MODE = ".Mode";

	public static final String MIXPANEL_PROPERTY_FIRST_TIME = ".First Time";
	public static final String MIXPANEL_PROPERTY_TUTORIAL_LEVEL = ".Type";
	public static final String MIXPANEL_PROPERTY_TIME = ".Time";
	public static final String MIXPANEL_STRING_FIRST_TIME_TUTORIAL = "Tutorial";
	public static final String MIXPANEL_STRING_FIRST_TIME_MATCH = "Match";
	public static final String MIXPANEL_STRING_TUTORIAL_BASIC = "Direction";
	public static final String MIXPANEL_STRING_TUTORIAL_ADVANCED = "Shots";

	public static final String MIXPANEL_PROPERTY_RESET_CALORIES_VALUE = ".Calories Burnt";
	public static final String MIXPANEL_PROPERTY_NEXT_MATCH = ".From Last Gameover";

	public static final String MIXPANEL_TICKET_STORE_OPENED = "Tickets Store Opened";
	public static final String MIXPANEL_EVENT_FIRST_MATCH_STARTED = "First Match Start";
	public static final String MIXPANEL_EVENT_FIRST_MATCH_RESTARTED = "First Match Restart";
	public static final String MIXPANEL_EVENT_FIRST_MATCH_PAUSED = "First Match Pause";
	public static final String MIXPANEL_EVENT_FIRST_MATCH_RESUMED = "First Match Resumed";
	public static final String MIXPANEL_EVENT_FIRST_MATCH_COMPLETED = "First Match Complete";
	public static final String MIXPANEL_EVENT_FIRST_MATCH_QUIT = "First Match Quit";

	/**
	 * Keys of People properties, set or incremented on the user profile rather than sent with one
	 * event.
	 */
	public static final String MIXPANEL_PEOPLE_AGE = ".Age";
	public static final String MIXPANEL_PEOPLE_PUSH_NOTIFICATION_TOKEN = ".Push Notificaton Token";
	public static final String MIXPANEL_PEOPLE_SECOND_DEVICE = ".I Mirroring Device";
	public static final String MIXPANEL_PEOPLE_SHARED_GAME = ".I Shared Game";
	public static final String MIXPANEL_PEOPLE_FIRST_TIME_PLAYED = ".I First Time Played";

	public static final String MIXPANEL_PEOPLE_CALORIES_BURNT = ".I Calories Burnt";
	/**
	 * Shared-preferences key holding the calorie total last sent, so
	 * reportCaloriesBurntToMixpanelPeople can send only the growth since then.
	 */
	public static final String KEY_SAVED_STATE_CALORIES_LASTTIME = "KEY_SAVED_STATE_CALORIES_LASTTIME";

	public static final String MIXPANEL_PEOPLE_FREE_TICKETS = ".P Free Tickets";

	public static final String MIXPANEL_PROPERTY_RANDOM = ".Random?";
	public static final String MIXPANEL_PROPERTY_EXTRA_SECONDS = ".Extra Seconds?";
	public static final String MIXPANEL_PROPERTY_SPECIAL_MATCH = ".Special Match?";
	public static final String MIXPANEL_PROPERTY_RESULT = ".Result?";

	public static final String MIXPANEL_PEOPLE_ONLINE_MODE = ".O Online match";
	public static final String MIXPANEL_PEOPLE_GENDER = ".Gender";
	public static final String MIXPANEL_PEOPLE_CHEATER = ".I Cheater";
	public static final String MIXPANEL_PEOPLE_QUICK_MATCH_COUNT = ".M Classic Count";
	public static final String MIXPANEL_PEOPLE_SURVIVAL_COUNT = ".M Survival Count";
	public static final String MIXPANEL_PEOPLE_ONLINE_COUNT = ".M Online Count";

	public static final String MIXPANEL_PEOPLE_AMATEUR_COUNT = ".D Amateur Matches Count";
	public static final String MIXPANEL_PEOPLE_PROFESSIONAL_COUNT = ".D Professional Matches Count";
	public static final String MIXPANEL_PEOPLE_WORLDCLASS_COUNT = ".D World-Class Matches Count";
	public static final String MIXPANEL_PEOPLE_LEGENDARY_COUNT = ".D Legendary Matches Count";

	public static final String MIXPANEL_PEOPLE_PROFESSIONAL_ONLINE_WON = ".O Professional Online Won";
	public static final String MIXPANEL_PEOPLE_PROFESSIONAL_ONLINE_LOST = ".O Professional Online Lost";
	public static final String MIXPANEL_PEOPLE_AMATEUR_ONLINE_WON = ".O Amateur Online Won";
	public static final String MIXPANEL_PEOPLE_AMATEUR_ONLINE_LOST = ".O Amateur Online Lost";
	public static final String MIXPANEL_PEOPLE_WORLD_CLASS_ONLINE_WON = ".O World Class Online Won";
	public static final String MIXPANEL_PEOPLE_WORLD_CLASS_ONLINE_LOST = ".O World Class Online Lost";
	public static final String MIXPANEL_PEOPLE_LEGENDARY_ONLINE_LOST = ".O Legendary Online Lost";
	public static final String MIXPANEL_PEOPLE_LEGENDARY_ONLINE_WON = ".O Legendary Online Won";

	public static final String MIXPANEL_PEOPLE_AMATEUR_CLASSIC_WON = ".C Amateur Classic Won";
	public static final String MIXPANEL_PEOPLE_AMATEUR_CLASSIC_LOST = ".C Amateur Classic Lost";
	public static final String MIXPANEL_PEOPLE_PROFESSIONAL_CLASSIC_WON = ".C Professional Classic Won";
	public static final String MIXPANEL_PEOPLE_PROFESSIONAL_CLASSIC_LOST = ".C Professional Classic Lost";
	public static final String MIXPANEL_PEOPLE_WORLD_CLASS_CLASSIC_WON = ".C World Class Classic Won";
	public static final String MIXPANEL_PEOPLE_WORLD_CLASS_CLASSIC_LOST = ".C World Class Classic Lost";
	public static final String MIXPANEL_PEOPLE_LEGENDARY_CLASSIC_WON = ".C Legendary Classic Won";
	public static final String MIXPANEL_PEOPLE_LEGENDARY_CLASSIC_LOST = ".C Legendary Classic Lost";
	public static final String MIXPANEL_PEOPLE_PROMO_CODE = ".P Promo Code";
	public static final String MIXPANEL_PEOPLE_REDEEMED_CODE = ".P Redeemed Code";
	public static final String MIXPANEL_ONLINE_MATCH_STARTED = "Online Match Started";

	public static final String MIXPANEL_ONLINE_MATCH_COMPLETED = "Online Match Completed";
	public static final String MIXPANEL_ONLINE_MATCH_FORFEITED = "Online Match Forfeited";
	public static final String MIXPANEL_ONLINE_LIVES_EXHAUSTED = "Lives Exhausted";
	public static final String MIXPANEL_ONLINE_LIVES_REFILLED = "Lives Refilled";
	public static final String MIXPANEL_ONLINE_TICKETS_EXHAUSTED = "Tickets Exhausted";

	/**
	 * Format patterns. With 5 tickets, trackTicketPurchased sends the event 'Purchased 5x Special
	 * Tickets' and adds 1 to '.IAP 5x Special Tickets', so each pack size gets its own event and
	 * counter.
	 */
	public static final String MIXPANEL_TICKET_PURCHASED_COUNT = ".IAP %dx Special Tickets";
	public static final String MIXPANEL_TICKET_PURCHASED = "Purchased %dx Special Tickets";
	public static final String MIXPANEL_PEOPLE_REDEEMED_COUNT = ".P Redeem Count";
	public static final String MIXPANEL_EVENT_EULA_ACCEPTED = "EULA Accepted";

	public static final String MIXPANEL_PEOPLE_DOUBLES_COUNT = ".M Doubles Count";
	public static final String MIXPANEL_PEOPLE_RATE = ".Rating";
	public static final String MIXPANEL_PEOPLE_ONLINE_RANDOM = ".O Online Random";
	public static final String MIXPANEL_PEOPLE_ONLINE_CHOSEN = ".O Online Chosen";
	public static final String MIXPANEL_PEOPLE_ONLINE_DRAW = ".O Online Draw";
	public static final String MIXPANEL_PEOPLE_ONLINE_WON = ".O Online Won";
	public static final String MIXPANEL_PEOPLE_ONLINE_LOST = ".O Online Lost";
	public static final String MIXPANEL_PEOPLE_ONLINE_TICKETS_SPENT = ".O Online Total Tickets Spent";
	public static final String MIXPANEL_PEOPLE_ONLINE_TOTAL_RETRIES = ".O Online Total Retries";
	public static final String MIXPANEL_PEOPLE_CLASSIC_WON = ".C Classic Won";
	public static final String MIXPANEL_PEOPLE_CLASSIC_LOST = ".C Classic Lost";
	public static final String MIXPANEL_PEOPLE_FIRST_TIME_HELP_DURATION = ".First Time Help Seen Duration";
	public static final String MIXPANEL_PEOPLE_ONLINE_CURRENT_TICKETS = ".O Online Current Tickets";
	public static final String MIXPANEL_PEOPLE_ONLINE_STAGE = ".O Online Stage";
	public static final String MIXPANEL_PEOPLE_DEVICE_NAME = ".I User Device Name";
	public static final String MIXPANEL_PEOPLE_GAME_CENTER_ID = ".I Game Center ID";
	public static final String MIXPANEL_PEOPLE_PAID_USER = ".Paid User";

	public static final String MIXPANEL_COUNT = "Count";
	private static final String MIXPANEL_ID = "Id";
	private static final String MIXPANEL_IDENTIFIED_SECOND_DISPLAY = "Identified Second Display";
	public static final String MIXPANEL_NEW = "New";
	public static final String MIXPANEL_PAID_USER = "Paid User";
	/**
	 * Shared-preferences key read and then set by getIsAppOpenedForTheFirstTime.
	 */
	public static final String MIXPANEL_IS_APP_OPENED_FOR_THE_FIRST_TIME = "IS_APP_OPENED_FOR_THE_FIRST_TIME";
	public static final String ONLINE_MATCH_TRACK_RECORD = ".O Online Match Track Record";

	public static final String MIXPANEL_EVENT_TUTORIAL_QUIT = "Tutorial Quit";
	public static final String MIXPANEL_EVENT_GOOGLE_PLUS_SIGN_IN = "Google+ Sign in";

	public static final String MIXPANEL_EVENT_RATED = "Rated";
	public static final String MIXPANEL_EVENT_CHEATED = "Cheated";
	public static final String MIXPANEL_EVENT_LEADERBOARDS = "Leaderboard Viewed";
	public static final String MIXPANEL_EVENT_ACHIEVEMENTS = "Achievements Viewed";
	public static final String MIXPANEL_EVENT_SHARE = "Share";
	public static final String MIXPANEL_EVENT_RESET_CALORIES = "Reset Calories";
	public static final String MIXPANEL_EVENT_OPTED_FOR_NOTIFICATION = "Opted for notification";
	public static final String MIXPANEL_EVENT_SIGN_IN_SKIPPED = "Sign in skipped";
	public static final String MIXPANEL_PROPERTY_SCORE = ".Score?";
	public static final String MIXPANEL_PROPERTY_SHARE_TYPE = ".Share Type";

	public static final String KEY_IS_MATCH_STARTING_FOR_THE_FIRST_TIME = "Is match starting for the first time?";
	public static final String MIXPANEL_EVENT_EMAIL_SIGN_IN = "Email Sign up";
	public static final String MIXPANEL_EVENT_FACEBOOK_SIGN_IN = "Facebook Sign in";

	public static final String MIXPANEL_PEOPLE_ONLINE_FORFEITED = ".O Online Forfeited";

	public static final String MIXPANEL_PEOPLE_FIRST_PLAYED_ON = ".First Played On";
	/**
	 * Pattern for a per-user shared-preferences key. The %s takes the user id, so trackPromoCode
	 * keeps a separate sent flag for each id.
	 */
	public static final String MIXPANEL_IS_PROMOCODE_ALREADY_TRACKED_FOR_USER_ID = "MIXPANEL_IS_PROMOCODE_ALREADY_TRACKED_FOR_USER_ID_%s";

	public static final String MIXPANEL_ONLINE_OPPONENT_SEARCH_FAILED = "Online Opponent Search Failed";
	public static final String MIXPANEL_ONLINE_OPPONENT_SEARCH_FAILED_TYPE = "Type";
	public static final String MIXPANEL_ONLINE_OPPONENT_SEARCH_FAILED_DUE_TO_INTERNET = "Internet";
	public static final String MIXPANEL_ONLINE_OPPONENT_SEARCH_FAILED_DUE_TO_MATCH_NOT_FOUND = "Not Found";
	public static final String MIXPANEL_ONLINE_LIVES_REFILLES = ".Lives Refills";

	/**
	 * Last next-match status passed to reportMatchStartedToMixpanelForRestart on its non-online
	 * path, one of the three constants below; it stays 0 (NO) until such a call.
	 */
	public static int nextMatchStatus;
	public static final int NEXT_MATCH_STATUS_NO = 0;
	public static final int NEXT_MATCH_STATUS_HARDER = 1;
	public static final int NEXT_MATCH_STATUS_EASIER = 2;

	/**
	 * Restart flag saved by the same call; online matches and one-game matches leave it unchanged.
	 */
	public static boolean isMatchRestarted = false;

	// this will contain all properties which will be sent as one event into
	// mixpanel
	static JSONObject props = null;

	/**
	 * Set by initialize and null before then. trackEvent, flushEvents, registerSuperProperties,
	 * identifyPeople, registerUserForPushNotification and trackEventWithEventKey check for null;
	 * the other methods that use it dereference it directly.
	 */
	static MixpanelAPI mixpanel = null;

	/**
	 * Kept from initialize; it supplies the debuggable flag, app version, screen size, user email,
	 * second display name, game settings and the current activity.
	 */
	private static GodController godController = null;

	/**
	 * The steps run in a set order. The distinct id is read or created before the client exists,
	 * and godController is stored before setPublicProperties reads it. identify runs before any
	 * People property is set, so those properties land on that id.
	 */
	public static void initialize(Context context, GodController gC) {
		// Runs before godController is assigned, which works because it reads only shared
		// preferences and the Wi-Fi service.
		String trackingDistinctId = getTrackingDistinctId();
		godController = gC;
		if (godController.isDebuggable()) {
			mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN_DEVELOPMENT);
		} else {
			mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN_PRODUCTION);
		}

		JSONObject props = new JSONObject();
		try {
			// Registered as a super property, so the id travels with every later event.
			props.put(MIXPANEL_DISTINCT_ID, trackingDistinctId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		mixpanel.registerSuperProperties(props);
		mixpanel.identify(trackingDistinctId);

		// Needs both mixpanel and godController, which are set above.
		setPublicProperties();

		try {
			JSONObject domainProperty = new JSONObject();
			domainProperty.put("user domain", domainFromEmailAddress(""));
			mixpanel.registerSuperProperties(domainProperty);
		} catch (JSONException e) {
			// This is the one JSON failure in the class that is rethrown, as an unchecked
			// exception; every other put only prints the stack trace and carries on.
			throw new RuntimeException("Cannot write user email address domain as a super property");
		}
	}

	/**
	 * setOnce leaves values already on the profile untouched, which suits facts recorded at their
	 * first occurrence; set overwrites them.
	 */
	public static void setUserProperties(JSONObject props, boolean setOnce) {
		People people = mixpanel.getPeople();
		if (setOnce) {
			people.setOnce(props);
		} else {
			people.set(props);
		}
	}

	/**
	 * The increment methods below each add 1 to a People counter on the server profile. Repeated
	 * calls keep adding.
	 */
	public static void incrementQuickMatchCountUserProperties() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_QUICK_MATCH_COUNT, 1);
	}

	public static void incrementSurvivalCountUserProperties() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_SURVIVAL_COUNT, 1);
	}

	public static void incrementOnlineCountUserProperties() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_ONLINE_COUNT, 1);
	}

	public static void incrementAmatureCountUserProperties() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_AMATEUR_COUNT, 1);
	}

	public static void incrementProfessionalCountUserProperties() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_PROFESSIONAL_COUNT, 1);
	}

	public static void incrementWorldClassCountUserProperties() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_WORLDCLASS_COUNT, 1);
	}

	public static void incrementLegendaryCountUserProperties() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_LEGENDARY_COUNT, 1);
	}

	/**
	 * Returns the text after the first '@'. With no '@', or with '@' as the last character, the
	 * result is an empty string.
	 */
	private static String domainFromEmailAddress(String email) {
		String ret = "";

		int atSymbolIndex = email.indexOf('@');
		if (atSymbolIndex > -1 && email.length() > atSymbolIndex) {
			ret = email.substring(atSymbolIndex + 1);
		}
		return ret;
	}

	/**
	 * Before initialize the call does nothing, and the properties are not kept for later.
	 */
	public static void registerSuperProperties(JSONObject props) {
		if (mixpanel != null) {
			mixpanel.registerSuperProperties(props);
		}
	}

	/**
	 * Asks the client to send queued events now; it does nothing before initialize.
	 */
	public static void flushEvents() {
		if (mixpanel != null) {
			mixpanel.flush();
		}
	}

	/**
	 * The flag is stored before the work is done, so every later call returns at once. The work
	 * sets up the People profile under the same distinct id, then sends the User Registered event.
	 */
	public static void identifyPeople() {

		if (!(SharedPreferencesHelper.getBoolean(IS_USER_IDENTIFIED, false))) {

			SharedPreferencesHelper.setBoolean(IS_USER_IDENTIFIED, true);

			if (mixpanel != null) {

				mixpanel.getPeople().identify(getTrackingDistinctId());
				String emailID = godController.getUserEmailId();
				if (!(emailID.isEmpty())) {
					// setOnce keeps a name that is already there, for example one set by
					// addNameToUserProperties.
					mixpanel.getPeople().setOnce("$name", emailID);
				}
				// The raw display name is stored first; setVerifiedDeviceSelected then maps it to
				// one of the known device labels.
				addSecondDeviceNameToUserProperties(godController.getSecondDisplayName());
				setVerifiedDeviceSelected(godController.getSecondDisplayName());
				addEmailToUserProperties(godController.getUserEmailId());
				trackEvent(MIXPANEL_USER_REGISTERED);
				// Tags crash reports with the same email as the profile.
				Crashlytics.setUserEmail(godController.getUserEmailId());
			}
		}
	}

	/**
	 * An empty name is skipped, so a name stored earlier stays on the profile.
	 */
	private static void addSecondDeviceNameToUserProperties(String deviceName) {
		if (!(deviceName.isEmpty())) {
			People people = mixpanel.getPeople();
			people.set(MixPanelWrapper.MIXPANEL_PEOPLE_DEVICE_NAME, deviceName);
		}
	}

	/**
	 * Passes the app_id string resource to the library's push setup; it does nothing before
	 * initialize.
	 */
	public static void registerUserForPushNotification() {
		if (mixpanel != null) {
			mixpanel.getPeople().initPushHandling(ApplicationHooks.getContext().getResources().getString(R.string.app_id));
		}
	}

	public static void registerRatingsAsPeopleProperty(int rating) {
		People people = mixpanel.getPeople();
		people.set(MIXPANEL_PEOPLE_RATE, rating);
	}

	/**
	 * The promo code is set on the profile every time, but the Generated Promo Code event goes out
	 * only once per user id (see trackPromoCode).
	 */
	public static void registerPromoCodeAsPeopleProperty(String promoCode, String userId) {
		People people = mixpanel.getPeople();
		people.set(MIXPANEL_PEOPLE_PROMO_CODE, promoCode);
		trackPromoCode(promoCode, userId);
	}

	/**
	 * Marks the profile once, and also registers the flag as a super property so that later events
	 * carry it too.
	 */
	public static void registerIsPaidUserPeopleProperty() {
		People people = mixpanel.getPeople();
		people.setOnce(MIXPANEL_PEOPLE_PAID_USER, "YES");
		setIsPaidSuperProperty();
	}

	/**
	 * A super property stays registered with the client and is added to each event tracked after
	 * this call.
	 */
	public static void setIsPaidSuperProperty() {
		JSONObject isPaidProps = new JSONObject();
		try {
			isPaidProps.put(MIXPANEL_PAID_USER, "YES");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mixpanel.registerSuperProperties(isPaidProps);
	}

	/**
	 * The id goes under the generic Id key. trackFacebookLogin uses the same key, so only the
	 * event name tells the providers apart.
	 */
	public static void trackGoogleLogin(String googleId) {
		JSONObject googleProps = new JSONObject();
		try {
			googleProps.put(MIXPANEL_ID, googleId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent(MIXPANEL_EVENT_GOOGLE_PLUS_SIGN_IN, googleProps);
	}

	public static void trackFacebookLogin(String facebookId) {
		JSONObject facebookProps = new JSONObject();
		try {
			facebookProps.put(MIXPANEL_ID, facebookId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent(MIXPANEL_EVENT_FACEBOOK_SIGN_IN, facebookProps);
	}

	public static void trackPromoCode(String promoCode, String userId) {
		// With userId '42' the flag key ends in '_42'. Once that flag is set, further calls for
		// that id send nothing, even with a different promo code.
		if (!(SharedPreferencesHelper.getBoolean(String.format(MIXPANEL_IS_PROMOCODE_ALREADY_TRACKED_FOR_USER_ID, userId), false))) {
			JSONObject promoCodeProps = new JSONObject();
			try {
				promoCodeProps.put(MIXPANEL_PROMO_CODE, promoCode);
				promoCodeProps.put(MIXPANEL_ID, userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			trackEvent(MIXPANEL_GENERATED_CODE, promoCodeProps);
			// Written after the event, so the flag covers only ids whose event went through
			// trackEvent.
			SharedPreferencesHelper.setBoolean(String.format(MIXPANEL_IS_PROMOCODE_ALREADY_TRACKED_FOR_USER_ID, userId), true);
		}
	}

	/**
	 * Overwrites the redeemed-code property on the profile and sends a Redeemed Code event on
	 * every call, with no once-only guard.
	 */
	public static void registerRedeemedCodeAsPeopleProperty(String promoCode) {
		People people = mixpanel.getPeople();
		people.set(MIXPANEL_PEOPLE_REDEEMED_CODE, promoCode);
		trackRedeemedCode(promoCode);
	}

	public static void trackRedeemedCode(String promoCode) {
		JSONObject redeemedProps = new JSONObject();
		try {
			redeemedProps.put(MIXPANEL_PROMO_CODE, promoCode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent(MIXPANEL_REDEEMED_CODE, redeemedProps);
	}

	public static void trackPromoCodeShared(String promoCode) {
		JSONObject sharedProps = new JSONObject();
		try {
			sharedProps.put(MIXPANEL_PROMO_CODE, promoCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent(MIXPANEL_PROMO_CODE_SHARED, sharedProps);
	}

	/**
	 * The profile counter takes the full double, but the event gets it truncated by the int cast:
	 * 2.7 adds 2.7 to the counter and reports Count 2.
	 */
	public static void incrementFreeTicketsCountToUserProperties(double tickets) {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_FREE_TICKETS, tickets);
		trackFreeTicketsCount((int) tickets);
	}

	/**
	 * Same split as for free tickets: the counter gets the double, the Code Redeemed event gets
	 * the truncated int.
	 */
	public static void incrementRedeemCountToUserProperties(double count) {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_REDEEMED_COUNT, count);
		trackRedeemCount((int) count);
	}

	public static void trackFreeTicketsCount(int tickets) {
		JSONObject freeTicketsProps = new JSONObject();
		try {
			freeTicketsProps.put(MIXPANEL_COUNT, tickets);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent(MIXPANEL_FREE_TICKETS, freeTicketsProps);
	}

	public static void trackRedeemCount(int count) {
		JSONObject redeemProps = new JSONObject();
		try {
			redeemProps.put(MIXPANEL_COUNT, count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent(MIXPANEL_CODE_REDEEMED, redeemProps);
	}

	public static void registerOnlineTrackRecordAsPeopelProperty(String trackRecord) {
		People people = mixpanel.getPeople();
		people.set(MixPanelWrapper.ONLINE_MATCH_TRACK_RECORD, trackRecord);
	}

	/**
	 * Uses one device name in three places: the Device Selected event, the second-device People
	 * property (overwritten) and shared preferences. trackEulaAccepted and
	 * setVerifiedDeviceSelected read it back from shared preferences.
	 */
	public static void sendDeviceSelectedEventToMixPanel(String whichDevice) {

		// This local props hides the static shared one, so the property set used by
		// trackEventWithEventKey is untouched.
		JSONObject props = new JSONObject();
		try {
			props.put(MIXPANEL_PROPERTY_DEVICE_TYPE, whichDevice);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		trackEvent(MIXPANEL_EVENT_DEVICE_SELECTED, props);

		JSONObject publicProps = new JSONObject();
		try {
			publicProps.put(MIXPANEL_PEOPLE_SECOND_DEVICE, whichDevice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setUserProperties(publicProps, false);
		setIdentifiedSeconDisplayToSharedPreferences(whichDevice);
	}

	/**
	 * Location takes one of the ticket-store location names declared above; the text is sent as
	 * given.
	 */
	public static void trackTicketStoreOpened(String location) {
		JSONObject ticketProps = new JSONObject();
		try {
			ticketProps.put(MIXPANEL_TICKET_STORE_LOCATION, location);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent(MIXPANEL_TICKET_STORE_OPENED, ticketProps);
	}

	/**
	 * Both the event name and the counter key embed the count: 10 gives 'Purchased 10x Special
	 * Tickets' plus a +1 on '.IAP 10x Special Tickets'.
	 */
	public static void trackTicketPurchased(int NumberOfTickets) {
		trackEvent(String.format(MIXPANEL_TICKET_PURCHASED, NumberOfTickets));
		incrementTicketPurchasedCountToUserProperties(NumberOfTickets);
	}

	/**
	 * Reports the stored second display, which is an empty string if none has been saved. It then
	 * also sends Session Started, so accepting the EULA counts as a session start.
	 */
	public static void trackEulaAccepted() {
		JSONObject eulaProps = new JSONObject();
		try {
			eulaProps.put(MIXPANEL_PROPERTY_DEVICE_TYPE, getIdentifiedSeconDisplayFromSharedPreferences());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent(MIXPANEL_EVENT_EULA_ACCEPTED, eulaProps);
		trackSessionStarted();
	}

	public static void trackSessionStarted() {
		trackEvent(MIXPANEL_EVENT_SESSION_STARTED);
	}

	/**
	 * The counter records how many times a pack of that size was bought, not how many tickets:
	 * each call adds 1, whatever NumberOfTickets is.
	 */
	public static void incrementTicketPurchasedCountToUserProperties(int NumberOfTickets) {
		People people = mixpanel.getPeople();
		people.increment(String.format(MIXPANEL_TICKET_PURCHASED_COUNT, NumberOfTickets), 1);
	}

	/**
	 * failureType takes one of the Type values declared above, Internet or Not Found, and is sent
	 * as given.
	 */
	public static void trackOnlineOpponentSearchFailed(String failureType) {
		JSONObject searchFailedProps = new JSONObject();
		try {
			searchFailedProps.put(MIXPANEL_ONLINE_OPPONENT_SEARCH_FAILED_TYPE, failureType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent(MIXPANEL_ONLINE_OPPONENT_SEARCH_FAILED, searchFailedProps);

	}

	/**
	 * Sends the event and then overwrites the online stage on the profile with newStage.
	 */
	public static void trackStageUp(int newStage) {
		JSONObject stageUpProps = new JSONObject();
		try {
			stageUpProps.put(MIXPANEL_NEW_STAGE, newStage);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		trackEvent(MIXPANEL_STAGE_UP, stageUpProps);
		registerOnlineStageToUserProperties(newStage);
	}

	/**
	 * Plain events with no properties and no profile change, unlike the refill and forfeit methods
	 * below.
	 */
	public static void trackLifeExhausted() {
		trackEvent(MIXPANEL_ONLINE_LIVES_EXHAUSTED);
	}

	public static void trackTicketExhausted() {
		trackEvent(MIXPANEL_ONLINE_TICKETS_EXHAUSTED);
	}

	/**
	 * Pairs the Lives Refilled event with a +1 on the refill counter of the profile.
	 */
	public static void trackEnergyRefilled() {
		trackEvent(MIXPANEL_ONLINE_LIVES_REFILLED);
		incrementLivesRefillToUserProperties();
	}

	public static void incrementLivesRefillToUserProperties() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_ONLINE_LIVES_REFILLES, 1);
	}

	/**
	 * Pairs the Online Match Forfeited event with a +1 on the forfeit counter.
	 */
	public static void trackOnlineMatchForfeited() {
		trackEvent(MIXPANEL_ONLINE_MATCH_FORFEITED);
		incrementOnlineMatchForfeitToUserProperties();
	}

	public static void incrementOnlineMatchForfeitToUserProperties() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_ONLINE_FORFEITED, 1);
	}

	/**
	 * Records a charge of amount on the People profile with no extra properties.
	 */
	public static void trackRevenue(double amount) {
		People people = mixpanel.getPeople();
		people.trackCharge(amount, null);
	}

	/**
	 * Stores an absolute value, replacing the stage that was there before.
	 */
	public static void registerOnlineStageToUserProperties(int stage) {
		People people = mixpanel.getPeople();
		people.set(MIXPANEL_PEOPLE_ONLINE_STAGE, stage);
	}

	/**
	 * setOnce only seeds stage 1 for a first online match; a stage already written by trackStageUp
	 * stays. The online flag, by contrast, is overwritten each time.
	 */
	public static void registerOnlineMatchPlayedToUserProperties() {
		People people = mixpanel.getPeople();
		people.set(MIXPANEL_PEOPLE_ONLINE_MODE, "YES");
		people.setOnce(MIXPANEL_PEOPLE_ONLINE_STAGE, 1);
	}

	/**
	 * Random and chosen matches have separate counters; each call adds 1 to exactly one of the
	 * two.
	 */
	public static void incrementOnlineRandomMatchCountToUserProperties(
			boolean isRandomMatch) {
		People people = mixpanel.getPeople();
		if (isRandomMatch) {
			people.increment(MIXPANEL_PEOPLE_ONLINE_RANDOM, 1);
		} else {
			people.increment(MIXPANEL_PEOPLE_ONLINE_CHOSEN, 1);
		}

	}

	/**
	 * howMuch is added as given, so 0 leaves the counter as it is and a negative value lowers it;
	 * the same holds for the increments below.
	 */
	public static void incrementOnlineWonMatchCountToUserProperties(int howMuch) {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_ONLINE_WON, howMuch);
	}

	public static void incrementOnlineLostMatchCountToUserProperties(
			int howMuch) {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_ONLINE_LOST, howMuch);
	}

	public static void incrementClassicWonMatchCountToUserProperties(int howMuch) {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_CLASSIC_WON, howMuch);
	}

	public static void incrementClassicLostMatchCountToUserProperties(
			int howMuch) {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_CLASSIC_LOST, howMuch);
	}

	public static void incrementOnlineDrawMatchCountToUserProperties(int howMuch) {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_ONLINE_DRAW, howMuch);
	}

	/**
	 * Stores the current ticket count as an absolute value, unlike the neighbouring increments.
	 */
	public static void registerOnlineCurrentTicketsToUserProperties(
			int currentTickets) {
		People people = mixpanel.getPeople();
		people.set(MIXPANEL_PEOPLE_ONLINE_CURRENT_TICKETS, currentTickets);
	}

	public static void incrementOnlineTicketSpentCountToUserProperties(
			int howMuch) {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_ONLINE_TICKETS_SPENT, howMuch);
	}

	public static void incrementOnlineMatchRetriesToUserProperties() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_ONLINE_TOTAL_RETRIES, 1);
	}

	/**
	 * Maps a free-form display name to one of seven labels from string resources, using
	 * case-insensitive substring tests. It starts from the label already stored, so a name that
	 * matches nothing keeps the previous choice.
	 */
	private static void setVerifiedDeviceSelected(String secondDisplayName) {
		String mixpanel_secondary_device_names[] = {
				ApplicationHooks.getContext().getString(R.string.miracast_dongle),
				ApplicationHooks.getContext().getString(R.string.lg_smart_tv),
				ApplicationHooks.getContext().getString(R.string.sony_smart_tv),
				ApplicationHooks.getContext().getString(R.string.chromecast_beta),
				ApplicationHooks.getContext().getString(R.string.chrome_web_browser),
				ApplicationHooks.getContext().getString(R.string.apple_tv),
				ApplicationHooks.getContext().getString(R.string.samsung_smart_tv) };

		// Empty string when nothing has been stored yet.
		String secondDisplay = getIdentifiedSeconDisplayFromSharedPreferences();

		// Order matters. 'chromecast' is tested before 'chrome', so 'Chromecast Ultra' maps to
		// index 3 rather than 4. A name containing both 'sony' and 'lg' maps to index 2, because
		// the Sony test comes first.
		if (secondDisplayName.toLowerCase().contains("chromecast")) {
			secondDisplay = mixpanel_secondary_device_names[3];
		} else if (secondDisplayName.toLowerCase().contains("bravia")
				|| secondDisplayName.toLowerCase().contains("sony")) {
			secondDisplay = mixpanel_secondary_device_names[2];
		} else if (secondDisplayName.toLowerCase().contains("lg")) {
			secondDisplay = mixpanel_secondary_device_names[1];
		} else if (secondDisplayName.toLowerCase().contains("ptv")) {
			secondDisplay = mixpanel_secondary_device_names[0];
		} else if (secondDisplayName.toLowerCase().contains("chrome")) {
			secondDisplay = mixpanel_secondary_device_names[4];
		} else if (secondDisplayName.toLowerCase().contains("apple")) {
			secondDisplay = mixpanel_secondary_device_names[5];
		} else if (secondDisplayName.toLowerCase().contains("samsung")) {
			secondDisplay = mixpanel_secondary_device_names[6];
		}

		// Nothing is written when no test matched and no label was stored before.
		if (!(secondDisplay.isEmpty())) {

			JSONObject publicProps = new JSONObject();
			try {
				publicProps.put(MIXPANEL_PEOPLE_SECOND_DEVICE, secondDisplay);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setUserProperties(publicProps, false);

			setIdentifiedSeconDisplayToSharedPreferences(secondDisplay);

		}

	}

	/**
	 * Public access to the cached distinct id; the first call creates and stores it.
	 */
	public static String getMixpanelUniqueId() {
		return getTrackingDistinctId();
	}

	// Uses the Wi-Fi MAC address as the distinct id, falling back to a random
	// one; the result is cached in the shared preferences.
	private static String getTrackingDistinctId() {
		// Only the first call per installation does the lookup; later calls return the stored
		// value.
		String ret = SharedPreferencesHelper.getString(MIXPANEL_DISTINCT_ID_NAME, null);
		if (ret == null) {
			WifiManager wifiManager;
			wifiManager = (WifiManager) ApplicationHooks.getContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info;
			if (wifiManager.isWifiEnabled()) {
				info = wifiManager.getConnectionInfo();
				ret = info.getMacAddress();
			} else {
				wifiManager.setWifiEnabled(true);
				info = wifiManager.getConnectionInfo();
				ret = info.getMacAddress();
			}

			// If no MAC address came back, or only the placeholder that Android 6 and later give
			// every app, a random id is stored instead. Either way, the value written below
			// becomes the id for every later session.
			if(ret == null || ret.equals("02:00:00:00:00:00")){
				ret = generateDistinctId();
			}

			// Stored even when it came from a MAC address, so later Wi-Fi changes do not change
			// the id.
			SharedPreferencesHelper.setString(MIXPANEL_DISTINCT_ID_NAME, ret);
		}
		return ret;
	}
	
	/**
	 * Returns YES on the first call after installation and NO on every later call, because that
	 * first call sets the flag. A call made only to check the state therefore changes the result.
	 */
	public static String getIsAppOpenedForTheFirstTime() {
		String s;
		if(!(SharedPreferencesHelper.getBoolean(MIXPANEL_IS_APP_OPENED_FOR_THE_FIRST_TIME, false))) {
			SharedPreferencesHelper.setBoolean(MIXPANEL_IS_APP_OPENED_FOR_THE_FIRST_TIME, true);
			s = "YES";
		}else {
			s = "NO";
		}
		return s;
	}
	
	/**
	 * 32 random bytes give 256 bits. Base64 without padding turns them into 43 characters (32 × 4
	 * / 3, rounded up), and NO_WRAP keeps them on one line.
	 */
	private static String generateDistinctId() {
		Random random = new Random();
		byte[] randomBytes = new byte[32];
		random.nextBytes(randomBytes);
		return Base64.encodeToString(randomBytes, Base64.NO_PADDING | Base64.NO_WRAP);
	}
	
	/**
	 * Before initialize, both overloads drop the event without error.
	 */
	public static void trackEvent(String eventString, JSONObject props) {
		if (mixpanel != null) {
			mixpanel.track(eventString, props);
		}
	}

	public static void trackEvent(String eventString) {
		if (mixpanel != null) {
			mixpanel.track(eventString, null);
		}
	}

	/**
	 * Starts a fresh shared property set for trackEventWithEventKey. Until this runs, props is
	 * null, and addProperties then throws NullPointerException.
	 */
	public static void initializeJSONObject() {
		props = new JSONObject();
	}

	/**
	 * A failed put is only printed, so that key is missing when the set is sent.
	 */
	public static void addProperties(String key, String value) {

		try {
			props.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only the growth since the last report. With a total of 150 and 100 stored, it adds 50
	 * and then stores 150. The stored value is read before it is overwritten. With nothing stored,
	 * the whole total is sent; a total below the stored value gives a negative increment.
	 */
	public static void reportCaloriesBurntToMixpanelPeople() {
		People people = mixpanel.getPeople();
		people.increment(MIXPANEL_PEOPLE_CALORIES_BURNT, (CaloriesManager
				.grandTotalCaloriesBurnt() - SharedPreferencesHelper.getFloat(
				KEY_SAVED_STATE_CALORIES_LASTTIME, 0)));
		SharedPreferencesHelper.setFloat(KEY_SAVED_STATE_CALORIES_LASTTIME,
				CaloriesManager.grandTotalCaloriesBurnt());
	}

	/**
	 * $email and $name are Mixpanel's reserved profile fields, and these calls overwrite any
	 * earlier value.
	 */
	public static void addEmailToUserProperties(String emailId) {
		People people = mixpanel.getPeople();
		people.set("$email", emailId);
	}

	public static void addNameToUserProperties(String userName) {
		People people = mixpanel.getPeople();
		people.set("$name", userName);
	}

	/**
	 * The double is appended as Java prints it, so 12.5 gives '12.5 Seconds' and 12 gives '12.0
	 * Seconds'. setOnce keeps only the first duration recorded.
	 */
	public static void registerHelpScreenTimerToUserProperties(double time) {
		People people = mixpanel.getPeople();
		people.setOnce(MIXPANEL_PEOPLE_FIRST_TIME_HELP_DURATION, time
				+ " Seconds");
	}

	/**
	 * Stamps the profile once with local time in yyyy-MM-dd HH:mm:ss form; later calls leave the
	 * first stamp.
	 */
	public static void setFirstPlayerOn(){

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentDate = simpleDateFormat.format(calendar.getTime());

		People people = mixpanel.getPeople();
		people.setOnce(MIXPANEL_PEOPLE_FIRST_PLAYED_ON, currentDate);
	}

	/**
	 * Overwrites the stored token each time, so the profile keeps only the latest one.
	 */
	public static void setPushNotificationTokenToUserProperties(String regID) {
		People people = mixpanel.getPeople();
		people.set(MIXPANEL_PEOPLE_PUSH_NOTIFICATION_TOKEN, regID);
	}

	/**
	 * Shows a pending survey or in-app notification, if the library has one, on the activity
	 * godController supplies.
	 */
	public static void showSurvey() {
		People people = mixpanel.getPeople();
		people.showSurveyIfAvailable(godController.getActivity());
	}
	public static void showInAppNotification(){
		People people = mixpanel.getPeople();
		people.showNotificationIfAvailable(godController.getActivity());
	}

	/**
	 * Age and gender are stored as plain text and overwritten on each call.
	 */
	public static void addAgeToUserProperties(String age) {
		People people = mixpanel.getPeople();
		people.set(MIXPANEL_PEOPLE_AGE, age);
	}

	public static void addGenderToUserProperties(String gender) {
		People people = mixpanel.getPeople();
		people.set(MIXPANEL_PEOPLE_GENDER, gender);
	}

	/**
	 * Sends device and app details as People properties and overwrites them each time initialize
	 * runs. $id repeats the distinct id; screen size comes from godController and density from the
	 * display metrics.
	 */
	private static void setPublicProperties() {

		People people = mixpanel.getPeople();

		JSONObject props = new JSONObject();
		try {
			props.put("$id", getTrackingDistinctId());
			props.put("$app_version", godController.getVersionNameOfApplication());
            props.put("$brand", Build.BRAND);
            props.put("$manufacturer", Build.MANUFACTURER);
            props.put("$model", Build.MODEL);
            props.put("$os_version", Build.VERSION.RELEASE);
			props.put("$screen_dpi", ApplicationHooks.getContext()
					.getResources().getDisplayMetrics().densityDpi);
			props.put("$screen_height", godController.getPrimaryScreenHeight());
			props.put("$screen_width", godController.getPrimaryScreenWidth());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		people.set(props);
	}

	/**
	 * firstTime becomes the text YES or NO. The three tutorial reports share this property layout
	 * and differ only in event name.
	 */
	public static void reportTutorialStartedToMixpanelForFirstTime(
			boolean firstTime, String stringLevel) {
		String stringFirstTime = "NO";
		if (firstTime) {
			stringFirstTime = "YES";
		}

		JSONObject props = new JSONObject();

		try {
			props.put(MIXPANEL_PROPERTY_FIRST_TIME, stringFirstTime);
			props.put(MIXPANEL_PROPERTY_TUTORIAL_LEVEL, stringLevel);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		trackEvent(MIXPANEL_EVENT_TUTORIAL_STARTED, props);
	}

	public static void reportRateEventToMixpanel() {
		trackEvent(MIXPANEL_EVENT_RATE);
	}

	/**
	 * Same properties as the tutorial-started report, sent as Tutorial Quit.
	 */
	public static void reportTutorialQuitToMixpanelForFirstTime(
			boolean firstTime, String stringLevel) {
		String stringFirstTime = "NO";
		if (firstTime) {
			stringFirstTime = "YES";
		}

		JSONObject props = new JSONObject();

		try {
			props.put(MIXPANEL_PROPERTY_FIRST_TIME, stringFirstTime);
			props.put(MIXPANEL_PROPERTY_TUTORIAL_LEVEL, stringLevel);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		trackEvent(MIXPANEL_EVENT_TUTORIAL_QUIT, props);
	}

	/**
	 * Same properties again, sent as Tutorial Complete.
	 */
	public static void reportTutorialCompleteToMixpanelForFirstTime(
			boolean firstTime, String stringLevel) {
		String stringFirstTime = "NO";
		if (firstTime) {
			stringFirstTime = "YES";
		}

		JSONObject props = new JSONObject();

		try {
			props.put(MIXPANEL_PROPERTY_FIRST_TIME, stringFirstTime);
			props.put(MIXPANEL_PROPERTY_TUTORIAL_LEVEL, stringLevel);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		trackEvent(MIXPANEL_EVENT_TUTORIAL_COMPLETE, props);
	}

	/**
	 * Sends the Share event and marks the profile, once only, as having shared.
	 */
	public static void reportShareEventToMixpanel() {
		trackEvent(MIXPANEL_EVENT_SHARE);
		reportShareEventToMixpanelPeople();
	}

	/**
	 * Only sets the People flag; reportCheatingEventToMixpanel sends the matching event
	 * separately.
	 */
	public static void reportCheaterToMixpanel() {
		People people = mixpanel.getPeople();
		people.set(MIXPANEL_PEOPLE_CHEATER, "YES");
	}

	/**
	 * time is sent as text, exactly as passed in.
	 */
	public static void reportCheatingEventToMixpanel(String time) {

		JSONObject props = new JSONObject();

		try {
			props.put(MIXPANEL_PROPERTY_TIME, time);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		trackEvent(MIXPANEL_EVENT_CHEATED, props);
	}

	/**
	 * Sends the calorie value the user reset from; the People calorie counter is not changed here.
	 */
	public static void reportResetCaloriesToMixpanelAtValue(int calories) {
		JSONObject props = new JSONObject();

		try {
			props.put(MIXPANEL_PROPERTY_RESET_CALORIES_VALUE, calories);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		trackEvent(MIXPANEL_EVENT_RESET_CALORIES, props);
	}

	/**
	 * Difficulty is read from ModeManager at call time, and isRestarted is reported under the
	 * Extra Seconds key. The random and special flags come from GodController's static state.
	 */
	public static void reportOnlineMatchStartedToMixPanel(boolean isRestarted) {

		JSONObject onlineMatchStartProps = new JSONObject();

		try {
			onlineMatchStartProps.put(MIXPANEL_PROPERTY_DIFFICULTY,
					getDifficultyName(ModeManager.getCurrentDifficulty()));

			if (GodController.isRandomOnlineMatch()) {
				onlineMatchStartProps.put(MIXPANEL_PROPERTY_RANDOM, "YES");

			} else {
				onlineMatchStartProps.put(MIXPANEL_PROPERTY_RANDOM, "NO");
			}

			if (isRestarted) {
				onlineMatchStartProps.put(MIXPANEL_PROPERTY_EXTRA_SECONDS,
						"YES");
			} else {
				onlineMatchStartProps.put(MIXPANEL_PROPERTY_EXTRA_SECONDS, "NO");
			}

			if (GodController.isSpecialOnlineMatch()) {
				onlineMatchStartProps.put(MIXPANEL_PROPERTY_SPECIAL_MATCH,
						"YES");
			} else {
				onlineMatchStartProps.put(MIXPANEL_PROPERTY_SPECIAL_MATCH, "NO");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		trackEvent(MIXPANEL_ONLINE_MATCH_STARTED, onlineMatchStartProps);
	}

	/**
	 * Result priority: a win is reported as WON even if isDraw is also true; DRAW needs
	 * didPlayerWin to be false; anything else is LOST.
	 */
	public static void reportOnlineMatchCompleteToMixPanel(int score,
			boolean didPlayerWin, boolean isRestarted, boolean isDraw) {
		JSONObject onlineMatchCompleteProps = new JSONObject();

		try {
			onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_SCORE, score);

			if (didPlayerWin) {
				onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_RESULT, "WON");
			} else if (isDraw) {
				onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_RESULT, "DRAW");
			} else {
				onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_RESULT, "LOST");
			}

			onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_DIFFICULTY,
					getDifficultyName(ModeManager.getCurrentDifficulty()));

			if (GodController.isRandomOnlineMatch()) {
				onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_RANDOM, "YES");
			} else {
				onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_RANDOM, "NO");
			}

			if (isRestarted) {
				onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_EXTRA_SECONDS,
						"YES");
			} else {
				onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_EXTRA_SECONDS,
						"NO");
			}

			if (GodController.isSpecialOnlineMatch()) {
				onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_SPECIAL_MATCH,
						"YES");
			} else {
				onlineMatchCompleteProps.put(MIXPANEL_PROPERTY_SPECIAL_MATCH,
						"NO");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		trackEvent(MIXPANEL_ONLINE_MATCH_COMPLETED, onlineMatchCompleteProps);

	}

	/**
	 * Mode 0 (online) and quick play each pick a counter by difficulty 0 to 3. Any other mode, or
	 * a difficulty outside 0 to 3, changes nothing. Example: online at difficulty 2 adds howMuch
	 * to '.O World Class Online Lost'.
	 */
	public static void genericModeDifficultyMatchLostIncrement(int howMuch) {
		People people = mixpanel.getPeople();
		switch (ModeManager.getCurrentMode()) {
		case 0: { // online
			switch (ModeManager.getCurrentDifficulty()) {
			case 0:
				people.increment(MIXPANEL_PEOPLE_AMATEUR_ONLINE_LOST, howMuch);
				break;
			case 1:
				people.increment(MIXPANEL_PEOPLE_PROFESSIONAL_ONLINE_LOST,
						howMuch);
				break;
			case 2:
				people.increment(MIXPANEL_PEOPLE_WORLD_CLASS_ONLINE_LOST,
						howMuch);
				break;

			case 3:
				people.increment(MIXPANEL_PEOPLE_LEGENDARY_ONLINE_LOST,
						howMuch);
				break;
			default:
				break;
			}
			break;
		}
		case Modes.MODE_QUICK_PLAY: { // classic
			switch (ModeManager.getCurrentDifficulty()) {
			case 0:
				people.increment(MIXPANEL_PEOPLE_AMATEUR_CLASSIC_LOST, howMuch);
				break;
			case 1:
				people.increment(MIXPANEL_PEOPLE_PROFESSIONAL_CLASSIC_LOST,
						howMuch);
				break;
			case 2:
				people.increment(MIXPANEL_PEOPLE_WORLD_CLASS_CLASSIC_LOST,
						howMuch);
				break;

			case 3:
				people.increment(MIXPANEL_PEOPLE_LEGENDARY_CLASSIC_LOST,
						howMuch);
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Works like the loss method but uses the Won counters, with the same modes and difficulties
	 * left out.
	 */
	public static void genericModeDifficultyMatchWonIncrement(int howMuch) {
		People people = mixpanel.getPeople();
		switch (ModeManager.getCurrentMode()) {
		case 0: { // online
			switch (ModeManager.getCurrentDifficulty()) {
			case 0:
				people.increment(MIXPANEL_PEOPLE_AMATEUR_ONLINE_WON, howMuch);
				break;
			case 1:
				people.increment(MIXPANEL_PEOPLE_PROFESSIONAL_ONLINE_WON,
						howMuch);
				break;
			case 2:
				people.increment(MIXPANEL_PEOPLE_WORLD_CLASS_ONLINE_WON,
						howMuch);
				break;

			case 3:
				people.increment(MIXPANEL_PEOPLE_LEGENDARY_ONLINE_WON, howMuch);
				break;
			default:
				break;
			}
			break;
		}

		case Modes.MODE_QUICK_PLAY: { // classic
			switch (ModeManager.getCurrentDifficulty()) {
			case 0:
				people.increment(MIXPANEL_PEOPLE_AMATEUR_CLASSIC_WON, howMuch);
				break;
			case 1:
				people.increment(MIXPANEL_PEOPLE_PROFESSIONAL_CLASSIC_WON,
						howMuch);
				break;
			case 2:
				people.increment(MIXPANEL_PEOPLE_WORLD_CLASS_CLASSIC_WON,
						howMuch);
				break;

			case 3:
				people.increment(MIXPANEL_PEOPLE_LEGENDARY_CLASSIC_WON,
						howMuch);
				break;
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * With a one-game setting, only the first-match events are sent and nothing is counted.
	 * Otherwise a loss is counted at once for the current mode and difficulty. Online matches then
	 * go to reportOnlineMatchStartedToMixPanel, and other modes send Match Start with full
	 * details.
	 */
	public static void reportMatchStartedToMixpanelForRestart(
			boolean isRestarted, int nextMatchStats, boolean isFirstTime,
			int court) {

		// When godController is null, the one-game check is skipped and the full path runs.
		if (godController != null
				&& godController.getGameSettings().getMaxGames() == MaxGamesCounts.GAMES_ONE.ordinal()) {
			if (isRestarted) {
				trackEvent(MIXPANEL_EVENT_FIRST_MATCH_RESTARTED);
			} else {
				trackEvent(MIXPANEL_EVENT_FIRST_MATCH_STARTED);
			}
		} else {
			// The loss is counted at start, before the match result is known.
			genericModeDifficultyMatchLostIncrement(1);

			if (ModeManager.getCurrentMode() == 0) {

				reportOnlineMatchStartedToMixPanel(isRestarted);

			} else {
				// These static fields are written only on the non-online path.
				isMatchRestarted = isRestarted;
				nextMatchStatus = nextMatchStats;

				String matchMode = getMatchModeName(ModeManager
						.getCurrentMode());
				String matchDifficulty = getDifficultyName(ModeManager
						.getCurrentDifficulty());

				// getMatchModeName and getDifficultyName return text containing 'Error' for
				// unknown codes. Such matches send no event and leave the classic counter alone;
				// difficulty 5, for example, yields 'Error -getDifficultyString'.
				if (!(matchMode.contains("Error") || matchDifficulty
						.contains("Error"))) {

					String matchCourt = getCourtName(court);
					String matchRestart = "NO";
					String firstTime = "NO";

					if (isRestarted) {
						matchRestart = "YES";
					}

					if (isFirstTime) {
						firstTime = "YES";
					}

					// Unknown status codes come out as NO.
					String nextMatch = getStringForNextMatchStatus(nextMatchStats);

					JSONObject props = new JSONObject();

					try {
						props.put(MIXPANEL_PROPERTY_MODE, matchMode);
						props.put(MIXPANEL_PROPERTY_DIFFICULTY,
								matchDifficulty);
						props.put(MIXPANEL_PROPERTY_COURT, matchCourt);
						props.put(MIXPANEL_PROPERTY_MATCH_RESTARTED,
								matchRestart);
						props.put(MIXPANEL_PROPERTY_NEXT_MATCH,
								nextMatch);
						props.put(MIXPANEL_PROPERTY_FIRST_TIME,
								firstTime);

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					trackEvent(MIXPANEL_EVENT_MATCH_STARTED, props);

					// Quick play also adds 1 to the overall classic-lost counter and records in
					// shared preferences that it did so.
					if(ModeManager.getCurrentMode() == Modes.MODE_QUICK_PLAY){
						incrementClassicLostMatchCountToUserProperties(1);
						SharedPreferencesHelper.setBoolean("IS_CLASSIC_MATCH_COUNT_INCREMENTED", true);
					}
				}
			}
		}
	}

	/**
	 * Values other than 1 and 2 fall back to NO, the same as status 0.
	 */
	public static String getStringForNextMatchStatus(int nextMatchStatus) {
		String matchStatus;
		switch (nextMatchStatus) {
			case MixPanelWrapper.NEXT_MATCH_STATUS_NO:
				matchStatus = "NO";
				break;

			case MixPanelWrapper.NEXT_MATCH_STATUS_HARDER:
				matchStatus = "Harder";
				break;

			case MixPanelWrapper.NEXT_MATCH_STATUS_EASIER:
				matchStatus = "Easier";
				break;

			default:
				matchStatus = "NO";
				break;

		}
		return matchStatus;

	}

	/**
	 * Uses setOnce, so the shared flag is written only the first time.
	 */
	public static void reportShareEventToMixpanelPeople() {
		JSONObject props = new JSONObject();
		try {
			props.put(MIXPANEL_PEOPLE_SHARED_GAME, "YES");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setUserProperties(props, true);
	}

	/**
	 * Codes 11, 12 and 13 map to Grass, Clay and Blue; any other code also reports Clay.
	 */
	public static String getCourtName(int court) {
		String courtName;
		switch (court) {
		case 11:
			courtName = "Grass";
			break;
		case 12:
			courtName = "Clay";
			break;
		case 13:
			courtName = "Blue";
			break;
		default:
			courtName = "Clay";
			break;
		}
		return courtName;
	}

	/**
	 * Stores the label that trackEulaAccepted sends and that setVerifiedDeviceSelected uses as its
	 * starting value.
	 */
	public static void setIdentifiedSeconDisplayToSharedPreferences(
			String secondDisplay) {
		SharedPreferencesHelper.setString(MIXPANEL_IDENTIFIED_SECOND_DISPLAY,
				secondDisplay);
	}

	/**
	 * Returns an empty string until a label has been stored.
	 */
	public static String getIdentifiedSeconDisplayFromSharedPreferences() {
		return SharedPreferencesHelper.getString(MIXPANEL_IDENTIFIED_SECOND_DISPLAY, "");
	}

	/**
	 * Codes 0 to 3 run from Amateur to Legendary, matching the difficulty cases in the increment
	 * methods. Other codes give text containing 'Error', which
	 * reportMatchStartedToMixpanelForRestart filters on.
	 */
	public static String getDifficultyName(int difficulty) {
		String difficultyNmae;
		switch (difficulty) {
		case 0:
			difficultyNmae = "Amateur";
			break;

		case 1:
			difficultyNmae = "Professional";
			break;

		case 2:
			difficultyNmae = "World Class";
			break;

		case 3:
			difficultyNmae = "Legendary";
			break;

		default:
			difficultyNmae = "Error -getDifficultyString";
			break;
		}
		return difficultyNmae;
	}

	/**
	 * Known codes are 8, 4, 0 and 10; any other code gives text containing 'Error'.
	 */
	public static String getMatchModeName(int matchMode) {
		String modeName;
		switch (matchMode) {

		case 8:
			modeName = "Classic";
			break;

		case 4:
			modeName = "Survival";
			break;
		case 0:
			modeName = "Online";
			break;
		case 10:
			modeName = "Doubles";
			break;
		default:
			modeName = "Error -getMatchModeString";
			break;
		}
		return modeName;
	}

	/**
	 * Sends the shared props built with initializeJSONObject and addProperties, then clears it, so
	 * each built set goes out once. With no set built, or before initialize, nothing is sent and
	 * any built set is kept.
	 */
	public static void trackEventWithEventKey(String eventString) {
		if (mixpanel != null && props != null) {
			mixpanel.track(eventString, props);
			props = null;
		}
	}
}
