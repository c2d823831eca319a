/*
 * Three options for what an image item shows: text and picture, picture only, or text only.
 */
package com.dravonex.helpers;

public enum ClickImageType
{
	TEXT_AND_PICTURE,
	PICTURE,
	TEXT
}
