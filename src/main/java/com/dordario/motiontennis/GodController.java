/*
 * Acts as the app's central hub: it keeps one set of screen controllers for the device display and
 * one for an optional second display, and adds or removes their views from the matching
 * RelativeLayout. Pushing a primary key records it in ftcwStack, so back presses and
 * second-display notices reach controllers in push order, while the maps hold the live
 * controllers. It also owns shared services (settings, save cache, audio, billing, sign-in
 * managers) created once in the constructor. It offers helpers for preference-backed profile data,
 * country and age lookup, localized labels and dialogs. The energy and ticket store pop-ups
 * register listeners on singleton managers when shown, unregister them only through their own
 * buttons, and can open each other.
 */
package com.dordario.motiontennis;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordario.strings.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GodController
{	
	/**
	 * Root layout for the device's own screen; every primary push and pop adds or removes views
	 * here.
	 */
	private RelativeLayout mainLayout;
	/**
	 * May be null when no second display exists; the secondary push and pop methods then do
	 * nothing, but the secondary size getters require it to be non-null.
	 */
	private RelativeLayout secondaryMainLayout;
	/**
	 * One live controller per key; pushing an existing key unloads and replaces the old one.
	 */
	private Map<ViewControllers, ViewController> primaryViewControllersMap;
	private Map<ViewControllers, ViewController> secondaryViewControllersMap;
	/**
	 * Push order of primary keys, newest last. onBackButtonPressed reads the last entry and
	 * onSecondDisplayConnected walks it front to back; the secondary screen keeps no such list.
	 */
	private ArrayList<ViewControllers> ftcwStack;

	/**
	 * These flags are static, so every instance shares them and they keep their values after any
	 * one instance is gone.
	 */
	private static boolean isSpecialOnlineMatch = false;
	private static boolean isRandomOnlineMatch = false;
	/**
	 * Starts true; written only through setShouldShowCountry from getUserCountryCode, which sets
	 * it true only when a non-empty cached IP-based country code exists.
	 */
	private static boolean shouldShowCountry = true;
	
	
	private GameSettings gameSettings;
	private Activity mainActivity;
	private FacebookManager facebookManager;
	private GooglePlusManager googlePlusManager;
	private GameSave saveGameCache;
	private GamePlayAudio gamePlayAudio;
	private InAppBilling inAppBilling;
	private GameMenuAudio gameMenuAudio;
	private TextView messageView;
	/**
	 * Boxed Boolean, but it is only ever assigned from primitive values, so unboxing in the getter
	 * never meets null.
	 */
	private Boolean isSecondDisplayConnected = false;
	
	public final String SOCIAL_URL = "http://link.example/social";
	public final String ALL_CAST_RECEIVER_CHROME_URL = "http://link.example/web-receiver";
	
	public final String KEY_MUSIC_VOLUME = "KEY_MUSIC_VOLUME";
	public final String KEY_SFX_VOLUME = "KEY_SFX_VOLUME";
	
	public boolean firstTimeGameStartedWithMaxGamesAsOne = false;

	/**
	 * Preference key read by isPlayerAFish; when its stored boolean is true, showInterstitialAd
	 * shows nothing.
	 */
	public static final String IS_A_PAID_USER = "IS_A_PAID_USER";
	public boolean didGLSurfaceViewStartDrawing = false;
	public boolean didMatchStartInGame = false;
	
	/**
	 * Filled in the constructor with two lowercase model strings, in the same lowercase form that
	 * isNexusDevice compares Build.MODEL in.
	 */
	private ArrayList<String> wirelessDisplayDeviceList = new ArrayList<String>();
	
	public boolean isOnlineOpponentConfirmed = false;
	/**
	 * Static and created lazily by getLocalPlayer, so all instances share one local player for the
	 * life of the process.
	 */
	private static OnlinePlayer localPlayer = null;
	/**
	 * Static list created lazily on first access; createOnlinePlayerList replaces it with an empty
	 * list, dropping earlier entries.
	 */
	private static ArrayList <OnlinePlayer>onlinePlayerList = null;
	
	//Language codes
	public final String LANGUAGE_ENGLISH = "en";
	/**
	 * Lowercase language codes compared case-insensitively with getLanguage() to shrink text for
	 * longer translations in the store dialogs.
	 */
	public final String LANGUAGE_SPANISH = "es";
	public final String LANGUAGE_FRENCH = "fr";
	public final String LANGUAGE_GERMAN = "de";
	public final String LANGUAGE_CHINESE = "zh";
	
	//Leaderboard constants
	public final String LEADERBOARD_TIME_ATTACK = "Leaderboard_Time_Attack";
	
	/**
	 * Achievement identifiers, three per difficulty tier from amateur to legendary.
	 */
	public final String ACHIEVEMENT_TENNIS_RUN_AMATEUR_01 = "Survival_Amateur_Achievement_01";
	public final String ACHIEVEMENT_TENNIS_RUN_AMATEUR_02 = "Survival_Amateur_Achievement_02";
	public final String ACHIEVEMENT_TENNIS_RUN_AMATEUR_03 = "Survival_Amateur_Achievement_03";

	public final String ACHIEVEMENT_TENNIS_RUN_PROFESSIONAL_01 = "Survival_Professional_Achievement_01";
	public final String ACHIEVEMENT_TENNIS_RUN_PROFESSIONAL_02 = "Survival_Professional_Achievement_02";
	public final String ACHIEVEMENT_TENNIS_RUN_PROFESSIONAL_03 = "Survival_Professional_Achievement_03";

	public final String ACHIEVEMENT_TENNIS_RUN_WORLDCLASS_01 = "Survival_WorldClass_Achievement_01";
	public final String ACHIEVEMENT_TENNIS_RUN_WORLDCLASS_02 = "Survival_WorldClass_Achievement_02";
	public final String ACHIEVEMENT_TENNIS_RUN_WORLDCLASS_03 = "Survival_WorldClass_Achievement_03";


	public final String ACHIEVEMENT_TENNIS_RUN_LEGENDARY_01 = "Survival_Legendary_Achievement_01";
	public final String ACHIEVEMENT_TENNIS_RUN_LEGENDARY_02 = "Survival_Legendary_Achievement_02";
	public final String ACHIEVEMENT_TENNIS_RUN_LEGENDARY_03 = "Survival_Legendary_Achievement_03";



/**
 * Preference keys for the stored social IDs and names used by the setter and getter pairs below.
 */
public final String ON_FACEBOOK_ID = "ON_FACEBOOK_ID";
public final String ON_FACEBOOK_NAME = "ON_FACEBOOK_NAME";
public final String ON_GOOGLE_PLUS_ID = "ON_GOOGLE_PLUS_ID";
/**
 * Key for the promo-code user ID, which setUserIdForPromocode writes only once.
 */
public final String ID_FOR_PROMO_CODE = "ID_FOR_PROMO_CODE";
public final String ON_GOOGLE_PLUS_NAME = "ON_GOOGLE_PLUS_NAME";

public final String HIGHSCORE_QUICKMATCH_AMATEUR = "Amateur_Match";
public final String HIGHSCORE_QUICKMATCH_PROFESSIONAL = "Professional_Match";
public final String HIGHSCORE_QUICKMATCH_WORLDCLASS = "WorldClass_Match";
public final String HIGHSCORE_QUICKMATCH_LEGENDARY = "Legendary_Match";
public final String WINS_ONLINE_AMATEUR = "WINS_ONLINE_AMATEUR";
public final String WINS_ONLINE_PROFESSIONAL = "WINS_ONLINE_PROFESSIONAL";
public final String WINS_ONLINE_WORLDCLASS = "WINS_ONLINE_WORLDCLASS";
public final String WINS_ONLINE_LEGENDARY = "WINS_ONLINE_LEGENDARY";


public final String ACHIEVEMENT_HIGHSCORE_QUICKMATCH_AMATEUR = "Achievement_Amateur_Match";
public final String ACHIEVEMENT_HIGHSCORE_QUICKMATCH_PROFESSIONAL = "Achievement_Professional_Match";
public final String ACHIEVEMENT_HIGHSCORE_QUICKMATCH_WORLDCLASS = "Achievement_WorldClass_Match";
public final String ACHIEVEMENT_HIGHSCORE_QUICKMATCH_LEGENDARY = "Achievement_Legendary_Match";


	public final String ACHIEVEMENT_QUICKMATCH_STARS = "Achievement_QuickMatch_Stars";
	public final String ACHIEVEMENT_DOUBLES_STARS = "Achievement_Doubles_Stars";
	public final String ACHIEVEMENT_GENERIC_EXPLORE_ALL_SHOTS = "Achievement_Generic_Explore_All_Shots";

	public final String ACHIEVEMENT_MATCHES_WON = "Matches_Won";
	public final String ACHIEVEMENT_DOUBLES_PLAYED = "Achievement_Doubles_Played";

	/**
	 * Field initializers run before this body, so NOTIFICATION_ALERT_TITLE and
	 * NOTIFICATION_ALERT_MESSAGE need ApplicationHooks.getContext() to return a usable context
	 * when this object is built. The social and billing managers receive this partly built object
	 * before the screen size below is set.
	 */
	public GodController(RelativeLayout layout, RelativeLayout secondaryDisplayRelativeLayout, Activity activity)
	{		
		mainLayout = layout;
		secondaryMainLayout = secondaryDisplayRelativeLayout;
		mainActivity = activity;
		primaryViewControllersMap = new HashMap<ViewControllers, ViewController>();
		secondaryViewControllersMap = new HashMap<ViewControllers, ViewController>();
		ftcwStack = new ArrayList<ViewControllers>();
		gameSettings = new GameSettings();
		facebookManager = new FacebookManager(this);
		googlePlusManager = new GooglePlusManager(this);
		saveGameCache = new GameSave();
		gamePlayAudio = new GamePlayAudio();
		inAppBilling = new InAppBilling(this);
		// Screen size is captured once here from the default display; nothing shown updates it, so
		// the primary size getters keep reporting these values.
		DisplayMetrics displayMatrics = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMatrics);
		widthOfScreen = displayMatrics.widthPixels;
		heightOfScreen = displayMatrics.heightPixels;
		wirelessDisplayDeviceList.add("nexus 4");
		wirelessDisplayDeviceList.add("nexus 5");
	}

	/**
	 * Re-pushing a key first pops the old controller, which removes its view, calls viewDidUnload
	 * and drops the key from ftcwStack, so the key then lands at the end of the stack as the
	 * newest screen. viewDidLoad runs only after the view is attached to mainLayout.
	 */
	public void pushLayoutOnPrimaryScreen(ViewControllers key, ViewController viewController)
	{
		ViewController vController = primaryViewControllersMap.get(key);
		if(vController != null)
		{
			popLayoutFromPrimaryScreen(key);
		}
		primaryViewControllersMap.put(key, viewController);
		ftcwStack.add(key);
		mainLayout.addView(viewController.getView());
		viewController.viewDidLoad();
	}
	public boolean isSelectScreenPresentOnDevice()
	{
		return primaryViewControllersMap.containsKey(ViewControllers.VC_SELECT_GAME);
	}
	
	/**
	 * True in two cases: the select screen is the only controller, or the map holds exactly the
	 * select and difficulty controllers and the difficulty view is not VISIBLE (INVISIBLE or
	 * GONE). The cast assumes the VC_DIFFICULTY entry is a DifficultyController.
	 */
	public boolean isOnlySelectScreenPresentOnDevice()
	{
		DifficultyController difficultyController = (DifficultyController) getPrimaryLayout(ViewControllers.VC_DIFFICULTY);
		if((difficultyController != null && isSelectScreenPresentOnDevice() && primaryViewControllersMap.size() == 2
				&& (difficultyController.getView().getVisibility() != View.VISIBLE))
			|| (isSelectScreenPresentOnDevice() && primaryViewControllersMap.size() == 1))
			return true;
		else
			return false;
	}
	
	/**
	 * isPlayerAFish returns the stored IS_A_PAID_USER flag, so a stored true suppresses the
	 * interstitial.
	 */
	public void showInterstitialAd()
	{
		if(!isPlayerAFish())
		{
			InterstitialAdManager.showInterstitialAd();
		}
	}
	
	/**
	 * showTicketStore closes its dialog only when this returns true.
	 */
	public boolean showRewardedAd()
	{
		return InterstitialAdManager.showRewardedAd();
	}
	
	public void showHouseAd()
	{
		InterstitialAdManager.showHouseAd();
	}

	/**
	 * A new rater object is built on each call; the result is whatever showAppRater reports.
	 */
	public boolean showCustomAppRater()
	{
		CustomAppRater customAppRater = new CustomAppRater(this);
		return customAppRater.showAppRater(mainActivity);
	}
	
	public void setSecondaryDisplayReference(RelativeLayout secondaryRelativeLayout)
	{
		secondaryMainLayout = secondaryRelativeLayout;
	}
	
	/**
	 * Silently ignores the push when no secondary layout is set, and records no push order, unlike
	 * the primary side.
	 */
	public void pushLayoutOnSecondaryScreen(ViewControllers key, ViewController viewController)
	{
		if(secondaryMainLayout != null)
		{
			ViewController vController = secondaryViewControllersMap.get(key);
			if(vController != null)
			{
				popLayoutFromSecondaryScreen(key, false);
			}
			secondaryViewControllersMap.put(key, viewController);
			secondaryMainLayout.addView(viewController.getView());
			viewController.viewDidLoad();
		}
	}

	/**
	 * Single pop: delegates with false so the map entry is removed as well.
	 */
	public void popLayoutFromPrimaryScreen(ViewControllers key)
	{
		popLayoutFromPrimaryScreen(key, false);
	}
	
	/**
	 * With areAllLayoutsBeingPoped true the map entry is kept, so a caller looping over the map's
	 * key set does not change it mid-loop; that caller must clear the map afterwards. The key
	 * leaves ftcwStack either way, and remove(Object) drops only its first occurrence.
	 */
	public void popLayoutFromPrimaryScreen(ViewControllers key, boolean areAllLayoutsBeingPoped)
	{
		ViewController viewController = primaryViewControllersMap.get(key);
		if(viewController != null)
		{
			mainLayout.removeView(viewController.getView());
			viewController.viewDidUnload();
			if(!areAllLayoutsBeingPoped)
				primaryViewControllersMap.remove(key);
			ftcwStack.remove(key);
		}
	}
	
	public void popLayoutFromSecondaryScreen(ViewControllers key, boolean areAllLayoutsBeingPoped)
	{
		if(secondaryMainLayout != null)
		{
			ViewController viewController = secondaryViewControllersMap.get(key);
			if(viewController != null)
			{		
				secondaryMainLayout.removeView(viewController.getView());
				viewController.viewDidUnload();
				if(!areAllLayoutsBeingPoped)
					secondaryViewControllersMap.remove(key);
			}
		}
	}
	
	/**
	 * The cast requires the activity passed to the constructor to be a MainActivity.
	 */
	public String getSecondDisplayName() 
	{
		return ((MainActivity)mainActivity).getSecondDisplayName();
	}
	
	/**
	 * Passing true leaves the key set unchanged during the loop; the map is cleared in one step
	 * afterwards.
	 */
	public void popAllLayoutsFromSecondaryScreen()
	{
		Set<ViewControllers> keys = secondaryViewControllersMap.keySet();
		for(ViewControllers s : keys) 
		{
			popLayoutFromSecondaryScreen(s, true);
		}
		secondaryViewControllersMap.clear();
	}
	
	/**
	 * Case-insensitive substring test: the model is lowercased before contains is called.
	 */
	public boolean isNexusDevice()
	{	
		if(Build.MODEL.toLowerCase().contains("nexus")) 
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Each pop also removes its key from ftcwStack, a separate list, so the loop over the map's
	 * keys is unaffected. Pushes add every stack key to the map too, so the stack ends up empty as
	 * well.
	 */
	public void popAllLayoutsFromPrimaryScreen()
	{
		Set<ViewControllers> keys = primaryViewControllersMap.keySet();
		for(ViewControllers s : keys)
		{
			popLayoutFromPrimaryScreen(s, true);
		}
		primaryViewControllersMap.clear();
	}
	
	/**
	 * Returns null when the key has not been pushed or has been popped.
	 */
	public ViewController getPrimaryLayout(ViewControllers key)
	{	
		return primaryViewControllersMap.get(key);
	}
	
	public static boolean isSpecialOnlineMatch() {
		return isSpecialOnlineMatch;
	}
	
	public static boolean isRandomOnlineMatch() {
		return isRandomOnlineMatch;
	}
	
	public static void setIsSpecialOnlineMatch(boolean isSpecialOnlineMatch) {
		GodController.isSpecialOnlineMatch = isSpecialOnlineMatch;
	}
	
	public static void setIsRandomOnlineMatch(boolean isRandomOnlineMatch) {
		GodController.isRandomOnlineMatch = isRandomOnlineMatch;
	}


	private int requiredScreenWidthToShowAd = 590;
	
	/**
	 * Null gives false; otherwise the whole sequence must match the platform's
	 * Patterns.EMAIL_ADDRESS expression, not just contain an address.
	 */
	public final boolean isValidEmail(CharSequence target) 
	{
		if (target == null)
			return false;
		else 
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	public ViewController getSecondaryLayout(ViewControllers key)
	{
		return secondaryViewControllersMap.get(key);
	}
	
	public int getPrimaryScreenHeight()
	{
		return heightOfScreen;
	}
	
	/**
	 * Converts using the current display density and truncates the fraction: 15 dp at density 1.5
	 * gives 22.5, returned as 22.
	 */
	public int getPixelForDp(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mainActivity.getResources().getDisplayMetrics());
	}
	
	public int getPrimaryScreenWidth()
	{
		return widthOfScreen;
	}
	
	/**
	 * Reads the laid-out size of the secondary layout, which is 0 until the layout has been
	 * measured.
	 */
	public int getSecondaryScreenHeight()
	{
		return secondaryMainLayout.getHeight();
	}
	
	public int getSecondaryScreenWidth()
	{
		return secondaryMainLayout.getWidth();
	}

	public void createLocalPlayer(){
		localPlayer = new OnlinePlayer(this, true);
		
	}
	
	public void createOnlinePlayerList(){
		onlinePlayerList = new ArrayList<OnlinePlayer>();
	}
	
	/**
	 * index must lie between 0 and the current size inclusive, as ArrayList.add(int, E) requires;
	 * otherwise it throws IndexOutOfBoundsException.
	 */
	public void addOnlinePlayerToOnlinePlayerList(int index , OnlinePlayer onlinePlayer)
	{
		if (onlinePlayerList == null)
			createOnlinePlayerList();
		onlinePlayerList.add(index, onlinePlayer);
	}
	
	/**
	 * Creates the shared player on first use; createLocalPlayer itself replaces any existing one
	 * unconditionally.
	 */
	public OnlinePlayer getLocalPlayer(){
		if (localPlayer == null)
			createLocalPlayer();
		return localPlayer;
	}
	
	public ArrayList<OnlinePlayer> getOnlinePlayerList()
	{
		if (onlinePlayerList == null)
			createOnlinePlayerList();
		return onlinePlayerList;
	}

	/**
	 * Case 0 is a literal while the others are Modes constants; since switch labels must be
	 * distinct, those constants cannot be 0. Unknown modes yield a single space, not an empty
	 * string.
	 */
	public String getNameForMode(int mode)
	{
		String modeName;
		switch (mode) 
		{
		case 0:
			modeName = ApplicationHooks.getContext().getResources().getString(R.string.select_button_online);
			break;
		case Modes.MODE_TENNIS_RUN:
			modeName = ApplicationHooks.getContext().getResources().getString(R.string.select_button_survival);
			break;
		case Modes.MODE_QUICK_PLAY:
			modeName = ApplicationHooks.getContext().getResources().getString(R.string.select_button_match);
			break;
		case Modes.MODE_DOUBLES:
			modeName = ApplicationHooks.getContext().getResources().getString(R.string.select_button_doubles);
			break;
		default:
			modeName = " ";
			break;
		}
		return modeName;
	}
	
	/**
	 * _month is zero-based like Calendar.MONTH. Age is the year difference, minus one when this
	 * year's birthday has not come yet: with today at month index 3, day 10 and a birthday at
	 * month index 3, day 12, the result is one less than the year difference. A birth date after
	 * today gives a negative age and throws IllegalArgumentException.
	 */
	private int calculateAge(int _year, int _month, int _day) 
	{	    
	    GregorianCalendar cal = new GregorianCalendar();
	    int y, m, d, age;	    
	    y = cal.get(Calendar.YEAR);
	    m = cal.get(Calendar.MONTH);
	    d = cal.get(Calendar.DAY_OF_MONTH);
	    // From here cal holds the birth date, so the checks below compare today's saved y, m and d
	    // against it.
	    cal.set(_year, _month, _day);
	    age = y - cal.get(Calendar.YEAR);
	    if ((m < cal.get(Calendar.MONTH))
	            || ((m == cal.get(Calendar.MONTH))
	                    && (d < cal
	                            .get(Calendar.DAY_OF_MONTH)))) 
	    {
	        --age;
	    }
	    if (age < 0) 
	    {
	        throw new IllegalArgumentException("Age < 0");
	    }
	    return age;
	}
	/**
	 * Runs a blocking HTTP POST on the calling thread with a form body holding the address and
	 * whether it came from the user or the system. The response stream is wrapped and closed
	 * without being read, and protocol or I/O failures are only printed, never reported to the
	 * caller.
	 */
	public void insertEmailId(String emailId,boolean recievedFromUser) 
	{
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(ServerData.getURL(ServerData.ID_INSERT_EMAIL));
		ArrayList<NameValuePair> param = new ArrayList<NameValuePair>(); 
		param.add(new BasicNameValuePair("emailaddress", emailId));	
		if(recievedFromUser)
		{
			param.add(new BasicNameValuePair("acquiredFrom", "User"));
		}
		else
		{
			param.add(new BasicNameValuePair("acquiredFrom", "System"));			
		}
		try 
		{
			post.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse httpRespose = client.execute(post);
			HttpEntity httpEntity = httpRespose.getEntity();
			InputStream in = httpEntity.getContent(); 
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			reader.close();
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
	
	public void setFacebookId(String id)
	{
		SharedPreferencesHelper.setString(ON_FACEBOOK_ID,id);
	}
	
	/**
	 * Empty string, not null, when no ID is stored; getUserIdForPromocode defaults to null
	 * instead.
	 */
	public String getFacebookId()
	{
		return SharedPreferencesHelper.getString(ON_FACEBOOK_ID,"");
	}
	
	public String getUserIdForPromocode()
	{
		return SharedPreferencesHelper.getString(ID_FOR_PROMO_CODE,null);
	}
	
	/**
	 * Write-once: an ID is stored only when none exists yet, so later calls with another ID are
	 * ignored.
	 */
	public void setUserIdForPromocode(String userId)
	{
		if(SharedPreferencesHelper.getString(ID_FOR_PROMO_CODE, null) == null)
			SharedPreferencesHelper.setString(ID_FOR_PROMO_CODE, userId);
	}
	
	/**
	 * Storing a name also turns the feedback-screen flag off; setGooglePlusName does the same.
	 */
	public void setFacebookName(String name)
	{
		SharedPreferencesHelper.setString(ON_FACEBOOK_NAME, name);
		SharedPreferencesHelper.setBoolean(SHOULD_SHOW_FEEDBACK_SCREEN, false);
	}
	
	public String getFacebookName()
	{
		return SharedPreferencesHelper.getString(ON_FACEBOOK_NAME,"");
	}
	
	public void setGooglePlusId(String id)
	{
		SharedPreferencesHelper.setString(ON_GOOGLE_PLUS_ID, id);
	}
	
	public String getGooglePlusId()
	{
		return SharedPreferencesHelper.getString(ON_GOOGLE_PLUS_ID,"");
	}
	
	public void setGooglePlusName(String name)
	{
		SharedPreferencesHelper.setString(ON_GOOGLE_PLUS_NAME, name);
		SharedPreferencesHelper.setBoolean(SHOULD_SHOW_FEEDBACK_SCREEN, false);
	}
	
	public String getGooglePlusName()
	{
		return SharedPreferencesHelper.getString(ON_GOOGLE_PLUS_NAME,"");
	}

	/**
	 * Splits the Date into year, month and day in the default time zone before calculateAge; a
	 * future date throws IllegalArgumentException.
	 */
	public int getAge(Date birthDate) 
	{
	    Calendar cal = Calendar.getInstance();
		cal.setTime(birthDate);
		int y = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH);
		int d = cal.get(Calendar.DAY_OF_MONTH);
	   	return calculateAge(y, m, d); 
	}
	
	/**
	 * Fixed English labels that do not follow the device language, unlike getNameForMode, with the
	 * same code mapping and single-space default.
	 */
	public String getNameForModeForFlurry(int mode)
	{
		String modeName;
		switch (mode) 
		{
		case 0:
			modeName = "Online";
			break;
		case Modes.MODE_TENNIS_RUN:
			modeName = "Survival";
			break;
		case Modes.MODE_QUICK_PLAY:
			modeName = "Match";
			break;
		case Modes.MODE_DOUBLES:
			modeName = "Doubles";
			break;
		default:
			modeName = " ";
			break;
		}
		return modeName;
	}
	
	/**
	 * Walks the list with one iterator, so linked lists are read in linear time; a null element
	 * throws NullPointerException on unboxing, and an empty list gives an empty array.
	 */
	public int[] convertArrayListToIntArray(List<Integer> arrayList) 
	{
		int[] intArray = new int[arrayList.size()];
		Iterator<Integer> iterator = arrayList.iterator();
		for (int i = 0; i < intArray.length; i++)
		{
			intArray[i] = iterator.next().intValue();
		}
		return intArray;
	}

	/**
	 * Difficulty codes 0 to 3 run from amateur to legendary; any other value yields a single
	 * space.
	 */
	public String getNameForDifficulty(int difficulty)
	{
		String difficultyName;
		switch (difficulty) 
		{
		case 0:
			difficultyName = ApplicationHooks.getContext().getResources().getString(R.string.difficulty_amateur);
			break;
		case 1:
			difficultyName = ApplicationHooks.getContext().getResources().getString(R.string.difficulty_professional);
			break;
		case 2:
			difficultyName = ApplicationHooks.getContext().getResources().getString(R.string.difficulty_world_class);
			break;
		case 3:
			difficultyName = ApplicationHooks.getContext().getResources().getString(R.string.difficulty_legendary);
			break;
		default:
			difficultyName = " ";
			break;
		}
		return difficultyName;
	}

	/**
	 * Compares a pack's micro-unit price with the first pack's per-ticket price scaled to this
	 * pack's ticket count. If pack 1 cost 990000 for 10 tickets, the per-ticket price would be
	 * 99000 and a 50-ticket pack would be expected at 4950000; at 3990000 the saving is 960000, or
	 * 19.39 percent, rounded up to 20. Only a positive rounded value produces text.
	 */
	public String getDiscountText(String skuDetails, TicketConstants ticketConstants) 
	{
		String discountText = "";
		// Integer division truncates, so for pack 1 itself the expected price can fall slightly
		// below its real price, giving a negative difference and no label.
		long pricePerTicket = (InAppBilling.getInAppItemPriceMicros("com.dordario.motiontennis.billing.ticket1") / TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_1.getValue());
		long expectedPrice = (pricePerTicket * ticketConstants.getValue());
		long difference = expectedPrice - InAppBilling.getInAppItemPriceMicros(skuDetails);
		// If expectedPrice is 0 the float division gives NaN or negative infinity, which cast to 0
		// or Integer.MIN_VALUE, so no label is produced.
		float percentage = (float) (difference * 100) / expectedPrice;
		int roundedValue = (int) Math.ceil(percentage);
		if(roundedValue > 0)
			discountText = ApplicationHooks.getContext().getString(R.string.ticket_discount, roundedValue);
		return discountText;
	}
	
	public String getNameOfOpponentForDifficulty(int difficulty)
	{
		String opponentName;
		switch (difficulty) 
		{
		case 0:
			opponentName = ApplicationHooks.getContext().getResources().getString(R.string.difficulty_amateur_player_name);
			break;
		case 1:
			opponentName = ApplicationHooks.getContext().getResources().getString(R.string.difficulty_professional_player_name);
			break;
		case 2:
			opponentName = ApplicationHooks.getContext().getResources().getString(R.string.difficulty_world_class_player_name);
			break;
		case 3:
			opponentName = ApplicationHooks.getContext().getResources().getString(R.string.difficulty_legendary_player_name);
			break;
		default:
			opponentName = " ";
			break;
		}
		return opponentName;
	}
	
	/**
	 * Takes the first account of type com.google, else the first of the second listed type, else
	 * the first account of any type; returns an empty string, never null, when the device has
	 * none.
	 */
	public String getUserEmailId()
	{
		String requiredEmailId = "";
		
		//Check for any google accounts if available
		Account[] accounts = AccountManager.get(ApplicationHooks.getContext()).getAccountsByType("com.google");
		if(accounts.length>0)
		{
			requiredEmailId = accounts[0].name;
		}
		else
		{
			//Check for any facebook accounts if available
			Account[] facebookAccounts = AccountManager.get(ApplicationHooks.getContext()).getAccountsByType("com.facebook.auth.login");
			if(facebookAccounts.length>0)
			{
				requiredEmailId = facebookAccounts[0].name;
			}
			else
			{
				//Check for any Add accounts in the phone and take first one
				Account[] generalAccounts = AccountManager.get(ApplicationHooks.getContext()).getAccounts();
				if(generalAccounts.length>0)
				{
					requiredEmailId = generalAccounts[0].name;
				}
			}
		}
		return requiredEmailId;
	}
	
	/**
	 * Uses the text before the first '@' of the account name; a name without '@' is used whole. If
	 * that part is empty, as for a name starting with '@', or no account exists, the device model
	 * is used. getUserEmailId runs up to three times, querying AccountManager each time.
	 */
	public String getPlayerName()
	{
		String playerName = "";
		if(getUserEmailId()!=null && !getUserEmailId().isEmpty())
		{
			String[] emailId = getUserEmailId().split("@");
			if((emailId.length>0) && (emailId[0] != null))
			{
				playerName = emailId[0];
			}
		}
		
		//If email id is not available, take mobile model
		if(playerName.isEmpty())
		{
			playerName = Build.MODEL;
		}
		
		return playerName;
	}

	public String getNameForDifficultyForFlurry(int difficulty)
	{
		String difficultyName;
		switch (difficulty) 
		{
		case 0:
			difficultyName = "Amateur";
			break;
		case 1:
			difficultyName = "Professional";
			break;
		case 2:
			difficultyName = "World Class";
			break;
		case 3:
			difficultyName = "Legendary";
			break;
		default:
			difficultyName = " ";
			break;
		}
		return difficultyName;
	}

	/**
	 * Returns the stored IS_A_PAID_USER flag, or false when it was never set.
	 */
	public boolean isPlayerAFish() 
	{
		return SharedPreferencesHelper.getBoolean(IS_A_PAID_USER, false);
	}
	
	public void setIsSecondDisplayConnected(boolean state)
	{
		isSecondDisplayConnected = state;
	}
	
	public boolean getIsSecondDisplayConnected() 
	{
		return isSecondDisplayConnected;
	}
	
	public GameSettings getGameSettings()
	{
		return gameSettings;
	}

	public InAppBilling getInAppBilling()
	{
		return inAppBilling;
	}
	
	public GameSave getSaveGameCache()
	{
		return saveGameCache;
	}
	
	/**
	 * Returns "(unknown)" when the package lookup fails.
	 */
	public String getApplicationName() 
	{
		PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(getActivity().getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {}
		final String appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo): "(unknown)");
		return appName;
	}
	
	/**
	 * Writes a static field, so the value one instance's lookup sets is seen by all instances.
	 */
	private void setShouldShowCountry(boolean shouldShowCountry)
	{
		GodController.shouldShowCountry = shouldShowCountry;
	}
	
	public boolean getShouldShowCountry() 
	{
		return shouldShowCountry;
	}

	/**
	 * Only a cached IP-based code turns shouldShowCountry on; codes found by the later fallbacks
	 * are returned but leave it false. The fallbacks run in order: GPS, default Locale, then SIM
	 * country when the SIM is ready, ending with the literal "unknown".
	 */
	public String getUserCountryCode()
	{
		//Get cached country code must be used along with boolean to display country or not. 
		String countryCode = SharedPreferencesHelper.getString(COUNTRY_CODE_FROM_IP, null);
		setShouldShowCountry(countryCode != null && !countryCode.isEmpty());
		if(countryCode == null || countryCode.isEmpty())
		{
			GPSTracker gpsTracker = new GPSTracker(getActivity());
	    	if(gpsTracker.canGetLocation())
	    	{
	    		countryCode = gpsTracker.getCountryCode(getActivity());
	    	}
		}
		
		//If country code is still not available, get country code available from Locale
		if(countryCode == null || countryCode.isEmpty())
		{
			Locale locale = Locale.getDefault();
			// getCountry returns an empty string when the locale has no region, which lets the SIM
			// check run.
			countryCode = locale.getCountry().toUpperCase();
		}
		//If country code is still not available, get country code available from SIM card
		if(countryCode == null || countryCode.isEmpty())
		{
			TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		    int simState = telephonyManager.getSimState();
		    if (simState == TelephonyManager.SIM_STATE_READY) 
		    {
		        countryCode = telephonyManager.getSimCountryIso().toUpperCase();
		    }
		}
		
		if(countryCode == null || countryCode.isEmpty())
		{
			countryCode = "unknown";
		}
		
		return countryCode;
	}

	/**
	 * Looks up a string resource whose name is the upper-cased code; getIdentifier returns 0 when
	 * none exists, and the localized unknown string is used then. A null code throws
	 * NullPointerException.
	 */
	public String getCountryNameForCountryCode(String countryCode)
	{
		String country = null;
		int countryID = getActivity().getResources().getIdentifier(countryCode.toUpperCase(), "string", getActivity().getPackageName());
		if(countryID != 0)
			country = getActivity().getString(countryID);
		//Set "unknown" as name if the country name is null or empty
		if(country == null || country.isEmpty())
			country = ApplicationHooks.getContext().getString(R.string.unknown);
		return country;
	}
	
	/**
	 * Unlike getCountryNameForCountryCode, this does not upper-case the code and returns an empty
	 * string when no resource matches; the "unknown" fallback code matches the resource
	 * R.string.unknown by name. It also updates shouldShowCountry through getUserCountryCode.
	 */
	public String getUserCountryName()
	{
		String country = "";
		int countryID = getActivity().getResources().getIdentifier(getUserCountryCode(), "string", getActivity().getPackageName());
		if(countryID != 0)
			country = getActivity().getString(countryID);
		return country;
	}
	
	/**
	 * replaceAll takes a regular expression, but space and underscore have no special meaning
	 * there, so each occurrence is replaced literally.
	 */
	public String replaceSpaceWithUnderScore(String string)
	{
		return string.replaceAll(" ", "_");
	}
	
	public String replaceUnderScoreWithSpace(String string)
	{
		return string.replaceAll("_", " ");
	}

	/**
	 * Calendar months are zero-based, hence the +1; no field is zero-padded, so 9:05:07 renders as
	 * 9:5:7.
	 */
	public String getCurrentDateAndTime()
	{
		Calendar calendar = Calendar.getInstance();
		String currentDateAndTime = (calendar.get(Calendar.MONTH) + 1) + "/" + (calendar.get(Calendar.DAY_OF_MONTH)) + "/" + (calendar.get(Calendar.YEAR)) + " " + (calendar.get(Calendar.HOUR_OF_DAY)) + ":" + (calendar.get(Calendar.MINUTE)) + ":" + (calendar.get(Calendar.SECOND));
		return currentDateAndTime;
	}
	
	/**
	 * Tests the FLAG_DEBUGGABLE bit of the application's flags.
	 */
	public boolean isDebuggable()
	{
		return (0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
	
	/**
	 * Empty string when the package lookup fails.
	 */
	public String getVersionNameOfApplication() 
	{
		String appVersion = "";
		try 
		{
			appVersion = getActivity().getApplicationContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			
		}	
		return appVersion;
	}
	
	/**
	 * Cost scales with the energy still needed: 3 energy at 2 tickets per life would cost 6
	 * tickets.
	 */
	public int getTicketsRequiredToRefillLife()
	{
		return (EnergyManager.getInstance().getRequiredEnergyForRefill() * TicketConstants.TICKETS_REQUIRED_PER_LIFE.getValue());
	}
	
	public String getLanguage()
	{
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * The flag applies to this activity's window only; deactivateScreenOn clears the same flag.
	 */
	public void activateScreenOn()
	{
		 getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	 
	public void deactivateScreenOn()
	{
		 getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * builder.show() creates and shows the dialog, and the message TextView can only be found
	 * after that, so centering happens afterwards. The OK button has no listener and only
	 * dismisses.
	 */
	public void showAlertDialog(String alertTitle, String alertMessage, boolean isCancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);	
		TextView title = new TextView(mainActivity);
		title.setText(alertTitle);
		title.setBackgroundResource(R.drawable.gradient);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
		title.setTextSize(22);
		builder.setCustomTitle(title);
		if(isCancelable)
		{
			builder.setCancelable(true);
		}
		else
		{
			builder.setCancelable(false);
		}
		builder.setMessage(alertMessage);
		builder.setPositiveButton(R.string.ok,null);
		AlertDialog dialog = builder.show();
		messageView = (TextView)dialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	/**
	 * Shows "full" or the time to the next energy unit as mm:ss: 125000 ms is 2 minutes and 125 -
	 * 120 = 5 seconds, giving 02:05. Minutes are not capped, so 3700000 ms shows 61:40.
	 */
	private void checkIfEnergyIsFull(TextView energyTimeTextView)
	{
		if(EnergyManager.getInstance().isFull())
		{
			if(energyTimeTextView != null)
				energyTimeTextView.setText(R.string.full);
		}
		else
		{
			long millisUntilFinished = EnergyCountdownTimer.getInstance().getTimeToNextEnergy();
			String remainingTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
			if(energyTimeTextView != null)
				energyTimeTextView.setText(remainingTime);
		}
	}
	
	/**
	 * Skips the update when the view is null.
	 */
	private void setTicketsRequiredToRefillEnergy(TextView ticketsRequiredToRefillLife)
	{
		if(ticketsRequiredToRefillLife != null)
			ticketsRequiredToRefillLife.setText(String.valueOf(getTicketsRequiredToRefillLife()));
	}
	
	/**
	 * Shows a full-screen, non-cancelable dialog over a visible background layout; while it is
	 * open, two listeners on the energy singletons keep the ticket cost and countdown text
	 * current. Only the back button unregisters them, resets the optional click listener and hides
	 * the background, and the buy button also closes through it.
	 */
	public void showEnergyStore(RelativeLayout alertBackgroundRelativeLayout, OnOneOffClickListener 	energyButtonClickListener ) 
	{
		
		
		alertBackgroundRelativeLayout.setVisibility(View.VISIBLE);
		final Dialog energyDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		energyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		energyDialog.setCancelable(false);
		energyDialog.setContentView(R.layout.iap_energy_alert_dialog);
		energyDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		
		final TextView energyTimeTextView = (TextView)energyDialog.findViewById(R.id.energyTimeTextView);
		energyTimeTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		checkIfEnergyIsFull(energyTimeTextView);
		
		TextView titleTextView = (TextView)energyDialog.findViewById(R.id.titleTextView);
		// Longer German, Spanish and French titles get a smaller title size; Spanish and French
		// also get smaller price text below.
		if((getLanguage().compareToIgnoreCase(LANGUAGE_GERMAN) == 0) || (getLanguage().compareToIgnoreCase(LANGUAGE_SPANISH) == 0) || (getLanguage().compareToIgnoreCase(LANGUAGE_FRENCH) == 0))
		{
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}
		if((getLanguage().compareToIgnoreCase(LANGUAGE_SPANISH) == 0))
		{
			((TextView)energyDialog.findViewById(R.id.iapEnergyPriceTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		}
		if((getLanguage().compareToIgnoreCase(LANGUAGE_FRENCH) == 0))
		{
			((TextView)energyDialog.findViewById(R.id.iapEnergyPriceTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		}
		
		if(EnergyManager.getInstance().isEmpty())
			titleTextView.setText(R.string.iap_energy_title);
		else
			titleTextView.setText(R.string.iap_energy_get_more_lives);
		titleTextView.setTypeface(Typefaces.KOMIKA_AXIS);

		((TextView)energyDialog.findViewById(R.id.nextEnergyTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)energyDialog.findViewById(R.id.iapEnergyPriceTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)energyDialog.findViewById(R.id.iapEnergyPriceTextView)).setText(R.string.energy_refill_tickets_required);
		final TextView ticketsRequiredToRefillLife = (TextView)energyDialog.findViewById(R.id.refillLifeTextView);
		ticketsRequiredToRefillLife.setTypeface(Typefaces.KOMIKA_AXIS);
		setTicketsRequiredToRefillEnergy(ticketsRequiredToRefillLife);
		
		final ImageButton backImageButton = (ImageButton)energyDialog.findViewById(R.id.backImageButton);
		final ImageButton iapEnergyBuyImageButton = (ImageButton)energyDialog.findViewById(R.id.iapEnergyBuyImageButton);
		
		
		
		
		// Both listeners capture this dialog's views; the back button unregisters them when the
		// dialog closes.
		final EnergyManager.EnergyUpdateListener energyUpdateListener = new EnergyManager.EnergyUpdateListener() 
		{
			@Override
			public void updateEnergy() 
			{
				if(ticketsRequiredToRefillLife != null)
					ticketsRequiredToRefillLife.setText(String.valueOf(getTicketsRequiredToRefillLife()));
			}
		};
		EnergyManager.getInstance().registerEnergyUpdateListener(energyUpdateListener);
		final EnergyCountdownTimer.RemainingTimeEnergyTimerListener remainingTimeEnergyTimerListener = new EnergyCountdownTimer.RemainingTimeEnergyTimerListener() 
		{
			@Override
			public void updateRemainingEnergyTimer(long millisUntilFinished) 
			{
				if(energyTimeTextView != null)
				{
					String remainingTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
					energyTimeTextView.setText(remainingTime);
				}
			}
		};
		EnergyCountdownTimer.getInstance().registerRemainingTimeEnergyTimerListener(remainingTimeEnergyTimerListener);
		
		ButtonPressEffect.registerOnTouchListener(backImageButton, backImageButton.getPaddingRight());
		
		backImageButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(energyButtonClickListener != null){
					energyButtonClickListener.reset();	
				}
				EnergyManager.getInstance().unregisterEnergyUpdateListener(energyUpdateListener);
				EnergyCountdownTimer.getInstance().unregisterRemainingTimeEnergyTimerListener(remainingTimeEnergyTimerListener);
				alertBackgroundRelativeLayout.setVisibility(View.GONE);
				energyDialog.dismiss();
			}
		});
		
		energyDialog.show();
		
		ButtonPressEffect.registerOnTouchListener(iapEnergyBuyImageButton);
		
		iapEnergyBuyImageButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// With no refill possible, a toast is shown and the dialog stays open.
				if(!EnergyManager.getInstance().canRefillEnergy())
				{
					Toast.makeText(ApplicationHooks.getContext(),ApplicationHooks.getContext().getString(R.string.error_refill_life), Toast.LENGTH_LONG).show();
				}
				else
				{
					// Closes the energy store first through the back button, so its listeners are
					// unregistered and the click listener reset before the ticket store opens or
					// the refill happens.
					backImageButton.performClick();
					if(!TicketManager.getInstance().canDepleteTickets(getTicketsRequiredToRefillLife()))
					{
						// Opened with isFromEnergyStore true, so backing out of the ticket store
						// reopens the energy store; the original click listener is not passed on.
						showTicketStore(true, alertBackgroundRelativeLayout, null);					
					}
					else
					{
						// Tickets are taken before energy is refilled, after canDepleteTickets
						// approved the same cost just above.
						TicketManager.getInstance().depleteTickets(getTicketsRequiredToRefillLife());
						EnergyManager.getInstance().refillEnergy();
					}
				}
			}
		});
	}
	
	/**
	 * Same dialog pattern as the energy store: one ticket listener keeps the available count
	 * animating while open, and each closing path unregisters it and hides the background.
	 * Purchase buttons leave the dialog open. When isFromEnergyStore is true, the back button
	 * reopens the energy store.
	 */
	public void showTicketStore(boolean isFromEnergyStore, RelativeLayout alertBackgroundRelativeLayout, OnOneOffClickListener buttonClickListener) 
	{
		alertBackgroundRelativeLayout.setVisibility(View.VISIBLE);
		final Dialog ticketDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		ticketDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ticketDialog.setCancelable(false);
		ticketDialog.setContentView(R.layout.iap_ticket_alert_dialog);
		ticketDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		
		final TextView discountTextView1 = (TextView)ticketDialog.findViewById(R.id.discountTextView1);
		final TextView discountTextView2 = (TextView)ticketDialog.findViewById(R.id.discountTextView2);
		final TextView discountTextView3 = (TextView)ticketDialog.findViewById(R.id.discountTextView3);
		final TextView discountTextView4 = (TextView)ticketDialog.findViewById(R.id.discountTextView4);
		
		if((getLanguage().compareToIgnoreCase(LANGUAGE_SPANISH) == 0) || (getLanguage().compareToIgnoreCase(LANGUAGE_FRENCH) == 0))
		{
			((TextView)ticketDialog.findViewById(R.id.titleTextView)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		
		((TextView)ticketDialog.findViewById(R.id.titleTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.freeTicketBuyTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.rewardedTicketTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.iapTicketBuyTextView1)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.iapTicketBuyTextView2)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.iapTicketBuyTextView3)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.iapTicketBuyTextView4)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.freeTicketTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.rewardedTextView)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.rewardedTextView)).setText(String.valueOf(ServerData.getRewardedFreeTickets(ServerData.ID_FREE_TICKETS_REWARDED_ADS)));
		((TextView)ticketDialog.findViewById(R.id.iapTextView1)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.iapTextView1)).setText(String.valueOf(TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_1.getValue()));
		((TextView)ticketDialog.findViewById(R.id.iapTextView2)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.iapTextView2)).setText(String.valueOf(TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_2.getValue()));
		((TextView)ticketDialog.findViewById(R.id.iapTextView3)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.iapTextView3)).setText(String.valueOf(TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_3.getValue()));
		((TextView)ticketDialog.findViewById(R.id.iapTextView4)).setTypeface(Typefaces.KOMIKA_AXIS);
		((TextView)ticketDialog.findViewById(R.id.iapTextView4)).setText(String.valueOf(TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_4.getValue()));
		
		
		/*----- Discount Labels ------*/
		if((getLanguage().compareToIgnoreCase(LANGUAGE_SPANISH) == 0) || (getLanguage().compareToIgnoreCase(LANGUAGE_FRENCH) == 0))
		{
			discountTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
			discountTextView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
			discountTextView3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
			discountTextView4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
		}
		// Each label compares one pack with pack 1's per-ticket price; see getDiscountText.
		discountTextView1.setText(getDiscountText("com.dordario.motiontennis.billing.ticket1", TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_1));
		discountTextView1.setTypeface(Typefaces.KOMIKA_AXIS);
		discountTextView2.setText(getDiscountText("com.dordario.motiontennis.billing.ticket2", TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_2));
		discountTextView2.setTypeface(Typefaces.KOMIKA_AXIS);
		discountTextView3.setText(getDiscountText("com.dordario.motiontennis.billing.ticket3", TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_3));
		discountTextView3.setTypeface(Typefaces.KOMIKA_AXIS);
		discountTextView4.setText(getDiscountText("com.dordario.motiontennis.billing.ticket4", TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_4));
		discountTextView4.setTypeface(Typefaces.KOMIKA_AXIS);
		
		
		final TextView availableticketsTextView = (TextView)ticketDialog.findViewById(R.id.availableticketsTextView);
		availableticketsTextView.setTypeface(Typefaces.KOMIKA_AXIS);
		availableticketsTextView.setText(String.valueOf(TicketManager.getInstance().getAvailableTickets()));	
		((TextView)ticketDialog.findViewById(R.id.iapTicketBuyTextView1)).setText(InAppBilling.getInAppItemPrice("com.dordario.motiontennis.billing.ticket1"));
		((TextView)ticketDialog.findViewById(R.id.iapTicketBuyTextView2)).setText(InAppBilling.getInAppItemPrice("com.dordario.motiontennis.billing.ticket2"));
		((TextView)ticketDialog.findViewById(R.id.iapTicketBuyTextView3)).setText(InAppBilling.getInAppItemPrice("com.dordario.motiontennis.billing.ticket3"));
		((TextView)ticketDialog.findViewById(R.id.iapTicketBuyTextView4)).setText(InAppBilling.getInAppItemPrice("com.dordario.motiontennis.billing.ticket4"));
		
		final ImageButton backImageButton = (ImageButton)ticketDialog.findViewById(R.id.backImageButton);
		final ImageButton freeTicketImageButton = (ImageButton)ticketDialog.findViewById(R.id.freeTicketImageButton);
		final ImageButton rewardedTicketImageButton = (ImageButton)ticketDialog.findViewById(R.id.rewardedTicketImageButton);
		final ImageButton iapTicketBuyImageButton1 = (ImageButton)ticketDialog.findViewById(R.id.iapTicketBuyImageButton1);
		final ImageButton iapTicketBuyImageButton2 = (ImageButton)ticketDialog.findViewById(R.id.iapTicketBuyImageButton2);
		final ImageButton iapTicketBuyImageButton3 = (ImageButton)ticketDialog.findViewById(R.id.iapTicketBuyImageButton3);
		final ImageButton iapTicketBuyImageButton4 = (ImageButton)ticketDialog.findViewById(R.id.iapTicketBuyImageButton4);
		
		final TicketManager.TicketUpdateListener ticketUpdateListener = new TicketManager.TicketUpdateListener() 
		{
			@Override
			public void updateTickets() 
			{
				if(availableticketsTextView != null)
				{
					ContinuousTicketsIncrement.incrementTickets(availableticketsTextView);
				}
			}
		};
		TicketManager.getInstance().registerTicketUpdateListener(ticketUpdateListener);
		
		ButtonPressEffect.registerOnTouchListener(backImageButton, backImageButton.getPaddingRight());

		backImageButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(buttonClickListener != null){
					buttonClickListener.reset();	
				}
				TicketManager.getInstance().unregisterTicketUpdateListener(ticketUpdateListener);
				alertBackgroundRelativeLayout.setVisibility(View.GONE);
				ticketDialog.dismiss();
				// The reopened energy store gets a null listener; the original one was already
				// reset when the energy store closed through its back button.
				if(isFromEnergyStore)
				{
					showEnergyStore(alertBackgroundRelativeLayout,null);
				}
			}
		});
		
		ticketDialog.show();	
		
		ButtonPressEffect.registerOnTouchListener(freeTicketImageButton);
		
		freeTicketImageButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Unregisters and dismisses before handing over to the promo alerts, passing
				// isFromEnergyStore on as their goToEnergyStore argument.
				TicketManager.getInstance().unregisterTicketUpdateListener(ticketUpdateListener);
				alertBackgroundRelativeLayout.setVisibility(View.GONE);
				ticketDialog.dismiss();
				freeTicketButtonPressed(true, isFromEnergyStore, alertBackgroundRelativeLayout, buttonClickListener);
			}
		});
		
		ButtonPressEffect.registerOnTouchListener(rewardedTicketImageButton);
		
		rewardedTicketImageButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{				
				// The dialog closes only when the rewarded ad could be shown; otherwise the tap
				// does nothing.
				if(showRewardedAd())
				{
					TicketManager.getInstance().unregisterTicketUpdateListener(ticketUpdateListener);
					alertBackgroundRelativeLayout.setVisibility(View.GONE);
					ticketDialog.dismiss();
					if(buttonClickListener != null)
						buttonClickListener.reset();
				}
			}
		});
		
		ButtonPressEffect.registerOnTouchListener(iapTicketBuyImageButton1);
		
		iapTicketBuyImageButton1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The dialog stays open, and the ticket listener animates the count if tickets are
				// added.
				getInAppBilling().purchaseInAppProduct("com.dordario.motiontennis.billing.ticket1");
			}
		});
		
		ButtonPressEffect.registerOnTouchListener(iapTicketBuyImageButton2);
		
		iapTicketBuyImageButton2.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getInAppBilling().purchaseInAppProduct("com.dordario.motiontennis.billing.ticket2");
			}
		});
		
		ButtonPressEffect.registerOnTouchListener(iapTicketBuyImageButton3);
		
		iapTicketBuyImageButton3.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getInAppBilling().purchaseInAppProduct("com.dordario.motiontennis.billing.ticket3");
			}
		});
		
		ButtonPressEffect.registerOnTouchListener(iapTicketBuyImageButton4);
		
		iapTicketBuyImageButton4.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				getInAppBilling().purchaseInAppProduct("com.dordario.motiontennis.billing.ticket4");
			}
		});
	}

	/**
	 * A stored, non-empty promo-code ID leads to the share alert; otherwise the login alert is
	 * shown.
	 */
	private void freeTicketButtonPressed(boolean isFromTicketStore, boolean goToEnergyStore, RelativeLayout alertBackgroundRelativeLayout, OnOneOffClickListener buttonClickListener)
	{
		String promoCodeUserId = getUserIdForPromocode();
		if((promoCodeUserId != null) && (!promoCodeUserId.isEmpty()))
		{
			PromoCodeAlertViews.showPromoCodeShareAlert(this, isFromTicketStore, goToEnergyStore, alertBackgroundRelativeLayout, buttonClickListener);
		}
		else
		{
			PromoCodeAlertViews.showPromoCodeLoginAlert(this, isFromTicketStore, goToEnergyStore, alertBackgroundRelativeLayout, buttonClickListener);
		}
	}

	
	/**
	 * Yes stops all menu sounds and finishes the activity, and No only dismisses; getGameMenuAudio
	 * must be non-null when Yes is pressed.
	 */
	public void showExitDialog(String alertTitle, String alertMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);		
		TextView title = new TextView(mainActivity);
		title.setText(alertTitle);
		title.setBackgroundResource(R.drawable.gradient);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
		title.setTextSize(22);
		builder.setCustomTitle(title);	
		builder.setMessage(alertMessage);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{	
				getGameMenuAudio().stopAllSound();
				mainActivity.finish();
			}
		}); 
		builder.setNegativeButton(R.string.no, null);
		AlertDialog dialog = builder.show();
		messageView = (TextView)dialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
		dialog.show();
	}
	
	/**
	 * Resolved per instance from the application context before the constructor body runs.
	 */
	private final String NOTIFICATION_ALERT_TITLE = ApplicationHooks.getContext().getString(R.string.stay_updated);
	private final String NOTIFICATION_ALERT_MESSAGE = ApplicationHooks.getContext().getString(R.string.stay_updated_message);
	/**
	 * Preference key whose stored true skips the push setup in the method below.
	 */
	public static final String NOTIFICATION_ALERT_USER_SUBSCRIPTION = "Is user Subscriped for Shephertz notifications";
	
	/**
	 * Shows no view itself: when the subscription flag is unset it initializes the push API on
	 * MainActivity and registers for push notifications, and it always resets the alert counter to
	 * 0. The flag is not set here.
	 */
	public void showShephertzNotificationAlertView()
	{
		if(!SharedPreferencesHelper.getBoolean(NOTIFICATION_ALERT_USER_SUBSCRIPTION,false))
		{
			((MainActivity)getActivity()).initializeApp42API();
			MixPanelWrapper.registerUserForPushNotification();
		}
		SharedPreferencesHelper.setInt(NOTIFICATION_ALERT_COUNTER, 0);
	}
	
	/**
	 * Non-cancelable, so only the Yes or No button closes it.
	 */
	public void showResetDialog(String alertTitle,String alertMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);		
		TextView title = new TextView(mainActivity);
		title.setText(alertTitle);
		title.setBackgroundResource(R.drawable.gradient);
		title.setPadding(10, 10, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
		title.setTextSize(22);
		builder.setCustomTitle(title);	
		builder.setMessage(alertMessage);
	    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
		{
	        @Override
	        public void onClick(DialogInterface dialog, int id) 
	        {
	        }
	     });
	    builder.setNegativeButton(R.string.no, null);
	    builder.setCancelable(false);
	    AlertDialog dialog = builder.show();
	    messageView = (TextView)dialog.findViewById(android.R.id.message);
	    messageView.setGravity(Gravity.CENTER);
	    dialog.show();
	}
	
	public GamePlayAudio getGamePlayAudio() 
	{
		return gamePlayAudio;
	}
	
	/**
	 * Backed by a native JNI implementation; the native library must be loaded before this runs,
	 * or UnsatisfiedLinkError is thrown.
	 */
	public void releaseGamePlayAudio() 
	{
		nativeReleaseGamePlayAudio();
	}

	public void allocateGamePlayAudio() 
	{
		nativeAllocateGamePlayAudio();
	}
	
	/**
	 * Drops any existing menu audio before building a new one, so at most one instance is held.
	 */
	public void allocateGameMenuAudio()
	{
		if(gameMenuAudio != null)
		{
			releaseGameMenuAudio();
		}
		gameMenuAudio = new GameMenuAudio(); 
	}
	
	public GameMenuAudio getGameMenuAudio() 
	{
		return gameMenuAudio;
	}

	/**
	 * Routes back presses to the controller whose key was pushed last; does nothing when the stack
	 * is empty.
	 */
	public void onBackButtonPressed() 
	{
		ViewController mViewController;
		if(ftcwStack.size() > 0)
		{
			mViewController = primaryViewControllersMap.get(ftcwStack.get(ftcwStack.size() - 1));
			mViewController.onBackButtonPressed();
		}
	}
	
	public void onSecondDisplayConnected() 
	{
		// Iterates a copy, so a controller that pushes or pops screens in its callback does not
		// change the list being walked; keys already gone from the map are skipped by the null
		// check.
		ArrayList<ViewControllers> clone = deepCopy(ftcwStack);

		ViewController mViewController;
		if(clone.size() > 0)
		{
			for(int i = 0; i <= clone.size() - 1; i ++)
			{
				mViewController = primaryViewControllersMap.get(clone.get(i));
				if(mViewController != null)
					mViewController.onSecondDisplayConnected();
			}
		}
		
		clone.clear();
	}

	/**
	 * Copies the enum references into a new list, which is enough because enum constants are
	 * shared single instances.
	 */
	public ArrayList<ViewControllers> deepCopy(ArrayList<ViewControllers> source)
	{
		ArrayList<ViewControllers> dest = new ArrayList<>();
		
		for (ViewControllers innerList : source) 
			dest.add(innerList);

		return dest;
	}

	/**
	 * Only drops the reference; loadGameMenuAudio then needs allocateGameMenuAudio to run again,
	 * or it throws NullPointerException.
	 */
	public void releaseGameMenuAudio()
	{
		gameMenuAudio = null;
	}
	
	public void loadGameMenuAudio()
	{
		gameMenuAudio.loadSound();
	}
	
	/**
	 * Court code 4 loads music with true; every other court loads it with false.
	 */
	public void loadGamePlayAudio()
	{
		if (gameSettings.getCourt() == COURT_FRESHMAN_COURT)
		{
			gamePlayAudio.loadMusic(true);
		}
		else 
			gamePlayAudio.loadMusic(false);
	}
	
	/**
	 * Debug logging only, under the "FTCW" tag.
	 */
	public void getNumberOfLayoutInfo()
	{
		GetNumberOfLayoutsInPrimaryScreen();
		GetNumberOfLayoutsInSecondaryScreen();
	}
	
	private void GetNumberOfLayoutsInPrimaryScreen()
	{
		for (int i = 0; i < ftcwStack.size(); i++) 
		{
			// Assumes every stack key has a map entry, which holds because pushes add to both and
			// every pop removes the key from the stack.
			Log.d("FTCW", "ftcwStack index " + i + " = " + ftcwStack.get(i) + " Visibility = " + primaryViewControllersMap.get(ftcwStack.get(i)).view.getVisibility());
		}
		Log.d("FTCW", "ftcwStack size = " + ftcwStack.size());
		Log.d("FTCW", "\nprimaryViewControllersMap size = " + primaryViewControllersMap.size());
	}

	private void GetNumberOfLayoutsInSecondaryScreen()
	{
		Log.d("FTCW", secondaryViewControllersMap.toString());
		Log.d("FTCW", "\nsecondaryViewControllersMap size = " + secondaryViewControllersMap.size());
	}
	
	public Activity getActivity()
	{
		return mainActivity;
	}
	
	public FacebookManager getFacebookManager()
	{
		return facebookManager;
	}
	
	public GooglePlusManager getGooglePlusManager()
	{
		return googlePlusManager;
	}
	
	private native void nativeAllocateGamePlayAudio();
	private native void nativeReleaseGamePlayAudio();

	/**
	 * Package-private and set once in the constructor from the default display metrics.
	 */
	int widthOfScreen;

	int heightOfScreen;

	/**
	 * Compared with GameSettings.getCourt() in loadGamePlayAudio.
	 */
	private static final int COURT_FRESHMAN_COURT = 4;

	public final int ANIMATION_MAIN_MENU = 0;
	public final int ANIMATION_MENU_PLAY_MATCH = 1;
	public final int ANIMATION_MENU_SETTINGS = 2;
	public final int ANIMATION_MENU_DOUBLES = 3;    
	public final int ANIMATION_MENU_SURVIVAL = 4;
	
	public final int FROM_PRE_MATCH_START_UP = 0;
	public final int FROM_PAUSE_SCREEN_RESTART_GAME = 1;
	public final int FROM_GAME_OVER_SCREEN_RESTART_GAME = 2;
	public final int FROM_GAME_OVER_SCREEN_NEXT_MATCH = 3;
	
	public final String SHOULD_DEPLETE_LIFE_FOR_NORMAL_MATCH_LOST = "SHOULD_DEPLETE_LIFE_FOR_NORMAL_MATCH_LOST";

	public String WORLD_RANK_NUMBER = "WORLD_RANK_NUMBER";
	public long DEFAULT_WORLD_RANK_NUMBER = -1;
	
	public final int MIRACAST_DONGLE = 0;
	public final int LG_SMART_TV = 1;
	public final int SONY_SMART_TV = 2;
	public final int SAMSUNG_SMART_TV = 3;
	
	public final String APPTIMIZE_METRIC_EMAIL_ACQUIRED = "E-mail acquired.";
	
	//Nexus devices model related constants
	private final String NEXUS_4 = "nexus 4";
	private final String NEXUS_5 = "nexus 5";
	
	//Custom appRater alert view related constants
	public final String CUSTOM_APPRATER_INITIAL_IMPRESSION = "Custom Apprater Initial Impression";
	public final String CUSTOM_APPRATER_COUNTER = "Custom Apprater Counter";
	
	
	//Notification alert view related constants
	public final String NOTIFICATION_ALERT_COUNTER = "Notification alert view counter";
	
	//Feedback screen related constants
	public final String SHOULD_SHOW_FEEDBACK_SCREEN = "Online_Should_show_Feedback_screen";
	
	public final String IS_ONLINE_INSTRUCTION_SCREEN_SHOWN = "Is_Online_instruction_screen_shown";

	public final String IS_EULA_ACCEPTED = "EULA accept";
 
	/**
	 * Not final, so any holder of this object can change these durations.
	 */
	public int TOTAL_MATCH_TIME_IN_SECONDS = 60;
	public int TOTAL_EXTRA_MATCH_TIME_IN_SECONDS = 20;

	public final String CHROMECAST_APP_PACKAGE_NAME = "com.google.android.apps.chromecast.app";
	public final String MIRROR_APP_PACKAGE_NAME = "com.koushikdutta.mirror";
	
	//Faulty devices constants
	public final String XIAOMI_MANUFACTURER = "Xiaomi";
	public final String XIAOMI_MI3 = "MI3";
	public final String XIAOMI_MI4 = "MI4";
	
	/**
	 * Preference key for the cached IP-derived country code that getUserCountryCode reads first.
	 */
	public final String COUNTRY_CODE_FROM_IP = "COUNTRY_CODE_FROM_IP";
	
	public final String IS_CLASSIC_MATCH_COUNT_INCREMENTED = "IS_CLASSIC_MATCH_COUNT_INCREMENTED";


}
