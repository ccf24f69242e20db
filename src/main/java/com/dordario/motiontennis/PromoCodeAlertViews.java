/*
 * Shows two full-screen, non-cancelable dialogs for the referral promo code. The first is a
 * sign-in dialog that waits for a Google+ sign-in and then replaces itself with the second, a
 * share/redeem dialog. Each dialog shows the shared background layout while open and hides it on
 * close. The back button reopens the ticket store with the same arguments when isFromTicketStore
 * is true. The share dialog registers query and redeem listeners with PromoCodeWrapper, whose
 * asynchronous callbacks update the views they captured, and back unregisters them. The static
 * promoCode is shared by every dialog and by the share action.
 */
package com.dordario.motiontennis;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordario.promocode.AbstractPromoCodeProvider;
import com.dordario.promocode.PromoCodeType;

import org.json.JSONObject;

public class PromoCodeAlertViews
{
    /**
     * Text put into the share body until a query succeeds; because it is static, a code fetched
     * once is reused by later dialogs in the same process.
     */
    private static String promoCode = "• • • •";
    
    public static void showPromoCodeLoginAlert(final GodController godController, final boolean isFromTicketStore, 
            final boolean goToEnergyStore, final RelativeLayout alertBackgroundRelativeLayout, final OnOneOffClickListener buttonClickListener)
    {
        alertBackgroundRelativeLayout.setVisibility(View.VISIBLE);

        final Dialog loginDialog = new Dialog(godController.getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        // Non-cancelable, so the back key and outside touches cannot dismiss it; closing goes only
        // through the handlers below, which also hide the background and unregister listeners.
        loginDialog.setCancelable(false);
        loginDialog.setContentView(R.layout.promo_code_login_alert_dialog);
        loginDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        
       
        ImageButton backImageButton = (ImageButton) loginDialog.findViewById(R.id.backImageButton);
        ImageButton googlePlusSignUpImageButton = (ImageButton) loginDialog.findViewById(R.id.googlePlusSignUpImageButton);
        TextView titleTextView = (TextView) loginDialog.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Typefaces.KOMIKA_AXIS);
        
        final GooglePlusManager.OnGooglePlusSignInStatusChangeListener onGooglePlusSignInStatusChangeListener = new GooglePlusManager.OnGooglePlusSignInStatusChangeListener()
        {               
            @Override
            public void onGooglePlusSignInStatusChange(boolean isSignedIn)
            {
                // Sign-out events are ignored. On sign-in the listener unregisters itself first so
                // a later status change cannot open a second share dialog, then hides the
                // background, which the share dialog immediately shows again.
                if (isSignedIn)
                {
                    GooglePlusManager.unregisterGooglePlusSignInStatusChangeListener(this);
                    alertBackgroundRelativeLayout.setVisibility(View.GONE);
                    loginDialog.dismiss();
                    showPromoCodeShareAlert(godController,isFromTicketStore,goToEnergyStore,alertBackgroundRelativeLayout,buttonClickListener);
                }
            }
        };
        GooglePlusManager.registerGooglePlusSignInStatusChangeListener(onGooglePlusSignInStatusChangeListener);
        
        ButtonPressEffect.registerOnTouchListener(googlePlusSignUpImageButton);
        googlePlusSignUpImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The sign-in outcome arrives through the status listener above, not through this
                // call.
                godController.getGooglePlusManager().signInWithGplus();
            }
        });
        
        ButtonPressEffect.registerOnTouchListener(backImageButton, backImageButton.getPaddingRight());
        backImageButton.setOnClickListener(new View.OnClickListener()
        {          
            @Override
            public void onClick(View v)
            {
                // Unregistered before dismissing so a sign-in finishing after the user left does
                // not open the share dialog.
                GooglePlusManager.unregisterGooglePlusSignInStatusChangeListener(onGooglePlusSignInStatusChangeListener);
                alertBackgroundRelativeLayout.setVisibility(View.GONE);
                loginDialog.dismiss();
                if (isFromTicketStore == true)
                {
                    godController.showTicketStore((goToEnergyStore),alertBackgroundRelativeLayout,buttonClickListener);
                }
            }
        });
        loginDialog.show();  
    }
 
    public static void showPromoCodeShareAlert(final GodController godController, final boolean isFromTicketStore,
            final boolean goToEnergyStore, final RelativeLayout alertBackgroundRelativeLayout, final OnOneOffClickListener buttonClickListener)
    {
        alertBackgroundRelativeLayout.setVisibility(View.VISIBLE);
        
        final Dialog shareDialog = new Dialog(godController.getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);        
        shareDialog.setCancelable(false);
        shareDialog.setContentView(R.layout.promo_code_alert_dialog);
        shareDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ImageButton backImageButton = (ImageButton) shareDialog.findViewById(R.id.backImageButton);
        
        final Button shareButton = (Button) shareDialog.findViewById(R.id.shareButton);
        // Both buttons start disabled at half opacity: share is enabled once the query returns a
        // code, redeem while the edit text holds at least one character.
        shareButton.setAlpha((float) 0.5);
        shareButton.setEnabled(false);
        final Button redeemButton = (Button) shareDialog.findViewById(R.id.redeemButton);
        redeemButton.setAlpha((float) 0.5);
        redeemButton.setEnabled(false);
        
        final TextView infoTextView1 = (TextView) shareDialog.findViewById(R.id.infoTextView1);
        // Uses the current promoCode and PromoCodeWrapper ticket amounts. Those are 20 and 20
        // unless PromoCodeGiftParser has overwritten them, and the text is not refreshed if they
        // change later.
        infoTextView1.setText(ApplicationHooks.getContext().getString(R.string.share_free_tickets_body, promoCode, PromoCodeWrapper.FREE_TICKETS_REDEEM,
                PromoCodeWrapper.FREE_TICKETS_REWARD));
        
        TextView bodyTextView = (TextView) shareDialog.findViewById(R.id.bodyTextView);
        bodyTextView.setText(ApplicationHooks.getContext().getString(R.string.claim_your_tickets, PromoCodeWrapper.FREE_TICKETS_REDEEM));
        
       final TextView code = (TextView) shareDialog.findViewById(R.id.code);
       code.setSelected(true);
        final EditText redeemEditText = (EditText) shareDialog.findViewById(R.id.redeemEditText);
        final RelativeLayout redeemRelativeLayout = (RelativeLayout) shareDialog.findViewById(R.id.redeemRelativeLayout);
      
        redeemEditText.addTextChangedListener(new TextWatcher()
        {
          public void onTextChanged(CharSequence s, int start, int before, int count) {}
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
          public void afterTextChanged(Editable s)
          {
             // Runs after every edit, so clearing the field disables redeem again.
             if ( s.length()>0)
             {
                 redeemButton.setAlpha((float) 1.0);
                 redeemButton.setEnabled(true);
             } 
             else
             {
                 redeemButton.setAlpha((float) 0.5);
                 redeemButton.setEnabled(false);
             }
          }
        });

        final AbstractPromoCodeProvider.PromoCodeQueryListener promoCodeQueryListener = new AbstractPromoCodeProvider.PromoCodeQueryListener()
        {
            @Override
            public void onPromocodeQueryFailed(String error, String userId){}
            @Override
            public void onPromoCodeQuerySucceeded(String promocode, String userId)
            {
                // Stored statically so the share click and later dialogs use the fetched code.
                promoCode = promocode;
                // The body is rebuilt as HTML so the code is wrapped in a font color tag and
                // rendered highlighted.
                infoTextView1.setText(Html.fromHtml(ApplicationHooks.getContext().getString(R.string.share_free_tickets_body, 
                        ("<font color='#B6312A'>" + promoCode + "</font>"),PromoCodeWrapper.FREE_TICKETS_REDEEM,PromoCodeWrapper.FREE_TICKETS_REWARD)));
                // The code view is widened to match its parent before the code text is set.
                ViewGroup.LayoutParams params = code.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                code.setLayoutParams(params);
                code.setText(promoCode);
                shareButton.setAlpha((float) 1.0);
                shareButton.setEnabled(true);
            }
        };
        
        final AbstractPromoCodeProvider.PromoCodeRedeemListener promoCodeRedeemListener = new AbstractPromoCodeProvider.PromoCodeRedeemListener()
        {         
            @Override
            public void onRedeemFailed(String error, String userId){}       
            
            @Override
            public void onRedeemSucceeded(JSONObject gifts, int promoCodeType,
                    String userId, String promoCode)
            {
                // Hiding the section removes the field and button, so this dialog cannot redeem
                // twice.
                redeemRelativeLayout.setVisibility(View.GONE);
            }
        };
        
        // Listeners are registered before the query below is sent so its response is not missed.
        // If the provider was never initialized, both registrations and queries do nothing and the
        // dialog stays in its initial state.
        PromoCodeWrapper.registerPromoCodeQueryListener(promoCodeQueryListener);
        PromoCodeWrapper.registerPromoCodeRedeemListener(promoCodeRedeemListener);
        
        String promoCodeUserId = godController.getUserIdForPromocode();
        // Without a user id no query is made: share stays disabled and the redeem section stays
        // visible.
        if (promoCodeUserId != null && promoCodeUserId.isEmpty() == false)
        {
            PromoCodeWrapper.queryPromoCode(PromoCodeType.REFERRAL_USERS, promoCodeUserId);
            // A locally stored redeemed flag hides the section at once. Otherwise the server is
            // asked for the status, but this dialog registers no status listener, so the section
            // stays visible for now.
            boolean isPromoCodeRedeemed = PromoCodeWrapper.isPromoCodeRedeemed(PromoCodeType.REFERRAL_USERS.getValue(), promoCodeUserId);
            if (isPromoCodeRedeemed)
            {
                redeemRelativeLayout.setVisibility(View.GONE);
            }
            else
            {
                PromoCodeWrapper.getRedeemStatus(promoCodeUserId);
            }  
        }

        ButtonPressEffect.registerOnTouchListener(shareButton);
        shareButton.setOnClickListener(new View.OnClickListener()
        {          
            @Override
            public void onClick(View v)
            {
                String redeemGift = ApplicationHooks.getContext().getString(R.string.promo_code_redeem_gift_message, PromoCodeWrapper.FREE_TICKETS_REDEEM);
                String appName = ApplicationHooks.getContext().getString(R.string.app_name);
                // The message is built at click time, so it carries the latest fetched code.
                String socialShareText = ApplicationHooks.getContext().getString(R.string.promo_code_social_share_message,
                        promoCode, redeemGift, appName, "http://link.example/share");

                Intent share = new Intent(Intent.ACTION_SEND);
                // Adds the new-task flag to the share intent before starting it from the activity.
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, socialShareText);
                
                // Opens a chooser so the user picks the target app, then records the share with
                // the code.
                godController.getActivity().startActivity(Intent.createChooser(share, "Share with"));
                MixPanelWrapper.trackPromoCodeShared(promoCode);
            }
        });
        
        ButtonPressEffect.registerOnTouchListener(redeemButton);
        redeemButton.setOnClickListener(new View.OnClickListener()
        {          
            @Override
            public void onClick(View v)
            {
                String redeemPromoCode = redeemEditText.getText().toString();
                // Guards against an empty code even though the button is disabled while the field
                // is empty.
                if (redeemPromoCode == null || redeemPromoCode.isEmpty())
                    return;
                // The result arrives through promoCodeRedeemListener, which hides the redeem
                // section on success.
                PromoCodeWrapper.redeem(redeemPromoCode,godController.getUserIdForPromocode());

            }
        });
        
        ButtonPressEffect.registerOnTouchListener(backImageButton, backImageButton.getPaddingRight());
        backImageButton.setOnClickListener(new View.OnClickListener()
        {          
            @Override
            public void onClick(View v)
            {
                // Both listeners are removed before dismissing so late callbacks do not touch a
                // closed dialog.
                PromoCodeWrapper.unRegisterPromoCodeQueryListener(promoCodeQueryListener);
                PromoCodeWrapper.unRegisterPromoCodeRedeemListener(promoCodeRedeemListener);

                alertBackgroundRelativeLayout.setVisibility(View.GONE);
                shareDialog.dismiss();
                if (isFromTicketStore == true)
                {
                    godController.showTicketStore((goToEnergyStore),alertBackgroundRelativeLayout,buttonClickListener);
                }

            }
        });
        shareDialog.show();
    }
   
}
