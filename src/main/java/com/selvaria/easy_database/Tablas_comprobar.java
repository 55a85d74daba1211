/*
 * Pairs a success flag, false by default, with HTML text.
 */
package com.selvaria.easy_database;

class Tablas_comprobar {
	boolean bien = false;
	String html = "";
}
