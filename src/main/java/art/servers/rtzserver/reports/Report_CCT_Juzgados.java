/*
 * Produces two Excel reports for an RTZ32 traffic controller. Each generator loads a
 * language-specific .xlsx template from the data directory, falling back to the bundled resources.
 * It writes device and program details into fixed cells of the first sheet and renders the
 * program's distribution bar diagram through the client's Swing configuration panels. That diagram
 * is captured off-screen as a PNG and anchored onto the sheet. Formulas are then recalculated and
 * the result is returned through the inherited saveAndClose. The template is held in the inherited
 * workbook field between loading and saving, so each call replaces any workbook a previous call
 * left there.
 */
package art.servers.rtzserver.reports;

import art.client.GUI.components.devices.window.colors.rtz.configuration.RTZ32_PanelConfiguration_Programs;
import art.client.GUI.components.devices.window.colors.rtz.configuration.RTZ32_PanelConfiguration_Programs_Program;
import art.client.GUI.components.devices.window.colors.rtz.configuration.components.Diagram_Distribution_Bars;
import art.client.configuration.Configuration;
import art.library.model.devices.colors.controller.RTZ32.RTZ32_Controller;
import art.library.model.devices.colors.controller.RTZ32.types.RTZ32_Report_Information;
import art.library.utils.resources.Resources;
import art.servers.ServerException;
import art.servers.rtzserver.Shared;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JWindow;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Both generators follow the same steps and differ only in the template name, how many header
 * cells they fill and which rows the picture covers.
 */
public class Report_CCT_Juzgados extends XLSX
{    
    public Report_CCT_Juzgados
    (
        String language 
    )
    throws Exception
    {
        // The language picks the template file suffix and the message lookups, and it also becomes
        // the client configuration language while the diagram is drawn.
        this.language = language;
    }
    
