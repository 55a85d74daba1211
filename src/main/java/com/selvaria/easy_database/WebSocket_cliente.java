/*
 * Holds one websocket connection slot; a null webSocket marks the slot as free.
 */
package com.selvaria.easy_database;

import org.java_websocket.WebSocket;

class WebSocket_cliente {
	WebSocket webSocket = null;
	int cliente_cid = 0;
	String cliente_ip = "";
	String cliente_html = "";
	String cliente_tipo = "";
	String cliente_ucid = "";
	String cliente_ucid_replicar = "";
}
