/*
 * Serializable record pairing int name and icon values with the list of EventDetail entries it
 * holds.
 */
package com.velrarex.technex.listeners;

import java.io.Serializable;
import java.util.ArrayList;

public class Event implements Serializable{
	public int name;
	public int icon;
	public ArrayList<EventDetail> eventdetails;
	
	public Event(int name, int icon, ArrayList<EventDetail> eventdetails)
	{
		this.name=name;
		this.icon=icon;
		this.eventdetails=eventdetails;
	}
}
