// Stand-in for the in-app billing AIDL interface (com.android.vending.billing.IInAppBillingService) the
// stores (Bazaar, IranApps) serve. There is no store here: Stub.asInterface gives back a local
// implementation when the binder holds one (real AIDL behaviour; a test may bind its own), and
// otherwise one that answers unpaid: no purchases, and no buy intent.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * null for a null binder; the binder's own implementation when it is local; else the unpaid
         * answer (no store stands behind a remote binder here).
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService)
                return (IInAppBillingService) local;
            return new Unpaid(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Unpaid implements IInAppBillingService {
            private final IBinder remote;

            Unpaid(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) throws RemoteException {
                throw new RemoteException("buy intent not available");
            }

            /**
             * RESPONSE_CODE 0 (BILLING_RESPONSE_RESULT_OK) with empty lists: nothing bought.
             */
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type,
                                       String continuationToken) throws RemoteException {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return bundle;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
