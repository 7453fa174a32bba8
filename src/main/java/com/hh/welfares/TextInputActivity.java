/*
 * Shows a multi-line editor pre-filled from the "content" extra and returns the edited text to the
 * caller. With the "readonly" extra true, the field is disabled and the submit button hidden, so
 * the screen can only be left by going back. Going back finishes without setting a result.
 * Submitting returns RESULT_OK with the text under the same "content" key.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorlaria.utils.StringUtils;

public class TextInputActivity extends AppCompatActivity {

	private Toolbar toolbar;
	private EditText edt_content;
	private Button button_submit;
	private String content;
	private boolean readonly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is set; both extras have defaults when absent (null content,
		// false readonly).
		content = getIntent().getStringExtra("content");
		readonly = getIntent().getBooleanExtra("readonly", false);
		setContentView(R.layout.activity_multi_line_input);
		bindViews();
		initViews();
	}

	private void bindViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		edt_content = (EditText) findViewById(R.id.edt_content);
		button_submit = (Button) findViewById(R.id.button_submit);
	}

	private void closeCurrentPage() {
		this.finish();
	}

	private void initViews() {
		// setup action bar
		setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextInputActivity.this.closeCurrentPage();
			}
		});
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.jd_red));
		}

		edt_content.setText(content);
		button_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				completeEdit();
			}
		});

		// The submit listener stays attached, but the button is hidden in read-only mode.
		edt_content.setEnabled(!readonly);
		if (readonly) {
			button_submit.setVisibility(View.GONE);
		}
	}

	private void completeEdit() {
		String tk;
		// An empty field yields "", so the caller always gets a String under "content".
		if (StringUtils.isNullOrEmpty(edt_content.getText())) {
			tk = "";
		} else {
			tk = edt_content.getText().toString();
		}
		Intent it = new Intent();
		it.putExtra("content", tk);
		setResult(RESULT_OK, it);
		this.finish();
	}

}
