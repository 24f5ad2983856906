/*
 * Entry activity that checks whether the companion app with package lorsalor.handwallet is
 * installed. If its version code is 0 or below, it shows an explanation with install and exit
 * buttons. Otherwise it shows a loading toast and status text, launches that app and finishes
 * itself.
 */
package com.lorsalor.personalfinance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import unnamed.GeneralFunctions;

public class Main extends Activity
{
	private Button exitButton;
	private Button installButton;
	private TextView statusTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GeneralFunctions.initGlobalsIfNeeded(this, this.getBaseContext());
		GeneralFunctions.sendLog("Main.onCreate");
		
		this.setContentView(R.layout.main);
		String language = Locale.getDefault().getLanguage();
		this.statusTextView = this.findViewById(R.id.explanations_textview);

		// Right alignment needs both a Hebrew locale code ("iw" or "he") and detectTextDirection
		// returning 1.
		if (language.equals("iw") || language.equals("he"))
    	{
    		if (GeneralFunctions.detectTextDirection(this) == 1)
    		{
    			this.statusTextView.setGravity(Gravity.RIGHT);
    		}
    	}
		this.exitButton = this.findViewById(R.id.btnR);
		this.installButton = this.findViewById(R.id.btnL);

		int currentVersion = GeneralFunctions.getAppVersionCode(this, "lorsalor.handwallet");
		// A version code of zero or less is treated as not installed.
		if (currentVersion <= 0)
		{
			GeneralFunctions.logInfo("Main.onCreate","nohw");
			String text = this.getText(R.string.personal_finance_locaion_is) + "\n\n";
			text += this.getText(R.string.in_order_to_use_this_app_you_should_insltall_first_handwallet);
			this.statusTextView.setText(text);
			this.installButton.setText(R.string.install_now);
			this.installButton.setOnClickListener(new DownloadClickListener(this));
	        this.exitButton.setText(R.string.exit);
	        this.exitButton.setOnClickListener(new CancelClickListener(this));
		}
		else
		{
	        GeneralFunctions.logInfo("Main.onCreate","yeshw");
	        // The toast is created with empty text and then given the string resource, so the same
	        // message appears in the toast and the status view.
	        Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			toast.setText(R.string.loading_handwallet);
			toast.show();
			this.statusTextView.setText(R.string.loading_handwallet);
	        Intent intent = this.getPackageManager().getLaunchIntentForPackage("lorsalor.handwallet");
			// The reset flag and the two extras are added only for version code 26 or higher.
			// Older versions get the plain launch intent. setFlags replaces any flags the launch
			// intent already had.
			if (currentVersion >= 26)
			{
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("HWIntent",2);
				intent.putExtra("HWDataFromBanks",1);
			}
	        this.startActivity(intent);
	        // Finishing right after the launch keeps this activity out of the back stack.
	        this.finish();
		}
	}
}
