/*
 * Serves RTZ32 traffic-controller requests. Each handler unpacks InteropParameters, hands the work
 * to the device controller returned by Shared.getDeviceController or to the static
 * Controller_RTZ32_Database helpers, and wraps the result in an InteropResponse. Every handler
 * reads language first, so any failure can be rethrown as a SerializationException whose message
 * goes through Shared.getMessage for that language. Program saves combine validation, storage and
 * configuration adjustment. Configuration previews merge submitted tables with the device's
 * current ones, and calculateTimes derives per-phase wait times from a program's phases and
 * retractables. Map handlers keep SVG files under data/<application>/maps/<controller>/ and check
 * the resolved paths with isInside before touching the disk.
 */
package art.servers.rtzserver.controller;

import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.interop.serialization.Serialization;
import art.library.interop.serialization.SerializationException;
import art.library.model.devices.DeviceAction;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_ControllerConfiguration;
import art.library.model.devices.colors.controller.RTZ32.commands.RTZ32_Commands_Configuration_Write;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Group;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_Trolley_Retractable;
import art.library.model.devices.colors.controller.RTZ32.configuration.RTZ32_Configuration_Program_VariablePhase;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Program;
import art.library.model.devices.colors.controller.RTZ32.information.RTZ32_Information_Programs;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Calculate_TMAX_TIMF_Result;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configuration;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Persistent_Configurations;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Validation_Result;
import art.library.model.devices.etd.EtdStatus;
import art.servers.ServerException;
import art.servers.Shared;
import art.servers.rtzserver.types.RTZ32_CalculationPhase;
import art.servers.rtzserver.utils.VALIDATION;
import art.servers.types.HttpAuthentication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends the shared server ListenerImplementation and overrides its four map handlers.
 */
public class ListenerImplementation extends art.servers.controller.ListenerImplementation {
    public ListenerImplementation() {
    }

