/*
 * Shows the Box welcome screen, whose login, launch and back buttons each get a listener class
 * that holds this activity. The login listener starts the authentication activity through
 * loginIntent for a result. onActivityResult then copies that result's code and extras into this
 * activity's own result and finishes, so the caller sees the login outcome directly.
 */
package com.torletro.filemanager.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.box.androidlib.activities.BoxAuthentication;
import com.torletro.filemanager.HPF130219_01.R;

public class BoxActivity extends Activity {
	private Button loginButton;
	private Button launchButton;
	private ImageButton backButton;
	private String boxAppName;
	
	/**
	 * Built in onCreate and read directly by BoxLoginClickListener, which adds the API key extra
	 * before starting it, so it must exist before any click.
	 */
	Intent loginIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box);
		loginIntent = new Intent(this, BoxAuthentication.class);
		
		// set from resource.
		boxAppName = getResources().getString(R.string.Box);
		String platformName = getString(R.string.platform_name);
		TextView welcomeText = (TextView)findViewById(R.id.textViewDescription);
		// The welcome text is a format resource filled with the platform name; the two button
		// labels below are filled with the Box name the same way.
		welcomeText.setText(getString(R.string.Box_Welcome_string, platformName));
		loginButton = (Button)findViewById(R.id.btn_login);
		loginButton.setText(getResources().getString(R.string.Login_to_your_account, boxAppName));
		loginButton.setOnClickListener(new BoxLoginClickListener(this));
		launchButton = (Button)findViewById(R.id.btn_box_app);
		launchButton.setText(getResources().getString(R.string.Launch_to_register_your_new_account, boxAppName));
		launchButton.setOnClickListener(new BoxLaunchClickListener(this));
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BoxBackClickListener(this));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent intent = new Intent();
		if (data!=null) intent.putExtras(data);
		setResult(resultCode, intent);
		finish();
	}
}
