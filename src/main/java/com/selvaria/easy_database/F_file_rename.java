/*
 * Plain holder of two string fields, both starting empty; no methods.
 */
package com.selvaria.easy_database;

class F_file_rename {
	String archivo = "";
	String peticion_final = "";
	
	;}
