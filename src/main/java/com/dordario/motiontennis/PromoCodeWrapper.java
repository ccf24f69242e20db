/*
 * Static facade over a single PromoCodeProvider: commands for querying, redeeming, pending
 * rewards, redeem status and gifts, plus register and unregister pairs for each listener kind.
 * Results come back asynchronously through those listeners rather than as return values. It also
 * keeps per-user, per-type redeemed flags in shared preferences, independent of the provider. It
 * holds the ticket amounts shown in promo texts.
 */
package com.dordario.motiontennis;

import android.content.Context;

import com.dordario.promocode.AbstractPromoCodeProvider;
import com.dordario.promocode.PromoCodeProvider;
import com.dordario.promocode.PromoCodeType;
import com.dordario.strings.SharedPreferencesHelper;

import java.util.ArrayList;

public class PromoCodeWrapper
{
    /**
     * Null until initializePromoCode runs. Every provider call checks for null and silently does
     * nothing, so commands and listener registrations made before initialization are dropped, not
     * queued.
     */
    private static PromoCodeProvider promoCodeProvider = null;

    /**
     * Ticket amounts shown in promo texts. Both default to 20 until PromoCodeGiftParser overwrites
     * them from server gift data, and readers get whatever value is current when they read.
     */
    public static int FREE_TICKETS_REDEEM = 20;
    public static int FREE_TICKETS_REWARD = 20;
    
    private static final String PROMO_CODE_GAME_ID = "MT";
    /**
     * Key for the redeemed flag. For example, type 3 and user "abc" become
     * "Dordario.Promocode.Redeemed.PromocodeType.3.UserId.abc".
     */
    private static final String PROMO_CODE_REDEEMED_FOR_USER_ID = "Dordario.Promocode.Redeemed.PromocodeType.%d.UserId.%s";

    public static void initializePromoCode(Context context)
    {
        // Must run before any other call here has effect.
        promoCodeProvider = new PromoCodeProvider(context, PROMO_CODE_GAME_ID, ServerData.getURL(ServerData.ID_GET_PROMO_CODE_BASE_URL));
    }
    
    // commands
    public static void queryPromoCode(PromoCodeType promoCodeType, String uniqueIdentifier)
    {
        if (promoCodeProvider != null)
        {
            // The response is delivered to registered PromoCodeQueryListeners.
            promoCodeProvider.queryPromoCode(promoCodeType, uniqueIdentifier);
        }
    }
    
    public static void redeem(String promoCode, String userId)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.redeem(promoCode, userId);
        }
    }
    
    public static void getPendingRewards(PromoCodeType promoCodeType, ArrayList<String> redeemedUserIdArray)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.getPendingRewards(promoCodeType, redeemedUserIdArray);
        }
    }
    
    public static void getRedeemStatus(String user)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.getRedeemStatus(user);
        }
    }
    
    public static void getGifts()
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.getGifts();
        }
    }
  
    // listeners
    public static void registerPromoCodeQueryListener(AbstractPromoCodeProvider.PromoCodeQueryListener promoCodeQueryListener)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.registerPromoCodeQueryListener(promoCodeQueryListener);
        }
    }
    
    public static void unRegisterPromoCodeQueryListener(AbstractPromoCodeProvider.PromoCodeQueryListener promoCodeQueryListener)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.unRegisterPromoCodeQueryListener(promoCodeQueryListener);
        }
    }
    
    public static void registerPromoCodeRedeemListener(AbstractPromoCodeProvider.PromoCodeRedeemListener promoCodeRedeemListener)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.registerPromoCodeRedeemListener(promoCodeRedeemListener);
        }
    }

    public static void unRegisterPromoCodeRedeemListener(AbstractPromoCodeProvider.PromoCodeRedeemListener promoCodeRedeemListener)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.unRegisterPromoCodeRedeemListener(promoCodeRedeemListener);
        }
    }
    
    public static void registerPromoCodeRewardListener(AbstractPromoCodeProvider.PromoCodeRewardListener promoCodeRewardListener)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.registerPromoCodeRewardListener(promoCodeRewardListener);
        }
    }

    public static void unRegisterPromoCodeRewardListener(AbstractPromoCodeProvider.PromoCodeRewardListener promoCodeRewardListener)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.unRegisterPromoCodeRewardListener(promoCodeRewardListener);
        }
    }
    
    public static void registerPromoCodeRedeemStatusListener(AbstractPromoCodeProvider.PromoCodeRedeemStatusListener promoCodeRedeemStatusListener)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.registerPromoCodeRedeemStatusListener(promoCodeRedeemStatusListener);
        }
    }

    public static void unRegisterPromoCodeRedeemStatusListener(AbstractPromoCodeProvider.PromoCodeRedeemStatusListener promoCodeRedeemStatusListener)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.unRegisterPromoCodeRedeemStatusListener(promoCodeRedeemStatusListener);
        }
    }
    
    public static void registerPromoCodeGetGiftsListener(AbstractPromoCodeProvider.PromoCodeGetGiftsListener promoCodeGetGiftsListener)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.registerPromoCodeGetGiftsListener(promoCodeGetGiftsListener);
        }
    }

    public static void unRegisterPromoCodeGetGiftsListener(AbstractPromoCodeProvider.PromoCodeGetGiftsListener promoCodeGetGiftsListener)
    {
        if (promoCodeProvider != null)
        {
            promoCodeProvider.unRegisterPromoCodeGetGiftsListener(promoCodeGetGiftsListener);
        }
    }
    
    public static void promoCodeRedeemed(int promoCodeType, String userId)
    {
        // Only ever stores true; nothing in this class clears the flag.
        SharedPreferencesHelper.setBoolean(getRedeemKeyForUser(promoCodeType, userId), true);
    }
    
    public static boolean isPromoCodeRedeemed(int promoCodeType, String userId)
    {
        // Returns false for a pair never marked, and works even when the provider is
        // uninitialized.
        return SharedPreferencesHelper.getBoolean(getRedeemKeyForUser(promoCodeType, userId), false);
    }
    
    private static String getRedeemKeyForUser(int promoCodeType, String userId)
    {
        // A null userId is formatted as the text "null", so it gets its own key.
        return String.format(PROMO_CODE_REDEEMED_FOR_USER_ID, promoCodeType, userId);
    }

}
