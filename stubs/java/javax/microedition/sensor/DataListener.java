/*
 * Stand-in for the JSR 256 sensor API: receives the replayed samples.
 */
package javax.microedition.sensor;

public interface DataListener {

    void dataReceived(SensorConnection sensor, Data[] data, boolean isDataLost);
}
