/*
 * Credits rewards owed to a user whose code others redeemed. It walks an outer array of objects,
 * each holding a rewards array of entries with promocodeType and a reward object that has
 * rewardCount and a gift. Referral gifts are summed into the totals, and tickets are credited once
 * at the end. For example, two referral rewards whose GiftReferralUser reports 5 tickets each lead
 * to a single ticketsEarned(10). Non-referral or malformed entries add nothing.
 */
package com.dordario.motiontennis;

import com.dordario.promocode.PromoCodeType;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardGiftHandler extends PromoCodeGiftHandler
{
    PromoCodeGift promoCodeGifts = null;
    int totalTicketCount = 0;
    int totalLifeCount = 0;
    
    public RewardGiftHandler(JSONArray rewards)
    {
        int nRewards = rewards.length();
        for (int i = 0; i < nRewards; i++)
        {            
            JSONObject jsonObject = rewards.optJSONObject(i);
            if (jsonObject != null)
            {
                JSONArray rewardsArray = jsonObject.optJSONArray("rewards");              
                if (rewardsArray != null)
                {
                    for (int j = 0; j < rewardsArray.length(); j++)
                    {
                        int promoCodeType = 0;
                        JSONObject reward = null;
                        int rewardCount = 0;
                        JSONObject gift = null;
                        
                        JSONObject rewardObject = rewardsArray.optJSONObject(j);
                        if (rewardObject != null)
                        {
                            promoCodeType = rewardObject.optInt("promocodeType");
                            reward = rewardObject.optJSONObject("reward");
                        }
                        if (reward != null)
                        {
                            // A missing rewardCount reads as 0 and is passed on to
                            // GiftReferralUser and Mixpanel as 0.
                            rewardCount = reward.optInt("rewardCount");
                            gift = reward.optJSONObject("gift");
                        }
                        if (gift != null)
                        {
                            unwrapGift(promoCodeType, rewardCount,gift);
                        }
                    }
                }
            }
        }
        // Called once after the whole array has been summed, even when the total is 0.
        incrementTicket();
        incrementLife();
    }
    
    private void unwrapGift(int promoCodeType, int rewardCount, JSONObject giftObject)
    {
        PromoCodeGift promoCodeGifts = null;
        if (promoCodeType == PromoCodeType.REFERRAL_USERS.getValue())
        {
            MixPanelWrapper.incrementRedeemCountToUserProperties(rewardCount);
            promoCodeGifts = new GiftReferralUser(giftObject,rewardCount);
        }

        if (promoCodeGifts != null)
        {
            // Accumulates across calls, so the totals cover every referral reward in the response.
            totalTicketCount += promoCodeGifts.getTicketCount();
            totalLifeCount += promoCodeGifts.getLifeCount();
        }
    }

    public void incrementTicket()
    {
        // Adds the summed tickets and mirrors the amount into Mixpanel user properties.
        TicketManager.getInstance().ticketsEarned(totalTicketCount);
        MixPanelWrapper.incrementFreeTicketsCountToUserProperties(totalTicketCount);
    }
    
    public void incrementLife()
    {
        
    }
}
