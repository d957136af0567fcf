/*
 * Holds the integer codes and string keys for updates and answers exchanged with the server:
 * status codes, question-or-hint and answered flags, update types, and the key names of update
 * fields. The UPDATE_* strings also serve as cursor column names, as EventAdapter's read of
 * UPDATE_IMAGE_LINK shows.
 */
package com.velrarex.technex.constants;

public interface JSONConstants {
    /**
     * Integers play the part of booleans here; ANSWERED and UNANSWERED repeat the same values, 1
     * and 0.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    /**
     * The success code lies in the 100s and the errors run from 201 to 206, so the hundreds digit
     * tells the outcome.
     */
    public static final int SUC_ANSWER_ACCEPTED = 101;
    public static final int ERR_INVALID_FORMAT = 201;
    public static final int ERR_MISSING_PARAMS = 202;
    public static final int ERR_USER_NOT_EXISTS = 203;
    public static final int ERR_QUESTION_NOT_LIVE = 204;
    public static final int ERR_NOT_STORED = 205;
    public static final int ERR_INVALID_QUESTION = 206;

    public static final int QUESTION = 0;
    public static final int HINT = 1;

    public static final int ANSWERED = 1;
    public static final int UNANSWERED = 0;

    public static final int NORMAL_PUSH = 2;

    public static final String JSON_URL ="http://www.fest.example/android/event_json_new/" ;
    public static final String QNA_URL ="http://qna.fest.example/q/answer.php" ;
    public static final String UPDATE_TYPE = "UPDATE_TYPE";

    public static final String UPDATE_ID = "UPDATE_ID";
    public static final String UPDATE_TIME = "UPDATE_TIME";
    public static final String UPDATE_BODY = "UPDATE_BODY";
    public static final String UPDATE_TITLE = "UPDATE_TITLE";
    public static final String UPDATE_STRIP_VALUE = "UPDATE_STRIP_VALUE";
    /**
     * EventAdapter reads this column with getColumnIndexOrThrow, which throws
     * IllegalArgumentException if the cursor lacks it. A null or empty value shows no image.
     */
    public static final String UPDATE_IMAGE_LINK = "UPDATE_IMAGE_LINK";
    public static final String UPDATE_EVENT_LINK = "UPDATE_EVENT_LINK";
    public static final String UPDATE_EVENT_TIME = "UPDATE_EVENT_TIME";
    /**
     * The value drops the UPDATE_ prefix, as the LOC_ and STRING_ keys also do, so matching code
     * must use the value "EVENT_NAME" rather than the constant's name.
     */
    public static final String UPDATE_EVENT_NAME = "EVENT_NAME";
    public static final String UPDATE_EVENT_NAME_KEY = "EVENT_NAME_KEY";
    public static final String UPDATE_QUESTION_CODE = "UPDATE_QUESTION_CODE";
    public static final String UPDATE_QUESTION_EXPIRY_TIME = "UPDATE_QUESTION_EXPIRY_TIME";
    public static final String UPDATE_ANSWERED_FLAG = "UPDATE_ANSWERED_FLAG";
    public static final String UPDATE_QORH_TYPE = "UPDATE_QORH_TYPE";



    public static final String UPDATE_YOUTUBE_VIDEO_ID = "UPDATE_YOUTUBE_VIDEO_ID";
    public static final String UPDATE_CHECK_ALARM_SET = "UPDATE_CHECK_ALARM_SET";
    public static final String IS_UPDATE_MUTE = "IS_UPDATE_MUTE";

    public static final String UPDATE_LOC_TRIVIAL ="LOC_TRIVIAL";
    public static final String UPDATE_LOC_NAME ="LOC_NAME" ;
    public static final String UPDATE_LOC_LAT ="LOC_LAT" ;
    public static final String UPDATE_LOC_LONG ="LOC_LONG" ;
    public static final String UPDATE_LOC_ZOOM ="LOC_ZOOM" ;
    public static final String UPDATE_LOC_SNIPPET ="LOC_SNIPPET" ;

    public static final String UPDATE_STRING_KEY="STRING_KEY";
    public static final String UPDATE_STRING_VALUE="STRING_VALUE";

    public static final String MIN_APP_VERSION="MIN_APP_VERSION";
    public static final String MAX_APP_VERSION="MAX_APP_VERSION";


    /**
     * Update types run from 0 to 4, and the image variants 3 and 4 follow the plain ones.
     */
    public static final int UPDATE_TYPE_SIMPLE = 0;
    public static final int UPDATE_TYPE_EVENT = 1;
    public static final int UPDATE_TYPE_QUITE = 2;
    public static final int UPDATE_TYPE_SIMPLE_IMAGE = 3;
    public static final int UPDATE_TYPE_EVENT_IMAGE = 4;
}
