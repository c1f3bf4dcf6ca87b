// Stand-in for the reader app (the host): the part of it that loads the plug-in. It starts the
// replacement backend, shows an Activity as the reading page, loads the module by its class name,
// takes its binder, puts the binder's views on the page and answers the plug-in's callbacks.
// Robolectric is the Android underneath; HostExample and the tests drive it.
package com.torbedor.iReader.example;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.HostConfig;
import com.torbedor.iReader.backend.BackendServer;
import com.torbedor.iReader.module.idriver.BackCallable;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.IModule;
import com.torbedor.iReader.module.idriver.browser.IBookBrowserBinder;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.ReadTimeBean;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ReaderHost {

    public static final String MODULE = "com.torbedor.iReader.module.driver.pluginwebbookbrowser.PluginwebBookbrowserModule";

    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LinearLayout page;
    public final IBookBrowserBinder binder;
    /** Every Bundle the plug-in handed to the host, through a BackCallable or the binder's Callback. */
    public final List<Bundle> replies = new ArrayList<>();
    /** The host's answer to command_isplaying (reading aloud or auto-playing). */
    public boolean playing;

    /** The host answers the plug-in's questions (command_isplaying) and records everything else. */
    public final BackCallable backCallable = new BackCallable() {
        @Override
        public Bundle onReply(Bundle data, Object... params) {
            replies.add(data);
            if (data != null && "command_isplaying".equals(data.getString("transact_command"))) {
                Bundle answer = new Bundle();
                answer.putBoolean("param_boolean", playing);
                return answer;
            }
            if (data != null && "command_onopenhalftaskh5".equals(data.getString("transact_command"))) {
                uploadReadTime();
            }
            return null;
        }
    };

    public final Callback callback = new Callback() {
        @Override
        public void onReply(Bundle data, Object... params) {
            replies.add(data);
        }
    };

    public ReaderHost() throws Exception {
        BackendServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setAppContext(activity.getApplication());
        APP.setCurrActivity(activity);
        page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.rgb(0xF6, 0xF1, 0xE7));
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(scroll);
        IModule<?> module = (IModule<?>) Class.forName(MODULE).getDeclaredConstructor().newInstance();
        binder = (IBookBrowserBinder) module.getBinder();
    }

    /** The host uploads today's reading minutes to its backend, as the plug-in asks it to. */
    private static void uploadReadTime() {
        ReadTimeBean readTime = PluginRely.getReadTimeData();
        try {
            HttpURLConnection upload = (HttpURLConnection) new URL(HostConfig.server() + "/zycp/task/readtime?usr="
                    + URLEncoder.encode(HostConfig.user(), "UTF-8") + "&readTime="
                    + (readTime.getTodayReadTime() + readTime.getCurReadTime())).openConnection();
            upload.getResponseCode();
            upload.disconnect();
        } catch (IOException e) {
            System.out.println("[host] read time upload failed: " + e);
        }
    }

    /**
     * Sets the host's version code (host.version). The plug-in reads it once and keeps it, as a
     * real host's version never changes while it runs, so the kept value is cleared too.
     */
    public static void setVersion(int versionCode) throws Exception {
        System.setProperty(HostConfig.KEY_VERSION, String.valueOf(versionCode));
        Field cached = Class.forName("com.torbedor.iReader.bookbrowser.util.AppUtils").getDeclaredField("cachedVersionCode");
        cached.setAccessible(true);
        cached.setInt(null, -1);
    }

    /** Puts a view the binder returned on the reading page. */
    public View show(Object view) {
        View v = (View) view;
        if (v.getParent() == null) {
            page.addView(v, v.getLayoutParams() != null ? v.getLayoutParams()
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // the reading page's window is on screen
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        pump(50);
        return v;
    }

    public Bundle command(String command, Object... keysAndValues) {
        Bundle bundle = bundle(keysAndValues);
        bundle.putString("transact_command", command);
        Bundle reply = binder.transact(bundle, callback);
        pump(50);
        return reply;
    }

    /** A Bundle of key, value pairs (String, Integer, Boolean or Long values). */
    public static Bundle bundle(Object... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else {
                bundle.putString(key, value == null ? null : value.toString());
            }
        }
        return bundle;
    }

    /**
     * Lets the main looper run, and the backend answer, for at least millis of wall time; the main
     * looper's clock moves on by at least millis too, so posts delayed within that time run even
     * on a busy machine.
     */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        long idled = 0;
        do {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            idled += 10;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end || idled < millis);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the reading page at the given width into a PNG file. */
    public void savePng(String path, int width) throws IOException {
        View root = page;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        draw(root, path);
    }

    /** Draws the dialog the plug-in shows last, if it is showing, into a PNG file. */
    public boolean saveDialogPng(String path) throws IOException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        View root = dialog.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        draw(root, path);
        return true;
    }

    public static void draw(View root, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
