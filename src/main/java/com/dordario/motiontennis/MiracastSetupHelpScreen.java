/*
 * Shows a wireless-display setup help page in a WebView that is built in code and placed inside
 * the inflated layout. The constructor checks connectivity first. With no active network it
 * renders a short inline HTML message. Otherwise loadWebPage appends the device model,
 * manufacturer, API level and a supported language to the server help URL and loads it.
 * MyWebViewClient shows the progress bar while a page loads, blanks the view on load errors, and
 * turns mailto: links into an email send intent through sendEmail, which also logs an analytics
 * event. A back press plays a shrink-fade animation and hides the view when it ends.
 */
package com.dordario.motiontennis;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MiracastSetupHelpScreen extends ViewController {
	
	public WebView webView;
	private RelativeLayout webViewRelativeLayout;
	private ProgressBar progressBar;
	/**
	 * Languages other than English that the help page may be requested in; getLanguage falls back
	 * to "en" for anything not listed here.
	 */
	private ArrayList<String>languageList;
	
	/**
	 * Only creates the language list, so the public constructor must call this one before it adds
	 * entries.
	 */
	MiracastSetupHelpScreen(View view, GodController godController) {
		super(view, godController);
		languageList = new ArrayList<String>();
	}
	
	public MiracastSetupHelpScreen(GodController godController) {
		this(ViewManager.inflateView(R.layout.miracast_setup_help_primary_screen), godController);
		languageList.add("es");
		languageList.add("fr");
		languageList.add("de");
		progressBar =  (ProgressBar)view.findViewById(R.id.progressBar);
        // The WebView is created with the activity rather than taken from the layout, then sized
        // to fill webViewRelativeLayout and centred in it.
        webView =  new WebView(godController.getActivity());
        webViewRelativeLayout = (RelativeLayout)view.findViewById(R.id.webViewRelativeLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.setLayoutParams(params);
        webViewRelativeLayout.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The custom client must be set before any load below, so that the progress bar and mailto
        // handling apply to the first page.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        if(!isNetworkAvailable()) {
        	String defaultPage = "<html><body><p style='color: white; font-size:20px;'>"+ApplicationHooks.getContext().getString(R.string.internet_not_found)+"</p></body></html>";
        	// White text is used because the background was made transparent just above; the
        	// string comes from resources, so it follows the device locale.
        	webView.loadData(defaultPage, "text/html", null);
        } else {
        	loadWebPage();
        }
	}
	
	/**
	 * Inner class, so it uses the outer screen's progressBar and webView directly.
	 */
	public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted (WebView view, String url, Bitmap favicon) {
        	progressBar.setVisibility(View.VISIBLE);
        	// Only a mailto: URL is parsed, and only its To address is passed on to sendEmail.
        	if(MailTo.isMailTo(url)){
            	MailTo mt = MailTo.parse(url);
            	String email = mt.getTo();
                sendEmail(email);
        	}
        	super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// Returning true keeps the WebView from navigating to the mailto: URL itself; any
        	// other URL gets the default behaviour.
        	if(MailTo.isMailTo(url)){
        		MailTo mt = MailTo.parse(url);
        		sendEmail(mt.getTo());
        		return true;
        	}
        	return super.shouldOverrideUrlLoading(view, url);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	// Replaces the error page with a blank one; that load fires onPageStarted and
        	// onPageFinished again, which hides the progress bar.
        	webView.loadUrl("about:blank");
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }
       
        @Override
        public void onPageFinished(WebView view, String url) {
        	progressBar.setVisibility(View.INVISIBLE);
        	super.onPageFinished(view, url);
        }
    }
	
	/**
	 * Builds the help URL from ServerData and the device properties, then loads it in the WebView.
	 */
	private void loadWebPage() {
		String HELP_URL = ServerData.getURL(ServerData.ID_MIRACAST_HELP);
		String model = android.os.Build.MODEL;
		String manufacturer = android.os.Build.MANUFACTURER;
		// Xiaomi reports model names in varying forms; normalise them to MI4 / MI3
		if(manufacturer.compareToIgnoreCase("Xiaomi")==0){
			// Example: a model of "Mi-4 LTE" becomes "Mi4LTE", whose lowercase form contains
			// "mi4", so "MI4" is sent. MI4 is tested before MI3, and other models from this
			// manufacturer keep only the spaces and hyphens stripped.
			model = model.replace(" ","").replace("-","");
			if(model.toLowerCase().contains("MI4".toLowerCase())){
				model = "MI4";
			} else if(model.toLowerCase().contains("MI3".toLowerCase())){
				model = "MI3";
			}
		}
		// Example result:
		// "?model=MI4&manufacturer=...&os_version=19&language=fr&isFrom=setupScreen" appended to
		// the base URL.
		String extraParams = "?model="+model+"&manufacturer="+manufacturer+"&os_version="+android.os.Build.VERSION.SDK_INT+"&language="+getLanguage()+"&isFrom=setupScreen";
		HELP_URL = HELP_URL+extraParams;
		Log.d("FTCW", ""+HELP_URL);
		webView.loadUrl(HELP_URL);
	}
	
	/**
	 * Example: a default locale language of "de" is kept, while "it" or "ja" becomes "en".
	 */
	private String getLanguage() {
		String lang = Locale.getDefault().getLanguage();
		if(!languageList.contains(lang))
			lang = "en";
		return lang;
	}

	@Override
	public void viewDidLoad() {
		
	}
	
	/**
	 * Only hides the view once the animation ends; the controller itself is not popped from the
	 * screen here.
	 */
	private void backButtonPressed() {
		Animation backAnimation = AnimationUtils.loadAnimation(ApplicationHooks.getContext(), R.anim.shrink_fade_out_center);
		backAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				view.setVisibility(View.GONE);
			}
        	
        });
		view.startAnimation(backAnimation);
	}

	@Override
	public void onBackButtonPressed() {
		backButtonPressed();
	}
	
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationHooks.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // A network that is still connecting also counts as available, so the page load can still
	    // fail and reach onReceivedError.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	@Override
	public void onSecondDisplayConnected() {
				
	}
	
	@Override
	public void onPause() {
		
	}
	
	/**
	 * Sends the device model, manufacturer, brand and API level with the event. It runs before the
	 * intent is started, so it is logged even when no mail app is found.
	 */
	private void reportEmailSentToFlurry() {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Model", android.os.Build.MODEL);
		articleParams.put("Manufacturer", android.os.Build.MANUFACTURER);
		articleParams.put("Brand", android.os.Build.BRAND);
		articleParams.put("Android api level", ""+android.os.Build.VERSION.SDK_INT);
		FlurryAgentWrapper.logEventWithParameters("Sent Email - Miracast Help Screen", articleParams);
	}
	
	/**
	 * The body opens with four blank lines so the user types above a block of device and app
	 * details. FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
	 * context rather than from an activity.
	 */
	public void sendEmail(String email) {
		reportEmailSentToFlurry();
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
		String emailSubject = ApplicationHooks.getContext().getString(R.string.ref_mt_help);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
		String versionInfo = "\n\n\n\n"+"----- DO NOT DELETE -----"+"\n"+"Time: "+godController.getCurrentDateAndTime();
		versionInfo = versionInfo+"\n"+"Model No.: "+android.os.Build.MODEL+"\n"+"Manufacturer: "+android.os.Build.MANUFACTURER;
		versionInfo = versionInfo+"\n"+"Brand: "+android.os.Build.BRAND+"\n"+"Android version: "+android.os.Build.VERSION.RELEASE;
		versionInfo = versionInfo+"\n"+"Android api level: "+android.os.Build.VERSION.SDK_INT+"\n"+"App name: "+godController.getApplicationName();
		versionInfo = versionInfo+"\n"+"App version: "+godController.getVersionNameOfApplication()+"\n"+"--------------------------"+"\n\n";
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, versionInfo);
		try {
			ApplicationHooks.getContext().startActivity(emailIntent);
		} catch (ActivityNotFoundException e) {
			// If no installed app handles ACTION_SEND, the failure is only logged and the user
			// sees nothing.
			Log.w("FTCW", "No activity found to send email", e);
		}
	}
}
