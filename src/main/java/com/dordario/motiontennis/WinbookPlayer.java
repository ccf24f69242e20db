/*
 * Holds one player's Facebook id, Google id and country code, any of which may be null; an entry
 * with all three null marks a blank slot in the winbook rows.
 */
package com.dordario.motiontennis;

public class WinbookPlayer
{
	String facebookId = null;
	String googleId = null;
	String countryCode = null;
	
	public WinbookPlayer(String facebookId, String googleId, String playerCountryCode)
	{
		this.facebookId = facebookId;
		this.googleId = googleId;
		this.countryCode = playerCountryCode;
	}
	
	public String getFacebookId()
	{
		return facebookId;
	}
	
	public String getGoogleId()
	{
		return googleId;
	}
	
	public String getPlayerCountryCode()
	{
		return countryCode;
	}
	
}
