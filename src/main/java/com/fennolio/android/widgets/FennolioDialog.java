/*
 * Base dialog that fills itself with a layout chosen by getContentView(). Each constructor calls
 * the superclass constructor and then sets that layout, so subclasses pick their layout by
 * overriding getContentView().
 */
package com.fennolio.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fennolio.activerx.R;

/**
 * A dialog whose content view is supplied by {@link #getContentView()}.
 *
 */
public class FennolioDialog extends Dialog
{
    public static final String copyright = "Copyright (c) 2011, 2011 Example Health";

    public FennolioDialog(Context context) {
        super(context);

        setContentView(getContentView());
    }

    public FennolioDialog(Context context, int theme) {
        super(context, theme);

        setContentView(getContentView());
    }

    public FennolioDialog(Context context, boolean cancelable,
                               DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        setContentView(getContentView());
    }

    /**
     * Runs inside the constructor, before subclass field initializers have run, so overrides must
     * not rely on subclass fields.
     */
    protected int getContentView()
    {
        return R.layout.dialog;
    }
}
