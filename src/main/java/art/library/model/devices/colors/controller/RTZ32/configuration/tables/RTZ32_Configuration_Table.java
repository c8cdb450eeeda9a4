package art.library.model.devices.colors.controller.RTZ32.configuration.tables;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_VariablePhase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One controller table, numbered as on the wire. A subclass lists its fields once in fields(c),
 * assigning each through v/b/a/list: when writing these encode the value and return it, when
 * reading they return the decoded value, so the same code serves both directions.
 * Every value is a zigzag varint of 7-bit bytes: 6 data bits, bit 6 set when more bytes follow.
 * Values 0..31 take one byte. Booleans are 0 or 1. The base class, used for numbers without a
 * class, carries nothing.
 */
public class RTZ32_Configuration_Table {
    public int number;
    private ByteArrayOutputStream out = null;
    private byte[] in = null;
    private int position = 0;

    public RTZ32_Configuration_Table(int number) {
        this.number = number;
    }

    public byte[] serialize(RTZ32_Configuration configuration) throws Exception {
        out = new ByteArrayOutputStream();
        in = null;
        fields(configuration);
        return out.toByteArray();
    }

    /** An empty body leaves the configuration as it was. */
    public void deserialize(RTZ32_Configuration configuration, byte[] data) throws Exception {
        if (data == null || data.length == 0) return;
        in = data;
        position = 0;
        fields(configuration);
    }

    protected void fields(RTZ32_Configuration configuration) {
    }

    protected int v(int value) {
        if (in != null) {
            int zigzag = 0, shift = 0, b;
            do {
                b = in[position++] & 0x7F;
                zigzag |= (b & 0x3F) << shift;
                shift += 6;
            } while ((b & 0x40) != 0);
            return (zigzag >>> 1) ^ -(zigzag & 1);
        }
        int zigzag = (value << 1) ^ (value >> 31);
        while ((zigzag & ~0x3F) != 0) {
            out.write((zigzag & 0x3F) | 0x40);
            zigzag >>>= 6;
        }
        out.write(zigzag);
        return value;
    }

    protected boolean b(boolean value) {
        return v(value ? 1 : 0) != 0;
    }

    protected void a(int[] values) {
        for (int i = 0; i < values.length; i++) values[i] = v(values[i]);
    }

    protected void a(boolean[] values) {
        for (int i = 0; i < values.length; i++) values[i] = b(values[i]);
    }

    protected void phase(RTZ32_Configuration_Program_VariablePhase phase) {
        phase.startTime = v(phase.startTime);
        phase.endTime = v(phase.endTime);
    }

    /** The size, then the elements. */
    protected List<Integer> list(List<Integer> values) {
        int size = v(values == null ? 0 : values.size());
        List<Integer> result = (in != null) ? new ArrayList<>() : values;
        for (int i = 0; i < size; i++) {
            int value = v(in != null ? 0 : values.get(i));
            if (in != null) result.add(value);
        }
        return result;
    }
}
