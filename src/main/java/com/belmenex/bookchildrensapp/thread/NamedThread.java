/*
 * Thread base class whose name is its runtime class's simple name, "@" and its hash code, and
 * which silently discards any uncaught exception.
 */
package com.belmenex.bookchildrensapp.thread;

public class NamedThread extends Thread {
    public NamedThread() {
        setName(getClass().getSimpleName() + "@" + hashCode());
        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // 忽略未捕获的异常
            }
        });
    }

}
