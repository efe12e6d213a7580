/*
 * Stand-in for the interface of Google Play's in-app billing service (version 3), with the calls
 * the app makes. Google Play itself is not rebuilt: PlayBilling answers in its place.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		/**
		 * The service behind a bound binder. A binder that is not one (Robolectric binds with
		 * none) reaches the device's Play stand-in.
		 */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder instanceof IInAppBillingService) {
				return (IInAppBillingService) binder;
			}
			// A null binder gives PlayBilling.SERVICE here, where an AIDL stub gives null.
			return PlayBilling.SERVICE;
		}
	}
}
