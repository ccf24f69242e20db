/*
 * Keeps the game's server endpoints, in-app ticket prices, rewarded-ad ticket counts and ad
 * network priorities. Each value is held as a preference key paired with a built-in default.
 * Readers such as getURL and getIapPrice return the stored value when one exists and the default
 * otherwise. setAllURLs downloads an XML file on a background thread, writes each recognised value
 * into SharedPreferencesHelper under its key, and pushes fresh priority maps to
 * InterstitialAdManager. When the class loads, a static block builds priority maps from stored or
 * default values and hands them to the same manager, so ads have an order before any download
 * finishes.
 */
package com.dordario.motiontennis;

import com.dordario.strings.SharedPreferencesHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.javatuples.Pair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServerData {
    /**
     * Address of the XML document that setAllURLs fetches; its service, iap, rewards and ad
     * network elements feed the preference store.
     */
    private static String AMAZON_WEB_SERVICE_S3 = "https://resource.studio.example/motiontennis/android/v1.0/game_essentials/url-gameinfo.xml";
    /**
     * Sentinel that setAllURLs uses when the response has no content stream; a downloaded body
     * whose whole text equals it is skipped the same way.
     */
    private static String ERROR="error";

    //Elements
    private static String SERVICE="service";
    /**
     * Tag and attribute names looked up in the downloaded XML. ID is the attribute matched against
     * the maps' keys, and URL, PRICE, PRIORITY and TICKET name the child element whose text is
     * read.
     */
    private static String IAP="iap";
    private static String AD_NETWORK="adNetwork";
    private static String REWARDED_AD_NETWORK="rewardedAdNetwork";
    private static String HOUSE_AD_NETWORK="houseAdNetwork";
    private static String ID="id";
    private static String URL="url";
    private static String PRICE="price";
    private static String PRIORITY="priority";
    private static String REWARDS="rewards";
    private static String TICKET="ticket";

    //Codes
    public static String ID_GET_USER = "getuser";
    /**
     * Public ids passed to getURL and matched against a service element's id attribute; each one
     * is a key of keyURLs.
     */
    public static String ID_PUT_USER = "putuser";
    public static String ID_VERSION_CHECK = "versioncheck";
    public static String	ID_GET_COUNTRY_CODE = "getCountryCode";
    public static String	ID_INSERT_GOOGLE_PLUS = "insertgoogleplus";
    public static String	ID_INSERT_FACEBOOK = "insertfacebook";
    public static String	ID_INSERT_EMAIL = "insertemail";
    public static String	ID_DEATH_WISH = "deathwish";
    public static String	ID_MIRACAST_HELP = "miracasthelp";
    public static String	ID_GET_PROMO_CODE_BASE_URL = "promocodebaseurl";

    /**
     * Ids for getIapPrice, matched against iap elements; each one is a key of keyIAPPrices.
     */
    public static String ID_ONLINE_TICKET_1 = "onlineTicket1";
    public static String ID_ONLINE_TICKET_2 = "onlineTicket2";
    public static String ID_ONLINE_TICKET_3 = "onlineTicket3";
    public static String ID_ONLINE_TICKET_4 = "onlineTicket4";

    /**
     * Ad network ids. One id can sit in several priority maps: ID_AD_CHARTBOOST is a key of
     * keyAdPriority, keyRewardedAdPriority and keyHouseAdPriority, each with its own stored value.
     */
    public static String ID_AD_ADMOB = "admob";
    public static String ID_AD_CHARTBOOST = "chartboost";
    public static String ID_AD_INMOBI = "inmobi";
    public static String ID_AD_UNITY = "unityads";

    /**
     * Id for getRewardedFreeTickets, matched against rewards elements.
     */
    public static String ID_FREE_TICKETS_REWARDED_ADS = "rewardedads";

    //Value Keys
    private static String	GET_ONLINE_OPPONENTS_FROM_SERVER	= "GET_ONLINE_OPPONENTS_FROM_SERVER";
    /**
     * Preference keys under which downloaded values are stored. If one is renamed, values saved
     * under the old key are no longer found and the default comes back.
     */
    private static String	PUT_ONLINE_SCORE_ON_SERVER		= "PUT_ONLINE_SCORE_ON_SERVER";
    private static String	GET_VERSION_AVAILABLE			= "GET_VERSION_AVAILABLE";
    private static String	GET_COUNTRY_CODE				= "GET_COUNTRY_CODE";
    private static String	INSERT_INTO_GOOGLE_PLUS			= "INSERT_INTO_GOOGLE_PLUS";
    private static String	INSERT_INTO_FACEBOOK			= "INSERT_INTO_FACEBOOK";
    private static String	INSERT_INTO_EMAIL				= "INSERT_INTO_EMAIL";
    private static String	GET_DEATH_WISH_VERSION			= "GET_DEATH_WISH_VERSION";
    private static String	GET_MIRACAST_HELP				= "GET_MIRACAST_HELP";
    private static String	GET_PROMO_CODE_BASE_URL			= "GET_PROMO_CODE_BASE_URL";
    
    private static String	ONLINE_IAP_TICKET_1_PRICE			= "ONLINE_IAP_TICKET_1_PRICE";
    private static String	ONLINE_IAP_TICKET_2_PRICE			= "ONLINE_IAP_TICKET_2_PRICE";
    private static String	ONLINE_IAP_TICKET_3_PRICE			= "ONLINE_IAP_TICKET_3_PRICE";
    private static String	ONLINE_IAP_TICKET_4_PRICE			= "ONLINE_IAP_TICKET_4_PRICE";

    private static String	AD_PRIORITY_ADMOB = "AD_PRIORITY_ADMOB";
    private static String	AD_PRIORITY_CHARTBOOST = "AD_PRIORITY_CHARTBOOST";
    private static String	AD_PRIORITY_INMOBI = "AD_PRIORITY_INMOBI";

    private static String	AD_REWARDED_PRIORITY_CHARTBOOST = "AD_REWARDED_PRIORITY_CHARTBOOST";
    private static String	AD_REWARDED_PRIORITY_UNITY = "AD_REWARDED_PRIORITY_UNITY";

    private static String	AD_HOUSE_PRIORITY_CHARTBOOST = "AD_HOUSE_PRIORITY_CHARTBOOST";

    private static String	REWARDED_ADS_FREE_TICKETS = "REWARDED_ADS_FREE_TICKETS";


    //Default Values
    private static String	DEFAULT_GET_ONLINE_OPPONENTS_FROM_SERVER	= "http://api.studio.example/api/v0.1/game/MOA/get/user";
    /**
     * Values returned when nothing is stored under the matching preference key.
     */
    private static String	DEFAULT_PUT_ONLINE_SCORE_ON_SERVER			= "http://api.studio.example/api/v0.1/game/MOA/put/user";
    private static String	DEFAULT_GET_VERSION_AVAILABLE				= "http://www.studio.example/versionCheck/versionCheck.php";
    private static String	DEFAULT_GET_COUNTRY_CODE					= "http://api.studio.example/api/v0.1/game/Common/get/countryCode";
    private static String	DEFAULT_INSERT_INTO_GOOGLE_PLUS				= "http://www.studio.example/moa/InsertGPlusUser.php";
    private static String	DEFAULT_INSERT_INTO_FACEBOOK				= "http://www.studio.example/moa/InsertFbUser.php";
    private static String	DEFAULT_INSERT_INTO_EMAIL					= "http://www.studio.example/moa/InsertEmailAddess.php";	
    private static String	DEFAULT_GET_DEATH_WISH_VERSION				= "http://www.studio.example/versionCheck/deathWish.php";
    private static String	DEFAULT_MIRACAST_HELP						= "http://www.studio.example/miracastHelp/";
    private static String	DEFAULT_GET_PROMO_CODE_BASE_URL				= "http://api.studio.example/api/v0.1/Common/StudioPC";
        
    /**
     * Default prices are kept as text and returned as they are by getIapPrice.
     */
    private static String	DEFAULT_ONLINE_IAP_TICKET_1_PRICE			= "0.99";
    private static String	DEFAULT_ONLINE_IAP_TICKET_2_PRICE			= "4.99";
    private static String	DEFAULT_ONLINE_IAP_TICKET_3_PRICE			= "9.99";
    private static String	DEFAULT_ONLINE_IAP_TICKET_4_PRICE			= "19.99";

    /**
     * Priority defaults are text but go through Integer.valueOf before use, so they must stay
     * decimal integers. Within one map they must also differ, since the static block uses the
     * priority as a map key and a repeat would drop a network.
     */
    private static String	DEFAULT_AD_PRIORITY_ADMOB			= "1";
    private static String	DEFAULT_AD_PRIORITY_CHARTBOOST		= "2";
    private static String	DEFAULT_AD_PRIORITY_INMOBI			= "3";

    private static String	DEFAULT_AD_REWARDED_PRIORITY_CHARTBOOST = "1";
    private static String	DEFAULT_AD_REWARDED_PRIORITY_UNITY = "2";

    private static String	DEFAULT_AD_HOUSE_PRIORITY_CHARTBOOST = "1";

    /**
     * Default ticket count, parsed to int by getRewardedFreeTickets.
     */
    private static String	DEFAULT_REWARDED_ADS_FREE_TICKETS = "1";


    /**
     * Maps each public id to a pair of preference key (value0) and default (value1). getURL reads
     * both, and setAllURLs writes under value0 only for ids found here.
     */
    public static final Map<String, Pair<String, String>> keyURLs = new HashMap<String, Pair<String, String>>();

    static {
        keyURLs.put(ID_GET_USER, Pair.with(GET_ONLINE_OPPONENTS_FROM_SERVER, DEFAULT_GET_ONLINE_OPPONENTS_FROM_SERVER));
        keyURLs.put(ID_PUT_USER, Pair.with(PUT_ONLINE_SCORE_ON_SERVER, DEFAULT_PUT_ONLINE_SCORE_ON_SERVER));
        keyURLs.put(ID_VERSION_CHECK, Pair.with(GET_VERSION_AVAILABLE, DEFAULT_GET_VERSION_AVAILABLE));
        keyURLs.put(ID_GET_COUNTRY_CODE, Pair.with(GET_COUNTRY_CODE, DEFAULT_GET_COUNTRY_CODE));
        keyURLs.put(ID_INSERT_GOOGLE_PLUS, Pair.with(INSERT_INTO_GOOGLE_PLUS, DEFAULT_INSERT_INTO_GOOGLE_PLUS));
        keyURLs.put(ID_INSERT_FACEBOOK, Pair.with(INSERT_INTO_FACEBOOK, DEFAULT_INSERT_INTO_FACEBOOK));
        keyURLs.put (ID_INSERT_EMAIL, Pair.with(INSERT_INTO_EMAIL, DEFAULT_INSERT_INTO_EMAIL));
        keyURLs.put(ID_DEATH_WISH, Pair.with(GET_DEATH_WISH_VERSION, DEFAULT_GET_DEATH_WISH_VERSION));
        keyURLs.put(ID_MIRACAST_HELP, Pair.with(GET_MIRACAST_HELP, DEFAULT_MIRACAST_HELP));
        keyURLs.put(ID_GET_PROMO_CODE_BASE_URL, Pair.with(GET_PROMO_CODE_BASE_URL, DEFAULT_GET_PROMO_CODE_BASE_URL));
    }

    /**
     * Same layout as keyURLs, for ticket prices read by getIapPrice and filled from iap elements.
     */
    public static final Map<String, Pair<String, String>> keyIAPPrices = new HashMap<String, Pair<String, String>>();

    static {
        keyIAPPrices.put(ID_ONLINE_TICKET_1, Pair.with(ONLINE_IAP_TICKET_1_PRICE, DEFAULT_ONLINE_IAP_TICKET_1_PRICE));
        keyIAPPrices.put(ID_ONLINE_TICKET_2, Pair.with(ONLINE_IAP_TICKET_2_PRICE, DEFAULT_ONLINE_IAP_TICKET_2_PRICE));
        keyIAPPrices.put(ID_ONLINE_TICKET_3, Pair.with(ONLINE_IAP_TICKET_3_PRICE, DEFAULT_ONLINE_IAP_TICKET_3_PRICE));
        keyIAPPrices.put(ID_ONLINE_TICKET_4, Pair.with(ONLINE_IAP_TICKET_4_PRICE, DEFAULT_ONLINE_IAP_TICKET_4_PRICE));
    }

    /**
     * Interstitial priority entries; its key set decides which networks get an order at class
     * load.
     */
    public static final Map<String, Pair<String, String>> keyAdPriority = new HashMap<String, Pair<String, String>>();

    static {
        keyAdPriority.put(ID_AD_ADMOB, Pair.with(AD_PRIORITY_ADMOB, DEFAULT_AD_PRIORITY_ADMOB));
        keyAdPriority.put(ID_AD_CHARTBOOST, Pair.with(AD_PRIORITY_CHARTBOOST, DEFAULT_AD_PRIORITY_CHARTBOOST));
        keyAdPriority.put(ID_AD_INMOBI, Pair.with(AD_PRIORITY_INMOBI, DEFAULT_AD_PRIORITY_INMOBI));
    }

    /**
     * Rewarded-ad priority entries, stored under preference keys separate from keyAdPriority's.
     */
    public static final Map<String, Pair<String, String>> keyRewardedAdPriority = new HashMap<String, Pair<String, String>>();

    static {
        keyRewardedAdPriority.put(ID_AD_CHARTBOOST, Pair.with(AD_REWARDED_PRIORITY_CHARTBOOST, DEFAULT_AD_REWARDED_PRIORITY_CHARTBOOST));
        keyRewardedAdPriority.put(ID_AD_UNITY, Pair.with(AD_REWARDED_PRIORITY_UNITY, DEFAULT_AD_REWARDED_PRIORITY_UNITY));
    }

    /**
     * House-ad priority entry, with its own preference key.
     */
    public static final Map<String, Pair<String, String>> keyHouseAdPriority = new HashMap<String, Pair<String, String>>();

    static {
        keyHouseAdPriority.put(ID_AD_CHARTBOOST, Pair.with(AD_HOUSE_PRIORITY_CHARTBOOST, DEFAULT_AD_HOUSE_PRIORITY_CHARTBOOST));
    }

    /**
     * Ticket reward entries; their stored value is an int written with setInt.
     */
    public static final Map<String, Pair<String, String>> keyRewards = new HashMap<String, Pair<String, String>>();

    static {
        keyRewards.put(ID_FREE_TICKETS_REWARDED_ADS, Pair.with(REWARDED_ADS_FREE_TICKETS, DEFAULT_REWARDED_ADS_FREE_TICKETS));
    }

    // Hand the stored (or default) priorities to the ad manager
    static {
        // Static initialisers run in source order, so this block must stay below the maps it
        // reads, or its loops would see empty maps. Each map is keyed by priority: with the
        // defaults 1, 2 and 3 it becomes 1 → ID_AD_ADMOB's id, 2 → ID_AD_CHARTBOOST's, 3 →
        // ID_AD_INMOBI's. If two networks share a stored priority, only the one iterated last is
        // kept.
        HashMap<Integer, String> adPriorityMap = new HashMap<Integer, String>();
        for (Map.Entry<String, Pair<String, String>> entry : keyAdPriority.entrySet()) {
            adPriorityMap.put(getAdsPriority(entry.getKey()), entry.getKey());
        }
        InterstitialAdManager.updatePriorities(adPriorityMap);

        HashMap<Integer, String> rewardedAdPriorityMap = new HashMap<Integer, String>();
        for (Map.Entry<String, Pair<String, String>> entry : keyRewardedAdPriority.entrySet()) {
            rewardedAdPriorityMap.put(getRewardedAdsPriority(entry.getKey()), entry.getKey());
        }
        InterstitialAdManager.updateRewardedAdPriorities(rewardedAdPriorityMap);

        HashMap<Integer, String> houseAdPriorityMap = new HashMap<Integer, String>();
        for (Map.Entry<String, Pair<String, String>> entry : keyHouseAdPriority.entrySet()) {
            houseAdPriorityMap.put(getHouseAdsPriority(entry.getKey()), entry.getKey());
        }
        InterstitialAdManager.updateHouseAdPriorities(houseAdPriorityMap);
    }

    /**
     * Starts one background thread and returns at once, with no way for the caller to wait. Reads
     * made meanwhile see the previously stored or default values. Failures are printed and
     * swallowed, and values written before a failure stay stored.
     */
    public static void setAllURLs() {
        Thread t = new Thread(new Runnable(){
            public void run() {
                try {
                    // A new client is built on every call, inside the thread, so the request never
                    // runs on the caller's thread.
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet  httpGet = new HttpGet(AMAZON_WEB_SERVICE_S3);
                    HttpResponse  httpResponse = httpclient.execute(httpGet);
                    InputStream inputStream  = httpResponse.getEntity().getContent();
                    String resultString;
                    if (inputStream != null) {
                        resultString = convertInputStreamToString(inputStream);
                    } else {
                        resultString  = ERROR;
                    }
                    // A missing stream or an empty body leaves every stored value as it was.
                    if (!resultString.equals(ERROR) && !resultString.isEmpty()) {
                        // The joined text is re-encoded as UTF-8 bytes so DocumentBuilder can
                        // parse it from a stream.
                        InputStream in = new ByteArrayInputStream(resultString.getBytes("UTF-8"));
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        // Don't resolve entities or DOCTYPEs from downloaded XML
                        factory.setExpandEntityReferences(false);
                        try {
                            // A parser without this feature throws ParserConfigurationException.
                            // It is ignored, so parsing still goes ahead with entity expansion
                            // off.
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException e) {
                            // Feature not supported by this parser
                        }
                        DocumentBuilder builder = null;
                        Document dom = null;
                        try {
                            builder = factory.newDocumentBuilder();
                            dom = builder.parse(in);
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        } catch (SAXException e) {
                            e.printStackTrace();
                        }
                        // dom stays null when the builder can't be made or the XML is malformed,
                        // and then nothing is stored.
                        if (dom != null) {
                            NodeList servicelist = dom.getElementsByTagName(SERVICE);
                            for(int itr = 0; itr < servicelist.getLength() ; itr++) {
                                Node node = servicelist.item(itr);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElement = (Element) node;
                                    if (keyURLs.containsKey(eElement.getAttribute(ID))) {
                                        // Only the first url child is read. A service element
                                        // without one makes item(0) return null, and the
                                        // NullPointerException caught below ends the whole update,
                                        // skipping every later element and section.
                                        SharedPreferencesHelper.setString(keyURLs.get(eElement.getAttribute(ID)).getValue0(), eElement.getElementsByTagName(URL).item(0).getTextContent());
                                    }
                                }
                            }
                            NodeList iaplist = dom.getElementsByTagName(IAP);
                            for(int itr = 0; itr < iaplist.getLength() ; itr++) {
                                Node node = iaplist.item(itr);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElement = (Element) node;
                                    if (keyIAPPrices.containsKey(eElement.getAttribute(ID))) {
                                        // Prices are stored as text without parsing.
                                        SharedPreferencesHelper.setString(keyIAPPrices.get(eElement.getAttribute(ID)).getValue0(), eElement.getElementsByTagName(PRICE).item(0).getTextContent());
                                    }
                                }
                            }
                            NodeList rewardsList = dom.getElementsByTagName(REWARDS);
                            for(int itr = 0; itr < rewardsList.getLength() ; itr++) {
                                Node node = rewardsList.item(itr);
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    Element eElement = (Element) node;
                                    if (keyRewards.containsKey(eElement.getAttribute(ID))) {
                                        // The ticket text must be a decimal integer: a rewards
                                        // element with id rewardedads and ticket text 3 stores 3
                                        // under REWARDED_ADS_FREE_TICKETS. Non-numeric text throws
                                        // NumberFormatException, which is caught below, so the
                                        // three ad priority sections never run.
                                        SharedPreferencesHelper.setInt(keyRewards.get(eElement.getAttribute(ID)).getValue0(), Integer.valueOf(eElement.getElementsByTagName(TICKET).item(0).getTextContent()));
                                    }
                                }
                            }

                            NodeList adNetworkList = dom.getElementsByTagName(AD_NETWORK);
                            // A section absent from the download leaves the priorities set at
                            // class load untouched.
                            if (adNetworkList.getLength() > 0) {
                                HashMap<Integer, String> priorityMap = new HashMap<Integer, String>();
                                for(int itr = 0; itr < adNetworkList.getLength() ; itr++) {
                                    Node node = adNetworkList.item(itr);
                                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                                        Element eElement = (Element) node;
                                        if (keyAdPriority.containsKey(eElement.getAttribute(ID))) {
                                            // An adNetwork element whose id matches ID_AD_ADMOB
                                            // and whose priority text is 2 stores 2 under
                                            // AD_PRIORITY_ADMOB, so the static block starts from
                                            // that order on the next class load.
                                            SharedPreferencesHelper.setInt(keyAdPriority.get(eElement.getAttribute(ID)).getValue0(), Integer.valueOf(eElement.getElementsByTagName(PRIORITY).item(0).getTextContent()));
                                        }
                                        // Runs for every adNetwork element, including ids absent
                                        // from keyAdPriority, so the manager can receive networks
                                        // that have no stored priority. On equal priorities the
                                        // later element in document order overwrites the earlier
                                        // one.
                                        priorityMap.put(Integer.valueOf(eElement.getElementsByTagName(PRIORITY).item(0).getTextContent()), eElement.getAttribute(ID));
                                    }
                                }
                                // The map holds only the networks listed in the download, not the
                                // ones built at class load.
                                InterstitialAdManager.updatePriorities(priorityMap);
                            }

                            NodeList rewardedAdNetworkList = dom.getElementsByTagName(REWARDED_AD_NETWORK);
                            if (rewardedAdNetworkList.getLength() > 0) {
                                // Same storing and mapping as the adNetwork section, checked
                                // against keyRewardedAdPriority.
                                HashMap<Integer, String> priorityMap = new HashMap<Integer, String>();
                                for(int itr = 0; itr < rewardedAdNetworkList.getLength() ; itr++) {
                                    Node node = rewardedAdNetworkList.item(itr);
                                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                                        Element eElement = (Element) node;
                                        if (keyRewardedAdPriority.containsKey(eElement.getAttribute(ID))) {
                                            SharedPreferencesHelper.setInt(keyRewardedAdPriority.get(eElement.getAttribute(ID)).getValue0(), Integer.valueOf(eElement.getElementsByTagName(PRIORITY).item(0).getTextContent()));
                                        }
                                        priorityMap.put(Integer.valueOf(eElement.getElementsByTagName(PRIORITY).item(0).getTextContent()), eElement.getAttribute(ID));
                                    }
                                }
                                InterstitialAdManager.updateRewardedAdPriorities(priorityMap);
                            }

                            NodeList houseAdNetworkList = dom.getElementsByTagName(HOUSE_AD_NETWORK);
                            if (houseAdNetworkList.getLength() > 0) {
                                // Same storing and mapping as the adNetwork section, checked
                                // against keyHouseAdPriority.
                                HashMap<Integer, String> priorityMap = new HashMap<Integer, String>();
                                for(int itr = 0; itr < houseAdNetworkList.getLength() ; itr++) {
                                    Node node = houseAdNetworkList.item(itr);
                                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                                        Element eElement = (Element) node;
                                        if (keyHouseAdPriority.containsKey(eElement.getAttribute(ID))) {
                                            SharedPreferencesHelper.setInt(keyHouseAdPriority.get(eElement.getAttribute(ID)).getValue0(), Integer.valueOf(eElement.getElementsByTagName(PRIORITY).item(0).getTextContent()));
                                        }
                                        priorityMap.put(Integer.valueOf(eElement.getElementsByTagName(PRIORITY).item(0).getTextContent()), eElement.getAttribute(ID));
                                    }
                                }
                                InterstitialAdManager.updateHouseAdPriorities(priorityMap);
                            }
                        }
                    }
                }catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (ClientProtocolException e) {
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }catch (NullPointerException e) {
                    // Reached when the response entity or an expected child element is missing.
                    e.printStackTrace();
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();

    }

    public static String getURL(String key) {
        // key must be an id present in keyURLs; for any other value get returns null and the call
        // throws NullPointerException. Otherwise it returns the stored string, or the pair's
        // default.
        return SharedPreferencesHelper.getString(keyURLs.get(key).getValue0(), keyURLs.get(key).getValue1());
    }

    public static String getIapPrice(String key) {
        // Same contract as getURL, against keyIAPPrices; the result is price text such as 0.99,
        // not a number.
        return SharedPreferencesHelper.getString(keyIAPPrices.get(key).getValue0(), keyIAPPrices.get(key).getValue1());
    }

    public static int getRewardedFreeTickets(String key) {
        // The default text is parsed on every call, giving 1 for ID_FREE_TICKETS_REWARDED_ADS, and
        // is returned only when no int is stored.
        return SharedPreferencesHelper.getInt(keyRewards.get(key).getValue0(), Integer.valueOf(keyRewards.get(key).getValue1()));
    }

    private static int getAdsPriority(String key) {
        // Called only from the static block; an unknown key throws NullPointerException as in
        // getURL.
        return SharedPreferencesHelper.getInt(keyAdPriority.get(key).getValue0(), Integer.valueOf(keyAdPriority.get(key).getValue1()));
    }

    private static int getRewardedAdsPriority(String key) {
        // Same pattern as getAdsPriority, against keyRewardedAdPriority.
        return SharedPreferencesHelper.getInt(keyRewardedAdPriority.get(key).getValue0(), Integer.valueOf(keyRewardedAdPriority.get(key).getValue1()));
    }

    private static int getHouseAdsPriority(String key) {
        // Same pattern as getAdsPriority, against keyHouseAdPriority.
        return SharedPreferencesHelper.getInt(keyHouseAdPriority.get(key).getValue0(), Integer.valueOf(keyHouseAdPriority.get(key).getValue1()));
    }

    /**
     * Reads the whole stream line by line with the platform default charset and joins the lines
     * with no separator, so "a", "b" on two lines become "ab". An empty stream gives an empty
     * string, and the stream is closed after the full read.
     */
    public static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String   result = "";
        String   line = "";
        while((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        inputStream.close();
        return result;
    }
}
