/*
 * Fetches detection lists from the server in pages of up to 100 rows and tracks which page is
 * current and how many results exist. Callers set filter text, plate and record filters, date
 * pickers, sort order and extra parameters, and these are read only when a page is requested.
 * getPage checks the page against the total from the previous response, and getResponse builds the
 * offset, limit, filter and order parameters and sends the request. Subclasses turn each response
 * into a total count and a list of items through the two abstract methods.
 */
package art.client.gost.controllers;

import art.client.gost.Gost;
import art.client.gost.invokes.InvokesGost;
import art.library.gui.flat.FlatDatePicker;
import art.library.interop.InteropParameter;
import art.library.interop.InteropParameters;
import art.library.interop.InteropResponse;
import art.library.model.devices.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class AbstractPaginationController
{
    /**
     * Page size, sent as "limit" and also used to turn a page number into an offset and a result
     * count into a page count.
     */
    private static final long RESULTS_LIMIT = 100;
    /**
     * Shared by all instances and created by the first constructor call. The pattern comes from a
     * message lookup, and the literal pattern is used if that lookup throws.
     */
    public static SimpleDateFormat simpleDateFormat;
    /**
     * Zero until a response supplies a total, so before the first answer only page 0 passes the
     * range check in getPage.
     */
    private long totalResults;
    private long currentPage;
    private final Device device;
    /**
     * Used only when device is null: its first element supplies the "type" parameter and is the
     * device the request goes to, so it must then be non-empty.
     */
    private final List<Device> lDevice;
    /**
     * Sent with every request until clearCustomParameters is called.
     */
    private final List<InteropParameter> lCustomParameters = new ArrayList<>();
    /**
     * Condition text from the caller, such as " AND state IN (3)". Further clauses are appended to
     * it, and a leading AND is removed before sending.
     */
    private String filter = "";
    private String plateFilter = "";
    private String recordFilter = "";
    private String sortOrder = "";
    private FlatDatePicker datePickerFrom;
    private FlatDatePicker datePickerTo;
    
    public AbstractPaginationController( Device device, List< Device > lDevices )
    {
        if( simpleDateFormat == null )
        {
            try
            {
                simpleDateFormat =
                    new SimpleDateFormat( Gost.getMessage( "yyyy-MM-dd HH:mm:ss" ) );
            }
            catch( Exception ex )
            {
                simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
            }
        }
        
        lDevice = lDevices;
        this.device = device;
    }
    
    public AbstractPaginationController( Device device )
    {
        this( device, null );
    }
    
    public AbstractPaginationController( List< Device > lDevices )
    {
        this( null, lDevices );
    }
    
    public void setFilter( String filter )
    {
        this.filter = filter;
    }
    
    public void setSortOrder( String sortOrder )
    {
        this.sortOrder = sortOrder;
    }
    
    public void setRecordFilter( String filter )
    {
        if( filter == null )
        {
            this.recordFilter = "";
        }
        
        this.recordFilter = filter;
    }
    
    public void setPlateFilter( String filter )
    {
        if( filter == null )
        {
            this.plateFilter = "";
        }
        
        this.plateFilter = filter;
    }
    
    public void clearFilter()
    {
        // A null filter is read as empty when the next request is built.
        filter = null;
    }
    
    public boolean deviceEquals( Device dev )
    {
        // Compares references, not equals.
        return device == dev;
    }
    
    public long getTotalPages()
    {
        // Index of the last page. For example, 250 results give 2, so pages 0, 1 and 2 can be
        // requested, and 200 give 1. The count comes from the most recent response.
        return Math.max( totalResults - 1, 0 ) / RESULTS_LIMIT;
    }
    
    public long getCurrentPageNumber()
    {
        return currentPage;
    }
    
    /**
     * Past the last page, getPage returns an empty list and currentPage stays as it was.
     */
    public List< Object > getNextPage()
    {
        return getPage( currentPage + 1 );
    }
    
    public List< Object > getPreviousPage()
    {
        return getPage( currentPage - 1 );
    }
    
    public void setFromCalendar( FlatDatePicker datepicker )
    {
        datePickerFrom = datepicker;
    }
    
    public void setToCalendar( FlatDatePicker datepicker )
    {
        datePickerTo = datepicker;
    }
    
    public void setCustomParameters( InteropParameter parameter )
    {
        // Each call appends, so the same name added twice is sent twice.
        this.lCustomParameters.add( parameter );
    }
    
    public void clearCustomParameters()
    {
        this.lCustomParameters.clear();
    }
    
    public void clearCalendars()
    {
        datePickerFrom = null;
        datePickerTo = null;
    }
    
    /**
     * Returns an empty list when the page is out of range, when the request fails, or when the
     * subclass finds no detections.
     */
    public List< Object > getPage( final long page )
    {
        final List< Object > detections = new ArrayList<>();
        
        if( page < 0 || page > getTotalPages() )
        {
            return detections;
        }
        
        // Page 3 gives offset 300. The page number is recorded only when the request is answered.
        getResponse( page * RESULTS_LIMIT ).ifPresent( r -> {
            this.currentPage = page;
            getDetections( r ).ifPresent( lDetections -> detections.addAll( lDetections ) );
        } );
        
        return detections;
    }
    
    private Optional< InteropResponse > getResponse( long offset )
    {
        Optional< InteropResponse > responseOpt = Optional.empty();
        // An exception before the response is assigned is printed and leaves the result empty.
        try
        {
            final InteropParameters parameters = Gost.getConfiguration().getSessionParameters( "listDetections" );
            String invokeFilter = filter == null ? "" : filter;
            
            parameters.addParameter( "offset", String.valueOf( offset ) );
            parameters.addParameter( "limit", String.valueOf( RESULTS_LIMIT ) );
            
            // A record filter takes precedence: while one is set, the date and plate clauses are
            // left out.
            if( datePickerFrom != null && !hasRecordFilter() )
            {
                if( invokeFilter == null )
                {
                    invokeFilter = "";
                }
                
                invokeFilter += " AND datetime >= '%value'".replace( "%value", simpleDateFormat.format( datePickerFrom.getTime() ) );
            }
            
            if( datePickerTo != null && !hasRecordFilter() )
            {
                if( invokeFilter == null )
                {
                    invokeFilter = "";
                }
                
                invokeFilter += " AND datetime <= '%value'".replace( "%value", simpleDateFormat.format( datePickerTo.getTime() ) );
            }
            
            // Quotes in user input are doubled so they stay inside the string literal
            if( hasPlateFilter() && !hasRecordFilter() )
            {
                // "%%value%" becomes "%" + value + "%", so the plate " ab'1 " gives " AND plate
                // like '%AB''1%'".
                invokeFilter += " AND plate like '%%value%'".replace( "%value", plateFilter.toUpperCase().trim().replace( "'", "''" ) );
            }
            
            if( hasRecordFilter() )
            {
                invokeFilter += " AND record like '%%value%'".replace( "%value", recordFilter.toUpperCase().trim().replace( "'", "''" ) );
            }
            
            if( device != null )
            {
                // The pattern has no wildcards, so it matches only the exact identifier.
                invokeFilter += " AND device LIKE '%value'".replace( "%value", device.getIdentifier().replace( "'", "''" ) );
            }
            else
            {
                // With no single device, results are limited by device class instead.
                parameters.addParameter( "type", lDevice.get( 0 ).getClassName() );
            }
            
            if( hasCustomSorting() )
            {
                parameters.addParameter( "order", sortOrder );
            }
            else
            {
                parameters.addParameter( "order", "datetime ASC" );
            }
            
            if( invokeFilter != null && !invokeFilter.isEmpty() )
            {
                // For example, the text " AND plate like '%AB%'" is trimmed, and dropping its
                // first three characters leaves " plate like '%AB%'".
                if( invokeFilter.trim().startsWith( "AND" ) )
                {
                    invokeFilter = invokeFilter.trim().substring( 3 );
                }
                
                parameters.addParameter( "filter", invokeFilter );
            }
            
            // Custom parameters are added after all the built ones.
            lCustomParameters.forEach( parameters::addParameter );
            
            final Device invokeDevice = device != null ? device : lDevice.get( 0 );
            responseOpt = Optional.of( InvokesGost.getInteropResponse( invokeDevice, parameters ) );
            
            if( responseOpt.isPresent() )
            {
                // totalResults changes only when a response arrives and the subclass can read a
                // total from it, so the page count comes from the last successful request.
                getTotalResults( responseOpt.get() ).ifPresent(
                    r -> totalResults = r );
            }
        }
        catch( final Exception e )
        {
            e.printStackTrace();
        }
        
        return responseOpt;
    }
    
    public boolean hasCustomSorting()
    {
        return sortOrder != null && !sortOrder.isEmpty();
    }
    
    public boolean hasPlateFilter()
    {
        return plateFilter != null && !plateFilter.isEmpty();
    }
    
    public boolean hasRecordFilter()
    {
        return recordFilter != null && !recordFilter.isEmpty();
    }
    
    /**
     * Reads the total match count from a response, or returns empty to keep the previous total.
     */
    protected abstract Optional< Long > getTotalResults( InteropResponse response );
    
    /**
     * Extracts the rows of one page from a response, or returns empty for none.
     */
    protected abstract Optional< List< Object > > getDetections( InteropResponse response );
}
