/*
 * Result of listing paired devices: their names, each preceded by ";", and their count.
 */
package com.selvaria.easy_database;

class Bluetooth_datos {
	String dispositivos_nombres;
	int dispositivos_total;
}
