// Stand-in for the host app's half-screen dialog callback (PluginRely.showHalfH5Dialog(Context, View, Callback)).
package com.torbedor.iReader.plugin;

public interface Callback {

    /** The page in the half-screen dialog opened a task; param is the event name (String). */
    int HAIF_DIALOG_OPEN_TASK = 1;

    void onEvent(int id, Object param);
}
