/*
 * Converts between OnlinePlayer objects and JSON in both directions, and builds the request body
 * used to search for opponents. Outgoing player objects use flat lowercase keys. Incoming player
 * objects use uppercase keys, where each value is itself an object holding a string under "S" or a
 * number under "N"; two private helpers unwrap those. On a JSONException, every public method
 * returns null instead of a partly built object, so callers must check for null.
 */
package com.dordario.motiontennis;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Builds a flat object from the player's getters. On Android's org.json, putting a null value
     * removes the key, so a getter that returns null leaves that key out instead of writing an
     * empty value.
     */
    public static JSONObject toJSon(OnlinePlayer source) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("uuid", source.getId());
            jsonObject.put("sessionid", source.getSessionId());
            jsonObject.put("difficulty", source.getDifficulty());
            jsonObject.put("fbid", source.getFbId());
            jsonObject.put("fbname", source.getFbName());
            jsonObject.put("googleid", source.getGoogleId());
            jsonObject.put("googlename", source.getGoogleName());
            jsonObject.put("country", source.getPlayerCountryCode());
            jsonObject.put("score", source.getScore());
            jsonObject.put("email", source.getEmailId());
            // The intervals are stored as the text from Arrays.toString, not as a JSONArray. For
            // example, {3, 5} becomes "[3, 5]". toOnlinePlayer reads this same text back by
            // parsing it as an array.
            jsonObject.put("scoreinterval", Arrays.toString(source.getScoreInterval()));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    /**
     * Wraps the adapter's map of users with sessions under "Playedids", together with this
     * device's id, the current difficulty, its best score and the number of players wanted.
     */
    public static JSONObject getJSonToSearchOpponents(int playersNeeded, Context context) {
        RoloDatabaseAdapter roloDatabaseAdapter = RoloDatabaseAdapter.getinstance(context);
        JSONObject jsonObject = null;
        // This conversion sits outside the try block. The method swaps in returnObject only after
        // every put has succeeded.
        jsonObject = new JSONObject(roloDatabaseAdapter.getUniqueUsersWithSessions());
        try {
            JSONObject returnObject = new JSONObject();
            // putOpt skips the entry when the value is null, whereas put would throw.
            returnObject.putOpt("Playedids", jsonObject);
            returnObject.put("uuid", MixPanelWrapper.getMixpanelUniqueId());
            returnObject.put("difficulty", ModeManager.getCurrentDifficulty());
            returnObject.put("score", OnlineMaxScore.getInstance().getMaxScoreForCurrentDifficulty());
            returnObject.put("Number_of_players", playersNeeded);
            Log.d("DPTVC", "****   " + returnObject.toString());
            jsonObject = returnObject;
        } catch (JSONException e) {
            jsonObject = null;
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A key that is absent leaves the player's default for that field. A key that is present but
     * whose value is not an object makes getJSONObject throw, which turns the whole result into
     * null.
     */
    public static OnlinePlayer toOnlinePlayer(JSONObject source, GodController mGodController) {
        OnlinePlayer player = null;
        try {
            player = new OnlinePlayer(mGodController, false);
            if (source.has("UUID")) {
                player.setId(getStringValuefromJsonObject(source.getJSONObject("UUID")));
            }
            if (source.has("COUNTRY")) {
                player.setPlayerCountryCode(getStringValuefromJsonObject(source.getJSONObject("COUNTRY")));
                // The country name is looked up from the same unwrapped code. If "S" is missing,
                // the code passed to the lookup is "".
                player.setPlayerCountryName(mGodController.getCountryNameForCountryCode(getStringValuefromJsonObject(source.getJSONObject("COUNTRY"))));
            }
            if (source.has("DIFFICULTY")) {
                player.setDifficulty(getIntfromJsonObject(source.getJSONObject("DIFFICULTY")));
            }
            if (source.has("FB_ID")) {
                player.setFbId(getStringValuefromJsonObject(source.getJSONObject("FB_ID")));
            }
            if (source.has("FB_NAME")) {
                player.setFbName(getStringValuefromJsonObject(source.getJSONObject("FB_NAME")));
            }
            if (source.has("GOOGLE_ID")) {
                player.setGoogleId(getStringValuefromJsonObject(source.getJSONObject("GOOGLE_ID")));
            }
            if (source.has("GOOGLE_NAME")) {
                player.setGoogleName(getStringValuefromJsonObject(source.getJSONObject("GOOGLE_NAME")));
            }
            if (source.has("EMAILID")) {
                player.setEmailId(getStringValuefromJsonObject(source.getJSONObject("EMAILID")));
            }
            if (source.has("SESSIONID")) {
                player.setSessionId(getIntfromJsonObject(source.getJSONObject("SESSIONID")));
            }
            if (source.has("SCORE_INTERVAL")) {
                JSONObject score_interval_object = source.getJSONObject("SCORE_INTERVAL");
                if (score_interval_object.has("S")) {
                    // The "S" string is parsed as an array, and its positions become the interval
                    // indices. For example, "[3, 5]" adds 3 at index 0 and 5 at index 1.
                    JSONArray score_interval = new JSONArray(score_interval_object.getString("S"));
                    for (int i = 0; i < score_interval.length(); i++) {
                        player.addPointsToArrayIntervalList(i, score_interval.getInt(i));
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            player = null;
        }

        return player;
    }

    /**
     * Returns "" both when "S" is absent and when it cannot be read, so callers cannot tell a
     * missing value from an empty one.
     */
    private static String getStringValuefromJsonObject(JSONObject source) {
        String value = "";
        try {
            if (source.has("S")) {
                value = source.getString("S");
            }
        } catch (JSONException e) {
            value = "";
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns 0 when "N" is absent or cannot be read as an int. getInt also accepts a numeric
     * string, so "7" yields 7.
     */
    private static int getIntfromJsonObject(JSONObject source) {
        int value;
        try {
            if (source.has("N")) {
                value = source.getInt("N");
            } else {
                value = 0;
            }
        } catch (JSONException e) {
            value = 0;
            e.printStackTrace();
        }
        return value;
    }

}
