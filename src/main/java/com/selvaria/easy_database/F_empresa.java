/*
 * Holds four string fields; the constructor sets each to an empty string, matching their
 * initializers.
 */
package com.selvaria.easy_database;

class F_empresa {
	String cliente_id = "";
	String cliente_albaran_id = "";
	String proveedor_id = "";
	String proveedor_albaran_id = "";
	
	
	F_empresa () {
		cliente_id = "";
		cliente_albaran_id = "";
		proveedor_id = "";
		proveedor_albaran_id = "";
		}
	
	;}
