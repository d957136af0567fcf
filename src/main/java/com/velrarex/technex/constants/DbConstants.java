/*
 * Names the app's database, its tables and their columns as strings, so queries and cursor lookups
 * such as the adapters' getColumnIndex calls share one spelling. Columns are grouped by a prefix
 * for each table: COLE_, COLW_, COLS_ and COLGL_, plus col...Table... names for the strings, event
 * location and location tables.
 */
package com.velrarex.technex.constants;

public interface DbConstants {

    //EVENTS Constants.........
    public static final String COLE_Id ="_id" ;
    /**
     * SubEventsAdapter shows COLE_EventName as stored, while EventAdapter shows COLE_EventMain
     * with surrounding spaces trimmed.
     */
    public static final String COLE_EventName = "cole_event_name";
    public static final String COLE_EventMain = "col_event_main";
    public static final String COLE_EventNum = "col_event_num";
    public static final String COLE_EventMem = "col_event_mem";

    // STRINGS

    public static final String colKeyTableString ="colKeyTableString";
    public static final String colValueTableString ="colValueTableString";
    public final static String tableStringsName = "tableStringsName";


    // LOCATIONS Constants

    public static final String colTimeTableEvent = "colTimeTableEventLocations";
    public static final String colEventNameTableEvent = "colEventNameTableEventLocations";
    public static final String colForeignStringKeyEventTableEvent = "colForeignStringKeyEventTableEventLocation";
    public static final String colForeignLocationsNameTableEvent = "colForeignLocationsNameTableEventLocation";
    /**
     * Table and column values differ from their constant names; this one stores
     * "tableEventLocationsName", and SQL sees only the value.
     */
    public final static String tableEventsName = "tableEventLocationsName";


    public static final String colNameTableLocations = "colNameTableLocations";
    public static final String colLatTableLocations ="colLatTableLocations" ;
    public static final String colLongTableLocations ="colLongTableLocations" ;
    public static final String colSnippetTableLocations = "colSnippetTableLocations";
    public static final String colZoomLeveltableLocations = "colZoomLeveltableLocations";
    public static final String colTrivialtableLocations = "colTrivialtableLocations";
    public final static String tableLocationsName = "tableLocationsName";

    // UPDATES

    public final static String tableUpdatesName = "tableUpdatesName";

    //......Database name
    public final static String dbName="technexDB";


    public static final String TBL_Events ="tbl_events" ;

    /**
     * Each id column is "_id" because CursorAdapter, which both adapters extend, needs a column of
     * that name in its cursor.
     */
    public static final String COLW_Id ="_id" ;
    public static final String COLW_Name ="Name" ;
    public static final String COLW_Introduction ="Introduction" ;
    public static final String COLW_Content ="Content" ;
    public static final String COLW_Details ="Details" ;
    public static final String COLW_Amount ="Amount" ;

    public static final String COLS_Id ="_id" ;
    public static final String COLS_Heading ="colHeading" ;
    public static final String COLS_Hyperlink ="colHyperlink" ;
    public static final String COLS_Image ="colImage" ;

    public static final String COLGL_Id ="_id" ;
    /**
     * EventAdapter calls trim on this column's string, so a guest lecture row with a null name
     * throws NullPointerException there.
     */
    public static final String COLGL_Name ="colName" ;
    public static final String COLGL_Content ="Description" ;

    public static final String TBL_Workshops ="tblWorkshops" ;
    public static final String TBL_GuestLectures ="tblGuestLectures" ;
    public static final String TBL_Sponsors ="tblSponsors" ;


}
