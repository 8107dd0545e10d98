/*
 * Installed as the JVM SecurityManager; install and remove must be paired so that later tests run
 * without it.
 */
package com.belmenex.bookchildrensapp;

import java.security.Permission;

/** Turns the app's System.exit into an exception the test sees, so the test JVM goes on. */
public final class ExitTrap extends SecurityManager {

    /** Thrown in place of ending the JVM. */
    public static final class ExitCalled extends SecurityException {
        ExitCalled(int status) {
            super("System.exit(" + status + ")");
        }
    }

    private ExitTrap() {
    }

    public static void install() {
        System.setSecurityManager(new ExitTrap());
    }

    public static void remove() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkExit(int status) {
        // The status ends up in the message, for example "System.exit(1)".
        throw new ExitCalled(status);
    }

    /**
     * Left empty, so every other permission check passes and only exit is intercepted.
     */
    @Override
    public void checkPermission(Permission perm) {
    }
}
