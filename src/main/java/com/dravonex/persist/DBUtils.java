/*
 * Turns a field's value, read by reflection even when private, into SQL literal text. Strings are
 * wrapped in single quotes, any other value uses toString, and a null value or a failure gives
 * null.
 */
package com.dravonex.persist;

import android.util.Log;

import java.lang.reflect.Field;

public class DBUtils {

    public static String fieldToString(Object container, Field fld)
    {
        String ret = null;
        try
        {
            fld.setAccessible(true);
            Object value = fld.get(container);
            if (value != null)
            {
                ret = value.getClass() == String.class ? ("'" +value+ "'") : value.toString();
            }
        }
        catch (Exception e)
        {
            Log.i(container.getClass().getName(), e.getMessage());
        }
        return ret;
    }
}
