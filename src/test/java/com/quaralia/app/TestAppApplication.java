package com.quaralia.app;

import com.jyface.so.JYManager;

import java.lang.reflect.Method;
import java.security.Permission;

/**
 * The application under Robolectric. AppApplication.onCreate runs whole through its real code
 * (framework start, plugin loading, crash handler, the release signature check); the JVM host has
 * no release signing certificate, so the check fails and calls System.exit, which is refused here
 * so the test JVM lives on. Tests then begin behind the check: the steps that follow it in
 * AppApplication.onCreate run through their real code.
 */
public class TestAppApplication extends AppApplication {
    /** Refuses System.exit while AppApplication.onCreate runs. */
    private static final SecurityManager REFUSE_EXIT = new SecurityManager() {
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("System.exit(" + status + ") refused under test");
        }
    };

    @Override
    public void onCreate() {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(REFUSE_EXIT);
        try {
            super.onCreate();
            return;
        } catch (SecurityException stoppedAtTheSignatureCheck) {
            // behind the check
        } finally {
            System.setSecurityManager(previous);
        }
        try {
            Method callbacks = AppApplication.class.getDeclaredMethod("registerActivityCallbacks");
            callbacks.setAccessible(true);
            callbacks.invoke(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        JYManager.initialize(this, "YOUR_JY_APP_KEY");
    }
}
