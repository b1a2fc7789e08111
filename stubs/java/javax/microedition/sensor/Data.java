/*
 * Stand-in for the JSR 256 sensor API: the values of one channel in a callback.
 */
package javax.microedition.sensor;

public class Data {

    private final ChannelInfo channelInfo;

    private final int[] values;

    public Data(ChannelInfo channelInfo, int[] values) {
        this.channelInfo = channelInfo;
        this.values = values;
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public int[] getIntValues() {
        return values;
    }
}
