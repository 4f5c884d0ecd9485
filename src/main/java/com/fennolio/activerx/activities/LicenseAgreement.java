package com.fennolio.activerx.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fennolio.activerx.IConst;
import com.fennolio.activerx.R;
import com.fennolio.android.IWebView;
import com.fennolio.android.activities.FennolioBaseActivity;
import com.fennolio.android.event.ScrollViewEvent;
import com.fennolio.android.util.AndroidUtilities;
import com.fennolio.android.widgets.EventListeningWebView;

public class LicenseAgreement extends FennolioBaseActivity implements IWebView {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_screen);

        // Prompt the user to read the agreement.
        AndroidUtilities.showMessageDialog(this, getString(R.string.title_licenseAgreement), getString(R.string.msg_readAgreement), null, R.style.Info_Dialog);
        Button b = (Button) findViewById(R.id.accept);
        b.setEnabled(false);

        // Accepting is only possible once the agreement was scrolled to the bottom.
        EventListeningWebView webView = (EventListeningWebView) findViewById(R.id.webView);
        webView.addScrollEvent(new ScrollViewEvent() {

            @Override
            public void onBottomScrollHit(View v) {
                findViewById(R.id.accept).setEnabled(true);
            }
        });
    }

    @Override
    protected void preInflateDynamicLayout() {
    }

    @Override
    public String getHeaderString() {
        return getString(R.string.title_licenseAgreement);
    }

    @Override
    public String getWebViewURL() {
        return getString(R.string.licenseURL);
    }

    public void declineClicked(View v)
    {
        finish();
    }

    public void acceptClicked(View v)
    {
        //lets get the preference editor.
        SharedPreferences.Editor e = getSharedPreferencesEditor();
        //save a boolean to reflect they've aggreed to the EULA.
        e.putBoolean(IConst.AGREED_TO_TERMS, true);
        e.commit();
        // throw the login activity up, then destroy self.
        startActivity(LoginActivity.class);
        finish();
    }

    public String getFlurryKey() {
        return null;
    }

    public String getProjectName() {
        return null;
    }
}
