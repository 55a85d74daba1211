/*
 * Holds a table's id, display name and HTML, all starting as empty strings.
 */
package com.selvaria.easy_database;

class Importar_tabla {
	String tabla_id;
	String tabla_pre;
	String html;

	Importar_tabla() {
		tabla_id="";
		tabla_pre="";
		html="";
	}

}
