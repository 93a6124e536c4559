package com.baozi.bangbangtang;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: runs AppLauncher (a Robolectric-run class) through JUnitCore, outside surefire. */
public class RunApp {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println("[app] done in " + r.getRunTime() + " ms, ok=" + r.wasSuccessful());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
