/*
 * Holds app-wide codes: activity request codes, error types and codes, send statuses, notification
 * and message ids, timing values and focus states. Most groups take a base value and number their
 * members as offsets from it, so each group is a contiguous run. Several groups lie close together
 * (2001-2004, 2101-2106, 2200-2201, 2221, 2300-2301), so a new code should be checked against all
 * of them before a number is picked.
 */
package com.dravonex;

public class Define {
	public static final String ROOT_FACEBOOK_ALBUM_ID = "-1";
	public static final int PECAN_VERSION_FREE = 0;
	/**
	 * FULL is FREE + 1, which is 1, so the version is an ordinal: 0 for free, 1 for full.
	 */
	public static final int PECAN_VERSION_FULL = PECAN_VERSION_FREE + 1;

	/*
	 * Activity results
	 */
	public static final int ACTIVITY_RESULTS = 1000;
	/**
	 * Request codes 1001 through 1007 sit above the base 1000. The base itself is also used as a
	 * request code, for example in AccountSetup.onActivityResult.
	 */
	public static final int ACTIVITY_RESULTS_ASK_CREATE_USER = ACTIVITY_RESULTS + 1;
	public static final int ACTIVITY_RESULTS_CREATE_ALBUM = ACTIVITY_RESULTS + 2;  
	public static final int ACTIVITY_RESULTS_EDIT_ALBUM = ACTIVITY_RESULTS + 3;
	public static final int ACTIVITY_RESULTS_LINK_FACEBOOK = ACTIVITY_RESULTS + 4;
	public static final int ACTIVITY_RESULTS_IMAGES_LOADED = ACTIVITY_RESULTS + 5;
	public static final int ACTIVITY_RESULTS_USER_CREATED = ACTIVITY_RESULTS + 6;
	public static final int ACTIVITY_RESULTS_REFRESH_ALBUM = ACTIVITY_RESULTS + 7;

	/**
	 * Error types are boxed Integers from 0 to 5, with 0 meaning no error and ERROR_TYPE_LOCAL at
	 * 5.
	 */
	public static final Integer ERROR_TYPE_NONE = 0;
	public static final Integer ERROR_TYPE_MESSAGE_FORMAT = ERROR_TYPE_NONE+1;
	public static final Integer ERROR_TYPE_SQL_ERROR = ERROR_TYPE_NONE+2;
	public static final Integer ERROR_TYPE_EJB_ERROR = ERROR_TYPE_NONE+3;
	public static final Integer ERROR_TYPE_REFLECTION_ERROR = ERROR_TYPE_NONE+4;
	public static final Integer ERROR_TYPE_LOCAL = ERROR_TYPE_NONE+5;
	
	/**
	 * Error codes run from 0 to 4 the same way, with FILE_NOT_FOUND at 4.
	 */
	public static final Integer ERROR_CODE_NONE = 0;
	public static final Integer ERROR_CODE_ZOPASUSHAMI = ERROR_CODE_NONE + 1;
	public static final Integer ERROR_CODE_WRONG_METHOD = ERROR_CODE_NONE + 2;
	public static final Integer ERROR_CODE_WRONG_PARAMETER = ERROR_CODE_NONE + 3;
	public static final Integer ERROR_CODE_FILE_NOT_FOUND = ERROR_CODE_NONE + 4;
	
	/**
	 * The values run 0 not requested, 1 queued, 2 sent, 3 failed, 4 staged.
	 */
	public static final Integer SEND_STATUS_NOT_REQUESTED = 0;
	public static final Integer SEND_STATUS_QUEUED = SEND_STATUS_NOT_REQUESTED + 1;
	public static final Integer SEND_STATUS_SENT = SEND_STATUS_NOT_REQUESTED + 2;
	public static final Integer SEND_STATUS_FAILED = SEND_STATUS_NOT_REQUESTED + 3;
	public static final Integer SEND_STATUS_STAGED = SEND_STATUS_NOT_REQUESTED + 4;
	
	public static final int NOTIFICATION_RETURN_TO_PECAN = 1;
	public static final int CAMERA_STATUS_NOTIFICATIONS = 2000;
	/**
	 * Camera notifications take 2001 to 2004, above the base 2000.
	 */
	public static final int CAMERA_STATUS_NOTIFICATION_SHOT = CAMERA_STATUS_NOTIFICATIONS + 1;
	public static final int CAMERA_STATUS_NOTIFICATIONS_OPEN = CAMERA_STATUS_NOTIFICATIONS + 2; 
	public static final int CAMERA_STATUS_NOTIFICATIONS_STOP_CHRONOMETER = CAMERA_STATUS_NOTIFICATIONS + 3;
	public static final int CAMERA_NOTIFICATION_RESET = CAMERA_STATUS_NOTIFICATIONS + 4;

