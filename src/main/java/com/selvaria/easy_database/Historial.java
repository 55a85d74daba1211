/*
 * Manages two histories for a client. Search words are kept as one "####"-delimited string in memo
 * "historial". Visited records are rows of reg_visitados in Ser.bd_sys, which
 * pantalla_regs_visitados shows as buttons. Clearing takes two calls: the first shows a
 * confirmation dialog and parks the request in cli.p_dialogo_confirmar, and the second clears both
 * histories and rebuilds the screen. Building the screen also deletes every reg_visitados row
 * whose table or record no longer exists.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

public class Historial {

	/**
	 * Returns an empty string on the asking call, because the page only shows the dialog. On the
	 * confirming call it returns the rebuilt visited-records screen.
	 */
	String historial_borrar(P p) {
		p.donde("Historial (historial_borrar)");
		Cli cli = Ser.cli[p.pd.cid];
		D.debug(p.ci(),"","<u>ENTRANDO</u>");

		// A null pending request means no confirmation is outstanding, so this call only asks. The
		// copy stored here is the request the confirming call continues with.
		if(cli.p_dialogo_confirmar==null) {
			AA.aa.jrun(p.c(),
					"dialogo_confirmar_mostrar('" +
					cli.g.lg(p.c(),"Operacion_irreversible") + "<br><br>" + cli.g.lg(p.c(),"Desea_continuar") + "');");
			cli.p_dialogo_confirmar=p.c();
		} else {
			// The confirming call resumes the stored request and clears it, so a third call would
			// ask again.
			p = cli.p_dialogo_confirmar.c();
			cli.p_dialogo_confirmar=null;

			// Clearing also wipes the search-word history, not just the visited records.
			cli.g.memo_in("historial", "");

			String sql = "DELETE FROM reg_visitados" +
					" WHERE (bd_id='" + cli.bd_id_activa + "')";
			Ser.bd_sys.sql(p.c(),sql);
			D.debug(p.ci(),"#historial","SQL: "+sql);
			return pantalla_regs_visitados(p.c());
		}

		return "";
	}

	/**
	 * Moves a word to the front of the search history and drops its earlier occurrence, so the
	 * newest word comes first and each word appears once.
	 */
	void historial_meter(P p, String palabra) {
		p.donde("Historial (historial_meter)");
		Cli cli = Ser.cli[p.pd.cid];
		// A caller can opt out by sending historial_meter=false. A non-empty valor parameter
		// replaces the word passed in.
		if (cli.g.valor(p.c(), "historial_meter").equals("false")) return;
		if (palabra == null) palabra = "";
		String valor = cli.g.valor(p.c(), "valor");
		if (!valor.equals("")) palabra = valor;
		if (palabra.equals("")) {
			D.debug(p.ci(),"#historial", "La palabra está vacía");
			return;
		}

		// Words are stored cut to 40 characters.
		if(palabra.length()>40) palabra = palabra.substring(0, 40);
		String historial = cli.g.memo("historial");

		String res="";

		if(historial.equals("")) {
			D.debug(p.ci(),"","El historial estaba <b>vacio</b>");
			// The stored string always begins with "####", so splitting it yields an empty first
			// element; the loop below therefore starts at index 1.
			res="####"+palabra;
		} else {

			String[] s_array = historial.split("####");

			// This caps the history at 120 words. With 150 stored words split gives 151 elements,
			// hasta stays 120, and indices 1 to 119 keep 119 old words plus the new one. Example:
			// "####a####b" plus "b" gives "####b####a".
			int hasta=120;

			if(s_array.length<=120) {
				hasta=s_array.length;
			}

			for (int i=1; i<hasta; i++) {
				if(!s_array[i].equals(palabra)) {
					res=res+"####"+s_array[i];
				}
			}
			if(!palabra.equals("")) {
				res="####"+palabra+res;
			}
		}

		cli.g.memo_in("historial", res);

	}

	static String pantalla_regs_visitados(P p) {
		p.donde("Historial (pantalla_regs_visitados)");
		Cli cli = Ser.cli[p.pd.cid];
		// cli.pantalla_actual is set to the name of this screen.
		cli.pantalla_actual = "Historial registros visitados";
		String pantalla = "";



		// reset=true runs cli.inicio_todo before the screen is built.
		if(cli.g.valor(p.c(),"reset").equals("true")) cli.inicio_todo(p.c(), true);
		D.debug(p.ci(),"","<u>ENTRANDO</u>");


		try {

			String func =
					"function inicio() {\n" +
							"   html_cargado(0, '" + p.donde + "');\n" +
							"}\n" +
							"\n" +
							"\n";

			pantalla = "<script id='javascript_local'>\n" + func + "</script>\n\n\n" +

					cli.pant.cab(p.c(),
							cli.g.lg(p.c(),"Ultimos_registros"), true) +
					"<br><table><tr><td valign='middle' class='boton b_negro' onClick='peticion(\"Historial borrar.XXUIUXX.evento.==.*" +
					"Pulsación botón HISTORIAL BORRAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + "\")'>" +
					"<table align='center'><tr><td align='left' style='width:1.7em'><img src='graficos/delete_blanco.png' style='width:1.3em'></td><td class='b_interior_bl' align='center'>" +
					cli.g.lg(p.c(), "borrar") + "</td></tr></table></td></tr></table>\n";

			ArrayList<String> boton = new ArrayList<String>();
			String tabla_html = "";

			// Rows are listed newest first. rowid is also read under the alias jesusid, so that
			// individual rows can be deleted below.
			String sql = "SELECT rowid AS jesusid, * FROM reg_visitados WHERE (bd_id='" + cli.bd_id_trabajo + "') ORDER BY rowid DESC";
			Cursor rsRegVis = Ser.bd_sys.sql_res(p.c(), sql);

			int tengo_regs=0;
			while(rsRegVis.moveToNext()) {
				boolean registro_existe_realmente = false;
				boolean boton_creado = false;
				if (cli.tb.tabla_datos_existe_realmente(p.c(), cli.bd_id_trabajo,rsRegVis.getString(rsRegVis.getColumnIndex("tabla_id")))) {
					registro_existe_realmente=true;
				}
				if (registro_existe_realmente)  {
					String tabla_nombre = cli.tb.tabla_datos(p.c(),
							rsRegVis.getString(rsRegVis.getColumnIndex("tabla_id"))).presentador;
					String registro_nombre = Campos.registro_presentador(p.c(), rsRegVis.getString(rsRegVis.getColumnIndex("tabla_id")),rsRegVis.getString(rsRegVis.getColumnIndex("reg_id")));

					// Both marker strings make the record be skipped: no button is built, so the
					// row is deleted further down.
					if(!registro_nombre.equals("##NO EXISTE1##")) {

						String a;
						String b;

						// Labels are cut to 20 characters for the table and 30 for the record,
						// with "..." appended. A 25-character table name becomes its first 20
						// characters plus "...".
						if (tabla_nombre.length() > 20) {
							a = tabla_nombre.substring(0, 20) + "...";
						} else {
							a = tabla_nombre;
						}

						if (registro_nombre.length() > 30) {
							b = registro_nombre.substring(0, 30) + "...";
						} else {
							b = registro_nombre;
						}

						if(!registro_nombre.equals("##NO EXISTE##")) {

							// The button asks for a "Resultados: Ver" of the single record
							// selected by rowid. The record and table names are passed through jsp
							// and the condition through url_codificar.
							boton.add("<td class='boton b_azul' onClick='peticion(\"Resultados: Ver.XXUIUXX.evento.==.Pulsación botón registro en Historial.XXUIUXX" +
									".origen.==.Historial.XXUIUXX" +
									".condicion.==." + cli.g.url_codificar("(rowid=\'" + rsRegVis.getString(rsRegVis.getColumnIndex("reg_id")) + "\')") + ".XXUIUXX" +
									".reg_pre.==." + cli.g.jsp(registro_nombre) + ".XXUIUXX" +
									".tabla_id.==." + rsRegVis.getString(rsRegVis.getColumnIndex("tabla_id")) + ".XXUIUXX" +
									".tabla_pre.==." + cli.g.jsp(tabla_nombre) + ".XXUIUXX" +
									".donde.==." + p.donde + "\")'>" +
									"<table align='center'  style='width:100%'><tr><td class='b_interior_bl' align='center'><font color='yellow'>" + a + ":</font> " + b + "</td></tr></table></td>");

							boton_creado=true;
							tengo_regs=1;

						}
					}
				}
				// Any row that produced no button is deleted, whether its table is gone or its
				// record no longer resolves. The history therefore cleans itself each time it is
				// shown.
				if (!boton_creado) {
					sql = "DELETE FROM reg_visitados" +
							" WHERE (rowid='"+ rsRegVis.getString(rsRegVis.getColumnIndex("jesusid")) + "')";
					D.debug(p.ci(),"#historial","Borrando registro inexistente. <b>Tabla ID:</b> " +
							rsRegVis.getString(rsRegVis.getColumnIndex("tabla_id")) + ". <b>SQL:</b> "+sql);
					Ser.bd_sys.sql(p.c(),sql);
				}
			}
			rsRegVis.close();

			// When no button was built, the screen holds only the header and the delete button.
			if (tengo_regs!=0) {

				tabla_html = cli.g.tabla_html_botones(p.c(),
						97, boton, cli.g.tabla_columnas(p.c()),
						5, "");

				pantalla += tabla_html;

			}
		} catch(Exception e) {
			// On an exception the error is reported through D.error_Exception, and whatever part
			// of the screen was already built is returned.
			D.error_Exception(p.c(), e, false);
		}

		return pantalla;
	}
}
