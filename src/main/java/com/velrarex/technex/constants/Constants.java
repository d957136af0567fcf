/*
 * Gathers shared constants that classes use unqualified by implementing the interface: intent
 * extra and preference keys, server addresses, the font asset path, and small integer codes for
 * menu items, option and event pages, registration tasks and the data source a list adapter shows.
 * As interface fields, all are public, static and final whether or not the modifiers are written.
 * Each one is a compile-time constant, so a changed value reaches its callers only when they are
 * recompiled.
 */
package com.velrarex.technex.constants;

public interface Constants {
    public static final String EXTRA_MAX_MEMBERS="EXTRA_MAX_MEMBERS";
    public static final String EXTRA_UPDATE_LOC="EXTRA_UPDATE_LOC";
    public static final String EXTRA_VALUE_CHECK="EXTRA_VALUE_CHECK";
    public static final String EXTRA_UPDATE_ID="EXTRA_UPDATE_ID";
    public static final int VIEW_LOC=0;
    public static final int VIEW_EVENT=1;
    /**
     * Codes in different groups overlap: VIEW_EVENT and VIEW_PLACES_MENU_ITEM are both 1, so a
     * value names an entry only together with its group.
     */
    public static final int VIEW_PLACES_MENU_ITEM=1;
    public static final int VIEW_EVENTS_MENU_ITEM=2;
    public static final int ABOUT_MENU_ITEM=4;
    public static final int SHARE_MENU_ITEM=5;
    public static final int SETTINGS_MENU_ITEM=3;
    /**
     * Path inside the app's assets; each adapter constructor passes it to
     * Typeface.createFromAsset.
     */
    public static final String ROBOTO_FONT="fonts/RobotoSlab-Light.ttf";
    /**
     * Declared without static, yet as an interface field it is static all the same.
     */
    public final String URL="https://plus.google.com/100000000000000000000";
    public final String DELIMITER_SNIPPET= ", ";
    public static final String SELECTED_VIDEO_ID="SELECTED_VIDEO_ID";
    public static final String GET_TECHNEX_POINTS_URL="http://points.example/android/getpoints/";
    public static final String TEAM_REG_URL="http://www.fest.example/android/register_event/";
    public static final String INDIVIDUAL_REG_URL="http://www.fest.example/android/register/";
    public static final String INDIVIDUAL_CHECK_REG_URL="http://www.fest.example/android/check/";
    public static final String TAG ="fest_app" ;
    public static final String WORKSHOP_URL ="http://www.fest.example/android/workshop_json/" ;
    public static final String GUEST_LECTURE_URL ="http://www.fest.example/android/guest_json/" ;
    public static final String YOUTUBE_DATA_ADDRESS ="https://gdata.youtube.com/feeds/api/videos?author=festchannel&v=2&alt=jsonc&orderby=published" ;
    public static final String YOUTUBE_CHANNEL_ADDRESS ="https://www.youtube.com/user/festchannel" ;
    public static final String SPONSORS_URL ="http://www.fest.example/android/sponsor/" ;
    public static final String EXTRA_EVENT_NAME ="EXTRA_EVENT_NAME" ;
    public static final String EXTRA_EVENT_CATEGORY ="EXTRA_EVENT_CATEGORY" ;
    public static final String EXTRA_EVENT_ID ="EXTRA_EVENT_ID" ;
    public static final String EXTRA_ALARM_NOTIFICATION_CONTENT ="EXTRA_ALARM_NOTIFICATION_CONTENT" ;
    public static final String EXTRA_ALARM_PUSH_MSG_ID ="EXTRA_ALARM_PUSH_MSG_ID" ;
    public static final String THUMBNAIL_URL ="THUMBNAIL_URL" ;
    public static final String VIDEO_TIME ="VIDEO_TIME" ;
    public static final String VIDEO_ID ="VIDEO_ID" ;
    public static final String VIDEO_LIST ="VIDEO_LIST" ;
    public static final String PREF_MAP_VIEW ="PREF_MAP_VIEW" ;
    /**
     * The %s is a java.util.Formatter slot, so String.format with "Robotics" gives "It's time for
     * Robotics".
     */
    public static final String REMINDER_NOTIF_BODY ="It's time for %s" ;
    public static final String REMINDER_NOTIF_TITLE ="Reminder" ;
    public static final String NOTIFICATION_ID ="NOTIFICATION_ID" ;
    public static final int DB_VERSION =6 ;
    public static final String PREF_MSG ="PREF_MSG" ;
    public static final String PREFS_EVENT_INDIVIDUAL_REGISTERED ="PREFS_EVENT_INDIVIDUAL_REGISTERED" ;
    public static final String PREFS_ALTERNATE_EMAIL = "PREFS_ALTERNATE_EMAIL";
    public static final String JS_INTERFACE_ANDROID = "Android";
    public static final int TASK_INDIVIDUAL_REGISTER = 0;
    public static final int TASK_TEAM_REGISTER = 1;
    public static final int TASK_CHECK_REGISTRATION = 2;
    public static final String EXTRA_FROM = "EXTRA_FROM";
    public static final String APP_ID_FB = "YOUR_FB_APP_ID";
    public static final String APP_NAMESPACE_FB = "YOUR_FB_APP_NAMESPACE";
    public static final String TAG_DATA = "data";
    public static final String EXTRA_BUNDLE = "bundle";
    /**
     * The two literals are joined at compile time; splitting them only wraps the line.
     */
    public static final String TECHNEX_APP_LINK = "https://play.google.com/store/apps/details?id=com.velrarex" +
            ".technex&hl=en";
    // For Alarms
    public static final int ALARM_LIVE = 7;

