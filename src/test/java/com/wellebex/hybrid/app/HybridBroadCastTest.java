/*
 * Checks that removing a broadcast listener by the id its add call returned drops the singleton's
 * reference, so the listener can be garbage-collected.
 */
package com.wellebex.hybrid.app;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HybridBroadCastTest {

    /**
     * A separate method, so the only strong reference to the listener is a local that dies on
     * return; the caller keeps only the weak one.
     */
    private WeakReference<HybridBroadCast.IHybridBroadcastListener> addAndRemove(final List<String> heard) {
        // Capturing heard yields a new object on every evaluation. A non-capturing lambda may be
        // kept by its call site and then never collected.
        HybridBroadCast.IHybridBroadcastListener listener = (eventName, data) -> heard.add(eventName);
        String id = HybridBroadCast.getInstance().addHybridBroadcastListener("login", listener);
        HybridBroadCast.getInstance().removeHybridBroadcastListener(id);
        return new WeakReference<>(listener);
    }

    /** 按id移除的监听（连同它持有的页面）不再被单例留住 */
    @Test
    public void removedListenerIsReleased() throws Exception {
        WeakReference<HybridBroadCast.IHybridBroadcastListener> listener = addAndRemove(new ArrayList<String>());
        // System.gc is only a request, so it is retried up to 20 times, 50 ms apart, stopping as
        // soon as the reference clears.
        for (int i = 0; i < 20 && listener.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(listener.get());
    }
}
