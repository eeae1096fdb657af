package com.sellevan.steamcity;

import com.DRATATIA.engine.Engine;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test (surefire leaves it out unless named with -Dtest=Start): the activity is
 * created, started and resumed as Android does, then the engine stand-in reads engine calls from
 * the file that -Dengine.input names and prints each reply and every call
 * that Java makes into the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String input = System.getProperty("engine.input", "examples/engine-calls.txt");
        com.jalsatix.Activity activity = Robolectric.buildActivity(com.jalsatix.Activity.class).setup().get();
        try (BufferedReader in = new BufferedReader(new FileReader(input))) {
            Engine.run(activity, in, ShadowLooper::idleMainLooper);
        }
    }
}
