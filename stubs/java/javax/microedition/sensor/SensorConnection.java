/*
 * Stand-in for the JSR 256 sensor API: a connection to a replayed sensor, implemented by
 * org.microemu.cldc.sensor.Connection.
 */
package javax.microedition.sensor;

import javax.microedition.io.Connection;

public interface SensorConnection extends Connection {

    /**
     * Starts passing samples to the listener, one callback per sample.
     */
    void setDataListener(DataListener listener, int bufferSize);

    /**
     * Starts passing samples to the listener, one callback per sample.
     */
    void setDataListener(DataListener listener, int bufferSize, long bufferingPeriod,
            boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded);

    /**
     * Stops the callbacks.
     */
    void removeDataListener();

    /**
     * Returns 1 while open, 2 while a listener is set, 4 once closed.
     */
    int getState();
}
