/*
 * Static wrapper around the Flurry analytics agent. startSession picks the development or
 * production key from the debug flag and turns on verbose logging. Events can be logged plain,
 * timed, or with a parameter map. The map can also be built in shared static state: startHashMap
 * must run before addProperties, and logEventWithEventKey sends the map and clears it back to
 * null.
 */
package com.dordario.motiontennis;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryAgentWrapper {

    private static final String FLURRY_API_KEY_DEVELOPMENT = "YOUR_FLURRY_API_KEY_DEVELOPMENT";
    private static final String FLURRY_API_KEY_PRODUCTION = "YOUR_FLURRY_API_KEY_PRODUCTION";

    static Map<String, String> articleParams;

    public static void startSession(Context context, boolean isDebugging) {
        if(isDebugging) {
            FlurryAgent.onStartSession(context, FLURRY_API_KEY_DEVELOPMENT);
        } else {
            FlurryAgent.onStartSession(context, FLURRY_API_KEY_PRODUCTION);
        }

        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
    }

    public static void logEventWithParameters(String eventString, Map<String, String> articleParams){
        FlurryAgent.logEvent(eventString, articleParams);
    }

    public static void startHashMap(){
        articleParams = new HashMap<String,String>();
    }

    public static void addProperties(String key, String value){
        articleParams.put(key, value);
    }

    public static void logEventWithEventKey(String eventString){
        // With no map started, the event is dropped rather than sent without parameters.
        if(articleParams != null) {
            FlurryAgent.logEvent(eventString, articleParams);
            articleParams = null;
        }
    }

    public static void logEvent(String eventString){
        logEvent(eventString, false);
    }

    /**
     * A timed event (isTimed true) stays open until endTimedEvent is called with the same name.
     */
    public static void logEvent(String eventString,boolean isTimed){
        FlurryAgent.logEvent(eventString, isTimed);
    }

    public static void endTimedEvent(String eventName){
        FlurryAgent.endTimedEvent(eventName);
    }

    public static void endSession(Context context){
        FlurryAgent.onEndSession(context);
    }
}
