/*
 * Shows the about screen. It fills the version label with the full client version, adding a DEBUG
 * suffix on debug builds. It also wires the check-version and send-logs buttons to click handlers
 * with empty bodies.
 */
package jaltadex.zenrimex.FieldworkManagement.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.Helpers.GenInfo;
import jaltadex.zenrimex.FieldworkManagement.R;

public class AboutForm extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frm_about);

		// Version
		String version = GenInfo.GetInstance().GetClientVersionFull();
		// The suffix is added before the label text is built, so a debug build reads "Version:
		// <full version> DEBUG".
		if (GenInfo.IsDebug()) {
			version += " DEBUG";
		}
		TextView label = (TextView) findViewById(R.id.frmAbout_labelVersion);
		label.setText("Version: " + version);

		// Check version (no action)
		Button checkVersionButton = (Button) findViewById(R.id.frmAbout_CheckVersionButton);
		checkVersionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View inV) {
			}
		});

		// Send logs (no action)
		Button sendLogsButton = (Button) findViewById(R.id.frmAbout_SendLogsButton);
		sendLogsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View inV) {
			}
		});

	}

}
