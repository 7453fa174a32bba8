/*
 * Checked exception that carries a message supplied by the caller, plus a constructor taking a
 * flag that can end the app process.
 */
package com.hh.welfares.app;

import android.content.Intent;

import com.hh.welfares.MainActivity;
import com.dorlaria.app.BaseApp;

public class MyException extends Exception {
    String message;

    public MyException(String ErrorMessagr) {
        message = ErrorMessagr;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Flag 1 kills the current process and then exits the VM with status 1; any other flag only
     * leaves message null.
     */
    public MyException(int flag) {
        if (flag == 1) {
            new Intent(BaseApp.getInstance(),
                    MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
