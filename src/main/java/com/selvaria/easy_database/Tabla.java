/*
 * Holds one table's display settings; the constructor sets defaults such as a green background,
 * white text, a yellow info colour and an empty id.
 */
package com.selvaria.easy_database;

class Tabla {
	String alias = "";
	int campos_usables = 0;
	String clase = "";
	String color_fondo = "";
	String color_texto = "";
	String color_info = "";
	String icono_color = "";
	String presentador = "";
	String id;
	public boolean seleccionado;

	Tabla() {
		this.icono_color = "blanco";
		this.id = "";
		this.clase = "boton b_tablas";
		this.color_fondo = "#008A00";
		this.color_texto = "#ffffff";
		this.color_info = "#FFFF00";
	}
}
