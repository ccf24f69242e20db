/*
 * Runs a one-time star-rating prompt. showAppRater opens a dialog with a five-star bar, and each
 * change of the bar updates a label through getAlertMessage. The Submit button stays disabled
 * until at least one star is picked. Submitting stores the done flag, reports the rating through
 * MixPanelWrapper, then routes by score: three stars or fewer open a dialog offering a feedback
 * e-mail, and four or five open a dialog leading to the app's store listing. submitButton is
 * shared state assigned only after the rating dialog is shown, so the bar listener checks it for
 * null.
 */
package com.dordario.motiontennis;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordario.strings.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAppRater {

    /**
     * Preference key for the done flag. Only submitButtonPressed sets it, so choosing Not now
     * leaves it false and a later showAppRater call prompts again.
     */
    private String IS_CUSTOM_RATING_SHOWN = "Is Custom Rating Shown";
    private final String APP_PNAME = "com.dordario.motiontennis";
    private Button submitButton = null;
    private Intent emailIntent;
    private Intent mEmailIntent;
    private final String recipient[] = {"support@mail.example"};
    /**
     * Supplies the time, app name and app version that contactDordarioSupport writes into the
     * e-mail footer.
     */
    private GodController godController;

    public CustomAppRater(GodController godController) {
        this.godController = godController;
    }

    /**
     * Returns true when the prompt opened on this call and false when the user already submitted.
     * The dialog does not block, so the second read still sees false right after it opens.
     */
    public boolean showAppRater(Context context) {
        if (!SharedPreferencesHelper.getBoolean(IS_CUSTOM_RATING_SHOWN, false)) {
            showAppRaterAlertView(context);
        }
        return !SharedPreferencesHelper.getBoolean(IS_CUSTOM_RATING_SHOWN, false);
    }

    private void showAppRaterAlertView (final Context context) {
        AlertDialog.Builder popDialog = new AlertDialog.Builder(context);
        final TextView ratingTextView = new TextView(context);

        ratingTextView.setTextSize(18);
        ratingTextView.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
        ratingTextView.setGravity(Gravity.CENTER);


        LayoutInflater RatingbarInflater = (LayoutInflater) ApplicationHooks.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the WRAP_CONTENT params set below decide its size inside the
        // vertical layout.
        final RatingBar rating = (RatingBar) RatingbarInflater.inflate(R.layout.custom_rating_bar, null, false);

        rating.setNumStars(5);
        rating.setRating(0f);
        // A step of 1 keeps the bar on whole stars, so the int casts in the listener and in
        // getAlertMessage drop nothing.
        rating.setStepSize(1f);
        rating.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The listener can fire before submitButton is assigned after show(), so it is
                // guarded. Any rating of 1 or more enables the button and zero greys it out again.
                if(submitButton != null) {
                    int stars = (int) rating;
                    if(stars > 0) {
                        submitButton.setEnabled(true);
                        submitButton.setAlpha(1.0f);
                    }
                    else {
                        submitButton.setEnabled(false);
                        submitButton.setAlpha(0.5f);
                    }
                }

                ratingTextView.setText(getAlertMessage(rating));
            }
        });

        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setGravity(Gravity.CENTER);
        parent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        parent.addView(ratingTextView);
        parent.addView(rating);

        String message = ApplicationHooks.getContext().getString(R.string.how_you_rate);
        popDialog.setMessage(message);
        TextView title = new TextView(context);
        title.setText(ApplicationHooks.getContext().getString(R.string.your_thoughts));
        title.setBackgroundResource(R.drawable.gradient);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
        title.setTextSize(22);
        // Not cancelable, so back presses and outside taps do nothing and only Submit or Not now
        // closes it.
        popDialog.setCancelable(false);
        popDialog.setCustomTitle(title);
        popDialog.setView(parent);

        popDialog.setPositiveButton(ApplicationHooks.getContext().getString(R.string.submit), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface pDialog, final int pWhich) {
                // Passes the bar's integer progress, not its float rating, to the routing step.
                submitButtonPressed(rating.getProgress(), context);
                pDialog.dismiss();
            }
        });

        popDialog.setNegativeButton(ApplicationHooks.getContext().getString(R.string.not_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only logs the refusal; the done flag stays unset.
                MixPanelWrapper.trackEvent("Avoided Rating");
                dialog.cancel();
            }
        });
        AlertDialog mAlertDialog = popDialog.show();
        // button1 is the positive (Submit) button, which can only be looked up once the dialog is
        // showing. It starts disabled because the bar starts at 0.
        submitButton = (Button) mAlertDialog.findViewById(android.R.id.button1);
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.5f);

        TextView messageText = (TextView)mAlertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);

        mAlertDialog.show();
    }

    /**
     * Truncates to whole stars and maps 1 to 5 onto a word. Any other value returns the empty
     * string, e.g. 3.0f gives "Good" and 0f gives "".
     */
    private String getAlertMessage(float rating) {
        int stars = (int)rating;
        String alertMessage = "";

        switch(stars) {
            case 1:
                alertMessage = "Poor";
                break;
            case 2:
                alertMessage = "Average";
                break;
            case 3:
                alertMessage = "Good";
                break;
            case 4:
                alertMessage = "Great";
                break;
            case 5:
                alertMessage = "Excellent";
                break;
        }
        return alertMessage;
    }

    /**
     * The flag is stored before logging or routing, so the prompt is not offered again once Submit
     * is pressed.
     */
    private void submitButtonPressed(int rating, Context context) {
        SharedPreferencesHelper.setBoolean(IS_CUSTOM_RATING_SHOWN, true);
        JSONObject eventProperties = new JSONObject();
        try {
            eventProperties.put(".Rating", rating);
        } catch (JSONException exception) {
            // A failed put only prints the trace, and the event is still sent without the rating
            // property.
            exception.printStackTrace();
        }
        MixPanelWrapper.trackEvent("Rated", eventProperties);
        MixPanelWrapper.registerRatingsAsPeopleProperty(rating);

        // E.g. a rating of 3 opens the support e-mail dialog and a rating of 4 opens the store
        // dialog.
        if (rating <= 3) {
            takeToDordarioSupport(context);
        }
        else {
            takeToPlayStore(context);
        }
    }

    private void takeToPlayStore(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String message = ApplicationHooks.getContext().getString(R.string.share_on_play_store);
        builder.setMessage(message);
        TextView title = new TextView(context);
        title.setText(ApplicationHooks.getContext().getString(R.string.ty_for_rating));
        title.setBackgroundResource(R.drawable.gradient);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
        title.setTextSize(22);
        builder.setCustomTitle(title);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface pDialog, int pWhich) {
                MixPanelWrapper.trackEvent("Rated on Play Store");
                // Appends APP_PNAME to a market details URI, so the store app opens this app's own
                // listing.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                pDialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.apprater_button_negative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MixPanelWrapper.trackEvent("Avoided Rating on PlayStore");
                dialog.dismiss();
            }
        });
        AlertDialog dia = builder.show();
        TextView tv = (TextView) dia.findViewById(android.R.id.message);
        tv.setGravity(Gravity.CENTER);
        dia.show();

    }

    private void takeToDordarioSupport(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String message = ApplicationHooks.getContext().getString(R.string.drop_email);
        builder.setMessage(message);
        TextView title = new TextView(context);
        title.setText(ApplicationHooks.getContext().getString(R.string.help_make_better));
        title.setBackgroundResource(R.drawable.gradient);
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(ApplicationHooks.getContext().getResources().getColor(R.color.ftcw_green));
        title.setTextSize(22);
        builder.setCustomTitle(title);
        builder.setCancelable(false);

        builder.setPositiveButton(ApplicationHooks.getContext().getString(R.string.send_feedback), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface pDialog, int pWhich) {
                MixPanelWrapper.trackEvent("E-mail for Low Rating");
                contactDordarioSupport();
                pDialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.apprater_button_negative, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MixPanelWrapper.trackEvent("Avoided E-mail for Low Rating");
                dialog.dismiss();
            }
        });
        AlertDialog dia = builder.show();

        // The negative button's LayoutParams object gets a MATCH_PARENT height and is then shared
        // by all three buttons, which gives them the same height.
        Button b2 = (Button)dia.findViewById(android.R.id.button2);
        LayoutParams params=b2.getLayoutParams();
        params.height=LayoutParams.MATCH_PARENT;

        Button b1 = (Button)dia.findViewById(android.R.id.button1);
        b1.setLayoutParams(params);
        Button b3 = (Button)dia.findViewById(android.R.id.button3);
        b3.setLayoutParams(params);

        TextView tv = (TextView) dia.findViewById(android.R.id.message);
        tv.setGravity(Gravity.CENTER);
        dia.show();
    }

    /**
     * The body opens with blank lines for the user's own text, followed by a marked block of the
     * time, device model, manufacturer, brand, OS release, API level, app name and app version.
     */
    private void contactDordarioSupport() {
        String sendText =
                "\n\n\n\n----- DO NOT DELETE -----" +
                "\nTime: " + godController.getCurrentDateAndTime() +
                "\nModel No.: " + Build.MODEL +
                "\nManufacturer: " + Build.MANUFACTURER +
                "\nBrand: " + Build.BRAND +
                "\nAndroid version: " + Build.VERSION.RELEASE +
                "\nAndroid api level: " + Build.VERSION.SDK_INT +
                "\nApp name: " + godController.getApplicationName() +
                "\nApp version: " + godController.getVersionNameOfApplication() +
                "\n----------------------------\n\n";

        emailIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, ApplicationHooks.getContext().getString(R.string.ref_mt));
        emailIntent.putExtra(Intent.EXTRA_TEXT, sendText);
        // getChooserForFeedback wraps the emailIntent field, so the field must be assigned first.
        // The result replaces the field, and the extras above stay on the wrapped email intent.
        emailIntent=getChooserForFeedback();
        ApplicationHooks.getContext().startActivity(emailIntent);
    }

    /**
     * Works on the emailIntent field rather than a parameter. It makes that intent an ACTION_SEND
     * with the message/rfc822 type, then wraps it in a chooser so the user picks a mail app. The
     * chooser also needs NEW_TASK because it is started from the application context.
     */
    private Intent getChooserForFeedback(){
        mEmailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        mEmailIntent = Intent.createChooser(emailIntent, "Send your email in:");
        mEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return mEmailIntent;
    }
}
