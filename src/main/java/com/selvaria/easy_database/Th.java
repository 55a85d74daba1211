/*
 * Keeps one thread reference in a static field shared program-wide.
 */
package com.selvaria.easy_database;

class Th {
	static Thread servidor;
}
