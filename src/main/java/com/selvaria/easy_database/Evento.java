package com.selvaria.easy_database;

// Un evento del cliente (se listan en las pantallas de debug)
class Evento {
	String cuando = "";
	String pid = "";
	String evento = "";
	String peticion = "";
	String donde = "";
	String cliente = "";

	/**
	 * Anota el evento en cli.eventos del cliente de p, con la petición en curso y desde dónde se llama.
	 */
	void anadir(P p, String texto) {
		String donde_llamada = p.donde;
		p.donde("Evento (anadir)");
		Cli cli = Ser.cli[p.pd.cid];
		try {
			cuando = Fecha.hora_precision();
			pid = p.pd.pid;
			evento = texto;
			peticion = cli.g.valor(p.c(), "peticion");
			donde = donde_llamada;
			cliente = p.pd.cliente;
			cli.eventos.add(this);
		} catch (Exception e) { D.error_Exception(p.c(), e, false); }
	}
}
