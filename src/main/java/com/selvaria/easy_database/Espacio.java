package com.selvaria.easy_database;

/**
 * Espacio de un almacenamiento (Device.espacio_disponible). disponible_bytes va a JavaScript como
 * número, por eso empieza en "0".
 */
class Espacio {
	boolean error = false;
	String disponible = "";
	String disponible_bytes = "0";
	String total = "";

	;}
