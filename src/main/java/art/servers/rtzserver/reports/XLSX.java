package art.servers.rtzserver.reports;

import art.servers.ServerException;
import art.servers.rtzserver.Shared;
import art.servers.rtzserver.configuration.Configuration;

import com.sun.star.beans.PropertyValue;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.lib.uno.adapter.ByteArrayToXInputStreamAdapter;
import com.sun.star.lib.uno.adapter.OutputStreamToXOutputStreamAdapter;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ooo.connector.BootstrapSocketConnector;
import ooo.connector.server.OOoServer;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Common functions for XLSX files
 *
 */
public class XLSX {

    /**
     * The workbook is null after the no-argument constructor and must be set before save is
     * called.
     */
    protected XSSFWorkbook workbook;
    protected String language = null;

    public XLSX() {
    }
    
    public XLSX(File source) throws Exception {                
        this.workbook = new XSSFWorkbook(new FileInputStream(source));
    }

    public byte[] save(String format) throws Exception {
        // Format names compare case-insensitively, and xlsm is written the same way as xlsx. Any
        // name other than xlsx, xlsm, pdf or csv throws, and a null format throws before any
        // check.
        if (format.equalsIgnoreCase("xlsx") || format.equalsIgnoreCase("xlsm")) {
            ByteArrayOutputStream bos;
            bos = new ByteArrayOutputStream();
            this.workbook.write(bos);
            byte[] xlsx = bos.toByteArray();
            bos.close();
            return xlsx;
        }else if (format.equalsIgnoreCase("pdf")) {                 
            // The write lock is held across toPDF, which starts an office process and connects on
            // the fixed port 8600. Conversions entered through here therefore run one at a time.
            Shared.mutex.lockWrite();
            try {                                
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                this.workbook.write(bos);
                byte[] xlsx = bos.toByteArray();
                bos.close();      
                return toPDF(xlsx);
            } finally {
                Shared.mutex.releaseWrite();
            }            
        }  else if (format.equalsIgnoreCase("csv")) {
            ByteArrayOutputStream bos;
            bos = new ByteArrayOutputStream();
            this.workbook.write(bos);
            byte[] xlsx = bos.toByteArray();
            bos.close();
            return toCSV(xlsx);            
        } else {
            throw new Exception("Unknow format");
        }        
    }       

    public byte[] saveAndClose(String format) throws Exception {
        // close runs only after a successful save. If save throws, the workbook stays open.
        byte [] result = save(format);
        close();
        return result;
    }

    public void close() {
        // Errors while closing are ignored.
        try {this.workbook.close();} catch (Exception ex) {}
    }

    private char[] chars = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    /**
     * Converts a 1-based column number into letters: 1 gives "A", 26 gives "Z", 27 gives "AA", 52
     * gives "AZ" and 53 gives "BA". An index below 1 reaches chars[-1] and throws.
     */
    protected String columnName(int index) {
        index--;
        int quotient = index / 26;
        if (quotient > 0) {
            return columnName(quotient) + chars[index % 26];
        } else {
            return "" + chars[index % 26];
        }
    }     

    /**
     * Create a new row copying the height of another row
     * @param hoja Sheet
     * @param numeroFilaReferencia Reference row
     * @param numeroFila New row
     */
    public void createRow(XSSFSheet hoja, int numeroFilaReferencia, int numeroFila) throws Exception {               
        // Copying a row onto itself does nothing. Otherwise the reference row must exist, because
        // getRow returns null for a missing row and the height copy then fails.
        if (numeroFilaReferencia == numeroFila){
            return; 
        }
        XSSFRow xssfrowReferencia = hoja.getRow(numeroFilaReferencia); // get source row
        XSSFRow xssfrow = hoja.createRow(numeroFila); // create destination row
        xssfrow.setHeight(xssfrowReferencia.getHeight()); // set height        
    }

    /**
     * Create a new row cloning the formats of another row, but not the content
     * or formulas, starting at column 1 (index 0)
     * @param sheet Sheet
     * @param numeroFilaReferencia Reference row
     * @param numeroFila New row
     * @param numeroColumnas Number of columns to clone
     */
    public void createRow(XSSFSheet sheet, int numeroFilaReferencia, int numeroFila, int numeroColumnas) throws Exception {
        createRow(sheet, numeroFilaReferencia, numeroFila, numeroColumnas, false);
    }


