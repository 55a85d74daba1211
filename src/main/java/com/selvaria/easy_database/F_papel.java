/*
 * Field holder: three empty strings, a boxed Long fecha at 0, and editando false.
 */
package com.selvaria.easy_database;

class F_papel {
	String tabla_id = "";
	String registro_id = "";
	String papel_id = "";
	Long fecha = 0L;
	boolean editando = false;
	
	;}
