package jaltadex.zenrimex.FieldworkManagement.Helpers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import jaltadex.zenrimex.FieldworkManagement.Activities.FieldworkManagement;

public abstract class JaltadexAppCompatActivity extends AppCompatActivity {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		if (FieldworkManagement.sAfterLogin) {
			super.onCreate(savedInstanceState);
			onCreated(savedInstanceState);
		} else {
			//we are not logged in - we should close the activity!
			super.onCreate(null);
			finish();
			//dont let the activity appear
			overridePendingTransition(0, 0);
		}
	}

	protected abstract void onCreated(Bundle savedInstanceState);
}
