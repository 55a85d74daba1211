/*
 * Builds the advanced-search screen, where a user assembles a modular search condition one field
 * clause at a time, saves it under a name in the busquedas table, recolours, deletes or runs it.
 * The condition text lives in the static Cli.condicion_modular and the selected saved row's id in
 * Cli.condicion_modular_id. guardar_condicion_modular appends clauses to that text and reads the
 * request values posted by the inline script. pantalla_condicion_modular renders the HTML and
 * embeds the script from pantalla_condicion_modular_javascript. busqueda_filtro runs a condition
 * or asks for values by counting its #usuario# placeholders. SpecialAdapter2 supplies autocomplete
 * suggestions chosen by Ser.sugerencias_situacion.
 */
package com.selvaria.easy_database;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Filtro {
    public static Activity activity;
	static String html;
	public ArrayList<String> sugerencias = new ArrayList<>();
	static String tablas = "";

    /**
     * One shared P instance that the adapter and its filter hand to every helper call, because
     * neither of them receives a P of its own.
     */
    public static P filter_p = new P();

	/**
	 * Turns null into an empty string and HTML-encodes anything else, so a saved name containing <
	 * or ' shows as literal text inside the generated markup.
	 */
	private static String html_texto(String texto) {
		return texto == null ? "" : TextUtils.htmlEncode(texto);
	}
	/**
	 * Backslashes are doubled before quotes get their backslash; in the other order the backslash
	 * added before each quote would be doubled too. The result is then HTML-encoded because it
	 * sits in a double-quoted JS string inside a single-quoted onClick attribute. For example a"b
	 * becomes a\"b and then a\&quot;b, which the browser decodes back to a\"b before the script
	 * runs.
	 */
	private static String html_js_texto(String texto) {
		String s = texto == null ? "" : texto.replace("\\", "\\\\").replace("\"", "\\\"");
		return html_texto(s);
	}
	/**
	 * Adapter that shows suggestion strings in single TextView rows. Its filter rebuilds the whole
	 * list on every query from the database or from the stored word history.
	 */
	public static class SpecialAdapter2 extends BaseAdapter implements Filterable {
		private int layoutResource;
		private List<String> originalItems;
		private List<String> filteredItems;

		/**
		 * The displayed list starts as a copy of the supplied items, so every item shows before
		 * the first filtering.
		 */
		public SpecialAdapter2(int layoutResource, ArrayList<String> items) {
            filter_p.donde("Filtro (SpecialAdapter2)");
			this.layoutResource = layoutResource;
			this.originalItems = items;
			this.filteredItems = new ArrayList<>(originalItems);
		}

		@Override
		public int getCount() {
			// Reports zero rows while filteredItems is null, so the list view never calls getItem
			// on a missing list.
			return filteredItems != null ? filteredItems.size() : 0;
		}

		@Override
		public String getItem(int position) {
			return filteredItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflater comes from the shared Ser.contexto rather than from the parent view's
			// context.
			LayoutInflater inflater = (LayoutInflater) Ser.contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String item = getItem(position);
			// A recycled row is reused as it is, and a new row is inflated only when the list view
			// offers none.
			if (convertView == null) {
				convertView = inflater.inflate(layoutResource, parent, false);
			}
			// The layout's root view must itself be a TextView; any other root makes this cast
			// throw ClassCastException.
			TextView itemTextView = (TextView) convertView;
			itemTextView.setText(item);
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// The filter keeps no state of its own, so returning a fresh instance on each call is
			// enough.
			return new SpecialFilter();
		}

		private class SpecialFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults filterResults = new FilterResults();
				// A null query becomes empty, so the SQL pattern turns into '%' and matches every
				// name, and startsWith("") accepts every history word.
				if (constraint == null) {
					constraint = "";
				}

				// When sugerencias_situacion matches neither mode below, this list stays empty and
				// the adapter shows nothing.
				ArrayList<String> temp_filteredItems = new ArrayList<>();

                // Saved-search mode: distinct names of saved searches, sorted case-insensitively,
                // capped at 30 rows.
                if (Ser.sugerencias_situacion.equals("busqueda_guardar")) {
                    // The typed text goes through BD.BDst before it is placed inside the quoted
                    // LIKE pattern. The trailing % makes it a prefix match, so typing "ve" matches
                    // names that begin with "ve".
                    String sql = "SELECT DISTINCT presentador FROM busquedas "
                            + "WHERE (presentador LIKE '" + BD.BDst(filter_p, constraint.toString()) + "%') "
                            + "ORDER BY presentador COLLATE NOCASE "
                            + "LIMIT 30";

                    Cursor c = Ser.bd.sql_res(filter_p, sql);
                    if (c.getCount() > 0) {
                        while (c.moveToNext()) {
                            String presentador = c.getString(c.getColumnIndex("presentador"));
                            // Rows with an empty name are skipped so the list never shows a blank
                            // suggestion.
                            if (! presentador.equals("")) {
                                temp_filteredItems.add(presentador);
                            }
                        }
                    }
                    c.close();
                }

				// History mode reads the words stored under the "historial" key instead of
				// querying the database.
				if (Ser.sugerencias_situacion.equals("historial_palabras")) {
					String historial = G.memo("historial");
					if (! historial.equals("")) {
						// Drops the first four characters and then splits on ####. A stored value
						// such as "####uno####dos" becomes "uno####dos" and yields the words uno
						// and dos.
						historial = historial.substring(4);
						String[] splitted = historial.split("####");
						for (String item : splitted) {
							// The history match is a case-sensitive prefix test, unlike the SQL
							// branch, where SQLite's LIKE ignores ASCII case.
							if (item.startsWith(constraint.toString())) {
								temp_filteredItems.add(item);
							}
						}
					}
					// Natural String order is case-sensitive, so uppercase words sort before
					// lowercase ones.
					Collections.sort(temp_filteredItems);
				}
				filterResults.values = temp_filteredItems;
				filterResults.count = temp_filteredItems.size();

				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				// Returns focus to the shared input field each time results arrive, so the user
				// keeps typing in it.
				Ser.input.requestFocus();
				// Replaces the displayed list with the freshly computed one before the adapter is
				// notified.
				filteredItems = (List<String>) filterResults.values;
				if (filterResults.count > 0) {
					notifyDataSetChanged();
				} else {
					// An empty result invalidates the data set instead of signalling a normal
					// change.
					notifyDataSetInvalidated();
					// The "no suggestions" message appears only for an empty query, which means no
					// suggestions exist at all, not merely none that match the typed text.
					if (constraint != null && constraint.length() == 0 ) {
						G.mensaje_corto(filter_p, G.lg(filter_p, "Sugerencias_no_hay"));
					}
				}
			}
		}
	}

	/**
	 * Handles the name the user typed for a new saved search. An empty name does nothing. If a
	 * saved search already has that name, the page shows a message. Otherwise the script's nombre
	 * variable is set and guardar_condi("nueva") runs again; with nombre now filled in, it posts
	 * 'Guardar condicion modular' instead of asking for a name.
	 */
	void busqueda_avanzada_nombre(P p) {
		p.donde("Filtro (busqueda_avanzada_nombre)");
		Cli c = Ser.cli[p.pd.cid];

		String nombre = G.valor(p.c(), "nombre");
	    D.debug(p.ci(), "#ban", "<u>ENTRANDO</u>. <b>Nombre:</b> "+nombre);

		if (! nombre.equals("")) {
			Cursor row;
			boolean existe = false;
			String sql = "SELECT * FROM busquedas "
					+ "WHERE (presentador='" + BD.BDst(p.c(), nombre) + "')";
			row = Ser.bd.sql_res(p.c(), sql);
			// The loop only records whether at least one row exists; the column values are never
			// read.
			while (row.moveToNext()) {
				existe = true;
			}
			row.close();
			D.debug(p.ci(), "", "<b>¿Existe la búsqueda?</b> "+existe
	                +". <b>Mirar si el nombre existe:</b> "+sql);

			if (existe) {
				// The name is HTML-encoded before it joins the message, and the whole message then
				// passes through G.js before it is placed in the single-quoted JS argument.
				AA.aa.jrun(p.c(), "dialogo_mensaje_mostrar('"+G.js("<b>"+html_texto(nombre)+"</b>: "+G.lg(p.c(), "Existe_ya"))+"');");
			} else {
				AA.aa.jrun(p.c(), "nombre = '"+G.js(nombre)+"';guardar_condi(\"nueva\")");
			}
		}
	}

	/**
	 * Chooses how to run the current modular condition based on how many #usuario# placeholders it
	 * holds. With none, the search runs at once. With an empty valor, or with any count other than
	 * one, a screen asks the user for values. With exactly one placeholder and a non-empty valor,
	 * that value fills slot 0 and is added to history before the search runs. For example, two
	 * placeholders always lead to the value screen, even when valor is given.
	 */
	String busqueda_filtro(P p, String valor) {
		p.donde("Filtro (busqueda_filtro)");
		Cli c = Ser.cli[p.pd.cid];
		int ocurrencias;
		String html = "";

		try {
			ocurrencias = G.cantidad_ocurrencias(p.c(), Cli.condicion_modular, "#usuario#");
			D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Condición modular:</b> "+Cli.condicion_modular
					+". <b>Ocurrencias:</b> "+ocurrencias);

			if (ocurrencias == 0) {
				D.debug(p.ci(), "", "No hay que pedir ningún valor al usuario");
				Condicion condicion = new Condicion();
		        // The search helper is given the condition through c.res_aux_condi, so it must be
		        // set before buscar_en_una_tabla2 is called.
		        c.res_aux_condi = Cli.condicion_modular;
				html = new Buscar().buscar_en_una_tabla2(p.c());
			} else if (valor.equals("") || ocurrencias != 1) {
				D.debug(p.ci(), "","Hay que pedir más de un valor al usuario");
				html = new Pantallas().pantalla_boton_custom_pre(p.c());
			} else {
				Cli.valores_condis_modulares[0] = valor;
				new Historial().historial_meter(p.c(), valor);
				html = new Buscar().buscar_en_una_tabla2(p.c());
			}
		} catch (Exception e) {
			// Any failure, including one in the search helpers, becomes the returned error HTML
			// instead of propagating.
			html = D.error_Exception(p.ci(), e, "Error búsqueda filtro");
		}//try

		return html;
	} //busqueda_filtro()

	/**
	 * Deletes the saved search whose id is in Cli.condicion_modular_id, then returns the page
	 * produced by a request for the "Pantalla buscador" screen.
	 */
	String filtro_borrar(P p) {
		p.donde("Filtro (filtro_borrar)");
		Cli c = Ser.cli[p.pd.cid];

		String sql = "DELETE FROM busquedas "
				+ "WHERE (_id='"+Cli.condicion_modular_id+"')";
		D.debug(p.ci(), "#fb", "<b>SQL:</b> "+sql);
		Ser.bd.sql(p.c(), sql);

		// Request variables are key.==.value pairs joined by .XXUIUXX., the same form the
		// generated onClick handlers use.
		p.pd.variables = "peticion.==.Pantalla buscador.XXUIUXX.donde.==."+p.donde;
		return new SO().peticion(p.c());
	} //filtro_borrar()

	/**
	 * Stores the clause posted by guardar_condi, then either updates the current saved search or
	 * inserts a new one under the given name. The clause is appended to the in-memory condition
	 * before the save, so a save with no field selected just stores the condition as it already
	 * stands.
	 */
	void guardar_condicion_modular(P p) {
		p.donde("Filtro (guardar_condicion_modular)");
		Cli c = Ser.cli[p.pd.cid];

		//Extraer valores del formulario
		String campo = G.valor(p.c(), "campo");
		// Condition and id arrive URL-encoded, so they are decoded before being compared with the
		// option values from the form.
		String condicion = G.url_decodificar(G.valor(p.c(), "condi"));
		String condi_id = G.url_decodificar(G.valor(p.c(), "condi_id"));
		String modo = G.valor(p.c(), "modo");
		String nombre = G.valor(p.c(), "nombre");
		String valor = G.valor(p.c(), "valor");
        D.debug(p.ci(), "#cmg #je3", "<u>ENTRANDO</u>. <b>Modo:</b> "+modo
                +". <b>Nombre:</b> "+nombre
                +". <b>Campo:</b> "+campo
                +". <b>Condición:</b> "+condicion
                +". <b>Valor:</b> "+valor
                );

		//Pulir la condición
		String condi = "";
		// Without a chosen field no clause is built, and Cli.condicion_modular is left untouched.
		if (! campo.equals("")) {
			String wp = "";

			//Contiene / no contiene: comodín % a ambos lados del valor
			if (condicion.equals(" like ") || condicion.equals(" not like ")) {
				// The text options ' like ' and ' not like ' include their surrounding spaces, so
				// these exact comparisons depend on the option values in the form.
				wp = "%";
			}
			// ws starts as a copy of wp, so a like or not like clause gets % on both sides of the
			// value.
			String ws = wp;

			//Comienza por: comodín % solo al final del valor
			if (condicion.equals("comienza_por")) {
				// A begins-with clause gets % only after the value.
				wp = "";
				ws = "%";
				condicion = "comienza_por";
			}

			//Con < y > el valor va sin las marcas XXX
			String interro = "XXX";
			// trim is needed because the number and date options are ' > ' and ' < ' with spaces.
			// = and != keep the XXX markers; only < and > drop them.
			if (condicion.trim().equals("<") || condicion.trim().equals(">")) {
				interro = "";
			}

			//Condi
			if (Cli.condicion_modular.equals("")) {
				// The first clause starts with *. For field 3 and ' like ', it reads *3#separa#
				// like #separa#XXX%V%XXX, where V is what BD.BDst returns for the value.
				condi = "*"+campo
						+"#separa#"+condicion
						+"#separa#"+interro
						+wp+BD.BDst(p.c(), valor)+ws
						+interro;
                Cli.condicion_modular = condi;
			} else {
				// Later clauses are joined with #YcondiY#; a > clause on field 7 adds
				// #YcondiY#7#separa# > #separa#V with no XXX markers.
				condi = "#YcondiY#"+campo
						+"#separa#"+condicion
						+"#separa#"+interro
						+wp+BD.BDst(p.c(), valor)+ws
						+interro;
                Cli.condicion_modular += condi;
			}
		}//if campo != ""

        D.debug(p.ci(), "#cmg #je3", "<b>Condi:</b> "+condi);

		//Bifurcación
		if (modo.equals("existente")) {
			// The whole accumulated condition overwrites the stored one for the current row, and
			// the request then switches to the search screen.
			String sql = "UPDATE busquedas SET condicion='"+BD.BDst(p.c(), Cli.condicion_modular)+"' WHERE (_id='"+Cli.condicion_modular_id+"')";
            D.debug(p.ci(), "#je3", "<b>UPDATE</b>. <b>SQL:</b> "+sql);
			Ser.bd.sql(p.c(), sql);

			p.pd.variables = "peticion.==.Pantalla buscador.XXUIUXX.donde.==."+p.donde;
			new SO().peticion(p.c());
		} else {
			//Nueva
			Ser.sugerencias_situacion = "busqueda_guardar";

			// The new-search path first sets sugerencias_situacion to busqueda_guardar, so
			// SpecialAdapter2's later filtering suggests saved search names.
			Cursor row;
			boolean existe = false;
			String sql = "SELECT * FROM busquedas "
					+ "WHERE (presentador='" + BD.BDst(p.c(), nombre) + "')";
			row = Ser.bd.sql_res(p.c(), sql);
			while (row.moveToNext()) {
				existe = true;
			}
            D.debug(p.ci(), "", "<b>¿Existe la búsqueda?</b> "+existe
                    +". <b>Mirar si el nombre existe:</b> "+sql);

			// A new row is inserted only when no saved search uses this exact name, with tipo
			// 'buscador', the current table id and the accumulated condition; the other text
			// columns stay empty.
			if (! existe) {
				String BD_nombre = BD.BDst(p.c(), nombre);
				String BD_tabla = c.res_aux_tabla_id;
				sql = "INSERT INTO busquedas "
						+ "(enter, presentador, tipo, explica, tablas, campos, condicion) "
						+ "VALUES ('', '"+ BD_nombre +"', 'buscador', '', '"+ BD_tabla +"', '', '"+BD.BDst(p.c(), Cli.condicion_modular)+"')";
				D.debug(p.ci(), "#je3", "<b>Insertar</b>. <b>SQL:</b> "+sql);
				Ser.bd.sql(p.c(), sql);

				p.pd.variables = "peticion.==.Pantalla buscador.XXUIUXX.donde.==."+p.donde;

				new SO().peticion(p.c());
			} else {
				// A duplicate name shows the same "already exists" message as
				// busqueda_avanzada_nombre and saves nothing.
				AA.aa.jrun(p.c(), "dialogo_mensaje_mostrar('"+G.js("<b>"+html_texto(nombre)+"</b>: "+G.lg(p.c(), "Existe_ya"))+"');");
			}
			// This cursor stays open across the insert and is closed only after either branch has
			// finished.
			row.close();
		}
	}


	/**
	 * Builds the whole advanced-search page. First it saves any colour posted by the picker, then
	 * it loads the current saved search's name and colour. Next it either offers a button per
	 * table or falls through to the condition form for one table. A single call can do both steps,
	 * because having exactly one table switches c.operacion to una_tabla before the form block is
	 * checked.
	 */
	String pantalla_condicion_modular(P p) {
		p.donde("Filtro (pantalla_condicion_modular)");
		Cli c = Ser.cli[p.pd.cid];

		// The web client gets no width attribute on the button tables; every other client gets
		// width 100%.
		String width = " width='100%'";
		if (p.pd.cliente.equals("Cliente web")) {
			width = "";
		}

		String color_fondo = G.valor(p.c(), "color_fondo");

        D.debug(p.ci(), "#cm11", "<u>ENTRANDO</u>. <b>Condición modular:</b> "+Cli.condicion_modular
                +". <b>Condición modular ID:</b> "+Cli.condicion_modular_id
                +". <b>Color fondo:</b> "+color_fondo
                +". <b>Operacion:</b> "+c.operacion);

		if (color_fondo == null || color_fondo.equals("")) {
			//Aún no hay color seleccionado
		} else {
			// The colour picker posts color_fondo back to this screen, and it is saved here to the
			// current row before the row is read again below.
			String sql = "UPDATE busquedas SET color_fondo='"+BD.BDst(p.c(), color_fondo)+"' WHERE (_id='"+Cli.condicion_modular_id+"')";
			Ser.bd.sql(p.c(), sql);
            D.debug(p.ci(), "#color", "<b>Color UPDATE:</b> "+sql);
		} //if (color_fondo == null || color_fondo.equals("")) {

		String presentador = "";
		// With no saved search selected, presentador stays empty and color_fondo keeps whatever
		// the request carried, which may be empty.
		if (! Cli.condicion_modular_id.equals("")) {
			String sql = "SELECT * FROM busquedas WHERE (_id='"+Cli.condicion_modular_id+"')";
			Cursor cursor = Ser.bd.sql_res(p.c(), sql);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				presentador = cursor.getString(cursor.getColumnIndex("presentador"));
				color_fondo = cursor.getString(cursor.getColumnIndex("color_fondo"));
				// A saved search with no stored colour is shown with the default #007300.
				if ("".equals(color_fondo)) {
					color_fondo = "#007300";
				}
			}
			cursor.close();
		} //if (! Cli.condicion_modular_id.equals("")) {

		String presentador_html = "";
		if (! presentador.equals("")) {
			// When a saved search is loaded, its name appears in blue under the page title.
			presentador_html = "<br><font color='#0000ff'>"+html_texto(presentador)+"</font>";
		}

		String html;
		try {
			html = new Pantallas().cabecera(p.c(), G.lg(p.c(), "Buscar_avanzado") + presentador_html, true) +
				pantalla_condicion_modular_javascript(p.c()) +
				"<div id='div1'>";

			if (c.operacion.equals("varias_tablas")) {
				Cursor total_tablas = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas "
						+ "ORDER BY presentador");
				int tablas_disponibles = total_tablas.getCount();
				int aux = total_tablas.getCount();
				String texto = ""+aux;
				D.debug(p.ci(), "", "<b>Tablas disponibles:</b> "+texto);

				total_tablas.close();

				// With two or more tables, the user picks one from a grid of buttons. Zero or one
				// table falls through to the else branch.
				if (tablas_disponibles > 1) {
					//Si hay más de una tabla. Pedir tabla
					html += "<br><b><div align='center'>"+G.lg(p.c(), "Buscar_en_tabla")+":</div></b>\n";

					ArrayList<String> lista = new ArrayList<>();
					D.debug(p.ci(), "", "<b>Abrir base datos 2.</b>");

					Cursor cursor = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");

					while (cursor.moveToNext()) {
						// Tables without a colour use the b_tablas class. A coloured table uses a
						// plain boton class with that background and the text colour from
						// G.color_invertir.
						String clase = "boton b_tablas";
						String color_fondo_tabla = cursor.getString(cursor.getColumnIndex("color_fondo"));

						String html_fondo = "";
						String html_color = "";
						if (! color_fondo_tabla.equals("")) {
							clase = "boton";
							html_fondo = "bgcolor='"+html_texto(color_fondo_tabla)+"' ";
							String invertido = G.color_invertir(p.c(), color_fondo_tabla);
							html_color = "style='color:"+ invertido +"' ";
						}

						// Each button sends a "Pantalla condicion modular" request carrying the
						// table id and name. The name is escaped by html_js_texto because it sits
						// in a double-quoted JS string inside a single-quoted attribute.
						String html1 = "<td valign='middle' class='"+clase+"' "+html_fondo+"onClick='"
								+"peticion(\"Pantalla condicion modular"
								+".XXUIUXX.evento.==.Pulsación botón tabla"
								+html_js_texto(cursor.getString(cursor.getColumnIndex("presentador")))
								+".XXUIUXX.tabla_id.==."
								+cursor.getString(cursor.getColumnIndex("tabla_id"))
								+".XXUIUXX.tabla_pre.==."
								+html_js_texto(cursor.getString(cursor.getColumnIndex("presentador")))
								+".XXUIUXX.donde.==."+p.donde+"\")'>"
								+"<table align='center' "+width+"><tr><td align='center' width='"+G.letra_nu(1.6)+"' valign='middle'>"
								+"<img src='graficos/tabla.png' width='"+G.letra_nu(1.2)+"'></td>"
								+"<td class='b_interior_bl' align='center' width='100%' "+html_color+">"
								+html_texto(cursor.getString(cursor.getColumnIndex("presentador")))+"</td></tr></table>\n"
								+"</td>\n";
						lista.add(html1);
					} //while
					cursor.close();

					html += G.tabla_html_botones(p.c(), 0, lista, G.tabla_columnas(p.c()), 5, "Tablas disponibles");
				} else {
					// With exactly one table, it is chosen automatically. With none, moveToFirst
					// fails, c.operacion keeps its value and the form below is not drawn.
					Cursor tabla = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas");
					if (tabla.moveToFirst()) {
						c.res_aux_tabla_id = tabla.getString(tabla.getColumnIndex("tabla_id"));
						c.res_aux_tabla_pre = tabla.getString(tabla.getColumnIndex("presentador"));
						// Switching the mode here makes the una_tabla block below run in this same
						// call.
						c.operacion = "una_tabla";
					}
					tabla.close();
				}
			} //if (c.operacion.equals("varias_tablas"))

			if (c.operacion.equals("una_tabla")) {
				D.debug(p.ci(), "", "Una tabla. <b>c.res_aux_tabla_id:</b> "+c.res_aux_tabla_id);

				Condicion condicion = new Condicion();
				String style_cabecera = "";

				// When a condition already exists, the add form starts hidden and the current
				// clauses are listed in readable form instead. The script's inicio then shows the
				// button set.
				if (! Cli.condicion_modular.equals("")) {
					style_cabecera = " style='display:none'";
					//Escribir la tabla
					html += "<table align='center' cellpadding='11'><tr>"+
							"\n<td>"+G.lg(p.c(), "tabla")+":</td>"+
							"<td><b>"+c.res_aux_tabla_pre+"</b></td></tr></table>\n";

					//Escribir las condiciones
					html += "<table align='center'>\n"
							+ condicion.modulos_a_condi_legible(p.c(), c.res_aux_tabla_id, Cli.condicion_modular_id, Cli.condicion_modular)
							+"</table><br>\n";
				} //if (! Cli.condicion_modular.equals("")) {

				// The form's id tabla_formulario is what anadir_condicion shows again when the
				// user wants another clause.
				html += "<table id='tabla_formulario'"+style_cabecera+" align='center' cellspacing='15px'>\n"+
						"<tr><td>"+G.lg(p.c(), "tabla")+":</td>"+
						"<td><b>"+c.res_aux_tabla_pre+"</b></td></tr>\n"+
						"<tr><td>"+G.lg(p.c(), "Campo")+":</td>\n"+
						"<td><select id='campo' onChange='eval(document.getElementById(\"javascript_local\").innerHTML);campo_escogido(this)'>"+
						"<option value=''></option>";

				//Campos
				String campo_id = Ser.tb.tabla_hal_es(p.c(), c.res_aux_tabla_id);
				// Each table has its own field-description table; only fields with a name and
				// usar='true' become options.
				String sql = "SELECT * FROM tabla_"+c.res_aux_tabla_id+"_des "
						+ "WHERE (presentador!='') "
						+ "AND (usar='true') "
						+ "ORDER BY presentador COLLATE NOCASE";

				Cursor row = Ser.bd.sql_res(p.c(), sql);
				while (row.moveToNext()) {
					//Campos volcados
					String tipo = row.getString(row.getColumnIndex("tipo"));
					D.debug(p.ci(), "#tipo", "Tipo: "+tipo);

					// Each option value is id,tipo,name joined by commas. The script splits on ','
					// and reads cachos[0] as the field and cachos[1] as the type, which decides
					// the condition row to show.
					html += "<option value='"+row.getString(row.getColumnIndex(campo_id))+","+tipo+","+html_texto(row.getString(row.getColumnIndex("presentador")))+"'>"+
							html_texto(row.getString(row.getColumnIndex("presentador")))+"</option>";
				}
				// Below the field select, the form has one condition row each for text, number and
				// date fields. Only one of them is made visible by campo_escogido. Their option
				// values are the exact strings guardar_condicion_modular compares against.
				row.close();

				//Escribir campos
				html += "</select></td>\n</tr>\n"+
					//Si es un campo de tipo texto
					"<tr id='tr_campo_texto' style='display:none'><td>"+
					G.lg(p.c(), "Condicion")+":<br>(<b><i>"+G.lg(p.c(), "texto")+"</b></i>)</td><td>\n"+
					"<select id='condicion_texto' onChange='eval(document.getElementById(\"javascript_local\").innerHTML);condicion_escogida_texto()'>\n"+
					"<option value=''></option>\n"+
					"<option value=' like '>"+G.lg(p.c(), "contiene")+"</option>\n"+
					"<option value=' not like '>"+G.lg(p.c(), "contiene_no")+"</option>\n"+
					"<option value='='>"+G.lg(p.c(), "igual_a")+"</option>\n"+
					"<option value='!='>"+G.lg(p.c(), "distinto_de")+"</option>\n"+
					"<option value='comienza_por'>"+G.lg(p.c(), "comienza_por")+"</option>\n"+
					"</select></td></tr>\n"+
					//Si es un campo de número o lógico
					"<tr id='tr_campo_numero' style='display:none'><td>"+
					G.lg(p.c(), "Condicion")+":<br>(<b><i>"+G.lg(p.c(), "Numero")+"</b></i>)</td><td>\n"+
					"<select id='condicion_numero' onChange='condicion_escogida_numero()'>\n"+
					"<option value=''></option>\n"+
					"<option value='='>"+G.lg(p.c(), "igual_a")+"</option>\n"+
					"<option value='!='>"+G.lg(p.c(), "distinto_de")+"</option>\n"+
					"<option value=' > '>"+G.lg(p.c(), "mayor_que")+"</option>\n"+
					"<option value=' < '>"+G.lg(p.c(), "menor_que")+"</option>\n"+
					"</select></td></tr>\n"+
					//Si es un campo de fecha
					"<tr id='tr_campo_fecha' style='display:none'><td>"+
					G.lg(p.c(), "Condicion")+":<br>(<b><i>"+G.lg(p.c(), "fecha")+"</b></i>)</td><td>\n"+
					"<select id='condicion_fecha' onChange='condicion_escogida_fecha()'>\n"+
					"<option value=''>&nbsp;</option>\n"+
					"<option value='='>"+G.lg(p.c(), "igual_a")+"</option>\n"+
					"<option value='!='>"+G.lg(p.c(), "distinto_de")+"</option>\n"+
					"<option value=' > '>"+G.lg(p.c(), "mayor_que")+"</option>\n"+
					"<option value=' < '>"+G.lg(p.c(), "menor_que")+"</option>\n"+
					"</select></td></tr>\n"+
					//Forma
					"<tr id='tr_forma' style='display:none'><td></td><td>\n"+
					"<select id='condicion_forma' onChange='forma_escogida()'>\n"+
					"<option value='valor'>"+G.lg(p.c(), "Valor")+"</option>\n"+
					"<option value='usuario'>"+G.lg(p.c(), "Pedir_usuario")+"</option>\n"+
					"</select></td></tr>\n"+
					//Valor texto
					"<tr id='tr_valor_texto' style='display:none'><td>"+
					G.lg(p.c(), "Valor")+":</td><td>\n"+
					"<input id='valor_texto' type='text' size='10'>\n"+
					"</td></tr>\n"+
					//Valor número
					"<tr id='tr_valor_numero' style='display:none'><td>"+
					G.lg(p.c(), "Valor")+":</td><td>\n"+
					"<input id='valor_numero' type='number' style='width: 8em;'>\n"+
					"</td></tr>\n"+
					//Valor fecha
					"<tr id='tr_valor_fecha' style='display:none'><td>"+
					G.lg(p.c(), "Valor")+":</td><td align='left'>\n"+
					"<span id='span_fecha'></span>\n"+
					"<input type='hidden' id='valor_fecha'><br>\n"+
					"<button id='valor_visible' onClick='seleccionar_fecha(\"filtro\")'>\n"+
					G.lg(p.c(), "Seleccionar")+"</button>\n"+
					"</td></tr>"+
					"</table>"+
					"<table align='center' cellspacing='10'><tr id='tr_boton_anadir' style='display:none'>\n"+
					"<td></td>"+
					"</tr> </table>\n"+
					//calendario
					"<table width='100%' id='calendario' class='invisible'><tr>\n"+
					"<td width='6%'></td>\n"+
					"<td align='center'><div id='calendario_in' class='modal_calendario'>"+
					Fecha.calendario_plantilla(p.c(), "filtro")+
					"</div></td>\n<td width='6%'></td>\n</tr></table>\n";

				// Closes div1, the container whose contents div_poner can replace from script.
				html += "</div>"; //div1

				// First button set, inside span botones, shown by inicio when a condition exists:
				// search, add a clause, save as new and, for a saved search, delete.
				ArrayList<String> lista = new ArrayList<>();
				lista.add("<td valign='middle' class='boton b_azul' onClick='buscar()'>"+
						"<table align='center'><tr><td align='center' width='"+G.letra_nu(1.4)+"'>"+
						"<img src='graficos/lupa_blanca.png' width='"+G.letra_nu(1.2)+"'></td>"+
						"<td class='b_interior_bl' align='center'>"+G.lg(p.c(), "Buscar")+"</td></tr></table></td>\n\n");

				lista.add("<td valign='middle' class='boton b_azul' onClick='anadir_condicion()'>"+
						"<table align='center'><tr><td align='center' width='"+G.letra_nu(1.5)+"'>"+
						"<img src='graficos/plus.png' width='"+G.letra_nu(1.3)+"'></td>"+
						"<td class='b_interior_bl' align='center'>"+G.lg(p.c(), "Anadir")+"</td></tr></table></td>\n\n");

				lista.add("<td valign='middle' class='boton b_azul' "+
						"onClick='eval(document.getElementById(\"javascript_local\").innerHTML);guardar_condi(\"nueva\")'>"+
						"<table align='center'><tr><td align='center' width='"+G.letra_nu(2.6)+"'>"+
						"<img src='graficos/plus.png' width='"+G.letra_nu(1.2)+"'>"+
						"<img src='graficos/guardar.png' width='"+G.letra_nu(1.2)+"'></td>"+
						"<td class='b_interior_bl' align='center'>&nbsp;&nbsp;"+G.lg(p.c(), "guardar")+"</td></tr></table></td>\n");

				// The delete button appears only when a saved search is selected. The name is
				// encoded twice: the browser decodes the attribute once, so the script still
				// receives entities, for example &lt; instead of <.
				if (Cli.condicion_modular_id .equals("") == false) {
					//No es una búsqueda nueva
					lista.add("<td valign='middle' class='boton b_negro' "+
									"onClick='dialogo_confirmar_mostrar(\"Busqueda borrar\", \""
									+G.lg(p.c(), "Busqueda_borrar")+"<br><br><b>"+html_texto(html_texto(presentador))+"</b>\", \"\", \"\")'>"+
									"<table align='center'><tr><td align='center' width='"+G.letra_nu(1.6)+"'>"+
									"<img src='graficos/delete_rojo.png' width='"+G.letra_nu(1.4)+"'></td>"+
									"<td class='b_interior_bl' align='center'>"+G.lg(p.c(), "borrar")+"</td></tr></table></td>");
				}

				// The span stays hidden until the script's inicio reveals it.
				html += "<span id='botones' style='display:none'>";
				html += G.tabla_html_botones(p.c(), 0, lista, 2, G.letra_nu(0.4), "");

				//Pedir color
				String color = "boton b_tablas";
                D.debug(p.ci(), "#color", "<b>Color fondo:</b> "+color_fondo);

				String html_color = "";
				String html_aux = "";
				// Same colour rule as the table buttons. An empty colour keeps the b_tablas look.
				if (! color_fondo.equals("")) {
					color = "boton";
					html_color = "bgcolor='"+html_texto(color_fondo)+"' ";
					String invertido = G.color_invertir(p.c(), color_fondo);
					html_aux = " style='color:"+ invertido +"'";
				}

				// Clicking the swatch triggers the hidden colour input. Its change calls
				// color_fijar, which posts the colour back to this screen to be saved.
				html += "<br><br><br>" +
					"<table align='center' style='cursor:pointer' cellspacing='5px' "+
					"onClick='color()'><tr>" +
					"<td style='vertical-align: middle;'>" +
					"<img src='graficos/paleta_colores.png' width='"+G.letra_nu(3.6)+"'>" +
					"</td>" +
					"<td valign='middle' class='"+color+"' "+html_color+">"+
						"<table align='center' style='table-layout:fixed;word-wrap:break-word;'><tr>" +
						"<td align='center' valign='middle' width='"+G.letra_nu(1.5)+"'><img src='graficos/tabla.png' width='"+G.letra_nu(1.2)+"'></td>"+
						"<td class='b_interior_bl' align='center'"+html_aux+">"+
						html_texto(presentador)+"</td></tr>"+
						"</table>" +
					"</td>" +
					"</tr></table>" +
					"<input id='paleta_input' type='color' value='"+html_texto(color_fondo)+"' style='visibility:hidden'"+
					"onChange='color_fijar(this)'>"+
					"</span>";

				// The list is reused for the second button set, botones_simples, which
				// forma_escogida reveals once a condition form is in use.
				lista.clear();
				lista.add("<td valign='middle' class='boton b_azul' onClick='buscar()'>"+
						"<table align='center'><tr><td align='center' width='"+G.letra_nu(1.6)+"'>"+
						"<img src='graficos/lupa_blanca.png' width='"+G.letra_nu(1.2)+"'></td>"+
						"<td class='b_interior_bl' align='center'>"+G.lg(p.c(), "Buscar")+"</td></tr></table></td>\n\n");

				// A "save to this name" button is offered only when a saved search is loaded;
				// otherwise only save-as-new is offered.
				if (! presentador.equals("")) {
					lista.add("<td valign='middle' class='boton b_azul' onClick='"
							+"eval(document.getElementById(\"javascript_local\").innerHTML);"
							+"guardar_condi(\"existente\")'>"+
							"<table align='center'><tr><td align='center' width='"+G.letra_nu(1.6)+"'>"+
							"<img src='graficos/guardar.png' width='"+G.letra_nu(1.2)+"'></td>"+
							"<td class='b_interior_bl' align='center'>&nbsp;&nbsp;"+G.lg(p.c(), "guardar")+": "+
							html_texto(presentador)+"</td></tr></table></td>\n");
				}

				lista.add("<td valign='middle' class='boton b_azul' "+
						"onClick='eval(document.getElementById(\"javascript_local\").innerHTML);guardar_condi(\"nueva\")'>"+
						"<table align='center'><tr><td align='center' width='"+G.letra_nu(2.6)+"'>"+
						"<img src='graficos/plus.png' width='"+G.letra_nu(1.2)+"'>"+
						"<img src='graficos/guardar.png' width='"+G.letra_nu(1.2)+"'></td>"+
						"<td class='b_interior_bl' align='center'>&nbsp;&nbsp;"+G.lg(p.c(), "guardar")+"</td></tr></table></td>\n");

				html += "<br><span id='botones_simples' style='display:none'>";
				html += G.tabla_html_botones(p.c(), 0, lista, 2, G.letra_nu(0.4), "");
				html += "</span>";
			} //una tabla
		} catch (Exception e) {
			// On any failure the error page replaces the whole screen, and the partly built html
			// is dropped.
			return D.error_Exception(p.c(), e);
		} //try

		return html;
	} //pantalla_condicion_modular()


	/**
	 * Generates the inline script with id javascript_local, whose functions show and hide form
	 * rows by id and post requests as JSON. Several onChange handlers evaluate this script's text
	 * again before calling its functions. guardar_condi gathers the same form values as buscar,
	 * turning the value into '#usuario#' when the user form was chosen. If the global nombre is
	 * empty and the mode is not 'existente', it opens the name dialog; otherwise it posts 'Guardar
	 * condicion modular'. p.donde is embedded in every label and error call.
	 */
	static String pantalla_condicion_modular_javascript(P p) {
		p.donde("Filtro (pantalla_condicion_modular_javascript)");
		Cli c = Ser.cli[p.pd.cid];

		boolean web = false;
		if (p.pd.cliente.equals("Cliente web")) {
			web = true;
		}

		//Javascript
		String html = "<script id='javascript_local' type='text/javascript'>\n"+
			"var nombre = '';\n"+
			"function inicio() {\n\t"+
			"html_cargado('"+p.donde+"');\n";

		//Si ya tiene una búsqueda, se muestra la lista de botones
		if (! Cli.condicion_modular.equals("")) {
			// Added only when a condition already exists, so the button set appears without adding
			// a clause first.
			html += "id_ver('botones', '"+p.donde+". inicio');\n";
		}

		html += "}\n";

		// Hides the button set and reveals the form for another clause.
		html += "function anadir_condicion() {\n\t"+
			"try {\n\t\t"+
			"id_ocultar('botones');\n\t\t"+
			"id_ver('tabla_formulario', '"+p.donde+". anadir_condicion');\n"+
			"   } catch(err) {\n\t\terror(err, '"+p.donde+" anadir_condicion');\n   }\n"+
			"}\n";

		html += "function ayuda_ver() {\n\t"+
			"try {\n\t\t"+
			"document.getElementById('contenido').innerHTML = '<br>"+
			G.js_string(G.lg(p.c(), "Ayuda_bus_avanzada"))+"<br>';\n\t\t"+
			"id_ver('dialog', '"+p.donde+". ayuda_ver');\n"+
			"   } catch(err) {\n\t    error(err, '"+p.donde+" ayuda_ver');\n   }\n"+
			"}\n";

		// Posts 'Condicion modular crear' with inicio 'Si' and the clause built from the form. A
		// row counts as active when its display style is empty. campo_escogido leaves only one
		// condition row visible, so only one of the three checks sets condi, and a date field
		// takes its value from the hidden date input.
		html += "function buscar() {\n\t"+
			"try {\n\t\tvar campo = '';\n"+
			"\t\tvar condi = '';\n"+
			"\t\tvar condi_id = '';\n"+
			"\t\tvar valor = '';\n"+
			"\t\taux = id_valor('campo');\n"+
			"\t\tif (aux != '') {\n"+
			"\t\t\tcachos = aux.split(',');\n"+
			"\t\t\tcampo = cachos[0];\n"+
			"\t\t\tcampo_tipo = cachos[1];\n"+
			"\t\t\tcampo_pre = cachos[2];\n"+
			"\t\t\tcondicion_forma = id_valor('condicion_forma');\n"+
			"\t\t\tif (condicion_forma == 'valor') {\n"+
			"\t\t\t\tvalor = id_valor('valor_texto');\n"+
			"\t\t\t\tif (id_display('tr_campo_numero') == '') {\n"+
			"\t\t\t\t\tvalor = id_valor('valor_numero');\n"+
			"\t\t\t\t}\n"+
			"\t\t\t} else {\n"+
			"\t\t\t\tvalor = '#usuario#';\n"+
			"\t\t\t}\n"+
			"\t\t\tif (id_display('tr_campo_texto') == '') {\n"+
			"\t\t\t\tcondi = id_valor('condicion_texto');\n"+
			"\t\t\t\tvalor_tipo = 'texto';\n"+
			"\t\t\t}\n"+
			"\t\t\tif (id_display('tr_campo_numero') == '') {\n"+
			"\t\t\t\tcondi = id_valor('condicion_numero');\n"+
			"\t\t\t\tvalor_tipo = 'fecha';\n"+
			"\t\t\t}\n"+
			"\t\t\tif (id_display('tr_campo_fecha') == '') {\n"+
			"\t\t\t\tcondi = id_valor('condicion_fecha');\n"+
			"\t\t\t\tvalor = id_valor('valor_fecha');\n"+
			"\t\t\t\tvalor_tipo = 'fecha';\n"+
			"\t\t\t}\n"+
			"\t\t}\n"+
			"\t\tvar datos = {"+
			"\n\t\t\tpeticion:'Condicion modular crear', "+
			"\t\t\tcampo: campo, "+
			"\t\t\tcondi_id: '', "+
			"\t\t\tcondi: condi, "+
			"\t\t\tinicio: 'Si', "+
			"\t\t\tvalor: valor, "+
			"\t\t\tdonde: '"+p.donde+"'"+
			"\t\t};\n\t\tpeticion(JSON.stringify(datos));\n"+
			"   } catch(err) {\n\t    error(err, '"+p.donde+" buscar');\n   }\n"+
			"}\n";

		// Starts by showing the text condition row and hiding all the others. Then it swaps in the
		// number row for 'entero' or 'real', or the date row and date value for 'fecha'.
		html += "function campo_escogido(obj) {\n\t"+
			"try {\n\t\taux = obj.value;\n\t\t"+
			"cachos = aux.split(',');\n\t\t"+
			"id_ver('tr_campo_texto', '"+p.donde+". campo_escogido');\n\t\t"+
			"id_ocultar('tr_campo_numero');\n\t\t"+
			"id_ocultar('tr_campo_fecha');\n\t\t"+
			"id_ocultar('tr_valor_texto');\n\t\t"+
			"id_ocultar('tr_valor_numero');\n\t\t"+
			"id_ocultar('tr_valor_fecha');\n\t\t"+
			"id_ocultar('tr_forma');\n\t\t"+
			"if ((cachos[1] == 'entero') || (cachos[1] == 'real')) {"+
			"\t\t\tid_ocultar('tr_campo_texto');\n\t\t\t"+
			"id_ocultar('tr_campo_fecha');\n\t\t\t"+
			"id_ver('tr_campo_numero', '"+p.donde+". campo_escogido');\n\t\t"+
			"}\n\t\t"+
			"if (cachos[1] == 'fecha') {"+
			"\t\t\tid_ocultar('tr_campo_texto');\n\t\t\t"+
			"id_ocultar('tr_campo_numero');\n\t\t\t"+
			"id_ver('tr_campo_fecha', '"+p.donde+". campo_escogido');\n\t\t\t"+
			"id_ver('tr_valor_fecha', '"+p.donde+". campo_escogido');\n\t\t"+
			"}\n   } catch(err) {\n\t    error(err, '"+p.donde+" campo_escogido');\n   }\n"+
			"}\n";

		// Opens the browser's colour picker by clicking the hidden input.
		html += "function color() {\n\t" +
				"try {\n\t\t" +
				"obj = document.getElementById('paleta_input');\n\t\t" +
				"obj.click();\n\t" +
				"} catch(err) {\n\t\t" +
				"error(err, '"+p.donde+" color');\n" +
				"\t}\n";
		html += "}\n";

		// Sends the picked colour as color_fondo, and pantalla_condicion_modular saves it to the
		// current row.
		html += "function color_fijar(obj) {\n\t" +
				"try {\n\t\t" +
				"peticion(\"Pantalla condicion modular.XXUIUXX.evento.==.*Pulsación Color picker.XXUIUXX.color_fondo.==.\"+obj.value+\".XXUIUXX.donde.==."+p.donde+"\");" +
				"\n\t" +
				"} catch(err) {\n\t\t" +
				"error(err, '"+p.donde+" color_fijar');\n" +
				"\t}\n";
		html += "}\n";

		// Once a date condition is chosen, the choice of value or user form and the date row
		// appear.
		html += "function condicion_escogida_fecha() {\n\t"+
			"try {\n\t\taux = id_valor('condicion_fecha');\n\t\t"+
			"if (aux != '') {\n"+
			"\t\t\tid_ver('tr_forma', '"+p.donde+". condicion_escogida_fecha');\n\t\t\t"+
			"id_ver('tr_valor_fecha', '"+p.donde+". condicion_escogida_fecah');\n\t\t"+
			"}\n   } catch(err) {\n\t    error(err, '"+p.donde+" condicion_escogida_fecha');\n   }\n"+
			"}\n";

		// Text and number conditions call forma_escogida at once, so the matching value input and
		// the simple buttons appear without another change.
		html += "function condicion_escogida_texto() {\n\t"+
			"try {\n\t\taux = id_valor('condicion_texto');\n\t\tif (aux != '') {"+
			"\n\t\t\tid_ver('tr_forma', '"+p.donde+". condicion_escogida_texto');"+
			"\n\t\t\tid_ver('tr_valor_texto', '"+p.donde+". condicion_escogida_texto');"+
			"\n\t\t\tforma_escogida();"+
			"\n\t\t}\n   } catch(err) {\n\t    error(err, '"+p.donde+" condicion_escogida_texto');\n   }\n"+
			"}\n";

		html += "function condicion_escogida_numero() {\n\t"+
			"try {\n\t\taux = id_valor('condicion_numero');"+
			"\n\t\tif (aux != '') {"+
			"\n\t\t\tid_ver('tr_forma', '"+p.donde+". condicion_escogida_numero');"+
			"\n\t\t\tid_ver('tr_valor_numero', '"+p.donde+". condicion_escogida_numero');"+
			"\n\t\t\tforma_escogida();"+
			"\n\t\t}\n"+
			"   } catch(err) {\n\t    error(err, '"+p.donde+" condicion_escogida_numero');\n   }\n"+
			"}\n";

		// Replaces the contents of div1. forma_escogida then reveals botones_simples and the add
		// row. It hides the value inputs when the user form is chosen; otherwise it shows the
		// number, text or date input according to the field type.
		html += "function div_poner(que) {\n\t"+
			"try {\n\t\tdocument.getElementById('div1').innerHTML = que;\n"+
			"   } catch(err) {\n\t    error(err, '"+p.donde+" div_poner');\n   }\n"+
			"}\n";

		//Forma
		html += "function forma_escogida() {"
			+"\ttry {\n\t\tid_ver('botones_simples', '"+p.donde+". forma_escogida');"
			+"\n\t\tid_ver('tr_boton_anadir', '"+p.donde+". forma_escogida');"
			+"\n\t\taux = id_valor('condicion_forma');"
			+"\n\t\tif (aux == 'usuario') {"
			+"\t\t\tid_ocultar('tr_valor_texto');"
			+"\n\t\t\tid_ocultar('tr_valor_numero');"
			+"\n\t\t\tid_ocultar('tr_valor_fecha');"
			+"\n\t\t} else {"
			+"\n\t\t\taux = document.getElementById('campo').value;"
			+"\n\t\t\tcachos = aux.split(',');"
			+"\n\t\t\tif ((cachos[1] == 'entero') || (cachos[1] == 'real')) {"
			+"\n\t\t\t\tid_ver('tr_valor_numero', '"+p.donde+". forma_escogida');"
			+"\n\t\t\t} else {"
			+"\n\t\t\t\tid_ver('tr_valor_texto', '"+p.donde+". forma_escogida');"
			+"\n\t\t\t}"
			+"\n\t\t\tid_ocultar('tr_valor_fecha');"
			+"\n\t\t\tif (cachos[1] == 'fecha') {"
			+"\n\t\t\t\tid_ocultar('tr_valor_texto');"
			+"\n\t\t\t\tid_ver('tr_valor_fecha', '"+p.donde+". forma_escogida');"
			+"\n\t\t\t}\n\t\t}\n"
			+"   } catch(err) {\n\t    error(err, '"+p.donde+" forma_escogida');\n   }\n"
			+"}\n";

		//Guardar condicion modular
		html += "function guardar_condi(modo) {\n\t"
				+"try {\n\t\t"
				+"campo = '';\n\t\t"
				+"condi = '';\n\t\t"
				+"valor = '';\n\t\t"

				+"console.log('LOG. Console.log. Filtro (js- guardar_condi)');\t\t"

				+"aux = id_valor('campo');\n\t\t"
				+"if (aux != '') {"
				+"\n\t\t\tcachos = aux.split(',');"
				+"\n\t\t\tcampo = cachos[0];"
				+"\n\t\t\tcampo_tipo = cachos[1];"
				+"\n\t\t\tcampo_pre = cachos[2];"
				+"\n\t\t\tif (id_display('tr_campo_texto') == '') {"
				+"\n\t\t\t\tcondi = id_valor('condicion_texto');"
				+"\n\t\t\t\tvalor_tipo = 'texto';"
				+"\n\t\t\t\tvalor = id_valor('valor_texto');"
				+"\n\t\t\t}"
				+"\n\t\t\tif (id_display('tr_campo_numero') == '') {"
				+"\n\t\t\t\tcondi = id_valor('condicion_numero');"
				+"\n\t\t\t\tvalor_tipo = 'fecha';"
				+"\n\t\t\t\tvalor = id_valor('valor_numero');"
				+"\n\t\t\t}"
				+"\n\t\t\tif (id_display('tr_campo_fecha') == '') {"
				+"\n\t\t\t\tcondi = id_valor('condicion_fecha');"
				+"\n\t\t\t\tvalor_tipo = 'fecha';"
				+"\n\t\t\t\tvalor = id_valor('valor_fecha');"
				+"\n\t\t\t}"
				+"\n\t\t\tvar forma = id_valor('condicion_forma');"
				+"\n\t\t\tif (forma != 'valor') {"
				+"\n\t\t\t\tvalor = '#usuario#';"
				+"\n\t\t\t}"
				+"\n\t\t} "
				+"else {"
				+"\n\t\t\tconsole.log('LOG. Console.log. Filtro (js- guardar_condi). Campo vacío');"
				+"\n\t\t}"
				+"\n\t\tif (nombre == '' && modo != 'existente') {"
				+"\n\t\t\tdialogo_input_mostrar(\"Busqueda_avanzada_nombre\", \"\", \"\", \"\", \""+G.lg(p.c(), "Nombre")+"\");"
				+"\n\t\t} else {"
				+"\n\t\t\tvar datos = {"
				+"\n\t\t\t\tpeticion:'Guardar condicion modular', "
				+"\t\t\t\t\tcampo: campo, "
				+"\t\t\t\t\tcondi: condi, "
				+"\t\t\t\t\tmodo: modo, "
				+"\t\t\t\t\tnombre: nombre, "
				+"\t\t\t\t\tvalor: valor, "
				+"\t\t\t\t\tdonde: '"+p.donde+"'"
				+"\t\t\t};"
				+"\n\t\t\tpeticion(JSON.stringify(datos));"
				+"\n\t\t}\n   "
				+"} catch(err) {"
				+"\n\t    error(err, '"+p.donde+" guardar_condi');\n   }\n"
				+"}\n";

		//Seleccionar fecha
		html += "function seleccionar_fecha(proc) {\n\t"
				+"try {\n\t\t"
				+"calendario_proceso = proc;\n\t\t"
				+"console.log('LOG. "+p.donde+". js seleccionar_fecha(). <b>Proceso:</b> '+calendario_proceso);"
				+"\n\t\tcalendario_pintar_hoy();"
				+"\n   "
				+"} catch(err) {"
				+"\n\t    error(err, '"+p.donde+" seleccionar_fecha');\n   }\n"
				+"}\n";

		// seleccionar_fecha above stores the requesting process in calendario_proceso before
		// drawing today's calendar, so the calendar knows which form receives the date.
		html += "</script>\n";

		return html;

	} //pantalla_condicion_modular_javascript()

} //Filtro
