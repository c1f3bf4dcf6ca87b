// Stand-in for the host app's application facade: the application context, the current activity,
// the main-thread handler, toasts and the host's confirm dialog.
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class APP {

    /** Button id passed to IDefaultFooterListener.onEvent for the confirm (last) button. */
    private static final int DIALOG_EVENT_CONFIRM = 11;
    /** Button id passed to IDefaultFooterListener.onEvent for the cancel (first) button. */
    private static final int DIALOG_EVENT_CANCEL = 12;

    public static boolean isScreenPortrait = true;

    private static Context sAppContext;
    private static Activity sCurrActivity;
    private static Handler sCurrHandler;

    /** Set by the host when it starts. */
    public static void setAppContext(Context context) {
        sAppContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    /** Set by the host whenever an activity comes to the front (null when it goes away). */
    public static void setCurrActivity(Activity activity) {
        sCurrActivity = activity;
        if (sAppContext == null && activity != null) {
            setAppContext(activity);
        }
    }

    public static Context getAppContext() {
        if (sAppContext == null && sCurrActivity != null) {
            return sCurrActivity.getApplicationContext();
        }
        return sAppContext;
    }

    public static Activity getCurrActivity() {
        return sCurrActivity;
    }

    /** One handler on the main looper, so callbacks posted on it can also be removed from it. */
    public static synchronized Handler getCurrHandler() {
        if (sCurrHandler == null || sCurrHandler.getLooper() != Looper.getMainLooper()) {
            sCurrHandler = new Handler(Looper.getMainLooper());
        }
        return sCurrHandler;
    }

    public static Resources getResources() {
        Context context = getAppContext();
        return context == null ? null : context.getResources();
    }

    public static void showToast(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context context = getAppContext();
                if (context != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the host's two-button dialog on the current activity. The buttons' labels are the
     * items of the string array arrayResId (first = cancel, last = confirm). The listener gets
     * onEvent(11, extra) for confirm and onEvent(12, extra) for cancel.
     */
    public static void showDialog(final String message, final int arrayResId,
                                  final IDefaultFooterListener listener, final Object extra) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrActivity();
                if (activity == null || activity.isFinishing()) {
                    LOG.E("APP", "showDialog: no current activity for \"" + message + "\"");
                    return;
                }
                String cancel = "取消";
                String confirm = "确定";
                try {
                    String[] labels = activity.getResources().getStringArray(arrayResId);
                    if (labels.length >= 2) {
                        cancel = labels[0];
                        confirm = labels[labels.length - 1];
                    } else if (labels.length == 1) {
                        confirm = labels[0];
                    }
                } catch (Resources.NotFoundException e) {
                    LOG.E("APP", "showDialog: no string array " + arrayResId);
                }
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onEvent(DIALOG_EVENT_CANCEL, extra);
                                }
                            }
                        })
                        .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onEvent(DIALOG_EVENT_CONFIRM, extra);
                                }
                            }
                        })
                        .show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getCurrHandler().post(runnable);
        }
    }
}
