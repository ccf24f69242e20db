/*
 * Credits the gift a user receives for redeeming a code. Only referral codes build a gift, with
 * count 1, and also record the code as a Mixpanel property. The constructor copies the gift's
 * totals and credits the tickets at once. For any other type the totals stay 0, and
 * ticketsEarned(0) is still called.
 */
package com.dordario.motiontennis;

import com.dordario.promocode.PromoCodeType;

import org.json.JSONObject;

public class RedeemGiftHandler extends PromoCodeGiftHandler
{
    PromoCodeGift promoCodeGifts = null;
    private static int DEFAULT_REDEEM_GIFT_COUNT = 1;
    int totalTicketCount = 0;
    int totalLifeCount = 0;
    
    public RedeemGiftHandler(JSONObject redeemUser, int promoCodeType, String promoCode)
    {
        if (promoCodeType == PromoCodeType.REFERRAL_USERS.getValue())
        {
            // mixpanel
            MixPanelWrapper.registerRedeemedCodeAsPeopleProperty(promoCode);           
            promoCodeGifts = new GiftReferralUser(redeemUser,DEFAULT_REDEEM_GIFT_COUNT);
        }

        if (promoCodeGifts != null)
        {
            totalTicketCount = promoCodeGifts.getTicketCount();
            totalLifeCount = promoCodeGifts.getLifeCount();
        }
        incrementTicket();
        incrementLife();
    }
    
    public void incrementTicket()
    {
       
        // Adds the tickets and mirrors the same amount into Mixpanel user properties.
        TicketManager.getInstance().ticketsEarned(totalTicketCount);
        MixPanelWrapper.incrementFreeTicketsCountToUserProperties(totalTicketCount);
    }
    
    public void incrementLife()
    {
        
    }

}
