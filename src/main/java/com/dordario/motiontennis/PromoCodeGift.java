/*
 * Abstract source of ticket and life counts for a promo code gift.
 */
package com.dordario.motiontennis;

public abstract class PromoCodeGift
{    
    public abstract int getTicketCount();
    
    public abstract int getLifeCount();
}
