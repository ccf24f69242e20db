/*
 * Connects to the Play Store in-app billing service (API version 3), fetches the four ticket
 * packs' store prices, starts purchases and consumes bought items to credit tickets.
 * bindInAppBillingService must run first. When the connection arrives, mService is set and a
 * background thread fetches SKU details into static price fields, which the static getters read. A
 * purchase stores a fresh random payload and launches the store's buy flow with REQUEST_CODE. The
 * activity must pass its result into onActivityResult, where a matching payload leads to
 * consumption on a worker thread and then crediting on the UI thread.
 */
package com.dordario.motiontennis;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.dordario.strings.SharedPreferencesHelper;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling {
	/**
	 * Remote billing interface: null before the connection is made and after a disconnect. Every
	 * remote call here checks it first and does nothing when it is null.
	 */
	private IInAppBillingService mService;
	
	private final String 
		ITEM_ID_LIST = "ITEM_ID_LIST",
		RESPONSE_CODE = "RESPONSE_CODE",
		INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA",
		INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE",
		BUY_INTENT = "BUY_INTENT",
		DETAILS_LIST = "DETAILS_LIST",
		INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST",
		INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST",
		INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN",
		PRODUCT_ID = "productId",
		DEVELOPER_PAY_LOAD = "developerPayload",
		PURCHASE_TOKEN = "purchaseToken",
		PRODUCT_TYPE_INAPP = "inapp",
		PRODUCT_TYPE_SUBS = "subs",
		PRICE_ID = "price",
		PRICE_MICROS_ID = "price_amount_micros",
		IN_APP_BILLING_BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND",
		IN_APP_BILLING_PACKAGE = "com.android.vending";
	
	/**
	 * REQUEST_CODE tags the buy flow launched in purchaseInAppProduct, so onActivityResult can
	 * ignore results of other requests.
	 */
	private final int
		IN_APP_BILLING_VERSION = 3,
		REQUEST_CODE = 100110;
	
	public static final String
		PRODUCT_ID_TICKET_1 = "com.dordario.motiontennis.billing.ticket1",
		PRODUCT_ID_TICKET_2 = "com.dordario.motiontennis.billing.ticket2",
		PRODUCT_ID_TICKET_3 = "com.dordario.motiontennis.billing.ticket3",
		PRODUCT_ID_TICKET_4 = "com.dordario.motiontennis.billing.ticket4",
		PRODUCT_ID_TEST_PURCHASE = "android.test.purchased";
	
	public static final int
		BILLING_RESPONSE_RESULT_OK = 0,
		BILLING_RESPONSE_RESULT_USER_CANCELED = 1,
		BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3,
		BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4,
		BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5,
		BILLING_RESPONSE_RESULT_ERROR = 6,
		BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7,
		BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * These display prices start as fixed defaults and are overwritten with the store's formatted
	 * strings once SKU details arrive. Being static, they are shared by every instance and read by
	 * the static getters.
	 */
	private static String 
		IAP_TICKET_1_PRICE = "0.99 USD",
		IAP_TICKET_2_PRICE = "4.99 USD",
		IAP_TICKET_3_PRICE = "9.99 USD",
		IAP_TICKET_4_PRICE = "19.99 USD";
	
	// In Micros (divide by 1M to get the price in currency)
	private static long
		IAP_TICKET_1_PRICE_MICRO = 0,
		IAP_TICKET_2_PRICE_MICRO = 0,
		IAP_TICKET_3_PRICE_MICRO = 0,
		IAP_TICKET_4_PRICE_MICRO = 0;
	
	/**
	 * Random payload of the latest purchase attempt. A later purchase overwrites it, and
	 * onActivityResult consumes only a purchase whose developerPayload equals the current value.
	 */
	private String
		DEVELOPER_PAYLOAD;
	
	
	/**
	 * Supplies the Activity used to bind, read the package name, launch the buy flow and reach the
	 * UI thread.
	 */
	private GodController godController;
	public InAppBilling(GodController godController) {
		this.godController = godController;
	}
	
	public void bindInAppBillingService()
	{
		// Setting the package makes the intent explicit, so the bind can only reach the Play Store
		// package. BIND_AUTO_CREATE starts the service if needed, and the binder arrives later in
		// mServiceConn.
		Intent serviceIntent = new Intent(IN_APP_BILLING_BIND_ACTION);
		serviceIntent.setPackage(IN_APP_BILLING_PACKAGE);
		godController.getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	public void unbindInAppBillingService()
	{
		// Unbinding is skipped once mService is null, which covers both never having connected and
		// a reported disconnect.
		if (mService != null)
        {
			godController.getActivity().unbindService(mServiceConn);
        }
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_CODE && data != null)
        {
            int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
           
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);

            // Only a successful result that carries purchase JSON goes on. getString throws
            // JSONException for a missing productId, developerPayload or purchaseToken, so such a
            // purchase is logged and left unconsumed.
            if (resultCode == Activity.RESULT_OK && purchaseData != null)
            {
                try {
                	JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString(PRODUCT_ID);
                    String developerPayload = jo.getString(DEVELOPER_PAY_LOAD);
                    String purchaseToken = jo.getString(PURCHASE_TOKEN);
                    
                    // Comparing against the stored payload ties the purchase to the latest
                    // purchaseInAppProduct call; on a mismatch the item stays owned and
                    // unconsumed.
                    if (developerPayload.equals(DEVELOPER_PAYLOAD))
                    	consumeProduct(purchaseToken, sku);
                } catch (JSONException e) {
					e.printStackTrace();
				}
            }
        }
	}
	
	public void 
	getSkuDetails()
	{
		// The remote query runs on a new thread so the caller, the connection callback, does not
		// wait on it. The result is stored in skuDetails and parsed on that same thread; if
		// mService is null by then, the default prices stay.
		Thread thread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	ArrayList<String> skuList = new ArrayList<String> ();
	        	Bundle querySkus = new Bundle();
	        	skuList.add(PRODUCT_ID_TICKET_1);
	        	skuList.add(PRODUCT_ID_TICKET_2);
	        	skuList.add(PRODUCT_ID_TICKET_3);
	        	skuList.add(PRODUCT_ID_TICKET_4);
	        	querySkus.putStringArrayList(ITEM_ID_LIST, skuList);
	        	
	    		if (mService != null)
	    		{
		        	try {
		        		skuDetails = mService.getSkuDetails(IN_APP_BILLING_VERSION, godController.getActivity().getPackageName(), PRODUCT_TYPE_INAPP, querySkus);
		        		printSkuDetails();
		        		
					} catch (RemoteException e) {
						e.printStackTrace();
					}
	    		}
	        }
	    });
		thread.start();
	}
	
	
	public void
	purchaseInAppProduct(String inAppProductId)
	{
		// Use a 36 character random string as the developer payload
		RandomString randomString = new RandomString(36);
		// A new payload is made on every call, even when mService is null and nothing is bought.
		DEVELOPER_PAYLOAD = randomString.nextString();
		
		if (mService != null)
		{
			try {
				Bundle buyIntentBundle = mService.getBuyIntent(IN_APP_BILLING_VERSION, godController.getActivity().getPackageName(), inAppProductId, PRODUCT_TYPE_INAPP, DEVELOPER_PAYLOAD);
				// -1 matches no billing response, so a null bundle falls through both branches and
				// nothing happens.
				int response = -1;
				
				if (null != buyIntentBundle)
					response = buyIntentBundle.getInt(RESPONSE_CODE);
				
				if (response == BILLING_RESPONSE_RESULT_OK)
				{
					PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
					// The outcome comes back through the activity's onActivityResult with
					// REQUEST_CODE. The empty fill-in Intent and the zero flag values add nothing
					// to the launch.
					godController.getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				}
				else if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
				{
					// Get previously bought items and consume them.
					getPurchases(true);
				}
				
				
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}
	
	Bundle skuDetails = null;
	private ServiceConnection mServiceConn = new ServiceConnection() 
	{
		@Override
	    public void onServiceDisconnected(ComponentName name) 
		{
	        mService = null;
	    }
	
		@Override
	    public void onServiceConnected(ComponentName name, IBinder service) 
		{
	        // Prices are fetched as soon as the service connects, so the getters return store
	        // values instead of the defaults.
	        mService = IInAppBillingService.Stub.asInterface(service);
	        getSkuDetails();
		}
	};
	
	// ---- Private functions ---- //
	private void
	printSkuDetails()
	{
    	if (skuDetails != null)
    	{
    		int response = skuDetails.getInt(RESPONSE_CODE);
    		if (response == BILLING_RESPONSE_RESULT_OK)
    		{
    			// Each entry is one JSON string. For example, an entry for ticket2 with price
    			// "$4.99" and price_amount_micros 4990000 sets IAP_TICKET_2_PRICE to "$4.99" and
    			// its micros to 4990000.
    			ArrayList<String> responseList = skuDetails.getStringArrayList(DETAILS_LIST);
    			for (String thisResponse : responseList)
    			{
    				String sku = null, price = null;
    				long priceMicros = 0;
    				// A JSON error on productId or price leaves sku or price null, and the entry
    				// is skipped. A missing price_amount_micros after a good sku and price still
    				// stores the price, with 0 micros.
    				try {
						JSONObject object = new JSONObject(thisResponse);
						sku = object.getString(PRODUCT_ID);
	    				price = object.getString(PRICE_ID);
	    				priceMicros = object.getLong(PRICE_MICROS_ID);
					} catch (JSONException e) {
						e.printStackTrace();
					}
    				if (null != sku && null != price)
    				{
    					if (sku.equals(PRODUCT_ID_TICKET_1))
    					{
    						IAP_TICKET_1_PRICE = price;
    						IAP_TICKET_1_PRICE_MICRO = priceMicros;
    					}
    					else if (sku.equals(PRODUCT_ID_TICKET_2))
    					{
    						IAP_TICKET_2_PRICE = price;
    						IAP_TICKET_2_PRICE_MICRO = priceMicros;
    					}
    					else if (sku.equals(PRODUCT_ID_TICKET_3))
    					{
    						IAP_TICKET_3_PRICE = price;
    						IAP_TICKET_3_PRICE_MICRO = priceMicros;
    					}
    					else if (sku.equals(PRODUCT_ID_TICKET_4))
    					{
    						IAP_TICKET_4_PRICE = price;
    						IAP_TICKET_4_PRICE_MICRO = priceMicros;
    					}
    				}
    			}
    		}
    	}
	}
	
	private void
	consumeProduct(final String purchaseToken, final String productId)
	{
		if (mService != null)
		{
			// Consumption runs on its own thread, and the product is credited only after the store
			// reports OK. A failed consume leaves the item owned, and the next ITEM_ALREADY_OWNED
			// response consumes it through getPurchases.
			Thread thread = new Thread(new Runnable() {
		        @Override
		        public void run() {
		        	try {
						int response = mService.consumePurchase(IN_APP_BILLING_VERSION, godController.getActivity().getPackageName(), purchaseToken);
						if (response == BILLING_RESPONSE_RESULT_OK)
						{
							// Each ticket pack maps to its TicketConstants amount and a ServerData
							// price key. Any other id, such as the test product, is consumed
							// without credit.
							if (productId.equals(PRODUCT_ID_TICKET_1))
								confirmTicketsPurchased(TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_1, ServerData.ID_ONLINE_TICKET_1);
							else if (productId.equals(PRODUCT_ID_TICKET_2))
								confirmTicketsPurchased(TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_2, ServerData.ID_ONLINE_TICKET_2);
							else if (productId.equals(PRODUCT_ID_TICKET_3))
								confirmTicketsPurchased(TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_3, ServerData.ID_ONLINE_TICKET_3);
							else if (productId.equals(PRODUCT_ID_TICKET_4))
								confirmTicketsPurchased(TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_4, ServerData.ID_ONLINE_TICKET_4);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
		        }
		    });
			thread.start();
		}
	}
	
	private void
	confirmTicketsPurchased(final TicketConstants tickets, final String onlineTicketPrice)
	{
		// Crediting is posted to the UI thread, since consumeProduct calls it from a worker
		// thread.
		godController.getActivity().runOnUiThread(
				new Runnable() 
				{
					@Override
					public void run() 
					{
						// Mark the user as a paid user.
						SharedPreferencesHelper.setBoolean("IS_A_PAID_USER", true);
						MixPanelWrapper.registerIsPaidUserPeopleProperty();
						
						// Track event.
						MixPanelWrapper.trackTicketPurchased(tickets.getValue());
						
						// Update Tickets.
						TicketManager.getInstance().ticketsEarned(tickets);
						
						//track revenue
						String revenue = ServerData.getIapPrice(onlineTicketPrice);
						// Revenue comes from the ServerData price for the given key, not from the
						// store price. It is logged only when present, and a non-numeric string
						// makes parseDouble throw NumberFormatException.
						if( revenue != null && !revenue.isEmpty() )
						{
							Double amount = Double.parseDouble( revenue );
							MixPanelWrapper.trackRevenue( amount );
						}
					}
				});
	}
	
	private void
	getPurchases(String continuation_Token, boolean shouldAutoConsume)
	{
		Bundle ownedItems = null;
		if (mService != null)
	        try {
	        	// Runs on the calling thread; a null token asks for the first page.
	        	ownedItems = mService.getPurchases(IN_APP_BILLING_VERSION, godController.getActivity().getPackageName(), PRODUCT_TYPE_INAPP, continuation_Token);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		if (ownedItems != null)
		{
			 int response = ownedItems.getInt(RESPONSE_CODE);
	         if (response == BILLING_RESPONSE_RESULT_OK) 
	         {
	        	 ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
	        	 String continuationToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
	        	 // When shouldAutoConsume is true, every owned item with a non-empty productId is
	        	 // consumed, each on its own thread. When it is false, the loop only parses.
	        	 for (int i = 0; i < purchaseDataList.size(); ++i)
	        	 {
	                String purchaseData = purchaseDataList.get(i);
	                JSONObject jo;
					try {
						jo = new JSONObject(purchaseData);
		                String productId = jo.getString(PRODUCT_ID);
		                String purchaseToken = jo.getString(PURCHASE_TOKEN);
		                
		                if (null != productId && !productId.isEmpty() && shouldAutoConsume)
		                	consumeProduct(purchaseToken, productId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	            }
	        	
	        	// The store returns a continuation token while more items remain, so the recursion
	        	// fetches one page per call until no token comes back.
	        	if (continuationToken != null)
	        		getPurchases(continuationToken,shouldAutoConsume);
	         }
		}
	}
	
	public void
	getPurchases(boolean shouldAutoConsume)
	{
		getPurchases(null, shouldAutoConsume);
	}
	
	
	// Generates a random lowercase alphanumeric string of the given length
    public class RandomString 
    {
        private final char[] buf;
        private final SecureRandom random = new SecureRandom(); 
        
        public RandomString(int length) 
        {
            if (length < 1) 
                throw new IllegalArgumentException("length < 1: " + length);
            buf = new char[length];
        }

        public String nextString() 
        {
	        for (int idx = 0; idx < buf.length; ++idx) 
	            buf[idx] = symbols[random.nextInt(symbols.length)];
	        return new String(buf);
        }
    
    }

    private static final char[] symbols = new char[36];

    static {
        // Indices 0-9 hold the digits and 10-35 the lowercase letters. For example, index 12 gives
        // 'a' + 2 = 'c'.
        for (int idx = 0; idx < 10; ++idx)
            symbols[idx] = (char) ('0' + idx);
        for (int idx = 10; idx < 36; ++idx)
            symbols[idx] = (char) ('a' + idx - 10);
    }
	
	
	// Helper function to get the price of in app products in exact same string with currency
	public static String getInAppItemPrice(String inAppItemId)
	{
		String price = "";
		// An unknown id returns the empty string, and a null id throws NullPointerException. Known
		// ids return the default until SKU details arrive.
		if (inAppItemId.equals(PRODUCT_ID_TICKET_1))
			price = IAP_TICKET_1_PRICE;
		else if (inAppItemId.equals(PRODUCT_ID_TICKET_2))
			price = IAP_TICKET_2_PRICE;
		else if (inAppItemId.equals(PRODUCT_ID_TICKET_3))
			price = IAP_TICKET_3_PRICE;
		else if (inAppItemId.equals(PRODUCT_ID_TICKET_4))
			price = IAP_TICKET_4_PRICE;
		return price;
	}
	
	// Returns in Micros. Divide by 1M to get the price in currency.
	public static long getInAppItemPriceMicros(String inAppItemId)
	{
		// Unknown ids return 0, and so do known ids before SKU details arrive. For example, 990000
		// micros is 0.99 in the store currency.
		long priceMicros = 0;
		if (inAppItemId.equals(PRODUCT_ID_TICKET_1))
			priceMicros = IAP_TICKET_1_PRICE_MICRO;
		else if (inAppItemId.equals(PRODUCT_ID_TICKET_2))
			priceMicros = IAP_TICKET_2_PRICE_MICRO;
		else if (inAppItemId.equals(PRODUCT_ID_TICKET_3))
			priceMicros = IAP_TICKET_3_PRICE_MICRO;
		else if (inAppItemId.equals(PRODUCT_ID_TICKET_4))
			priceMicros = IAP_TICKET_4_PRICE_MICRO;
		return priceMicros;
	}

	// A session id generator
	public final class SessionIdentifierGenerator 
	{
	  private SecureRandom random = new SecureRandom();

	  public String nextSessionId() 
	  {
	    // 130 random bits are written in base 32 at five bits per digit, which gives at most 26
	    // characters.
	    return new BigInteger(130, random).toString(32);
	  }
	}
	
}
