/*
 * Multiple-choice picker built as an alert dialog with checkboxes over the texts. The confirm
 * button gathers the checked rows and reports them through onMultiItemSelected. The cancel button
 * only closes the dialog, with no callback.
 */
package com.dorlaria.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MultiLovWidgets extends AbstractLovWidget {

    protected void initDialog() {
        final AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
        alt_bld.setTitle("选择");
        // No rows start checked, and the click listener is empty. The checked state is read from
        // the dialog's list view when the user confirms.
        alt_bld.setMultiChoiceItems(texts, null, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {

            }
        });
        alt_bld.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ListView list = ((AlertDialog) dialog).getListView();
                String tk = null;
                List<Integer> indexes = new ArrayList<Integer>();
                // Walks all rows in order, collecting checked indexes and joining their texts with
                // commas. For example, rows A, B, C with A and C checked give "A,C" and [0, 2].
                // With nothing checked, the text stays null and the array is empty.
                for (int i = 0; i < list.getCount(); i++) {
                    boolean checked = list.isItemChecked(i);
                    if (checked) {
                        indexes.add(i);
                        if (tk == null) {
                            tk = list.getItemAtPosition(i).toString();
                        } else {
                            tk += "," + list.getItemAtPosition(i).toString();
                        }
                    }
                }
                onItemSelected(tk, indexes.toArray(new Integer[indexes.size()]));
                dialog.dismiss();
            }
        });
        alt_bld.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = alt_bld.create();

    }

    /**
     * Takes a different parameter list from the base class method, so multi-choice results go only
     * to onMultiItemSelected.
     */
    private void onItemSelected(String values, Integer[] positions) {
        if (onLovSelectedListener != null) {
            onLovSelectedListener.onMultiItemSelected(values, positions);
        }
    }
}
