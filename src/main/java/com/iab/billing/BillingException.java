/*
 * Checked exception that carries a BillingResult, read back through getResult. Every constructor
 * ends in the (result, cause) form, which takes the exception message from the result's own
 * message.
 */
package com.iab.billing;

public class BillingException extends Exception {
    BillingResult result;

    public BillingException(BillingResult result) {
        this(result, null);
    }

    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public BillingException(BillingResult result, Exception e) {
        // result must be non-null, because its message is read before the field is assigned.
        super(result.getMessage(), e);
        this.result = result;
    }

    public BillingException(int response, String message, Exception e) {
        this(new BillingResult(response, message), e);
    }

    public BillingResult getResult() {
        return result;
    }
}
