/*
 * Runnable that downloads the sale list and applies it to BillingHelper.productItems. After a
 * reachability check it sends a GET to saleListUrl and reads the body as a JSON array of objects
 * holding "pkg" and "off". For each entry it updates the first product with that package name: it
 * stores the offset and, when the offset is positive, a discounted cost text built by getSaleCost.
 * It blocks on network I/O, so it should run off the UI thread.
 */
package com.iab.billing;

import com.nordadex.pirates.thirdparty.NetworkManager;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

class SaleListFetcher implements Runnable {
    final BillingHelper owner;

    SaleListFetcher(BillingHelper billingHelper) {
        owner = billingHelper;
    }

    @Override
    public void run() {
        // The device counts as online if either probe succeeds; when offline, run returns without
        // changing any product.
        boolean online = NetworkManager.getInstance(owner.activity).pingHost("google.com") || NetworkManager.getInstance(owner.activity).isReachable("http://www.google.com");
        if (online) {
            HttpGet httpget = new HttpGet(BillingHelper.saleListUrl);
            BasicHttpParams httpparams = new BasicHttpParams();
            // Connection and socket-read timeouts are 30000 ms each; a timeout ends in the catch.
            HttpConnectionParams.setConnectionTimeout(httpparams, 30000);
            HttpConnectionParams.setSoTimeout(httpparams, 30000);
            DefaultHttpClient defaulthttpclient = new DefaultHttpClient(httpparams);
            try {
                HttpEntity entity = defaulthttpclient.execute(httpget).getEntity();
                // A response with no entity leaves every product unchanged.
                if (entity != null) {
                    InputStream inputstream = entity.getContent();
                    String result = BillingHelper.readStream(inputstream);
                    BillingHelper.log("excuteGetBilling:result=" + result);
                    // Example body: [{"pkg":"p1","off":20}] gives product p1 offset 20 plus a
                    // discounted cost. A body that is not an array throws before any product
                    // changes, but a bad entry later in the array leaves earlier entries applied.
                    JSONArray jsonarray = new JSONArray(result);
                    BillingHelper.log("excuteGetBilling:arr length=" + jsonarray.length());
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject item = jsonarray.getJSONObject(i);
                        String packageName = item.getString("pkg");
                        int off = item.getInt("off");
                        BillingHelper.log("excuteGetBilling:pakName=" + packageName);
                        BillingHelper.log("excuteGetBilling:off=" + off);
                        // The break means only the first product with a matching package is
                        // updated; entries that match no product are ignored.
                        for (ProductItem productitem : owner.productItems) {
                            if (productitem.getPackageName().equals(packageName)) {
                                // An offset of 0 or less leaves discountedCost unchanged but is
                                // still stored as the offset.
                                if (off > 0) {
                                    // The cost is worked out from the original price string, with
                                    // the product's discount narrowed to float.
                                    String saleCost = owner.getSaleCost(productitem.getPriceString(), off, (float) productitem.getDiscount());
                                    BillingHelper.log("excuteGetBilling:costOn=" + saleCost);
                                    productitem.setDiscountedCost(saleCost);
                                    if (saleCost.equals(""))
                                        productitem.setOffset(0);
                                }
                                productitem.setOffset(off);
                                break;
                            }
                        }
                    }

                    inputstream.close();
                }
            } catch (Exception exception) {
                // Network and parsing failures are only printed; products keep whatever updates
                // were already made.
                exception.printStackTrace();
            }
        }
    }
}
