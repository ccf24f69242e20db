/*
 * Keeps a persisted tally of online-match tries per level and reports it as a string. The current
 * level's count and a string of finished levels are stored separately in shared preferences.
 * incrementTrackRecordForCurrentLevel bumps the count, while initializeNewLevel folds that count
 * plus "|" into the string and resets the count. Both pass the stored string plus the current
 * count to MixPanelWrapper, so "3|" with a count of 1 becomes "3|1".
 */
package com.dordario.motiontennis;

import com.dordario.strings.SharedPreferencesHelper;

public class OnlineMatchTrackRecord {
	private static final String ONLINE_MATCH_TRACK_RECORD = "ONLINE_MATCH_TRACK_RECORD";	
	private static final String ONLINE_MATCH_TRACK_RECORD_LEVEL_SEPERATOR = "|";
	private static final String ONLINE_MATCH_TRACK_RECORD_CURRENT_LEVEL = "ONLINE_MATCH_TRACK_RECORD_CURRENT_LEVEL";
	private static final int ONLINE_MATCH_TRACK_RECORD_CURRENT_LEVEL_DEFAULT_VALUE = 0;
	
	private static String getTrackRecord() {
		return SharedPreferencesHelper.getString(ONLINE_MATCH_TRACK_RECORD, "");
	}
	
	private static void setTrackRecord(String record) {
		SharedPreferencesHelper.setString(ONLINE_MATCH_TRACK_RECORD,
				record);
	}
	
	/**
	 * Total number of tries for current level
	 */
	private static int getTrackRecordForCurrentLevel() {
		return SharedPreferencesHelper.getInt(ONLINE_MATCH_TRACK_RECORD_CURRENT_LEVEL,
				ONLINE_MATCH_TRACK_RECORD_CURRENT_LEVEL_DEFAULT_VALUE);
	}
	
	private static void setTrackRecordForCurrentLevel(int noOfTries) {
		SharedPreferencesHelper.setInt(ONLINE_MATCH_TRACK_RECORD_CURRENT_LEVEL,
				noOfTries);
	}
	
	public static void incrementTrackRecordForCurrentLevel() {
		int noOfTries = getTrackRecordForCurrentLevel() + 1;
		setTrackRecordForCurrentLevel(noOfTries);
		
		// The combined string is only sent, not saved; only initializeNewLevel writes the stored
		// record.
		String finalTrackRecord = getTrackRecord() + getTrackRecordForCurrentLevel();
		setTrackRecordToMixPanel(finalTrackRecord);
	}
	
	public static void initializeNewLevel() {
		String finalTrackRecord = getTrackRecord() + getTrackRecordForCurrentLevel() + ONLINE_MATCH_TRACK_RECORD_LEVEL_SEPERATOR;
		// The reset comes after the string is built, because building it reads the old count.
		setTrackRecordForCurrentLevel(0);
		setTrackRecord(finalTrackRecord);
		setTrackRecordToMixPanel(getTrackRecord());
	}

	private static void setTrackRecordToMixPanel(String finalTrackRecord) {
		MixPanelWrapper.registerOnlineTrackRecordAsPeopelProperty(finalTrackRecord);
	}
}
