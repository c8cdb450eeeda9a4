/*
 * Static helpers that store and read RTZ32 programs and persistent configurations in historical
 * tables of Shared.controllerDatabase, building WHERE clauses from text. Programs are addressed by
 * device and program number and are written with update-or-add. Configurations are addressed by
 * device and the datetime stamped when they are added. The list methods use summary queries. The
 * get methods return null unless exactly one row matches.
 */
package art.servers.rtzserver.controller;

import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Programs;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configurations;
import art.servers.Shared;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Controller_RTZ32_Database
{
    // escapes single quotes of a value placed inside a quoted SQL literal
        private static String sqlString(String value)
        {
            // A null value stays null and becomes the text "null" once concatenated; "a'b" becomes
            // "a''b", so the quote stays inside the literal.
            return (value == null) ? null : value.replace("'", "''");
        }

    // keeps only integer values for an unquoted SQL literal
        private static String sqlNumber(String value)
        {
            // " 7 " gives "7" and "-3" is kept; "7a", "" or null give "null", so the clause reads
            // "program = null", which matches no row under standard SQL comparison rules.
            if (value != null && value.trim().matches("-?\\d+"))
                return value.trim();
            return "null";
        }

    // programs
        public static RTZ32_Information_Programs listPrograms(String deviceIdentifier) throws Exception
        {
            String whereClause = "device = '" + sqlString(deviceIdentifier) + "'";

            List<Object> lobject = Shared.controllerDatabase.historical_getObject_Summary(RTZ32_Information_Program.class.getName(), whereClause);

            RTZ32_Information_Programs programs = new RTZ32_Information_Programs();
            // The double cast retypes the list without checks; a wrongly typed element fails only
            // when it is read.
            programs.programs = (List<RTZ32_Information_Program>)(List<?>)lobject;

            return programs;
        }

        public static RTZ32_Information_Program getProgram(String deviceIdentifier, String programNumber) throws Exception
        {
            String whereClause = "device = '" + sqlString(deviceIdentifier) + "' AND " + "program = " + sqlNumber(programNumber);

            List<Object> lobject = Shared.controllerDatabase.historical_getObject(RTZ32_Information_Program.class.getName(), whereClause);
            // No match and duplicate matches both give null.
            if (lobject.size() != 1)
                return null;

            return (RTZ32_Information_Program)lobject.get(0);
        }

        public static boolean addProgram(RTZ32_Information_Program information) throws Exception
        {
            // Returns true whenever no exception is thrown; database failures propagate to the
            // caller.
            Shared.controllerDatabase.historical_updateOrAddObject(information);
            return true;
        }

        public static boolean deleteProgram(String deviceIdentifier, String programNumber) throws Exception
        {
            String whereClause = "device = '" + sqlString(deviceIdentifier) + "' AND " + "program = " + sqlNumber(programNumber);
            Shared.controllerDatabase.historical_deleteObject(RTZ32_Information_Program.class.getName(), whereClause);
            return true;
        }

    // configurations
        public static RTZ32_Persistent_Configurations listConfigurations(String deviceIdentifier) throws Exception
        {
            String whereClause = "device = '" + sqlString(deviceIdentifier) + "'";

            List<Object> lobject = Shared.controllerDatabase.historical_getObject_Summary(RTZ32_Persistent_Configuration.class.getName(), whereClause);

            RTZ32_Persistent_Configurations configurations = new RTZ32_Persistent_Configurations();
            configurations.configurations = (List<RTZ32_Persistent_Configuration>)(List<?>)lobject;

            return configurations;
        }

        public static RTZ32_Persistent_Configurations listConfigurations(String deviceIdentifier, long time1, long time2) throws Exception
        {
            // Second precision in the JVM's default time zone; a fresh formatter per call is used
            // because SimpleDateFormat is not thread-safe.
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            // Half-open range: a 10:00:00 to 11:00:00 query includes 10:59:59 but not 11:00:00;
            // format accepts the long as epoch milliseconds.
            String where = "device = '" + sqlString(deviceIdentifier) + "' AND datetime >= '" + simpleDateFormat1.format(time1) + "' AND datetime < '" + simpleDateFormat1.format(time2) + "'";
            List<Object> lobject = Shared.controllerDatabase.historical_getObject_Summary(RTZ32_Persistent_Configuration.class.getName(), where);

            RTZ32_Persistent_Configurations configurations = new RTZ32_Persistent_Configurations();
            configurations.configurations = (List<RTZ32_Persistent_Configuration>)(List<?>)lobject;

            return configurations;
        }        

        public static RTZ32_Persistent_Configuration getConfiguration(String deviceIdentifier, long time1) throws Exception
        {
            // Millisecond precision, so the lookup matches the exact datetime stored by
            // addConfiguration.
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            
            String where = "device = '" + sqlString(deviceIdentifier) + "'" + " AND " + "datetime = '" + simpleDateFormat1.format(time1) + "'";
            List<Object> lobject = Shared.controllerDatabase.historical_getObject(RTZ32_Persistent_Configuration.class.getName(), where);
            if (lobject.size() != 1)
                return null;
            
            return (RTZ32_Persistent_Configuration)lobject.get(0);
        }

        public static boolean addConfiguration(RTZ32_Persistent_Configuration configuration) throws Exception
        {
            // Any datetime the caller set is overwritten; the caller reads it back from the same
            // object to address the row later.
            configuration.datetime = new Date();
            // A plain add, not update-or-add, so each save creates a new row even for an unchanged
            // configuration.
            Shared.controllerDatabase.historical_addObject(configuration);
            return true;
        }
        
        public static boolean deleteConfiguration(String deviceIdentifier, long time1) throws Exception
        {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

            // Uses the same millisecond format as getConfiguration, so a datetime taken from a
            // listed configuration deletes exactly that row.
            String whereClause = "device = '" + sqlString(deviceIdentifier) + "' AND " + "datetime = '" + simpleDateFormat1.format(time1) + "'";
            Shared.controllerDatabase.historical_deleteObject(RTZ32_Persistent_Configuration.class.getName(), whereClause);
            return true;
        }
}