    /**
     * Create a new row cloning the formats of another row, and (optional) 
     * the content or formulas, starting at column 1 (index 0)
     * @param sheet Sheet
     * @param numeroFilaReferencia Reference row
     * @param numeroFila New row
     * @param numeroColumnas Number of columns to clone
     * @param copycontent Clone the content or formulas
     */
    public void createRow(XSSFSheet sheet, int numeroFilaReferencia, int numeroFila, int numeroColumnas, boolean copycontent) throws Exception {
        if (numeroFilaReferencia == numeroFila){
            return; 
        }
        XSSFRow sourceRow = sheet.getRow(numeroFilaReferencia); // get source row
        XSSFRow destinationRow = sheet.createRow(numeroFila); // create destination row
        destinationRow.setHeight(sourceRow.getHeight()); // set height        
                
        // Cells 0 to numeroColumnas-1 are always created on the destination row. Those with no
        // source cell stay unstyled and empty.
        for(int i=0;i<numeroColumnas; i++){
            XSSFCell celda = destinationRow.createCell(i); // create cell in destination row
            if (sourceRow.getCell(i) == null){ // si la celda de origen es nula no copiar estilo ni contenido
                continue;
            }

            celda.setCellStyle(sourceRow.getCell(i).getCellStyle()); // set style in new cell

            if (copycontent){ // if copy value or formulas
                copyValue(sourceRow.getCell(i),celda);
            }
        }

        // Every merged region that starts on the source row is repeated on the destination row
        // with the same row span and columns. For example, rows 4-5, columns 1-3 copied to row 10
        // become rows 10-11, columns 1-3. This ignores numeroColumnas, and a region that cannot be
        // added, such as one overlapping an existing merge, is silently skipped.
        for(CellRangeAddress cellRangeAddress : sheet.getMergedRegions()){ // Combine cells
            if (cellRangeAddress.getFirstRow() == sourceRow.getRowNum()){ // si es la fila maestra, clonarla
                try{
                    CellRangeAddress newCellRangeAddress = new CellRangeAddress(destinationRow.getRowNum(), destinationRow.getRowNum() + ( cellRangeAddress.getLastRow() - cellRangeAddress.getFirstRow()) , cellRangeAddress.getFirstColumn(), cellRangeAddress.getLastColumn());
                    sheet.addMergedRegion(newCellRangeAddress); // add merge region
                }catch (Exception ex){
                }
            }
        }
    }


    /**
     * Copy cell content or formula
     * @param source
     * @param destination
     * @throws Exception
     */
    public void copyValue(XSSFCell source, XSSFCell destination) throws Exception {
        if (source == null) {
            return;
        }
        if (destination == null) {
            return;
        }
        switch (source.getCellTypeEnum()) {
            case STRING:
                // An empty source string is not written, so the destination keeps whatever it
                // already held.
                if (!source.getStringCellValue().isEmpty()) {
                    destination.setCellValue(source.getStringCellValue());
                }
                break;
            case NUMERIC:
                destination.setCellValue(source.getNumericCellValue());
                break;
            case BLANK:
                destination.setCellType(CellType.BLANK);
                break;
            case BOOLEAN:
                destination.setCellValue(source.getBooleanCellValue());
                break;
            case ERROR:
                destination.setCellErrorValue(source.getErrorCellValue());
                break;
            case FORMULA:
                // The formula text is copied unchanged. Relative references keep pointing at the
                // cells the source formula used rather than shifting with the new row.
                destination.setCellFormula(source.getCellFormula());
                break;
            default:
                break;
        }
    }


