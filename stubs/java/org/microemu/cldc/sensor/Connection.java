/*
 * Stand-in for the phone's sensors, a device: MicroEmulator's ConnectorImpl opens "sensor:" URLs
 * through this class. A connection replays the file that the system property sensor.QUANTITY
 * names, one line of comma-separated integers per callback (lines starting with # left out),
 * every sensor.period ms (20 by default), one Data per channel; acceleration has the channels
 * axis_x, axis_y and axis_z. A connection opened again on the same file goes on from the next
 * line; the end of the file ends the callbacks.
 */
package org.microemu.cldc.sensor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, SensorConnection, Runnable {

    /** Lines already passed on, by file */
    private static final Map<String, Integer> positions = new HashMap<String, Integer>();

    private String file;

    private final List<int[]> samples = new ArrayList<int[]>();

    private String[] channels;

    private volatile DataListener listener;

    /** The thread that passes samples on; any other ends */
    private volatile Thread replay;

    private volatile boolean closed;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        String quantity = name.substring(name.indexOf(':') + 1).split(";")[0];
        file = System.getProperty("sensor." + quantity);
        if (file == null) {
            throw new ConnectionNotFoundException(name);
        }
        channels = quantity.equals("acceleration") ? new String[] {"axis_x", "axis_y", "axis_z"}
                : new String[] {quantity};
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.trim().split(",");
                    int[] values = new int[fields.length];
                    for (int i = 0; i != fields.length; i++) {
                        values[i] = Integer.parseInt(fields[i].trim());
                    }
                    samples.add(values);
                }
            }
        }
        return this;
    }

    public void setDataListener(DataListener listener, int bufferSize) {
        this.listener = listener;
        replay = new Thread(this, "sensor replay");
        replay.setDaemon(true);
        replay.start();
    }

    public void setDataListener(DataListener listener, int bufferSize, long bufferingPeriod,
            boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) {
        setDataListener(listener, bufferSize);
    }

    public void removeDataListener() {
        replay = null;
    }

    public int getState() {
        return closed ? 4 : replay != null ? 2 : 1;
    }

    public void close() {
        closed = true;
        replay = null;
    }

    public void run() {
        long period = Long.getLong("sensor.period", 20);
        while (true) {
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
            int[] values;
            synchronized (positions) {
                int position = positions.getOrDefault(file, 0);
                if (replay != Thread.currentThread() || position >= samples.size()) {
                    return;
                }
                positions.put(file, position + 1);
                values = samples.get(position);
            }
            Data[] data = new Data[channels.length];
            for (int i = 0; i != channels.length; i++) {
                data[i] = new Data(new ChannelInfo(channels[i]), new int[] {values[i]});
            }
            listener.dataReceived(this, data, false);
        }
    }
}
