/*
 * Manual test screen for local notifications. Its first button calls GTPush.Init, which builds the
 * file paths and starts the service. Its second button clears stored messages and adds eight new
 * ones. Init must be tapped before Add, because the paths stay null until Init runs.
 */
package com.crystal.geart3d;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.teamtop.pushnotifiaction.R;

import java.io.IOException;

public class MainActivityTest extends Activity {

	private Button m_ButtonInit;
	private Button m_ButtonAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		m_ButtonInit = (Button) findViewById(R.id.button1);
		m_ButtonAdd = (Button) findViewById(R.id.button2);

		m_ButtonInit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GTPush.Init(MainActivityTest.this.getApplicationContext());
			}
		});

		m_ButtonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing first keeps repeated taps from appending duplicate lines to push.txt.
				GTPush.clearAllNotification();

				try {
					// The times run one minute apart from 10:55 to 11:02, all repeating, so the
					// service fires each day once a minute over that span. Each new notification
					// replaces the last one, and the ":2" seconds is ignored in matching.
					GTPush.addLocalNotification("2014-10-22 10:55:0", "打酱油1",
							true);
					GTPush.addLocalNotification("2014-10-22 10:56:0", "打酱油2",
							true);
					GTPush.addLocalNotification("2014-10-22 10:57:2", "打酱油3",
							true);
					GTPush.addLocalNotification("2014-10-22 10:58:0", "打酱油4",
							true);
					GTPush.addLocalNotification("2014-10-22 10:59:0", "打酱油5",
							true);
					GTPush.addLocalNotification("2014-10-22 11:00:0", "打酱油6",
							true);
					GTPush.addLocalNotification("2014-10-22 11:01:0", "打酱油7",
							true);
					GTPush.addLocalNotification("2014-10-22 11:02:0", "打酱油8",
							true);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
