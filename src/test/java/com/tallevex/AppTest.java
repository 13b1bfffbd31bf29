package com.tallevex;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests: the replacement server runs, and every test starts from a fresh
 * install of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    @After
    public void resetApp() throws Exception {
        TestSupport.resetSingletons();
    }
}
