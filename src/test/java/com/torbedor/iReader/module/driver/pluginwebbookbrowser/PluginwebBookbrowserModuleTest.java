/*
 * Builds the module by reflection from its class name and checks that getBinder hands out a fresh
 * binder each time. It also checks that the binder answers the reward-time query through transact,
 * and that getEnterName returns an unknown id as given.
 */
package com.torbedor.iReader.module.driver.pluginwebbookbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.module.idriver.IModule;
import com.torbedor.iReader.module.idriver.browser.IBookBrowserBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginwebBookbrowserModuleTest {

    @Test
    public void loadedByNameGivesWorkingBinders() throws Exception {
        // The Robolectric application is set as the app context before the module is instantiated.
        APP.setAppContext(RuntimeEnvironment.getApplication());
        Object module = Class.forName("com.torbedor.iReader.module.driver.pluginwebbookbrowser.PluginwebBookbrowserModule")
                .getDeclaredConstructor().newInstance();
        IBookBrowserBinder binder = (IBookBrowserBinder) ((IModule<?>) module).getBinder();
        // Two getBinder calls return different objects, so nothing is cached between calls.
        assertNotSame(binder, ((IModule<?>) module).getBinder());

        Bundle query = new Bundle();
        query.putString("transact_command", "command_chapterrewardmanager_isinrewardtime");
        // The callback is null, and the answer comes back in the reply bundle under param_boolean.
        Bundle reply = binder.transact(query, null);
        assertNotNull(reply);
        assertTrue(reply.getBoolean("param_boolean"));
    }

    @Test
    public void enterNameOfUnknownIdIsTheIdItself() {
        // An id with no known mapping comes back unchanged.
        assertEquals("chapter_end_42", new PluginwebBookbrowserModule().getEnterName("chapter_end_42"));
    }
}
