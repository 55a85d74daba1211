package com.selvaria.easy_database;

// Variables de exportar una tabla a CSV
class F_CSV_exportar {
	String tabla_id = "";
	String archivo = "";
	String path = "";
	/**
	 * Va directamente tras WHERE, por eso empieza en "(1)".
	 */
	String condi = "(1)";
	String orden = "";

	;}
