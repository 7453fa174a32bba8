/*
 * Stand-in for the QR-scanner library's CaptureActivity (com.uuzuche.lib_zxing): no camera exists
 * here, so this plain screen takes the scanned text from a text field. Its button hands it back as
 * the scanner does, extras result_type (1 decoded, 2 failed: nothing entered) and result_string.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("二维码内容");
        Button ok = new Button(this);
        ok.setText("确定");
        layout.addView(input);
        layout.addView(ok);
        setContentView(layout);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed here, unlike a decoded code, which the library hands back as read.
                String text = input.getText().toString().trim();
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", text.length() > 0 ? 1 : 2);
                bundle.putString("result_string", text);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
