/*
 * Shows access-enforcement detection summaries in a paged table and defines the states a detection
 * moves through. Each state supplies a translated label and action name, a numeric code used in
 * server filters, the states it may change to, a default next state, and whether its list is
 * filtered by date. When the state filter changes, the pagination panel gets the new state
 * condition, and the State column and date calendars are shown or hidden. Selecting a row loads
 * the full detection into a panel, and detectionChanged copies a new state onto matching rows.
 */
package art.client.gost.devices.accessenforcement;

import art.client.gost.Gost;
import art.client.gost.components.tables.AbstractTableDetections;
import art.client.gost.controllers.AbstractPaginationController;
import art.client.gost.interfaces.IDetectionState;
import art.client.gost.invokes.InvokesAccessEnforcement;
import art.client.gost.listeners.DetectionListener;
import art.client.permissions.CustomPermission;
import art.client.permissions.interfaces.IPermission;
import art.library.gui.flat.table.Model.TableDataColumn;
import art.library.model.devices.gost.access.AccessEnforcement;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection;
import art.library.model.devices.gost.access.types.AccessEnforcement_Detection_Summary;

import java.awt.Component;
import java.util.Optional;

public class TableAccessEnforcementDetection extends AbstractTableDetections< AccessEnforcement_Detection_Summary
        , AccessEnforcement_Detection >
{   
    /**
     * Numeric codes do not follow declaration order: DISCARDED is 2 and VIOLATION is 3.
     */
    enum DETECTION_STATES implements IDetectionState< AccessEnforcement_Detection >
    {
        REVISION_PENDING( "Revision pending", "Revise", 0x00 ),
        REVISED( "Revised", "Revised", 0x01 ),
        /**
         * VIOLATION is the only state that requires a permission, by overriding
         * requiredPermission.
         */
        VIOLATION( "Validated", "Violation", 0x03 )
        {
            @Override
            public Optional< IPermission > requiredPermission()
            {
                return Optional.of( CustomPermission.PERMISSION.GOST_PROCESS_ACCESS_ENFORCEMENT_VIOLATIONS.get() );
            }
        },
        VIOLATION_SENT( "Violation sent", "", 0x04 ),
        VIOLATION_PROCESSED( "Violation processed", "", 0x05 ),
        DISCARDED( "Discarded", "Discard", 0x02 );
        private final String name;
        private final String action;
        private final int state;
        
        DETECTION_STATES( String name, String action, int state )
        {
            this.name = name;
            this.action = action;
            this.state = state;
        }
        
        @Override
        public String toString()
        {
            return Gost.getMessage( this.name );
        }
        
        @Override
        public String getActionName()
        {
            return Gost.getMessage( this.action );
        }
        
        @Override
        public int getStateValue()
        {
            return state;
        }
        
        /**
         * Only states at or after sending, plus DISCARDED, return true, and filterChanged uses
         * this to show the date calendars.
         */
        public boolean requireTimestamp()
        {
            switch( this )
            {
                case REVISION_PENDING:
                case REVISED:
                case VIOLATION:
                    return false;
                case VIOLATION_SENT:
                case VIOLATION_PROCESSED:
                case DISCARDED:
                    return true;
            }
            
            // Not reached, because the switch covers all six constants.
            throw new AssertionError();
        }
        
        @Override
        public IDetectionState[] getAllowedTransitions( AccessEnforcement_Detection detection )
        {
            switch( this )
            {
                case REVISION_PENDING:
                    return new IDetectionState[]
                    {
                        DISCARDED,
                        VIOLATION
                    };
                case REVISED:
                    return new IDetectionState[]
                    {
                        DISCARDED,
                        VIOLATION
                    };
                case VIOLATION:
                    return new IDetectionState[]
                    {
                        DISCARDED
                    };
                case VIOLATION_SENT:
                    return new IDetectionState[]
                    {
                    };
                case VIOLATION_PROCESSED:
                    return new IDetectionState[]
                    {
                    };
                case DISCARDED:
                    return new IDetectionState[]
                    {
                        VIOLATION
                    };
            }
            
            throw new AssertionError();
        }
        
        @Override
        public String getFilter()
        {
            // For example, VIOLATION gives " AND state IN (3)".
            return " AND state IN (%val)".replace( "%val", String.valueOf( getStateValue() ) );
        }
        
        @Override
        public IDetectionState getTransition()
        {
            switch( this )
            {
                case REVISION_PENDING:
                    return REVISED;
                case REVISED:
                    return VIOLATION;
                case VIOLATION:
                    return VIOLATION;
                case DISCARDED:
                    return REVISED;
            }
            
            return null;
        }
    }
    
    public TableAccessEnforcementDetection( DetectionListener listener )
    {
        super( listener );
    }
    
    @Override
    protected boolean passesCustomFilter( AccessEnforcement_Detection_Summary detection )
    {
        // Every summary passes, so only the state filter limits rows.
        return true;
    }
    
    @Override
    protected void initialiseTable()
    {
        // Kept in a variable so its width limits can be set before it is added.
        final TableDataColumn columnState = TableDataColumn
                .newTableDataColumnAlphanumeric( Gost.getMessage( "State" ), "stateName", 0.25f,
                        false, true, 2 );
        columnState.minWidth = 15;
        columnState.maxWidth = 9999;
        
        // Columns are added in display order: Timestamp, State, Plate, Record, Number.
        tableData.addTableColumn( TableDataColumn.newTableDataColumnDateTime(
                Gost.getMessage( "Timestamp" ), "timestamp", 0.4f, false, true, 2 ) );
        tableData.addTableColumn( columnState );
        tableData.addTableColumn(
                TableDataColumn.newTableDataColumnAlphanumeric( Gost.getMessage( "Plate" ), "plate", 0.15f, false, true,
                        2 ) );
        tableData.addTableColumn( TableDataColumn.newTableDataColumnAlphanumeric( Gost.getMessage( "Record" ),
                "record", 0.2f, false, true, 0 ) );
        tableData.addTableColumn( TableDataColumn.newTableDataColumnAlphanumeric(
                Gost.getMessage( "Number" ), "number", 0.2f, false, false, 0 ) );
        
        // Called only after all five columns are registered.
        initialise();
    }
    
    @Override
    protected IDetectionState[] getStates()
    {
        return DETECTION_STATES.values();
    }
    
    @Override
    protected Component itemSelected( AccessEnforcement_Detection_Summary detection )
    {
        // Loads the full detection by device identifier and number, since a row holds only a
        // summary.
        final AccessEnforcement_Detection response = InvokesAccessEnforcement.getDetectionNoException(
                this.getDevice( detection.deviceIdentifier ), detection.number ).get();
        
        return new PanelAccessEnforcementDetection(
                ( AccessEnforcement )this.getDevice( detection.deviceIdentifier ), response, getStates() );
    }
    
    @Override
    protected void filterChanged( IDetectionState newFilter )
    {
        // Custom parameters from the previous filter are cleared first so they are not sent with
        // the new state condition.
        panelPagination.clearCustomInteropParameters();
        panelPagination.setFilter( newFilter.getFilter() );
        
        // Integer.MIN_VALUE shows the State column. Any other value hides it, because the state
        // filter then limits the rows to one state.
        if( newFilter.getStateValue() == Integer.MIN_VALUE )
        {
            showColumn( Gost.getMessage( "State" ) );
        }
        else
        {
            hideColumn( Gost.getMessage( "State" ) );
        }
        
        // Calendars are shown only for states that require a timestamp
        if( newFilter instanceof DETECTION_STATES )
        {
            panelPagination.setCalendarsVisible( ( ( DETECTION_STATES )newFilter ).requireTimestamp() );
        }
        else
        {
            // Filters that are not one of these states always show the calendars.
            panelPagination.setCalendarsVisible( true );
        }
        
        repaint();
    }
    
    @Override
    public AbstractPaginationController getPaginationController()
    {
        return new PaginationControllerAccessEnforcement( getDevice(), getDevices() );
    }
    
    @Override
    public void detectionChanged( AccessEnforcement_Detection detection )
    {
        // Each row is checked, and an exception on one row is ignored so the loop goes on with the
        // rest.
        for( Object obj : getData() )
        {
            try
            {
                // Rows are matched to the changed detection by number.
                if( detection.number == ( ( AccessEnforcement_Detection_Summary )obj ).number )
                {
                    ( ( AccessEnforcement_Detection_Summary )obj ).state = detection.getLastState().state;
                    // A row whose detection no longer passes the current filter is removed and the
                    // selection cleared.
                    if( !passesFilter( detection ) )
                    {
                        this.tableData.removeData( obj );
                        deselect();
                    }
                }
            }
            catch( Exception e )
            {
            }
        }
        
        repaint();
    }
}
