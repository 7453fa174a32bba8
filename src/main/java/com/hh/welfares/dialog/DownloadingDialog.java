/*
 * Shows a dialog that cannot be cancelled, with a progress bar and a percentage label. Callers
 * create it, show it, then call setData with each new progress value, as UpdateManager does while
 * an APK downloads. A Callback can be stored through setCallback.
 */
package com.hh.welfares.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hh.welfares.R;

public class DownloadingDialog extends Dialog{

    private Context mContext = null;

    private View v_line_bottom = null;
    private ProgressBar pb_download = null;
    private TextView tv_percent = null;

    private Callback mCallback = null;

    public DownloadingDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DownloadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected DownloadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        setContentView(R.layout.layout_dialog_downloading);

        // Back presses and outside touches do not close it, so whoever shows it must call dismiss.
        setCancelable(false);

        v_line_bottom = findViewById(R.id.v_line_bottom);
        pb_download = findViewById(R.id.pb_download);
        tv_percent = findViewById(R.id.tv_percent);
    }

    public void setCallback(Callback callback){
        this.mCallback = callback;
    }

    public void setData(int progress){
        // The bar clamps the value to its own range, but the label shows the raw number; for
        // example, 42 gives a bar at 42 and the text "42%".
        pb_download.setProgress(progress);
        tv_percent.setText(progress+"%");
    }

    public interface Callback{
        void onConfirm();
        void onCancel();
    }
}