	/*
	 * 
	 * Billing messages
	 * 
	 */
	public static final int MSG_BILLING = 7000;
	/**
	 * The billing messages are 7001 to 7003.
	 */
	public static final int MSG_BILLING_NOT_SUPPORTED = MSG_BILLING + 1;
	public static final int MSG_BILLING_PROCESSING_PURCHASE = MSG_BILLING + 2;
	public static final int MSG_BILLING_PURCHASE_PROCESSED = MSG_BILLING + 3;

	/*
	 * 
	 * 		Verification messages
	 * 
	 * 
	 */
	public static final int MSG_VERIFICATION = 5000;
	/**
	 * The verification messages are 5001 and 5002, and their results start from a separate base of
	 * 5050.
	 */
	public static final int MSG_VERIFICATION_USER = MSG_VERIFICATION + 1;
	public static final int MSG_VERIFICATION_ACCOUNT = MSG_VERIFICATION + 2;
	
	public static final int MSG_VERIFICATION_RESULT = 5050;
	/**
	 * Results are 5051 to 5053, and MSG_UPDATE_WHERE_ACTIVITY_UI at 5054 follows right after them.
	 */
	public static final int MSG_VERIFICATION_RESULT_SETUP_USER = MSG_VERIFICATION_RESULT + 1;
	public static final int MSG_VERIFICATION_RESULT_SETUP_ALL = MSG_VERIFICATION_RESULT + 2;
	public static final int MSG_VERIFICATION_RESULT_SETUP_LATER = MSG_VERIFICATION_RESULT + 3;
		
	/*
	 *	Messages to update UI
	 *		 
	 */
	public static final int MSG_UPDATE_CURRENT_ALBUM_NAME = 200;
	public static final int MSG_UPDATE_WHERE_ACTIVITY_UI = 5054;
	
	public static final int MSG_QUEUE_STATUS = 125;
	/**
	 * Queue statuses are 126 and 127, above the queue types 101 to 104, so the two groups never
	 * share a value.
	 */
	public static final int MSG_QUEUE_STATUS_NEW = MSG_QUEUE_STATUS + 1;
	public static final int MSG_QUEUE_STATUS_FAILED = MSG_QUEUE_STATUS + 2;
	public static final int MSG_QUEUE_TYPE = 100;
	public static final int MSG_QUEUE_TYPE_JSON = MSG_QUEUE_TYPE + 1;
	public static final int MSG_QUEUE_TYPE_FILE = MSG_QUEUE_TYPE + 2;
	public static final int MSG_QUEUE_TYPE_ADD_CAPTION = MSG_QUEUE_TYPE + 3;
	public static final int MSG_QUEUE_TYPE_ADD_FACEBOOK_TAG = MSG_QUEUE_TYPE + 4;
	
	public static final int PICTURE_TAKEN = 2200;
	/**
	 * SHUTTER_CLICKED is 2201. MESSAGE_SHOW_FX (2301) is one above NOTIFY_X_PICTURES_LEFT (2300).
	 */
	public static final int SHUTTER_CLICKED = PICTURE_TAKEN + 1;
	public static final int MESSAGE_SHOW_FX = 2301;
	
	public static final int NOTIFY_X_PICTURES_LEFT = 2300;

	public static final int FB_USER_SETUP_DIALOG = 1;

	/* Time constants */
	public static final int LONG_MINUTE = 60000;
	
	/**
	 * LONG_MINUTE above is 60 × 1000 ms, so a 12-hour wait in milliseconds is 12 × 60 × 60000 =
	 * 43,200,000.
	 */
	public static final int SIGN_UP_NOTIFICATION_MINIMUM_WAIT_IN_HOURS = 12;
	public static final int SIGN_UP_NOTIFICATION_MAXIMUM_ALERTS = 5;
	
	/*
	 * Duration of fade out
	 */
	public static final int FADE_OUT_DURATION_MS = 200;
	
	/*
	 * Focus status
	 */
	public static final int FOCUS_STATUS = 2100;
	/**
	 * Focus states run from 2101 (none) to 2106 (photo taken), just above the camera notifications
	 * at 2001 to 2004.
	 */
	public static final int FOCUS_STATUS_NONE = FOCUS_STATUS + 1;
	public static final int FOCUS_STATUS_STARTING = FOCUS_STATUS + 2;
	public static final int FOCUS_STATUS_STARTED = FOCUS_STATUS + 3; 
	public static final int FOCUS_STATUS_OK = FOCUS_STATUS + 4;
	public static final int FOCUS_STATUS_FAILED = FOCUS_STATUS + 5;
	public static final int FOCUS_STATUS_PHOTO_TAKEN = FOCUS_STATUS + 6;

	/**
	 * 2221 lies between SHUTTER_CLICKED (2201) and NOTIFY_X_PICTURES_LEFT (2300).
	 */
	public static final int MSG_PREVIEW_CLOSED = 2221;
	

}
