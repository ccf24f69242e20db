/*
 * Asks a server whether this app version is expired and, if so, shows a blocking dialog whose OK
 * finishes the activity. initializeDeathWish first shows the dialog at once when an earlier run
 * stored the expiry, then starts DeathWishContentRequest, which posts the product id in the
 * background. onPostExecute reads should_crash from the JSON reply; a value of 1 stores the expiry
 * flag and shows the dialog. Both paths check isAlertBoxVisible, which keeps a second dialog from
 * being stacked while one is open.
 */
package com.dordario.motiontennis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeathWish {

    private Activity mainActivity;
    private TextView messageView;
    private boolean isDeathWishMessageShown = false;
    private boolean isAlertBoxVisible = false;
    // product id sent to the death wish server
    private final String PRODUCT_ID = "ROLO0012";
    private AlertDialogButtonListener listener = new AlertDialogButtonListener();
    private final String URL_KEY_SHOULD_CRASH = "should_crash";
    private final String URL_KEY_PRODUCT_ID = "product_id";
    private final String DEATHWISH_KEY = "version_validity_expired";
    private int shouldSelfDestruct;
    private String mShouldSelfDestruct;

    DeathWish(Activity mainActivity){
        this.mainActivity = mainActivity;
    }

    /**
     * Call this on the main thread, since it executes an AsyncTask.
     */
    public void initializeDeathWish() {
        if(SharedPreferencesHelper.getBoolean(DEATHWISH_KEY, false)) {
            if (!isAlertBoxVisible) {
                showDialog();
            }
        }
        if (!isDeathWishMessageShown) {
            DeathWishContentRequest deathWishContentRequest = new DeathWishContentRequest(mainActivity);
            // The URL, the form key and its value go in as three varargs, which doInBackground
            // reads by index.
            deathWishContentRequest.execute(ServerData.getURL(ServerData.ID_DEATH_WISH), URL_KEY_PRODUCT_ID, PRODUCT_ID);
        }
    }

    private void showDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
        TextView title = new TextView(mainActivity);
        title.setText(R.string.alert_validity_expired_title);
        title.setBackgroundResource(R.drawable.gradient);
        title.setPadding(10,10,10,10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
        title.setTextSize(22);
        alertDialogBuilder.setCustomTitle(title);
        alertDialogBuilder.setMessage(R.string.alert_validity_expired_message);
        // Not cancelable, so OK is the only way to close it.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.ok, listener);

        AlertDialog mDialog = alertDialogBuilder.show();
        messageView = (TextView)mDialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        // The visible flag and the log event are only set while the activity is still running.
        if (mainActivity != null && !mainActivity.isFinishing()) {
            mDialog.show();
            isAlertBoxVisible = true;
            FlurryAgentWrapper.logEvent("DeathWish alert. Version: " + getCurrentVersionCode());
        }
    }

    /**
     * Parses versionName as a float, e.g. "2.5" gives 2.5f. If the package lookup fails it returns
     * 0.
     */
    public float getCurrentVersionCode() {
        String mCurrentVersionCode;
        float currentVersionCode = 0;
        try {
            PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            mCurrentVersionCode = pInfo.versionName;
            currentVersionCode = Float.parseFloat(mCurrentVersionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
        }
        return currentVersionCode;
    }

    private class AlertDialogButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button is wired to this listener: it logs the exit, clears the
            // visible flag and finishes the activity.
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    FlurryAgentWrapper.logEvent("DeathWish exit. Version: " + getCurrentVersionCode());
                    dialog.dismiss();
                    isAlertBoxVisible = false;
                    mainActivity.finish();
                    break;
            }
        }
    }

    class DeathWishContentRequest extends AsyncTask<String, Void, String> {

        int statusCode;
        Context context;

        public DeathWishContentRequest(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) { // params[0] : URL , params[1] : URL_KEY_PRODUCT_ID, params[2] : PRODUCT_ID
            // The body text is kept only for HTTP 200. Any other status or any exception returns
            // null, and statusCode records the status for onPostExecute.
            ByteArrayOutputStream out = null;
            String body = null;
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = client.execute(httppost);
                StatusLine statusLine = response.getStatusLine();
                statusCode = statusLine.getStatusCode();
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    out = new ByteArrayOutputStream();
                    entity.writeTo(out);
                    body = out.toString();
                }
            } catch (Exception e) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
            return body;
        }

        @Override
        protected void onPostExecute(String result) {
            shouldSelfDestruct = 0;    //(Default value) 1 : To show and activate the death wish option. 0 : To hide the DeathWish option
            if (statusCode == 200) {
                // Drops exactly one leading character when the reply does not start with '{', e.g.
                // "x{...}" becomes "{...}".
                if (!result.startsWith("{"))
                    result = result.substring(1);
                JSONObject json;
                try {
                    json = (JSONObject)new JSONTokener(result).nextValue();
                    // optString returns an empty string when the key is absent, and parseInt then
                    // throws. That failure, like any other parse failure, is caught and leaves
                    // shouldSelfDestruct at 0, so nothing is shown.
                    mShouldSelfDestruct = json.optString(URL_KEY_SHOULD_CRASH);
                    shouldSelfDestruct = Integer.parseInt(mShouldSelfDestruct);
                    if(shouldSelfDestruct == 1) {
                        // The stored flag lets the next initializeDeathWish show the dialog before
                        // any reply arrives.
                        SharedPreferencesHelper.setBoolean(DEATHWISH_KEY, true);
                        if (!isAlertBoxVisible) {
                            showDialog();
                        }
                    }
                }
                catch (org.json.JSONException exception) {}
                catch (Exception exception) {
                }
            }
        }
    };
}
