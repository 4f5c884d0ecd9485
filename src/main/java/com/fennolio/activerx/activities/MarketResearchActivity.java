/*
 * Builds the main tab screen. onCreate adds four tabs in a fixed order through addTab: agenda,
 * medications, results and about. Each tab gets a tag, a label with an icon, and an intent that
 * hosts the named activity as the tab's content.
 */
package com.fennolio.activerx.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.fennolio.activerx.R;

/**
 * The main screen: a tab for each of the agenda, medications, results and about pages.
 */
public class MarketResearchActivity extends TabActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only this first label comes from a string resource; the other three are fixed English
		// text.
		addTab("agenda", getString(R.string.title_shedule), R.drawable.ic_tab_schedule, AgendaActivity.class);
		addTab("medications", "Medications", R.drawable.ic_tab_medications, MedicationsActivity.class);
		addTab("results", "Results", R.drawable.ic_tab_results, ResultsActivity.class);
		addTab("about", "About", R.drawable.ic_tab_about, AboutActivity.class);
	}

	private void addTab(String tag, String label, int icon, Class<?> activity)
	{
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag)
			.setIndicator(label, getResources().getDrawable(icon))
			.setContent(new Intent(this, activity)));
	}
}
