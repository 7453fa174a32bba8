/*
 * Progress dialog whose window has no title bar. The feature is requested in each constructor,
 * before any content is set, as the window requires.
 */
package com.dorlaria.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

public class ProgressWheelDialog extends ProgressDialog {

    public ProgressWheelDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ProgressWheelDialog(Context context, int theme) {
        super(context, theme);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

}
