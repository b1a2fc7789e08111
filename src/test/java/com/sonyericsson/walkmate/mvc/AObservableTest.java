/*
 * Checks that an AObservable passes a notification on only after setChanged, and only once per
 * call. 1 comes before any setChanged, and 3 comes after 2 has used up the flag, so only 2 and
 * true reach the observer.
 */
package com.sonyericsson.walkmate.mvc;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AObservableTest {

    @Test
    public void notificationReachesObserversOnlyAfterSetChanged() {
        final List<Object> seen = new ArrayList<Object>();
        // An empty anonymous subclass is enough to create one.
        AObservable observable = new AObservable() {
        };
        observable.addObserver(new IObserver() {
            public void update(IObservable from, Object object) {
                seen.add(object);
            }

            public void update(IObservable from, int value) {
                seen.add(value);
            }

            public void update(IObservable from, String value) {
                seen.add(value);
            }

            public void update(IObservable from, boolean value) {
                seen.add(value);
            }
        });
        observable.notifyObservers(1);
        observable.setChanged();
        observable.notifyObservers(2);
        observable.notifyObservers(3);
        observable.setChanged();
        observable.notifyObservers(true);
        // The cast makes the expected list a List<Object>, matching seen.
        assertEquals(Arrays.asList((Object) 2, true), seen);
    }
}
