/*
 * Stand-in for the JSR 256 sensor API of the phone, which no registry serves: finds a sensor of a
 * quantity where the system property sensor.QUANTITY names a file of recorded samples to replay.
 */
package javax.microedition.sensor;

public class SensorManager {

    /**
     * Returns the sensor of a quantity, or none where its property is unset.
     */
    public static SensorInfo[] findSensors(String quantity, String contextType) {
        if (System.getProperty("sensor." + quantity) == null) {
            return new SensorInfo[0];
        }
        return new SensorInfo[] {new SensorInfo("sensor:" + quantity + ";contextType=" + contextType)};
    }
}
