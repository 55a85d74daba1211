package com.selvaria.easy_database;

// Variables usadas en scan
class F_scan {
	/**
	 * Both strings start empty, never null.
	 */
	String archivo = "";
	String path = "";
	
	;}
