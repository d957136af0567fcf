/*
 * Serializable pair of name and details strings, the innermost level below EventCategory and
 * Event.
 */
package com.velrarex.technex.listeners;

import java.io.Serializable;

public class EventDetail implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public String details;
	
	public EventDetail(String name, String details)
	{
		this.name=name;
		this.details=details;
	}
}
