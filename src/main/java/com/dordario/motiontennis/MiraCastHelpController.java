/*
 * Shows a help web page for wireless display setup in a WebView that is built at construction
 * time, with a back button and a test button. The page URL is the server's help address plus query
 * parameters for device model, manufacturer, OS version and language. In test mode these values
 * come from text fields on a test screen instead of the device build values. A WebViewClient
 * subclass shows and hides the progress bar around page loads, blanks the view on load errors and
 * turns mailto links into a send intent carrying device details, also logging an analytics event.
 * Leaving the screen returns to the Miracast or game-selection controller, whichever godController
 * returns, and pops this layout.
 */
package com.dordario.motiontennis;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MiraCastHelpController extends ViewController {
	public WebView webView;
	private ProgressBar progressBar;
	private RelativeLayout webViewRelativeLayout;
	private RelativeLayout testRelativeLayout;
	/**
	 * Language codes the help page is offered in. getLanguage falls back to "en" for any code not
	 * listed here, so a new translation also needs its code added here.
	 */
	private ArrayList<String> languageList = new ArrayList<String>();
	/**
	 * Chooses between the device-driven page load and the manual test screen. It starts false, so
	 * the constructor hides the test screen and loads the page at once.
	 */
	private boolean isTestModeActive = false;

	MiraCastHelpController(View view, GodController godController) {
		super(view, godController);

		// Languages supported by the help page
		languageList.add("es");
		languageList.add("fr");
		languageList.add("de");
		languageList.add("zh");

		// Instantiate web view and add it to its layout
		webView = new WebView(godController.getActivity());
		webViewRelativeLayout = (RelativeLayout) view.findViewById(R.id.webViewRelativeLayout);
		RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView.setLayoutParams(webViewLayoutParams);
		webViewRelativeLayout.addView(webView);

		// Progress Bar
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		// Test Screen
		testRelativeLayout = (RelativeLayout) view.findViewById(R.id.testRelativeLayout);
		
		// JavaScript is enabled for the help page; the custom client set below intercepts
		// navigation, page progress and errors.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new MyWebViewClient());


		// Back button
		((ImageButton) view.findViewById(R.id.backImageButton)).setOnClickListener(new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				backButtonPressed();
			}
		});
		ButtonPressEffect.registerOnTouchListener((ImageButton) view.findViewById(R.id.backImageButton), ((ImageButton) view.findViewById(R.id.backImageButton)).getPaddingRight());

		// Test button
		((ImageButton) view.findViewById(R.id.testImageButton)).setOnClickListener(new OnOneOffClickListener() {
			@Override
			public void onOneClick(View v) {
				// Without a connection, a small inline white-text HTML message is loaded instead
				// of the remote page. The one-off listener is reset after either branch.
				if(isNetworkAvailable() == false)
				{
					String notInternetString = "<html><body><p style='color: white; font-size:20px;'>"+ ApplicationHooks.getContext().getString(R.string.internet_not_found)+"</p></body></html>";
					webView.loadData(notInternetString, "text/html", null);
				}
				else 
					loadWebPage();
				reset();
			}
		});
		ButtonPressEffect.registerOnTouchListener((ImageButton) view.findViewById(R.id.testImageButton));

		// Decide whether to show the web view or "test" screen
		if(isTestModeActive)
		{
			testRelativeLayout.setVisibility(View.VISIBLE);

		} else {
			testRelativeLayout.setVisibility(View.GONE);
			loadWebPage();
		}
		
		
	}

	/**
	 * Returns true only when there is an active network that is connected or connecting; a null
	 * active network yields false.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivity = ( ConnectivityManager ) ApplicationHooks.getContext().getSystemService( Context.CONNECTIVITY_SERVICE );
	    NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
	    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	  }

	/*
	 * ****************** VIEW CONTROLLER CALLBACKS ******************
	 */

	
	@Override
	public void onSecondDisplayConnected() {

	}


	@Override
	public void viewDidLoad() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onBackButtonPressed() {
		// Hardware back first walks the WebView's own history. Only when there is no earlier page
		// does it click the on-screen back button, and only if that button is enabled, so leaving
		// the screen always goes through backButtonPressed.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (((ImageButton) view.findViewById(R.id.backImageButton)).isEnabled())
				((ImageButton) view.findViewById(R.id.backImageButton)).performClick();
		}
	}

	@Override
	public void viewDidUnload() {
		// The WebView is destroyed before the base class unloads the view.
		if (webView != null) {
			webView.destroy();
		}

		super.viewDidUnload();

	}

	/*
	 * ****************** NON CALLBACK FUNCTIONS ******************
	 */
	
	private String getLanguage() {
		/*
		 *  Fall back to English if the user's language is not supported
		 */
		String languageString = null;
		// In test mode the language comes from a text field so any code can be tried; otherwise it
		// is the device locale's language. For example "fr" stays "fr", while "it" becomes "en".
		if(isTestModeActive)
			languageString = ((TextView) view.findViewById(R.id.editText4)).getText().toString();
		else 
			languageString = Locale.getDefault().getLanguage();
		
		if(!languageList.contains(languageString)) languageString = "en";
		
		return languageString;
	}
	
	private void loadWebPage() {
		// Hide the test screen
		testRelativeLayout.setVisibility(View.GONE);

		// Load HTML URL
		String HELP_URL = ServerData.getURL(ServerData.ID_MIRACAST_HELP);
		if(isTestModeActive)
		{
			// Load using test parameters
			String model = ((TextView) view.findViewById(R.id.editText)).getText().toString();
			String manufacturer = ((TextView) view.findViewById(R.id.editText2)).getText().toString();
			// Xiaomi model names are normalised before sending. Spaces and hyphens are removed,
			// then anything containing MI4 or MI3 (ignoring case) collapses to that name: "Mi-4
			// LTE" becomes "Mi4LTE" and then "MI4". MI4 is tested first, so a name containing both
			// maps to MI4.
			if(manufacturer.compareToIgnoreCase("Xiaomi") == 0) 
			{
				model = model.replace(" ", "").replace("-","");

				if(model.toLowerCase().contains("MI4".toLowerCase()))
					model = "MI4";
				else if(model.toLowerCase().contains("MI3".toLowerCase()))
					model = "MI3";
			}
			// The test-mode URL takes the OS version from a text field and omits the isFrom
			// parameter that the device-mode URL adds.
			HELP_URL = HELP_URL + "?model=" + model + "&manufacturer=" + manufacturer + "&os_version=" + ((TextView) view.findViewById(R.id.editText3)).getText().toString()+ "&language=" + getLanguage();
			
		} else {
			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;
			if(manufacturer.compareToIgnoreCase("Xiaomi") == 0)
			{
				model = model.replace(" ", "").replace("-","");

				if(model.toLowerCase().contains("MI4".toLowerCase()))
					model = "MI4";
				else if(model.toLowerCase().contains("MI3".toLowerCase()))
					model = "MI3";
			}

			// The device-mode URL sends the numeric API level (e.g. 23) as os_version, not the
			// release name, and adds isFrom=helpScreen.
			HELP_URL =  HELP_URL + "?model=" + model + "&manufacturer=" + manufacturer + "&os_version=" + Build.VERSION.SDK_INT+ "&language=" + getLanguage() + "&isFrom=helpScreen" ;
		}
		
		Log.d("FTCW", HELP_URL + "");

		webView.loadUrl(HELP_URL);
	}
	
	/**
	 * Plays the back sound, then resets the help-button listener of the controller it returns to
	 * and makes that controller visible. The Miracast controller takes precedence over the
	 * game-selection controller. This screen is popped in every case.
	 */
	private void backButtonPressed() {
		godController.getGameMenuAudio().playSound(GameAudios.SOUND_BACK);
		SelectGameController selectGameController = (SelectGameController) godController.getPrimaryLayout(ViewControllers.VC_SELECT_GAME);
		MiracastViewController miracastViewController = (MiracastViewController) godController.getPrimaryLayout(ViewControllers.VC_MIRACAST);
		
		if(miracastViewController != null)
		{
			miracastViewController.helpButtonClicklistener.reset();
			miracastViewController.setVisible();
		} else if( selectGameController != null) {
			selectGameController.helpClickListener.reset();
			selectGameController.setVisible();
		}

		godController.popLayoutFromPrimaryScreen(ViewControllers.VC_MIRACAST_HELP);
	}

	/*
	 * ****************** PUBLIC FUNCTIONS ******************
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// mailto links go to sendEmail instead of being loaded; returning true tells the
			// WebView the URL has been handled.
			if (url.startsWith("mailto:")) {
				sendEmail(MailTo.parse(url).getTo());
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);

			// A page start whose URL contains "mailto" also calls sendEmail, with the address
			// parsed from the link.
			if (url.contains("mailto")) {
				/*
				 * Read the address from the mailto link and send the e-mail through an intent.
				 */
				MailTo mt = MailTo.parse(url);
				String email = mt.getTo();
				sendEmail(email);
			} 
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error the view is switched to a blank page rather than the WebView's own
			// error page.
			webView.loadUrl("about:blank");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// INVISIBLE rather than GONE keeps the bar's layout space, so the surrounding views do
			// not shift when it hides.
			progressBar.setVisibility(View.INVISIBLE);
			super.onPageFinished(view, url);
		}
	}
	
	/**
	 * Builds a plain-text send intent with the link's address as recipient and a localized
	 * subject. The body starts with blank lines for the user's message, followed by a block of
	 * device and app details.
	 */
	public void sendEmail(String email) {
		reportEmailSentToFlurry();

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// NEW_TASK is needed because the intent is started from the application context rather
		// than an activity.
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
		String subject = ApplicationHooks.getContext().getString(R.string.ref_mt_help);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		String messageBody =
				"\n\n\n\n----- DO NOT DELETE -----" + "\nTime: " + godController.getCurrentDateAndTime() + "\nModel No.: "
						+ Build.MODEL + "\nManufacturer: " + Build.MANUFACTURER + "\nBrand: " + Build.BRAND
						+ "\nAndroid version: " + Build.VERSION.RELEASE + "\nAndroid api level: "
						+ Build.VERSION.SDK_INT + "\nApp name: " + godController.getApplicationName()
						+ "\nApp version: " + godController.getVersionNameOfApplication() + "\n--------------------------\n\n";

		emailIntent.putExtra(Intent.EXTRA_TEXT, messageBody);

		// If no app can handle the intent, the failure is only logged and nothing is shown to the
		// user.
		try {
			ApplicationHooks.getContext().startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			Log.d("FTCW", "No app found to send e-mail");
		}
	}

	/**
	 * Logs an analytics event with the device model, manufacturer, brand and API level as string
	 * parameters.
	 */
	private void reportEmailSentToFlurry() {
		/* report the sent e-mail to Flurry */
		Map<String, String> articleParams = new HashMap<String, String>();

		articleParams.put("Model", Build.MODEL);
		articleParams.put("Manufacturer", Build.MANUFACTURER);
		articleParams.put("Brand", Build.BRAND);
		// The integer API level is turned into a string by concatenation because the map holds
		// only strings.
		articleParams.put("Android api level", "" + Build.VERSION.SDK_INT);

		FlurryAgentWrapper.logEventWithParameters("Sent Email - Miracast Help Screen", articleParams);

	}
}
