/*
 * Holds one inventory line's id, reference, barcode and quantity. inventario_ini resets them to
 * the constructor's empty values.
 */
package com.selvaria.easy_database;

class Inventario_proceso_vars {
		String id;
		String referencia;
		String barcode;
		float cantidad;

		public Inventario_proceso_vars() {
			id="";
			referencia="";
			barcode="";
			cantidad=0f;
		}

	void inventario_ini() {
		id="";
		referencia="";
		barcode="";
		cantidad=0f;
	}


}
