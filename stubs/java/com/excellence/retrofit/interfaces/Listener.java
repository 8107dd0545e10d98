// Stand-in for com.excellence:retrofit's Listener (that library is not served here),
// written from the app's callers: a class whose two callbacks callers override.
package com.excellence.retrofit.interfaces;

/**
 * Receives the outcome of one HttpRequest on the main thread. Both methods do nothing here, so
 * subclasses may call super.
 */
public class Listener<T> {

    public void onSuccess(T result) {
    }

    public void onError(Throwable e) {
    }
}
