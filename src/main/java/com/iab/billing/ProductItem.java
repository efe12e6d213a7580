/*
 * Product entry kept in BillingHelper.productItems. It is built from a package name and a price
 * string and parses the numeric price once, at construction. SaleListFetcher later finds entries
 * by package name and fills in the sale offset and the discounted cost text.
 */
package com.iab.billing;

public class ProductItem {
    private String discountedCost;
    private String label;
    private String description;
    private double price;
    private String packageName;
    private String priceString;
    /**
     * Sale offset taken from the downloaded sale list; it stays 0 until SaleListFetcher sets it.
     */
    private int offset;
    private double discount;
    final BillingHelper owner;

    public ProductItem(BillingHelper billinghelper, String packageName, String priceString) {
        owner = billinghelper;

        this.packageName = packageName;
        this.priceString = priceString;
        // priceString must be assigned before this call, because parsePrice reads it; a parse
        // failure makes the constructor throw.
        parsePrice();
    }

    private void parsePrice() {
        BillingHelper.log("cost old = " + priceString);
        // the price string starts with a one-character prefix
        String s = priceString.substring(1);
        BillingHelper.log("cost new = " + s);
        price = Double.parseDouble(s);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPriceString() {
        return priceString;
    }

    /**
     * The text is not parsed again here, so price keeps its old value until setPrice is called.
     */
    public void setPriceString(String priceString) {
        this.priceString = priceString;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDiscountedCost() {
        return discountedCost;
    }

    public void setDiscountedCost(String discountedCost) {
        this.discountedCost = discountedCost;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

}
