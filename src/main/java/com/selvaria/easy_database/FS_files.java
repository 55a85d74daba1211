package com.selvaria.easy_database;

import java.util.ArrayList;

// Variables de la búsqueda de archivos en el almacenamiento (tabla archivos de bd_sys)
class FS_files {
	static boolean bd_archivos_buscando = false;
	static int archivos_interes_cont = 0;
	static int archivos_total = 0;		// de la última búsqueda
	static int carpetas_total = 0;		// de la última búsqueda
	static ArrayList<String> archivos_tipos_ext = new ArrayList<String>();
	static ArrayList<String> archivos_tipos_tipo = new ArrayList<String>();	// tipo de cada extensión de archivos_tipos_ext
	ArrayList<String> archivosList = new ArrayList<String>();	// INSERTs pendientes de grabar en bd_sys
	int archivos_cont = 0;
	int carpetas = 0;
	int profundidad_max = 0;
	String archivo_repetido = "";

	/**
	 * Pone a cero los contadores de la búsqueda; los tipos de archivo se quedan.
	 */
	void ini() {
		archivosList.clear();
		archivos_cont = 0;
		archivos_interes_cont = 0;
		carpetas = 0;
		profundidad_max = 0;
		archivo_repetido = "";
	}
}