    /**
     * Builds the CCT report with the program distribution diagram
     * @param format
     * @param reportInformation
     * @param device
     * @return
     * @throws ServerException 
     */
    public byte[] generateCCT
    (
        String format,
        RTZ32_Report_Information reportInformation,
        RTZ32_Controller device
    )
    throws ServerException
    {
        try
        {       
            // The date pattern itself is looked up as a message keyed by the language, so each
            // locale can supply its own format; it is used only for the program creation time.
            SimpleDateFormat sdfh = new SimpleDateFormat(Shared.getMessage(language, "dd/MM/yyyy HH:mm:ss")); 
            
            /**
             * Load reports template from file
             */
            String filename = "data/"+Shared.getApplicationName()+"/templates/template_CCT."+this.language+".xlsx";
            File file = new File(filename);
            // The filesystem copy wins; the resource copy is tried only when it is absent, and the
            // ServerException raised when both are missing passes through the outer catch
            // unchanged.
            if (file.exists() == false)
            {
                file = Resources.getResourceFile(filename);
            }
            if (file.exists() == false)
            {
                throw new ServerException("Template not found");
            }
            // The stream is closed as soon as POI has read the whole workbook into memory.
            try (FileInputStream template = new FileInputStream(file))
            {
                this.workbook = new XSSFWorkbook(template);
            }
            XSSFSheet sheet = this.workbook.getSheetAt(0);
            
            // POI rows and cells are zero-based, so this is cell B3 and rows 2 to 6 map to B3 to
            // B7; they must exist in the template, because getRow and getCell return null for
            // undefined ones and the resulting exception is wrapped as a ServerException.
            sheet.getRow(2).getCell(1).setCellValue(device.getDeviceInformation().name);
            sheet.getRow(3).getCell(1).setCellValue(device.getDeviceInformation().location);
            sheet.getRow(4).getCell(1).setCellValue(reportInformation.program.program);
            sheet.getRow(5).getCell(1).setCellValue(reportInformation.program.description);
            sheet.getRow(6).getCell(1).setCellValue(sdfh.format(reportInformation.program.creation));            
            
            /**
             * Draw Diagram
             */
            try
            {
                // The panels read language and messages from this process-wide static
                // configuration, so it must be populated before the panel is constructed; the
                // values stay set after the report finishes.
                if(art.client.models.Shared.configuration == null) art.client.models.Shared.configuration = new art.client.configuration.Configuration();
                art.client.models.Shared.configuration.general.language = this.language;
                art.client.models.Shared.configuration.lmessage = reportInformation.messages;

                RTZ32_PanelConfiguration_Programs panelConfiguration_Programs = new RTZ32_PanelConfiguration_Programs(reportInformation.program.configuration);
                // The cast expects the panel built from the program configuration to have a
                // program panel selected; otherwise a ClassCastException is caught below and the
                // report is produced without a picture.
                RTZ32_PanelConfiguration_Programs_Program panelConfiguration_Programs_Program = (RTZ32_PanelConfiguration_Programs_Program) panelConfiguration_Programs.panelSelected; 
                // The order matters: the program panel reloads first, then its distribution panel
                // reloads and reevaluates, and only then is the bar diagram read.
                panelConfiguration_Programs_Program.reload();
                panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.reload();
                panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.reevaluate();
                
                Diagram_Distribution_Bars diagram_bars = panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.diagram_Distribution.diagram_Distribution_Bars;
                // The size is fixed, so the getWidth and getHeight below are 1920 and 1080.
                diagram_bars.setSize(new Dimension(1920,1080));
                diagram_bars.revalidate();

                // A sleep of 0 paints immediately without waiting.
                BufferedImage image = getImage(diagram_bars, diagram_bars.getWidth(), diagram_bars.getHeight(), 0);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageIO.write(image, "png", bos);
                byte [] dataImage = bos.toByteArray();
                bos.close();            
                image.flush();
                image =null;
                bos = null;
                
                XSSFDrawing drawing = sheet.createDrawingPatriarch();

                // When the PNG is empty, no picture is added and the drawing stays empty.
                if (dataImage.length > 0)
                {
                    // The anchor arguments are dx1, dy1, dx2, dy2, col1, row1, col2 and row2, so
                    // the image is stretched from column A row 11 to column Z row 91, zero-based
                    // columns 0 to 25 and rows 10 to 90.
                    XSSFClientAnchor anchor = new XSSFClientAnchor(0,0,0,0,0,10,25,90);       
                    anchor.setAnchorType( ClientAnchor.AnchorType.MOVE_AND_RESIZE );                
                    drawing.createPicture(anchor, this.workbook.addPicture(dataImage, Workbook.PICTURE_TYPE_PNG));
                }                    
            }
            catch (Exception e)
            {
                // A failure while drawing is only logged, and the report is still returned with
                // its text cells filled.
                Shared.printstack("Reports", e);
            }
            
            // Evaluating now caches formula results that depend on the filled cells, and the flag
            // asks spreadsheet applications to recalculate on open as well.
            this.workbook.setForceFormulaRecalculation(true);
            XSSFFormulaEvaluator.evaluateAllFormulaCells(this.workbook);
            return saveAndClose(format);
        }
        catch (ServerException e)
        {
            // This keeps messages such as "Template not found" intact instead of wrapping them.
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, including I/O or a missing template cell, is wrapped so callers
            // only deal with ServerException.
            throw new ServerException(e);
        }
    }
    
