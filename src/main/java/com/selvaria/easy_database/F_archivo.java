/*
 * Plain holder of six string fields, each starting empty, with no methods.
 */
package com.selvaria.easy_database;

class F_archivo {
	String path = "";
	String archivo = "";
	String archivo_buscar = "";
	String presentador = "";
	String tipo = "";				// Tipo de archivo
	String peticion_sig = "";
	;}
