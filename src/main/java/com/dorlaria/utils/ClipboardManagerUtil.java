/*
 * Wraps the system clipboard for plain text. It writes and reads through ClipData on API 11 and
 * later, and through the older text methods below that. Every method looks the clipboard service
 * up again from the application context.
 */
package com.dorlaria.utils;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.dorlaria.app.BaseApp;

/**
 *　为了方便对剪切板的操作提供的一个工具类;
 */
public class ClipboardManagerUtil {

    /**
     * Uses the application context from BaseApp, so callers need no Activity or Context of their
     * own.
     */
    public static ClipboardManager getClipboardMgr() {
        return (ClipboardManager) BaseApp.getInstance()
                        .getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void setText(CharSequence text) {
        ClipboardManager clip = getClipboardMgr();
        if (Build.VERSION.SDK_INT >= 11) {
            // The first argument is the clip's label, not its content.
            ClipData clipData = ClipData.newPlainText("ClipboardManagerUtil",text);
            clip.setPrimaryClip(clipData);
        } else {
            clip.setText(text);
        }
    }

    public static boolean hasText() {
        ClipboardManager clip = getClipboardMgr();
        boolean hasText = false;
        if (Build.VERSION.SDK_INT >= 11) {
            ClipDescription description = clip.getPrimaryClipDescription();
            ClipData clipData = clip.getPrimaryClip();
            // Only a text/plain clip counts, so a clip holding another MIME type gives false even
            // though it holds data.
            hasText = clipData != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
        } else {
            hasText = clip.hasText();
        }
        return hasText;
    }

    public static CharSequence getText() {
        ClipboardManager clip = getClipboardMgr();
        CharSequence text = null;
        if (Build.VERSION.SDK_INT >= 11) {
            ClipDescription description = clip.getPrimaryClipDescription();
            ClipData clipData = clip.getPrimaryClip();
            if(clipData != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // Reads only the first item, and its getText() can still be null when that item
                // holds no text.
                text = clipData.getItemAt(0).getText();
            }
        } else {
            text = clip.getText();
        }
        return text;
    }
}