    // Options Fragments Details
    public static final int CONTACTS_OPTIONS = 0;
    /**
     * These codes run from 0 to 6 in order without gaps, as do the event page codes below.
     */
    public static final int SETTINGS_OPTIONS = 1;
    public static final int STATUS_OPTIONS = 2;
    public static final int FEEDBACK_OPTIONS = 3;
    public static final int ABOUT_US_OPTIONS = 4;
    public static final int SHARE_OPTIONS = 5;
    public static final int RATE_OPTIONS = 6;

    // Event Fragments Details
    public static final int EVENTS=0;
    public static final int GUEST_LECTURES=1;
    public static final int WORKSHOPS=2;
    public static final int SPONSORS=3;
    public static final int MAPS=4;
    public static final int YOUTUBE=5;
    public static final int NAVIGATION=6;

    //For Event List
    public static final int FROM_GUEST_LECTURE=0;
    /**
     * EventAdapter binds rows for FROM_EVENT and FROM_GUEST_LECTURE, and SubEventsAdapter binds
     * them for FROM_EVENT and FROM_IN_HOUSE_WORKSHOP. For any other value, FROM_SPONSORS included,
     * they set only the typeface and leave the text and image as the recycled row had them.
     */
    public static final int FROM_EVENT=1;
    public static final int FROM_IN_HOUSE_WORKSHOP=2;
    public static final int FROM_SPONSORS=3;

    //Extras for JSON
    public static final String TAG_MAIN_EVENTS = "main_event";
    public static final String TAG_EVENT = "event";
    public static final String TAG_SUBEVENT = "sub_event";
    public static final String TAG_NAME ="name";
    public static final String TAG_MAX_MEM ="mem";

    /**
     * FEEDBACK lacks final but is still a constant, because it is an interface field. SETTINGS (1)
     * and FEEDBACK (2) repeat values used in other groups.
     */
    public static final int SETTINGS=1;
    public static int FEEDBACK=2;

    //Others
    public static final int ABOUT_US=3;
    public static final int SHARE=4;
    public static final int RATE=5;

    public static final int MAP=0;
    /**
     * "final static" is the same pair of modifiers as "static final", written in the other order.
     */
    public final static int KAAGAZ=6;
    public final static int YOUTUBE_VIDEO=8;
    public final static int SEND=9;


}
