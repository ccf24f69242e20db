/*
 * Persists server-reported redeem flags for one user. It expects a userId string and a
 * redeemStatus array of objects with promocodeType and isRedeemed. It stops early if either is
 * missing, and marks each pair whose flag is true through PromoCodeWrapper. False or malformed
 * entries write nothing, so an existing local flag is never cleared here.
 */
package com.dordario.motiontennis;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemStatusHandler
{
    private static final String REDEEM_STATUS = "redeemStatus";
    private static final String IS_REDEEMED = "isRedeemed";
    
    public RedeemStatusHandler(JSONObject redeemStatus)
    {
        String userId = redeemStatus.optString("userId", null);
        if (userId == null)
            return;
        
        JSONArray redeemStatusArray = redeemStatus.optJSONArray(REDEEM_STATUS);
        if (redeemStatusArray == null)
            return;
        
        int nRedeemStatus = redeemStatusArray.length();
        for (int i = 0; i < nRedeemStatus; i++)
        {
            int promoCodeType = 0;
            boolean isRedeemed = false;
            JSONObject jsonObject = redeemStatusArray.optJSONObject(i);
            if (jsonObject != null)
            {
                promoCodeType = jsonObject.optInt("promocodeType");
                isRedeemed = jsonObject.optBoolean(IS_REDEEMED);
            }
            if (isRedeemed)
            {
                PromoCodeWrapper.promoCodeRedeemed(promoCodeType, userId);
            }
        }
    }
}
