/*
 * Field holder: strings start empty, arrayBuscar null, punt zero; no methods.
 */
package com.selvaria.easy_database;

class F_clientes {
	String buscar = "";
	String[] arrayBuscar = null;
	String cliente_id = "";
	String condicion = "";
	int punt = 0;
	
	;}
