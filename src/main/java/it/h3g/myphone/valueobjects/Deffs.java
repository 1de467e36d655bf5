/*
 * Holds app-wide constants: a debug-toast switch that is off, six distinct numeric ids (1 to 6)
 * for storage, RAM, battery and management entries, a startup-mode key string, and a tracking id.
 */
package it.h3g.myphone.valueobjects;

public class Deffs
{
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public static final boolean DEBUG_TOASTS_ENABLED = false;

	public static final int STORAGE_USED_ID = 1;
	public static final int RAM_USED_ID = 2;
	public static final int BATTERY_STATE_ID = 3;
	
	public static final int BACKUP_TRANSFER_ID = 4;
	public static final int MANAGE_APPS_ID = 5;
	public static final int MANAGE_MEDIA_ID = 6;
		
	public static final String STARTUP_MODE_KEY = "startup_mode_key";
	
	public static final int AD_FORM_TRACKING_ID = 123057;
}
