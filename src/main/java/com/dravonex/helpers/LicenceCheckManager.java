package com.dravonex.helpers;

/**
 * The licence check as the main screen builds it. No licence service is reachable here, so it
 * reads nothing and grants nothing.
 */
public class LicenceCheckManager {

	public LicenceCheckManager() {
	}
}
