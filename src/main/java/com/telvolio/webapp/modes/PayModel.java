package com.telvolio.webapp.modes;

/**
 * Payment request from the page. The order data is handed to the payment component as is.
 */
public class PayModel {
    /** "WEIXIN" or "ALIPAY". */
    private String paytype;
    /** The order data. */
    private String orderData;
    /**
     * JS function that receives the payment result.
     */
    private String callbackMethod;

    /**
     * Values are stored as given, without checks.
     */
    public PayModel(String paytype, String orderData, String callbackMethod) {
        this.paytype = paytype;
        this.orderData = orderData;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    /**
     * Returns the order data.
     */
    public String getOrderData() {
        return orderData;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