    /**
     * Builds the same report from template_Juzgados, but it fills only name, location and program
     * (B3 to B5), uses no date formatter and places the diagram two rows higher.
     */
    public byte[] generateJuzgados
    (
        String format,
        RTZ32_Report_Information reportInformation,
        RTZ32_Controller device
    )
    throws ServerException
    {
        try
        {            
            /**
             * Load reports template from file
             */
            String filename = "data/"+Shared.getApplicationName()+"/templates/template_Juzgados."+this.language+".xlsx";
            File file = new File(filename);
            if (file.exists() == false)
            {
                file = Resources.getResourceFile(filename);
            }
            if (file.exists() == false)
            {
                throw new ServerException("Template not found");
            }
            try (FileInputStream template = new FileInputStream(file))
            {
                this.workbook = new XSSFWorkbook(template);
            }
            XSSFSheet sheet = this.workbook.getSheetAt(0);
            
            sheet.getRow(2).getCell(1).setCellValue(device.getDeviceInformation().name);
            sheet.getRow(3).getCell(1).setCellValue(device.getDeviceInformation().location);
            sheet.getRow(4).getCell(1).setCellValue(reportInformation.program.program);
            
            /**
             * Draw Diagram
             */
            try
            {
                if(art.client.models.Shared.configuration == null) art.client.models.Shared.configuration = new art.client.configuration.Configuration();
                art.client.models.Shared.configuration.general.language = this.language;
                art.client.models.Shared.configuration.lmessage = reportInformation.messages;

                RTZ32_PanelConfiguration_Programs panelConfiguration_Programs = new RTZ32_PanelConfiguration_Programs(reportInformation.program.configuration);
                RTZ32_PanelConfiguration_Programs_Program panelConfiguration_Programs_Program = (RTZ32_PanelConfiguration_Programs_Program) panelConfiguration_Programs.panelSelected; 
                panelConfiguration_Programs_Program.reload();
                panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.reload();
                panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.reevaluate();
                
                Diagram_Distribution_Bars diagram_bars = panelConfiguration_Programs_Program.panelConfiguration_Programs_Program_Distribution.diagram_Distribution.diagram_Distribution_Bars;
                diagram_bars.setSize(new Dimension(1920,1080));
                diagram_bars.revalidate();

                BufferedImage image = getImage(diagram_bars, diagram_bars.getWidth(), diagram_bars.getHeight(), 0);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageIO.write(image, "png", bos);
                byte [] dataImage = bos.toByteArray();
                bos.close();            
                image.flush();
                image =null;
                bos = null;
                
                XSSFDrawing drawing = sheet.createDrawingPatriarch();

                if (dataImage.length > 0)
                {
                    // The picture spans zero-based rows 8 to 88, that is sheet rows 9 to 89,
                    // across columns A to Z.
                    XSSFClientAnchor anchor = new XSSFClientAnchor(0,0,0,0,0,8,25,88);       
                    anchor.setAnchorType( ClientAnchor.AnchorType.MOVE_AND_RESIZE );                
                    drawing.createPicture(anchor, this.workbook.addPicture(dataImage, Workbook.PICTURE_TYPE_PNG));
                }                    
            }
            catch (Exception e)
            {
                Shared.printstack("Reports", e);
            }
            
            this.workbook.setForceFormulaRecalculation(true);
            XSSFFormulaEvaluator.evaluateAllFormulaCells(this.workbook);
            return saveAndClose(format);
        }
        catch (ServerException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ServerException(e);
        }
    }
    
    /**
     * Renders the component off-screen into an ARGB image
     */
    private BufferedImage getImage(JComponent component, int width, int height, int sleep)
    {
        // The component gets a temporary window as its parent so Swing can lay it out before
        // painting. Setting it as the content pane removes it from any previous parent, because a
        // Swing component has only one.
        JWindow window = new JWindow();
        try
        {
            window.setContentPane(component);            
            window.setSize(new Dimension(width,height));
            // The window sits far outside any screen, so showing it triggers layout without
            // anything appearing to the user.
            window.setLocation(-99999, -99999);
            
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            
            window.setVisible(true);
            if(sleep>0)
            {
                try
                {
                    // An interruption during the wait is swallowed and painting continues.
                    Thread.sleep(sleep);
                }
                catch (Exception e){}                
            }
            // The component paints directly into the image's graphics, with transparent areas kept
            // by the ARGB type.
            component.paint(image.getGraphics());
            
            return image;
        }
        finally
        {
            // This runs even if painting throws, so the temporary native window is always
            // released.
            window.setVisible(false);
            window.dispose();
        }
    }
}
