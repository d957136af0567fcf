/*
 * Builds one JSON update record from inherited constants: a simple update type, minimum app
 * version 1, update id 1, and title1 and body1. When run as a standalone program it prints the
 * record to standard output.
 */
package com.velrarex.technex.utils;

import com.velrarex.technex.constants.JSONConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONhelper implements JSONConstants, UpdatesLog{
	public static void main(String[] args) {
		
	     	try {
	     		createJSONobj();
				} catch (JSONException e) {
				    e.printStackTrace();
				}
	    }
	
	static void createJSONobj() throws JSONException{
		JSONObject jso=new JSONObject();
		
        jso.put(UPDATE_TYPE, UPDATE_TYPE_SIMPLE);
        jso.put(MIN_APP_VERSION, 1);
        jso.put(UPDATE_ID, 1);
        jso.put(UPDATE_TITLE, title1);
        jso.put(UPDATE_BODY, body1);
        
        System.out.print(jso.toString());
	}
	
	

}
