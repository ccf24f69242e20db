/*
 * Talks to a promo-code web service over HTTP for one game, fetching a user's code, redeeming
 * codes, reading redeem status, listing gifts and claiming pending rewards. Each public request
 * method checks and sets its own static lock and builds its URL with BuildUrl and a GET or POST
 * helper. It then runs the call on a new thread with a fresh client. On that worker thread a
 * handle method parses the body and calls the inherited success or failure callback. The client is
 * then shut down and the unlock is posted to the main looper. A fetched code is cached in shared
 * preferences per user, so later queries skip the network.
 */
package com.dordario.promocode;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoCodeProvider extends AbstractPromoCodeProvider
{
	/**
	 * Prefix of every request URL; endpoints begin with a slash and are appended to it directly,
	 * followed by the query string.
	 */
	private String BASE_URL;
	private Context context;
	private Handler mainHandler;
	/**
	 * Static texts set from string resources by every constructor call, so the most recently built
	 * instance decides the wording all instances report.
	 */
	private static String NETWORK_FAILURE_MSG;
	private static String REDEEM_FAILED_MSG;
	private static String REWARD_NOT_AVAILABLE;
	
	/**
	 * Preference key template with the user id in place of %s; user "u7" gets a key ending in
	 * "CachedPromocode.u7", so each user keeps a separate cached code.
	 */
	private static final String CACHED_PROMOCODE_KEY = "Dordario.Promocode.PromocodeProvider.CachedPromocode.%s";
	
	private static final String GAME_ID_KEY = "gameId";
	private static final String PROMOCODE_KEY = "promocode";
	
	private static final String CLAIM_REWARDS_KEY = "claimRewards";
	
	private static final String SUCCESS_KEY = "success";
	
	private static final String CLAIMS_KEY = "claims";
	private static final String CLAIM_COUNT_KEY = "claimCount";
	
	/**
	 * The %s is filled with the user id after the query string is built; endpoints without %s are
	 * formatted with a null user, which String.format ignores as an unused argument.
	 */
	private static final String ENDPOINT_GET = "/user/%s/promocode";
	private static final String ENDPOINT_REDEEM = "/user/%s/promocode/redeem";
	private static final String ENDPOINT_REWARD = "/promocode/reward";
	private static final String ENDPOINT_CLAIM = "/promocode/reward/claim";
	private static final String ENDPOINT_GIFTS = "/promocode/gifts";
	
	/**
	 * Milliseconds: up to 15 s to connect, then up to 20 s of silence while waiting for data.
	 */
	private static final int TIMEOUT_CONNECTION = 15000;
	private static final int TIMEOUT_SOCKET = 20000;
	
	/**
	 * One static guard per request kind, shared by all instances; while a request of that kind is
	 * in flight, further calls of the same method return at once with no callback.
	 */
	public static PromoCodeLock queryPromoCodeLock = new PromoCodeLock(), redeemLock = new PromoCodeLock(),
			pendingRewardLock = new PromoCodeLock(), redeemStatusLock = new PromoCodeLock(), getGiftLock = new PromoCodeLock();
	
	public static final String REWARDS_KEY = "rewards";
	public static final String REWARD_KEY = "reward";
	public static final String REWARD_COUNT_KEY = "rewardCount";
	public static final String USER_ID_KEY = "userId";
	public static final String PROMOCODE_TYPE_KEY = "promocodeType";
	public static final String GIFT_KEY = "gift";
	
	public PromoCodeProvider(Context context, String gameId, String BASE_URL)
	{
		super(context, gameId);
		this.context = context;
		this.BASE_URL = BASE_URL;
		// Used only to release the locks on the main thread.
		mainHandler = new Handler(context.getMainLooper());
		PromoCodeProvider.NETWORK_FAILURE_MSG = context.getString(R.string.network_failure);
		PromoCodeProvider.REDEEM_FAILED_MSG = context.getString(R.string.redeem_failed);
		PromoCodeProvider.REWARD_NOT_AVAILABLE = context.getString(R.string.reward_unavailable);
	}
	
	@Override
	public void queryPromoCode(final PromoCodeType promocodeType, final String userId)
	{
		if (!queryPromoCodeLock.isLocked())
		{
			// The cache is read before locking, so a hit answers synchronously on the caller's
			// thread without touching the lock or the network.
			String cachedPromoCode = getCachedPromoCode(userId);
			if(cachedPromoCode == null)
			{
				queryPromoCodeLock.lock();		
				final HashMap<String, String> parameterizedValues = new HashMap<String, String>(1);
				parameterizedValues.put(GAME_ID_KEY, getGameId());
				// The type travels as its number, so REFERRAL_USERS sends promocodeType=12.
				parameterizedValues.put(PROMOCODE_TYPE_KEY, String.valueOf(promocodeType.getValue()));
				final HttpClient httpclient = getDefaultHttpClient(TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
				Thread t = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							HttpResponse response = httpclient.execute(CreateGetRequest(ENDPOINT_GET, parameterizedValues, userId));
							String receivedData = EntityUtils.toString(response.getEntity());
							// The body is read before the status is checked, and any status other
							// than 200 counts as failure even when a body arrived.
							handlePromoCodeReceived(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK,
									receivedData, userId);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							// Any exception lands here, including a JSON parse error thrown by the
							// handle method, and is reported with the network-failure text.
							onPromoCodeQueryFailed(NETWORK_FAILURE_MSG, userId);
						}
						// It sits after the try/catch, so the client is shut down on both the
						// success and the failure path.
						httpclient.getConnectionManager().shutdown();

						// The lock stays held until the main thread runs this, which is after the
						// callbacks have returned on the worker.
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								queryPromoCodeLock.unlock();
							}
						});
					}
				});
				t.start();
			}
			else 
			{
				onPromoCodeQuerySuccess(cachedPromoCode, userId);
			}
		}
	}
	
	@Override
	public void redeem(final String promocode, final String userId) 
	{
		if (!redeemLock.isLocked())
		{
			redeemLock.lock();		
			final HashMap<String, String> parameterizedValues = new HashMap<String, String>(1);
			parameterizedValues.put(GAME_ID_KEY, getGameId());
			final List<NameValuePair> postedValues = new ArrayList<NameValuePair>(1);
			// The code goes in the form body, while the game id stays in the query string.
			postedValues.add(new BasicNameValuePair(PROMOCODE_KEY, promocode));
			final HttpClient httpclient = getDefaultHttpClient(TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The same path is read with GET by getRedeemStatus; here a POST performs
						// the redemption.
						HttpResponse response = httpclient.execute(CreatePostRequest(ENDPOINT_REDEEM, parameterizedValues, postedValues, userId));
						String receivedData = EntityUtils.toString(response.getEntity());
						handleRedeem(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK, receivedData, userId, promocode);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						onRedeemFailed(NETWORK_FAILURE_MSG, userId);
					}
					httpclient.getConnectionManager().shutdown();

					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							redeemLock.unlock();
						}
					});
				}
			});
			t.start();
		}	
	}
	
	@Override
	public void getPendingRewards(final PromoCodeType promocodeType, final ArrayList<String> userIds) {
		if (!pendingRewardLock.isLocked())
		{
			pendingRewardLock.lock();
			final HashMap<String, String> parameterizedValues = new HashMap<String, String>(2);
			parameterizedValues.put(GAME_ID_KEY, getGameId());
			// All ids become one comma-joined value, e.g. ["a","b"] gives userId=a,b; this
			// endpoint has no %s, so the user argument is null.
			parameterizedValues.put(USER_ID_KEY, TextUtils.join(",", userIds));
			final HttpClient httpclient = getDefaultHttpClient(TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						HttpResponse response = httpclient.execute(CreateGetRequest(ENDPOINT_REWARD, parameterizedValues, null));
						String receivedData = EntityUtils.toString(response.getEntity());
						// On success the handler also posts the claim on this same thread, so the
						// lock covers both requests.
						handlePendingRewards(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK, receivedData);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						onRewardFailed(NETWORK_FAILURE_MSG);
					}
					httpclient.getConnectionManager().shutdown();
					
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							pendingRewardLock.unlock();
						}
					});
					
				}
			});
			t.start();
		}
	}
	
	@Override
	public void getRedeemStatus(final String userId) 
	{
		if (!redeemStatusLock.isLocked())
		{
			redeemStatusLock.lock();		
			final HashMap<String, String> parameterizedValues = new HashMap<String, String>(1);
			parameterizedValues.put(GAME_ID_KEY, getGameId());
			final HttpClient httpclient = getDefaultHttpClient(TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						HttpResponse response = httpclient.execute(CreateGetRequest(ENDPOINT_REDEEM, parameterizedValues, userId));
						String receivedData = EntityUtils.toString(response.getEntity());
						handleRedeemStatus(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK, receivedData);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						onRedeemStatusFailed(NETWORK_FAILURE_MSG);
					}
					httpclient.getConnectionManager().shutdown();
					
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{	
							redeemStatusLock.unlock();
						}
					});
				}
			});
			t.start();
		}		
	}
	
	@Override
	public void getGifts() 
	{
		if (!getGiftLock.isLocked())
		{
			getGiftLock.lock();
			final HashMap<String, String> parameterizedValues = new HashMap<String, String>(2);
			parameterizedValues.put(GAME_ID_KEY, getGameId());
			final HttpClient httpclient = getDefaultHttpClient(TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						HttpResponse response = httpclient.execute(CreateGetRequest(ENDPOINT_GIFTS, parameterizedValues, null));
						String receivedData = EntityUtils.toString(response.getEntity());
						handleGetGifts(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK, receivedData);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						onGetGiftsFailed(NETWORK_FAILURE_MSG);
					}
					httpclient.getConnectionManager().shutdown();
					
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{	
							getGiftLock.unlock();
						}
					});
					
				}
			});
			t.start();
		}	
	}
	
	/**
	 * Turns the server's pending rewards into a claim list and posts it synchronously on the
	 * calling worker thread. For example,
	 * [{"userId":"u1","rewards":[{"promocodeType":12,"reward":{"rewardCount":3}},{"promocodeType":12,"reward":{"rewardCount":0}}]}]
	 * posts claimRewards=[{"userId":"u1","claims":[{"promocodeType":12,"claimCount":3}]}].
	 */
	private void claimRewards(JSONArray jsonArray) throws JSONException
	{
		JSONArray claimArray = new JSONArray();
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null)
			{
				JSONObject claimObject = new JSONObject();
				// optString yields "" when the entry has no user id.
				String userId = jsonObject.optString(USER_ID_KEY);
				JSONArray rewardArray = jsonObject.optJSONArray(REWARDS_KEY);
				if (rewardArray != null)
				{
					JSONArray jsonClaimArray = new JSONArray();
					for (int j = 0; j < rewardArray.length(); j++)
					{
						JSONObject obj = rewardArray.optJSONObject(j);
						// Stays 0 when the reward entry is not an object or lacks a type.
						int promoCodeType = 0;
						JSONObject rewardObject = null;
						if (obj != null)
						{
							promoCodeType = obj.optInt(PROMOCODE_TYPE_KEY);
							rewardObject = obj.optJSONObject(REWARD_KEY);
						}
						if (rewardObject != null)
						{
							int rewardCount = rewardObject.optInt(REWARD_COUNT_KEY);
							// Only positive counts are claimed; zero or missing counts are left
							// out of the list.
							if (rewardCount > 0)
							{
								JSONObject claims = new JSONObject();
								claims.put(PROMOCODE_TYPE_KEY, promoCodeType);
								claims.put(CLAIM_COUNT_KEY, rewardCount);
								jsonClaimArray.put(claims);
							}
						}
					}
					claimObject.put(USER_ID_KEY, userId);
					claimObject.put(CLAIMS_KEY, jsonClaimArray);
				}
				// An entry without a rewards array still adds an empty object to the claim list.
				claimArray.put(claimObject);
			}
		}
		
		String rewards = claimArray.toString();
		
		final HashMap<String, String> parameterizedValues = new HashMap<String, String>(1);
		parameterizedValues.put(GAME_ID_KEY, getGameId());
		final List<NameValuePair> postedValues = new ArrayList<NameValuePair>(1);
		postedValues.add(new BasicNameValuePair(CLAIM_REWARDS_KEY, rewards));
		final HttpClient httpclient = getDefaultHttpClient(TIMEOUT_CONNECTION, TIMEOUT_SOCKET);
		boolean claimed = false;
		try
		{
			// The listener is told of the rewards only once the server has accepted the claim.
			HttpResponse response = httpclient.execute(CreatePostRequest(ENDPOINT_CLAIM, parameterizedValues, postedValues, null));
			// The body is discarded but consumed so the connection is released before shutdown.
			if (response.getEntity() != null)
				response.getEntity().consumeContent();
			claimed = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		httpclient.getConnectionManager().shutdown();
		// The listener gets the server's original array, not the filtered claim list.
		if (claimed)
			onRewardSuccess(jsonArray);
		else
			onRewardFailed(NETWORK_FAILURE_MSG);
	}
	
	/**
	 * If the body has no promocode, the failure callback fires. A body that is not JSON throws, and
	 * the caller's catch reports a failure as well.
	 */
	private void handlePromoCodeReceived(boolean success, String receivedData, String userId) throws JSONException
	{
		if(success)
		{

			String promoCode = null; 
			// A body that is not a JSON object throws here.
			JSONObject promoCodeObject = new JSONObject(receivedData);
			if (promoCodeObject.has(PROMOCODE_KEY))
			{
				promoCode = promoCodeObject.getString(PROMOCODE_KEY);
			}
			if(promoCode != null)
			{
				// Caching comes before the callback, so any later query for this user is answered
				// from preferences.
				cachePromoCode(promoCode, userId);
				onPromoCodeQuerySuccess(promoCode, userId);
			}
			else
				onPromoCodeQueryFailed(NETWORK_FAILURE_MSG, userId);
		}
		else
			onPromoCodeQueryFailed(NETWORK_FAILURE_MSG, userId);
	}
	
	/**
	 * A successful redeem with no gift object is reported as a failure. A missing type is reported
	 * as 0.
	 */
	private void handleRedeem(boolean success, String receivedData, String userId, String promoCode) throws JSONException
	{
		if(success)
		{
			boolean isRedeemable = false;
			JSONObject redeemObject = new JSONObject(receivedData);
			// A missing success flag counts as not redeemable and is reported with the
			// redeem-failed text rather than the network text.
			if (redeemObject.has(SUCCESS_KEY))
			{
				isRedeemable = redeemObject.getBoolean(SUCCESS_KEY);
			}
			if(isRedeemable)
			{
				JSONObject giftsObject = null; int promoCodeType = 0;
				if (redeemObject.has(GIFT_KEY))
				{
					// Throws, and so ends as a network failure, when the gift value is not a JSON
					// object.
					giftsObject = redeemObject.getJSONObject(GIFT_KEY);
				}
				if (redeemObject.has(PROMOCODE_TYPE_KEY))
				{
					promoCodeType = redeemObject.getInt(PROMOCODE_TYPE_KEY);
				}
				if (giftsObject != null)
				{
					onRedeemSuccess(giftsObject, promoCodeType, userId, promoCode);
				}
				else
					onRedeemFailed(REDEEM_FAILED_MSG, userId);
			}
			else
				onRedeemFailed(REDEEM_FAILED_MSG, userId);
		}
		else
			onRedeemFailed(NETWORK_FAILURE_MSG, userId);		
	}
	
	private void handlePendingRewards(boolean success, String receivedData) throws JSONException
	{
		if (success)
		{
			// The body must be a JSON array; an empty array is reported as reward unavailable
			// rather than as a network failure.
			JSONArray rewardArray = new JSONArray(receivedData);
			// The claim is posted before the listener is notified, and both finish before
			// the lock is released.
			if (rewardArray.length() > 0)
			{
				claimRewards(rewardArray);
			}
			else
				onRewardFailed(REWARD_NOT_AVAILABLE);
		}
		else
			onRewardFailed(NETWORK_FAILURE_MSG);
	}
	
	private void handleRedeemStatus(boolean success, String receivedData) throws JSONException
	{	
		if (success)
		{
			// The whole object is handed to the listener without checking any field.
			JSONObject redeemStatus = new JSONObject(receivedData);
			onRedeemStatusSuccess(redeemStatus);
		}
		else
			onRedeemStatusFailed(NETWORK_FAILURE_MSG);
	}
	
	private void handleGetGifts(boolean success, String receivedData) throws JSONException
	{
		if (success)
		{
			// A body that is not a JSON array throws, and the worker's catch reports a network
			// failure.
			JSONArray giftsArray = new JSONArray(receivedData);
			onGetGiftsSuccess(giftsArray);
		}
		else
			onGetGiftsFailed(NETWORK_FAILURE_MSG);
	}
	
	/**
	 * Builds the URL like CreateGetRequest and sends postedValues form-encoded; if encoding fails,
	 * the request is returned without a body.
	 */
	private HttpPost CreatePostRequest(String endPoint, HashMap<String, String> parameterizedValues, List<NameValuePair> postedValues, String userId)
	{	
		//Constructing the URL
		String url = String.format(BuildUrl(endPoint, parameterizedValues), userId);	
		HttpPost httppost = new HttpPost(url);
		try
		{
			httppost.setEntity(new UrlEncodedFormEntity(postedValues));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return httppost;
	}
	
	/**
	 * Each request gets its own client, which the worker shuts down when it finishes.
	 */
	private HttpClient getDefaultHttpClient(int timeoutConnection, int timeoutSocket)
	{
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		return httpclient;
	}
	
	private HttpGet CreateGetRequest(String endPoint, HashMap<String, String> parameterizedValues, String userId)
	{
		//Constructing the URL
		String url = String.format(BuildUrl(endPoint, parameterizedValues), userId);	
		HttpGet httpGet = new HttpGet(url);
		return httpGet;
	}
	
	/**
	 * Appends "?key=value" pairs joined by "&" in HashMap iteration order, values unencoded;
	 * gameId g1 and type 12 on ENDPOINT_GET give BASE_URL +
	 * "/user/%s/promocode?gameId=g1&promocodeType=12", or the reverse order. An empty map leaves a
	 * bare "?".
	 */
	private String BuildUrl(String endPoint, HashMap<String, String> parameterizedValues)
	{
		//Constructing the URL
		StringBuilder sb = new StringBuilder("?");
		boolean firstParameter = true;
		for (Map.Entry<String, String> entry : parameterizedValues.entrySet())
		{
			if (!firstParameter)
			{
				sb.append("&");
			}
			firstParameter = false;
			sb.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
		}

		String url =  BASE_URL + endPoint + sb.toString();	
		return url;
	}
	
	private void cachePromoCode(String promoCode, String userId)
	{
		// commit writes synchronously on the worker thread, so the code is stored before the
		// success callback runs.
		PreferenceManager.getDefaultSharedPreferences(context)
		.edit()
		.putString(String.format(CACHED_PROMOCODE_KEY, userId), promoCode)
		.commit();	
	}
	
	private String getCachedPromoCode(String userId)
	{
		return PreferenceManager
		.getDefaultSharedPreferences(context)
		.getString(String.format(CACHED_PROMOCODE_KEY, userId), null);
	}

}
