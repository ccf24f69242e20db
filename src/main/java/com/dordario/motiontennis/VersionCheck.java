/*
 * Checks whether a newer build of the app is available and, if so, offers an update dialog. A
 * background task posts the product id as a form field to the version-check URL, parses the JSON
 * reply and compares its current_version with the installed versionName, both read as floats. If
 * the server's number is higher and no dialog is open, a dialog that cannot be cancelled is shown,
 * and one shared listener handles its two buttons. The flags isUpdateMessageShown and
 * isAlertBoxVisible are shared by the task, the dialog and the listener, so choosing later stops
 * further requests and an open dialog blocks a second one.
 */
package com.dordario.motiontennis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VersionCheck {

	private String mVersionCode,message;
	private float versionCode;
	private Activity mainActivity;
	/**
	 * Set only by the later button. Once true, initializeVersionCheck sends no more requests for
	 * the life of this object.
	 */
	private boolean isUpdateMessageShown = false;
	/**
	 * True from a successful show until a button is pressed. onPostExecute checks it so that
	 * overlapping checks never stack dialogs.
	 */
	private boolean isAlertBoxVisible = false;
	private TextView messageView;
	
	VersionCheck(Activity mainActivity){
		this.mainActivity = mainActivity;
	}
	
	
	private final String PRODUCT_ID = "ROLO0012", URL_KEY_PRODUCT_ID = "product_id", URL_KEY_CURRENT_VERSION = "current_version";
	
	private AlertDialogButtonListener listener = new AlertDialogButtonListener();
	
	private class AlertDialogButtonListener implements DialogInterface.OnClickListener{
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
	        // showDialog sets only the positive and neutral buttons, so any other which value has
	        // no effect.
	        switch (which)
	        {
	        case DialogInterface.BUTTON_POSITIVE:
	        	FlurryAgentWrapper.logEvent("Update Now "+versionCode);
	        	mainActivity.startActivity(new Intent(Intent.ACTION_VIEW,
			 		      Uri.parse("market://details?id="+APP_PNAME)));
	        	dialog.dismiss();
	        	isAlertBoxVisible = false;
	            break;

	        case DialogInterface.BUTTON_NEUTRAL:
	        	FlurryAgentWrapper.logEvent("Update Later "+versionCode);
	        	isUpdateMessageShown = true;
	        	dialog.dismiss();
	        	isAlertBoxVisible = false;
	            break;
	        }
	    }
	}
	
	private static final String APP_PNAME = "com.dordario.motiontennis";

	public void initializeVersionCheck() {
		if(!isUpdateMessageShown){
			VersionContentRequest versionContentRequest = new VersionContentRequest(mainActivity);
			// doInBackground reads these by index: [0] the URL, [1] the form key, [2] the form
			// value.
			versionContentRequest.execute(ServerData.getURL(ServerData.ID_VERSION_CHECK),URL_KEY_PRODUCT_ID,PRODUCT_ID);
		}

	}

	class VersionContentRequest extends AsyncTask<String, Void, String> {

		int statusCode;
		Context context;

		public VersionContentRequest(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null on a non-200 status or on any exception, and onPostExecute then shows
			// nothing.
			String result = null;
			ByteArrayOutputStream bos = null;
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
			try {
				HttpPost httpRequest = new HttpPost(params[0]);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
				httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse httpResponse = defaultHttpClient
						.execute(httpRequest);
				// Kept in a field because onPostExecute runs later on the UI thread and tests it
				// there.
				statusCode = httpResponse.getStatusLine().getStatusCode();

				if (statusCode == 200) {
					bos = new ByteArrayOutputStream();
					httpResponse.getEntity().writeTo(bos);
					result = bos.toString();
				}

			} catch (Exception ie) {
				// do nothing
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						// do nothing
					}
				}
				// Runs in finally, so the client's connections are released on both success and
				// failure.
				defaultHttpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reset first, so a reply that fails before parsing leaves 0 in the value that the
			// dialog buttons log.
			versionCode = 0;
			if (statusCode == 200 && result != null) {
				// drop a leading character that precedes the JSON object
				if (!result.startsWith("{"))
					result = result.substring(1);
				JSONTokener jsonParser = new JSONTokener(result);
				JSONObject json;
				try {
					json = (JSONObject) jsonParser.nextValue();
					mVersionCode = json.optString(URL_KEY_CURRENT_VERSION);
					// An empty or non-numeric current_version throws NumberFormatException. The
					// outer catch swallows it, so no dialog is shown.
					versionCode = Float.parseFloat(mVersionCode);
					String content = json.optString("content");
					float currentVersionCode = getCurrentVersionCode();
					// True when the installed version is numerically lower. For example, installed
					// 1.2 against server 1.3 shows the dialog, while equal or higher versions do
					// not. If getCurrentVersionCode returns 0, any positive server version
					// qualifies.
					if (Float.compare(currentVersionCode, versionCode)==-1) {
						if(!isAlertBoxVisible){
							setMessage(content); 
							showDialog();
						}
					}
				} catch (JSONException e) {
				} catch (Exception e) {
				}
			}
		}
	}

	private void showDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
		
		TextView titleView = new TextView(mainActivity);
			
		titleView.setText(R.string.version_check_title);
		titleView.setBackgroundResource(R.drawable.gradient);
		titleView.setPadding(10, 10, 10, 10);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
		titleView.setTextSize(22);
		
		alertDialogBuilder.setCustomTitle(titleView);
		alertDialogBuilder.setMessage(R.string.version_check_message);
		// Because the dialog cannot be cancelled, it closes only through a button, and each button
		// clears isAlertBoxVisible.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.version_check_button_positive,listener);
		alertDialogBuilder.setNeutralButton(R.string.version_check_button_neutral, listener);
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// The dialog is always built but only shown for a live activity. Otherwise
		// isAlertBoxVisible stays false and a later check may try again.
		if (mainActivity != null && !mainActivity.isFinishing()) { 
			alertDialog.show();
			// The message view is looked up after show() because the dialog creates its content
			// when it is first shown.
			messageView =  (TextView)alertDialog.findViewById(android.R.id.message);
			messageView.setGravity(Gravity.CENTER);
			isAlertBoxVisible = true;
			FlurryAgentWrapper.logEvent("Version Check "+versionCode);
		}
	}
	
	public void setMessage(String m) {
		message = m;
	}

	/**
	 * Parses versionName, not the package's integer versionCode, so "2.1" gives 2.1. It returns 0
	 * when the package is not found. A name like "2.1.0" throws NumberFormatException to the
	 * caller.
	 */
	public float getCurrentVersionCode() {
		float version=0;
		try {
			PackageManager manager = mainActivity.getPackageManager();
		    PackageInfo info = manager.getPackageInfo(mainActivity.getPackageName(), 0);
		    String mCurrentVersionCode = info.versionName;
		    version =  Float.parseFloat(mCurrentVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing
		}
		return version;
	}


}
