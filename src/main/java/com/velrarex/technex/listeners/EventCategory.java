/*
 * Serializable record of int name, discription and icon values plus the Event list it groups. The
 * fixed serialVersionUID keeps serialized instances compatible when the class is recompiled.
 */
package com.velrarex.technex.listeners;

import java.io.Serializable;
import java.util.ArrayList;

public class EventCategory implements Serializable{
	private static final long serialVersionUID = 1L;
	public int name;
	public int discription;
	public int icon;
	public ArrayList<Event> events;
	
	public EventCategory(int name, int discription, int icon, ArrayList<Event> events)
	{
		this.name=name;
		this.discription=discription;
		this.icon=icon;
		this.events=events;
	}
}
