package com.sonyericsson.walkmate.mvc;

/**
 * Receives the values that an observed model passes on.
 */
public interface IObserver {

    /**
     * Called with a value of the observed model.
     */
    void update(IObservable observable, Object object);

    /**
     * Called with a value of the observed model.
     */
    void update(IObservable observable, int value);

    /**
     * Called with a value of the observed model.
     */
    void update(IObservable observable, String value);

    /**
     * Called with a value of the observed model.
     */
    void update(IObservable observable, boolean value);
}
