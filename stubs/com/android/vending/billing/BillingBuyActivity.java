/* Stand-in for the Play Store's purchase screen (the billing stand-in's buy flow): it closes at once
 * with the flow's result, cancelled unless a test marked the product paid. */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BillingBuyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		setResult(BillingServiceStandIn.finishBuyFlow(getIntent().getStringExtra(BillingServiceStandIn.EXTRA_SKU), data), data);
		finish();
	}
}
