package com.fennolio.activerx.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fennolio.IFennolioConstants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	@Test
	public void firstLaunchOpensLicenseAgreement()
	{
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(IFennolioConstants.SPLASH_TIMEOUT));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LicenseAgreement.class.getCanonicalName(), next.getAction());
	}

	@Test
	public void tabs()
	{
		MarketResearchActivity a = Robolectric.buildActivity(MarketResearchActivity.class).setup().get();
		System.out.println("tabs " + a.getTabHost().getTabWidget().getChildCount() + " " + a.getTabHost().getCurrentTabTag()+ " " + a.getTabHost().getTabContentView().getChildCount());
		System.out.println(a.getLocalActivityManager().getCurrentActivity());
		a.getTabHost().setCurrentTab(2);
		System.out.println(a.getLocalActivityManager().getCurrentActivity());
	}
}
