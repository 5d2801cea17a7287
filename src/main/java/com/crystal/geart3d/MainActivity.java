/*
 * Sample activity that shows its layout and forwards create, resume and pause events to
 * GTGameEventCollector.
 */
package com.crystal.geart3d;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.thisisgame.eventcollector.R;

public class MainActivity extends Activity {


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  Log.i("cp", "MainActivity onCreate");
		setContentView(R.layout.activity_main);
		  
		  // The application context is passed so that no reference to this activity is kept.
		  GTGameEventCollector.Init(this.getApplicationContext(), "YOUR_APP_ID", "91");
	}

	@Override
	protected void onResume() {
		super.onResume();
		GTGameEventCollector.onResume(this);

	}
	
	@Override
	protected void onPause(){
		super.onPause();
		GTGameEventCollector.onPause(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