    /**
     * Builds a report for one device and returns its bytes as a downloadable file. Format xls goes
     * to printConfiguration. Format pdf goes to printCCT when type is CCT and to printJuzgados for
     * any other type. Any other format fails with Not implemented format. Both comparisons ignore
     * case, so PDF and cct are accepted.
     */
    public InteropResponse print(InteropParameters parameters) throws SerializationException {
        // language is read before the try so the catch can localize messages; it is also passed to
        // the report printers.
        String language = (String) parameters.getParameterValue("language");

        try {
            String device = null;
            // device is optional. When it is absent it stays null, is passed to
            // Shared.getDeviceController, and appears in the file name as the text null through
            // string concatenation.
            if (parameters.hasParameter("device"))
                device = (String) parameters.getParameterValue("device");
            String format = (String) parameters.getParameterValue("format");
            // type is read for every format but is only consulted on the pdf path.
            String type = (String) parameters.getParameterValue("type");
            // The cast assumes the device registered under this identifier is a Controller_RTZ32.
            // Any other controller class throws ClassCastException, which the catch below turns
            // into a SerializationException.
            Controller_RTZ32 controller = (Controller_RTZ32) Shared.getDeviceController(device);
            // Only xls reaches printConfiguration, so xlsx, xlsm and csv fall through to the final
            // else and are rejected.
            if(format.equalsIgnoreCase("xls")){
                RTZ32_Report_Information report_Information = (RTZ32_Report_Information) parameters.getBodyContentValue(RTZ32_Report_Information.class);
                // The body supplies the report information; format is forwarded as received, and
                // language selects the report's text.
                byte[] bytes = controller.printConfiguration(report_Information, format, language);
                InteropResponse interopResponse = new InteropResponse(bytes);
                // The chain tests each known format in turn. Inside this branch format already
                // equals xls ignoring case, so the ms-excel type is the one that ends up set.
                if(format.equalsIgnoreCase("xlsx"))
                    interopResponse.mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                if(format.equalsIgnoreCase("xls"))
                    interopResponse.mime = "application/vnd.ms-excel";
                if(format.equalsIgnoreCase("xlsm"))
                    interopResponse.mime = "application/application/vnd.ms-excel.sheet.macroEnabled.12";
                if(format.equalsIgnoreCase("pdf"))
                    interopResponse.mime = "application/pdf";
                if(format.equalsIgnoreCase("csv"))
                    interopResponse.mime = "application/csv";
                // The download name is the device plus a dot plus the format, for example R1.xls
                // for device R1.
                interopResponse.name = device + "." + format;
                return interopResponse;
            }
            else if(format.equalsIgnoreCase("pdf")) {
                // type is required on the pdf path. A null type throws NullPointerException at
                // equalsIgnoreCase, and the catch reports it like any other failure.
                if(type.equalsIgnoreCase("CCT")){
                    RTZ32_Report_Information report_Information = (RTZ32_Report_Information) parameters.getBodyContentValue(RTZ32_Report_Information.class);
                    byte[] bytes = controller.printCCT(report_Information, format, language);
                    InteropResponse interopResponse = new InteropResponse(bytes);
                    // Within this branch format equals pdf ignoring case, so application/pdf is
                    // the only type the chain below sets.
                    if(format.equalsIgnoreCase("xlsx"))
                        interopResponse.mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                    if(format.equalsIgnoreCase("xls"))
                        interopResponse.mime = "application/vnd.ms-excel";
                    if(format.equalsIgnoreCase("xlsm"))
                        interopResponse.mime = "application/application/vnd.ms-excel.sheet.macroEnabled.12";
                    if(format.equalsIgnoreCase("pdf"))
                        interopResponse.mime = "application/pdf";
                    if(format.equalsIgnoreCase("csv"))
                        interopResponse.mime = "application/csv";
                    interopResponse.name = device + "." + format;
                    return interopResponse;
                }
                else {
                    RTZ32_Report_Information report_Information = (RTZ32_Report_Information) parameters.getBodyContentValue(RTZ32_Report_Information.class);
                    // Any type other than CCT is printed by printJuzgados with the same report
                    // information, format and language.
                    byte[] bytes = controller.printJuzgados(report_Information, format, language);
                    InteropResponse interopResponse = new InteropResponse(bytes);
                    // As in the CCT branch, format is pdf here, so the chain ends with
                    // application/pdf as the mime type.
                    if(format.equalsIgnoreCase("xlsx"))
                        interopResponse.mime = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                    if(format.equalsIgnoreCase("xls"))
                        interopResponse.mime = "application/vnd.ms-excel";
                    if(format.equalsIgnoreCase("xlsm"))
                        interopResponse.mime = "application/application/vnd.ms-excel.sheet.macroEnabled.12";
                    if(format.equalsIgnoreCase("pdf"))
                        interopResponse.mime = "application/pdf";
                    if(format.equalsIgnoreCase("csv"))
                        interopResponse.mime = "application/csv";
                    interopResponse.name = device + "." + format;
                    return interopResponse;
                }
            }
            else {
                // Unsupported formats are raised as a plain Exception so that the catch localizes
                // the message like any other failure.
                throw new Exception("Not implemented format");
            }
        } catch (Exception ex) {
            // The original exception is kept as the cause, while the message returned to the
            // client is translated for the requested language.
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Passes the whole parameter set to the controller's sendCommands and returns the DeviceAction
     * array it produces.
     */
    public InteropResponse sendCommands(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            String identifier = null;
            if (parameters.hasParameter("device"))
                identifier = (String) parameters.getParameterValue("device");
            Controller_RTZ32 controller = (Controller_RTZ32) Shared.getDeviceController(identifier);
            DeviceAction[] lActions = controller.sendCommands(parameters);
            return new InteropResponse(lActions);
        } catch (ServerException ex) {
            // A ServerException is reported with only its localized message and no cause, whereas
            // the generic branch below keeps the cause.
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }


    /**
     * Returns the controller's traffic data from an optional timestamp onward. Without a timestamp
     * the value 0 is passed.
     */
    public InteropResponse getTrafficData(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            String device = null;
            long ltimestamp = 0;
            if (parameters.hasParameter("device"))
                device = (String) parameters.getParameterValue("device");
            if (parameters.hasParameter("timestamp")) {
                String timestamp = (String) parameters.getParameterValue("timestamp");
                // getTimestamp turns the text parameter into the long value that the controller
                // and database calls take.
                ltimestamp = getTimestamp(timestamp);
            }
            Controller_RTZ32 controller = (Controller_RTZ32) Shared.getDeviceController(device);
            List<EtdStatus> list = controller.getTrafficData(ltimestamp);
            // The EtdStatus list is sent as the Object array built by toArray, in list order.
            return new InteropResponse(list.toArray());

        } catch (ServerException ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()));
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Reads the stored program list for a device from Controller_RTZ32_Database without resolving
     * a device controller.
     */
    public InteropResponse listPrograms(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            String device = null;
            if (parameters.hasParameter("device"))
                device = (String) parameters.getParameterValue("device");
            RTZ32_Information_Programs programs = Controller_RTZ32_Database.listPrograms(device);
            return new InteropResponse(programs, false);

        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Looks up one stored program by device and program identifier. The identifier is passed as
     * text, as are the lookups of program 0 in saveProgram and calculateTimes.
     */
    public InteropResponse getProgram(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            String device = null;
            if (parameters.hasParameter("device"))
                device = (String) parameters.getParameterValue("device");

            String program = (String) parameters.getParameterValue("program");
            RTZ32_Information_Program indb = Controller_RTZ32_Database.getProgram(device, program);

            // The database result is returned as it is, including a null result, which saveProgram
            // treats as no stored program.
            return new InteropResponse(indb, false);

        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Stores the program from the body as sent, without validation or configuration adjustment,
     * and reports the Boolean returned by addProgram.
     */
    public InteropResponse addProgram(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            RTZ32_Information_Program program = (RTZ32_Information_Program) parameters.getBodyContentValue(RTZ32_Information_Program.class);
            boolean result = Controller_RTZ32_Database.addProgram(program);
            return new InteropResponse(Boolean.valueOf(result), false);

        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Removes a stored program by device and program identifier and returns the database's Boolean
     * result.
     */
    public InteropResponse deleteProgram(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            String device = null;
            if (parameters.hasParameter("device"))
                device = (String) parameters.getParameterValue("device");
            String program = (String) parameters.getParameterValue("program");
            boolean result = Controller_RTZ32_Database.deleteProgram(device, program);
            return new InteropResponse(Boolean.valueOf(result), false);

        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Validates and stores an edited program, keeping the stored program 0 and the device
     * configuration in step with it. The type parameter chooses the check. With none, validation
     * is skipped and the program is stored as not validated. With normal, VALIDATION.validate runs
     * and the program is stored as validated when there are no errors. With eprom,
     * VALIDATION.eprom runs and nothing is stored. The merged validation result is returned on
     * every successful path.
     */
    public InteropResponse saveProgram(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            RTZ32_Information_Program program = (RTZ32_Information_Program) parameters.getBodyContentValue(RTZ32_Information_Program.class);
            String device = null;
            if (parameters.hasParameter("device"))
                device = (String) parameters.getParameterValue("device");
            // username and type fall back to a question mark when the parameter is absent. A
            // question mark matches none of the three type values tested below.
            String username = "?";
            if (parameters.hasParameter("username")) {
                username = (String) parameters.getParameterValue("username");
            }
            String type = "?";
            if(parameters.hasParameter("type"))
                type = (String)parameters.getParameterValue("type");

            Controller_RTZ32 controller = (Controller_RTZ32) Shared.getDeviceController(device);
            // The stored program 0 is what the incoming program number is compared against when
            // deciding whether adjustConfiguration runs.
            RTZ32_Information_Program indb = Controller_RTZ32_Database.getProgram(device, "0");
            // When no program 0 is stored yet, a copy of the incoming program renumbered to 0 is
            // stored first. The if on the closing brace's line is a separate statement: whenever
            // the incoming program is itself number 0, indb becomes that incoming object, even
            // right after the copy was stored.
            if(indb == null) {
                indb = Serialization.clone(program);
                indb.program = 0;
                Controller_RTZ32_Database.addProgram(indb);
            } if(program.program == 0)
                indb = program;


            // Both results start null, and only none, normal and eprom assign them. Any other type
            // makes the merge below throw NullPointerException, which reaches the caller as a
            // SerializationException.
            RTZ32_Validation_Result validationNormal = null;
            RTZ32_Validation_Result validationEprom = null;
            if(type.equalsIgnoreCase("none")){
                validationNormal = new RTZ32_Validation_Result();
                validationEprom = new RTZ32_Validation_Result();
            } else if(type.equalsIgnoreCase("normal")){
                // Validation runs against the device model from controller.getDevice, cast to
                // RTZ32_Controller, with messages in the requested language.
                validationNormal = VALIDATION.validate((RTZ32_Controller)controller.getDevice(), program, language);
                validationEprom = new RTZ32_Validation_Result();
            }else if(type.equalsIgnoreCase("eprom")){
                validationNormal = new RTZ32_Validation_Result();
                validationEprom = VALIDATION.eprom((RTZ32_Controller)controller.getDevice(), program, language);
            }

            // The two results are merged into a fresh one, with normal entries before eprom
            // entries for errors and warnings alike, so the caller sees one list of each.
            RTZ32_Validation_Result validation = new RTZ32_Validation_Result();
            validation.errors.addAll(validationNormal.errors);
            validation.errors.addAll(validationEprom.errors);
            validation.warnings.addAll(validationNormal.warnings);
            validation.warnings.addAll(validationEprom.warnings);




            // When there are errors, only type none still stores the program, marked as not
            // validated. Normal and eprom return the errors without storing anything or adjusting
            // the configuration.
            if (validation.hasErrors()) {
                if(type.equalsIgnoreCase("none")) {
                    program.validated = false;
                    program.username = username;
                    // On this path the configuration is adjusted before the program is stored, and
                    // only when the program number differs from the stored program 0. For example,
                    // saving program 3 against program 0 triggers it.
                    if (program.program != indb.program) {
                        controller.adjustConfiguration(program, indb);
                    }
                    Controller_RTZ32_Database.addProgram(program);
                    // Saving program 0 itself also calls adjustConfigurationPrograms, after the
                    // program has been stored.
                    if(program.program == 0)
                        controller.adjustConfigurationPrograms(program);
                }
                return new InteropResponse(validation, false);
            }
            // Without errors, none stores the program as not validated and normal stores it as
            // validated. Eprom stores nothing here, although the adjustment below still applies to
            // it.
            if(type.equalsIgnoreCase("none")) {
                program.validated = false;
                program.username = username;
                Controller_RTZ32_Database.addProgram(program);
                if(program.program == 0)
                    controller.adjustConfigurationPrograms(program);
            } else if(type.equalsIgnoreCase("normal")) {
                program.validated = true;
                program.username = username;
                Controller_RTZ32_Database.addProgram(program);
                if(program.program == 0)
                    controller.adjustConfigurationPrograms(program);
            }

            // This adjustment runs for every type that gets this far, after any store. Saving
            // program 3 with a stored program 0 gives 3 != 0, so adjustConfiguration(program,
            // indb) runs. Saving program 0 made indb the program itself, so the numbers match and
            // only adjustConfigurationPrograms ran above.
            if (program.program != indb.program) {
                controller.adjustConfiguration(program, indb);
            }


            return new InteropResponse(validation, false);

        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Runs only VALIDATION.validate against the device model and returns the result. Nothing is
     * stored or adjusted, so the errors match those saveProgram reports for type normal.
     */
    public InteropResponse validateProgramNormal(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            RTZ32_Information_Program program = (RTZ32_Information_Program) parameters.getBodyContentValue(RTZ32_Information_Program.class);
            String device = null;
            if (parameters.hasParameter("device"))
                device = (String) parameters.getParameterValue("device");
            Controller_RTZ32 controller = (Controller_RTZ32) Shared.getDeviceController(device);
            RTZ32_Validation_Result validation = VALIDATION.validate((RTZ32_Controller)controller.getDevice(), program, language);
            return new InteropResponse(validation, false);

        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Works like validateProgramNormal but uses VALIDATION.eprom. Nothing is stored or adjusted.
     */
    public InteropResponse validateProgramEPROM(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            RTZ32_Information_Program program = (RTZ32_Information_Program) parameters.getBodyContentValue(RTZ32_Information_Program.class);
            String device = null;
            if (parameters.hasParameter("device"))
                device = (String) parameters.getParameterValue("device");
            Controller_RTZ32 controller = (Controller_RTZ32) Shared.getDeviceController(device);
            RTZ32_Validation_Result validation = VALIDATION.eprom((RTZ32_Controller)controller.getDevice(), program, language);
            return new InteropResponse(validation, false);

        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Lists the configurations stored for a device between two optional timestamps. from defaults
     * to 0 and to defaults to the current time in milliseconds, so with neither parameter the
     * range 0 to now is requested.
     */
    public InteropResponse listConfigurations(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            // device is read without a hasParameter check, unlike in the program handlers.
            String device = (String) parameters.getParameterValue("device");
            long lfrom = 0;
            long lto = System.currentTimeMillis();
            if (parameters.hasParameter("from")) {
                String from = (String) parameters.getParameterValue("from");
                lfrom = getTimestamp(from);
            }
            if (parameters.hasParameter("to")) {
                String to = (String) parameters.getParameterValue("to");
                lto = getTimestamp(to);
            }
            RTZ32_Persistent_Configurations result = Controller_RTZ32_Database.listConfigurations(device, lfrom, lto);
            return new InteropResponse(result, false);
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Fetches the configuration stored for a device at an exact timestamp. Both parameters are
     * read unconditionally, and the timestamp text goes through getTimestamp.
     */
    public InteropResponse getConfiguration(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            String device = (String) parameters.getParameterValue("device");
            long ltimestamp;
            String timestamp = (String) parameters.getParameterValue("timestamp");
            ltimestamp = getTimestamp(timestamp);
            RTZ32_Persistent_Configuration result = Controller_RTZ32_Database.getConfiguration(device, ltimestamp);
            return new InteropResponse(result, false);
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);

        }
    }

    public InteropResponse addConfiguration(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            RTZ32_Persistent_Configuration configuration = (RTZ32_Persistent_Configuration) parameters.getBodyContentValue(RTZ32_Persistent_Configuration.class);
            // The username from the request parameters replaces any username sent inside the body
            // before the record is stored.
            configuration.username = (String) parameters.getParameterValue("username");
            boolean result = Controller_RTZ32_Database.addConfiguration(configuration);
            return new InteropResponse(Boolean.valueOf(result), false);
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    public InteropResponse deleteConfiguration(InteropParameters parameters) throws SerializationException {

        String language = (String) parameters.getParameterValue("language");
        // Authentication is read before the try, so any exception thrown here escapes without the
        // localized wrapping of the catch below.
        HttpAuthentication authentication = getHttpAuthentication(parameters);
        try {
            String device = (String) parameters.getParameterValue("device");
            long ltimestamp;
            String timestamp = (String) parameters.getParameterValue("timestamp");
            ltimestamp = getTimestamp(timestamp);
            // The record is deleted before the controller lookup. If that lookup fails, the
            // deletion has already happened and the caller still receives an exception.
            boolean result = Controller_RTZ32_Database.deleteConfiguration(device, ltimestamp);
            InteropResponse response = new InteropResponse(Boolean.valueOf(result), false);
            Controller_RTZ32 controller = (Controller_RTZ32) Shared.getDeviceController(device);
            // The trace entry names the controller and shows the timestamp as a Date, together
            // with the request's authentication and language.
            Shared.traceInformation(Shared.getApplicationName(), "Delete configuration", controller.name + ", " + new Date(ltimestamp), authentication, language);
            return response;
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);

        }
    }

    /**
     * Shows what a configuration write would produce. The submitted configuration and the device's
     * current one are each serialized into numbered tables. Selected tables of the submitted set
     * are then replaced by the current ones according to the write flags. The merged tables are
     * deserialized back into a configuration, which is returned to the caller rather than passed
     * to the controller.
     */
    public InteropResponse previewConfiguration(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        try {
            String identifier = null;
            if (parameters.hasParameter("device"))
                identifier = (String) parameters.getParameterValue("device");
            Controller_RTZ32 controller = (Controller_RTZ32) Shared.getDeviceController(identifier);
            RTZ32_Commands_Configuration_Write write_Configuration = (RTZ32_Commands_Configuration_Write) parameters.getBodyContentValue(RTZ32_Commands_Configuration_Write.class);
            // The current configuration comes from the controller's device configuration through
            // Serialization.clone, and only its rtz32 part feeds factoryc.
            RTZ32_ControllerConfiguration configurationc = Serialization.clone(controller.getController().getDeviceConfiguration());
            RTZ32_Configuration configuration = write_Configuration.configuration;
            Controller_RTZ32_Factory_Configuration factoryc = new Controller_RTZ32_Factory_Configuration(configurationc.rtz32);
            Controller_RTZ32_Factory_Configuration factory = new Controller_RTZ32_Factory_Configuration(configuration);
            // Both factories must serialize before the merge, because the loops below read and
            // write their tables maps by table number.
            factoryc.serialize();
            factory.serialize();


            // When operationTables is false, each table number in these loops keeps the device's
            // current contents, so edits to those tables in the submitted configuration are
            // dropped from the preview. Table 72 is also copied by the distribution block; both
            // copies come from factoryc, so its value is the same either way.
            if (!write_Configuration.operationTables) {
                for (int x = 33; x <= 34; x++) {
                    factory.tables.put(x, factoryc.tables.get(x));
                }
                for (int x = 38; x <= 40; x++) {
                    factory.tables.put(x, factoryc.tables.get(x));
                }
                for (int x = 41; x <= 45; x++) {
                    factory.tables.put(x, factoryc.tables.get(x));
                }
                for (int x = 50; x <= 60; x++) {
                    factory.tables.put(x, factoryc.tables.get(x));
                }
                for (int x = 64; x <= 69; x++) {
                    factory.tables.put(x, factoryc.tables.get(x));
                }
                for (int x = 31; x <= 32; x++) {
                    factory.tables.put(x, factoryc.tables.get(x));
                }
                for (int x = 70; x <= 72; x++) {
                    factory.tables.put(x, factoryc.tables.get(x));
                }
                factory.tables.put(75, factoryc.tables.get(75));
                factory.tables.put(78, factoryc.tables.get(78));
                for (int x = 81; x <= 85; x++) {
                    factory.tables.put(x, factoryc.tables.get(x));
                }
            }
            // When distributionTables is true, tables 72 to 74, 46 and 79 also come from the
            // current configuration.
            if (write_Configuration.distributionTables) {
                for (int x = 72; x <= 74; x++) {
                    factory.tables.put(x, factoryc.tables.get(x));
                }
                factory.tables.put(46, factoryc.tables.get(46));
                factory.tables.put(79, factoryc.tables.get(79));
                // With a non-empty programs list, each program number from 1 to 18 that is not in
                // the list keeps its current table, numbered program plus 10. For example,
                // programs [2, 5] keep the submitted tables 12 and 15, while 11, 13, 14 and 16 to
                // 28 are copied from factoryc. A null or empty list skips this step, so tables 11
                // to 28 stay as submitted.
                if (write_Configuration.programs != null && write_Configuration.programs.size() != 0) {
                    for (int x = 1; x <= 18; x++) {
                        boolean existe = false;
                        for (Integer program : write_Configuration.programs) {
                            // program is an Integer compared with the int x, so it is unboxed and
                            // compared by value.
                            if (program == x) {
                                existe = true;
                            }
                        }
                        if (!existe)
                            factory.tables.put(x + 10, factoryc.tables.get(x + 10));
                    }
                }

            }

            // Deserializing the merged tables produces the configuration sent back to the caller.
            RTZ32_Configuration configuration_return = factory.deserialize();

            return new InteropResponse(configuration_return, false);
        } catch (Exception ex) {
            // The stack trace is printed before wrapping, and the exception is also kept as the
            // cause.
            ex.printStackTrace();
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Computes a maximum wait time and a timF value for each variable phase of the submitted
     * program, plus the largest timF over all phases. A first pass builds one
     * RTZ32_CalculationPhase per phase with its time window. It classifies each phase by whether
     * group impulses and retractables fall inside that window. A second pass takes each phase with
     * the phases that follow it around the cycle and derives the times from their types. The
     * results come back in phase order in ltmax and ltimf.
     */
    public InteropResponse calculateTimes(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");

        try {
            RTZ32_Information_Program program = (RTZ32_Information_Program) parameters.getBodyContentValue(RTZ32_Information_Program.class);
            String device = null;
            if (parameters.hasParameter("device"))
                device = (String) parameters.getParameterValue("device");

            Controller_RTZ32 controller = (Controller_RTZ32) Shared.getDeviceController(device);

            RTZ32_Information_Program indevice = Controller_RTZ32_Database.getProgram(device, "0" );

            RTZ32_Calculate_TMAX_TIMF_Result result = new RTZ32_Calculate_TMAX_TIMF_Result();
            result.ltmax = new ArrayList<Integer>();
            result.ltimf = new ArrayList<Integer>();

            // The phase configuration is taken from the submitted program's own configuration,
            // selected by its program number, not from the device.
            RTZ32_Configuration_Program programCfg = program.configuration.rtz32.getProgram(program.program);

            // numFase counts the slots that are non-null and non-empty. Phases are then fetched by
            // number 1 to numFase, so the count is treated as the number of consecutive phases.
            int numFase = 0;
            for (int x = 0; x < programCfg.variablePhases.length; x++) {
                if (programCfg.variablePhases[x] != null) {
                    if (!programCfg.variablePhases[x].isEmpty()) {
                        numFase++;
                    }
                }
            }
            RTZ32_CalculationPhase[] fases = new RTZ32_CalculationPhase[numFase];
            // For each phase, a is the index of the previous phase, wrapping to the last phase for
            // the first one, and b is the phase itself. The getVariablePhase calls add 1 because
            // phases are numbered from 1.
            for (int x = 0; x < numFase; x++) {
                int a = x - 1;
                int b = x;
                int c = x + 1;
                int d = x + 2;
                if (x == 0) {
                    a = numFase - 1;
                    b = 0;
                    c = 1;
                    d = 2;
                }
                RTZ32_Configuration_Program_VariablePhase a1 = programCfg.getVariablePhase(a + 1);
                RTZ32_Configuration_Program_VariablePhase b1 = programCfg.getVariablePhase(b + 1);
                RTZ32_Configuration_Program_VariablePhase c1 = programCfg.getVariablePhase(c + 1);
                RTZ32_Configuration_Program_VariablePhase d1 = programCfg.getVariablePhase(d + 1);

                fases[x] = new RTZ32_CalculationPhase();
                // number repeats the phase number used for getVariablePhase, which is x plus 1.
                fases[x].number = x + 1;

                // The window runs from the end of the previous variable phase to the end of this
                // one, and startfixedtime keeps the previous phase's start. Example with cycle 90,
                // phase 1 from 10 to 20 and phase 2 from 40 to 50: phase 1 gets starttime 50 and
                // endtime 20, a window that wraps past the cycle end, and phase 2 gets 20 to 50.
                fases[x].variablestarttime = b1.startTime;
                fases[x].variableendtime = b1.endTime;
                fases[x].starttime = a1.endTime;
                fases[x].endtime = b1.endTime;
                fases[x].startfixedtime = a1.startTime;

                // The first group of group type 30 supplies the impulses at positions 0 and 2. The
                // same two values are stored on every phase. The lookups expect such a group to
                // exist with at least three impulses; if they fail, the catch reports the error.
                RTZ32_Configuration_Group cgroup_tranvia_73 = program.configuration.rtz32.getGroupType(30).get(0);
                RTZ32_Configuration_Program_Group pgroup_tranvia_73 = programCfg.getGroup(cgroup_tranvia_73.number);
                Integer impulse73_1 = pgroup_tranvia_73.impulses.get(0);
                Integer impulse73_3 = pgroup_tranvia_73.impulses.get(2);
                fases[x].tInicioVerdeTranviasiguiente1 = impulse73_1.intValue();
                fases[x].tInicioVerdeTranviasiguiente3 = impulse73_3.intValue();

                // starttime greater than endtime means the window wraps, covering starttime to
                // cycle and then 0 to endtime. The four checks are tried in order: impulse 1, then
                // impulse 3 in the upper part, then impulse 1, then impulse 3 in the lower part.
                // Only the first that matches scans the retractables, and when none matches the
                // type stays as constructed.
                if (fases[x].starttime > fases[x].endtime) {
                    if (fases[x].starttime <= fases[x].tInicioVerdeTranviasiguiente1 && fases[x].tInicioVerdeTranviasiguiente1 <= programCfg.cycle) {
                        // A non-empty retractable whose startTime lies in the wrapped window sets
                        // type 1 and ends the scan by setting r to the array length; every other
                        // slot sets type 2. The phase therefore ends as type 1 if any retractable
                        // matches and 2 otherwise. An empty retractables array leaves the type as
                        // constructed.
                        for (int r = 0; r < programCfg.trolley.retractables.length; r++) {
                            RTZ32_Configuration_Program_Trolley_Retractable retractable = programCfg.trolley.retractables[r];
                            if (retractable != null && !retractable.isEmpty()) {
                                if ((fases[x].starttime <= retractable.startTime && retractable.startTime <= programCfg.cycle) || (0 <= retractable.startTime && retractable.startTime <= fases[x].endtime)) {
                                    fases[x].type = 1;
                                    r = programCfg.trolley.retractables.length;
                                } else {
                                    fases[x].type = 2;
                                }
                            } else {
                                fases[x].type = 2;
                            }
                        }
                    } else if (fases[x].starttime <= fases[x].tInicioVerdeTranviasiguiente3 && fases[x].tInicioVerdeTranviasiguiente3 <= programCfg.cycle) {
                        for (int r = 0; r < programCfg.trolley.retractables.length; r++) {
                            RTZ32_Configuration_Program_Trolley_Retractable retractable = programCfg.trolley.retractables[r];
                            if (retractable != null && !retractable.isEmpty()) {
                                if ((fases[x].starttime <= retractable.startTime && retractable.startTime <= programCfg.cycle) || (0 <= retractable.startTime && retractable.startTime <= fases[x].endtime)) {
                                    fases[x].type = 1;
                                    r = programCfg.trolley.retractables.length;
                                } else {
                                    fases[x].type = 2;
                                }
                            } else {
                                fases[x].type = 2;
                            }
                        }
                    } else if (0 <= fases[x].tInicioVerdeTranviasiguiente1 && fases[x].tInicioVerdeTranviasiguiente1 <= fases[x].endtime) {
                        for (int r = 0; r < programCfg.trolley.retractables.length; r++) {
                            RTZ32_Configuration_Program_Trolley_Retractable retractable = programCfg.trolley.retractables[r];
                            if (retractable != null && !retractable.isEmpty()) {
                                if ((fases[x].starttime <= retractable.startTime && retractable.startTime <= programCfg.cycle) || (0 <= retractable.startTime && retractable.startTime <= fases[x].endtime)) {
                                    fases[x].type = 1;
                                    r = programCfg.trolley.retractables.length;
                                } else {
                                    fases[x].type = 2;
                                }
                            } else {
                                fases[x].type = 2;
                            }
                        }
                    } else if (0 <= fases[x].tInicioVerdeTranviasiguiente3 && fases[x].tInicioVerdeTranviasiguiente3 <= fases[x].endtime) {
                        for (int r = 0; r < programCfg.trolley.retractables.length; r++) {
                            RTZ32_Configuration_Program_Trolley_Retractable retractable = programCfg.trolley.retractables[r];
                            if (retractable != null && !retractable.isEmpty()) {
                                if ((fases[x].starttime <= retractable.startTime && retractable.startTime <= programCfg.cycle) || (0 <= retractable.startTime && retractable.startTime <= fases[x].endtime)) {
                                    fases[x].type = 1;
                                    r = programCfg.trolley.retractables.length;
                                } else {
                                    fases[x].type = 2;
                                }
                            } else {
                                fases[x].type = 2;
                            }
                        }
                    }
                } else {
                    // In a window that does not wrap, a retractable counts when its startTime or
                    // its endTime lies between starttime and endtime inclusive. For example,
                    // window 20 to 50 matches a retractable from 45 to 60. When neither impulse is
                    // in the window, the phase keeps its type as constructed.
                    if (fases[x].starttime <= fases[x].tInicioVerdeTranviasiguiente1 && fases[x].tInicioVerdeTranviasiguiente1 <= fases[x].endtime) {
                        for (int r = 0; r < programCfg.trolley.retractables.length; r++) {
                            RTZ32_Configuration_Program_Trolley_Retractable retractable = programCfg.trolley.retractables[r];
                            if (retractable != null && !retractable.isEmpty()) {
                                if ((fases[x].starttime <= retractable.startTime && retractable.startTime <= fases[x].endtime) || (fases[x].starttime <= retractable.endTime && retractable.endTime <= fases[x].endtime)) {
                                    fases[x].type = 1;
                                    r = programCfg.trolley.retractables.length;
                                } else {
                                    fases[x].type = 2;
                                }
                            } else {
                                fases[x].type = 2;
                            }
                        }
                    } else if (fases[x].starttime <= fases[x].tInicioVerdeTranviasiguiente3 && fases[x].tInicioVerdeTranviasiguiente3 <= fases[x].endtime) {
                        for (int r = 0; r < programCfg.trolley.retractables.length; r++) {
                            RTZ32_Configuration_Program_Trolley_Retractable retractable = programCfg.trolley.retractables[r];
                            if (retractable != null && !retractable.isEmpty()) {
                                if ((fases[x].starttime <= retractable.startTime && retractable.startTime <= fases[x].endtime) || (fases[x].starttime <= retractable.endTime && retractable.endTime <= fases[x].endtime)) {
                                    fases[x].type = 1;
                                    r = programCfg.trolley.retractables.length;
                                } else {
                                    fases[x].type = 2;
                                }
                            } else {
                                fases[x].type = 2;
                            }
                        }
                    }
                }
            }
            // These flags are shared across all phases of the second pass and flip each time their
            // case runs, so successive uses alternate between impulse 3 and impulse 1. trolleyA
            // serves type 0 followed by 1, trolleyB type 1 followed by 0, and trolleyC type 2
            // followed by 0.
            boolean trolleyA = false;
            boolean trolleyB = false;
            boolean trolleyC = false;
            // Each phase a is paired with the next three phases b, c and d, wrapping to index 0
            // past the end. With three phases, index 2 pairs with 0, 1 and 2 itself.
            for (int x = 0; x < fases.length; x++) {
                int a = x;
                int b = x + 1;
                if (b >= fases.length) {
                    b = 0;
                }
                int c = b + 1;
                if (c >= fases.length) {
                    c = 0;
                }
                int d = c + 1;
                if (d >= fases.length) {
                    d = 0;
                }

                RTZ32_CalculationPhase a1 = fases[a];
                RTZ32_CalculationPhase b1 = fases[b];
                RTZ32_CalculationPhase c1 = fases[c];
                RTZ32_CalculationPhase d1 = fases[d];

                // Only some type pairs set times. Type 0 followed by 1, 1 followed by 0, and 2
                // followed by 0 compute them. Type 0 or 2 followed by 2 set both to 0. Every other
                // pair leaves the phase's fields as constructed.
                switch (a1.type) {
                    case 0: //sin clasificar
                        switch (b1.type) {
                            case 1: //con retractable
                            {
                                // neSiguiente1 is the offset from the end of this phase to a
                                // retractable that starts inside the next phase's window. When
                                // several match, the last one wins. When none matches, the field
                                // keeps its previous value. Null slots are skipped. inRange ignores
                                // the order of its bounds.
                                for (int r = 0; r < programCfg.trolley.retractables.length; r++) {
                                    RTZ32_Configuration_Program_Trolley_Retractable retractable = programCfg.trolley.retractables[r];
                                    if (retractable != null && inRange(b1.starttime, b1.endtime, retractable.startTime)) {
                                        a1.neSiguiente1 = retractable.startTime - a1.endtime;
                                    }
                                }
                                a1.tfijoSiguiente2 = c1.starttime - b1.endtime;
                                // tfijo_s runs from the start of phase c's window to phase d's
                                // startfixedtime and is brought back into the cycle when negative.
                                // With d.startfixedtime 10, c.starttime 70 and cycle 90 it is 10 -
                                // 70 + 90 = 30.
                                int tfijo_s = d1.startfixedtime - c1.starttime;
                                if (tfijo_s < 0) {
                                    tfijo_s = tfijo_s + programCfg.cycle;
                                }

                                int tinicioVerdeTranvia_s = 0;
                                int tinicioVerdeTranvia_s1 = 0;
                                // On the first use, the offset for c comes from impulse 3 and the
                                // offset for a from impulse 1; the next use swaps them. Each
                                // offset is measured from that phase's end, and negative values
                                // become 0.
                                if (trolleyA == false) {
                                    tinicioVerdeTranvia_s = c1.tInicioVerdeTranviasiguiente3 - c1.endtime;
                                    tinicioVerdeTranvia_s1 = a1.tInicioVerdeTranviasiguiente1 - a1.endtime;
                                    if(tinicioVerdeTranvia_s < 0)
                                        tinicioVerdeTranvia_s = 0;
                                    if(tinicioVerdeTranvia_s1 < 0)
                                        tinicioVerdeTranvia_s1 = 0;

                                    trolleyA = true;
                                } else {
                                    tinicioVerdeTranvia_s = c1.tInicioVerdeTranviasiguiente1 - c1.endtime;
                                    tinicioVerdeTranvia_s1 = a1.tInicioVerdeTranviasiguiente3 - a1.endtime;
                                    if(tinicioVerdeTranvia_s < 0)
                                        tinicioVerdeTranvia_s = 0;
                                    if(tinicioVerdeTranvia_s1 < 0)
                                        tinicioVerdeTranvia_s1 = 0;

                                    trolleyA = false;
                                }

                                // Example: neSiguiente1 5, tfijo_s 30, tinicioVerdeTranvia_s 8,
                                // tinicioVerdeTranvia_s1 3, maximoPreverde 2 and tolerancia 1 give
                                // tmaxWaitTime 5 + 30 + 8 - 3 + 2 + 1 = 43 and timF 43 + 3 = 46.
                                // maximoPreverde and tolerancia are read from the phase object as
                                // constructed, because this method never assigns them.
                                fases[x].tmaxWaitTime = a1.neSiguiente1 + tfijo_s + tinicioVerdeTranvia_s - tinicioVerdeTranvia_s1 + a1.maximoPreverde + a1.tolerancia;
                                fases[x].timF = fases[x].tmaxWaitTime + tinicioVerdeTranvia_s1;
                            }
                            break;
                            case 2: //sin retractable
                            {
                                // A type 0 phase followed by a type 2 phase gets zero for both
                                // times.
                                fases[x].tmaxWaitTime = 0;
                                fases[x].timF = 0;
                            }
                            break;
                        }
                        break;
                    case 1: //con retractable
                        switch (b1.type) {
                            case 0: //sin clasificar
                            {
                                // As in the case above, neSiguiente1 and tfijoSiguiente2 are
                                // recorded on the phase, but the times below use only tfijo_s and
                                // one impulse offset.
                                for (int r = 0; r < programCfg.trolley.retractables.length; r++) {
                                    RTZ32_Configuration_Program_Trolley_Retractable retractable = programCfg.trolley.retractables[r];
                                    if (retractable != null && inRange(b1.starttime, b1.endtime, retractable.startTime)) {
                                        a1.neSiguiente1 = retractable.startTime - a1.endtime;
                                    }
                                }
                                a1.tfijoSiguiente2 = c1.starttime - b1.endtime;
                                // Here tfijo_s is the gap from the end of this phase's variable
                                // part to the start of the next phase's variable part, wrapped
                                // into the cycle when negative. For example, 20 to 40 gives 20,
                                // and 50 to 10 with cycle 90 gives 50.
                                int tfijo_s = b1.variablestarttime - a1.variableendtime;
                                if (tfijo_s < 0) {
                                    tfijo_s = tfijo_s + programCfg.cycle;
                                }

                                int tinicioVerdeTranvia_s1 = 0;
                                // The offset is measured from the end of the next phase, using
                                // impulse 3 on the first use and impulse 1 on the next, and is
                                // clamped at 0.
                                if (trolleyB == false) {
                                    tinicioVerdeTranvia_s1 = a1.tInicioVerdeTranviasiguiente3 - b1.endtime;
                                    if(tinicioVerdeTranvia_s1 < 0)
                                        tinicioVerdeTranvia_s1 = 0;

                                    trolleyB = true;
                                } else {
                                    tinicioVerdeTranvia_s1 = a1.tInicioVerdeTranviasiguiente1 - b1.endtime;
                                    if(tinicioVerdeTranvia_s1 < 0)
                                        tinicioVerdeTranvia_s1 = 0;

                                    trolleyB = false;
                                }

                                // timF equals tmaxWaitTime here because no separate offset is
                                // added.
                                fases[x].tmaxWaitTime = tfijo_s + tinicioVerdeTranvia_s1 + a1.maximoPreverde + a1.tolerancia;
                                fases[x].timF = fases[x].tmaxWaitTime;
                            }
                            break;
                        }
                        break;
                    case 2: //sin retractable
                        switch (b1.type) {
                            case 0: //sin clasificar
                            {
                                // Same computation as the type 1 followed by type 0 case, but with
                                // its own alternation flag, trolleyC.
                                for (int r = 0; r < programCfg.trolley.retractables.length; r++) {
                                    RTZ32_Configuration_Program_Trolley_Retractable retractable = programCfg.trolley.retractables[r];
                                    if (retractable != null && inRange(b1.starttime, b1.endtime, retractable.startTime)) {
                                        a1.neSiguiente1 = retractable.startTime - a1.endtime;
                                    }
                                }
                                a1.tfijoSiguiente2 = c1.starttime - b1.endtime;
                                int tfijo_s = b1.variablestarttime - a1.variableendtime;
                                if (tfijo_s < 0) {
                                    tfijo_s = tfijo_s + programCfg.cycle;
                                }

                                int tinicioVerdeTranvia_s1 = 0;
                                if (trolleyC == false) {
                                    tinicioVerdeTranvia_s1 = a1.tInicioVerdeTranviasiguiente3 - b1.endtime;
                                    if(tinicioVerdeTranvia_s1 < 0)
                                        tinicioVerdeTranvia_s1 = 0;

                                    trolleyC = true;
                                } else {
                                    tinicioVerdeTranvia_s1 = a1.tInicioVerdeTranviasiguiente1 - b1.endtime;
                                    if(tinicioVerdeTranvia_s1 < 0)
                                        tinicioVerdeTranvia_s1 = 0;

                                    trolleyC = false;
                                }

                                fases[x].tmaxWaitTime = tfijo_s + tinicioVerdeTranvia_s1 + a1.maximoPreverde + a1.tolerancia;
                                fases[x].timF = fases[x].tmaxWaitTime;
                            }
                            break;
                            case 2: // sin retractable
                            {
                                // Two consecutive type 2 phases get zero for both times.
                                fases[x].tmaxWaitTime = 0;
                                fases[x].timF = 0;
                            }
                            break;
                        }
                        break;
                }
            }

            // general_timf starts at 0 and keeps the largest timF, so negative values never raise
            // it. With timF values 0, 46 and 12 it becomes 46. Both lists get one entry per phase,
            // in phase order.
            result.general_timf = 0;
            for (int x = 0; x < fases.length; x++) {
                if (fases[x].timF > result.general_timf) {
                    result.general_timf = fases[x].timF;
                }
                result.ltmax.add(fases[x].tmaxWaitTime);
                result.ltimf.add(fases[x].timF);
            }
            return new InteropResponse(result, false);


        } catch (Exception ex) {
            // The exception is passed to Shared.printstack with the language before it is wrapped.
            Shared.printstack(language, ex);
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }


    /**
     * Tells whether file lies strictly below folder once both are made canonical, which resolves .
     * and .. segments. The separator appended to the folder path stops a sibling such as maps/ab
     * from matching maps/a, and the folder itself does not count as inside. Example: controller
     * ../other makes the folder resolve outside data/<application>/maps, so the check fails.
     */
    private static boolean isInside(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        return file.getCanonicalPath().startsWith(folderPath + File.separator);
    }

    /**
     * Tells whether retractable lies between the two bounds inclusive, whichever bound is larger.
     * inRange(50, 20, 30) swaps to 20 and 50 and returns true, while inRange(20, 50, 60) returns
     * false. Unlike the wrapped windows in calculateTimes, it never treats starttime greater than
     * endtime as a range that crosses the cycle end.
     */
    private boolean inRange(int starttime, int endtime, int retractable) {
        try {
            int low = starttime;
            int high = endtime;
            if (starttime > endtime) {
                low = endtime;
                high = starttime;
            }
            if (low <= retractable && retractable <= high)
                return true;
            return false;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Lists the map names stored for one controller. The controller is taken from the controller
     * parameter or, when that yields null, from identifier and then from device. Names are the
     * folder's file names with .svg removed.
     */
    @Override
    public InteropResponse listMaps(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        try {
            String controller = (String) parameters.getParameterValue("controller");
            if (controller == null)
                controller = (String) parameters.getParameterValue("identifier");
            if (controller == null)
                controller = (String) parameters.getParameterValue("device");
            List<String> mapas = new ArrayList<>();

            File base = new File("data/" + Shared.getApplicationName() + "/maps/");
            File fichero = new File("data/" + Shared.getApplicationName() + "/maps/" + controller + "/");
            // The folder must resolve inside the maps base and must exist; either failure reports
            // No maps.
            if (!isInside(base, fichero))
                throw new SerializationException(Shared.getMessage(language, "No maps"));
            if (!fichero.exists())
                throw new SerializationException(Shared.getMessage(language, "No maps"));

            for (File ficheros : fichero.listFiles()) {
                // replace removes every occurrence of .svg in a name, not only a trailing
                // extension, and every entry in the folder is listed whatever its kind.
                mapas.add(ficheros.getName().replace(".svg", ""));
            }
            return new InteropResponse(mapas.toArray(new String[mapas.size()]), true);

        } catch (SerializationException ex) {
            // SerializationException is rethrown unchanged so that the No maps message is not
            // localized and wrapped a second time.
            throw ex;
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Returns one map as SVG bytes, located as data/<application>/maps/<controller>/<name>.svg,
     * with the controller found through the same parameter fallbacks as listMaps.
     */
    @Override
    public InteropResponse getMap(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        try {
            String controller = (String) parameters.getParameterValue("controller");
            if (controller == null)
                controller = (String) parameters.getParameterValue("identifier");
            if (controller == null)
                controller = (String) parameters.getParameterValue("device");
            String name = (String) parameters.getParameterValue("name");
            File base = new File("data/" + Shared.getApplicationName() + "/maps/");
            File folder = new File("data/" + Shared.getApplicationName() + "/maps/" + controller + "/");
            File fichero = new File("data/" + Shared.getApplicationName() + "/maps/" + controller + "/" + name + ".svg");
            // Both checks are needed: the controller folder must sit inside the maps base, and the
            // file must sit inside that folder, so neither controller nor name can leave its
            // directory through .. segments. Both failures and a missing file give the same Map
            // does not exists message.
            if (!isInside(base, folder) || !isInside(folder, fichero)) {
                throw new SerializationException(Shared.getMessage(language, "Map does not exists"));
            }
            if (!fichero.exists()) {
                throw new SerializationException(Shared.getMessage(language, "Map does not exists"));

            }

            // The buffer is sized from the file length cast to int, and the file is read into it
            // with a single read call before the stream is closed.
            byte[] buffer = new byte[(int) fichero.length()];
            FileInputStream fis = new FileInputStream(fichero);
            fis.read(buffer);
            fis.close();

            InteropResponse response = new InteropResponse(buffer);
            response.mime = "image/svg+xml";

            return response;
        } catch (SerializationException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Stores the request body as an SVG map for a controller, creating the controller folder when
     * needed. FileOutputStream replaces any existing map with the same name.
     */
    @Override
    public InteropResponse addMap(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        try {
            String controller = (String) parameters.getParameterValue("controller");
            if (controller == null)
                controller = (String) parameters.getParameterValue("identifier");
            if (controller == null)
                controller = (String) parameters.getParameterValue("device");
            String name = (String) parameters.getParameterValue("name");

            String device2 = controller.substring(0, controller.length() - 1);
            device2 = device2 + "0";

            byte[] fieldValue = (byte[]) parameters.getBodyContentValue(byte[].class);

            File base = new File("data/" + Shared.getApplicationName() + "/maps/");
            File folder = new File("data/" + Shared.getApplicationName() + "/maps/" + controller + "/");
            File fichero = new File("data/" + Shared.getApplicationName() + "/maps/" + controller + "/" + name + ".svg");
            // Folder and file are checked as in getMap before anything is created on disk.
            if (!isInside(base, folder) || !isInside(folder, fichero)) {
                throw new SerializationException(Shared.getMessage(language, "Invalid map"));
            }
            // mkdirs creates the controller folder and any missing parents, including the maps
            // base on first use.
            fichero.getParentFile().mkdirs();
            // try-with-resources closes the stream, flushing the buffered bytes, even when write
            // throws.
            try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fichero))) {
                bos.write(fieldValue);
            }

            return new InteropResponse(new Boolean(true));

        } catch (Exception ex) {
            // This handler has no separate SerializationException branch, so Invalid map is
            // wrapped again with its message passed through Shared.getMessage once more.
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }

    /**
     * Deletes one stored map after the same containment and existence checks as getMap. It returns
     * the Boolean from File.delete, which is false when the file could not be removed.
     */
    @Override
    public InteropResponse deleteMap(InteropParameters parameters) throws SerializationException {
        String language = (String) parameters.getParameterValue("language");
        try {
            String controller = (String) parameters.getParameterValue("controller");
            if (controller == null)
                controller = (String) parameters.getParameterValue("identifier");
            if (controller == null)
                controller = (String) parameters.getParameterValue("device");
            String name = (String) parameters.getParameterValue("name");

            String device2 = controller.substring(0, controller.length() - 1);
            device2 = device2 + "0";

            File base = new File("data/" + Shared.getApplicationName() + "/maps/");
            File folder = new File("data/" + Shared.getApplicationName() + "/maps/" + controller + "/");
            File fichero = new File("data/" + Shared.getApplicationName() + "/maps/" + controller + "/" + name + ".svg");
            if (!isInside(base, folder) || !isInside(folder, fichero)) {
                throw new SerializationException(Shared.getMessage(language, "Map does not exists"));
            }
            if (!fichero.exists()) {
                throw new SerializationException(Shared.getMessage(language, "Map does not exists"));

            }

            return new InteropResponse(new Boolean(fichero.delete()));

        } catch (SerializationException ex) {
            // Rethrowing unchanged keeps the Map does not exists message from being localized and
            // wrapped twice.
            throw ex;
        } catch (Exception ex) {
            throw new SerializationException(Shared.getMessage(language, ex.getMessage()), ex);
        }
    }
}
