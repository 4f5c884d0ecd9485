package com.fennolio.activerx.activities;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fennolio.IFennolioConstants;
import com.fennolio.activerx.IConst;
import com.fennolio.activerx.R;
import com.fennolio.android.activities.FennolioBaseActivity;

public class Splash extends FennolioBaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// Check preferences to see whether the user has agreed to the EULA.
		SharedPreferences pref = getSharedPreferences();
		Class<?> launch = LicenseAgreement.class;

		// first thing we do, is check whether the application was updated.
		// If so, or if that can't be determined, the user has to agree again.
		boolean bUpdate;

		try
		{
			bUpdate = isApplicationUpdate();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			bUpdate = true;
		}

		if (bUpdate) // if we are a new version, then reset agreedToTerms.
		{
			SharedPreferences.Editor e = getSharedPreferencesEditor();
			e.putBoolean(IConst.AGREED_TO_TERMS, false);
			e.commit();
		}

		// Check whether the user has agreed to the EULA.
		if (pref.getBoolean(IConst.AGREED_TO_TERMS, false) && !bUpdate)
		{
			// User has agreed. Now determine if they are logged on, or not.
			SharedPreferences settings = getSharedPreferences("myPrefsFile", MODE_PRIVATE);
			String phoneNumber = settings.getString("phoneNumber", null);

			if (phoneNumber != null)
			{
				// User agreed and is logged on. Go to main.
				launch = MarketResearchActivity.class;
			} else
			{
				// User agreed and is not logged on. Go to sign on.
				launch = LoginActivity.class;
			}
		}

		// we want the user to view the splash screen for a moment
		// after which they will see the intended screen.
		startActivity(launch, IFennolioConstants.SPLASH_TIMEOUT, true);
	}

	public String getFlurryKey()
	{
		return null;
	}

	public String getProjectName()
	{
		return null;
	}
}
