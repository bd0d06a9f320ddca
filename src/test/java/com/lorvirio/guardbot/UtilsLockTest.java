/*
 * Checks that UtilsLock.enableComponent writes ArmActivity's enabled state into the package
 * manager, by turning it off and then on and reading the setting back after each call.
 */
package com.lorvirio.guardbot;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsLockTest {

    @Test
    public void enableComponentSwitchesTheComponentOffAndOn() {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        ComponentName arm = new ComponentName(context, ArmActivity.class);

        // Disabling comes first because a component that was never changed reads as
        // COMPONENT_ENABLED_STATE_DEFAULT; only the off-then-on order shows that passing true
        // writes the explicit ENABLED state.
        UtilsLock.enableComponent(context, pm, ArmActivity.class, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(arm));
        UtilsLock.enableComponent(context, pm, ArmActivity.class, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(arm));
    }
}
