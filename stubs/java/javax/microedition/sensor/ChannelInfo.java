/*
 * Stand-in for the JSR 256 sensor API: names a channel of a sensor.
 */
package javax.microedition.sensor;

public class ChannelInfo {

    private final String name;

    public ChannelInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
