/*
 * Round-trips a fully filled RTZ32_Configuration through Controller_RTZ32_Factory_Configuration.
 * serialize fills the factory's tables map, and every byte is checked to be below 128. A second
 * factory fed the same map then deserializes into a fresh configuration, which must match the
 * source as JSON. Tables 91 to 94 are carried over separately through their own classes first.
 */
package art.servers.rtzserver.controller;

import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.RTZ32_Configuration_Table;
import art.library.model.devices.colors.controller.RTZ32.configuration.tables.eprom.*;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class Controller_RTZ32_Factory_ConfigurationTest {
    /**
     * Fields fill skips; they keep their defaults in both configurations, so the JSON comparison
     * still holds.
     */
    private static final List<String> NOT_IN_TABLES = Arrays.asList("valid", "description", "recordingTimestamp", "firmwareVersion", "number", "visible");
    private int counter = 0;

    /** Gives every table field a distinct value, some above 127 and some negative. */
    private void fill(Object object) throws Exception {
        // Only public fields are visited. Nested objects and object arrays are filled recursively,
        // so they must already be non-null, and counter keeps running across the whole tree so
        // that every value gets a fresh step.
        for (Field field : object.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || NOT_IN_TABLES.contains(field.getName())) continue;
            Class<?> type = field.getType();
            Object value = field.get(object);
            if (type == int.class) field.setInt(object, next());
            else if (type == boolean.class) field.setBoolean(object, counter++ % 2 == 0);
            else if (type == int[].class) for (int i = 0; i < ((int[]) value).length; i++) ((int[]) value)[i] = next();
            else if (type == boolean[].class) for (int i = 0; i < ((boolean[]) value).length; i++) ((boolean[]) value)[i] = counter++ % 3 == 0;
            else if (type == List.class) field.set(object, Arrays.asList(next(), next(), next()));
            else if (type.isArray()) for (Object element : (Object[]) value) fill(element);
            else fill(value);
        }
    }

    private int next() {
        counter++;
        // Every seventh step gives a negative value and the rest give 13 times the step: step 6
        // gives 78, step 7 gives -7, and step 10 gives 130, which does not fit in 7 bits.
        return (counter % 7 == 0) ? -counter : counter * 13;
    }

    @Test
    void tablesCarryEveryFieldIn7BitBytes() throws Exception {
        RTZ32_Configuration source = new RTZ32_Configuration();
        fill(source);
        Controller_RTZ32_Factory_Configuration factory = new Controller_RTZ32_Factory_Configuration(source);
        factory.serialize();
        for (byte[] table : factory.tables.values()) {
            for (byte b : table) assertTrue(b >= 0, "byte above 127");
        }
        RTZ32_Configuration target = new RTZ32_Configuration();
        Controller_RTZ32_Factory_Configuration reader = new Controller_RTZ32_Factory_Configuration(target);
        reader.tables.putAll(factory.tables);
        // deserialize hands back the same configuration object the reader was built with.
        assertSame(target, reader.deserialize());
        // 91-94 are read from the device only, outside the factory
        for (RTZ32_Configuration_Table table : new RTZ32_Configuration_Table[]{new RTZ32_Configuration_Table_91(91), new RTZ32_Configuration_Table_92(92), new RTZ32_Configuration_Table_93(93), new RTZ32_Configuration_Table_94(94)}) {
            table.deserialize(target, table.serialize(source));
        }
        ObjectMapper mapper = new ObjectMapper();
        assertEquals(mapper.writeValueAsString(source), mapper.writeValueAsString(target));
        // an empty body changes nothing, and a number without a class carries nothing
        new RTZ32_Configuration_Table_95(95).deserialize(target, new byte[0]);
        // Table 41 uses the base class, whose serialize gives an empty array for this source.
        assertEquals(0, new RTZ32_Configuration_Table(41).serialize(source).length);
        assertEquals(mapper.writeValueAsString(source), mapper.writeValueAsString(target));
    }
}
