package com.lorvirio.guardbot;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The context must belong to the package that owns theClass, because ComponentName pairs the
 * context's package with that class.
 */
public class UtilsLock {
	/**
	 * Enable or disable a given component
	 * 
	 * @param context
	 *            context of the component's package
	 * @param pm
	 *            package manager
	 * @param theClass
	 *            class of the component to modify
	 * @param fEnable
	 *            enable or disable
	 */
	public static void enableComponent(Context context, PackageManager pm,
			Class theClass, boolean fEnable) {
		ComponentName theComp = new ComponentName(context, theClass);

		if (fEnable) {
			// DONT_KILL_APP keeps this package's process running when the component's state
			// changes.
			pm.setComponentEnabledSetting(theComp,
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
		} else {
			pm.setComponentEnabledSetting(theComp,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}
	}
}
