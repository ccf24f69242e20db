package com.dordario.motiontennis;

import org.json.JSONObject;

public class GiftReferralUser extends PromoCodeGift{

	private int giftCount = 1;
	private int life = 0;
	private int ticket = 0;

	private final static String LIFE_KEY = "life";
	private final static String TICKET_KEY = "ticket";

    /**
	 * 
	 * @param giftObject JSONObject with various gift descriptions. For now: life, ticket.
	 * @param giftCount The number of the gift times given.
	 */
	public GiftReferralUser(JSONObject giftObject, int giftCount){
		
		// Always overwrites the field default, so a count of 0 yields no lives or tickets.
		this.giftCount = giftCount;
		
		if(giftObject.has(LIFE_KEY)){
			// Amounts scale with the count, e.g. life 2 times count 3 gives 6; an absent key stays
			// 0.
			life = giftObject.optInt(LIFE_KEY) * this.giftCount;
		}
		if (giftObject.has(TICKET_KEY)){
			ticket = giftObject.optInt(TICKET_KEY) * this.giftCount;
		}
		
	}
	
	@Override
	public int getTicketCount(){
		
		return ticket;
		
	}
	
	@Override
	public int getLifeCount(){
		
		return life;
		
	}
}
