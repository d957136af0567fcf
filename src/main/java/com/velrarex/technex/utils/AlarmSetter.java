/*
 * Sets or cancels a reminder alarm for an event. handleAlarm checks the time, uses the event's
 * database _id as the PendingIntent request code, and probes with FLAG_NO_CREATE for an existing
 * broadcast to TimeAlarm. If one exists, a button press cancels it and any other call sets it
 * again. If none exists, an alarm is set when the button was pressed or the reminder preference is
 * on, which defaults to true. The request code together with the intent's target is what ties the
 * probe, the set and the cancel to the same alarm.
 */
package com.velrarex.technex.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.velrarex.technex.R;
import com.velrarex.technex.constants.Constants;
import com.velrarex.technex.constants.DbConstants;
import com.velrarex.technex.db.DatabaseHelper;

public class AlarmSetter implements Constants, DbConstants{

	 public static void handleAlarm(Context context,long alarmtime,
	 int id,String eventName,boolean isBtnPressed)
	 {
		 // A negative time means no alarm can be set, so only a toast is shown.
		 if(alarmtime<0){
			 Toast.makeText(context, "Alarm can't be set for this event.",Toast.LENGTH_LONG).show();
		 }
		 else if(alarmtime-System.currentTimeMillis()>0)
		 {
			 //Intent of the early notification
			 Intent intent=new Intent(context,TimeAlarm.class);
			 // Extras are not part of PendingIntent matching, so the existing-alarm probe depends
			 // on the TimeAlarm target and the request code.
			 intent.putExtra(EXTRA_ALARM_NOTIFICATION_CONTENT, eventName);//event name
			 intent.putExtra(EXTRA_ALARM_PUSH_MSG_ID,id);
			 
			 // -1 when the lookup does not find exactly one row with this name.
			 int eventcode = getEventCode(context, eventName);
			 
			 
			 if(isAlarmExists(context,intent,eventcode))
			 {
				 PendingIntent pendingIntent = PendingIntent.getBroadcast(context, eventcode, intent,0);
				 if(!isBtnPressed)
				 {
					 // Not a button press: setting with the same PendingIntent replaces the
					 // earlier alarm instead of adding a second one.
					 setAlarm(pendingIntent, context, alarmtime, eventName);
				 }
				 else
				 {	//At this point button is pressed so it means user want to cancel the reminder
					 cancelAlarm(pendingIntent, context);
					 Toast.makeText(context, "Reminder for "+eventName+" cancelled...", Toast.LENGTH_LONG).show();
				 }
			 }
			 else
			 {			 
				 // For example, an automatic call with the preference off and no alarm scheduled
				 // does nothing and shows no toast.
				 if(isBtnPressed||PreferenceManager.getDefaultSharedPreferences(context)
						 .getBoolean(context.getString(R.string.key_set_reminder), true))
				 {
					 PendingIntent pendingIntent = PendingIntent.getBroadcast(context, eventcode, intent,0);
					 setAlarm(pendingIntent, context, alarmtime, eventName);
				 }
			 }
		 }
		 else
		 {
			 Toast.makeText(context, "The event has already passed!",Toast.LENGTH_LONG).show();
		 }
	 }
	 
	 /**
	  * Looks up the _id of the row whose event name equals eventName. Example: a single match with
	  * _id "12" returns 12; zero or several matches return -1.
	  */
	 private static int getEventCode(Context context, String eventName) {
		 int id=-1;
		 DatabaseHelper db= new DatabaseHelper(context);
		 Cursor c = db.getReadableDatabase().query(tableEventsName, new String[]{"_id"},
				 colEventNameTableEvent+"=?",
				 new String[]{String.valueOf(eventName)}, null, null, null);
		 
		 if(c.getCount()==1){
			 c.moveToFirst();
			 id= Integer.parseInt(c.getString(c.getColumnIndexOrThrow("_id")));
			 Log.d("eventapp","id of event:"+id);
		 }else{
			 Log.e("eventapp","more than 1 event in alarmsetter");
		 } 
		 // Cursor and helper are both closed before returning, on either branch.
		 c.close();
		 db.close();
		 return id;
	}

	/**
	 * Cancelling the PendingIntent as well as the alarm makes the next FLAG_NO_CREATE probe return
	 * null, so the reminder counts as gone.
	 */
	private static void cancelAlarm(PendingIntent pendingIntent, Context context) 
	 {
		 AlarmManager am= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 am.cancel(pendingIntent);
		 pendingIntent.cancel();
	 }
	 
	 private static void setAlarm(PendingIntent pendingIntent, Context context,long alarmtime, String eventName) 
	 {
		 AlarmManager am= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 // RTC_WAKEUP uses wall-clock milliseconds and wakes the device when the alarm fires.
		 am.set(AlarmManager.RTC_WAKEUP , alarmtime,pendingIntent);
		 // The toast shows the time left relative to now, for example "in 2 hours".
		 Toast.makeText
		 (context ,"Reminder set for " +eventName+ " "+
				 DateUtils.getRelativeTimeSpanString(alarmtime, System.currentTimeMillis(), 0)
		  , Toast.LENGTH_LONG).show();
	 }
	
	 /**
	  * FLAG_NO_CREATE returns null rather than creating a PendingIntent, so this check never
	  * registers anything itself.
	  */
	 private static boolean isAlarmExists(Context context,Intent intent, int uniqueID) {
		 boolean alarmUp  = (PendingIntent.getBroadcast(context, uniqueID, 
				 intent, PendingIntent.FLAG_NO_CREATE) != null);
		 Log.d("eventapp","alarmUp:"+alarmUp);
		 return alarmUp;
	 }
}
