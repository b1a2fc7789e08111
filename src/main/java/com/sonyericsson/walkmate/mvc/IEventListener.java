package com.sonyericsson.walkmate.mvc;

/**
 * Events that the screens pass on to the controller.
 */
public interface IEventListener {

    /**
     * Called with the code of a key or command that the controller handles.
     */
    void keyPressed(int keyCode);

    /**
     * Asks for fresh data, for example after a day change.
     */
    void requestUpdate(IObserver observer);

    /**
     * Called when the chart is shown.
     */
    void screenIsOn();

    /**
     * Called when the chart is hidden.
     */
    void screenIsOff();
}
