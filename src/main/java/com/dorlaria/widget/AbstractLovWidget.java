/*
 * Base for list-of-values pickers. A subclass builds the dialog in initDialog from the activity
 * and texts, and show creates that dialog on first use. A choice is reported to the OnLovSelected
 * listener, either by index or, for multiple choice, by joined values plus indexes.
 */
package com.dorlaria.widget;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public abstract class AbstractLovWidget {
    protected Activity activity;
    protected String[] texts;
    protected Dialog dialog;
    protected ArrayAdapter<String> adapter;
    protected ListView lstLovs;
    protected OnLovSelected onLovSelectedListener;

    /**
     * The dialog is built only once, so activity and texts must be set before the first call.
     * Later changes to texts do not reach a dialog that already exists.
     */
    public void show() {
        if (dialog == null) {
            initDialog();
        }
        dialog.show();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public OnLovSelected getOnLovSelectedListener() {
        return onLovSelectedListener;
    }

    public void setOnLovSelectedListener(OnLovSelected onLovSelectedListener) {
        this.onLovSelectedListener = onLovSelectedListener;
    }

    public String[] getTexts() {
        return texts;
    }

    public void setTexts(String[] texts) {
        this.texts = texts;

    }

    /**
     * The listener runs before the dialog is dismissed. A null listener just closes the dialog.
     */
    protected void onItemSelected(int position) {
        if (onLovSelectedListener != null) {
            onLovSelectedListener.onItemSelected(position);
        }
        dialog.dismiss();
    }

    protected abstract void initDialog();

    public interface OnLovSelected {
        public void onItemSelected(int position);

        public void onMultiItemSelected(String values, Integer[] positions);
    }
}
