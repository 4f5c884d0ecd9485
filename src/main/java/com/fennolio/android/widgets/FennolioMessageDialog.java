/*
 * One-button dialog with an optional title and message. Its layout is set while the dialog is
 * being constructed. Callers then set texts and listeners through findViewById on that layout. On
 * show(), init() first installs a dismiss-on-click default for button one if no listener was
 * supplied, and hides any empty title or message view. Only after that is the dialog displayed.
 */
package com.fennolio.android.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fennolio.activerx.R;

/**
 * A dialog showing a title, a message and a single button.
 *
 */
public class FennolioMessageDialog extends FennolioDialog
{
    public static final String copyright = "Copyright (c) 2011, 2011 Example Health";

    /**
     * Set by setButtonOneListener; init() reads it so that a caller's listener is not replaced by
     * the default dismiss listener.
     */
    private boolean buttonOneListenerSet = false;

    public FennolioMessageDialog(Context context) {
        super(context);
    }

    public FennolioMessageDialog(Context context, int theme) {
        super(context, theme);
    }

    public FennolioMessageDialog(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The no-title feature is requested here because this runs in the constructor before
     * setContentView, and Android requires window features to be requested before content is
     * added.
     */
    @Override
    protected int getContentView()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.message_dialog;
    }

    public void setButtonOneText(CharSequence text)
    {
        Button b = (Button) findViewById(R.id.buttonOne);
        b.setText(text);
    }

    public void setButtonOneListener(View.OnClickListener listener)
    {
        Button b = (Button) findViewById(R.id.buttonOne);
        b.setOnClickListener(listener);
        buttonOneListenerSet = true;
    }

    /**
     * Passing false does nothing; it never makes a hidden button visible again.
     */
    public void hideButtonOne(boolean hide)
    {
        if (hide)
        {
            Button b = (Button) findViewById(R.id.buttonOne);
            b.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every show(). It only ever sets views to GONE, never back to VISIBLE, so text set
     * after an earlier show stays hidden.
     */
    protected void init()
    {
        Button b = (Button) findViewById(R.id.buttonOne);

        // Without a custom listener, the button just closes the dialog.
        if (!buttonOneListenerSet)
        {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FennolioMessageDialog.this.dismiss();
                }
            });
        }
        TextView v = (TextView) findViewById(R.id.title);
        if (v != null)
        {
            CharSequence c = v.getText();
            if (c == null || c.length() == 0)
                v.setVisibility(View.GONE);
        }

        v = (TextView) findViewById(R.id.message);
        if (v != null)
        {
            CharSequence c = v.getText();
            if (c == null || c.length() == 0)
                v.setVisibility(View.GONE);
        }
    }

    /**
     * A null message is ignored and leaves the previous text in place.
     */
    public void setMessage(CharSequence message)
    {
        if (message != null)
        {
            TextView v = (TextView) findViewById(R.id.message);
            if (v != null)
            {
                v.setText(message);
            }
        }
    }

    @Override
    public void setTitle(CharSequence titleMessage)
    {
        if (titleMessage != null)
        {
            TextView v = (TextView) findViewById(R.id.title);
            if (v != null)
            {
                v.setText(titleMessage);
            }
        }
    }

    @Override
    public void setTitle(int titleId)
    {
        Resources resources = getContext().getResources();
        String titleString = resources.getString(titleId);

        setTitle(titleString);
    }

    @Override
    public void show()
    {
        init();
        try
        {
            super.show();
        }
        catch (Exception ex)
        {
            // Failures while showing are only logged.
            System.out.println("Error while displaying Message Dialog" + ex);
        }
    }
}
