/*
 * Plain holder of three string fields, each starting empty; no methods.
 */
package com.selvaria.easy_database;

class F_registros {
	String condi = "";
	String registro_id = "";
	String tabla_id = "";
	
;}
