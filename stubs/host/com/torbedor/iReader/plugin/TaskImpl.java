// Stand-in for the host app's login task: executeLogined runs once the user has signed in
// (PluginRely.login(Activity, TaskImpl)).
package com.torbedor.iReader.plugin;

public abstract class TaskImpl {

    public TaskImpl() {
    }

    protected abstract void executeLogined(Object arg);
}
