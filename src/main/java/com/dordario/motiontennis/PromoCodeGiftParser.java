/*
 * Reads server gift definitions and updates the ticket amounts PromoCodeWrapper shows in promo
 * texts. Each array entry is an object with promocodeType and a gift object holding optional
 * redeemingUser and sharingUser objects. For referral entries, each present object becomes a
 * GiftReferralUser with count 1, and its ticket count overwrites FREE_TICKETS_REDEEM or
 * FREE_TICKETS_REWARD. Malformed entries leave both users null and change nothing. A later
 * referral entry overwrites an earlier one.
 */
package com.dordario.motiontennis;

import com.dordario.promocode.PromoCodeType;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoCodeGiftParser
{
    private static String REDEEMING_USER_KEY = "redeemingUser";
    private static String SHARING_USER_KEY = "sharingUser";
    private static int DEFAULT_GIFT_COUNT = 1;
    
    public PromoCodeGiftParser (JSONArray gifts)
    {     
        int nGifts = gifts.length();
        for (int i = 0; i < nGifts; i++)
        {
            int promoCodeType = 0;
            JSONObject gift = null;
            JSONObject redeemingUser = null;
            JSONObject sharingUser = null;
            
            JSONObject jsonObject = gifts.optJSONObject(i);
            if (jsonObject != null)
            {
                promoCodeType = jsonObject.optInt("promocodeType");
                gift = jsonObject.optJSONObject("gift");
            }
            if (gift != null)
            {
                redeemingUser = gift.optJSONObject(REDEEMING_USER_KEY);
                sharingUser = gift.optJSONObject(SHARING_USER_KEY);
            }
            if (promoCodeType == PromoCodeType.REFERRAL_USERS.getValue())
            {
                if (redeemingUser != null)
                {
                    PromoCodeGift promoCodeGift = new GiftReferralUser(redeemingUser, DEFAULT_GIFT_COUNT);
                    PromoCodeWrapper.FREE_TICKETS_REDEEM = promoCodeGift.getTicketCount();
                }
                if (sharingUser != null)
                {
                    PromoCodeGift promoCodeGift = new GiftReferralUser(sharingUser, DEFAULT_GIFT_COUNT);
                    PromoCodeWrapper.FREE_TICKETS_REWARD = promoCodeGift.getTicketCount();
                }
            }   
        }   
    }
}
