/*
 * Activity whose report-back callback always throws UnsupportedOperationException.
 */
package com.lorvirio.guardbot.manager;

import android.app.Activity;

public class TestAlarmsDriverActivity extends Activity implements IReportBack {

    @Override
    public void reportBack(String sender, String msg) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
