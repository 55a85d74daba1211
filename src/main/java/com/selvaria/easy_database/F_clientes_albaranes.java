/*
 * Field holder with no methods; punt is the string "0", while arrayBuscar_cab, arrayBuscar_lineas
 * and condicion_lineas start null.
 */
package com.selvaria.easy_database;

class F_clientes_albaranes {
	String[] arrayBuscar_cab = null;
	String buscar = "";
	String albaran_id = "";
	String punt = "0";
	String condicion_cab = "";
	String linea_id = "";
	String[] arrayBuscar_lineas;
	String condicion_lineas;
			
	;}
