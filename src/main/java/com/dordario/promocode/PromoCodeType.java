/*
 * Promo-code kinds with the integer each sends to the server; the only one is 12.
 */
package com.dordario.promocode;

	public enum PromoCodeType {

	    REFERRAL_USERS(12);
	    
	    private int value;
	    
	    private PromoCodeType(int value){
	        this.value = value;
	    }
	    
	    public int getValue(){
	        return value;
	    }
	}
