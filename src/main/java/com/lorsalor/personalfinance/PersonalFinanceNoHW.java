/*
 * Tells the user that the companion app is missing or too old, and closes once a good enough
 * version is installed. onCreate only binds the views of the shared layout. The version check runs
 * in onResume, so it runs again each time the user comes back, for example after installing. The
 * activity finishes when the version code is 26 or higher.
 */
package com.lorsalor.personalfinance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import unnamed.GeneralFunctions;

public class PersonalFinanceNoHW extends Activity {

	private Button exitButton;
	private Button detailsButton;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        GeneralFunctions.logInfo("PersonalFinanceNoHW.onCreate", "start");

		this.setContentView(R.layout.main);
		this.exitButton = this.findViewById(R.id.btnR);
		this.detailsButton = this.findViewById(R.id.btnL);
		this.textView = this.findViewById(R.id.explanations_textview);
	}
	
	/**
	 * Negative version codes get the install message, and 0 to 25 get the upgrade message. At 26
	 * and above all three views are hidden. The version code is returned so onResume can decide
	 * whether to finish.
	 */
	private int checkHandwalletVersion()
	{
		int currentVersion = GeneralFunctions.getAppVersionCode(this, "lorsalor.handwallet");
		if ((currentVersion < 0) || (currentVersion < 26))
		{
			// The exit button is set up inside the same null check as the details button.
			if (this.detailsButton != null)
			{
				this.detailsButton.setVisibility(View.VISIBLE);
				this.detailsButton.setText(R.string.more_details);
				this.detailsButton.setOnClickListener(new MoreDetailsClickListener(this));
		        this.exitButton.setText(R.string.exit);
		        this.exitButton.setOnClickListener(new CloseClickListener(this));
			}
	        if (this.textView != null)
	        {
	        	if (currentVersion < 0) {
	        		this.textView.setText(R.string.in_order_to_use_this_app_you_should_insltall_first_handwallet);
	        	} else
	        		this.textView.setText(R.string.in_order_to_use_this_app_you_should_upgrade_handwallet_to_the_latest_version_the_upgrade_is_free);
	        }
		}
		else
		{
			if (this.textView != null) textView.setVisibility(View.GONE);
			if (this.detailsButton != null) detailsButton.setVisibility(View.GONE);
			if (this.exitButton != null) exitButton.setVisibility(View.GONE);
		}
		return currentVersion;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		int hwVersion = checkHandwalletVersion();
        GeneralFunctions.logInfo("BudgetWidgetNoHW.onResume", "hwVersion="+hwVersion);

		// finish is called without setResult, so the caller's onActivityResult sees
		// RESULT_CANCELED. The callers shown check the version again instead of the result code.
		if (hwVersion >= 0)
		{
			if (hwVersion >= 26)
			{
				finish();
			}
		}
	}
}
