/*
 * Describes one auxiliary table: its id plus the column definition strings used to build its
 * CREATE TABLE statement.
 */
package com.selvaria.easy_database;

import java.util.ArrayList;

class BD_tabla {
	String tabla_id;
	String tabla_pre;
	String tabla_alias;
	ArrayList<String> campos_definiciones = new ArrayList<String>();
	ArrayList<Campo_def> campos2 = new ArrayList<Campo_def>();
}
