/*
 * Stand-in for the JSR 256 sensor API: the description of a replayed sensor (see SensorManager).
 */
package javax.microedition.sensor;

public class SensorInfo {

    private final String url;

    SensorInfo(String url) {
        this.url = url;
    }

    /**
     * Returns the URL that Connector.open takes.
     */
    public String getUrl() {
        return url;
    }
}
