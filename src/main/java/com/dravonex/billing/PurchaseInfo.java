/*
 * A value holder whose constructor copies its six arguments into public final fields, which
 * callers read directly.
 */
package com.dravonex.billing;

/**
 * One order read from verified purchase data.
 */
public class PurchaseInfo
{
    public final Consts.PurchaseState purchaseState;
    public final String notificationId;
    public final String productId;
    public final String orderId;
    public final long purchaseTime;
    public final String developerPayload;

    /**
     * No argument is checked, so any field may be null.
     */
    public PurchaseInfo(Consts.PurchaseState iPurchaseState, String iNotificationId, String iProductId,
            String iOrderId, long iPurchaseTime, String iDeveloperPayload)
    {
        purchaseState = iPurchaseState;
        notificationId = iNotificationId;
        productId = iProductId;
        orderId = iOrderId;
        purchaseTime = iPurchaseTime;
        developerPayload = iDeveloperPayload;
    }
}
