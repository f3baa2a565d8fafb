/*
 * Runs as a daemon thread that regularly counts the rows of one table and, once the count reaches
 * maxSize, deletes the rows with the lowest key values. init names and starts the thread. run
 * loops: count with getSize, trim if needed, then wait timeInterval. cleanUp clears running, wakes
 * the waiting thread and closes the connection, which ends the loop.
 */
package no.dravivio.mgt.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import no.dravivio.common.ICleanUp;
import no.dravivio.common.Logger;

/**
 * Monitor a specific RDBMS table, and make sure that it don't goes above
 * the specified <code>maxSize</code> value.
 * If it does, delete X% in total <code>percentDelete</code>.
 */
public class RdbmsTableMonitor extends Thread implements ICleanUp {

    private static Logger log = Logger.getLogger();

    private Connection con = null;
    private String tableName = null;
    private int maxSize = -1;
    private String columnName = "Id";
    private long timeInterval = 1000L * 60 * 60 * 24; // scans for size every 24 hours as default
    private int percentDelete = 10;

    // To make clean exits possible
    private boolean running = true;

    public RdbmsTableMonitor( Connection con, String tableName, int maxSize, long scanInterval ) {
        this.con = con;
        this.tableName = tableName;
        this.maxSize = maxSize;
        // A zero or negative scanInterval keeps the 24-hour default.
        if ( scanInterval > 0 ) timeInterval = scanInterval;
    }

    public void init() {

        // A daemon thread does not keep the JVM running; call init only once, since start throws
        // on an already started thread.
        setDaemon( true ); // Add a daemon thread
        setPriority( Thread.MIN_PRIORITY ); // Monitor thread don't need high priority
        setName( "RdbmsTableMonitor[" + tableName + "]" );

        start();
    }

    public void run() {
        while ( running ) {

            try {

                log.info( "Now checking size on table " + getTableName() + "..." );
                long start = System.currentTimeMillis();
                int size = getSize();
                log.info( getTableName() + " table size is " + size + " rows (Count time " + ( System.currentTimeMillis() - start ) + " ms)" );

                // Only delete if NOT number of value is -1
                if ( maxSize != -1 && size != -1 && size >= maxSize ) {

                    // Example: maxSize 1000 and percentDelete 10 give 1000/100*10 = 100; with size
                    // 1050 the overflow of 50 is added below, so 150 rows go.
                    int numElementsToDelete = ( int ) ( ( ( double ) maxSize / 100 ) * percentDelete );

                    // if no exact percent match, add diff
                    numElementsToDelete += size - maxSize;

                    // Zero only when size equals maxSize and the percentage part truncates to 0,
                    // e.g. maxSize 5 at 10 percent gives 0.5, cast to 0.
                    if ( numElementsToDelete > 0 ) {
                        log.info( getTableName() + " is above max limit (" + maxSize + "). Now deleting " + numElementsToDelete + " rows..." );
                        start = System.currentTimeMillis();

                        Statement stmt = con.createStatement();

                        // Delete all the oldest numElementsToDelete rows
                        ResultSet rs = stmt.executeQuery( "SELECT " + columnName + " FROM " + tableName + " ORDER BY " + columnName );
                        long idVal = -1;
                        // Rows are read in ascending key order, and the key at position
                        // numElementsToDelete becomes the cut-off; with fewer rows than that,
                        // idVal stays -1 and nothing is deleted.
                        int i = 1; // Counts rows starting from 1
                        while ( rs.next() ) {
                            if ( i == numElementsToDelete ) {
                                idVal = rs.getLong( 1 );
                                break;
                            }

                            i++;
                        }
                        stmt.close();

                        if ( idVal > -1 ) {
                            stmt = con.createStatement();
                            // Removes every row with a key at or below the cut-off, so further
                            // rows sharing that key go too.
                            stmt.execute( "DELETE FROM " + tableName + " WHERE " + columnName + "<=" + idVal );
                            stmt.close();
                        }

                        log.info( "Deletion in table " + getTableName() + " done in " + ( System.currentTimeMillis() - start ) + " ms" );

                    }
                }

                // Sleep...
                synchronized ( this ) {
                    // Waiting on this monitor rather than sleeping lets cleanUp's notifyAll end
                    // the pause early.
                    wait( timeInterval );
                }

            } catch ( Exception e ) {
                log.error( "Error while monitoring table '" + tableName + "'", e );
                synchronized ( this ) {
                    try {
                        // After an error the loop pauses one interval unless cleanUp has already
                        // cleared running.
                        if ( running ) wait( timeInterval );
                    } catch ( InterruptedException ie ) {
                        /* ignore */
                    }
                }
            }
        }
    }

    private int getSize() {

        // -1 marks a failed or empty count, and run then skips trimming.
        int size = -1;

        try {
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery( "SELECT COUNT(" + columnName + ") FROM " + tableName );
            if ( rs.next() ) {
                size = rs.getInt( 1 ); // Only one row/col selected
            }

            stmt.close();

        } catch ( Exception e ) {
            /* ignore */
        }

        return size;
    }

    public synchronized void cleanUp() {
        try {
            // running is cleared before notifyAll so the woken thread leaves its loop;
            // synchronized is required to call notifyAll.
            running = false;
            this.notifyAll();
            con.close();
        } catch ( SQLException e ) {
            /* ignore */
        }
    }


    public int getPercentDelete() {
        return percentDelete;
    }

    public void setPercentDelete( int percentDelete ) {
        this.percentDelete = percentDelete;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName( String tableName ) {
        this.tableName = tableName;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    /**
     * A wait already under way keeps the old value; zero makes later waits last until notified.
     */
    public void setTimeInterval( long timeInterval ) {
        this.timeInterval = timeInterval;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName( String columnName ) {
        this.columnName = columnName;
    }
}
