package com.nordelix.smaerrors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as the launcher does, on the sample data in stubs/, and prints
 * the texts that its first screen shows. Left out of the normal test run (README: the start).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStarter {

    @Test
    public void start() {
        System.setProperty("smaerrors.database", System.getProperty("smaerrors.database", "stubs/sample-data.json"));
        System.setProperty("smaerrors.storage", System.getProperty("smaerrors.storage", "stubs/storage"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String text : TestApp.strings(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
