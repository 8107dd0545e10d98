/*
 * Routes messages from an Android Handler to a Handler.Callback that the inner CallbackHandler
 * holds only weakly; messages that arrive after the callback is collected are dropped. The send
 * methods delegate to handler, which binds to the Looper of the constructing thread. CallbackNode
 * and RemovableTask form a lock-guarded doubly linked list, in which a task unlinks its node
 * before running its weakly held Runnable.
 */
package com.belmenex.bookchildrensapp.g;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SafeHandler {

    /**
     * One lock is shared by the sentinel and every node built with it, so unlink calls on any of
     * them are serialized.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Head of the list; its task has no runnable, so running it only unlinks.
     */
    @VisibleForTesting
    final CallbackNode sentinel = new CallbackNode(lock);

    private final Handler.Callback callback;

    public final CallbackHandler handler;

    public SafeHandler() {
        this.callback = null;
        this.handler = new CallbackHandler();
    }

    public SafeHandler(@Nullable Handler.Callback callback) {
        // This strong reference keeps the callback alive as long as the SafeHandler does, since
        // the handler holds it only weakly.
        this.callback = callback;
        this.handler = new CallbackHandler(new WeakReference<>(callback));
    }

    /**
     * @see android.os.Handler#sendMessage(Message)
     */
    public final boolean sendMessage(Message msg) {
        return handler.sendMessage(msg);
    }

    /**
     * @see android.os.Handler#sendEmptyMessage(int)
     */
    public final boolean sendEmptyMessage(int what) {
        return handler.sendEmptyMessage(what);
    }

    /**
     * @see android.os.Handler#sendEmptyMessageDelayed(int, long)
     */
    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * @see android.os.Handler#removeCallbacksAndMessages(Object)
     */
    public final void removeAllMessages() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    static final class CallbackNode {
        @NonNull
        final RemovableTask task;
        @NonNull
        final Runnable runnable;
        @NonNull
        Lock lock;
        @Nullable
        CallbackNode prev;
        @Nullable
        CallbackNode next;

        public CallbackNode(@NonNull Lock lock) {
            this.runnable = null;
            this.lock = lock;
            this.task = new RemovableTask(
                    new WeakReference<Runnable>(null),
                    new WeakReference<>(this));
        }

        /**
         * Splices the node out by joining its neighbours, then clears its own links so a second
         * call changes nothing; returns the node's task.
         */
        public final RemovableTask unlink() {
            lock.lock();
            try { // clean linked list
                if (prev != null) {
                    prev.next = next;
                }
                if (next != null) {
                    next.prev = prev;
                }
                prev = null;
                next = null;
            } finally {
                lock.unlock();
            }
            return task;
        }
    }

    static final class RemovableTask implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<CallbackNode> nodeRef;

        RemovableTask(WeakReference<Runnable> runnableWeakReference, WeakReference<CallbackNode> nodeRef) {
            this.runnableRef = runnableWeakReference;
            this.nodeRef = nodeRef;
        }

        @Override
        public final void run() {
            final Runnable runnable = runnableRef.get();
            final CallbackNode current = nodeRef.get();
            // Unlinking comes first, so the node has left the list before the Runnable runs; a
            // collected node or Runnable is simply skipped.
            if (current != null) {
                current.unlink();
            }
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public static final class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            super();
            this.callbackRef = null;
        }

        CallbackHandler(WeakReference<Callback> callbackRef) {
            super();
            this.callbackRef = callbackRef;
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            // callbackRef is null for the no-argument constructor, and get returns null once the
            // callback is collected; in both cases the message is dropped.
            if (callbackRef != null) {
                Callback callback = callbackRef.get();
                if (callback != null) {
                    callback.handleMessage(msg);
                }
            }
        }
    }
}
