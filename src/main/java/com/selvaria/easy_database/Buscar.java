/*
 * Builds the HTML screens and handles the requests for simple and advanced searches over the app's
 * tables. Each method takes a P, looks up its Cli in Ser.cli at index p.pd.cid, and reads and
 * changes state kept there, chiefly c.f_ba (the advanced search being edited) and c.f_res (result
 * state). The screens embed onClick handlers that call peticion with a request name followed by
 * name.==.value pairs joined by .XXUIUXX., so the next request comes back into one of these
 * methods. Several methods also chain directly by setting p.pd.variables and calling SO.peticion.
 * Saved advanced searches live in the busquedas table, keyed by rowid and named by presentador.
 */
package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

public class Buscar {
	public boolean comienzo=true;
	public ArrayList<String> sugerencias = new ArrayList<>();
	public ArrayList<String> botones = new ArrayList<>();
	public String caso;
	
	/**
	 * Deletes the current saved search in two calls: the first asks for confirmation, the second
	 * deletes and moves to the list of saved searches.
	 */
	String BA_borrar(P p) {
		p.donde("Buscar (BA_borrar)");
		Cli c = Ser.cli[p.pd.cid];
		
		// First call: c.p_dialogo_confirmar is null, so the confirm dialog naming c.f_ba.ba_pre is
		// shown through AA.aa.jrun, p.c() is kept in that field and an empty string is returned. A
		// later call that finds the field set goes on to the delete below.
		if (c.p_dialogo_confirmar==null) {
			AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar('" + c.g.js(c.g.lg(p.c(), "Busqueda_borrar") + "<br><br><b>" + c.f_ba.ba_pre + "</b>") + "')");
			c.p_dialogo_confirmar=p.c();
			return "";
		}
		
		// Deletes the busquedas row whose rowid is c.f_ba.ba_id, then calls c.inicio_todo with
		// true before routing on.
		String sql="DELETE FROM busquedas WHERE (rowid='" + BD.BDst(p.c(), c.f_ba.ba_id) + "')";
		D.debug(p.ci(), "#fb", "<b>SQL:</b> " + sql);
		Ser.bd.sql(p.c(), sql);
		c.inicio_todo(p.c(), true);
				
		// Routes to the saved-search list: p.pd.variables is replaced with a request string and
		// SO.peticion builds the reply, which is returned.
		p.pd.variables = "peticion.==.BA. Pantalla listado.XXUIUXX.donde.==." + p.donde;
		SO so = new SO();
		return so.peticion(p.c());
	}
	
	
	/**
	 * Runs an advanced search, either the one already in c.f_ba or the saved one whose rowid
	 * arrives as ba_id, and decides whether values must still be asked of the user before results
	 * can be shown.
	 */
	String BA_buscar(P p) {
		p.donde("Buscar (BA_buscar)");
		Cli c = Ser.cli[p.pd.cid];
		
		try {
			// The result state is reset with ini and the operation is marked BA before the search
			// text is taken from c.g.valor and handed to the history.
			c.f_res.ini(p.c());
			c.operaciones.operacion="BA";
			c.f_res.buscar = c.g.valor(p.c(), "buscar");
			Historial historial = new Historial();
			historial.historial_meter(p.c(), c.f_res.buscar);
			
			String info="";
			
			String ba_id = c.g.valor(p.c(), "ba_id");
			// A non-empty ba_id replaces c.f_ba with a fresh F_ba filled from the busquedas row:
			// presentador, tablas and condicion. If no row matches, getString on the unpositioned
			// cursor throws and the catch below makes the method return an empty string.
			if (!ba_id.equals("")) {
				info+="Es una BA guardada. ";
				String sql="SELECT * FROM busquedas WHERE (rowid = '" + BD.BDst(p.c(), ba_id) + "')";
				Cursor cursor = Ser.bd.sql_res(p.c(), sql);
				D.debug(p.ci(), "#ba_buscar", "Es una BA existente. SQL: " + sql + ". Resultados: " + cursor.getCount());
				cursor.moveToFirst();
				c.f_ba = new F_ba();
				c.f_ba.ba_id = ba_id;
				c.f_ba.ba_pre = cursor.getString(cursor.getColumnIndex("presentador"));
				c.f_ba.tabla_id = cursor.getString(cursor.getColumnIndex("tablas"));
				c.f_ba.condicion=cursor.getString(cursor.getColumnIndex("condicion"));
				D.debug(p.ci(), "#ba_buscar", c.f_ba.var_ver(p.c()));
				cursor.close();
			}
			
			// condicion_modular_crear runs before the count, so the count is taken on
			// c.f_ba.condicion_modular as it stands after that call.
			Condicion condicion = new Condicion();
			condicion.condicion_modular_crear(p.c());
			
			// Counts the '#usuario#' markers. BA_guardar writes one such marker in place of the
			// value of each condition saved in user mode, so each marker is a value still to be
			// asked.
			int peticiones_usuario = c.g.cantidad_ocurrencias(p.c(), c.f_ba.condicion_modular, "#usuario#");
			
			D.debug(p.ci(), "#ba_buscar", "<u>ENTRANDO</u>. <b>INFO:</b> " + info + ". <b>Peticiones al usuario:</b> " + peticiones_usuario + ". " + c.f_ba.var_ver(p.c()));
			
			// Slot 1 of f_res.tabla_id gets the search's table before any branch, so both
			// direct-result paths below see it.
			c.f_res.tabla_id[1] = c.f_ba.tabla_id;
			// With no markers the condition is complete and results are shown at once.
			if (peticiones_usuario == 0) {
				D.debug(p.ci(), "#bf1", "No hay que pedir ningún valor al usuario");
				Resultados resultados = new Resultados();
				return resultados.resultados_ver(p.c());
			}
			
			// One marker plus typed search text: the text fills slot 0 of
			// condicion_modular_valores and results are shown. For example, one marker and buscar
			// 'ana' gives valores[0]='ana'. An empty text, or two or more markers, falls through
			// to the pedir-datos screen.
			if (!c.f_res.buscar.equals("")) {
				if (peticiones_usuario == 1) {
					c.f_ba.condicion_modular_valores[0] = c.f_res.buscar;
					Resultados resultados = new Resultados();
					return resultados.resultados_ver(p.c());
				}
			}
			
			D.debug(p.ci(), "", "<b>Hay que pedir más de un valor al usuario</b>");
			return BA_pantalla_pedir_datos(p.c());
			
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error búsqueda filtro");
		} 
		return "";
	}
	
	
	/**
	 * Builds the top-right corner menu of the advanced-search screens. casos is matched with
	 * contains, so a single string can carry both 'comenzar' and 'ajustes'. A click anywhere on
	 * the backdrop closes the dialog.
	 */
	String BA_dialogo_menu_dcho(P p, String casos) {
		p.donde("Buscar (BA_dialogo_menu_dcho)");
		Cli c = Ser.cli[p.pd.cid];
		
		String html = "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
			"<table cellpadding='11em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>";
		
		// The restart row sends reset=true to the form. BA_pantalla_form then calls c.inicio_todo
		// and shows the basic form.
		if (casos.contains("comenzar")) {
			html+= "<tr onClick='peticion(\"BA. Pantalla form" + ".XXUIUXX.evento.==.*Pulsación botón Restart.XXUIUXX.reset.==.true" + ".XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.7em'><img src='graficos/comenzar_negro.png' style='width:1.2em'></td><td>" + c.g.lg(p.c(), "Comenzar") + "</td></tr>\n";
		}
		
		// The edit row passes the current c.f_ba.ba_id, so the form reloads that saved search.
		if (casos.contains("ajustes")) {
			html+= "<tr onClick='peticion(\"BA. Pantalla form" + ".XXUIUXX.evento.==.*Pulsación opción BUSQUEDA AVANZADA ESTA TABLA.XXUIUXX.ba_id.==." + c.f_ba.ba_id + ".XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.7em'><img src='graficos/lapiz_negro.png' style='width:1.3em'></td><td>" + c.g.lg(p.c(), "Editar") + "</td></tr>\n";
		}
		
		// The row leading to the list of saved searches is always present, whatever casos holds.
		html+= "<tr onClick='peticion(\"BA. Pantalla listado" + ".XXUIUXX.evento.==.*Pulsación botón BA PANTALLA LISTADO.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.7em'><img src='graficos/lista2_negro.png' style='width:1.3em'></td><td>" + c.g.lg(p.c(), "Busquedas_avanzadas") + "</td></tr>\n";
		
		html+="</table>\n" +
			"</div>\n";
		return html;
	}
	
	
	/**
	 * Adds the condition being edited to c.f_ba.condicion_modular. Unless modo is 'no_guardar', it
	 * also writes the result to busquedas: an update of the current row when 'valor' is empty, or
	 * a new named row otherwise. Returns the reply of the next screen, or a JS: string when the
	 * name is already taken.
	 */
	String BA_guardar(P p) {
		p.donde("Buscar (BA_guardar)");
		Cli c = Ser.cli[p.pd.cid];
		try {
			String valor = c.g.valor(p.c(), "valor");
			// An empty 'valor' means no new name was given, so inactivar stays true and the
			// existing row is updated. A non-empty one becomes the new name in ba_pre and leads to
			// an insert.
			boolean inactivar=true;
			if (!valor.equals("")) {
				c.f_ba.ba_pre = valor;
				inactivar=false;
			}
			
			String modo = c.g.valor(p.c(), "modo");
						
			if (c.f_ba.valor_modo.equals("usuario")) {
				c.f_ba.buscar="%usuario%";
			}
			
			D.debug(p.ci(), "#ba_guardar", "<u>ENTRANDO</u>. <b>Modo:</b> " + modo + ". <b>Valor modo:</b> " + c.f_ba.valor_modo + ". " + c.f_ba.var_ver(p.c()));
			
			
			// The stored value is wrapped in this XXX marker on both sides. The marker is dropped
			// only for < and > comparisons.
			String comillas = "XXX";
			// With no field chosen there is nothing to add, and condicion_modular is kept as it
			// is.
			if (c.f_ba.campo_id.equals("")) {
				// *** Es una BA vacía
			} else {
				String comodin_anterior = "";
				String comodin_posterior = "";
				// Containment conditions put % on both sides of the value; starts-with puts it on
				// the right only. For example, ' like ' with buscar 'ana' yields %ana%, and
				// 'comienza_por' yields ana%.
				if (c.f_ba.condicion.equals(" like ") || c.f_ba.condicion.equals(" not like ")) {
					comodin_anterior = "%";
					comodin_posterior = "%";
				} 
				
				if (c.f_ba.condicion.equals("comienza_por")) {
					c.f_ba.condicion="comienza_por";
					comodin_anterior = "";
					comodin_posterior = "%";
				}
				// The trim lets the number and date options ' > ' and ' < ' match here, so their
				// values carry no marker.
				if (c.f_ba.condicion.trim().equals("<") || c.f_ba.condicion.trim().equals(">")) comillas = "";
				
				String condi="";
				String valor_aux="";
				// Value priority: the BD.BDst result of buscar comes first. It is replaced by
				// '#usuario#' in user mode, and both are replaced by valor_fecha whenever a date
				// is set.
				valor_aux=BD.BDst(p.c(), c.f_ba.buscar);
				if (c.f_ba.valor_modo.equals("usuario")) {
					valor_aux="#usuario#";
				}
				
				if (!c.f_ba.valor_fecha.equals("")) {
					valor_aux = c.f_ba.valor_fecha;
				}
	
				// The first condition starts with '*' and each later one is appended after
				// '#YcondiY#'; the parts inside a condition are split by '#separa#'. For example,
				// field c3 with ' like ' and value ana gives *c3#separa# like #separa#XXX%ana%XXX.
				// A following '=' on c4 with 7 then appends #YcondiY#c4#separa#=#separa#XXX7XXX.
				if (c.f_ba.condicion_modular.equals("")) {
					condi ="*" + c.f_ba.campo_id + "#separa#" + c.f_ba.condicion + "#separa#" + comillas + comodin_anterior + valor_aux + comodin_posterior + comillas;
					c.f_ba.condicion_modular = condi;
					D.debug(p.ci(), "#cmg #je3", "<b>Condi:</b> " + condi);
				} else {
					condi ="#YcondiY#" + c.f_ba.campo_id + "#separa#" + c.f_ba.condicion + "#separa#" + comillas + comodin_anterior + valor_aux + comodin_posterior + comillas;
					c.f_ba.condicion_modular+=condi;
					D.debug(p.ci(), "#cmg #je3", "<b>Condi2:</b> " + condi);
				}
			}
			
			D.debug(p.ci(), "#ba_guardar1", "Condición modular: " + c.f_ba.condicion_modular);
			
		
			// 'no_guardar' skips the database and blanks ba_id and ba_pre, so the condition lives
			// only in c.f_ba.
			if (!modo.equals("no_guardar")) {
				if (inactivar) {
					// *** Guardamos la condición ****************
					String sql = "UPDATE busquedas SET condicion=" + "'" + BD.BDst(p.c(), c.f_ba.condicion_modular) + "' WHERE (rowid='" + BD.BDst(p.c(), c.f_ba.ba_id) + "')";
					D.debug(p.ci(), "#ba_guardar", "<b>UPDATE</b>. <b>SQL:</b> " + sql);
					Ser.bd.sql(p.c(), sql);
					
					// An intermediate request to the start screen is built and run here and its
					// reply is discarded. The final routing below sets p.pd.variables again.
					p.pd.variables = "peticion.==.Pantalla inicio" + ".XXUIUXX.evento.==.*JAVA" +  ".XXUIUXX.donde.==." + p.donde;
					SO so = new SO();
					so.peticion(p.c());
				} else {
					// *** Guardamos como búsqueda nueva si el nombre no existe
					Ser.sugerencias_situacion = "busqueda_guardar";
					String sql = "SELECT * FROM busquedas WHERE (presentador='" + BD.BDst(p.c(), c.f_ba.ba_pre) + "')";
					Cursor cursor = Ser.bd.sql_res(p.c(), sql);
					boolean existe = false;
					if (cursor.getCount()>0) existe=true;
					cursor.close();
					
					D.debug(p.ci(), "#ba_guardar", "<b>¿Existe la búsqueda?</b> " + existe + ". <b>Mirar si el ba_pre existe:</b> " + sql);
					
					if (existe) {
						return "JS: dialogo_mensaje_mostrar('" + c.g.js("<b>" + c.f_ba.ba_pre + "</b>: " + c.g.lg(p.c(), "Existe_ya")) + "');";
					}
					
					// Fecha.timestamp() fills bus_id. The row is typed 'buscador' so it appears in
					// the lists that select on that type.
					long timestamp = Fecha.timestamp();
					String sql_insert = "INSERT INTO busquedas (bus_id, enter, presentador, tipo, explica, tablas, campos, condicion) VALUES ('" + timestamp + "', '', '" + BD.BDst(p.c(), c.f_ba.ba_pre) + "', 'buscador', '', '" + BD.BDst(p.c(), c.f_ba.tabla_id) + "', '', '" + BD.BDst(p.c(), c.f_ba.condicion_modular) + "')";
					D.debug(p.ci(), "#ba_guardar", "<b>Insertar</b>. <b>SQL:</b> " + sql_insert);
					Ser.bd.sql(p.c(), sql_insert);
					
					// The new rowid is read back by name, which the uniqueness check makes
					// unambiguous. It is kept as ba_id so later updates target this row.
					String sql_id = "SELECT rowid AS filaid, * FROM busquedas WHERE (presentador='" + BD.BDst(p.c(), c.f_ba.ba_pre) + "')";
					Cursor cursor_id = Ser.bd.sql_res(p.c(), sql_id);
					cursor_id.moveToFirst();
					c.f_ba.ba_id = cursor_id.getString(cursor_id.getColumnIndex("filaid"));
					cursor_id.close();
					D.debug(p.ci(), "#ba_guardar", "<b>BA ID:</b> " + c.f_ba.ba_id);
					
					p.pd.variables = "peticion.==.Pantalla inicio" + ".XXUIUXX.evento.==.*JAVA" +  ".XXUIUXX.donde.==." + p.donde;
					SO so = new SO();
					so.peticion(p.c());
					cursor.close();
				}
			} else {
				c.f_ba.ba_id = "";
				c.f_ba.ba_pre = "";
			}
			// Final routing: 'no_guardar' returns to the form with modo kept, and any other mode
			// goes to the start screen. The reply of that request is the return value.
			if (modo.equals("no_guardar")) {
				p.pd.variables = "peticion.==.BA. Pantalla form" + ".XXUIUXX.evento.==.*JAVA" +  ".XXUIUXX.modo.==.no_guardar" + ".XXUIUXX.donde.==." + p.donde;
			} else {
				p.pd.variables = "peticion.==.Pantalla inicio" + ".XXUIUXX.evento.==.*JAVA" +  ".XXUIUXX.donde.==." + p.donde;
			}
			SO so = new SO();
			return so.peticion(p.c());
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		return "";
	}
	
	
	/**
	 * Lists every saved search of type 'buscador' with a non-empty name, sorted by name. Each one
	 * becomes a button that opens the form with its rowid in ba_id.
	 */
	String BA_pantalla_ba_listado(P p) {
		String html = "";
		p.donde("Buscar (BA_pantalla_ba_listado)");
		Cli c = Ser.cli[p.pd.cid];
		
		try {
			
			ArrayList<String> botones=new ArrayList<String>();
			html = "<script id='javascript_local'>\n" +
			"function inicio() {\n" +
			"\thtml_cargado(0, '" + p.donde + "');\n" +
			"}\n\n\n" +
			"</script>\n" +
			c.pant.cab(p.c(), c.g.lg(p.c(), "Buscar_avanzado") + "<br>" + c.g.lg(p.c(), "Ajustes"), ",menu,bu_avanzada,", true) + "<br>";
			
			int i = 0;
			// rowid is aliased as filaid because the query also returns every other column; filaid
			// is the value each button carries.
			String sql = "SELECT rowid AS filaid, * FROM busquedas WHERE (tipo='buscador') AND (presentador!='') ORDER BY presentador";
			Cursor cursor = Ser.bd.sql_res(p.c(), sql);
			D.debug(p.ci(), "#ajustes8", "SQL: " + sql + ". Total: " + cursor.getCount());
			while (cursor.moveToNext()) {
				String ba_id = cursor.getString(cursor.getColumnIndex("filaid"));
				String presentador = cursor.getString(cursor.getColumnIndex("presentador"));
				
				String color_fondo = cursor.getString(cursor.getColumnIndex("color_fondo"));
				if ("".equals(color_fondo)) color_fondo = "";
				
				String bb = "<td valign='middle' class='" + "boton b_verde" + "' onClick='peticion(\"BA. Pantalla form" + ".XXUIUXX.evento.==.*Pulsación botón PANTALLA BUSQUEDA AVANZADA.XXUIUXX.ba_id.==." + ba_id + ".XXUIUXX.donde.==." + p.donde + "\")'>" +
				"<table align='center' width='100%'><tr><td align='left' style='width:1.5em'><img src='graficos/lapiz_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>" +
				presentador + "</td></tr></table></td>\n\n";
				botones.add(bb);
				i++;
			}
			// Buttons are laid out with the column count from c.g.tabla_columnas. The number of
			// saved searches then goes to c.g.memo_in under 'botcus' as 'botcus' plus the count,
			// for example botcus3.
			html+=c.g.tabla_html_botones(p.c(), 95, botones, c.g.tabla_columnas(p.c()), 5.0, "Botones de búsqueda custom");
			cursor.close();
			c.g.memo_in("botcus", "botcus" + i);
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error tablas");
		}
		
		return html;
	}
	
	
	/**
	 * Renders the advanced-search editor. It first applies the change carried by the request:
	 * variable names the piece of c.f_ba to set and valor gives its value. A saved search is
	 * loaded when ba_id arrives, and flags derived from c.f_ba decide which form rows and buttons
	 * appear.
	 */
	String BA_pantalla_form(P p) {
		String html="";
		p.donde("Buscar (BA_pantalla_form)");
		Cli c = Ser.cli[p.pd.cid];
		c.pantalla_actual="BA form";
		try {		
			String info="";
			
			String reset = c.g.valor(p.c(), "reset");
			if (reset.equals("true")) {
				info+="Reset SI. ";
				c.inicio_todo(p.c(), true);
			}
			
			String anadir = c.g.valor(p.c(), "anadir");
			String ba_id_in = c.g.valor(p.c(), "ba_id");
			String resultados = c.g.valor(p.c(), "resultados");
			String variable = c.g.valor(p.c(), "variable");
			String valor = c.g.valor(p.c(), "valor");
			
			// The cases match the ids of the form's selects, because select_cambio below posts
			// obj.id as variable, and also the variable names sent back by the input and calendar
			// dialogs.
			switch(variable) {
				// 'ba_pre' comes back from the Guardar como dialog. BA_guardar receives the typed
				// name as a non-empty valor and so inserts a new saved search.
				case "ba_pre":
					return BA_guardar(p.c());
				case "select_tabla_id":
					info+="Hemos cambiado de tabla. Antes era: " + c.f_ba.tabla_id + ". ";
					// tabla_escojo is called before the new table id is stored. The table's
					// presentador is then copied into tabla_pre for display.
					c.f_ba.tabla_escojo(p.c());
					c.f_ba.tabla_id = valor;
					Tabla tabla = c.tb.tabla_datos(p.c(), c.f_ba.tabla_id);
					c.f_ba.tabla_pre = tabla.presentador;
				break;
				case "select_campo_datos":
					info+="Campo SI. ";
					c.f_ba.campo_escojo(p.c());
					c.f_ba.campo_datos = valor;
					// valor has the form id,tipo,presentador, as built by the field select below.
					// The limit of 3 keeps commas inside the presentador: 'c5,texto,Name, surname'
					// gives c5, texto and 'Name, surname'. Fewer than three parts blanks all three
					// fields.
					String cachos[] = valor.split(",", 3);
					if (cachos.length < 3) cachos = new String[]{"", "", ""};
					c.f_ba.campo_id = cachos[0];
					c.f_ba.campo_tipo = cachos[1];
					c.f_ba.campo_pre = cachos[2];
				break;
				case "select_condicion_fecha":
					c.f_ba.condicion = valor;
					D.debug(p.ci(), "#baf1 #moco", "AQUI" );
				break;
				case "select_condicion_numero":
					c.f_ba.condicion = valor;
					D.debug(p.ci(), "#baf1 #moco", "AQUI" );
				break;
				case "select_condicion_texto":
					c.f_ba.condicion = valor;
					D.debug(p.ci(), "#baf1 #moco", "AQUI2" );
				break;
				case "select_valor":
					c.f_ba.valor_modo = valor;
				break;
				case "calendario_fecha":
					// The calendar sends back a number that Integer.parseInt must accept. buscar
					// keeps that number, while valor_fecha keeps the date text from
					// Fecha.mili2fecha using the format given by c.g.memo. A non-numeric value
					// throws into the catch.
					String f_cual = valor;
					String fecha = Fecha.mili2fecha(p.c(), Integer.parseInt(f_cual), c.g.memo("cf_formato_fecha_tipo"));
					
					c.f_ba.valor_fecha = fecha;
					c.f_ba.buscar = f_cual;
				break;
				case "input_valor_texto":
					c.f_ba.valor_texto = valor;
					c.f_ba.buscar = valor;
				break;
				case "valor_texto":
					c.f_ba.valor_texto = valor;
					c.f_ba.buscar = valor;
				break;
				case "input_valor_numero":
					c.f_ba.valor_numero = valor;
					c.f_ba.buscar = valor;
				break;
				case "valor_numero":
					c.f_ba.valor_numero = valor;
					c.f_ba.buscar = valor;
				break;
				// Each input and value variant stores the typed value and copies it into buscar in
				// the same way.
				case "valor_fecha":
					c.f_ba.valor_fecha = valor;
					c.f_ba.buscar = valor;
				break;
			}
			
			String fecha_pa_mostrar = Fecha.fecha_para_mostrar(p.c(), c.f_ba.valor_fecha); 
			
			D.debug(p.ci(), "#ba_form0", 
			"<br>BA ID in: " + ba_id_in + ".<br>" + 
			"BA ID: " + c.f_ba.ba_id + ".<br>" +			
			"Tabla ID: " + c.f_ba.tabla_id + ".<br>" +
			"Tabla pre: " + c.f_ba.tabla_pre + ".<br>" +
			"Campo: " + c.f_ba.campo_id + ".<br>" +
			"Valor modo: " + c.f_ba.valor_modo + ".<br>" +
			"Valor texto: " + c.f_ba.valor_texto + ".<br>" +
			"Valor número: " + c.f_ba.valor_numero + ".<br>" +
			"Valor fecha: " + c.f_ba.valor_fecha + ".<br>" +
			"Condición: " + c.f_ba.condicion + ".<br>" +
			"Condición modular: " + c.f_ba.condicion_modular + ".<br>" +
			"Añadir in: " + anadir + ".<br>" +
			"Reset in: " + reset + ".<br>" +
			"Resultados in: " + resultados + ".<br>" +
			"Variable in: " + variable + ".<br>" +
			"Valor in: " + valor + ".<br>");
			
			// Adding a condition: condicion_modular_crear and then anadir_preparar run before the
			// flags below are computed, so the form shows the prepared state.
			if (anadir.equals("true")) {
				info+="Añadir otra condición SI. ";
				Condicion condicion = new Condicion();
				condicion.condicion_modular_crear(p.c());
				c.f_ba.anadir_preparar(p.c());
			}
						
			// A saved search is loaded after the switch and replaces c.f_ba with a new F_ba, so a
			// change applied above in the same request does not survive. A null from Ser.bd.campo
			// becomes an empty string, so the equals checks below can run on it.
			if (!ba_id_in.equals("")) {
				info+="BA existente. Ajustes SI. ";
				c.f_ba = new F_ba();
				c.f_ba.ba_id = ba_id_in;
				String sql="SELECT * FROM busquedas WHERE (rowid='" + BD.BDst(p.c(), c.f_ba.ba_id) + "')";
				Cursor cursor = Ser.bd.sql_res(p.c(), sql);
				cursor.moveToFirst();
				c.f_ba.ba_pre = cursor.getString(cursor.getColumnIndex("presentador"));
				c.f_ba.condicion_modular = cursor.getString(cursor.getColumnIndex("condicion"));
				c.f_ba.tabla_id = cursor.getString(cursor.getColumnIndex("tablas"));
				c.f_ba.campo_id = Ser.bd.campo(cursor, "campo");
				if (c.f_ba.campo_id==null) c.f_ba.campo_id="";
				
				Tabla tabla = c.tb.tabla_datos(p.c(), c.f_ba.tabla_id);
				c.f_ba.tabla_pre = tabla.presentador;
				D.debug(p.ci(), "#ba_form", "Presentador: " + c.f_ba.ba_pre + ". Tabla ID: " + c.f_ba.tabla_id + ". Campo ID: " + c.f_ba.campo_id + ". SQL: " + sql + ". Total: " + cursor.getCount());
				cursor.close();

			}
			
			// Coming from the results screen, the last used table is taken only when no table is
			// set yet and those results belong to the active database.
			if (resultados.equals("true")) {
				info+="Vengo de RESULTADOS. ";
				if (!c.f_res.tabla_id_ultima.equals("")) {
					if (c.f_ba.tabla_id.equals("") && c.f_res.bd_id_ultima==c.bd_id_activa) {
						info+="Cojo la última tabla usada. ";
						c.f_ba.tabla_id=c.f_res.tabla_id_ultima;
					}
				}
			}
			
			D.debug(p.ci(), "#ba_form0", 
			"INFO: " + info + ". Reset: " + reset + ". Añadir: " + anadir + ". VARIABLES: " + p.pd.variables + ". ==================== " + c.f_ba.var_ver(p.c()));

			
			// A chosen field means the current condition can be completed. That drives the add,
			// search and save-as buttons.
			boolean formulario_completo=false;
			
			if (!c.f_ba.campo_id.equals("")) formulario_completo=true;
			
			// The basic form shows on reset, on adding, when a table is set but no condition
			// exists yet, or when a field is chosen. Otherwise only the summary of existing
			// conditions is shown.
			boolean mostrar_form_basico = false;
			if (reset.equals("true")) mostrar_form_basico=true;
			if (anadir.equals("true")) mostrar_form_basico=true;
			if (!c.f_ba.tabla_id.equals("") && c.f_ba.condicion_modular.equals("")) mostrar_form_basico=true;
			
			if (!c.f_ba.campo_id.equals("")) mostrar_form_basico=true;

			// With existing conditions and the basic form hidden, both buttons show; otherwise
			// they follow formulario_completo. For example, a loaded saved search with conditions
			// and no field gives true, while a new search with a table but no field gives false.
			boolean mostrar_boton_anadir = !c.f_ba.condicion_modular.equals("") && !mostrar_form_basico ? true : formulario_completo;
			boolean mostrar_boton_buscar = !c.f_ba.condicion_modular.equals("") && !mostrar_form_basico ? true : formulario_completo;
			
			D.debug(p.ci(), "#ba_form00", 
					"BA ID: " + c.f_ba.ba_id + ". Tabla ID: " + c.f_ba.tabla_id + ". Formulario completo: " + formulario_completo + ". Condición modular: " + c.f_ba.condicion_modular);
			
			boolean mostrar_guardar = false;
			// Guardar shows for a saved search that is complete or is shown as a summary only. It
			// also sets formulario_completo, so Guardar como appears beside it.
			if (!c.f_ba.ba_id.equals("") && (formulario_completo || !mostrar_form_basico)) { mostrar_guardar=true; formulario_completo=true; }

			boolean mostrar_boton_borrar = false;
			// Borrar shows only for a saved search while the basic form is hidden.
			if (!mostrar_form_basico) if (!c.f_ba.ba_id.equals("")) mostrar_boton_borrar = true;
			
			
			String style_il_campo_tipo="";
			String style_il_campo_texto=" style='display:none'";
			String style_il_campo_numero=" style='display:none'";
			String style_il_campo_fecha=" style='display:none'";
			
			// Without a field every type-specific row stays hidden. With one, the field's type
			// unhides its own condition and value rows.
			if (c.f_ba.campo_id.equals("")) {
				style_il_campo_tipo=" style='display:none'";
				style_il_campo_texto=" style='display:none'";
				style_il_campo_numero=" style='display:none'";
				style_il_campo_fecha=" style='display:none'";
			} else {
			
				switch (c.f_ba.campo_tipo) {
					case "fecha":
						// Date and number selects offer no ' like ' option, so a ' like '
						// condition becomes '=' to match an option there.
						if (c.f_ba.condicion.equals(" like ")) c.f_ba.condicion = "=";
						style_il_campo_fecha="";
						break;
					case "texto":
					case "ficheros":
						style_il_campo_texto="";
						break;
					case "entero":
					case "real":
						if (c.f_ba.condicion.equals(" like ")) c.f_ba.condicion = "=";
						style_il_campo_numero="";
						break;
				}
			}
			
			// select_cambio posts the changed select's id as variable and its value as valor back
			// to this same screen, with proCorto set.
			html+="<script id='javascript_local'>\n" +
			"function inicio() {\n" +
			"\thtml_cargado(0, '" + p.donde + "');\n" +
			"}\n\n\n" +
			"function select_cambio(obj) {\n" +
			"\tvar valor_aux = id_valor(obj.id);\n" +
			"   peticion('BA. Pantalla form" +
			".XXUIUXX." + "evento" + ".==." + "*JavaScript. function select_cambio()" +
			".XXUIUXX." + "proCorto" + ".==." + "true" + 
			".XXUIUXX." + "variable" + ".==." + "'+obj.id+'" + 
			".XXUIUXX." + "valor" + ".==." + "'+valor_aux);\n" +
			"}\n\n\n" +
			"</script>\n\n\n" +
			BA_dialogo_menu_dcho(p.c(), "comenzar");
			
			String presentador_aux="";
			if (!c.f_ba.ba_pre.equals("")) {
				presentador_aux="<br><span style='color:#ffbc5e'>" + c.f_ba.ba_pre + "</span>";
			}
					
			html+=c.pant.cab(p.c(), c.g.lg(p.c(), "Buscar_avanzado") + presentador_aux, ",menu,submenu," ,false) + "<br>";
			
			// The current name is put in a hidden input after c.g.js_string, where page script can
			// read it.
			html+= "<input type='hidden' id='busqueda_avanzada_nombre' value='" + c.g.js_string(c.f_ba.ba_pre) + "'>";	
			
			BD_datos db=Ser.bd.BD_get_datos(p.c(), c.bd_id_activa);
			D.debug(p.ci(), "#baf18", "BD activa: " + c.bd_id_activa + ". Pres: " + db.presentador);
			
			String disabled = "";
			// Existing conditions appear as a read-only summary: the table name and the text from
			// condicion_modular_humanizar. disabled is also set for the table select.
			if (!c.f_ba.condicion_modular.equals("")) {
				D.debug(p.ci(), "#baf19", "Condición: " + c.f_ba.condicion_modular);
				disabled = " disabled";
				html+= "<table align='center' style='max-width:92%;background-color:#dddddd;border:1px solid #666666;border-radius:2px;'>\n" +
				"<tr><td><table align='center' width='100%'><tr><td><b>" + c.g.lg(p.ci(), "tabla") + "</b></td><td>" + c.f_ba.tabla_pre + "</td></tr></table></td></tr>";
				Condicion condicion = new Condicion();
				html+=condicion.condicion_modular_humanizar(p.c(), c.f_ba.tabla_id, c.f_ba.ba_id, c.f_ba.condicion_modular);
				html+="</table><br>\n";
								
			}
			
			String form_avanzado_style = "display:none";
			if (mostrar_form_basico) form_avanzado_style="";
			
			D.debug(p.ci(), "#pba133", "Style form avanzado: " + form_avanzado_style);
			
			c.bd_activa_tipo.equals("business");
			
			html+="<table align='center' cellspacing='6' width='90%' style='" + form_avanzado_style + "'>\n" +
			"<tr><td width='30%'></td><td></td></tr>\n";
			
			// The table can be picked only while no condition exists, since c.f_ba holds a single
			// tabla_id for all its conditions.
			if (c.f_ba.condicion_modular.equals("")) {
				
				html+="<tr><td>" + c.g.lg(p.c(), "tabla") + ":</td><td><select id='select_tabla_id' style='width:100%' onChange='select_cambio(this)'" + disabled + ">\n" +
				"<option value=''></option>\n";
				String sql="SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE";
				Cursor cursor = Ser.bd.sql_res(p.c(), sql);
				String sel;
				while (cursor.moveToNext()) {
					String tabla_id_aux = cursor.getString(cursor.getColumnIndex("tabla_id"));
					sel="";
					if (tabla_id_aux.equals(c.f_ba.tabla_id)) sel=" selected";
				
					html+="<option value='" + tabla_id_aux + "'" + sel + ">" + cursor.getString(cursor.getColumnIndex("presentador")) + "</option>";
				}
				cursor.close();
				html+="</select></td></tr>\n";			
			}
			
			
			// *** Campos
			String style_fila_campos = "";
		
			// The field row stays hidden until a table is chosen.
			if (c.f_ba.tabla_id.equals("")) {
				info+="Tabla ID está vacío. ";
				style_fila_campos=" style='display:none'";
			} else {
				info+="Tabla ID NO vacío. ";
			}
			
			D.debug(p.ci(), "#baf1 #entro", "INFO: " + info + c.f_ba.var_ver(p.c()));
			
			html+= "<tr id='tr_campo'" + style_fila_campos + "><td>" + c.g.lg(p.c(), "Campo") + ":</td>" +
			"<td><select id='select_campo_datos' style='width:100%' onChange='select_cambio(this)'>\n" +
			"<option value=''></option>\n";
			
			if (!c.f_ba.tabla_id.equals("")) {
				// Fields are read from the table named tabla_<id>_des. Doubling any double quote
				// in the id keeps it inside the quoted name. Only fields with a name and
				// usar='true' are listed.
				String sql="SELECT * FROM \"tabla_" + c.f_ba.tabla_id.replace("\"", "\"\"") + "_des\" WHERE (presentador!='') AND (usar='true') ORDER BY presentador COLLATE NOCASE";
				Cursor cursor = Ser.bd.sql_res(p.c(), sql);
				while (cursor.moveToNext()) {
					// The column holding the field id is named by c.tb.tabla_hal_es. Types not
					// found in the comma list are skipped. Each option value uses the
					// id,tipo,presentador form that the switch above splits.
					String id = cursor.getString(cursor.getColumnIndex(c.tb.tabla_hal_es(p.c(), c.f_ba.tabla_id)));
					String pre = cursor.getString(cursor.getColumnIndex("presentador"));
					String tipo = cursor.getString(cursor.getColumnIndex("tipo"));
					if (!("fecha,entero,real,ficheros,texto".contains(tipo))) continue;			
					String sel="";
					if ((id+","+tipo+","+pre).equals(c.f_ba.campo_datos)) sel=" selected";
					html+="<option value='" + id + "," + tipo + "," + pre + "'" + sel + ">" + pre + "</option>";
				}
			
				cursor.close();
			}
			
			html+= "</select></td></tr>\n" +
			"<tr id='tr_campo_texto'" + style_il_campo_texto + "><td>" + c.g.lg(p.c(), "Condicion") + ":<br>(<b><i>" + c.g.lg(p.c(), "texto") + "</b></i>)</td><td valign='top'>\n" +
			"<select id='select_condicion_texto' style='width:100%' onChange='select_cambio(this)'>\n";
			
			// Entries are value;label pairs. The part before ';' is what is stored in
			// c.f_ba.condicion and the part after is the visible label. Values keep their spaces,
			// as in ' like ', because BA_guardar compares them exactly.
			String[] condiciones = {
					" like ;" + c.g.lg(p.c(), "contiene"),
					" not like ;" +  c.g.lg(p.c(), "contiene_no"),					
					"=;" +  c.g.lg(p.c(), "igual_a"),
					"!=;" + c.g.lg(p.c(), "distinto_de"),
					"comienza_por;" + c.g.lg(p.c(), "comienza_por")
			};
			// The loop bound equals the five entries; the option equal to c.f_ba.condicion is
			// preselected.
			for (int i=0; i<5; i++) {
				String[] cachos = condiciones[i].split(";");
				String sel="";
				if (cachos[0].equals(c.f_ba.condicion)) sel=" selected";
				D.debug(p.ci(), "#moco", "Condicion: " + c.f_ba.condicion + ". Cachos[0]: " + cachos[0] + ". Sel: " + sel);
				html+="<option value='" + cachos[0] + "'" + sel + ">" + cachos[1] + "</option>\n";
			}
			
			html+= "</select></td></tr>\n" +
			"<tr id='tr_campo_numero' " + style_il_campo_numero + "><td>" + c.g.lg(p.c(), "Condicion") + ":<br>(<b><i>" + c.g.lg(p.c(), "Numero") + "</b></i>)</td><td>\n" +
			"<select id='select_condicion_numero' style='width:100%' onChange='select_cambio(this)'>\n";
			
			String[] opciones_select = {
					"=;" +  c.g.lg(p.c(), "igual_a"),
					"!=;" + c.g.lg(p.c(), "distinto_de"),
					" > ;" + c.g.lg(p.c(), "mayor_que"), 
					" < ;" + c.g.lg(p.c(), "menor_que")
			};
			// Four numeric comparisons. ' > ' and ' < ' are the ones BA_guardar stores without the
			// value marker.
			for (int i=0; i<4; i++) {
				String[] cachos = opciones_select[i].split(";");
				String sel="";
				if (cachos[0].equals(c.f_ba.condicion)) sel=" selected";
				
				html+="<option value='" + cachos[0] + "'" + sel + ">" + cachos[1] + "</option>\n";
			}
			
			html+= "</select></td></tr>\n" +
			"<tr id='tr_campo_fecha' " + style_il_campo_fecha + "><td>" + c.g.lg(p.c(), "Condicion") + ":<br>(<b><i>" + c.g.lg(p.c(), "fecha") + "</b></i>)</td><td>\n" +
			"<select id='select_condicion_fecha' style='width:100%' onChange='select_cambio(this)'>\n";
			
			// Dates offer the same four comparisons as numbers.
			opciones_select = new String[]{
					"=;" +  c.g.lg(p.c(), "igual_a"),
					"!=;" + c.g.lg(p.c(), "distinto_de"),
					" > ;" + c.g.lg(p.c(), "mayor_que"), 
					" < ;" + c.g.lg(p.c(), "menor_que")
			};
			for (int i=0; i<4; i++) {
				String[] cachos = opciones_select[i].split(";");
				String sel="";
				if (cachos[0].equals(c.f_ba.condicion)) sel=" selected";
				
				html+="<option value='" + cachos[0] + "'" + sel + ">" + cachos[1] + "</option>\n";
			}
						
			html+= "</select></td></tr>\n";
			
			
			// *** Pedir al usuario
			String sel_usuario = "";
			// User mode hides the three value rows, since the value is asked at search time, and
			// hides the search button. The condition rows were already written, so only the value
			// rows built below are affected.
			if (c.f_ba.valor_modo.equals("usuario")) {
				style_il_campo_texto=" style='display:none'";
				style_il_campo_numero=" style='display:none'";
				style_il_campo_fecha=" style='display:none'";
				sel_usuario=" selected";
				mostrar_boton_buscar=false;
			}
			// When valor_modo is blank neither option is marked selected.
			String sel_valor = c.f_ba.valor_modo.equals("valor") ? " selected" : "";

			html+= "<tr id='tr_forma'" + style_il_campo_tipo + "><td>" + c.g.lg(p.c(), "Modo") + ":</td><td>\n" +
			"<select id='select_valor' style='width:100%' onChange='select_cambio(this)'>\n" +
			"<option value='valor'" + sel_valor + ">" + c.g.lg(p.c(), "Valor") + "</option>\n" + 
			"<option value='usuario'" + sel_usuario + ">" + c.g.lg(p.c(), "Pedir_usuario") + "</option>\n" +
			"</select></td></tr>\n";
			

			// *** Valor Texto
			
			html+= "<tr id='tr_valor_texto'" + style_il_campo_texto + "><td>" + c.g.lg(p.c(), "Valor") + ":</td><td onClick='peticion(\"Dialogo input textarea mostrar" +
			".XXUIUXX." + "evento" + ".==." + "*Pulsación botón VALOR TEXTO" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==." 
			+ "BA. Pantalla form" + ".XXUIUXX." + "presentador" + ".==."
			+ c.g.lg(p.c(), "Valor")
			+ ".XXUIUXX." + "variable" + ".==." + "input_valor_texto" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" +
			c.f_ba.valor_texto + " " + Ser.lapiz_icono +  "</td></tr>\n";
			// Tapping the text or number value opens the input dialog, which returns to this form
			// with variable input_valor_texto or input_valor_numero for the switch to store. The
			// date row below opens the calendar, which returns with variable valor_fecha and shows
			// fecha_pa_mostrar beside the icon.
			html+= "<tr id='tr_valor_numero'" + style_il_campo_numero + "><td>" + c.g.lg(p.c(), "Valor") + ":</td><td onClick='peticion(\"Dialogo input textarea mostrar" +
			".XXUIUXX." + "evento" + ".==." + "*Pulsación botón VALOR NÚMERO</b>" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==."
			+ "BA. Pantalla form" + ".XXUIUXX." + "presentador" + ".==."
			+ c.g.lg(p.c(), "Valor") 
			+ ".XXUIUXX." + "variable" + ".==." + "input_valor_numero" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" +
			c.f_ba.valor_numero + " " +  Ser.lapiz_icono + "</td></tr>\n";
			
			// *** Fecha
			html+= "<tr id='tr_valor_fecha' " + style_il_campo_fecha + 
			" onClick='peticion(\"Dialogo calendario mostrar" +
			".XXUIUXX." + "evento" + ".==." + "*Pulsación botón CALENDARIO" + ".XXUIUXX." + "proCorto" + ".==." + "true" + 
			".XXUIUXX." + "presentador" + ".==." + c.f_ba.campo_pre + 
			".XXUIUXX." + "peticion_sig" + ".==." + "BA. Pantalla form" +
			".XXUIUXX." + "variable" + ".==." + "valor_fecha" +
			".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" +

			"<td>" + c.g.lg(p.c(), "Valor") + ":</td><td align='left'>\n" +
			
			"<table cellpadding=0 cellspacing=0><tr style='vertical-align:center'><td><span id='span_fecha'></span>\n" +
			"<span id='valor_fecha_separador'></span>\n" +
			"</td><td><img src='graficos/calendario.png' style='width:2.5em;cursor:pointer'></td><td>" + fecha_pa_mostrar + "</td></tr></table></td></tr></table></td></tr></table><br>\n";
			
			
			// *** Botones
			D.debug(p.ci(), "#pba14", "<b>Inicio:</b> " + c.g.valor(p.c(), "inicio") + ". " + c.f_ba.var_ver(p.c()));
			// Buttons are listed in display order. The search button hands ba_id to
			// fg_busqueda_avanzada in page script.
			ArrayList botones = new ArrayList<>();
			
			if (mostrar_boton_buscar) {
				botones.add("<td valign='middle' class='" + "boton b_verde" + "' onClick='fg_busqueda_avanzada(\"" + c.f_ba.ba_id + "\")'>" +
						"<table align='center' width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/lupa_blanco.png' style='width:1.6em'></td><td class='b_interior_bl' align='center'>" +
						c.g.lg(p.c(), "Buscar") + "</td></tr></table></td>\n\n");
			}
			
			// Add condition posts anadir=true, which runs the preparation step above on return.
			if (mostrar_boton_anadir) {
				botones.add("<td valign='middle' class='boton b_verde' onClick='peticion(\"BA. Pantalla form" +
						".XXUIUXX." + "evento" + ".==." + "*Pulsación botón CONDICION AÑADIR" +
						".XXUIUXX." + "proCorto" + ".==." + "true" + 
						".XXUIUXX." + "anadir" + ".==." + "true" +
						".XXUIUXX." + "donde" + ".==." + p.donde + "\")' class='tede'>" +
						"<table align='center' width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/plus_blanco.png' style='width:1em'></td><td class='b_interior_bl' align='center'>" +
						 c.g.lg(p.c(), "Anadir_condicion") + "</td></tr></table></td>\n\n");
			}
			
			// Guardar posts 'BA. Guardar' without any valor; in BA_guardar an empty valor means
			// the current row is updated.
			if (mostrar_guardar) {
				botones.add("<td valign='middle' class='boton b_verde' onClick='peticion(\"BA. Guardar" +
						".XXUIUXX." + "evento" + ".==." + "*Pulsación botón GUARDAR" +
						".XXUIUXX." + "proCorto" + ".==." + "true" + 
						".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" +
						"<table align='center' width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/guardar.png' style='width:1.2em'></td><td class='b_interior_bl' align='center'>" +
						c.g.lg(p.c(), "guardar") + "</span></td></tr></table></td>\n");
			}
			
			// Guardar como asks for a name in the input dialog and returns with variable ba_pre,
			// which the switch passes on to BA_guardar.
			if (formulario_completo) {
				botones.add("<td valign='middle' class='boton b_verde' onClick='peticion(\"Dialogo input textarea mostrar" +
						".XXUIUXX." + "evento" + ".==." + "*Pulsación botón GUARDAR COMO</b>" +
						".XXUIUXX." + "proCorto" + ".==." + "true" + 
						".XXUIUXX." + "peticion_sig" + ".==." + "BA. Pantalla form" +
						".XXUIUXX." + "presentador" + ".==." + c.g.lg(p.c(), "Guardar_como") +
						".XXUIUXX." + "variable" + ".==." + "ba_pre" +
						".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" +
						"<table align='center' width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/guardar.png' style='width:1.2em'></td><td class='b_interior_bl' align='center'>" +
						c.g.lg(p.c(), "Guardar_como") + "</span></td></tr></table></td>\n");
			}
			
			
			// Borrar posts 'BA. BA borrar'; BA_borrar asks for confirmation before it deletes.
			if (mostrar_boton_borrar) {
				botones.add("<td valign='middle' class='boton b_negro' onClick='peticion(\"BA. BA borrar" +
							".XXUIUXX." + "evento" + ".==." + "*Pulsación botón BORRAR BA</b>" +
							".XXUIUXX." + "proCorto" + ".==." + "true" + 
							".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" +
							"<table align='center' width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/delete_blanco.png' style='width:1.2em'></td><td class='b_interior_bl' align='center'>" +
							c.g.lg(p.c(), "borrar") + "</td></tr></table></td>");
			}
			// The buttons are laid out in one column at width 70.
			html+=c.g.tabla_html_botones(p.c(), 70, botones, 1, 5.0, "");

			html+="<br><br><br><br><br><br>";

		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		
		return html;
	}
	
	
	
	/**
	 * Builds the screen where the user fills the '#usuario#' values of the current search. Each
	 * value is edited in a dialog whose follow-up request is 'BA. Buscar' with variable
	 * valor;<index>, the form this method parses.
	 */
	String BA_pantalla_pedir_datos(P p) {
		p.donde("Buscar (BA_pantalla_pedir_datos)");
		Cli c = Ser.cli[p.pd.cid];
		String html = "";
		
		String inicio=c.g.valor(p.ci(), "inicio");
		// inicio=true blanks every slot of condicion_modular_valores before any new value is
		// stored.
		if (inicio.equals("true")) {
			for (int i=0; i<c.f_ba.condicion_modular_valores.length; i++) {
				c.f_ba.condicion_modular_valores[i]="";
			}
		}
		
		String variable = c.g.valor(p.c(), "variable");
		if (!variable.equals("")) {
			String valor = c.g.valor(p.c(), "valor");
			
			D.debug(p.ci(), "#pedir_datos", "Variable: " + variable + ". Valor: " + valor);
						
			// A variable such as 'valor;2' stores valor in slot 2. The part after ';' must parse
			// as an index inside the array.
			if (variable.startsWith("valor")) {
				String cachos[] = variable.split(";");
				int pos_variable = Integer.parseInt(cachos[1]);
				c.f_ba.condicion_modular_valores[pos_variable]=valor;
			}
		}
		
		D.debug(p.ci(), "#pba1", "<u>ENTRANDO</u>. <b>Inicio:</b> " + inicio + ". <b>Tabla ID donde buscar:</b> " + c.f_ba.tabla_id + ". <b>Búsqueda avanzada ID:</b> " + c.f_ba.ba_id + ". <b>Condición modular:</b> " + c.f_ba.condicion_modular);
		
		// The search's table and its presentador are put into f_res at the current nivel, ahead of
		// the results request.
		c.f_res.tabla_id[c.f_res.nivel]=c.f_ba.tabla_id;
		Tabla tabla = c.tb.tabla_datos(p.c(), c.f_ba.tabla_id);
		c.f_res.tabla_pre[c.f_res.nivel]=tabla.presentador;

		// A null in slot 0 is turned into an empty string because that slot is written into the
		// script below through c.g.jsp.
		if (c.f_ba.condicion_modular_valores[0]==null) c.f_ba.condicion_modular_valores[0]="";

		html=c.pant.cab(p.c(), c.g.lg(p.c(), "Buscar_avanzado") + "<br><font color='" + "#ffbc5e" + "'>" + c.f_res.aux_bus_pre + "</font>", ",menu,buscar,submenu," ,false) + "<br>" + BA_dialogo_menu_dcho(p.c(), "ajustes");
		
		html+= "<div align='center'><table width='95%'><tr><td align='center'><b>" + c.f_ba.ba_pre + "</b><br>&nbsp;</td></tr><tr><td align='center'>" + c.g.lg(p.c(), "tabla") + ": <b>" + c.f_ba.tabla_pre + ".</b></td></tr></table></div><br><br>\n";
		
		Condicion condicion = new Condicion();
		// Positions come from modulo_usuario_valores. For each one, the field id and its quoting
		// type are looked up by position, while the label and the stored value use the loop index
		// i.
		ArrayList<Integer> posiciones = condicion.modulo_usuario_valores(p.c());
		int total = posiciones.size();
		for (int i=0; i<total; i++) {
			
			String campo_id = condicion.modulo_campo_id(p.c(), posiciones.get(i), c.f_ba.tabla_id);
			String campo_tipo = Campos.campo_tipo(p.c(), c.f_ba.tabla_id, campo_id);
			String quoter = condicion.modulo_tipo(p.ci(), posiciones.get(i), c.f_ba.tabla_id);
			String nombre_campo = condicion.modulo_humanizar(p.c(), c.f_ba.tabla_id, i, c.f_ba.condicion_modular);
			nombre_campo = nombre_campo.trim();
			D.debug(p.ci(), "#bcu9 #je3", "<b>BA tabla ID:</b> " + c.f_ba.tabla_id + ". <b>Campo ID:</b> " + campo_id + ". <b>Presentador:</b> " + nombre_campo + ". <b>Campo tipo:</b> " + campo_tipo + ". <b>Tipo:</b> " + quoter);
			
			// 'usuario' entries become editable rows. Dates open the calendar and show the
			// humanized value. Other types open the text dialog with the table and field passed as
			// sug_tabla_id and sug_campo_id. Each row's value cell has the id valor_<i>.
			if (quoter.equals("usuario")) {
				String valor = c.f_ba.condicion_modular_valores[i];
				html+="<table align='center' cellspacing=0 id='div_" + i + "'>";
				if (campo_tipo.equals("fecha")) {
					valor = c.f_ba.condicion_modular_valores_humanizados[i];
					html+="<tr id='tr_valor_fecha' style='cursor:pointer' onClick='peticion(\"Dialogo calendario mostrar" +
						".XXUIUXX." + "evento" + ".==." + "*Pulsación botón CALENDARIO" +
						".XXUIUXX." + "presentador" + ".==." + c.f_ba.campo_pre +
						".XXUIUXX." + "peticion_sig" + ".==." + "BA. Buscar" +
						".XXUIUXX." + "variable" + ".==." + "valor;" + i + 
						".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" + 
						"<td><img src='graficos/calendario.png' style='width:2.5em'></td>";
				} else {
					html+="<tr onClick='peticion(\"Dialogo input textarea mostrar" +
						".XXUIUXX." + "evento" + ".==." + "*Pulsación botón LÁPIZ" +
						".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==.BA. Buscar" + 
						".XXUIUXX." + "presentador" + ".==." + nombre_campo +
						".XXUIUXX." + "sug_tabla_id" + ".==." + c.f_ba.tabla_id +
						".XXUIUXX." + "sug_campo_id" + ".==." + campo_id +
						".XXUIUXX." + "variable" + ".==." + "valor;" + i +
						".XXUIUXX." + "donde" + ".==." + p.donde + "\")'" +
						" style='cursor:pointer'><td>" + Ser.lapiz_icono + "</td>";
				}
				html+="<td>" + nombre_campo + ":</td><td class='editable' id='valor_" + i + "'>" + valor + "</td></tr></table><br>\n";
			}
			
			// 'fijo' entries are shown as plain text with no editing, since their value is already
			// part of the condition.
			if (quoter.equals("fijo")) {
				html+="<div align='center' id='div_" + i + "'> " + nombre_campo + "</div><br>\n";
			}
		}
		
		
		// The search button requests the results view directly.
		html+= "<br><table align='center'>" +
		"<tr><td class='boton b_verde' onClick=\"peticion('Resultados: Ver" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón BUSCAR búsqueda avanzada" + ".XXUIUXX." + "donde" + ".==." + p.donde + "')" + "\">" +
		"<table align='center'><tr><td style='width:1.9em'><img src='graficos/lupa_blanco.png' style='width:1.6em;padding:0.5em'></td><td class='b_interior_bl'>" + c.g.lg(p.c(), "Buscar") + "&nbsp;&nbsp;&nbsp;</td></tr></table></td></tr></table>";
		

		// On load, the script requests results by itself when exactly one value is asked and slot
		// 0 is not empty, so a single filled value needs no extra tap.
		html+="<script id='javascript_local'>\n" +
		"var valores_pedir = " + total + ";\n" +
		"var valor_1 = '" + c.g.jsp(c.f_ba.condicion_modular_valores[0]) + "';\n" +
		"function inicio() {\n" +
		"\thtml_cargado(0, '" + p.donde + "');\n" +
		"\tif (valores_pedir == 1" + " && valor_1 != '') {" +
			"\t    peticion('Resultados: Ver" + ".XXUIUXX." + "evento" + ".==." 
			+ "Desde Javascript inicio.";
			html+=" donde.==." + p.donde + "');\n";
			html+=
			"   }\n" +
			"}\n" +
			"\n\n" +
			"</script>\n";
			
		D.debug(p.ci(), "", "SALIENDO");
		return html;
	}
	
	
	
	/**
	 * Sets a new name for the current search and saves it. If a busquedas row already has that
	 * name, a JS: message string is returned instead. An empty name does nothing. Every other path
	 * returns an empty string, whatever BA_guardar returns.
	 */
	String BA_presentador_set(P p) {
		p.donde("Buscar (BA_presentador_set)");
		Cli c = Ser.cli[p.pd.cid];
		String valor = c.g.valor(p.c(), "valor");
		D.debug(p.ci(), "#ban", "<u>ENTRANDO</u>. <b>Nombre:</b> " + valor);
		
		if (!valor.equals("")) {
			String sql="SELECT * FROM busquedas WHERE (presentador='" + BD.BDst(p.c(), valor) + "')";
			Cursor cursor = Ser.bd.sql_res(p.c(), sql);
			boolean existe = false;
			if (cursor.getCount()>0) existe=true;
			cursor.close();
			
			D.debug(p.ci(), "#ban", "<b>¿Existe la búsqueda?</b> " + existe + ". <b>Mirar si el nombre existe:</b> " + sql);
			
			if (existe) {
				return "JS: dialogo_mensaje_mostrar('" + c.g.js("<b>" + valor + "</b>: " + c.g.lg(p.c(), "Existe_ya")) + "');";
			} else {
				c.f_ba.ba_pre = valor;
				// BA_guardar takes valor from c.g.valor the same way, so a non-empty name leads it
				// to insert a new row.
				BA_guardar(p.c());
			}
		}
		
		return "";
	}
	
	
	
	/**
	 * Builds the corner menu of the simple search screen: recent records, favourites, checked,
	 * labels and a start-screen toggle.
	 */
	String dialogo_menu_dcho_busqueda_simple(P p) {
		p.donde("Buscar (dialogo_menu_dcho_busqueda_simple)");
		Cli c = Ser.cli[p.pd.cid];
		
		// The toggle icon is off while the start request equals the default 'TABLAS. Pantalla
		// tablas' and on for any other value.
		String peti = c.g.memo("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas");
		String s_inicio = "";
		if (peti.equals("TABLAS. Pantalla tablas")) s_inicio="ajuste_off.png";
		else s_inicio="ajuste_on.png";
		
		// Favourites and Checked send a fixed LIKE condition on etiquetas as condi_universal,
		// encoded with c.g.url_codificar. This is the kind of value pantalla_BD_s_buscar_en_todo
		// decodes with url_decodificar and applies in place of a text condition.
		String html = "<div id='dialogo_menu_esquina' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \"" + p.donde + "\")'>\n" +
			"<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:" + Ser.menu_color_letra + ";background-color:" + Ser.menu_color_fondo + "'>" +
			"<tr onClick='peticion(\"Pantalla historial regs visitados" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón HISTORIAL" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.5'><img src='graficos/atras_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td><td>" + c.g.lg(p.c(), "Reciente") + "</td></tr>\n" +
			"<tr onClick='peticion(\"BUSCAR. Busqueda sencilla operacion inicio" + 
			".XXUIUXX." + "evento" + ".==." + "Pulsación botón FAVORITOS" + 
			".XXUIUXX." + "condi_universal" + ".==." + c.g.url_codificar("(etiquetas LIKE '%[**Favoritos**]%')") + 
			".XXUIUXX." + "donde" + ".==." + p.donde + "\")' class='tr_boton'><td align='center'><img src='graficos/favoritos_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td>\n" +
			"<td>" + c.g.lg(p.c(), "Destacados") + "</td></tr>\n" +
			
			// *** Checked
			"<tr onClick='peticion(\"BUSCAR. Busqueda sencilla operacion inicio" + 
			".XXUIUXX." + "evento" + ".==." + "Pulsación botón CHECKED" +
			".XXUIUXX." + "condi_universal" + ".==." + c.g.url_codificar("(etiquetas LIKE '%[**Checkbox_checked**]%')") +
			".XXUIUXX." + "donde" + ".==." + p.donde + "\")' class='tr_boton'><td align='center'><img src='graficos/checkbox_on_" + Ser.icono_coletilla + ".png' style='width:1.1em'></td><td>Checked</td></tr>\n" +
				
			"<tr onClick='peticion(\"Pantalla etiquetas" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón ETIQUETAS" + ".XXUIUXX." + "reset" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")' class='tr_boton'><td align='center'><img src='graficos/tag_" + Ser.icono_coletilla + ".png' style='width:1.2em'></td>\n" +
			"<td>" + c.g.lg(p.c(), "Etiquetas") + "</td></tr>\n" +
			"<tr onClick='peticion(\"Pantalla inicio buscador on_off" + 
			".XXUIUXX." + "evento" + ".==." + 
			"*Pulsación SELECTOR Buscador página de inicio" + 
			".XXUIUXX." + "donde" + ".==." + p.donde + "\")' class='tr_boton'>" +

			"<td align='center'><img src='graficos/" + s_inicio + "' style='width:1.5em'></td>\n" +
			"<td>" + c.g.lg(p.c(), "Pantalla_de_inicio") + "</td></tr>\n" +

			"</table>\n" +
			"</div>\n";
		return html;
	}

	
	
	
	/**
	 * Searches the tables of the generic databases, or only the active one when modo is
	 * 'bd_activa', for the text or for a condi_universal. The screen is chosen from the hit
	 * counts: the no-results screen, the results of the only table with hits, the file search, or
	 * a list of buttons per database and table.
	 */
	String pantalla_BD_s_buscar_en_todo(P p, String buscar_param) {
		String html="";
		p.donde("Buscar (pantalla_BD_s_buscar_en_todo)");
		ArrayList botones=new ArrayList<>();
		ArrayList<String> matriz_bds = new ArrayList<>();
		ArrayList<String> matriz_tablas = new ArrayList<>();
		try {
			Cli c = Ser.cli[p.pd.cid];
			c.pantalla_actual="BDs buscar en todo";
			
			String modo = c.g.valor(p.c(), "modo");
			
			String buscar = c.g.valor(p.c(), "buscar");
			// The pattern matches a single backslash character, so every backslash is removed: a\b
			// becomes ab. A non-empty buscar_param then takes precedence over the request's text.
			buscar=buscar.replaceAll("\\\\", "");
			
			c.f_res.buscar = buscar;
			if (!buscar_param.equals("")) {
				buscar_param=buscar_param.replaceAll("\\\\", "");
				c.f_res.buscar = buscar_param;
			}
			
			// The raw condi_universal is stored first. Further down it is replaced by its decoded
			// form, once the command texts have been checked.
			String condi_universal = c.g.valor(p.c(), "condi_universal");
			if (!condi_universal.equals("")) {
				c.f_res.condi_universal=condi_universal;
			}
			
			D.debug(p.ci(), "#buscar88", "<b>Modo:</b> " + modo + ". <b>Buscar:</b> " + c.f_res.buscar + ". <b>Condición universal:</b> " + c.f_res.condi_universal + ". <b>Buscar param:</b> " + buscar_param + ". " + c.f_res.var_ver(p.c()));
			
			Historial historial = new Historial();
			historial.historial_meter(p.c(), c.f_res.buscar);
			
			// Some exact search texts work as commands and return before any search. Each one
			// either passes a fixed key and value to c.g.memo_in and calls Device.restart, or
			// sends the screen or the info.
			if (c.f_res.buscar.equals("*prosi")) {
				c.g.memo_in("version", "pro"); 
				Device.restart(p.c());
				return "";
			}
			if (c.f_res.buscar.equals("*prono")) {
				c.g.memo_in("version", ""); 
				Device.restart(p.c());
				return "";
			}
			if (c.f_res.buscar.equals("*debugsi")) { 
				c.g.memo_in("boton_debug_ver", "true");
				Device.restart(p.c());
				return "";
			}
			if (c.f_res.buscar.equals("*debugno")) { 
				c.g.memo_in("boton_debug_ver", "false");
				Device.restart(p.c());
				return "OK"; 
			}
			if (c.f_res.buscar.equals("*empresi")) { 
				c.g.memo_in("bds_empresa", "true");
				Device.restart(p.c());
				return "";
			}
			if (c.f_res.buscar.equals("*empreno")) { 
				c.g.memo_in("bds_empresa", "false");
				Device.restart(p.c());
				return "";
			}
			
			if (c.f_res.buscar.equals("*sendscreen*")) {
				AA.aa.jrun(p.c(), "fg_buscar_borrar()");
				Device device = new Device();
				device.pantalla_enviar_al_servidor(p.c());
				return "";
			}
			
			if (c.f_res.buscar.equals("*sendinfo*")) {
				AA.aa.jrun(p.c(), "fg_buscar_borrar()");
				c.d.info_enviar_email(p.c());
				return "";
			}
			
			condi_universal = c.g.valor(p.c(), "condi_universal");
			if (!condi_universal.equals("")) {
				c.f_res.condi_universal=c.g.url_decodificar(condi_universal);
				D.debug(p.ci(), "#ojo", "AQUI");
			}
			
			D.debug(p.ci(), "#buscarj #busto123", "<b>Modo:</b> " + modo + ". <b>Buscar:</b> " + c.f_res.buscar + ". <b>Condición universal:</b> " + condi_universal);
			D.debug(p.ci(), "#busto123", D.variables_debug(p.c()));
			
			html="<script id='javascript_local'>\n" +
			"function inicio() {\n" +
			"\thtml_cargado(0, '" + p.donde + "');\n}\n\n\n</script>\n";
			
			// The database list comes from Ser.bd_sys sorted by bd_pre. With 'bd_activa' only
			// c.bd_id_activa is selected.
			String sql = "SELECT * FROM bds ORDER BY bd_pre";
			if (modo.equals("bd_activa")) sql = "SELECT * FROM bds WHERE bd_id=" + c.bd_id_activa;
			Cursor cursor_bds = Ser.bd_sys.sql_res(p.c(), sql);
			
			D.debug(p.ci(), "#busto1235", D.variables_debug(p.c()));
			
			// tablas_resultados sums the row counts over all tables. bds_con_resultados counts
			// tables with hits over all databases. The *_una_bd values keep the last table with
			// hits, which is used when exactly one table matched.
			int tablas_resultados=0;
			int bds_con_resultados=0;
			int nu_resultados_una_bd=0;
			int resultados=0;
			
			String tabla_id_una_bd="";
			String tabla_pre_una_bd="";
			int bd_id_una_bd=0;
			String condi_una_tabla="";
			boolean pre_opciones = true;

			while (cursor_bds.moveToNext()) {
				int bd_id = cursor_bds.getInt(cursor_bds.getColumnIndex("bd_id"));
				String bd_tipo = Ser.bd.BD_tipo(p.c(), bd_id);
				// Only databases whose BD_tipo is 'generica' are searched.
				if (!bd_tipo.equals("generica")) continue;
				
				// tablas_buscar_todo fills c.f_res.buscar_todo_tablas_id for this database, and
				// the loop below walks that list.
				c.tb.tablas_buscar_todo(p.c(), bd_id);
				
				int resultados_bd=0;
				int tablas_resultados_una_db=0;
				for (int i=0; i<c.f_res.buscar_todo_tablas_id.size(); i++) {

					// Condition choice: '(1)' when there is no text; a text builds a condition
					// through condicion_buscar_en_todo_pre; a non-empty condi_universal overrides
					// both.
					String condi="(1)";
					String tabla_id = c.f_res.buscar_todo_tablas_id.get(i);
					Tabla tabla = c.tb.tabla_datos(p.c(), bd_id, tabla_id);

					D.debug(p.ci(), "#1492", "================ BUSCANDO EN... <b>i:</b> " + i + ". <b>Total tablas:</b> " + c.f_res.buscar_todo_tablas_id.size() + ". <b>Tabla ID:</b> " + tabla_id + ". <b>Tabla:</b> " + tabla.presentador + ". <b>Resultados:</b> " + resultados);

					if (!c.f_res.buscar.equals("")) {
						condi=new Condicion().condicion_buscar_en_todo_pre(p.c(), bd_id, tabla_id, c.f_res.buscar);
						D.debug(p.ci(), "#greek", "Condición: " + condi);
					}

					if (!c.f_res.condi_universal.equals("")) condi=c.f_res.condi_universal;
					
					resultados=c.tb.tabla_nu_resultados(p.c(), bd_id, "tabla_" + tabla_id, condi, "");
					resultados_bd+=resultados;
					
					// Each table with hits adds a button that opens its results with bd_id,
					// tabla_id and the url-encoded condition, followed by a spacer cell. That
					// table also becomes the remembered single table.
					if (resultados>0) {
						tablas_resultados_una_db++;
						tabla_id_una_bd=tabla_id;
						bd_id_una_bd=bd_id;
						tabla_pre_una_bd=tabla.presentador;
						condi_una_tabla=condi;
						nu_resultados_una_bd=resultados;
						
						D.debug(p.ci(), "#1492", "HAY RESULTADOS. <b>Tabla ID:</b> " + tabla.id + ". <b>Tabla:</b> " + tabla.presentador + ". <b>Resultados:</b> " + resultados );
						
						matriz_tablas.add("<td class='boton' " + "bgcolor='" + tabla.color_fondo + "' "
								+ "onClick='peticion(\"Resultados: Ver" + 
								".XXUIUXX." + "evento" + ".==." + "Pulsación VER RESULTADOS EN UNA TABLA" + 
								".XXUIUXX." + "bd_id" + ".==." + bd_id + 
								".XXUIUXX." + "tabla_id" + ".==." + tabla_id + 
								".XXUIUXX." + "condicion" + ".==." + c.g.url_codificar(condi) + 
								".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>\n" +
								"<table align='center' width='100%'><tr><td align='center' style='width:1.6em' valign='middle'><img src='graficos/tabla_" + tabla.icono_color + ".png' style='width:1em'></td><td class='b_interior_bl' style='color:" + tabla.color_texto + "' width='100%' align='left'>&nbsp;&nbsp;" +
								tabla.presentador + ": <font color='" + tabla.color_info + "'>" + resultados + "</font></td></tr></table>\n</td>\n");
						
						matriz_tablas.add("<td>&nbsp;</td>\n");
						
					} else {
						D.debug(p.ci(), "#1492", "NO HAY resultados. <b>Tabla ID:</b> " + tabla.id + ". <b>Tabla:</b> " + tabla.presentador);
					}
					
				}
				
				tablas_resultados+=resultados_bd;
				// The database header goes into its own list, so header and table buttons join
				// botones only when this database had a table with hits. Both lists are then
				// cleared for the next database.
				matriz_bds.add("<td align='center'><table><tr><td align='center' style='width:2em' valign='middle'><img src='graficos/db.png' style='width:1.3em'></td><td>" + cursor_bds.getString(cursor_bds.getColumnIndex("bd_pre")) + ": <b>" + resultados_bd +"</b></td></tr></table></td>");
				matriz_bds.add("<td>&nbsp;</td>\n");
				
				if (tablas_resultados_una_db>0) {
					botones.addAll(matriz_bds);
					botones.addAll(matriz_tablas);
				}
				
				matriz_bds.clear();
				matriz_tablas.clear();
				
				bds_con_resultados=bds_con_resultados+tablas_resultados_una_db;
				// pre_opciones is later passed to c.pant.cab. It turns false as soon as one
				// database row has been walked.
				pre_opciones=false;
			}
			
			cursor_bds.close();
			boolean resultados_archivos=false;
			// Files are searched only when no condi_universal is set. If files match and no table
			// did, the file search screen is returned at once. Otherwise a files button is added;
			// matriz_tablas is empty here after the last clear, so it holds just that button,
			// which goes after a rule line.
			if (c.f_res.condi_universal.equals("")) {
				String condi_arch = Condicion.condicion_buscar_archivos(p.c(), c.f_res.buscar);
				
				String sql2 = "SELECT * FROM archivos WHERE " + condi_arch;
				
				Cursor cursor_archivos = Ser.bd_sys.sql_res(p.c(), sql2);
				int tabla_archivos = cursor_archivos.getCount();
				cursor_archivos.close();
				D.debug(p.ci(), "#condi #1492", "<b>BDs tablas con resultados:</b> " + bds_con_resultados + ". <b>Archivos condición:</b> " + condi_arch + ". <b>SQL:</b> " + sql2 + ". <b>Archivos:</b> " + tabla_archivos);
				
				if (tabla_archivos>0) {
					if (bds_con_resultados==0) {
						return c.archivos.pantalla_archivos_buscador(p.c());		
					}
					
					String botonaco="<td class='boton' bgcolor='#3260a8' onClick='peticion(\"ARCHIVOS. Pantalla buscador archivos" +
					".XXUIUXX." + "evento" + ".==." + "Pulsación botón ARCHIVOS" +
					".XXUIUXX." + "inicio_todo" + ".==." + "true" +
					".XXUIUXX." + "buscar" + ".==." + c.g.jsp(c.f_res.buscar) +
					".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>\n" +
					"<table align='center' width='100%'><tr><td align='center' style='width:1.6em' valign='middle'><img src='graficos/archivos_buscar_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' width='100%' align='left'>&nbsp;&nbsp;" +
					c.g.lg(p.c(), "archivos") + ": <font>" + tabla_archivos + "</font></td></tr></table>\n</td>\n";
					matriz_tablas.add(botonaco);
					matriz_tablas.add("<td>&nbsp;</td>\n");
					resultados_archivos=true;
				}
				
				botones.add("<td><hr><br></td>\n");
				botones.addAll(matriz_tablas);
				D.debug(p.ci(), "#hola2", "<b>BDs con resultados:</b> " + bds_con_resultados + ". <b>Tabla archivos:</b> " + tabla_archivos + ". <b>Archivos hay:</b> " + resultados_archivos + ". <b>Resultados una:</b> " + nu_resultados_una_bd);
			}
			
			D.debug(p.ci(), "#1492", "<b>BDs con resultados:</b> " + bds_con_resultados + ". <b>Archivos hay:</b> " + resultados_archivos);

			// No table and no files matched: the no-results screen is returned.
			if (bds_con_resultados==0 && !resultados_archivos) {
				return new Resultados().pantalla_sin_resultados(p.c(), "todas bds");
			}
			
			// Exactly one table matched and no files: its id, name, count and condition fill f_res
			// at the current nivel, and its database is activated. Results are then shown directly
			// with p.pd.variables emptied, skipping the button list.
			if (bds_con_resultados==1 && !resultados_archivos) {
				A.aaa.memoria_quitar_ultimo(p.c());
				D.debug(p.ci(), "#busto13 #vdg", "<b>BDs con resultados:</b> " + bds_con_resultados + ". <b>BD ID una:</b> " + bd_id_una_bd + ". <b>Tabla ID una:</b> " + tabla_id_una_bd + ". <b>c.res.nivel:</b> " + c.f_res.nivel + ". <b>Tabla pre una:</b> " + tabla_pre_una_bd + ". <b>Resultados una:</b> " + nu_resultados_una_bd);
				
				c.f_res.tabla_id[c.f_res.nivel]=tabla_id_una_bd;
				c.f_res.tabla_pre[c.f_res.nivel]=tabla_pre_una_bd;
				c.f_res.resultados[c.f_res.nivel]=nu_resultados_una_bd;
				c.f_res.condi[c.f_res.nivel]=condi_una_tabla;
				
				Ser.bd.BD_activar(p.c(), bd_id_una_bd);
				
				D.debug(p.ci(), "#busto4", "***** <b>p.pd.cid:</b> " + p.pd.cid + ". <b>BDs con resultados:</b> " + bds_con_resultados + ". <b>BD ID una:</b> " + bd_id_una_bd + ". <b>Tabla ID c.res.nivel:</b> " + c.f_res.tabla_id[c.f_res.nivel] + ". <b>c.res.nivel:</b> " + c.f_res.nivel + ". <b>Tabla pre una:</b> " + tabla_pre_una_bd + ". <b>Resultados una:</b> " + nu_resultados_una_bd);
				
				p.pd.variables="";
				return new Resultados().resultados_ver(p.c());
			}
			
			D.debug(p.ci(), "", "<b>Tablas con resultados:</b> " + 0);
			
			// The searched text is shown above the total only for a text search while c.f_ba has
			// no condition.
			String aux_cuanto_busco = "";
			boolean no_buscar_nada=c.f_res.buscar.equals("");
			if (!no_buscar_nada && c.f_ba.condicion_modular.equals("")) {
				aux_cuanto_busco="<span class='resaltado_arriba'>" + c.f_res.buscar + "</span><br>";
			}
			
			// The count in the title is the total row count over all tables, not the number of
			// tables.
			String titulo = aux_cuanto_busco + c.g.lg(p.c(), "Resultados") + ": " + tablas_resultados;
			
			html+= c.pant.cab(p.c(), titulo, pre_opciones);
			
			html+= c.g.tabla_html_botones(p.c(), 95, botones, 1, 8.0, "Tablas");
			
			html+="";
			return html;
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		return html;
	}
	
	
	
	/**
	 * Builds the start search screen: database and table selector buttons, the search box with its
	 * page script, and buttons for saved searches. Several parts differ between 'Cliente local'
	 * and 'Cliente web'.
	 */
	String pantalla_buscador(P p) {
		String html = "";
		p.donde("Buscar (pantalla_buscador)");
		Cli c = Ser.cli[p.pd.cid];
		c.pantalla_actual="Pantalla buscador";
		try {
			String reset = c.g.valor(p.c(), "reset");
			if (reset.equals("true")) {
				c.inicio_todo(p.c(), true);
			}
			
			// A tabla_id in the request makes that table active. Variable 'bd_id' activates the
			// database whose id is in valor, which must parse as an integer.
			String tabla_id = c.g.valor(p.c(), "tabla_id");
			if (!tabla_id.equals("")) {
				c.tabla_id_activa=tabla_id;
			}
			
			int bd_id=0;
			String variable = c.g.valor(p.c(), "variable");
			String valor = c.g.valor(p.c(), "valor");
			switch(variable) {
				case "bd_id":
					bd_id=Integer.parseInt(valor);
					Ser.bd.BD_activar(p.c(), bd_id);
					break;
			}
			
			D.debug(p.ci(), "#bdac #buscar11", "ENTRANDO. <b>Cliente ID:</b> " + p.pd.cid + ". <b>BD activa ID:</b> " + c.bd_id_activa + ". <b>Tabla ID:</b> " + tabla_id + ". <b>Tabla ID activa:</b> " + c.tabla_id_activa + ". <b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor);

			String texto = c.g.valor(p.c(), "texto");
			
			// bd_id_trabajo is brought in line with the active database on every visit.
			if (c.bd_id_trabajo!=c.bd_id_activa) {
				c.bd_id_trabajo=c.bd_id_activa;
			}
			
			// adaptacion_a_multiples_dbs runs only when c.g.memo returns an empty value for
			// BD_activa_id; BD_ini runs every time.
			if (c.g.memo("BD_activa_id").equals("")) Ser.bd.adaptacion_a_multiples_dbs(p.c());
			Ser.bd.BD_ini(p.c());
			
			// A notice is shown once: only when Notificar is set and differs from Notificado. It
			// is then copied into Notificado and Notificar is emptied.
			if (!c.g.memo("Notificar").equals("")) {
				if (!c.g.memo("Notificar").equals(c.g.memo("Notificado"))) {
					c.g.dialogo_alerta(p.c(), c.g.lg(p.c(), "atencion"), c.g.memo("Notificar"));
					c.g.memo_in("Notificado", c.g.memo("Notificar"));
					c.g.memo_in("Notificar", "");
				}
			}
			
			html="<script id='javascript_local'>\n" +
			"function inicio() {\n" +
			"\thtml_cargado(0, '" + p.donde + "');\n" +
			"\treset();\n" +
			"\tvar buscar = id_valor('texto_buscar');\n";
			
			// The box gets focus on load when ui_teclado_inicio is 'true' or when the client is
			// the web client.
			boolean teclado_ponerlo=false;
			if (c.g.memo("ui_teclado_inicio").equals("true")) {
				teclado_ponerlo=true;
			} else if (p.pd.cliente.equals("Cliente web")) {
				teclado_ponerlo=true;
			}
			
			if (teclado_ponerlo) {
				html+="\tf_buscar_enfocar();\n";
			}
			// In the script, Enter (key code 13) searches the active database. Other keys, with
			// modo not 0, send the text for suggestions in a separate request. The clear and
			// keyboard-switch buttons swap visibility depending on whether the box is empty.
			html+="}\n\n\n" +
						
			"function f_buscar_enfocar() {\n" +
			"\tobj = document.getElementById('texto_buscar');\n" +
			"\tif (obj_existe(obj)) {\n" +
			"\t\tobj.focus();\n" +
			"\t}\n" +
			"}\n\n\n" +
			
			"function f_buscar_en_todo(modo) {\n" +
			"\tvar aux = '';\n" +
			"\tvar buscar = '';\n" +
			"\tvar obj_buscar = document.getElementById('texto_buscar');\n" +
			"\tif (obj_existe(obj_buscar)) {\n" +
			"\t\tbuscar = obj_buscar.value;\n" +
			"\t}\n" +
			"\tpeticion('BUSCAR. Busqueda sencilla operacion inicio" +
			".XXUIUXX." + "evento" + ".==." + "Pulsación botón LUPA BUSCAR EN TODO. <b>Modo:</b> '+modo+'" +
			".XXUIUXX." + "buscar" + ".==." + "'+buscar+'" +
			".XXUIUXX." + "modo" + ".==." + "'+modo+'" +
			".XXUIUXX." + "donde" + ".==." + p.donde + ". function f_buscar_en_todo()');\n" +
			"}\n\n\n" +
			
			"function f_buscar_en_una_tabla(tabla_id) {\n" +
			"\tvar buscar = '';\n" +
			"\tvar obj_buscar = document.getElementById('texto_buscar');\n" +
			"\tif (obj_existe(obj_buscar)) {\n" +
			"\t\tbuscar = obj_buscar.value;\n" +
			"\t}\n" +
			"\tpeticion('Resultados: Ver" +
			".XXUIUXX." + "evento" + ".==." + "Pulsación botón BUSCAR EN UNA TABLA" +
			".XXUIUXX." + "tabla_id" + ".==." + "'+tabla_id+'" +
			".XXUIUXX." + "buscar" + ".==." + "'+buscar+'" +
			".XXUIUXX." + "donde" + ".==." + p.donde + ". function f_buscar_en_una_tabla()');\n" +
			"}\n\n\n" +
			
			"function f_flecha_sugerencias() {\n" +
			"\tvar flecha = document.getElementById('texto_buscar_flecha');\n" +
			"\tvar flecha_abajo = document.getElementById('aux_flecha_abajo');\n" +
			"\tvar flecha_arriba = document.getElementById('aux_flecha_arriba');\n" +
			"\tif (flecha.innerHTML == flecha_abajo.innerHTML) {\n" +
			"\t\tf_hay_texto(1);\n" +
			"\t}\n" +
			"\tif (flecha.innerHTML == flecha_arriba.innerHTML) {\n" +
			"\t\tflecha.innerHTML = flecha_abajo.innerHTML;\n" +
			"\t}\n" +
			"}\n\n\n" +
			
			"function f_hay_texto(e, modo) {\n" +
			"\tvar objeto = document.getElementById('texto_buscar');\n" +
			"\tconsole.log('#suger96. Sugerencia: '+objeto.value);\n" +
			"\tif (e.keyCode == 13) {\n" +
			"\t\tf_buscar_en_todo('bd_activa');\n" +
			"\t\treturn;\n" +
			"\t}\n" +
			"\tif (modo != 0 && e.keyCode != 13) {" +
			"\t\tpeticion('LAB. Div para input" + 
			".XXUIUXX." + "evento" + ".==." + "*JavaScript. Buscar SUGERENCIAS PARA BUSCAR TODO. <b>Buscar:</b> '+objeto.value+'" +
			".XXUIUXX." + "proCorto" + ".==." + "true" +
			".XXUIUXX." + "hilo" + ".==." + "true" +
			".XXUIUXX." + "buscar" + ".==." + "'+objeto.value+'" +
			".XXUIUXX." + "donde" + ".==." + p.donde + "')" +
			"\t}\n" +
			
			"\tif (document.getElementById('boton_borrar')) {\n" +
			"\t\tif (objeto.value == '') {\n";

			// Only the local client hides the clear button when the box is empty; on the web it
			// stays visible.
			if (p.pd.cliente.equals("Cliente local")) html+="\t\t\tfg_id_ocultar('boton_borrar');\n";
			
			html+="\t\t\tfg_id_ver('boton_cambiar');\n" +
			"\t\t} else {\n" +
			"\t\t\tfg_id_ver('boton_borrar', '" + p.donde + ". f_hay_texto');\n" +
			"\t\t\tfg_id_ocultar('boton_cambiar');\n" +
			"\t\t}\n" +
			"\t}\n" +
			"}\n\n\n" +
			
			"function f_texto_borrar() {\n" +
			"\tdocument.getElementById('texto_buscar').value = '';\n";
			
			if (p.pd.cliente.equals("Cliente local")) html+="\tfg_id_ocultar('boton_borrar');\n";
			
			html+="\tfg_id_ver('boton_hablar', '" + p.donde + ". f_texto_borrar');\n" +
			"\tfg_id_ver('boton_cambiar', '');\n" +
			"\tvar flecha = document.getElementById('texto_buscar_flecha');\n" +
			"\tvar flecha_abajo = document.getElementById('aux_flecha_abajo');\n" +
			"\tflecha.innerHTML = flecha_abajo.innerHTML;\n" +
			"\tdocument.getElementById('texto_buscar').focus();\n" +
			"}\n\n\n" +
							
			"function f_texto_buscar_poner(texto) {\n" +
			"\tvar ta = document.getElementById('texto_buscar');\n" +
			"\tta.value = texto;\n" +
			"}\n\n\n" +
							
			"function f_texto_tipo(cual) {\n" +
			"\tvar boton_cambiar = document.getElementById('boton_cambiar');\n" +
			"\tvar input_buscar = document.getElementById('texto_buscar');\n" +
			"\tvar contenido = input_buscar.value;\n" +
			"\tif (cual=='ABC') {\n" +
			"\t\tboton_cambiar.innerHTML = 'ABC';\n" +				
			"\t\tinput_buscar.setAttribute('type', 'text');\n" +
			"\t\tinput_buscar.placeholder = '" + c.g.lg(p.c(), "Buscar") + "';\n" +
			"\t\tinput_buscar.value = contenido;\n" +
			"\t\tinput_buscar.focus();\n" +
			"\t} else {\n" +
			"\t\tboton_cambiar.innerHTML = '123';\n" +				
			"\t\tinput_buscar.setAttribute('type', 'number');\n" +
			"\t\tinput_buscar.placeholder = 123;\n" +
			"\t\tinput_buscar.focus();\n" +
			"\t}\n" +
			"}\n\n\n" +
			
			"</script>\n\n\n";
			
			// When c.g.memo gives anything other than '0' for 'detener', only the script is
			// returned, with no screen content.
			if (!c.g.memo("detener", "0").equals("0")) return html;
			
			c.g.memo("mensaje");
			
			// *** Botón de la BD activa cuando hay más de una
			String fila_bd = "<table align='center' width='100%' cellspacing='0' cellpadding='0'><tr>";
			// The database button appears only when there is more than one database. A 'business'
			// active database gets an extra icon.
			int bds_total = Ser.bd.BDs_total(p.c());
			if (bds_total > 1) {
				BD_datos db = Ser.bd.BD_get_datos(p.c(), c.bd_id_activa);
				String icono_business = c.bd_activa_tipo.equals("business") ? "<td valign='middle' style='width:1.2em'><img src='graficos/business.png' style='width:1.2em'></td>\n" : "";
				fila_bd = "<table align='center' width='100%' cellspacing='0' cellpadding='0'><tr><td valign='middle' class='boton b_tablas' onClick='peticion(\"Pantalla BDs escoger" +
				".XXUIUXX." + "evento" + ".==." + "Pulsación botón BASES DE DATOS para la búsqueda sencilla" +
				".XXUIUXX." + "peticion_ir" + ".==." + "Pantalla inicio" +
				".XXUIUXX." + "donde" + ".==." + p.donde + "\")'><table align='center' cellpadding='0' class='boton2 b_tablas' style='cursor:pointer' width='100%'><tr><td valign='middle' style='width:1.1em'><img src='graficos/db.png' style='width:1.1em'></td>\n" +
				icono_business + "<td>&nbsp;&nbsp;" + db.presentador + "</td></tr></table></td><td style='width:0.1em'></td>";
			}
			
			// *** Botón de la tabla activa
			Tabla tabla = new Tabla();
			boolean tabla_activa = false;
			// Without an active table, the table button reads Todas in white. With one, a clear
			// button is added that sends 'Tabla buscar' with the active bd_id.
			if (!c.tabla_id_activa.equals("")) {
				tabla = c.tb.tabla_datos(p.c(), c.bd_id_activa, c.tabla_id_activa);
				tabla_activa = true;
			} else {
				tabla.presentador = c.g.lg(p.c(), "Todas");
				tabla.color_texto = "#ffffff";
			}
			
			String nombre = fila_bd + "<td valign='middle' class='" + tabla.clase + "' bgcolor='" + tabla.color_fondo + "' onClick='peticion(\"Pantalla tablas escoger buscar" +
			".XXUIUXX." + "evento" + ".==." + "Pulsación botón TABLAS para la búsqueda sencilla" +
			".XXUIUXX." + "donde" + ".==." + p.donde + "\")'><table align='center' cellpadding='0' style='padding:0.3em;cursor:pointer' width='100%'><tr><td valign='middle' style='width:1.7em'><img src='graficos/lupa_tabla_" + tabla.icono_color + ".png' style='width:1.7em'></td>\n" +
			"<td style='color:" + tabla.color_texto + "' align='center'><b>" + tabla.presentador + "</b></td></tr></table></td>";
			if (tabla_activa) {
				nombre+="<td align='center' onClick='peticion(\"Tabla buscar" +
				".XXUIUXX." + "evento" + ".==." + "*Pulsación botón BORRAR TABLA busqueda sencilla" +
				".XXUIUXX." + "bd_id" + ".==." + c.bd_id_activa +
				".XXUIUXX." + "donde" + ".==." + p.donde + "\")' style='cursor:pointer;width:2.8em'><img src='graficos/borrar_" + Ser.icono_coletilla + ".png' style='width:1.3em'></td>";
			}
			nombre+="</tr></table>";
			
			c.g.memo_in("layout_buscador", "buscador");
			// Home and back are hidden from the header when the start request is not the default
			// tables screen.
			String opciones_cab = c.g.memo("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas").equals("TABLAS. Pantalla tablas") ? "" : ",-home,-atras,";
			
			html+=dialogo_menu_dcho_busqueda_simple(p.c()) + c.pant.cab(p.c(), c.g.lg(p.c(), "Buscar"), ",menu,submenu,bu_avanzada," + opciones_cab, false) +
			"<br><table width='96%' cellpading=0 cellspacing=0><tr><td>" + nombre +
			
			"<table align='center' width='100%' cellspacing='0' cellpadding='0' class='roundedTable'>\n<tr>\n" +
			"<td align='center' style='padding-left:0.4em'>\n" +
			"<table class='autocomplete' width='100%'><tr><td width='85%'>";
			
			// A text input is used when the keyboard setting is ABC or the client is web.
			// Otherwise a tel input for digits is used, which also fires on change.
			if (c.g.memo("teclado_numerico", "ABC").equals("ABC") || p.pd.cliente.equals("Cliente web")) {
				html+="<input id='texto_buscar' placeholder='" + c.g.lg(p.c(), "Buscar") + "' type='text' value='" + texto + "' autocomplete='off' spellcheck='false' autocorrect='off' style='width:100%;font-size:1.1em;border:none' onKeyUp='f_hay_texto(event, 1)'>\n";
			} else {
				html+="<input id='texto_buscar' placeholder='123' type='tel' value='" + texto + "' autocomplete='off' style='width:100%;font-size:1.1em;border:none' onChange='f_hay_texto(event, 1)' onkeyUp='f_hay_texto(event, 1)'>\n";
			}
			
			html+="</td>" +
			"<td id='texto_buscar_flecha' width='15%' onClick='f_flecha_sugerencias()' style='align:left;cursor:pointer'>&#9660;</td>" +
			"</tr></table>\n</td>\n";
			
			// Only the local client gets the keyboard switch button. The web gets an empty span
			// with the same id, so script lookups still find an element.
			if (p.pd.cliente.equals("Cliente local")) {
				html+="<td style='width:2.5em' align='center' onClick='peticion(\"Boton letras numeros" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación icono LETRAS/NUMEROS" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "hilo" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")' id='boton_cambiar' class='td_boton'><font style='font-size:1em'>" + c.g.memo("teclado_numerico", "ABC") + "</font></td>\n";
			} else {
				html+="<span id='boton_cambiar'></span>\n";
			}
			
			// The microphone shows only for a local client with an empty box. The clear button
			// starts hidden except on the web.
			String aux_hablar="display:none";
			String aux_borrar="display:none";
			if (texto.equals("") && p.pd.cliente.equals("Cliente local")) {
				aux_hablar="";
			}
			
			html+="<td id='boton_borrar' align='center' style='width:2.5em;cursor:pointer;" + (p.pd.cliente.equals("Cliente web") ? "" : aux_borrar ) +"' onClick='f_texto_borrar()' valign='middle'><img src='graficos/borrar1.png' style='width:1.3em'>" +
			"</td>\n";
			
			if (p.pd.cliente.equals("Cliente local")) {
				D.debug(p.ci(), "#speech", "SI");
				html+="<td id='boton_hablar' style='width:2em;" + aux_hablar + "' align='center' valing='middle' onClick='peticion(\"Boton hablar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación icono MICROFONO" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "request_code" + ".==." + "1234" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")' class='td_boton'>" +
				"<img src='graficos/micro1_negro.png' style='width:1.0em'>" +
				"</td>\n";
				
				// The QR reader button shows unless ui_boton_barcode_reader holds something other
				// than 'true'.
				String mostrar_boton_qr = c.g.memo("ui_boton_barcode_reader", "true");
				if (mostrar_boton_qr.equals("true")) {
					html+="<td align='center' style='width:2.2em' onClick='peticion(\"Escaner QR abrir" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación icono QR READER" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")' class='td_boton'><img src='graficos/barcode_qr_negro.png' style='width:1.1em'></td>\n";
				}
			}
			
			// The magnifier searches all tables of the active database, or only the active table
			// when one is set.
			html+="<td align='center' class='td_boton' style='width:2.8em;background-color:#008A00;' onClick='";
			if (c.tabla_id_activa.equals("")) {
				html+="f_buscar_en_todo(\"bd_activa\")";
			} else {
				html+="f_buscar_en_una_tabla(\"" + c.tabla_id_activa + "\")";
			}
			html+="'><img id='lupa_buscar' src='graficos/lupa_blanco.png' style='width:1.7em'>" +
			"</td>\n</tr></table><br>\n";
			
			ArrayList botones = new ArrayList<>();
			
			// The search-all-databases button needs ui_boton_buscar_todas_BDs set to 'true' and
			// more than one database. It sends modo 'bd_todas' rather than 'bd_activa'.
			boolean mostrar_boton_buscar_todas_BDs = false;
			if (c.g.memo("ui_boton_buscar_todas_BDs", "false").equals("true")) mostrar_boton_buscar_todas_BDs = true;
			
			if (mostrar_boton_buscar_todas_BDs) {
				D.debug(p.ci(), "#total", "BDs: " + bds_total);
				if (bds_total > 1) {
					D.debug(p.ci(), "#total", "BDs 22: " + bds_total);
					String mostrar_buscar_en_todas_las_BDs = "<td class='boton b_verde' onClick='f_buscar_en_todo(\"bd_todas\")'>\n" +
						"<table align='center' width='100%'><tr><td align='center' style='width:1.6em' valign='middle'><img src='graficos/lupa_blanco.png' style='width:1.6em'></td><td align='center' style='width:2.1em' valign='middle'><img src='graficos/dbs.png' style='width:2.1em'></td><td class='b_interior_bl' width='100%' align='left'>&nbsp;&nbsp;" +
						c.g.lg(p.c(), "Buscar") + "</td></tr></table>\n</td>\n";
					botones.add(mostrar_buscar_en_todas_las_BDs);
					html+= c.g.tabla_html_botones(p.c(), 0, botones, c.g.tabla_columnas(p.c()), 5.0, "");
					botones.clear();
				}
			}
			
			// *** Botones de búsqueda personalizada
			botones.clear();
			// Saved searches become coloured buttons. With an active table, only those whose
			// tablas equals that table are listed.
			String sql2 = "SELECT rowid AS filaid, * FROM busquedas WHERE (tipo='buscador') AND (presentador!='') ORDER BY presentador";
			
			if (!c.tabla_id_activa.equals("")) {
				sql2="SELECT rowid AS filaid, * FROM busquedas WHERE (tipo='buscador') AND (presentador!='') AND (tablas='" + BD.BDst(p.c(), c.tabla_id_activa) + "') ORDER BY presentador";
			}
			
			D.debug(p.ci(), "#bcu13 #cmc1", "<b>Botón buscar filtro</b>. <b>Tabla ACTIVA:</b> " + c.tabla_id_activa + ". <b>SQL:</b> " + sql2);
			
			Cursor cursor2 = Ser.bd.sql_res(p.c(), sql2);
			int jj=0;
			while (cursor2.moveToNext()) {
				String presentador = cursor2.getString(cursor2.getColumnIndex("presentador"));
				String condicion = cursor2.getString(cursor2.getColumnIndex("condicion"));
				
				// Double and single quotes in the condition are swapped for the MdobleM and
				// MquoteM markers.
				condicion=condicion.replace("\"", "MdobleM");
				condicion=condicion.replace("\'", "MquoteM");

				String tabla_id_buscar = cursor2.getString(cursor2.getColumnIndex("tablas"));
				String ba_id = cursor2.getString(cursor2.getColumnIndex("filaid"));

				String color_fondo = cursor2.getString(cursor2.getColumnIndex("color_fondo"));
				// A blank or null colour falls back to #008A00; the null check is needed because
				// "".equals(null) is false. The text colour comes from c.g.color_invertir.
				if ("".equals(color_fondo) || color_fondo==null) color_fondo="#008A00";
				
				D.debug(p.ci(), "#bcu123 #cmc1", "<b>Botón buscar filtro</b>. <b>Tabla ACTIVA:</b> " + c.tabla_id_activa + ". <b>SQL:</b> " + sql2 + ". <b>BA ID:</b> " + ba_id + ". <b>Presentador:</b> " + presentador + ". <b>Tabla ID:</b> " + tabla_id_buscar + ". <b>Condición:</b> " + condicion + ". <b>Color fondo:</b> " + color_fondo);
				
				String color = c.g.color_invertir(p.c(), color_fondo);
				String estilo = "style='color:" + color + "' ";
				botones.add("<td class='" + "boton_buscar" + "' bgcolor='" + color_fondo + "'" + " onClick='" + "fg_busqueda_avanzada(\"" + ba_id + "\")" + "'>" +
						"<table align='center' width='100%'><tr><td aling='center' valign='middle' style='width:2.3em'><img src='graficos/lupa_filtro_blanco.png' style='width:1.6em'></td><td width='100%' align='center' " + estilo + "><b>" + presentador + "</b></td></tr></table></td>");
				
				jj++;
			}
			
			html+="<br>"+c.g.tabla_html_botones(p.c(), 0, botones, c.g.tabla_columnas(p.c()), 5.0, "Botones de búsqueda custom");
			
			cursor2.close();
			
			// The number of saved-search buttons goes to c.g.memo_in under 'botcus', as in the
			// saved-search list screen.
			c.g.memo_in("botcus", "botcus" + jj);
			
			// *** Logo personalizado *************************************
			if (c.g.memo("ui_logo_inicio", "true").equals("true")) {
				html+=c.archivos.logo_poner(p.c(), false);
			}
			
			html+= "</td></tr></table>\n";
			
			html+=c.g.boton_flotante_bds(p.c());
			
			html+=c.g.boton_flotante_anadir_reg(p.c(), false);
			return html;
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error pantalla buscador");
			return html;
		}
	}

	
	
	/**
	 * Empty-state variant of the start screen that offers only a button to create a table. It
	 * repeats the database sync and the one-time notice of pantalla_buscador.
	 */
	String pantalla_buscador_sin_tablas(P p) {
		String html = "";
		p.donde("Buscar (pantalla_buscador_sin_tablas)");
		Cli c = Ser.cli[p.pd.cid];
		if (c.bd_id_trabajo!=c.bd_id_activa) {
			c.bd_id_trabajo=c.bd_id_activa;
		}
		c.pantalla_actual="Pantalla buscador";
		try {		
			if (c.g.memo("BD_activa_id").equals("")) Ser.bd.adaptacion_a_multiples_dbs(p.c());
			if (!c.g.memo("Notificar").equals("")) {
				if (!c.g.memo("Notificar").equals(c.g.memo("Notificado"))) {
					c.g.dialogo_alerta(p.c(), c.g.lg(p.c(), "atencion"), c.g.memo("Notificar"));
					c.g.memo_in("Notificado", c.g.memo("Notificar"));
					c.g.memo_in("Notificar", "");
				}
			}
			html="<script id='javascript_local'>\n" +
			"\n" +
			"function inicio() {\n" +
			"\thtml_cargado(0, '" + p.donde + "');\n" +
			"\treset();\n" +
			"}\n\n\n" +
			"</script>\n";
			// The reverse of pantalla_buscador: content is built only when detener is '0', and any
			// other value leaves just the script.
			if (c.g.memo("detener", "0").equals("0")) {
				c.g.memo_in("layout_buscador", "sin_tablas");
				html+=c.pant.cab(p.c(), "", ",-atras,menu,-home,invisible,", true) + "<br>" + c.g.arriba(p.c()) + "<br>"+
				"<table align='center' cellspacing='5'><tr><td align='center'><img src='imagenes/empty_box.gif' style='width:7em'></td></tr></table><br>";
				ArrayList botones = new ArrayList<>();
				botones.add("<td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla tabla nueva nombre" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón CREAR TABLA NUEVA" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" +
				 "<table align='center' width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/plus_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>" + c.g.lg(p.c(), "tabla_crear") + "</td></tr></table></td>\n\n");
				botones.add("<td>&nbsp;</td>");
				html+= c.g.tabla_html_botones(p.c(), 55, botones, 1, 5.0, "Menú cuando no hay tablas");
				html+="</div>";
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error pantalla buscador");
		}
		return html;
	}
}
