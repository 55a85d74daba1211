/*
 * Plain holder of five string fields, each starting empty, with no methods.
 */
package com.selvaria.easy_database;

class F_bd_crear {
	String bd_path = "";
	String bd_archivo = "";
	String bd_presentador = "";
	String bd_tipo = "";
	String reemplazar = "";
	
	;}
