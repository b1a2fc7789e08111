package com.sonyericsson.walkmate.mvc;

import java.util.Vector;

/**
 * Observable model: keeps its observers and passes each value on to them once it has been marked
 * as changed.
 */
public abstract class AObservable implements IObservable {

    /** The registered observers */
    private final Vector observers = new Vector();

    /** Set by setChanged, cleared by the next notification */
    private boolean changed = false;

    public void addObserver(final IObserver observer) {
        if (!observers.contains(observer)) {
            observers.addElement(observer);
        }
    }

    public void removeObserver(final IObserver observer) {
        observers.removeElement(observer);
    }

    public synchronized void setChanged() {
        changed = true;
    }

    /**
     * Clears the changed mark
     *
     * @return whether it was set
     */
    private synchronized boolean clearChanged() {
        final boolean wasChanged = changed;
        changed = false;
        return wasChanged;
    }

    public void notifyObservers(final Object object) {
        if (clearChanged()) {
            for (int i = 0; i != observers.size(); i++) {
                ((IObserver) observers.elementAt(i)).update(this, object);
            }
        }
    }

    public void notifyObservers(final int value) {
        if (clearChanged()) {
            for (int i = 0; i != observers.size(); i++) {
                ((IObserver) observers.elementAt(i)).update(this, value);
            }
        }
    }

    public void notifyObservers(final String value) {
        if (clearChanged()) {
            for (int i = 0; i != observers.size(); i++) {
                ((IObserver) observers.elementAt(i)).update(this, value);
            }
        }
    }

    public void notifyObservers(final boolean value) {
        if (clearChanged()) {
            for (int i = 0; i != observers.size(); i++) {
                ((IObserver) observers.elementAt(i)).update(this, value);
            }
        }
    }
}
