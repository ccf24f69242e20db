/* Stand-in for the Play Store's in-app billing service (bound with action
 * com.android.vending.billing.InAppBillingService.BIND, package com.android.vending): it answers
 * unpaid. It lists the ticket products with the game's prices, its buy flow ends cancelled and it
 * holds no purchases, until a test's own call, completePurchaseForTest, marks one paid. */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dordario.motiontennis.InAppBilling;
import com.dordario.motiontennis.ServerData;
import com.dordario.motiontennis.TicketConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingServiceStandIn extends Service {
	private static final String TAG = "BillingStandIn";

	private static final int
		RESULT_OK = 0,
		RESULT_USER_CANCELED = 1,
		RESULT_ITEM_ALREADY_OWNED = 7,
		RESULT_ITEM_NOT_OWNED = 8;

	/** Extra of the buy flow's intent: the product being bought. */
	static final String EXTRA_SKU = "sku";

	/** The ticket products: product id, the game's price key, the tickets it brings. */
	private static final Object[][] PRODUCTS = {
		{ InAppBilling.PRODUCT_ID_TICKET_1, ServerData.ID_ONLINE_TICKET_1, TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_1 },
		{ InAppBilling.PRODUCT_ID_TICKET_2, ServerData.ID_ONLINE_TICKET_2, TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_2 },
		{ InAppBilling.PRODUCT_ID_TICKET_3, ServerData.ID_ONLINE_TICKET_3, TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_3 },
		{ InAppBilling.PRODUCT_ID_TICKET_4, ServerData.ID_ONLINE_TICKET_4, TicketConstants.ADD_TICKETS_IN_APP_PURCHASE_4 },
	};

	/** Paid, not yet consumed purchases by product id (purchase data as JSON). */
	private static final Map<String, JSONObject> purchases = new LinkedHashMap<String, JSONObject>();
	/** The developer payload and package of the last buy flow started, by product id. */
	private static final Map<String, String[]> buyRequests = new LinkedHashMap<String, String[]>();

	@Override
	public IBinder onBind(Intent intent) {
		return new Stub(this);
	}

	/**
	 * The test's own payment: marks the product paid, with the developer payload of its last buy
	 * flow. From then on the buy flow's result and getPurchases report it, until it is consumed.
	 */
	public static synchronized void completePurchaseForTest(String sku) {
		String[] request = buyRequests.get(sku);
		JSONObject purchase = new JSONObject();
		try {
			purchase.put("orderId", "standin." + UUID.randomUUID());
			purchase.put("packageName", request != null ? request[1] : "");
			purchase.put("productId", sku);
			purchase.put("purchaseTime", System.currentTimeMillis());
			purchase.put("purchaseState", 0);
			purchase.put("developerPayload", request != null ? request[0] : "");
			purchase.put("purchaseToken", UUID.randomUUID().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		purchases.put(sku, purchase);
	}

	/**
	 * The end of the buy flow for the product: fills data as the Play Store's purchase screen does
	 * and returns its result code, RESULT_OK with the purchase once it is paid, otherwise
	 * RESULT_CANCELED.
	 */
	public static synchronized int finishBuyFlow(String sku, Intent data) {
		JSONObject purchase = purchases.get(sku);
		if (purchase == null) {
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			return Activity.RESULT_CANCELED;
		}
		data.putExtra("RESPONSE_CODE", RESULT_OK);
		data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
		data.putExtra("INAPP_DATA_SIGNATURE", "");
		return Activity.RESULT_OK;
	}

	private static class Stub extends IInAppBillingService.Stub {
		private final Context context;

		Stub(Context context) {
			this.context = context;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				for (Object[] product : PRODUCTS) {
					if (product[0].equals(sku)) {
						details.add(skuDetails(sku, (String) product[1], (TicketConstants) product[2]).toString());
					}
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putStringArrayList("DETAILS_LIST", details);
			return bundle;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle bundle = new Bundle();
			synchronized (BillingServiceStandIn.class) {
				if (purchases.containsKey(sku)) {
					bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
					return bundle;
				}
				buyRequests.put(sku, new String[] { developerPayload, packageName });
			}
			Log.i(TAG, "buy flow for " + sku);
			Intent intent = new Intent(context, BillingBuyActivity.class);
			intent.putExtra(EXTRA_SKU, sku);
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			synchronized (BillingServiceStandIn.class) {
				for (Map.Entry<String, JSONObject> purchase : purchases.entrySet()) {
					skus.add(purchase.getKey());
					data.add(purchase.getValue().toString());
					signatures.add("");
				}
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", RESULT_OK);
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return bundle;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (BillingServiceStandIn.class) {
				for (Map.Entry<String, JSONObject> purchase : purchases.entrySet()) {
					if (purchase.getValue().optString("purchaseToken").equals(purchaseToken)) {
						purchases.remove(purchase.getKey());
						Log.i(TAG, "consumed " + purchase.getKey());
						return RESULT_OK;
					}
				}
			}
			return RESULT_ITEM_NOT_OWNED;
		}

		/** One product's details, priced in US dollars from the game's price settings. */
		private JSONObject skuDetails(String sku, String priceKey, TicketConstants tickets) {
			String price = ServerData.getIapPrice(priceKey);
			JSONObject details = new JSONObject();
			try {
				details.put("productId", sku);
				details.put("type", "inapp");
				details.put("price", "$" + price);
				details.put("price_amount_micros", Math.round(Double.parseDouble(price) * 1000000));
				details.put("price_currency_code", "USD");
				details.put("title", tickets.getValue() + " Tickets");
				details.put("description", tickets.getValue() + " Tickets");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			return details;
		}
	}
}
