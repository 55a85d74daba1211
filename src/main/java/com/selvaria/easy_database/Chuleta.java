package com.selvaria.easy_database;

import org.json.JSONObject;

public class Chuleta {

	//JSON
	void json(){
		// Every exception, including the one getString throws below, is swallowed by the empty
		// catch.
		try {
			//Create JSON
			JSONObject json = new JSONObject();
			json.put("loco2", "valor");
			
			//Delete key
			json.remove("loco");  //"remove" will return the value to the key you provide
			
			//Read key
			json.getString("formato");  //throws if key does not exist
		} catch (Exception e) {
		}
	}
	
}
