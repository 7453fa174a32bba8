/*
 * Single-choice picker: an alert dialog with a fixed title holds a plain list of the texts.
 * Tapping a row reports its position through onItemSelected.
 */
package com.dorlaria.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class LovWidgets extends AbstractLovWidget {

    @Override
    protected void initDialog() {
        lstLovs = new ListView(activity);

        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_expandable_list_item_1, texts);
        lstLovs.setAdapter(adapter);
        lstLovs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog is closed before the listener runs, so the callback sees it already
                // dismissed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                onItemSelected(position);
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("选择");
        builder.setView(lstLovs);
        dialog = builder.create();
    }
}
