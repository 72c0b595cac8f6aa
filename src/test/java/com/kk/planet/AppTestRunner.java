/*
 * Swaps Robolectric's test lifecycle for EndScreens, whose afterTest calls TestEnv.endScreens
 * after every test of a class run with this runner.
 */
package com.kk.planet;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

import java.lang.reflect.Method;

/**
 * Robolectric's runner, which also ends the screens a test opened when the test ends, so that
 * their listeners on app-wide singletons do not reach later tests.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return EndScreens.class;
    }

    public static class EndScreens extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            try {
                TestEnv.endScreens();
            } catch (InterruptedException e) {
                // afterTest cannot throw a checked exception, so an interrupted wait is reported
                // as a test failure instead.
                throw new AssertionError(e);
            }
        }
    }
}
