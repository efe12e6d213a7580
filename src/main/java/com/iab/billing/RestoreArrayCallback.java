/*
 * Yes/no callback for restoring a list of purchases. When setup is done, onLoad reads the owned
 * in-app purchases into a new Inventory, keeps the SKUs that also appear in itemsJson's
 * "arrItems", and gives that list with the progress dialog to the activity's handleRestoreArray;
 * on any exception it gives null instead. When setup is not done, or onUnload runs, the user sees
 * an error or disconnect message and the progress dialog is dismissed on the UI thread.
 */
package com.iab.billing;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.nordadex.pirates.GoPirates;
import com.nordadex.pirates.R;
import com.nordadex.pirates.thirdparty.ValueHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class RestoreArrayCallback extends ValueHolder {
    private final JSONObject itemsJson;
    final BillingHelper owner;
    private final ProgressDialog progressDialog;

    RestoreArrayCallback(BillingHelper billinghelper, JSONObject jsonobject, ProgressDialog progressdialog) {
        owner = billinghelper;
        itemsJson = jsonobject;
        progressDialog = progressdialog;
    }

    @Override
    public void onLoad() {
        // The setup check comes first, so no purchase query is tried on a helper that is not
        // ready; on this path the sign-in error and the dismissal take the place of the
        // handleRestoreArray call.
        if (!owner.helper.setupDone) {
            GoPirates.showDialogInstance(owner.activity.getString(R.string.error),
                                           owner.activity.getString(R.string.sign_in_google));
            owner.activity.runOnUiThread(new DismissDialogRunnable(this, progressDialog));
            return;
        }
        try {
            Inventory inventory = new Inventory();
            owner.helper.queryPurchases(inventory, "inapp");
            // A missing "arrItems" key throws JSONException, which reaches the catch and gives a
            // null list.
            JSONArray jsonarray = itemsJson.getJSONArray("arrItems");
            ArrayList<String> arraylist = new ArrayList<String>();
            BillingHelper.log((new StringBuilder()).append("handleRestoreArray:inventory size=").append(inventory.purchaseMap.size()).toString());
            String skuName;
            // keep the owned products that were asked for
            for (Purchase purchase : inventory.purchaseMap.values()) {
                skuName = purchase.getSku();
                BillingHelper.log((new StringBuilder()).append("handleRestoreArray").append("1").append(" : skuName = ").append(skuName).toString());
                int i = 0;
                while (i < jsonarray.length()) {
                    String requestedSku = jsonarray.getString(i);
                    if (skuName.equals(requestedSku)) {
                        BillingHelper.log((new StringBuilder()).append("handleRestoreArray").append("2").append(" : skuName = ").append(skuName).toString());
                        arraylist.add(requestedSku);
                        break;
                    }
                    i++;
                }
            }

            // With no activity nothing is reported and the progress dialog is left as it is.
            if (owner.activity != null) {
                BillingHelper.log("handleRestoreArray:listOBJ!=null");
                owner.activity.handleRestoreArray(arraylist, progressDialog);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            if (owner.activity != null) {
                BillingHelper.log("handleRestoreArray:listOBJ==null");
                owner.activity.handleRestoreArray(null, progressDialog);
            }
        }
    }

    @Override
    public void onUnload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        // The use_restore text is passed as the format argument of the disconnect message.
        builder.setMessage(owner.activity.getString(R.string.disconnect,
                                               new Object[]{owner.activity.getString(R.string.use_restore)}));
        // The alert cannot be cancelled by touching outside it or pressing back; its only button
        // cancels it through CancelClickListener.
        builder.setCancelable(false);
        builder.setPositiveButton(owner.activity.getString(R.string.ok),
                                  new CancelClickListener(this));
        builder.create().show();
        // The progress dialog is dismissed through runOnUiThread after the alert has been shown.
        owner.activity.runOnUiThread(new DismissProgressRunnable(this, progressDialog));
    }
}
