/*
 * Plain holder pairing a name with an ordered list of field strings.
 */
package com.selvaria.easy_database;

import java.util.ArrayList;

class DB_tabla {
	String nombre;
	ArrayList<String> campos = new ArrayList<String>();
}
