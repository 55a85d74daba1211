/*
 * Holds the file name and destination folder of the results PDF, and shows both as an HTML debug
 * fragment.
 */
package com.selvaria.easy_database;

// Variables del PDF de resultados
class F_PDF_resultados {
	String archivo_nombre = "";
	String path_destino = "";

	String sub_pantalla_debug(P p) {
		p.donde("F_PDF_resultados (sub_pantalla_debug)");
		return "<h3>PDF resultados</h3><b>Archivo nombre:</b> " + archivo_nombre + ". <b>Path destino:</b> " + path_destino + ".";
	}
}
