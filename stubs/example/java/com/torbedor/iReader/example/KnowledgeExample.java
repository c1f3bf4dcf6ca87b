// Stand-in for the reader app: the host opening the plug-in's knowledge screen. It runs under
// Robolectric (the Android host) as one JUnit class, so that Maven starts it:
//   mvn test -Dtest=KnowledgeExample
// The host starts the replacement backend, shows a FragmentActivity and adds the plug-in's
// KnowledgeFragment (loaded by its class name) with the arguments of a query the reader picked
// in a book. It prints what the screen shows, drags the list to load more, and saves the screen as
// target/example/knowledge.png.
package com.torbedor.iReader.example;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class KnowledgeExample {

    public static final String FRAGMENT = "com.torbedor.iReader.bookbrowser.ui.fragment.KnowledgeFragment";

    @Test
    public void open() throws Exception {
        BackendServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        APP.setAppContext(activity.getApplication());
        APP.setCurrActivity(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);

        // the reader long-pressed "星海" in chapter 1 of book 11001
        Bundle args = new Bundle();
        args.putString("intent_key_knowledge_from", "intent_value_knowledge_feed");
        args.putString("intent_key_knowledge_chap", "第一章 启航");
        args.putString("intent_key_knowledge_query", "星海");
        args.putString("intent_key_knowledge_bookid", "11001");
        Fragment fragment = (Fragment) Class.forName(FRAGMENT).getDeclaredConstructor().newInstance();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        ReaderHost.pump(1500);
        print("open " + FRAGMENT.substring(FRAGMENT.lastIndexOf('.') + 1), args);

        View screen = fragment.getView();
        RecyclerView list = (RecyclerView) screen.findViewById(id(activity, "recyclerview"));
        print("title", ((TextView) screen.findViewById(id(activity, "title"))).getText());
        printRows(list);

        // the reader drags the list up: the next page, then the one-point results after the feed's end
        drag(list);
        ReaderHost.pump(1500);
        printRows(list);
        list.scrollToPosition(0);
        ReaderHost.pump(300);
        File png = new File("target/example/knowledge.png");
        png.getParentFile().mkdirs();
        ReaderHost.draw(container, png.getPath());
        print("screen saved", png.getAbsolutePath());
    }

    /** Each row as the list builds and binds it (the last row is the list's footer). */
    private static void printRows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            print("row " + (i + 1), holder.getClass().getSimpleName() + " " + texts(holder.itemView, new StringBuilder()));
        }
    }

    /** A finger drags the list up from its bottom edge. */
    public static void drag(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 5;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], x, y - Math.min(i, 2) * 200, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The row's shown texts, one after the other. */
    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static int id(FragmentActivity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void print(String what, Object result) {
        System.out.println("[host] " + what + " -> " + result);
    }
}
