/*
 * Plain holder of four string fields, each starting empty; no methods.
 */
package com.selvaria.easy_database;

class F_bd_imp {
	String presentador = "";
	String path = "";
	String archivo = "";
	String archivo_en_ed = "";	// archivo en edicion
	
	;}
