/*
 * Holds the label and value strings shown in one photo info row.
 */
package com.dravonex.AdditionalActivities;

class RowData {
    public RowData(String colOne, String colTwo) {
        super();
        mColOne = colOne;
        mColTwo = colTwo;
    }
    public String mColOne = "";
    public String mColTwo = "";
}
