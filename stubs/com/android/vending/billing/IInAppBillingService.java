/* Stand-in for the Play Store's in-app billing AIDL interface (version 3), written out the way aidl
 * generates it, with the methods the game calls. Only a binder from the same process is taken
 * (there is no Proxy for a remote one). */
package com.android.vending.billing;

public interface IInAppBillingService extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.vending.billing.IInAppBillingService {
		private static final java.lang.String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.android.vending.billing.IInAppBillingService interface;
		 * null when the binder is not one of this process.
		 */
		public static com.android.vending.billing.IInAppBillingService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.android.vending.billing.IInAppBillingService))) {
				return ((com.android.vending.billing.IInAppBillingService) iin);
			}
			return null;
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
	}

	public android.os.Bundle getSkuDetails(int apiVersion, java.lang.String packageName, java.lang.String type, android.os.Bundle skusBundle) throws android.os.RemoteException;

	public android.os.Bundle getBuyIntent(int apiVersion, java.lang.String packageName, java.lang.String sku, java.lang.String type, java.lang.String developerPayload) throws android.os.RemoteException;

	public android.os.Bundle getPurchases(int apiVersion, java.lang.String packageName, java.lang.String type, java.lang.String continuationToken) throws android.os.RemoteException;

	public int consumePurchase(int apiVersion, java.lang.String packageName, java.lang.String purchaseToken) throws android.os.RemoteException;
}
