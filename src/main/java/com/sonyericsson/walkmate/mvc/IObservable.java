package com.sonyericsson.walkmate.mvc;

/**
 * A model whose changes are passed on to its observers.
 */
public interface IObservable {

    /**
     * Registers an observer.
     */
    void addObserver(IObserver observer);

    /**
     * Unregisters an observer.
     */
    void removeObserver(IObserver observer);

    /**
     * Marks this model as changed, so the next notification reaches the observers.
     */
    void setChanged();

    /**
     * Passes a value to the observers if this model has changed.
     */
    void notifyObservers(Object object);

    /**
     * Passes a value to the observers if this model has changed.
     */
    void notifyObservers(int value);

    /**
     * Passes a value to the observers if this model has changed.
     */
    void notifyObservers(String value);

    /**
     * Passes a value to the observers if this model has changed.
     */
    void notifyObservers(boolean value);
}
