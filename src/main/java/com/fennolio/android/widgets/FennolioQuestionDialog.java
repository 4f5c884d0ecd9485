/*
 * Two-button variant of the message dialog. It swaps in a layout with a second button and adds
 * setters for that button's text and listener. Everything else is inherited, including init() on
 * show().
 */
package com.fennolio.android.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.fennolio.activerx.R;

/**
 * A message dialog with a second button.
 *
 */
public class FennolioQuestionDialog extends FennolioMessageDialog
{
    public static final String copyright = "Copyright (c) 2011, 2011 Example Health";

    public FennolioQuestionDialog(Context context) {
        super(context);
    }

    public FennolioQuestionDialog(Context context, int theme) {
        super(context, theme);
    }

    public FennolioQuestionDialog(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected int getContentView()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.question_dialog;
    }

    public void setButtonTwoText(CharSequence text)
    {
        Button b = (Button) findViewById(R.id.buttonTwo);
        b.setText(text);
    }

    /**
     * init() installs a default listener only for button one, so button two responds to clicks
     * only after this method is called.
     */
    public void setButtonTwoListener(View.OnClickListener listener)
    {
        Button b = (Button) findViewById(R.id.buttonTwo);
        b.setOnClickListener(listener);
    }
}
