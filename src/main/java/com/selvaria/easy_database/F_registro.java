/*
 * Plain holder of four string fields, each starting empty; no methods.
 */
package com.selvaria.easy_database;

class F_registro {
	String sys_id = "";
	String tabla_id = "";
	String linea_id = "";
	String condi = "";
	
;}
