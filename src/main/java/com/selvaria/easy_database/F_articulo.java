package com.selvaria.easy_database;

// Referencia y concepto de un articulo
class F_articulo {
	String referencia = "";
	String concepto = "";
	
	
	/**
	 * Both fields are empty strings after construction, never null.
	 */
	F_articulo () {
		referencia = "";
		concepto = "";
	}

	;}
