package com.selvaria.easy_database;

/**
 * Pairs a file extension with a type string, both empty by default.
 */
class Fichero_tipos {
	String extension="", tipo="";
}
