/*
 * Marker annotation with no members and no @Retention, so it keeps the default CLASS retention and
 * reflection can't see it at run time.
 */
package com.dravonex.annotations;

public @interface Entity
{
}