    /**
     * Read the cell contents as text
     * @param cell
     * @return Cell text
     */
    public String getCellValueAsText(XSSFCell cell) {
        // A null cell fails here and, like blank and error cells, yields "".
        try {
            switch (cell.getCellTypeEnum()) {
                case STRING:
                    return cell.getStringCellValue();
                case NUMERIC:
                    // Numbers are truncated toward zero, so 3.9 gives "3" and -2.5 gives "-2".
                    // Values beyond the int range clamp to the int limits.
                    return "" + (int) cell.getNumericCellValue();
                case BOOLEAN:
                    return "" + cell.getBooleanCellValue();
                // A formula yields its text, not its result.
                case FORMULA:
                    return "" + cell.getCellFormula();
            }
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * Get the total width of the columns from col1 to col2
     * @param sheet Sheet
     * @param col1 Column 1
     * @param col2 Column 2
     * @return Total width in units of 1/256th of a character width
     * @throws Exception
     */
    public int getColumnWidth(XSSFSheet sheet, int col1, int col2) throws Exception {
        int result = 0;
        // Both ends are inclusive, and col1 greater than col2 gives 0.
        for (int i = col1; i <= col2; i++) {
            result += sheet.getColumnWidth(i);
        }
        return result;
    }

    /**
     * Get the total width of the columns from col1 to col2
     * @param sheet Sheet
     * @param col1 Column 1
     * @param col2 Column 2
     * @return Total width in pixels
     * @throws Exception
     */
    public float getColumnWidthInPixels(XSSFSheet sheet, int col1, int col2) throws Exception {
        float result = (float) 0.0;
        for (int i = col1; i <= col2; i++) {
            result += sheet.getColumnWidthInPixels(i);
        }
        return result;
    }

    /**
     * Get a timestamp formatted as ISO
     * @param timestamp Timestamp
     * @return ISO string date
     */
    public String getDate (long timestamp){
        SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat(Shared.getMessage("yyyy-MM-dd HH:mm:ss"));
        // The date is formatted in the JVM default time zone.
        ISO8601DATEFORMAT.setTimeZone(TimeZone.getDefault());
        return ISO8601DATEFORMAT.format(timestamp);
    }

    /**
     * Calculate the difference between two timestaps in days
     * @param timestamp1 Start
     * @param timestamp2 End
     * @return Differente days
     */
    public int getNumberOfDays(long timestamp1, long timestamp2) {
        Calendar calendar1 = Calendar.getInstance(); // create calendar
        calendar1.setTimeInMillis(timestamp1); // set timestamp in calendar
        calendar1.set(Calendar.HOUR_OF_DAY,0); // this set force start time of day to 00h:00m:00:000s
        calendar1.set(Calendar.MINUTE,0); // this set force start time of hour to 00m:00:000s
        calendar1.set(Calendar.SECOND,0); // this set force start time of minute to 00:000s
        calendar1.set(Calendar.MILLISECOND,0); // this set force start time to millisecond to 000ms

        Calendar calendar2 = Calendar.getInstance(); // create calendar
        calendar2.setTimeInMillis(timestamp2); // set timestamp in calendar
        calendar2.set(Calendar.HOUR_OF_DAY,0); // this set force start time of day to 00h:00m:00:000s
        calendar2.set(Calendar.MINUTE,0); // this set force start time of hour to 00m:00:000s
        calendar2.set(Calendar.SECOND,0); // this set force start time of minute to 00:000s
        calendar2.set(Calendar.MILLISECOND,0); // this set force start time to millisecond to 000ms

        int numberOfDays = 0;
        // Both times were truncated to local midnight, so this counts calendar days between them,
        // never fewer than one. The same day gives 1, the next day gives 1, Monday 23:00 to
        // Wednesday 01:00 gives 2, and an end before the start also gives 1. Adding by
        // DAY_OF_MONTH keeps midnight across daylight-saving changes.
        while (true){ // count at least one day
            numberOfDays++;

            calendar1.add(Calendar.DAY_OF_MONTH, 1); // add day
            if (calendar1.getTimeInMillis() < calendar2.getTimeInMillis()){
            }else{
                break;
            }
        }

        return numberOfDays;
    }


    /**
     * Establcer bordes
     * @param xssfsheet Hoja
     * @param cellRangeAddress Rango
     * @param borderStyle Estilo
     */
    public void setBorder(XSSFSheet xssfsheet, CellRangeAddress cellRangeAddress, BorderStyle borderStyle){        
        // Only the outer edges of the range get the style. Borders between inner cells are left as
        // they were.
        RegionUtil.setBorderTop(borderStyle, cellRangeAddress, xssfsheet);
        RegionUtil.setBorderLeft(borderStyle, cellRangeAddress, xssfsheet);
        RegionUtil.setBorderBottom(borderStyle, cellRangeAddress, xssfsheet);
        RegionUtil.setBorderRight(borderStyle, cellRangeAddress, xssfsheet);                    
    }

    
    /**
     * Convert XLSX file to PDF format using an OpenOffice process
     * on port 8600.
     * @param xlsx XLSX Data
     * @return PDF Data
     * @throws ServerException
     * @throws Exception 
     */
    public byte[] toPDF(byte[] xlsx) throws ServerException, Exception{                               
        BootstrapSocketConnector bootstrapSocketConnector = null;
        try{
            
            // Path to soffice binary
            String oooExeFolder = ((Configuration) Shared.configuration).detail.binaryPath;

            // Start the soffice process
            List oooOptions = new ArrayList();
            oooOptions.add("--nofirststartwizard");
            oooOptions.add("--headless");
            oooOptions.add("--nologo");
            oooOptions.add("--nodefault");
            oooOptions.add("--norestore");
            oooOptions.add("--nocrashreport");
            oooOptions.add("--nolockcheck");                                   

            OOoServer oooServer = new OOoServer(oooExeFolder, oooOptions);

            // Connect to started soffice
            bootstrapSocketConnector = new BootstrapSocketConnector(oooServer);

            // The first string makes the started process accept connections on localhost port
            // 8600, and the second is the URL used to reach it. Both must name the same port.
            XComponentContext remoteContext = bootstrapSocketConnector.connect("--accept=socket,host=localhost,port=8600;urp;","uno:socket,host=localhost,port=8600;urp;StarOffice.ComponentContext");
                   
            XMultiComponentFactory remoteServiceManager = remoteContext.getServiceManager();
            
            Object desktop = remoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", remoteContext);
            
            XComponentLoader xComponentLoader = UnoRuntime.queryInterface(XComponentLoader.class, desktop);
            
            PropertyValue[] propertyValues = new PropertyValue[2];

            propertyValues[0] = new PropertyValue();
            propertyValues[0].Name = "Hidden";
            propertyValues[0].Value = new Boolean(true);
            
            propertyValues[1] = new PropertyValue();
            propertyValues[1].Name = "InputStream";
            propertyValues[1].Value = new ByteArrayToXInputStreamAdapter(xlsx);
            
            // "private:stream" with the InputStream property loads the document from memory, and
            // Hidden keeps it from opening a window.
            Object document = xComponentLoader.loadComponentFromURL("private:stream", "_blank", 0, propertyValues);
                        
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            
            XStorable xStorable = UnoRuntime.queryInterface(XStorable.class, document);
            propertyValues = new PropertyValue[3];
            propertyValues[0] = new PropertyValue();
            propertyValues[0].Name = "Overwrite";
            propertyValues[0].Value = new Boolean(true);
            propertyValues[1] = new PropertyValue();
            propertyValues[1].Name = "FilterName";
            propertyValues[1].Value = "calc_pdf_Export";
            propertyValues[2] = new PropertyValue();
            propertyValues[2].Name = "OutputStream";
            propertyValues[2].Value = new OutputStreamToXOutputStreamAdapter(bos);
            // Storing to "private:stream" with OutputStream writes the export into bos instead of
            // a file.
            xStorable.storeToURL("private:stream", propertyValues);
                        
            byte[] pdf = bos.toByteArray();        
            bos.close();
            return pdf;
        }catch (Exception ex) {            
            Shared.printstack("XLSX",ex);
            // The cause is logged and its text appended to the message. The finally block
            // disconnects whether the conversion succeeded or not.
            throw new Exception(Shared.getMessage(language,"Error generating pdf" + " " + ex.toString()));                             
        } finally {                                    
            if (bootstrapSocketConnector != null){
                bootstrapSocketConnector.disconnect();                                 
            }
        }        
    }
    

    /**
     * Convert the workbook to CSV using UTF-8
     * @param xlsx XLSX Data
     * @return CSV Data using UTF-8
     * @throws ServerException
     * @throws Exception
     */
    public byte[] toCSV(byte[] xlsx) throws ServerException, Exception {        
        try {                
            
            XSSFFormulaEvaluator fe = workbook.getCreationHelper().createFormulaEvaluator();
            DataFormatter formatter = new DataFormatter();
        
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PrintStream out = new PrintStream(bos, true, "UTF-8");
            
            byte[] bom = new byte[]{(byte)0xEF, (byte)0xBB, (byte)0xBF};

            // All sheets are written one after another with no marker between them. Fields are
            // separated by ';', and text is quoted where it needs it.
            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {

                XSSFSheet sheet = workbook.getSheetAt(i);

                int rn = sheet.getLastRowNum();

                for (int r = 0; r <= rn; r++) {
                    XSSFRow row = sheet.getRow(r);
                    // A missing row is written as a lone ";" line, so each sheet keeps its row
                    // count in the output.
                    if (row == null) {
                        //empty line
                        out.println(';');
                    } else {
                        boolean firstCell = true;
                        // getLastCellNum is one past the last cell index, so every column up to
                        // the last is visited. A missing cell becomes an empty field between
                        // separators, and a row with no cells gives an empty line.
                        int cn = row.getLastCellNum();
                        for (int c = 0; c < cn; c++) {
                            XSSFCell cell = row.getCell(c,Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                            if (!firstCell) {
                                out.print(';');
                            }

                            // A failure reading one cell leaves its field empty, and the export
                            // continues.
                            try{

                                if (cell != null) {
                                    if (cell.getCellTypeEnum() == CellType.BLANK) {
                                        out.print("");
                                    } else if (cell.getCellTypeEnum() == CellType.BOOLEAN) {
                                        out.print(cell.getBooleanCellValue());
                                    } else if (cell.getCellTypeEnum() == CellType.ERROR) {
                                        out.print("");
                                    } else if (cell.getCellTypeEnum() == CellType.FORMULA) {
                                        out.print(encodeValue(formatter.formatCellValue(cell, fe)));
                                    } else if (cell.getCellTypeEnum() == CellType.NUMERIC) {
                                        // Numbers print as Java doubles, so 5 appears as "5.0" and
                                        // 10000000000 as "1.0E10".
                                        out.print(cell.getNumericCellValue());
                                    } else if (cell.getCellTypeEnum() == CellType.STRING) {
                                        out.print(encodeValue(cell.getStringCellValue()));
                                    } else if (cell.getCellTypeEnum() == CellType._NONE) {
                                        out.print("");
                                    } else {
                                        out.print("");
                                    }

                                }

                            }catch(Exception ex){
                            }
                            firstCell = false;
                        }
                        out.println();
                    }
                }
            }

            out.close();
            bos.close();
            // Closing a ByteArrayOutputStream has no effect, so its bytes are still available
            // here.
            return bos.toByteArray();
        } catch (Exception ex) {                        
            // Any failure becomes a ServerException with a fixed message, and the cause is not
            // attached.
            throw new ServerException(Shared.getMessage(language,"Error generating csv"));
        }
    } 
    
   
    
    private static Pattern rxquote = Pattern.compile("\"");

    private static String encodeValue(String value) {

        boolean needQuotes = false;

        // The ';' separator, a double quote, carriage return or line feed requires quoting.
        // Embedded quotes are doubled, so a"b becomes "a""b" and a;b becomes "a;b".
        if (value.indexOf(';') != -1 || value.indexOf('"') != -1
                || value.indexOf('\n') != -1 || value.indexOf('\r') != -1) {
            needQuotes = true;
        }

        Matcher m = rxquote.matcher(value);

        if (m.find()) {
            needQuotes = true;
        }

        value = m.replaceAll("\"\"");

        if (needQuotes) {
            return "\"" + value + "\"";
        } else {
            return value;
        }

    }
}
