/*
 * Wraps an Excel binary workbook for report generation and exports it as spreadsheet, PDF or
 * semicolon-separated text bytes. A workbook is loaded from a file or set by a subclass, cells are
 * filled or copied with the row and value helpers, and then save or saveAndClose turns the
 * workbook into bytes. PDF export writes the workbook bytes and has a headless office process
 * convert them over a local socket, under a shared write lock. CSV export walks the in-memory
 * sheets directly, evaluating formulas and quoting text values.
 */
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

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public class XLS {

	/**
	 * Stays null after the no-argument constructor, so it must be assigned before save is called;
	 * close tolerates it being unset because it swallows every exception.
	 */
	protected HSSFWorkbook workbook;
	/**
	 * Passed to Shared.getMessage when building the PDF and CSV error messages; null unless set
	 * elsewhere.
	 */
	protected String language = null;

	public XLS() {

	}

	/**
	 * 
	 * @param source
	 * @throws Exception
	 */
	public XLS(File source) throws Exception {
		// The whole file is parsed into memory, so later edits only reach disk through save.
		this.workbook = new HSSFWorkbook(new FileInputStream(source));
	}
 
	/**
	 * 
	 * @param format Format: xls, xlsx, xlsm, pdf and csv
	 * @return
	 * @throws Exception
	 */
	public byte[] save(String format) throws Exception {

		byte xlsx[] = null;

		// All three spreadsheet formats return the same bytes written by the workbook, with no
		// conversion between them.
		if (format.equalsIgnoreCase("xls") || format.equalsIgnoreCase("xlsx") || format.equalsIgnoreCase("xlsm")) {
 			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			workbook.write(bos);
			xlsx = bos.toByteArray();
			bos.close();

			return xlsx;

		} else if (format.equalsIgnoreCase("pdf")) {
			// The write lock is held from serialising the workbook until the PDF bytes come back,
			// so conversions through this path run one at a time.
			Shared.mutex.lockWrite();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				workbook.write(bos);
				xlsx = bos.toByteArray();
				bos.close();

				return toPDF(xlsx);

			} catch (Exception e) {
				throw e;
			} finally {
				Shared.mutex.releaseWrite();
			}
		} else if (format.equalsIgnoreCase("csv")) {
 			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			workbook.write(bos);
			xlsx = bos.toByteArray();
			bos.close();

			return toCSV(xlsx);
		} else {
			throw new Exception("Unknow format");
		}
	}

	/**
	 * close runs only when save returns normally; if save throws, the workbook stays open.
	 */
	public byte[] saveAndClose(String format) throws Exception {
		byte result[] = save(format);
		close();
		
		return result;
	}
	
	/**
	 * Any exception from closing is ignored, so repeated calls or an unset workbook do not throw.
	 */
	public void close() {
		try {
			this.workbook.close();
		} catch (Exception e) {

		}
	}
  
	private char[] chars = {
            'A'  ,  'B'  ,  'C'  ,  'D'  ,  'E'  ,  'F'  ,  'G'  ,  'H' ,
            'I' ,  'J' ,  'K' ,  'L' ,  'M' ,  'N' ,  'O' ,  'P' ,  'Q' ,  'R' ,
            'S' ,  'T' ,  'U' ,  'V' ,  'W' ,  'X' ,  'Y' ,  'Z'
    };

	/**
	 * Turns a 1-based column number into spreadsheet letters by recursing on the quotient, e.g. 28
	 * becomes 27, quotient 1 gives "A", 27 % 26 = 1 gives "B", so "AB"; 26 gives "Z" and 52 gives
	 * "AZ". Callers must pass 1 or more.
	 */
	protected String columnName(int index)
	{
	    index--;
	    int quotient = index / 26;
	    if(quotient > 0) {
	    	return columnName(quotient) + chars[index % 26];
	    } else {
	    	return "" + chars[index % 26];
	    }
	}	
	
	/**
	 * Create a row using the reference row properties
	 * @param hoja
	 * @param numeroFilaReferencia
	 * @param numeroFila
	 * @throws Exception
	 */
	public void createRow(XSSFSheet hoja, int numeroFilaReferencia, int numeroFila) throws Exception {
		// Does nothing when the reference and target rows are the same; otherwise only the
		// reference row's height is copied, and the reference row must exist.
		if (numeroFilaReferencia == numeroFila)
			return;

		XSSFRow xssfrowReferencia = hoja.getRow(numeroFilaReferencia);
		XSSFRow xssfrow = hoja.createRow(numeroFila);
		xssfrow.setHeight(xssfrowReferencia.getHeight());
  	}

	/**
	 * Create a row using the reference row properties
	 * @param sheet
	 * @param numeroFilaReferencia
	 * @param numeroFila
	 * @param numeroColumnas
	 * @throws Exception
	 */
	public void createRow(XSSFSheet sheet, int numeroFilaReferencia, int numeroFila, int numeroColumnas) throws Exception {
		createRow(sheet, numeroFilaReferencia, numeroFila, numeroColumnas, false);
  	}

	/**
	 * 
	 * @param sheet
	 * @param numeroFilaReferencia
	 * @param numeroFila
	 * @param numeroColumnas
	 * @param copycontent
	 * @throws Exception
	 */
	public void createRow(XSSFSheet sheet, int numeroFilaReferencia, int numeroFila, int numeroColumnas, boolean copycontent) throws Exception {
		// Copies the height and the style of columns 0 to numeroColumnas - 1, plus the values when
		// copycontent is true; a missing reference cell leaves a plain new cell.
		if (numeroFilaReferencia == numeroFila)
			return;

		XSSFRow sourceRow = sheet.getRow(numeroFilaReferencia);
		XSSFRow destinationRow = sheet.createRow(numeroFila);
		destinationRow.setHeight(sourceRow.getHeight());

		for (int i = 0; i < numeroColumnas; i++) {
			XSSFCell celda = destinationRow.createCell(i);

			if (sourceRow.getCell(i) != null) {
				celda.setCellStyle(sourceRow.getCell(i).getCellStyle());

				if (copycontent)
      				copyValue(sourceRow.getCell(i), celda);
			}
		}

		// Each merged region starting on the reference row is repeated at the new row with the
		// same height and columns, e.g. rows 3 to 4 and columns 0 to 2 copied from row 3 to row 10
		// becomes rows 10 to 11. A region that cannot be added is skipped without stopping the
		// copy.
		for (CellRangeAddress cellRangeAddress : sheet.getMergedRegions()) {
			if (cellRangeAddress.getFirstRow() == sourceRow.getRowNum()) {
				try {
					CellRangeAddress newCellRangeAddress = new CellRangeAddress(destinationRow.getRowNum(), destinationRow.getRowNum()
							+ (cellRangeAddress.getLastRow() - cellRangeAddress.getFirstRow()), cellRangeAddress.getFirstColumn(),
							cellRangeAddress.getLastColumn());
					sheet.addMergedRegion(newCellRangeAddress);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Either cell being null makes this a no-op.
	 */
	public void copyValue(XSSFCell source, XSSFCell destination) throws Exception {
		if (source == null)
			return;
		
		if (destination == null)
			return;

		switch (source.getCellTypeEnum()) {
		case STRING:
			// An empty string is not written, so the destination keeps whatever it already held.
			if (!source.getStringCellValue().isEmpty())
				destination.setCellValue(source.getStringCellValue());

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
			// The formula text is copied unchanged, so its references are not shifted to the new
			// row.
			destination.setCellFormula(source.getCellFormula());
			break;
		}
	}
	
	
	/**
	 * Returns text for display: numbers are truncated to int (3.7 gives "3"), formulas return
	 * their text rather than their result, and other types, a null cell or any exception give "".
	 */
	public String getCellValueAsText(XSSFCell cell) {
		try {
			 
			switch (cell.getCellTypeEnum()) {
			case STRING:
				return cell.getStringCellValue();
			case NUMERIC:
				return "" + (int) cell.getNumericCellValue();
			case BOOLEAN:
				return "" + cell.getBooleanCellValue();
			case FORMULA:
				return "" + cell.getCellFormula();
			default:
				return "";
			}
		} catch (Exception e) {
			return "";
		}			
	}
	
    /**
     * Get the sum of the column width range from startColumn to endColumn 
     * @param sheet
     * @param col1
     * @param col2
     * @return
     * @throws Exception
     */
    public int getColumnWidth(XSSFSheet sheet, int col1, int col2) throws Exception {
    	int result = 0;
    	
    	// Both ends are inclusive, so columns 0 to 2 add three widths in POI's units of 1/256 of a
    	// character; col1 greater than col2 gives 0.
    	for (int i = col1; i <= col2; i++)
    		result += sheet.getColumnWidth(i);
    	
    	return result;
    }
    
    /**
     * Get the sum of the column width range from startColumn to endColumn
     * @param sheet
     * @param col1
     * @param col2
     * @return
     * @throws Exception
     */
    public float getColumnWidthInPixels(XSSFSheet sheet, int col1, int col2) throws Exception {
    	float result = 0;
    	
    	// Same inclusive range as getColumnWidth, but it sums pixel widths as floats.
    	for (int i = col1; i <= col2; i++)
    		result += sheet.getColumnWidthInPixels(i);
    	
    	return result;
    }
    
	public String getDate(long timestamp) {
		// The pattern is passed through Shared.getMessage before use, and the result is formatted
		// in the JVM default time zone.
		SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat(Shared.getMessage("yyyy-MM-dd HH:mm:ss"));
		ISO8601DATEFORMAT.setTimeZone(TimeZone.getDefault());
		return ISO8601DATEFORMAT.format(timestamp);		
	}
	
    /**
     * Both timestamps are cut to local midnight, then days are counted by stepping the first
     * forward until it reaches the second. The loop body runs at least once, so the result is at
     * least 1 even when the dates are equal or the second is earlier; e.g. the 1st to the 4th
     * gives 3.
     */
    public int getNumberOfDays(long timestamp1, long timestamp2) {
    	Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(timestamp1);
		calendar1.set(Calendar.HOUR_OF_DAY, 0);
		calendar1.set(Calendar.MINUTE, 0);
		calendar1.set(Calendar.SECOND, 0);
		calendar1.set(Calendar.MILLISECOND, 0);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(timestamp2);
		calendar2.set(Calendar.HOUR_OF_DAY, 0);
		calendar2.set(Calendar.MINUTE, 0);
		calendar2.set(Calendar.SECOND, 0);
		calendar2.set(Calendar.MILLISECOND, 0);

		int numberOfDays = 0;

		do {
			numberOfDays++;
			calendar1.add(Calendar.DATE, 1);
		} while (calendar1.getTimeInMillis() < calendar2.getTimeInMillis());

		return numberOfDays;
    }

    /**
     * Set border on region
     * @param xssfsheet
     * @param cellRangeAddress
     * @param borderStyle
     */
    public void setBorder(XSSFSheet xssfsheet, CellRangeAddress cellRangeAddress, BorderStyle borderStyle) {
    	// Each side is applied separately through RegionUtil, so the outer edge of the whole range
    	// gets the style, not every inner cell.
    	RegionUtil.setBorderTop(borderStyle, cellRangeAddress, xssfsheet);
    	RegionUtil.setBorderLeft(borderStyle, cellRangeAddress, xssfsheet);
    	RegionUtil.setBorderBottom(borderStyle, cellRangeAddress, xssfsheet);
    	RegionUtil.setBorderRight(borderStyle, cellRangeAddress, xssfsheet);
    }

    /**
     * Convert a xls to pdf
     * 
     * @param xlsx
     *            xls data
     * @return pdf data
     * @throws ServerException
     * @throws Exception
     */
	public byte[] toPDF(byte[] xlsx) throws ServerException, Exception {
		ooo.connector.BootstrapSocketConnector bootstrapSocketConnector = null;

		try {
			// The office executable folder comes from the server configuration, and a new office
			// process is started for each call with the headless options below.
			String oooExeFolder = ((Configuration) Shared.configuration).detail.binaryPath;
			List<String> oooOptions = new ArrayList();
			oooOptions.add("--nofirststartwizard");
			oooOptions.add("--headless");
			oooOptions.add("--nologo");
			oooOptions.add("--nodefault");
			oooOptions.add("--norestore");
			oooOptions.add("--nocrashreport");
			oooOptions.add("--nolockcheck");

			// arrenca el servidor openofficeorg
			OOoServer oooServer = new OOoServer(oooExeFolder, oooOptions);
			bootstrapSocketConnector = new BootstrapSocketConnector(oooServer);
			
			// Both the accept string and the connect URL use localhost port 8800, so they must
			// stay in step.
			XComponentContext remoteContext = bootstrapSocketConnector.connect("--accept=socket,host=localhost,port=8800;urp;",
					"uno:socket,host=localhost,port=8800;urp;StarOffice.ComponentContext");

			// Now get our hands on the service manager
			XMultiComponentFactory remoteServiceManager = remoteContext.getServiceManager();

			// añadimos el escritorio de openofficeorg
			Object desktop = remoteServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", remoteContext);
			XComponentLoader xComponentLoader = UnoRuntime.queryInterface(XComponentLoader.class, desktop);

			PropertyValue loadProperties[] = new PropertyValue[2];
			loadProperties[0] = new PropertyValue();
			loadProperties[0].Name = "Hidden";
			loadProperties[0].Value = Boolean.valueOf(true);
			loadProperties[1] = new PropertyValue();
			loadProperties[1].Name = "InputStream";
			// The workbook bytes are fed in as a stream and the document is opened hidden, so no
			// temporary file or window is needed.
			loadProperties[1].Value = new ByteArrayToXInputStreamAdapter(xlsx);

			// cargamos el documento
			Object document = xComponentLoader.loadComponentFromURL("private:stream", "_blank", 0, loadProperties);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			//pdf
			XStorable xStorable = UnoRuntime.queryInterface(XStorable.class, document);

			loadProperties = new PropertyValue[3];
			loadProperties[0] = new PropertyValue();
			loadProperties[0].Name = "Overwrite";
			loadProperties[0].Value = Boolean.valueOf(true);

			loadProperties[1] = new PropertyValue();
			loadProperties[1].Name = "FilterName";
			// calc_pdf_Export picks the spreadsheet-to-PDF filter, and the output stream property
			// sends the result to memory instead of a file URL.
			loadProperties[1].Value = "calc_pdf_Export";

			loadProperties[2] = new PropertyValue();
			loadProperties[2].Name = "OutputStream";
			loadProperties[2].Value = new OutputStreamToXOutputStreamAdapter(bos);

			// guardamos, enviando el outputstream y el filename falso
			xStorable.storeToURL("private:stream", loadProperties);

			byte pdf[] = bos.toByteArray();
			bos.close();
   
			return pdf;
			
		} catch (Exception e) {
			Shared.printstack("XLSX", e);
			// Every failure is logged and rethrown as a plain Exception whose message includes the
			// original exception text.
			throw new Exception(Shared.getMessage(language, "Error generating pdf " + e.toString()));
		}  finally {
			// Disconnecting in finally releases the office connection on success and failure
			// alike.
			if (bootstrapSocketConnector != null)
				bootstrapSocketConnector.disconnect();
		}
	}

	/**
	 * Convert a xslx to csv
	 * @param xlsx xslx data
	 * @return csv data
	 * @throws ServerException
	 * @throws Exception
	 */
	public byte[] toCSV(byte[] xlsx) throws ServerException, Exception {
		try {
			// Cells are read from the workbook field; formula cells are evaluated and formatted
			// through the evaluator and formatter.
			HSSFFormulaEvaluator fe = workbook.getCreationHelper().createFormulaEvaluator();
			DataFormatter formatter = new DataFormatter();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintStream out = new PrintStream(bos, true, "UTF-8");
			byte[] bom = new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf }; // UTF-8 BOM

			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				HSSFSheet sheet = workbook.getSheetAt(i);
				// Rows up to the last used index are written, and a missing row becomes a record
				// holding a single ';'.
				int rn = sheet.getLastRowNum();

				for (int r = 0; r <= rn; r++) {
					HSSFRow row = sheet.getRow(r);
					if (row == null) {
						// The spreadsheet is empty in this row
						out.println(';'); // Empty record
					} else {
						boolean firstCell = true;
						int cn = row.getLastCellNum();

						// Now we can get the cells, since we have at least one
						for (int c = 0; c < cn; c++) {
							// Missing or blank cells come back as null and leave an empty field,
							// while the separator is still printed so the columns stay aligned.
							HSSFCell cell = row.getCell(c, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
							if (!firstCell)
								out.print(';');

							try {
								if (cell != null) {
									if (cell.getCellTypeEnum() == CellType.BLANK)
										out.print("");

									else if (cell.getCellTypeEnum() == CellType.BOOLEAN)
										out.print(cell.getBooleanCellValue());
									else if (cell.getCellTypeEnum() == CellType.ERROR)
										out.print("");
									else if (cell.getCellTypeEnum() == CellType.FORMULA)
										out.print(encodeValue(formatter.formatCellValue(cell, fe)));
									else if (cell.getCellTypeEnum() == CellType.NUMERIC) {
										// Numbers are printed as raw doubles, so 5 appears as
										// "5.0" and no cell formatting is used.
										out.print(cell.getNumericCellValue());
									} else if (cell.getCellTypeEnum() == CellType.STRING) {
										out.print(encodeValue(cell.getStringCellValue()));
									} else if (cell.getCellTypeEnum() == CellType._NONE)
										out.print("");

									else
										out.print("");
								}
							} catch (Exception e) {
							}

							// An exception while printing one cell is ignored, leaving that field
							// empty without ending the row.
							firstCell = false;
						}

						// End the row
						out.println();
					}
				}
			}

			out.close();
			bos.close();

			// Reading the bytes after close still works because closing a ByteArrayOutputStream
			// keeps its buffer.
			return bos.toByteArray();

		} catch (Exception e) {
			// Any failure in the conversion is reported as a ServerException with a localised
			// message, and the cause is dropped.
			throw new ServerException(Shared.getMessage(language, "Error generating csv"));
		}
	}

	private static Pattern rxquote = Pattern.compile("\"");

	private static String encodeValue(String value) {
		boolean needQuotes = false;

		// Values holding the ';' separator, a quote, CR or LF are quoted, and inner quotes are
		// doubled: a"b becomes "a""b".
		if (value.indexOf(';') != -1 || value.indexOf('"') != -1 || value.indexOf('\n') != -1 || value.indexOf('\r') != -1)
			needQuotes = true;

		// replaceAll doubles every quote whether or not quoting was chosen; since any quote also
		// sets needQuotes, doubled quotes always end up inside the surrounding quotes.
		Matcher m = rxquote.matcher(value);
		if (m.find())
			needQuotes = true;

		value = m.replaceAll("\"\"");
		if (needQuotes)
			return "\"" + value + "\"";

		return value;
	}
}
