/*
 * Both fields are static, so each new F_qr resets them class-wide.
 */
package com.selvaria.easy_database;

class F_qr {
	static boolean cliente_web;
	static String barcode_desde_donde;
	
	
	F_qr () {
		barcode_desde_donde = "";
		cliente_web = false;
		}
	
	;}
