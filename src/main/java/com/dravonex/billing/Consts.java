package com.dravonex.billing;

public class Consts
{
    /**
     * The state of an order as the market reports it; the number in the signed data is the
     * position in this list.
     */
    public enum PurchaseState
    {
        PURCHASED,
        CANCELED,
        REFUNDED;

        public static PurchaseState valueOf(int iIndex)
        {
            return values()[iIndex];
        }
    }
}
