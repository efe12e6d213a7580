/*
 * Wraps an in-app billing helper in a process-wide singleton that the game activity drives for
 * buying, consuming and restoring items. init stores the activity, starts asynchronous setup, and
 * on success queries owned purchases and consumes each one whose SKU is outside a fixed set of
 * one-time items; it also fills a catalogue of SKU and price pairs. buy records the caller's JSON
 * context and launches the purchase flow, whose result reaches mPurchaseFinishedListener once the
 * activity forwards its activity result to handleActivityResult. The two restore methods check
 * connectivity, query owned purchases and report matches back to the activity. init must run
 * before any other method, since they all use mHelper and activity.
 */
package com.miroria.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.nordadex.pirates.GoPirates;
import com.nordadex.pirates.R;
import com.nordadex.pirates.thirdparty.CallBack;
import com.nordadex.pirates.thirdparty.NetworkingManger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private GoPirates activity;
    private static BillingManager instance;
    /**
     * Creates the instance lazily on first call; it holds no activity or helper until init runs.
     */
    public static BillingManager getInstance() {
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }
    /**
     * Null until init; the listeners treat null as "disposed" and return early.
     */
    public IabHelper mHelper;
    /**
     * Catalogue of SKU and display price, rebuilt by init; getList hands out this same list, so
     * callers share it.
     */
    private ArrayList<MyPurchase> list = new ArrayList<MyPurchase>();
    private static final String TAG = "BillingManager -- ";
    // Product SKUs
    public static final String _toesDouble = "com.nordadex.gopirates.toesdouble";
    public static final String _1500toes = "com.nordadex.gopirates.1500toes";
    public static final String _5000toes = "com.nordadex.gopirates.5000toes";
    public static final String _12500toes = "com.nordadex.gopirates.12500toes";
    public static final String _30000toes = "com.nordadex.gopirates.30000toes";
    public static final String _90000toes = "com.nordadex.gopirates.90000toes";
    public static final String _250ktoes = "com.nordadex.gopirates.250ktoes";
    public static final String _hero2and2000toesStarterPack = "com.nordadex.gopirates.hero2and2000toesstarterpack";
    public static final String _hero3and7000toesStarterPack = "com.nordadex.gopirates.hero3and7000toesstarterpack";
    public static final String _heroplane2 = "com.nordadex.gopirates.heroplane2";
    public static final String _heroplane3 = "com.nordadex.gopirates.heroplane3";
    public static final String _heroplane4 = "com.nordadex.gopirates.heroplane4";
    public static final String _heroesmegapack = "com.nordadex.gopirates.heroesmegapack";
    public static final String _bombdropovpack = "com.nordadex.gopirates.bombdropovpack";
    public static final String _anchorPack20 = "com.nordadex.gopirates.anchorpack20";
    public static final String _supertoepack = "com.nordadex.gopirates.supertoepack";
    public static final String _megatoepack = "com.nordadex.gopirates.megatoepack";
    public static final String _gigatoepack = "com.nordadex.gopirates.gigatoepack";
    public static final String _superbundlepack = "com.nordadex.gopirates.superbundlepack";
    public static final String _megabundlepack = "com.nordadex.gopirates.megabundlepack";
    public static final String _jetsetpack = "com.nordadex.gopirates.jetsetpack";
    
    // Request code for the purchase flow
    private static final int RC_REQUEST = 10001;
    
    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Ignores failure; on success it logs each owned purchase and passes it to
        // verifyDeveloperPayload, whose result is not used.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            
            if (result.isFailure()) {
            } else {
                    print("Query inventory was successful.");
                    print("inventory size = "+inventory.getAllPurchases().size());
                for (Purchase purchase : inventory.getAllPurchases()) {
                    print("IabHelper.QueryInventoryFinishedListener:purchase="+purchase.getOrderId());
                    verifyDeveloperPayload(purchase);
                }
            }
        }
    };
    
    /**
     * The JSON passed to the latest buy; the already-owned dialog sends it back to the activity as
     * a restore request.
     */
    private JSONObject lastObj;
    
    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Only logs the SKU and result; nothing reacts to a failed consume.
            print("consume item = "+purchase.getSku()+", result = "+result);
        }
    };
    
     // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Code 7 shows the "already owned" dialog and does not call handleBuyItem; every other
        // code, success or failure, consumes a consumable purchase when one is present and then
        // forwards the result to the activity.
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            print("Purchase finished: " + result + ", purchase: " + info);
            int codeResult = result.getResponse();
            print("codeResult = "+codeResult);
            // This branch runs without the mHelper null check used below, because it only needs
            // the activity to build the dialog.
            if (codeResult == 7) {
                
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle(activity.getString(R.string.error));
                dialog.setMessage(activity.getString(R.string.already_owned));
                dialog.setNegativeButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        print("on ok");
                        // lastObj is null only if no buy has run since the instance was created,
                        // in which case OK just closes the dialog.
                        if(lastObj != null)
                        {
                            print("restore");
                            try
                            {
                                // Mutates the caller's object in place, since lastObj is the same
                                // reference passed to buy; the flag value is the string "1", not a
                                // number.
                                lastObj.put("isOne", "1");
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            activity.requestRestoreProductIdentifier(lastObj);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.setNeutralButton(activity.getString(R.string.cancel),new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        print("on cancel");
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else {
                
                // if we were disposed of in the meantime, quit.
                if (mHelper == null) return;
                // info can be null for a failed or cancelled flow; then the consume step is
                // skipped but handleBuyItem still runs with the null info.
                if(info != null)
                {
                    if (info.getSku().equals(_heroplane2)
                            || info.getSku().equals(_heroplane3)
                            || info.getSku().equals(_heroplane4)                    
                            || info.getSku().equals(_hero2and2000toesStarterPack)
                            || info.getSku().equals(_hero3and7000toesStarterPack)
                            || info.getSku().equals(_toesDouble)
                            || info.getSku().equals(_superbundlepack)
                            || info.getSku().equals(_heroesmegapack)
                            || info.getSku().equals(_megabundlepack)
                            || info.getSku().equals(_jetsetpack)
                            || info.getSku().equals(_bombdropovpack))
                    {
                        print("not consume async");
                    }else
                    {
                        print("consume async");
                        // Consumption of a repeatable item such as _1500toes frees the SKU so it
                        // can be bought again; the completion only reaches
                        // mConsumeFinishedListener.
                        mHelper.consumeAsync(info, mConsumeFinishedListener);
                    }
                }
                
                print("activity = "+activity);
                
                print("result = "+result+"; info = "+info+"; objResult = "+objResult);
                if(activity != null)
                {
                    // objResult is the context from the most recent buy, so a second buy started
                    // before the first finishes replaces it.
                    activity.handleBuyItem(result, info,objResult);
                    
                }
            }
        }
    };
    
    /**
     * Set by buy and forwarded unchanged to handleBuyItem when the purchase completes.
     */
    private JSONObject objResult;
    private void print(final String msg) {
        // Logs at error level, with the tag repeated inside the message.
        Log.e(TAG, TAG + msg);
    }
    
    /**
     * Can be called again; it replaces the helper, restarts setup and rebuilds the catalogue from
     * scratch.
     */
    public void init(final GoPirates activity) {
        print("init");
        this.activity = activity;
        // Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        
        mHelper = new IabHelper(activity, base64EncodedPublicKey);         
        // Debug logging stays on for every build.
        mHelper.enableDebugLogging(true);
                
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // On setup failure it returns silently, so owned consumables stay unconsumed until the
            // next successful init.
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    return;
                }
                
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    print("Setup successful. Querying inventory.");
                try
                {
                    // Queries synchronously inside the setup callback and reads the helper's
                    // purchase map directly, instead of using mGotInventoryListener.
                    Inventory inventory = new Inventory(); 
                    mHelper.queryPurchases(inventory, "inapp");
                    // This local list shadows the catalogue field of the same name; the catalogue
                    // is not touched here.
                    List<Purchase> list = new ArrayList<Purchase>();
                    for (Purchase purchase :inventory.mPurchaseMap.values()) {
                        if (purchase.getSku().equals(_heroplane2)
                            || purchase.getSku().equals(_heroplane3)
                            || purchase.getSku().equals(_heroplane4)                          
                            || purchase.getSku().equals(_hero2and2000toesStarterPack)
                            || purchase.getSku().equals(_hero3and7000toesStarterPack)
                            || purchase.getSku().equals(_toesDouble)
                            || purchase.getSku().equals(_superbundlepack)
                            || purchase.getSku().equals(_heroesmegapack)
                            || purchase.getSku().equals(_megabundlepack)
                            || purchase.getSku().equals(_jetsetpack)
                            || purchase.getSku().equals(_bombdropovpack))
                        {
                            print("not consume async");
                        }else
                        {
                            list.add(purchase);                            
                            print("init : purchase = "+purchase.getSku());
                            // Clears consumables still owned from an earlier session, for example
                            // a _5000toes purchase whose consume never finished; no activity
                            // callback is made, so nothing is credited here.
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        }
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
            // Runs right after startSetup returns, without waiting for setup; clearing first keeps
            // a repeated init from duplicating the 21 entries added below.
            list.clear();
            // Prices are fixed display strings in euros, not values read from the store.
            list.add(new MyPurchase(_hero2and2000toesStarterPack, "€2.99"));
            list.add(new MyPurchase(_hero3and7000toesStarterPack, "€7.99"));
            list.add(new MyPurchase(_toesDouble, "€3.99"));            
            list.add(new MyPurchase(_1500toes, "€1.99"));
            list.add(new MyPurchase(_5000toes, "€4.99"));
            list.add(new MyPurchase(_12500toes, "€9.99"));
            list.add(new MyPurchase(_30000toes, "€19.99"));
            list.add(new MyPurchase(_90000toes, "€49.99"));
            list.add(new MyPurchase(_250ktoes, "€99.99")); 
            
            list.add(new MyPurchase(_heroplane2, "€0.99"));
            list.add(new MyPurchase(_heroplane3, "€2.99"));
            list.add(new MyPurchase(_heroplane4, "€4.99"));
            list.add(new MyPurchase(_anchorPack20, "€4.99"));
            list.add(new MyPurchase(_bombdropovpack, "€1.99"));
            list.add(new MyPurchase(_gigatoepack, "€39.99"));
            list.add(new MyPurchase(_heroesmegapack, "€4.99"));
            list.add(new MyPurchase(_jetsetpack, "€2.99"));
            list.add(new MyPurchase(_megabundlepack, "€14.99"));
            list.add(new MyPurchase(_megatoepack, "€19.9"));
            list.add(new MyPurchase(_superbundlepack, "€9.99"));
            list.add(new MyPurchase(_supertoepack, "€4.99"));
    }
    
    public ArrayList<MyPurchase> getList()
    {
        // Returns the live list, not a copy.
        return list;
    }
    
    /**
     * Requires init first, since it uses activity and mHelper; objResult is stored so the purchase
     * listener can return it to the activity.
     */
    public void buy(final String id, JSONObject objResult) {
        print("buy: id 1= " + id);
        
        
        // The same constant payload goes with every purchase, and verifyDeveloperPayload accepts
        // any payload.
        String payload = "TITAN";
        
        this.objResult = objResult;
        // SKUs are compared in lower case, so an id such as "com.nordadex.gopirates.1500TOES"
        // becomes "com.nordadex.gopirates.1500toes" before the flow starts.
        String s = id.toLowerCase();
        print("buy: id 2= " + s);
        // Both fields point to the same object, so the "isOne" flag set by the already-owned
        // dialog is also seen through objResult.
        lastObj = objResult;
        // RC_REQUEST must match the request code later forwarded to handleActivityResult, or the
        // helper will not route the result to mPurchaseFinishedListener.
        mHelper.launchPurchaseFlow(activity, s, RC_REQUEST, mPurchaseFinishedListener, payload);
    }
    
    void complain(String message) {
        // Exceptions from building the dialog, such as a NullPointerException when init has not
        // set activity, are printed and dropped.
        try {
            alert("Error: " + message);
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }
    
    void alert(String message) {
        // Dereferences activity, so it fails before init; complain catches that, direct callers do
        // not.
        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
        bld.setMessage(message);
        bld.setNeutralButton(activity.getString(R.string.ok), null);
        bld.create().show();
    }
 
    /** Logs the developer payload of a purchase; every purchase is accepted. */
    private boolean verifyDeveloperPayload(Purchase p) {
        // The only caller in this class ignores the return value.
        String payload = p.getDeveloperPayload(); 

        print("payload="+payload);
        return true;
    }
    
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        print("handleActivityResult,requestCode="+requestCode+";resultCode="+resultCode);
        // Returns the helper's answer, which decides whether the activity treats the result as a
        // billing result.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Reports to the activity which of the SKUs listed in obj's "arrItems" are currently owned;
     * the ProgressDialog is dismissed on the error paths here and otherwise passed to the
     * activity.
     */
    public void handleRestoreArray(final JSONObject obj, final ProgressDialog pd) {
        NetworkingManger nm = NetworkingManger.getInstance(activity);
        nm.isNetworkConnected(new CallBack() {
            
            @Override
            public void success() {
                // When setup has not completed, the user sees the sign-in error and the query is
                // skipped; the dialog dismissal is posted to the UI thread.
                if (!mHelper.mSetupDone) {
                    GoPirates.showDialog1(activity.getString(R.string.error), activity.getString(R.string.sign_in_google));
                    activity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (pd != null) {
                                pd.dismiss();
                            }
                        }
                    });
                    return;
                }
                

                try
                {                    
                    Inventory inventory = new Inventory();
                    mHelper.queryPurchases(inventory, "inapp");
                    JSONArray arrItems = obj.getJSONArray("arrItems");
                    ArrayList<String> listOBJ = new ArrayList<String>();
                    String skuName,skuItemName;
                    print("handleRestoreArray:"+"inventory size="+inventory.mPurchaseMap.size());
                    // Each owned purchase adds at most one entry, thanks to the break; with owned
                    // {heroplane2, 1500toes} and arrItems [heroplane2, jetsetpack] the result is
                    // [heroplane2]. Matching is exact and case-sensitive, unlike handleRestore,
                    // and the order follows the purchase map's iteration.
                    for (Purchase p:inventory.mPurchaseMap.values())
                    {
                        skuName = p.getSku();
                        print("handleRestoreArray1 : skuName = "+skuName);
                        for (int i=0; i<arrItems.length(); i++)
                        {
                            skuItemName = arrItems.getString(i);
                            if (skuName.equals(skuItemName))
                            {
                                print("handleRestoreArray2 : skuName = "+skuName);
                                listOBJ.add(skuItemName);
                                break;
                            }
                        }
                    }
                    if(activity != null)
                    {
                        activity.handleRestoreArray(listOBJ, pd);
                        
                    }
                    
                }catch(Exception e)
                {
                    e.printStackTrace();
                    // Any failure, such as obj lacking "arrItems", reports a null list instead of
                    // an empty one.
                    if(activity != null)
                    {
                        activity.handleRestoreArray(null, pd);
                    }
                    
                }
            }
            
            @Override
            public void failed() {
                // The message is the disconnect string formatted with the use_restore string; it
                // is shown directly, while the dismissal goes through runOnUiThread.
                AlertDialog alert = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.disconnect, activity.getString(R.string.use_restore))).setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                alert.show();
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
                
            }
        });
    }
    
    /**
     * Checks whether the single SKU in obj's "storeIDentificator" is owned and reports true or
     * false to the activity together with obj and pd.
     */
    public void handleRestore(final JSONObject obj, final ProgressDialog pd) {
        NetworkingManger nm = NetworkingManger.getInstance(activity);
        nm.isNetworkConnected(new CallBack() {
            
            @Override
            public void success() {
                // Same sign-in check as handleRestoreArray, but the else branch replaces the early
                // return.
                if (!mHelper.mSetupDone) {
                    GoPirates.showDialog1(activity.getString(R.string.error), activity.getString(R.string.sign_in_google));
                    activity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (pd != null) {
                                pd.dismiss();
                            }
                        }
                    });
                }else
                {
                    try
                    {
                        String skuName;
                        Inventory inventory = new Inventory();
                        mHelper.queryPurchases(inventory, "inapp");                    
                        String hero = obj.getString("storeIDentificator");
                        print("hero = "+hero);

                        for (Purchase p:inventory.mPurchaseMap.values())
                        {
                            skuName = p.getSku();
                            print("skuName = "+skuName);
                            // The stored id is lowercased before the comparison, matching how buy
                            // lowercases ids; the first match reports true and returns, skipping
                            // the false report below.
                            if (skuName.equals(hero.toLowerCase()))
                            {
                                if(activity != null)
                                {
                                    print("handleRestore:ok");
                                    activity.handleRestore(obj,true,pd);
                                    return;
                                }
                            }
                        }
                    }catch(Exception e)
                    {
                        // Errors such as a missing "storeIDentificator" key fall through to the
                        // false report, so the activity always hears back on this path.
                        e.printStackTrace();
                    }                    
                    print("handleRestore:failed");
                    activity.handleRestore(obj,false,pd);
                }
            }
            
            @Override
            public void failed() {
                AlertDialog alert = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.disconnect, activity.getString(R.string.use_restore))).setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create();
                alert.show();
                activity.runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (pd != null) {
                            pd.dismiss();
                        }
                    }
                });
                
            }
        });
    }
    
    /**
     * Inner, not static, so each instance holds a reference to the BillingManager; it pairs a SKU
     * with a price string for display.
     */
    public class MyPurchase
    {
        private String id;
        private String cost;
        public MyPurchase(final String id, final String cost)
        {
            this.id = id;
            this.cost = cost;
        }
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public String getCost() {
            return cost;
        }
        public void setCost(String cost) {
            this.cost = cost;
        }     
    }
}
