/*
 * Shows the settings layout. doClick opens HandpaternActivity when the clicked view's id is
 * handpattern and ignores any other view.
 */
package com.lorvirio.guardbot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class SettingsActivity extends Activity {

	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_settings);
        
        
    }

	public void doClick(View v) {
		switch (v.getId()) {
		
		case R.id.handpattern:
			
				Intent intentHandpatern = new Intent(this,HandpaternActivity.class);
	             startActivity(intentHandpatern);
			
			
			break;
		default:
			break;
		}

	}
	
}
