package com.selvaria.easy_database;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;


// clase ================
public class CSV {
	/**
	 * Five parallel lists indexed by CSV column position, all rebuilt by campos_comprobar: the
	 * matching table field id, the header name from the first record, "true" when the header
	 * matched more than one table field, the matched field's type, and "true" when the column will
	 * be imported. The import loop reads them with the same index it uses for
	 * registro_valores_array, so all five must keep the same size as the header.
	 */
	public ArrayList<String> csv_campos_id = new ArrayList<String>();
	public ArrayList<String> csv_campos_pre = new ArrayList<String>();
	public ArrayList<String> csv_campos_repetido = new ArrayList<String>();
	public ArrayList<String> csv_campos_tipo = new ArrayList<String>();
	public ArrayList<String> csv_campos_usar = new ArrayList<String>();
	public int campos_primera_linea;
	/**
	 * Count of double-quote characters seen so far in the current record text; registro_completo
	 * treats an odd count as being inside a quoted field.
	 */
	public int comillas;
	/**
	 * Field separator for the current file. The import sets it to ' ' to mean "not detected yet",
	 * and registro_completo replaces that with ',' or ';' when it meets the first one outside
	 * quotes.
	 */
	public char csv_separador = '\0';
	/**
	 * Field count of the record last parsed by registro_completo, compared against the header's
	 * count to reject records with the wrong number of columns.
	 */
	public int campos;

	/**
	 * Static, so it is shared by every CSV instance; ini() empties it, which also affects other
	 * instances.
	 */
	public static ArrayList<String> formula = new ArrayList<String>();

	// vars =================
	boolean error = false;
	/**
	 * Destination chosen on the destination screen, "tabla_nueva" or "tabla_existente"; only
	 * "tabla_nueva" lets a failed import delete the table's row in tablas and its data and
	 * description tables.
	 */
	String adonde;
	/**
	 * At the end of a successful import, "true" copies the temporary rows into the existing table,
	 * and any other value replaces the table with the temporary one.
	 */
	String append;
	String codificacion;
	String archivo;
	/**
	 * Characters of the field being built while registro_completo scans the record.
	 */
	String cacho;
	/**
	 * Progress history for the import screen; each new line is prepended, so the newest entry is
	 * at the top.
	 */
	String html_pantalla_importando_csv;
	/**
	 * Latest single progress line, shown above the history and cleared when a run ends.
	 */
	String html_pantalla_importando_csv_ultima;
	String modo;
	String path;
	String path_archivo;
	String tabla_alias;
	String tabla_id;
	String tabla_pre;
	/**
	 * Raw text of the record being parsed; when a quoted field spans lines, the physical lines are
	 * joined here with "\n".
	 */
	public String registro_texto;
	/**
	 * Field values of the last parsed record, trimmed; rebuilt from scratch on every
	 * registro_completo call.
	 */
	public ArrayList<String> registro_valores_array = new ArrayList<String>();
	String tabla_json;
	/**
	 * Outcome key of the last import, matched by exact text in importacion_terminada;
	 * incidencia_info holds the HTML detail that goes with it.
	 */
	String incidencia;
	String incidencia_info;
	/**
	 * Candidate character sets with their no_valida flag, rebuilt by codificaciones().
	 */
	ArrayList<Codificacion> codis;

	/**
	 * Set by campos_comprobar; true when no header matched a table field or a header matched a
	 * table field name more than once.
	 */
	boolean comprobar_campos_error;
	int puntero_importar;

	// constructor =================
	CSV() {
		// Every String field starts as "" rather than null, which later code relies on when it
		// calls equals on them.
		ini();
	}


	// ==========================================================
	//	CAMPOS_COMPROBAR
	// ==========================================================
	void campos_comprobar(P c, String que_tabla_id) {
		// Checks the header names parsed into registro_valores_array against the fields of the
		// target table, so it must run right after registro_completo has parsed the first record.
		// It fills the five csv_campos_* lists, writes HTML summaries into the static
		// Cli.campos_pre_tabla and Cli.campos_pre_csv, and sets comprobar_campos_error.
		c.donde("CSV (campos_comprobar)");
		Cli cli = Ser.cli[c.pd.cid];

		try {
			// The request's tabla_id is used unless the caller passes a non-empty que_tabla_id,
			// which takes precedence.
			String tabla_id = cli.g.valor(c.c(), "tabla_id");

			if (!"".equals(que_tabla_id)) {
				tabla_id = que_tabla_id;
			}

			// These static strings are built with += below, so they are emptied first; otherwise
			// the text from a previous check would be kept in front.
			Cli.campos_pre_tabla = "";
			Cli.campos_pre_csv = "";
			comprobar_campos_error = false;

			// Must run before the loops below, which read cli.tb.tabla_campos_pre, tabla_campos_id
			// and tabla_campos_tipo for this table.
			cli.tb.tabla_existente_campos(c.c(), tabla_id);
			csv_campos_id.clear();
			csv_campos_pre.clear();
			csv_campos_repetido.clear();
			csv_campos_tipo.clear();
			csv_campos_usar.clear();

			// copio los valores de la primera linea al campos_pre del Csv
			csv_campos_pre = cli.g.arraylist_copy(registro_valores_array);

			String tablazo = "";
			String csvazo = "";

			// inicializo los arrayList nuevos
			for (int i=0; i<csv_campos_pre.size(); i++) {
				if (!"".equals(tablazo)) tablazo += ", ";
				tablazo += csv_campos_pre.get(i);

				// The lists are padded with "" so that the set(i, ...) calls below have an index
				// to write to; ArrayList.set on a missing index throws.
				csv_campos_id.add("");
				csv_campos_repetido.add("");
				csv_campos_tipo.add("");
				csv_campos_usar.add("");
			}

			for (int i=0; i<cli.tb.tabla_campos_pre.size(); i++) {
				if (!"".equals(csvazo)) csvazo += ", ";
				csvazo += cli.tb.tabla_campos_pre.get(i);
			}

			// Becomes 1 as soon as any header matches a table field; if it stays 0, the check
			// fails.
			int existe = 0;

			// para recorrer todos los campos de la primera linea del CSV
			for (int i=0; i<csv_campos_pre.size(); i++) {
				// utilizo esta variable para saber si es repetido
				int en_tabla = 0;

				// comparo cada campo del CSV con TODOS los campos de la tabla
				for (int i2=0; i2<cli.tb.tabla_campos_pre.size(); i2++) {
					// The match is exact and case-sensitive: a header "Name" does not match a
					// table field "name".
					if (csv_campos_pre.get(i).equals(cli.tb.tabla_campos_pre.get(i2))) {
						// en_tabla records that this header already matched once. A second table
						// field with the same name marks the column as repeated, while the first
						// match's id and type are kept.
						if (en_tabla != 0) {
							// repetido
							csv_campos_repetido.set(i, "true");
						} else {
							// aqui lo encontro por primera vez
							csv_campos_id.set(i, cli.tb.tabla_campos_id.get(i2));
							csv_campos_tipo.set(i, cli.tb.tabla_campos_tipo.get(i2));
							csv_campos_usar.set(i, "true");
							existe = 1;
							en_tabla = 1;
						}
					}
				}
				if (!"".equals(Cli.campos_pre_tabla)) Cli.campos_pre_tabla += ", ";
				if (en_tabla != 0) {
					// Only headers that matched are listed in green on the table side.
					Cli.campos_pre_tabla += "<font color=green>"+TextUtils.htmlEncode(csv_campos_pre.get(i))+"</font>";
				}
			}

			boolean con_error = false;

			// A CSV with no header matching any table field cannot be imported.
			if (existe == 0) {
				// que ningun campo sea como alguno de la tabla es un problema
				D.debug(c.ci(), "#caco", "NO existe ningún campo de la tabla en el CSV");
				con_error = true;
			}

			// Builds the CSV-side summary. Repeated headers and unmatched headers are shown in
			// red, but only repeated ones set con_error; an unmatched column is just left out.
			// Example: table fields name, id and header "id,name,extra" give "extra" in red and no
			// error.
			for (int i=0; i<csv_campos_pre.size(); i++) {
				if (!"".equals(Cli.campos_pre_csv)) Cli.campos_pre_csv += ", ";
				// Checked before csv_campos_usar, because a repeated column also has usar set to
				// "true" from its first match.
				if (csv_campos_repetido.get(i).equals("true")) {
					Cli.campos_pre_csv += "<font color=red><b>"+TextUtils.htmlEncode(csv_campos_pre.get(i))+"</b></font>";
					D.debug(c.ci(), "#caco", "Campo repetido: "+csv_campos_repetido.get(i));
					con_error = true;
				} else {
					if (csv_campos_usar.get(i).equals("true")) {
						Cli.campos_pre_csv += "<font color=green>"+TextUtils.htmlEncode(csv_campos_pre.get(i))+"</font>";
					} else {
						D.debug(c.ci(), "#caco", "Campo NO USAR: "+csv_campos_pre.get(i));
						Cli.campos_pre_csv += "<font color=red><b>"+TextUtils.htmlEncode(csv_campos_pre.get(i))+"</b></font>";
					}
				}
			}

			if (con_error == false) {
				comprobar_campos_error = false;
				D.debug(c.ci(), "#comp2 #imp8889", "<font color=green><b>No hay errores</b></font>");
			} else {
				comprobar_campos_error = true;
				D.debug(c.ci(), "#caco #imp8889", "<font color=red><b>Hay errores</b></font>");
			}

		} catch (Exception e) {D.error_Exception(c.c(), e, false, "Error GRAVE");}
	}


	// ==========================================================
	//	CODIFICACIONES
	// ==========================================================
	void codificaciones(P c) {
		// Each call replaces codis with new Codificacion objects for nine fixed charset names, so
		// flags set by an earlier codificaciones_probar are not carried over.
		c.donde("CSV (codificaciones)");

		codis = new ArrayList<Codificacion>();

		// codificaciones a probar
		String[] cods = new String[] {
			"ISO-8859-1",
			"ISO-8859-5",
			"UTF-8",
			"WINDOWS-1251",
			"WINDOWS-1252",

			"IBM855",
			"IBM866",

			"ISO-2022-KR",

			"MACCYRILLIC"
			};

		for (int i=0; i<cods.length; i++) {
			Codificacion cod = new Codificacion();
			cod.charset = cods[i];
			codis.add(cod);
		}
	}


	// ==========================================================
	//	CODIFICACIONES_PROBAR
	// ==========================================================
	void codificaciones_probar(P c, String modo, String path_propio) {
		// For each candidate charset that the runtime knows, it reads the start of the file and
		// stores in no_valida whether suspicious characters appeared.
		c.donde("CSV (codificaciones_probar)");
		codificaciones(c.c());
		for (int i=0; i<codis.size(); i++) {

			boolean existe = false;
			// Charset.forName throws for unknown or illegal names; the empty catch leaves existe
			// false, so that charset is skipped.
			try{ Charset.forName(codis.get(i).charset); existe = true; } catch (Exception e) { }

			if (existe) {
				codis.get(i).no_valida = codificacion_probar(c.c(), modo, path_propio, codis.get(i).charset);

				// Only charsets that decoded without suspicious characters are reported.
				if (codis.get(i).no_valida == false) {
					D.debug(c.ci(), "#codis", "Codificación: "+codis.get(i).charset+". No válida: "+codis.get(i).no_valida);
				}
			}
		}
	}


	// =========================================================
	boolean codificacion_probar(P c, String modo, String path, String codificacion) {

		// Returns true when decoding the file with the given charset produces U+0080 or U+FFFD in
		// the characters it scans. If the file cannot be opened, the method returns false.
		c.donde("CSV (codificacion_probar)");
		Cli cli = Ser.cli[c.pd.cid];

		String debug = "<u>ENTRANDO</u>. ";
		debug += visor_logcat(c.c());
		D.debug(c.ci(), "#codipro", debug);

		boolean encontrado = false;

		BufferedReader buffer = null;

		D.debug(c.ci(), "", "Origen local.");
		try {
			File FILE = new File(path);
			// An InputStreamReader built with a Charset replaces malformed input with U+FFFD,
			// which the scan below looks for.
			buffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILE), Charset.forName(codificacion)));
			encontrado = true;
		} catch (FileNotFoundException e) {}

		boolean terminado = false;
		char LINEA_CHAR = 0;

		if (encontrado) {
			// comprobar los primeros caracteres del archivo
			int max = 4056;
			char[] buf = new char[4056];
			int leidos_total = 0;
			int leidos;

			LINEA_CHAR = 0;
			try {
				while (!terminado) {
					if ((leidos = buffer.read(buf, 0, max)) > 0) {
						leidos_total += leidos;
						for (int i2=0; i2<max; i2++) {
							LINEA_CHAR = buf[i2];

							// Line breaks count as ordinary good characters.
							if ((LINEA_CHAR == '\n') || (LINEA_CHAR == '\r')) {
								LINEA_CHAR = 0;
							} else {
								// 0x80 o el caracter de reemplazo indican una codificacion erronea
								int invalido = (LINEA_CHAR == '\u0080') ? 1 : 0;
								if (LINEA_CHAR == '\ufffd') {
									LINEA_CHAR = 1;
								} else {
									LINEA_CHAR = (char) invalido;
								}
							}

							if (LINEA_CHAR != 0) break;
						}

						// LINEA_CHAR is non-zero only when a bad character was found, so it serves
						// as both the stop flag and the result.
						if ((leidos_total > 8000) || (LINEA_CHAR != 0)) terminado = true;
					} else {
						// A read returning -1 at end of file ends the scan with whatever
						// LINEA_CHAR holds.
						terminado = true;
					}
				}

				buffer.close();

			} catch (IOException exception) {D.error_Exception(c.c(), exception, false);}
		}

		return LINEA_CHAR != 0;
	}


	// ==========================================================
	//	CODIFICACION_SIGUIENTE
	// ==========================================================
	String codificacion_siguiente(P c) {

		// Handles a charset button press: for variable "imp_codif" it stores the chosen charset in
		// codificacion and in memo "codificacion_ultima", then moves on to the field-selection
		// screen.
		c.donde("CSV (codificacion_siguiente)");
		Cli cli = Ser.cli[c.pd.cid];

		String variable = cli.g.valor(c.c(), "variable");
		String valor = cli.g.valor(c.c(), "valor");
		D.debug(c.ci(), "#csv_imp", "<b>Variable:</b> "+variable+". <b>Valor:</b> "+valor);

		if (!variable.equals("")) {
			switch (variable) {
			case "imp_codif":
				codificacion = valor;
				cli.g.memo_in("codificacion_ultima", valor);
				break;
			}
		}

		return pantalla_campos_escoger(c.c());
	}


	// ==========================================================
	//	CSV_IMPORTAR_PRE
	// ==========================================================
	String CSV_importar_pre(P c) {

		// Chooses the next request. The "one or several" screen is used only when
		// Ser.bd.BD_tablas_nu returns more than 1, cli.tb.tablas_ya_importadas is true and no file
		// path is set yet; otherwise it goes straight to the single-file flow.
		c.donde("CSV (CSV_importar_pre)");
		Cli cli = Ser.cli[c.pd.cid];

		// Requests are key.==.value pairs joined by .XXUIUXX., the same format used by every
		// peticion string in this class.
		String evento = "evento.==.*JAVA. IMPORTAR ARCHIVO CSV.XXUIUXX.donde.==."+c.donde;

		String peticion;

		if ((Ser.bd.BD_tablas_nu(c.c(), cli.bd_id_activa) > 1) && (cli.tb.tablas_ya_importadas(c.c())) && (path_archivo.equals(""))) {
			peticion = "CSV. Pantalla archivo CSV uno o varios";
		} else {
			peticion = "CSV. CSV importar operacion inicio";
		}

		D.debug(c.ci(), "#peti1", "Petición: "+peticion);

		A.aaa.memoria_quitar_ultimo(c.c());

		// The request is handed over in c.pd.variables before calling SO().peticion.
		c.pd.variables = "peticion.==."+peticion+".XXUIUXX."+evento;
		return new SO().peticion(c.c());
	}


	// ==========================================================
	//	IMPORTACION_TERMINADA
	// ==========================================================
	String importacion_terminada(P c) {

		// Turns the outcome key in incidencia into the message it returns, drops temporary tables
		// unless the run finished or was cancelled, and then resets the screen and the process
		// state. The ifs run one after another, so a later matching block overwrites salida from
		// an earlier one.
		c.donde("CSV (importacion_terminada)");
		Cli cli = Ser.cli[c.pd.cid];

		// The table id comes from the request value, not from the tabla_id field, so the drops
		// below use the id carried in the current request.
		String tabla_id = cli.g.valor(c.c(), "tabla_id");

		D.debug(c.ci(), "#impt", "<b>Incidencia:</b> "+incidencia+". <b>Incidencia info:</b> "+incidencia_info);

		// An empty key means no problem was recorded, so it is treated as a finished load.
		if (incidencia.equals("")) incidencia = "Carga terminada";

		String salida;
		// solo si hubo error se borran las tablas de la importacion
		boolean borrar_tablas;

		// Only cancelled and finished loads keep their tables; every other key leaves
		// borrar_tablas true.
		if (incidencia.equals("Carga cancelada")) {
			salida = cli.g.lg(c.c(), "error_carga4");
			cli.campos.campos_calculados(c.c(), "", "", "Carga cancelada");
			borrar_tablas = false;
		} else {
			salida = "";
			borrar_tablas = true;
		}
		if (incidencia.equals("Carga terminada")) {
			salida = cli.g.lg(c.c(), "error_no");
			cli.campos.campos_calculados(c.c(), "", "", "Carga terminada");
			borrar_tablas = false;
		}

		// ====================================== Archivo CSV con numero de campos erroneo
		if (incidencia.equals("CSV Error número de campos")) {
			String TEX = "<font color=red><b>"+cli.g.lg(c.c(), "error_csv_numero_campos")+"</b></font>";
			salida = TEX + "<br><br>"+incidencia_info;
			error = true;
		}

		// ====================================== Error de tipo
		if (incidencia.equals("error_de_tipo")) {
			salida = cli.g.lg(c.c(), "error_de_tipo")+". ";
			error = true;
		}

		// ====================================== Error primera línea
		if (incidencia.equals("error primera línea")) {
			salida = cli.g.lg(c.c(), "error_primera_linea");
			error = true;
		}

		// ====================================== error lectura fichero
		if (incidencia.equals("error lectura fichero")) {
			salida = cli.g.lg(c.c(), "error_carga2");
			error = true;
		}

		D.debug(c.ci(), "#impt", "CSV (importacion_terminada). <b>Salida:</b> "+salida);

		// The field-error message is rebuilt from the static summaries that campos_comprobar left
		// in Cli.
		if (incidencia.equals("Error campos")) {
			error = true;

			D.debug(c.ci(), "#impt", "Error campos. <b>CAMPOS EN LA TABLA:</b> "+Cli.campos_pre_tabla+". <b>CAMPOS EN EL CSV:</b> "+Cli.campos_pre_csv);
			salida = cli.g.lg(c.c(), "error_carga3") + "."
					+ "<br><br>" + cli.g.lg(c.c(), "Campos_tabla_existente") + ": " + Cli.campos_pre_tabla + "."
					+ "<br><br>" + cli.g.lg(c.c(), "Campos_tabla_importada") + ": " + Cli.campos_pre_csv + "."
					+ "<br>";
		}

		if (incidencia.equals("archivo inexistente")) {
			salida = incidencia_info;
			error = true;
		}

		if (incidencia.equals("no cargo")) {
			salida = cli.g.lg(c.c(), "error_carga1")+".";
			error = true;
		}

		if (incidencia.equals("error fecha")) {
			salida = cli.g.lg(c.c(), "error_fecha")+".";
			error = true;
		}

		// The detail text is used only when no block above produced a message, for example with a
		// key that none of them handles.
		if ((!incidencia_info.equals("")) && (salida.equals(""))) {
			salida += "<br>"+incidencia_info+".";
		}

		// ==================================================================================
		if (borrar_tablas) {

			// For a new table the registry row, the description table and the data table are all
			// dropped; for an existing table only its _temp copies go, which leaves the original
			// data in place.
			if (adonde.equals("tabla_nueva")) {
				Ser.bd.sql(c.c(), "DELETE FROM tablas WHERE (tabla_id='"+tabla_id+"')");
				Ser.bd.sql(c.c(), "DROP TABLE IF EXISTS tabla_"+tabla_id+"_des");
				Ser.bd.sql(c.c(), "DROP TABLE IF EXISTS tabla_"+tabla_id);
			}
			Ser.bd.sql(c.c(), "DROP TABLE IF EXISTS tabla_"+tabla_id+"_temp");
			Ser.bd.sql(c.c(), "DROP TABLE IF EXISTS tabla_"+tabla_id+"_des_temp");

			// esperar a que termine la transaccion en curso
			while (BD.db[cli.bd_id_trabajo].inTransaction()) {
			}
		}

		new Device().pantalla_mantener_encendida(c.c(), false);

		AA.aa.jrun(c.c(), "fg_id_ocultar('boton_cancelar')");

		SO.crupier(c.c(), html_pantalla_importando_csv_ultima+"<br>"+html_pantalla_importando_csv, true);

		cli.proceso.proceso_stop();
		// Runs after proceso_stop, once the final screen text has been passed to SO.crupier.
		cli.inicio_todo(c.c(), true);

		D.debug(c.ci(), "#impt", "CSV (importacion_terminada). Prueba. <b>Campos tabla:</b> "+Cli.campos_pre_tabla+". <b>Campos archivo CSV:</b> "+Cli.campos_pre_csv+". <b>Salida:</b> "+salida);
		return salida;
	}


	// ==========================================================
	// importando_CSV_proLargo
	// ==========================================================
	void importando_CSV_proLargo(P c, String modo_imp) {

		// Runs one import. With modo_imp "" it uses the fields set by the interactive screens;
		// with "lote" it reads them from the saved settings string in cli.var. It records any
		// failure in incidencia and incidencia_info for importacion_terminada, which the caller
		// runs afterwards.
		c.donde("CSV (importando_CSV_proLargo)");
		Cli cli = Ser.cli[c.pd.cid];

		// Paired with the call in importacion_terminada that passes false.
		new Device().pantalla_mantener_encendida(c.c(), true);
		// Reset on every call because batch mode calls this method once per table on the same
		// instance.
		incidencia = "";
		incidencia_info = "";
		error = false;
		// INSERT statements waiting to be executed; they are flushed in blocks inside a
		// transaction.
		List<String> importar_sqls = new ArrayList<String>();

		try {
			String debug = "<u>ENTRANDO</u>. <b>modo_imp:</b> "+modo_imp+". <b>c.var:</b> "+cli.var+". "+visor_logcat(c.c());

			debug += "\n<b>VARS:::</b>\n=================\n"+cli.g.var_humanizar(c.c(), c.pd.variables);
			D.debug(c.ci(), "#imp_csv #lote #tab", debug);

			cli.editar_tabla_id = tabla_id;

			if (modo_imp.equals("")) {

				Tabla tabla = cli.tb.tabla_datos(c.c(), tabla_id);

				html_pantalla_importando_csv = cli.g.lg(c.c(), "tabla")+": <font color=\"blue\"><b>"+tabla.presentador+"</b></font>";
				SO.crupier(c.c(), html_pantalla_importando_csv_ultima+"<br>"+html_pantalla_importando_csv, true);

				tabla_alias = tabla.alias;
				tabla_pre = tabla.presentador;
			} else {
				// cli.var holds the settings string written at the end of an earlier interactive
				// import (see compo below), split into key/value entries.
				Hashtable<String, String> tabla_vars = cli.g.entradas(c.c(), cli.var);

				// en los lotes se reemplaza la tabla existente
				if (modo_imp.equals("lote")) adonde = "tabla_existente";

				codificacion = cli.g.entrada_get(tabla_vars, "codif");
				path = cli.g.entrada_get(tabla_vars, "dir");
				archivo = cli.g.entrada_get(tabla_vars, "fich");
				modo = cli.g.entrada_get(tabla_vars, "modo");
				cli.g.entrada_get(tabla_vars, "traza");
				tabla_id = cli.g.entrada_get(tabla_vars, "tabla_id");
				tabla_alias = cli.g.entrada_get(tabla_vars, "tabla_alias");
				tabla_pre = cli.tb.tabla_datos(c.c(), tabla_id).presentador;
				// path_archivo is rebuilt from dir and fich, so it follows the saved settings
				// rather than the last interactive choice.
				path_archivo = path+"/"+archivo;

				D.debug(c.ci(), "#codif", "Codificación: "+codificacion);

				html_pantalla_importando_csv = Fecha.hora(c.c()) + ": " + cli.g.lg(c.c(), "tabla") + ": <font color=\"blue\"><b>" + cli.tb.tabla_datos(c.c(), tabla_id).presentador + "</b></font>."+"<br>" + html_pantalla_importando_csv;
				D.debug(c.ci(), "#lote1", "Lote. "+visor_logcat(c.c()));
			}

			SO.crupier(c.c(), html_pantalla_importando_csv_ultima+"<br>"+html_pantalla_importando_csv, false);

			// Loads the field data that both campos_comprobar and the CREATE TABLE below depend
			// on.
			cli.tb.tabla_existente_campos(c.c(), tabla_id);

			D.debug(c.ci(), "#imp_csv #lote", "<b>Campos crear:</b> "+cli.tb.campos_datos_sql_crear);

			if (modo_imp.equals("")) {
				html_pantalla_importando_csv = cli.g.lg(c.c(), "archivo_abriendo") + ": <font color=\"blue\"><b>" + archivo + "</b></font>"+"<br>" + html_pantalla_importando_csv;
			} else {
				html_pantalla_importando_csv = Fecha.hora(c.c()) + ": " + cli.g.lg(c.c(), "archivo_abriendo") + ": <font color=\"blue\"><b>" + archivo + "</b></font>." + "<br>" + html_pantalla_importando_csv;
			}

			File FILE = new File(path_archivo);
			boolean existe = FILE.exists();

			// sin limpieza final si no existe el archivo o fallan los campos
			boolean omitir_limpieza;
			boolean continuar;

			// A missing file stops the run before anything is created; omitir_limpieza stops the
			// failure branch from dropping tables.
			if (existe == false) {
				incidencia = "archivo inexistente";
				incidencia_info = cli.g.lg(c.c(), "Archivo_no_existe")+": <font color='#ffbc5e'><b>"+archivo+"</b></font>";
				continuar = false;
				omitir_limpieza = true;
			} else {
				continuar = true;
				omitir_limpieza = false;
			}

			// ---------------------------------------------------------------------- fichero

			BufferedReader buffer = null;

			if (continuar) {
				try {
					// Charset.forName throws an unchecked exception for an empty or unknown name;
					// that is caught by the outer catch and ends the method there.
					buffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILE), Charset.forName(codificacion)));
				} catch (FileNotFoundException e) {
					D.error_Exception(c.c(), e, false);
					incidencia_info = "Error exception: "+e;
					continuar = false;
				}
			}

			D.debug(c.ci(), "#imp_csv #lote1", "<b>Seguir:</b> "+continuar+". <b>Incidencia:</b> "+incidencia+". <b>Info:</b> "+incidencia_info);

			// Counts inserted records. fila counts parsed records and linea_cont counts physical
			// lines; a record with a quoted line break advances linea_cont by two but fila by one.
			int registro = 0;

			// ----------------------------------------------------------------

			if (continuar) {

				D.debug(c.ci(), "#imp_csv #lote", "<b>Comienzo a tratar archivo CSV</b>");

				// el separador se detecta en la primera linea
				csv_separador = ' ';
				String lin = "";
				boolean fin_archivo = false;
				int campos_linea_1 = 0;
				int fila = 0;
				int linea_cont = 0;

				// ========================================================================== INICIO WHILE TODO
				// un registro puede ocupar varias lineas si tiene comillas abiertas
				while ((fin_archivo == false) && (continuar)) {

					// Clears registro_texto, so the next registro_completo call starts a new
					// record instead of adding to the last one.
					inicializar_linea();

					boolean registro_completo = false;

					// Keeps reading lines while quotes stay open; each call reparses the whole
					// accumulated text with the new line added.
					while ((registro_completo == false) && (fin_archivo == false) && (continuar)) {
						lin = buffer.readLine();

						if (lin != null) {
							linea_cont++;
							registro_completo = registro_completo(c.c(), lin, csv_separador);
						} else {
							// At end of file, any record still waiting for a closing quote is not
							// processed, because the branch below only runs when fin_archivo is
							// false.
							fin_archivo = true;
						}
					}

					fila++;

					if (fin_archivo == false) {

						// A cancel here ends the loop after this record; the insert step below
						// also checks continuar, so the record is not inserted.
						if (cli.proceso.proceso_cancelar) {
							incidencia_info = "Proceso cancelado por el usuario";
							AA.aa.jrun(c.c(), "fg_id_ocultar('boton_cancelar')");
							continuar = false;
						}

						// ======================================= primera fila CAMPOS
						if (fila == 1) {
							// The header must fit on one physical line; a header that needed more
							// than one line is rejected as a first-line error.
							if (linea_cont == 1) {

								// The header's field count becomes the reference that every later
								// record must match.
								campos_linea_1 = campos;

								// If the header had no ',' or ';' outside quotes, it was parsed as
								// one field, and ',' is used for the remaining records. Example: a
								// header line "name" gives a one-column import.
								if (csv_separador == ' ') csv_separador = ',';

								D.debug(c.ci(), "#imp998 #tada_crear", "<b><u>Primera línea.</u></b> <b>Separador:</b> ["+csv_separador+"]. <b>Campos primera línea:</b> "+campos_linea_1+". <b>Registro:</b> "+registro_texto+". <b>Línea:</b> "+lin);

								// At this point registro_valores_array holds the header names that
								// campos_comprobar compares.
								campos_comprobar(c.c(), tabla_id);

								if (comprobar_campos_error) {
									incidencia = "Error campos";

									incidencia_info = cli.g.lg(c.c(), "error_carga3") + "."
											+ "<br><br>" + cli.g.lg(c.c(), "Campos_tabla_existente") + ": " + Cli.campos_pre_tabla + "."
											+ "<br><br>" + cli.g.lg(c.c(), "Campos_tabla_importada") + ": " + Cli.campos_pre_csv + "."
											+ "<br>";

									D.debug(c.ci(), "#imp", "Error en primera línea");
									SO.crupier(c.c(), incidencia_info+"<br>"+html_pantalla_importando_csv_ultima+"<br>"+html_pantalla_importando_csv, true);

									// Nothing has been created yet, so the failure branch is told
									// not to drop tables.
									omitir_limpieza = true;
									continuar = false;
								} else {

									D.debug(c.ci(), "#imp #tada_crear", "<b>Línea:</b> "+linea_cont+". <b>Campos primera línea:</b> "+campos_linea_1+". <font color=00c200><b>Primera línea</b>. Bien nombre campos</font>. <b>Tabla ID importar:</b> "+tabla_id);

									// Removes a _temp table left by an earlier run before creating
									// it again.
									Ser.bd.sql(c.c(), "DROP TABLE IF EXISTS tabla_"+tabla_id+"_temp");

									// meter los campos basicos de la tabla de descripcion de campos
									cli.tb.campos_datos_sql_crear = cli.tb.tabla_des_campos_basicos(c.c()) + cli.tb.campos_datos_sql_crear;

									// Example: for tabla_id 7 this creates tabla_7_temp; rows go
									// there first and only reach tabla_7 after the whole file has
									// been read without errors.
									String sql_crear = "CREATE TABLE tabla_"+tabla_id+"_temp ("+cli.tb.campos_datos_sql_crear+")";
									D.debug(c.ci(), "#imp_csv", "<b>Crear tabla de datos temporal</b>. <b>SQL:</b> "+sql_crear);
									Ser.bd.sql(c.c(), sql_crear);
								}
							} else {
								D.debug(c.ci(), "", "Error en la primera línea");
								incidencia = "error primera línea";
								if (modo_imp.equals("")) {
									incidencia_info = TextUtils.htmlEncode(registro_texto);
								} else {
									incidencia_info = cli.g.lg(c.c(), "error")+". "+cli.g.lg(c.c(), "Linea")+" "+linea_cont;
								}
								continuar = false;
							}
						// el numero de campos de cada registro debe coincidir con el de la primera linea
						} else if (campos != campos_linea_1) {
							incidencia = "CSV Error número de campos";
							D.debug(c.ci(), "#imp998 #linea89", "<b>Archivo CSV línea:</b> "+linea_cont+". <b>Error número de campos</b></font>. <b>modo_imp:</b> "+modo_imp+". <b>Campos registro:</b> "+campos+". <b>Campos primera línea:</b> "+campos_linea_1);

							if (modo_imp.equals("")) {
								// Records that spanned several lines are shown with their line
								// breaks turned into <br>.
								String registro_html = TextUtils.htmlEncode(registro_texto).replace("\n", "<br>").replace("\r", "<br>");
								incidencia_info = "<b>" + cli.g.lg(c.c(), "Archivo") + ":</b> " + campos_linea_1 + " " + cli.g.lg(c.c(), "campos") + ".<br><br>"
										+ "<b>" + cli.g.lg(c.c(), "Registro") + " " + fila + ":</b> " + campos + " " + cli.g.lg(c.c(), "campos") + ".<br><hr>"
										+ "<b>" + cli.g.lg(c.c(), "Registro") + " " + fila + ":</b> " + registro_html + "<hr>"
										+ "<b>" + cli.g.lg(c.c(), "Linea") + " " + linea_cont + " (CSV):</b> " + TextUtils.htmlEncode(lin) + "<hr>";
							} else {
								incidencia_info = cli.g.lg(c.c(), "error")+". "+cli.g.lg(c.c(), "Linea")+" "+linea_cont;
							}

							continuar = false;
						} else {

							if (linea_cont > 5720) {
								D.debug(c.ci(), "#linea8 #imp998", "<b>Registro:</b> "+fila+". <b>Campos 1ª linea:</b> "+campos_linea_1+". <b>Línea:</b> "+lin);
							}

							String campos_cad = "";
							String campos_cad_ids = "";

							// Starts at -1 so the first increment gives 0, the index used by the
							// csv_campos_* lists.
							int cont2 = -1;
							// registro_valores_array es rellenado por registro_completo()
							Iterator<String> Iteratorss = registro_valores_array.iterator();

							while (Iteratorss.hasNext()) {

								String valor_campo = Iteratorss.next();
								cont2++;

								// Columns whose header matched no table field, or that were not
								// marked usable, are skipped.
								if (csv_campos_usar.get(cont2).equals("true")) {

									// los campos numericos y fecha no van entre comillas
									boolean menos = false;

									// An integer column must pass cli.g.cadena_es_entero; an empty
									// value becomes ''. After a failure the loop still goes
									// through the other columns, and a later failure can overwrite
									// the incidence.
									if (csv_campos_tipo.get(cont2).equals("entero")) {
										if (!valor_campo.equals("")) {
											if (cli.g.cadena_es_entero(valor_campo) == false) {
												incidencia = "error_de_tipo";
												D.debug(c.ci(), "", "Error de tipo entero.");

												if (modo_imp.equals("")) {
													incidencia_info = cli.g.lg(c.c(), "Linea") + " " + linea_cont + ". <font color='red'>" + TextUtils.htmlEncode(valor_campo) + "</font>: " + cli.g.lg(c.c(), "No_es_entero");
												} else {
													incidencia_info = cli.g.lg(c.c(), "error")+". "+cli.g.lg(c.c(), "Linea")+" "+linea_cont;
												}

												continuar = false;
											}
										} else {
											valor_campo = "''";
										}

										menos = true;
									}

									if (csv_campos_tipo.get(cont2).equals("real")) {
										if (!valor_campo.equals("")) {
											// A decimal comma becomes a dot before the check, so
											// "3,5" is tested as "3.5"; every comma is replaced,
											// not only the first.
											valor_campo = valor_campo.replaceAll(",", ".");
											if (cli.g.cadena_es_real(valor_campo) == false) {
												incidencia = "error_de_tipo";
												D.debug(c.ci(), "", "Error de tipo real");

												if (modo_imp.equals("")) {
													incidencia_info = cli.g.lg(c.c(), "Linea") + " " + linea_cont + ". <font color='red'>" + TextUtils.htmlEncode(valor_campo) + "</font>: " + cli.g.lg(c.c(), "No_es_numero");
												} else {
													incidencia_info = cli.g.lg(c.c(), "error")+". "+cli.g.lg(c.c(), "Linea")+" "+linea_cont;
												}

												continuar = false;
											}
										} else {
											valor_campo = "''";
										}
										menos = true;
									}

									if (csv_campos_tipo.get(cont2).equals("fecha")) {
										if (!valor_campo.equals("")) {
											Fecha f = new Fecha();

											// The expected date format comes from memo
											// "cf_formato_fecha_tipo". On success the value is
											// replaced by f.fecha_mili, which is inserted without
											// quotes.
											if (f.es_fecha(c.c(), valor_campo, cli.g.memo("cf_formato_fecha_tipo")) == false) {
												incidencia = "error fecha";
												D.debug(c.ci(), "", "Error de tipo fecha");
												incidencia_info = TextUtils.htmlEncode(lin);
												D.debug(c.ci(), "#imp8888", "CSV (importar). <b>valor_campo:</b> "+valor_campo+". <b>incidencia:</b> "+incidencia+". <b>incidencia_info:</b> "+incidencia_info);
												continuar = false;
											} else {
												// la fecha se guarda en milisegundos
												valor_campo = f.fecha_mili;
											}
										} else {
											valor_campo = "''";
										}
										menos = true;
									}

									if (menos == false) {
										// Other types are wrapped in single quotes around the
										// result of BD.BDst.
										valor_campo = "'"+BD.BDst(c.c(), valor_campo)+"'";
									}

									// Both strings are built with a leading comma that is stripped
									// with substring(1) once the record is done.
									campos_cad_ids += ","+csv_campos_id.get(cont2);
									campos_cad += ","+(valor_campo.equals("") ? "''" : valor_campo);
								}

							} // while

							// No INSERT is built when an error occurred or when no column of this
							// record was usable.
							if ((continuar) && (campos_cad.equals("") == false)) {

								campos_cad = campos_cad.substring(1);
								// The etiquetas column is always added, with '' as its value in
								// the VALUES list.
								campos_cad_ids = campos_cad_ids.substring(1) + ", etiquetas";

								registro++;

								// Example: with fields f1 (text) and f2 (integer) this produces
								// INSERT INTO tabla_7_temp (f1,f2, etiquetas) VALUES ('x',5, '');
								importar_sqls.add("INSERT INTO tabla_"+tabla_id+"_temp ("+campos_cad_ids+") VALUES ("+campos_cad+", '');");

								// grabar por bloques en una transaccion
								if (registro % 4000 == 0) {
									if (modo_imp.equals("")) {
										html_pantalla_importando_csv_ultima = registro + " " + cli.g.lg(c.c(), "grabando") + "...";
									} else {
										html_pantalla_importando_csv_ultima = Fecha.hora(c.c()) + ": " + registro + " " + cli.g.lg(c.c(), "grabando") + "...<br>";
									}

									// Ser.bd.BD_ini is called before each direct use of
									// BD.db[cli.bd_id_trabajo].
									Ser.bd.BD_ini(c.c());
									BD.db[cli.bd_id_trabajo].beginTransaction();
									for (String sql : importar_sqls) {
										// Holds the statement being executed, so the last
										// attempted SQL is available if execSQL throws.
										Ser.cargar_ultimo_sql = sql;
										BD.db[cli.bd_id_trabajo].execSQL(sql);
									}
									// In Android's SQLiteDatabase, endTransaction commits only
									// when setTransactionSuccessful was called first; otherwise it
									// rolls back.
									BD.db[cli.bd_id_trabajo].setTransactionSuccessful();
									BD.db[cli.bd_id_trabajo].endTransaction();
									importar_sqls.clear();
								}
							}
						}

						if (continuar) {
							if (modo_imp.equals("")) {
								html_pantalla_importando_csv_ultima = cli.g.lg(c.c(), "Registro") + ": <b>" + registro + "</b>";
							} else {
								html_pantalla_importando_csv_ultima = Fecha.hora(c.c()) + ": " + cli.g.lg(c.c(), "Registro") + ": <b>" + registro + "</b><br>";
							}

							SO.crupier(c.c(), html_pantalla_importando_csv_ultima+"<br>"+html_pantalla_importando_csv, false);

							// A cancel seen here sets "Carga cancelada", which makes
							// importacion_terminada keep the tables.
							if (cli.proceso.proceso_cancelar) {
								SO.crupier_js(c.c(), "ocupado('', 0, '"+c.donde+"')");
								incidencia = "Carga cancelada";
								D.debug(c.ci(), "", "<b>Carga cancelada</b>");

								if (modo_imp.equals("")) {
									html_pantalla_importando_csv = "<b>" + cli.g.lg(c.c(), "error_carga4") + "</b><br>" + html_pantalla_importando_csv;
								} else {
									html_pantalla_importando_csv = Fecha.hora(c.c()) + ": <b>" + cli.g.lg(c.c(), "error_carga4") + "</b><br>"+ html_pantalla_importando_csv;
								}

								cli.proceso.proceso_stop();
								fin_archivo = true;
								continuar = false;
							}
						}
					}
				} // FIN WHILE TODO =========================================================================
			}


			// ===============================================================
			// AQUI SE METEN LOS DATOS RESTANTES AL SQL DE GOLPE
			// ===============================================================
			if (continuar) {
				html_pantalla_importando_csv_ultima = "";
				D.debug(c.ci(), "#imp_csv #lote1", "<b>Hemos salido del archivo</b>. <b>Registros cargados:</b> "+registro);

				if (modo_imp.equals("")) {
					html_pantalla_importando_csv = cli.g.lg(c.c(), "grabando") + "..." + "<br>" + html_pantalla_importando_csv;
				} else {
					html_pantalla_importando_csv = Fecha.hora(c.c()) + ": " + cli.g.lg(c.c(), "grabando") + "..."+"<br>" + html_pantalla_importando_csv;
				}
				SO.crupier(c.c(), html_pantalla_importando_csv_ultima+"<br>"+html_pantalla_importando_csv, false);

				// Flushes the statements left over from the last incomplete block of 4000.
				Ser.bd.BD_ini(c.c());

				BD.db[cli.bd_id_trabajo].beginTransaction();
				for (String sql : importar_sqls) {
					BD.db[cli.bd_id_trabajo].execSQL(sql);
				}
				BD.db[cli.bd_id_trabajo].setTransactionSuccessful();
				BD.db[cli.bd_id_trabajo].endTransaction();

				// Append mode copies the temporary rows into the existing table through INSERT ...
				// SELECT on the column list from cli.tb.tabla_datos_campos_cad_copiar, then drops
				// the temporary table.
				if (append.equals("true")) {
					D.debug(c.ci(), "#imp", "<b>Se AÑADEN los registros a la tabla existente</b>");
					String cad = cli.tb.tabla_datos_campos_cad_copiar(c.c(), tabla_id);

					String sqla = "INSERT INTO tabla_"+tabla_id+" ("+cad+") SELECT "+cad+" FROM tabla_"+tabla_id+"_temp";
					D.debug(c.ci(), "#impa #tccc", "<b>SQL append:</b> "+sqla);
					Ser.bd.sql(c.c(), sqla);
					Ser.bd.sql(c.c(), "DROP TABLE IF EXISTS tabla_"+tabla_id+"_temp");
				} else {
					D.debug(c.ci(), "imp", "<b>Se reemplazan los registros de la tabla existente</b>. Renombramos la tabla _temp a normal");

					// Replace mode drops the real table and renames _temp in its place, then
					// stores the record count in tablas.registros.
					Ser.bd.sql(c.c(), "DROP TABLE IF EXISTS tabla_"+tabla_id);
					Ser.bd.sql(c.c(), "ALTER TABLE tabla_"+tabla_id+"_temp RENAME TO tabla_"+tabla_id);

					Ser.bd.sql(c.c(), "UPDATE tablas SET registros='"+registro+"' WHERE tabla_id='"+tabla_id+"'");
				}

				D.debug(c.ci(), "#imp", "<b>Hemos salido del archivo</b>. <b>Incidencia:</b> "+incidencia);
				// Only interactive imports save their settings; batch runs reuse them.
				if (modo_imp.equals("")) {
					html_pantalla_importando_csv = "..." + "<b>" + cli.g.lg(c.c(), "Fin") + ".</b><br>" + Fecha.mili2hora(c.c(), Fecha.timestamp() - cli.proceso_comienzo) + "<br>"  + "<b>" + registro + "</b> " + cli.g.lg(c.c(), "Registros") + ".<br>" + html_pantalla_importando_csv;

					cli.g.decir(c.c(), cli.g.lg(c.c(), "Fin"), false);

					Campos campos_calc = new Campos();
					campos_calc.campos_calculados(c.c(), "", "", "Carga terminada o cancelada");
					campos_calc.campos_decimales(c.c(), tabla_id, "");

					// se guardan los datos de la importacion para poder repetirla en lote
					String compo = "adonde="+adonde+"&&append="+append+"&&codif="+codificacion+"&&dir="+cli.g.url_codificar(path)+"&&fich="+cli.g.url_codificar(archivo)+"&&modo="+modo+"&&tabla_id="+tabla_id+"&&tabla_alias="+tabla_alias+"&&tabla_pre="+cli.g.url_codificar(tabla_pre);
					// Example: database alias "shop" and table alias "clientes" give the memo key
					// "shop_tabla_clientes_var", the same pattern the batch screens build.
					String var_nombre_compo = Ser.bd.BD_get_datos(c.c(), cli.bd_id_trabajo).alias+"_tabla_"+tabla_alias+"_var";
					cli.g.memo_in(var_nombre_compo, compo);
					D.debug(c.ci(), "#share #vari", "<b>Vari:</b> "+var_nombre_compo+". <b>c.g.memo(vari)</b>: "+cli.g.memo(var_nombre_compo));
				} else {
					html_pantalla_importando_csv = Fecha.hora(c.c()) + ": <b>" + cli.g.lg(c.c(), "Fin") + ".</b><br>" + html_pantalla_importando_csv;

					cli.g.decir(c.c(), cli.g.lg(c.c(), "Fin")+".", false);

					SO.crupier(c.c(), html_pantalla_importando_csv_ultima+"<br>"+html_pantalla_importando_csv, true);
				}

			} else {

				// Cleanup runs only when the file existed and the header passed the check, because
				// before that point nothing was created.
				if (omitir_limpieza == false) {
					D.debug(c.ci(), "", "<b>Importación SIN EXITO</b>. <b>Incidencia:</b> "+incidencia_info+". <b>A donde:</b> "+adonde+". <b>Tabla ID:</b> "+tabla_id);
					new Evento().anadir(c.c(), "Importación SIN EXITO. <b>Incidencia:</b> "+incidencia_info);
					Ser.bd.sql(c.c(), "DROP TABLE IF EXISTS tabla_"+tabla_id+"_temp");

					// si la tabla no llego a crearse se borran tambien sus datos
					String sql_existe = "SELECT name FROM sqlite_master WHERE type='table' AND name='tabla_"+tabla_id+"'";
					Cursor cur_existe = Ser.bd.sql_res(c.c(), sql_existe);
					int registros_existe = cur_existe.getCount();
					cur_existe.close();
					if (registros_existe == 0) {
						D.debug(c.ci(), "", "<b>Importación sin éxito 2</b>. <b>A donde:</b> "+adonde+". <b>Tabla ID:</b> "+tabla_id);
						if (adonde.equals("tabla_nueva")) {
							Ser.bd.sql(c.c(), "DELETE FROM tablas WHERE (tabla_id='"+tabla_id+"')");
							Ser.bd.sql(c.c(), "DROP TABLE IF EXISTS tabla_"+tabla_id+"_des");
							Ser.bd.sql(c.c(), "DROP TABLE IF EXISTS tabla_"+tabla_id);
						}
					}
				}
				D.debug(c.ci(), "", "<b>Importación sin éxito. Paso por aquí</b>. <b>Incidencia:</b> "+incidencia);
				// Interactive runs always show the failure; batch runs show it only when there is
				// detail text.
				if (modo_imp.equals("")) {
					html_pantalla_importando_csv = "..." + "<font color='red'><b>" + incidencia + "<br>" + incidencia_info + "</b></font><br>" + html_pantalla_importando_csv;
				} else if (incidencia_info.equals("") == false) {
					html_pantalla_importando_csv = Fecha.hora(c.c()) + ": " + "<font color='red'><b>" + incidencia + "<br>" + incidencia_info + "</b></font>"+"<br>" + html_pantalla_importando_csv;
				}
			}

			G.cerrar(buffer);

		} catch (Exception e) {D.error_Exception(c.c(), e, false);}

		// Cleared after every run, including one that ended in the catch above.
		html_pantalla_importando_csv_ultima = "";
	}

	// ==========================================================
	// importando_CSVs_proLargo
	// ==========================================================
	void importando_CSVs_proLargo(P c) {
		// Batch import. tablas_alias_importar is a comma list such as "clientes,pedidos,";
		// String.split drops the trailing empty string, giving two entries. For each alias it
		// loads the saved settings into cli.var and runs importando_CSV_proLargo in "lote" mode,
		// and importacion_terminada runs once after the loop.
		c.donde("CSV (importando_CSVs_proLargo)");
		Cli cli = Ser.cli[c.pd.cid];

		String s = cli.g.valor(c.c(), "tablas_alias_importar");
		String[] tablas = s.split(",");

		puntero_importar = 0;
		html_pantalla_importando_csv = "";
		html_pantalla_importando_csv_ultima = "";

		try {

			D.debug(c.ci(), "#lote", "<b>Tablas importar alias:</b> "+s+". <b>Tablas importar size:</b> "+tablas.length+". <b>Cancelar:</b> "+cli.proceso.proceso_cancelar);

			int tablas_size = tablas.length;

			// A cancel is checked only between tables, so a table already in progress finishes
			// through its own cancel checks.
			for (int i = 0; (i < tablas_size) && (cli.proceso.proceso_cancelar == false); i++) {

				// variable memo con los datos de la importacion de la tabla
				String variable = cli.bd_alias_trabajo+"_tabla_"+tablas[i]+"_var";

				cli.var = cli.g.memo(variable);

				D.debug(c.ci(), "#lote11", "<b>Importando tabla ID:</b> "+tablas[i]+". <b>Total tablas a importar:</b> "+tablas_size+". <b>Variable memo nombre:</b> "+variable+". <b>Variable memo valor:</b> "+cli.var);

				// Newest table first: each entry is prepended to the history.
				html_pantalla_importando_csv = "Importando ("+(i + 1)+"/"+tablas_size+"): "+tablas[i]+"<hr>"+html_pantalla_importando_csv;

				SO.crupier(c.c(), html_pantalla_importando_csv, true);
				importando_CSV_proLargo(c.c(), "lote");
			}

			D.debug(c.ci(), "#lote11", "Ya no importar más");

			long tiempo_ahora = Fecha.timestamp();
			String tiempazo = Fecha.mili2hora(c.c(), tiempo_ahora - cli.proceso_comienzo);
			D.debug(c.ci(), "#lote", "Mostrando mensaje de alerta importación finalizada. <b>Tiempo de carga:</b> "+tiempazo+". <b>Fecha ahora:</b> "+tiempo_ahora+". <b>Importar comienzo:</b> "+cli.proceso_comienzo);
			html_pantalla_importando_csv = "... <font style='color:#00840d;' class='grande'>"+tiempazo+"</font><hr>"+html_pantalla_importando_csv;
			SO.crupier(c.c(), html_pantalla_importando_csv, true);

			D.debug(c.ci(), "", "Fin bucle WHILE. "+puntero_importar);

			// Called once for the whole batch, so it sees only the incidence of the last table
			// imported.
			importacion_terminada(c.c());

		} catch (Exception e) {D.error_Exception(c.c(), e, false);}
	}


	// ==========================================================
	//	INI
	// ==========================================================
	void ini() {
		// Resets all import state to empty strings and empty lists, and clears the shared static
		// formula list.
		Log.d("#dev", "INI.");
		// vars =================
		adonde = "";
		append = "";
		codificacion = "";
		archivo = "";
		html_pantalla_importando_csv = "";
		html_pantalla_importando_csv_ultima = "";
		modo = "";
		path = "";
		path_archivo = "";
		tabla_alias = "";
		tabla_json = "";
		tabla_id = "";
		tabla_pre = "";
		incidencia = "";
		incidencia_info = "";

		error = false;

		csv_campos_id.clear();
		csv_campos_pre.clear();
		csv_campos_repetido.clear();
		csv_campos_tipo.clear();
		csv_campos_id.clear();
		csv_campos_usar.clear();

		formula.clear();

		inicializar_linea();
	}

	// ==========================================================
	void inicializar_linea() {
		// campos starts at 1 here, but registro_completo sets it again from 0 on every call.
		cacho = "";
		campos = 1;
		comillas = 0;
		registro_texto = "";
		registro_valores_array.clear();
	}

	// ==========================================================
	//	PANTALLA_ARCHIVO_MUESTRA
	// ==========================================================
	String pantalla_archivo_CSV_muestra(P c) {

		// Preview screen. It decodes the file with the charset from request value imp_codif and
		// stores that charset in codificacion, so the preview also changes the field the later
		// screens use.
		c.donde("CSV (pantalla_archivo_CSV_muestra)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Muestra";

		codificacion = cli.g.valor(c.c(), "imp_codif");

		D.debug(c.ci(), "#csv", "<u>ENTRANDO</u>. "+visor_logcat(c.c()));

		String codigo_html = "";

		String codigo_javascript = ""
		+"<script id='javascript_local'>\n"
		+"function inicio() {\n"
		+"\thtml_cargado(0, '"+c.donde+"');\n"
		+"}\n"
		+"\n\n"
		+"</script>\n";

		codigo_html += codigo_javascript;

		codigo_html += cli.pant.cab(c.c(), codificacion, false)+"<br>";

		//-----------------------------------------------------------------------
		String codigo_html_muestra = "";
		boolean encontrado = false;

		BufferedReader buffer = null;

		D.debug(c.ci(), "", "Origen local.");

		try {
			// Uses path and archivo as set by the destination and charset screens.
			File FILE = new File(path+"/"+archivo);

			// File.length() returns 0 for a missing file, so the size line still renders before
			// the open fails.
			codigo_html += "<div align='center'><b>"+archivo+":</b> "+cli.archivos.bytes_2_GB(FILE.length())+". ("+cli.g.lg(c.c(), "Muestra")+")</div><br><hr>";
			buffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILE), Charset.forName(codificacion)));
			encontrado = true;
		} catch (FileNotFoundException e) {}

		if (encontrado) {
			//-----------------------------------------------------------------------
			// MUESTRA: se leen lineas hasta pasar del maximo de caracteres
			int maxi = 6500;
			int cont1 = 0;
			String muestra = "<table align='center' cellpadding=0 width='93%'>";

			boolean esta_fin = false;

			while (esta_fin == false) {

				try {
					String lin = buffer.readLine();
					if (lin == null) {
						D.debug(c.ci(), "", "Fin de archivo.");
						esta_fin = true;
					} else {
						cont1++;

						D.debug(c.ci(), "#muestra", "Leo una línea del archivo CSV. <b>cont:</b> "+cont1+". <b>linea:</b> "+lin+". <b>No es fin de archivo.</b>");

						// The first line is shown in bold blue as the header.
						if (cont1 == 1) {
							muestra += "<tr><td style='display:inline; word-wrap:break-word; color:blue'><b>"+TextUtils.htmlEncode(lin)+"</b></td></tr>";
						} else {
							muestra += "<tr><td style='display:inline; word-wrap:break-word'>"+TextUtils.htmlEncode(lin)+"</td></tr>";
						}
						muestra += "<tr><td><hr></td></tr>";

						if (muestra.length() > maxi) esta_fin = true;
					}
				} catch (IOException exception) {
					D.error_Exception(c.c(), exception, false);
					esta_fin = true;
				}
			}

			G.cerrar(buffer);

			codigo_html_muestra = muestra + "</table>";

		} // si existe

		return cli.g.html_entities2(codigo_html + codigo_html_muestra);
	}


	// ==========================================================
	//	PANTALLA_CAMPOS_ESCOGER
	// ==========================================================
	String pantalla_campos_escoger(P c) {

		// Field-selection screen. It reads only the first line, gets the separator from
		// cli.g.separador and splits the line on it. Empty names show as "????" and cannot be
		// selected, and duplicate names are shown in red with an alert. The page's JavaScript
		// sends the names and their selected state as JSON.
		c.donde("CSV (pantalla_campos_escoger)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Campos escoger";

		D.debug(c.ci(), "#csv", "<u>ENTRANDO</u>. "+visor_logcat(c.c()));

		List<String> mostrar_estos_campos = new ArrayList<String>();

		// por si vienen de vuelta atras
		String texto = cli.g.valor(c.ci(), "imp_adonde");
		if (texto.equals("") == false) adonde = texto;

		texto = cli.g.valor(c.ci(), "tabla_id");
		if (texto.equals("") == false) tabla_id = texto;

		String evento;

		// The next step depends on the destination: existing tables go straight to the import, new
		// tables first ask for a name and alias.
		if (adonde.equals("tabla_existente")) {
			evento = "CSV. Pantalla importando CSV";
		} else {
			evento = "CSV. Pantalla importar tabla nombre alias";
		}

		BufferedReader buffer = null;
		boolean leido_archivo;

		// --------------------------------------- DEBUG TAMAÑOS ARCHIVO
		File FILE = new File(path_archivo);
		long tamanio = FILE.length();
		D.debug(c.ci(), "#csv", "<b>Archivo existe:</b> "+FILE.exists()+". <b>Path archivo:</b> "+path_archivo+". <b>Tamaño del archivo a importar:</b> "+tamanio+" bytes. "+visor_logcat(c.c()));

		try {
			// The form of InputStreamReader that takes a charset name throws the checked
			// UnsupportedEncodingException, hence the second catch.
			buffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILE), codificacion));
			D.debug(c.ci(), "", "<b>Archivo CSV leido</b>");
			leido_archivo = true;
		} catch (FileNotFoundException e) {
			D.error_Exception(c.c(), e, false);
			leido_archivo = false;
		} catch (UnsupportedEncodingException e) {
			leido_archivo = false;
			D.error_Exception(c.c(), e, false);
		}

		// This local variable hides the error field and stays "".
		String error = "";
		D.debug(c.ci(), "#fiin", "Incidencia: "+error+". Buffer: "+buffer);

		if (leido_archivo == false) {
			D.debug(c.ci(), "#error #fiin", "Error al leer el archivo. <b>Incidencia:</b> "+error);
		}

		// --------------------------------------------------------------------- PRIMERA LINEA Y SEPARADOR
		char separador = ',';
		String lin = "";

		if (leido_archivo) {
			try {
				lin = buffer.readLine();
				if (lin == null) {
					D.debug(c.ci(), "#fiin #pl", "Primera línea es NULL");
					lin = "";
				} else {
					// Takes the first character of the text before the first '&' in the result of
					// cli.g.separador.
					separador = cli.g.separador(c.c(), lin).split("&")[0].charAt(0);
					D.debug(c.ci(), "#fiin #pl", "<b>Separador de campos:</b> ["+separador+"]. <b><u>Primera línea:</u></b> "+lin);
				}
			} catch (IOException e) {
				D.error_Exception(c.c(), e, false);
			}
			G.cerrar(buffer);
		}

		// un separador al final deja un ultimo campo vacio
		if ((lin.equals("") == false) && (lin.substring(lin.length() - 1).equals(String.valueOf(separador)))) {
			lin += "????";
		}

		// A separator still set to ' ' is changed to 'X' before the split, so the line is not
		// split on spaces.
		if (separador == ' ') separador = 'X';
		String[] arrayCampos = lin.split(""+separador);

		for (int i=0; i<arrayCampos.length; i++) {
			// Names are trimmed and lose one surrounding double quote at each end; an empty piece
			// becomes "????".
			if (arrayCampos[i].length() > 0) {
				arrayCampos[i] = arrayCampos[i].trim();
				if (arrayCampos[i].startsWith("\"")) arrayCampos[i] = arrayCampos[i].substring(1);
				if (arrayCampos[i].endsWith("\"")) arrayCampos[i] = arrayCampos[i].substring(0, arrayCampos[i].length()-1);
			} else {
				arrayCampos[i] = "????";
			}

			D.debug(c.ci(), "#fiin", "Campo "+i+": "+arrayCampos[i]);
		}

		String aviso_duplicados = "";
		// Compares every pair, and each duplicated name is added once to mostrar_estos_campos.
		// Example: [a, b, a] produces the warning "<b>a</b>". Two empty columns both read "????"
		// and are flagged the same way.
		for (int i=0; i<arrayCampos.length; i++) {
			for (int ii=0; ii<arrayCampos.length; ii++) {
				if (i != ii) {
					if ((arrayCampos[i].equals(arrayCampos[ii])) && (mostrar_estos_campos.contains(arrayCampos[i]) == false)){

						mostrar_estos_campos.add(arrayCampos[i]);

						if (aviso_duplicados.equals("") == true) {
							aviso_duplicados += "<b>"+TextUtils.htmlEncode(arrayCampos[i])+"</b>";
						} else {
							aviso_duplicados += ", <b>"+TextUtils.htmlEncode(arrayCampos[i])+"</b>";
						}
					}
				}
			}
		}

		String ultimo_caracter = lin.equals("") ? "" : lin.substring(lin.length() - 1);
		D.debug(c.ci(), "#campos", "<b>Ultimo carácter:</b> ["+ultimo_caracter+"]. <b>Cuales:</b> "+lin+". <b>arrayCampos tamaño:</b> "+arrayCampos.length+". <b>Primera línea del archivo CSV</b>: "+lin+". <b>Separador:</b> ["+separador+"]");

		String codigo_html = "<table align='center'><tr>"
				+"<td valign='middle' class='boton b_azul' onClick='importar()'><table align='center' cellpadding='7'><tr><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "siguiente")+"</td><td align='center' style='width:1.2em'><img src='graficos/next.png' style='width:1em'></td></tr></table></td>"+
				"</tr></table>";

		codigo_html += ("<br><table style='max-width:90%' align='center' cellspacing='7'><tr>");
		codigo_html += ("<td width='50%' valign='middle' class='boton b_azul' onClick='marcar_todos(\"true\")'><table align='center' width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/checkbox_on_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "Marcar_todos")+"</td></tr></table></td>");
		codigo_html += ("<td width='50%' valign='middle' class='boton b_azul' onClick='marcar_todos(\"false\")'><table align='center' width='100%'><tr><td align='center' style='width:1.6em'><img src='graficos/checkbox_off_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "Desmarcar_todos")+"</td></tr></table></td>");
		codigo_html += ("</tr></table>");

		codigo_html += ("<br>\n<table align='center' max-width='90%' style='table-layout:fixed;' cellspacing='0' cellpadding='5'>");

		int campos = 0;

		for (int i=0; i<arrayCampos.length; i++) {

			D.debug(c.ci(), "#campos", "<b>i:</b> "+i+". <b>arrayCampos["+i+"]:</b> "+arrayCampos[i]);

			// One entry per column of the static Cli.arrayMarcas is reset to "0".
			Cli.arrayMarcas[i] = "0";

			String clas;
			String onClick;

			if (arrayCampos[i].equals("????") == false) {
				onClick = " onClick='marcar(" + i + ")'";
				clas = "true";
			} else {
				clas = "false";
				onClick = "";
			}

			// los campos duplicados se muestran en rojo
			String color = mostrar_estos_campos.contains(arrayCampos[i]) ? "red" : "white";

			// The row id campoN holds the selected state in its class, and the hidden span nombreN
			// holds the name; the page's importar() reads both by index.
			codigo_html += "<tr id='campo"+i+"' class='"+clas+"'"+onClick+"><td align='right' width='13%'><font color='yellow'>"+(i+1)+": </font></td>"+
				"<td style='color:"+color+"'>"+TextUtils.htmlEncode(arrayCampos[i])+"<span id='nombre"+i+"' style='display:none'>"+TextUtils.htmlEncode(arrayCampos[i])+"</span></td>"+
				"</tr>"+
				"<tr><td></td><td></td></tr>";

			campos++;
		}

		codigo_html += "</table>";

		String salida = "";

		try {

			D.debug(c.ci(), "#pan", "<u>ENTRANDO</u>. "+visor_logcat(c.c()));

			salida = cli.pant.cab(c.c(), cli.g.lg(c.c(), "campos_marcar_importar"), true)
				+ "<br><script id='javascript_local'>\n"
				+ "function inicio() {\n"
				+ "\thtml_cargado(0, '"+c.donde+"');\n";

			// With duplicate names, the alert dialog opens as soon as the page loads.
			if (mostrar_estos_campos.size() > 0) {
				salida += "\tdialogo_alerta_mostrar('"+cli.g.lg(c.c(), "Campos_duplicados") + ". "+cli.g.js_string(aviso_duplicados)+"');\n";
			}

			// The quote breaks '+JSON.stringify(datos)+' split the JavaScript string, so the JSON
			// is computed when the button is pressed.
			String send = evento+".XXUIUXX.evento.==.*Pulsación botón SIGUIENTE.XXUIUXX.inicio.==.true.XXUIUXX.json.==.'+JSON.stringify(datos)+'.XXUIUXX.donde.==."+c.donde;

			// importar() builds two JSON-like arrays, one with the names and one with each row's
			// class as verde, and sends the request only when at least one row has class 'true'.
			salida += ""
			+"}\n"
			+"\n"
			+"\n"
			+"var campos = "+campos+";\n"
			+"var campos_nombre = '';\n"
			+"var marcado = new Array();\n"
			+"function importar() {\n"
			+"\tseguir = true;\n"
			+"\tif (seguir) {\n"
			+"\t\tseguir = false;\n"
			+"\t\tsalida = '[';\n"
			+"\t\tfor (i=0; i<campos; i++) {\n"
			+"\t\t\t\tnombre = document.getElementById('nombre'+i).innerHTML;\n"
			+"\t\t\t\tif (i == 0) {\n"
			+"        \t\t\tsalida += '{campo:\"'+nombre+'\"}';\n"
			+"\t\t\t\t} else {\n"
			+"        \t\t\tsalida += ', {campo:\"'+nombre+'\"}';\n"
			+"\t\t\t\t}\n"
			+"\t\t}\n"
			+"\t\tsalida += ']';\n"
			+"\t\tsalida2 = '[';\n"
			+"\t\tfor (i=0; i<campos; i++) {\n"
			+"\t\t\t\tmodo = document.getElementById('campo'+i).className;\n"
			+"\t\t\t\tif (modo == 'true') seguir = true;\n"
			+"\t\t\t\tif (i == 0) {\n"
			+"        \t\t\tsalida2 += '{verde:'+modo+'}';\n"
			+"\t\t\t\t} else {\n"
			+"        \t\t\tsalida2 += ', {verde:'+modo+'}';\n"
			+"\t\t\t\t}\t\n"
			+"\t\t}\n"
			+"\t\tsalida2 += ']';\n"
			+"\t}\n"
			+"\tvar datos = {\n"
			+"\t\tcampos_nombres: salida, "
			+"\t\tcampos_verdes: salida2"
			+"\t};\n"
			+"\tif (seguir) {\n"
			+"\t\tpeticion('"+send+"');\n"
			+"\t}\n"
			+"}\n"
			+"\n"
			+"\n"
			+"function marcar(cual) {\n"
			+"\tif (document.getElementById('campo'+cual).className == 'true') {\n"
			+"\t\tdocument.getElementById('campo'+cual).className = 'false';\n"
			+"\t} else {\n"
			+"\t\tdocument.getElementById('campo'+cual).className = 'true';\n"
			+"\t}\n"
			+"}\n"
			+"\n"
			+"\n"
			+"function marcar_si(cual) {\n"
			+"\tobj = document.getElementById('campo'+cual);\n"
			+"\tobj2 = document.getElementById('campo_tipo'+cual);\n"
			+"\tif (obj2.value == 'fecha') {\n"
			+"\t\tfg_id_ver('fecha_select'+cual, '"+c.donde+". marcar_si');\n"
			+"\t} else {\n"
			+"\t\tfg_id_ocultar('fecha_select'+cual);\n"
			+"\t}\n"
			+"\tobj.className = 'true';\n"
			+"}\n"
			+"\n"
			+"\n"
			+"function marcar_todos(modo) {\n"
			+"\tfor (i=0; i<campos; i++) {\n"
			+"\t\tif (document.getElementById('nombre'+i)) {\n"
			+"\t\t\tif (document.getElementById('nombre'+i).innerHTML != '????') {\n"
			+"\t\t\t\tdocument.getElementById('campo'+i).className = modo;\n"
			+"\t\t\t} else {\n"
			+"\t\t\t\tdocument.getElementById('campo'+i).className = 'false';\n"
			+"\t\t\t}\n"
			+"\t\t}\n"
			+"\t}\n"
			+"}\n"
			+"\n"
			+"\n"
			+"function poner(campos_aqui, que) {\n"
			+"\tcampos = campos_aqui;\n"
			+"\tif (document.getElementById('aux')) document.getElementById('aux').innerHTML = '0 "+cli.g.lg(c.c(), "de")+" '+campos+'.';\n"
			+"\tfg_id_ocultar('cargando');\n"
			+"\tif (document.getElementById('campos1')) document.getElementById('campos1').innerHTML = que;\n"
			+"}\n"
			+"\n"
			+"\n"
			+"</script>\n\n\n"
			+codigo_html+"<br><br>";

		} catch (Exception e) {D.error_Exception(c.c(), e, false);}

		return salida;
	}


	// ==========================================================
	//	PANTALLA_CODIFICACION_ESCOGER
	// ==========================================================
	String pantalla_codificacion_escoger(P c) {

		// Charset choice screen. It saves a custom charset picked from the select into memo
		// "codificacion_custom", takes destination, table, file and path from the request when
		// present, and lists the charsets as buttons, each with a preview button.
		c.donde("CSV (pantalla_codificacion_escoger)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Codificación";

		// The list is rebuilt here, so each no_valida flag is whatever a new Codificacion holds.
		codificaciones(c.c());

		String variable = cli.g.valor(c.c(), "variable");
		String valor = cli.g.valor(c.c(), "valor");
		D.debug(c.ci(), "#csv_imp", "Variable: "+variable+". Valor: "+valor);

		if (!variable.equals("")) {
			switch (variable) {
			case "codificacion_custom":
				cli.g.memo_in("codificacion_custom", valor);
				break;
			}
		}

		D.debug(c.ci(), "#csv", visor_logcat(c.c()));

		String texto = cli.g.valor(c.c(), "imp_adonde");
		if (texto.equals("") == false) adonde = texto;

		texto = cli.g.valor(c.c(), "tabla_id");
		if (texto.equals("") == false) tabla_id = texto;

		texto = cli.g.valor(c.c(), "archivo");
		if (texto.equals("") == false) archivo = texto;

		texto = cli.g.valor(c.c(), "path");
		if (texto.equals("") == false) path = texto;

		D.debug(c.ci(), "#csv", "<u>ENTRANDO</u>. "+visor_logcat(c.c()));

		String codigo_html = "";
		String codigo_javascript = ""
		+"<script id='javascript_local'>\n"
		+"function inicio() {\n"
		+"\thtml_cargado(0, '"+c.donde+"');\n"
		+"}\n"
		+"\n\n"
		+"function codificacion_otra() {\n"
		+"\tvar obj = document.getElementById('select');\n"
		+"\tvar valor = obj.value;\n"
		+"\tpeticion(\"CSV. Pantalla codificacion escoger.XXUIUXX.evento.==.*Pulsación select OTRAS CODIFICACIONES.XXUIUXX.variable.==.codificacion_custom.XXUIUXX.valor.==.\"+valor+\".XXUIUXX.donde.==."+c.donde+"\");\n"
		+"\tobj.selectedIndex = 0;\n"
		+"}\n"
		+"\n\n"
		+"function boton_gafas_muestra(cual) {\n"
		+"\tpeticion('CSV. Pantalla archivo CSV muestra.XXUIUXX.imp_codif.==.'+cual+'.XXUIUXX.evento.==.Pulsación botón GAFAS MUESTRA ARCHIVO CSV.XXUIUXX.donde.==."+c.donde+". function boton_gafas_muestra()');\n"
		+"}\n"
		+"\n\n"
		+"function boton_codificacion_escoger(cual) {\n"
		+"\tpeticion('CSV. Codificacion siguiente.XXUIUXX.evento.==.*Pulsación BOTON CODIFICACION: '+cual+'.XXUIUXX.variable.==.imp_codif.XXUIUXX.valor.==.'+cual+'.XXUIUXX.donde.==."+c.donde+". function boton_codificacion_escoger()');\n"
		+"}\n"
		+"\n\n"
		+"</script>\n";

		codigo_html += codigo_javascript;

		codigo_html += cli.pant.cab(c.c(), cli.g.lg(c.c(), "archivo_codificacion")+":<br><font color='#ffbc5e'>"+archivo+"</font>", true)+"<br>";

		codigo_html += "\n<br><table align='center' width='75%' cellpadding='13'>\n"
		+"<tr><td width='80%' align='center' valign='middle' class='boton b_ayuda' onClick='peticion(\"Codificacion ayuda.XXUIUXX.evento.==.**Pulsación botón Ayuda.XXUIUXX.donde.==."+c.donde+"\")'>"
		+"<table align='center' cellspacing=5><tr><td align='center'><img src='graficos/interrogante.png' style='width:1.0em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "ayuda")+"</td></tr></table></td><td width='20%'></td></tr>\n";

		// A supported custom charset is listed first, in yellow.
		if (cli.g.memo("codificacion_custom").equals("") == false) {

			String valor_custom = cli.g.memo("codificacion_custom");

			if (Charset.isSupported(valor_custom)) {
				codigo_html += "<tr>"
				+"<td width='80%' class='boton b_azul' style='color:yellow' onClick='boton_codificacion_escoger(\""+valor_custom+"\")'>"+valor_custom+"</td>\n"
				+"<td width='20%' class='boton b_azul' onClick='boton_gafas_muestra(\""+valor_custom+"\")'><img src='graficos/gafas_blanco.png' style='width:2em'></td>"
				+"</tr>";
			}
		}

		for (int i=0; i<codis.size(); i++) {

			if (codis.get(i).no_valida == false) {

				// la ultima codificacion usada no se repite
				String ultima = cli.g.memo("codificacion_ultima");
				String charset = codis.get(i).charset;

				if ((charset.equals(ultima) == false) && (Charset.isSupported(charset))) {

					codigo_html += "<tr>"
					+"<td width='80%' class='boton b_azul' style='color:"+(cli.g.memo("codificacion_ultima").equals(charset) ? "yellow" : "white")+"' onClick='boton_codificacion_escoger(\""+charset+"\")'>"+charset+"</td>\n"
					+"<td width='20%' class='boton b_azul' onClick='boton_gafas_muestra(\""+charset+"\")'><img src='graficos/gafas_blanco.png' style='width:2em'></td>"
					+"</tr>";
				}
			}
		}

		codigo_html += "</table></div>";

		cli.g.memo("codificacion_custom").equals("");

		codigo_html += "<br><div align='center'>\n"
		+"<select id='select' onChange='codificacion_otra()'>\n"
		+"<option value=''>"+cli.g.lg(c.c(), "Codificaciones")+"...</option>\n";

		// Charset.availableCharsets returns a sorted map of the runtime's canonical charset names,
		// which fill the "other charsets" select.
		for (String s : Charset.availableCharsets().keySet()) {
			if (Charset.isSupported(s)) {
				codigo_html += ("<option value='"+s+"'>"+s+"</option>\n");
			}
		}

		codigo_html += "</select></div><br>\n";

		return codigo_html;
	}


	// ==========================================================
	//	PANTALLA_IMPORTANDO_CSV
	// ==========================================================
	String pantalla_importando_CSV(final P c) {

		// Starts the import in the background and returns the progress page straight away. The
		// worker thread runs importando_CSV_proLargo and then importacion_terminada, and reports
		// its progress through SO.crupier calls.
		String codigo_html = "";

		c.donde("CSV (pantalla_importando_CSV)");
		Cli cli = Ser.cli[c.pd.cid];
		cli.pantalla_actual = "Importando CSV";

		D.debug(c.ci(), "#pan #icsv", "<u>ENTRANDO</u>"+visor_logcat(c.c()));

		try {

			cli.proceso.proceso_start(c.c(), true);

			cli.proceso_comienzo = Fecha.timestamp();

			html_pantalla_importando_csv = "";
			html_pantalla_importando_csv_ultima = "";

			// The thread uses this instance's fields with no synchronisation, so no other request
			// should change them while an import runs.
			new Thread() { @Override public void run() {
				importando_CSV_proLargo(c.c(), "");
				importacion_terminada(c.c());
			}}.start();

			String codigo_javascript = ""
				+"<script id='javascript_local'>\n"
				+"function inicio() {\n"
				+"\thtml_cargado(0, '"+c.donde+"');\n"
				+"}\n"
				+"\n\n"
				+"function mensaje_poner(cual) {\n"
				+"\tif (document.getElementById('mensaje')) {\n"
				+"\t\tdocument.getElementById('mensaje').innerHTML = cual;\n"
				+"\t}\n"
				+"}\n"
				+"\n\n"
				+"</script>\n\n\n";

			// html_pantalla_importando_csv is read after the thread starts, so it may already hold
			// the worker's first lines.
			codigo_html = codigo_javascript+cli.pant.cab(c.c(), cli.g.lg(c.c(), "cargando_datos"), true)+
					"<br><table align='center' id='boton_cancelar'><tr><td class='boton b_negro' align='center' onClick='fg_cancelar()'><table align='center'><tr><td align='center' style='width:1.5em'><img src='graficos/borrar2.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "cancelar")+"</td></tr></table></td></tr></table>"+
					"<br>\n<div style='align-content:center;max-width:90%' id='div_info'>"+html_pantalla_importando_csv+"</div>";

		} catch (Exception e) {D.error_Exception(c.c(), e, false);}

		return codigo_html;
	}


	// ==========================================================
	//	PANTALLA_IMPORTANDO_CSVS
	// ==========================================================
	String pantalla_importando_CSVs(final P c) {

		// Batch version of the progress page. It clears cli.var, starts the process and runs
		// importando_CSVs_proLargo on a new thread.
		String codigo_html = "";

		c.donde("CSV (pantalla_importando_CSVs)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Importando CSVs";

		String s = cli.g.valor(c.c(), "tablas_alias_importar");

		try {

			D.debug(c.ci(), "#pan", "<u>ENTRANDO</u>. <b>Tablas alias importar:</b> "+s);

			cli.proceso_comienzo = Fecha.timestamp();
			cli.proceso.proceso_start(c.c(), true);

			cli.var = "";

			html_pantalla_importando_csv = "";
			html_pantalla_importando_csv_ultima = "";

			new Thread() { @Override public void run() {
				importando_CSVs_proLargo(c.c());
			}}.start();

			// mensaje_poner shows the newest message in 'ultimo' and pushes earlier ones into the
			// 'historico' text.
			String codigo_javascript = ""
				+"<script id='javascript_local'>\n"
				+"historico = '';\n"
				+"historico_pendiente = '';\n"
				+"uno = '';\n"
				+"function inicio() {\n"
				+"\thtml_cargado(0, '"+c.donde+"');\n"
				+"}\n"
				+"\n\n"
				+"function mensaje_poner(cual) {\n"
				+"\tif (uno != '') {\n"
				+"\t\thistorico = uno+'<br>'+historico;\n"
				+"\t\tuno = '';\n"
				+"\t}\n"
				+"\tif (document.getElementById('ultimo')) document.getElementById('ultimo').innerHTML = cual;\n"
				+"\tif (document.getElementById('historico')) document.getElementById('historico').innerHTML = historico;\n"
				+"\thistorico_pendiente = cual+'<br>'+historico;\n"
				+"\thistorico = historico_pendiente;\n"
				+"}\n"
				+"\n\n"
				+"</script>\n\n\n";

			codigo_html = codigo_javascript+cli.pant.cab(c.c(), cli.g.lg(c.c(), "cargando_datos"), true)+
					"<table align='center' width='90%'><tr><td align='center'></td></tr></table>"+
					"<br>\n<table align='center' id='boton_cancelar'><tr><td class='boton b_negro' align='center' onClick='fg_cancelar()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/borrar2.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "cancelar")+"</td></tr></table></td></tr></table>"+
					"<br>\n<table width='90%' align='center'><tr><td align='center' id='div_info'></td></tr></table>";

		} catch (Exception e) {D.error_Exception(c.c(), e, false);}

		return codigo_html;
	}


	// ==========================================================
	//	PANTALLA_IMPORTAR_CSV_UNO_O_VARIOS
	// ==========================================================
	String pantalla_importar_CSV_uno_o_varios(P c) {

		// Offers the single-file import or the batch import that replays saved settings.
		c.donde("CSV (pantalla_impotar_CSV_uno_o_varios)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Importar CSV uno o lote";

		D.debug(c.ci(), "#pan", "<u>ENTRANDO</u>");

		String codigo_html = "<script id='javascript_local'>\n"
		+"function inicio() {\n"
		+"\thtml_cargado(0, '"+c.donde+"');\n"
		+"}\n"
		+"\n\n"
		+"</script>\n"
		+ cli.pant.cab(c.c(), cli.g.lg(c.c(), "importar"), true)
		+"<br><table align='center' style='max-width:70%' cellspacing='29em'>"

		+"<tr><td valign='middle' class='boton b_azul' "
		+"onClick='peticion(\"CSV. CSV importar operacion inicio.XXUIUXX.evento.==.Pulsación botón IMPORTAR ARCHIVO CSV.XXUIUXX.donde.==."+c.donde+"\")'>"
		+"<table width='100%'><tr><td align='center' style='width:1.9em'><img src='graficos/importar_blanco.png' style='width:1.5em'></td>"
		+"<td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "importar_csv")+"</td></tr></table></td></tr>\n"
		+"\n"

		// --------------------------------------- importar ficheros
		+"<tr><td valign='middle' class='boton b_azul' "
		+"onClick='peticion(\"CSV. CSVs importar operacion inicio.XXUIUXX.evento.==.Pulsación botón IMPORTAR ARCHIVOS CSV.XXUIUXX.donde.==."+c.donde+"\")'>"
		+"<table align='center' width='100%'><tr><td align='center' style='width:1.9em'><img src='graficos/importar_lote_blanco.png' style='width:1.6em'></td>"
		+"<td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "importar_lote")+"</td></tr></table></td></tr>\n"

		+"\n"
		+"</table>";

		return codigo_html;
	}


	// ==========================================================
	//	PANTALLA_IMPORTAR_A_DONDE
	// ==========================================================
	public String pantalla_importar_CSV_adonde(P c) {

		// Destination screen. It sets path, archivo and path_archivo from the request, then offers
		// a new table (goes to charset choice), an existing table replacing its data (imp_append
		// No), or an existing table adding to it (imp_append true).
		c.donde("CSV (pantalla_importar_CSV_adonde)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Importar escoger destino";

		String texto = cli.g.valor(c.ci(), "path");
		if (texto.equals("") == false) path = texto;

		texto = cli.g.valor(c.ci(), "archivo");
		if (texto.equals("") == false) archivo = texto;

		path_archivo = path +"/"+archivo;

		D.debug(c.ci(), "#csv", "<u>ENTRANDO</u>. "+visor_logcat(c.c()));

		String codigo_html = "<script id='javascript_local'>\n"
		+"function inicio() {\n"
		+"\thtml_cargado(0, '"+c.donde+"');\n"
		+"}\n"
		+"\n\n"
		+"</script>\n"
		+ cli.pant.cab(c.c(), cli.g.lg(c.c(), "importar_csv"), true)+"<br>"

		+cli.g.ayuda_popup(c.c(), "importar_ayuda", cli.g.lg(c.c(), "importar_ayuda"), 0L, true)

		+"<table style='max-width:80%' align='center' cellspacing='20'><tr>"

		+"<td valign='middle' class='boton b_azul' onClick='peticion(\"CSV. Pantalla codificacion escoger."
		+"XXUIUXX.evento.==.Pulsación botón DESTINO TABLA NUEVA"
		+".XXUIUXX.imp_adonde.==.tabla_nueva"
		+".XXUIUXX.operacion.==.Importar archivo CSV"
		+".XXUIUXX.donde.==."+c.donde+"\")'><table align='center' width='100%'>"
		+"<tr><td align='center' style='width:1.9em'><img src='graficos/bebe.png' style='width:1.9em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "tabla_nueva")+"</td></tr></table></td><tr>"

		// destino tabla existente, reemplazando
		+"<tr><td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla tablas escoger una"
		+".XXUIUXX.evento.==.Pulsación botón CSV DESTINO TABLA EXISTENTE SOBREESCRIBIR"
		+".XXUIUXX.imp_adonde.==.tabla_existente"
		+".XXUIUXX.imp_append.==.No"
		+".XXUIUXX.donde.==."+c.donde+"\")'>"
		+"<table align='center' width='100%'>"
		+"<tr>"
		+"<td align='center' style='width:1.6em'><img src='graficos/cambiar_blanco.png' style='width:1.8em'></td>"
		+"<td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "tabla_existente")+"<br><font style='color:yellow;font-weight:normal' size='-1'>("+cli.g.lg(c.c(), "aviso_borrar")+")</font></td></tr></table></td><tr>"

		// destino tabla existente, añadiendo
		+"<tr><td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla tablas escoger una"
		+".XXUIUXX.evento.==.Pulsación botón CSV DESTINO TABLA EXISTENTE AÑADIENDO"
		+".XXUIUXX.imp_adonde.==.tabla_existente"
		+".XXUIUXX.imp_append.==.true"
		+".XXUIUXX.donde.==."+c.donde+"\")'>"
		+"<table align='center' width='100%'>"
		+"<tr>"
		+"<td align='center' style='width:1.6em'><img src='graficos/plus_blanco.png' style='width:1.2em'></td>"
		+"<td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "tabla_existente")+"</td></tr></table></td><tr>";

		codigo_html += "</table>";

		return codigo_html;
	}


	// ==========================================================
	//	PANTALLA_IMPORTAR_CSV_FORMATO_INVALIDO
	// ==========================================================
	String pantalla_importar_CSV_formato_invalido(P c) {

		// Error page naming the file in cli.f_archivo.archivo.
		String codigo_html = "";
		c.donde("CSV (pantalla_importar_lote_escoger)");
		Cli cli = Ser.cli[c.pd.cid];

		try {
			D.debug(c.ci(), "", "<u>ENTRANDO</u>");

			codigo_html = "<script id='javascript_local'>\n"
					+"function inicio() {\n"
					+"\thtml_cargado(0, '"+c.donde+"');\n"
					+"}\n"
					+"\n\n"
					+"</script>\n\n\n"
					+cli.pant.cab(c.c(), cli.g.lg(c.c(), "importar"), true)
					+ "<br><br><b>"+cli.g.lg(c.c(), "error")+":</b><br><br>"+cli.f_archivo.archivo+"<br><br>"
					+ cli.g.lg(c.c(), "Archivo_no_CSV");

		} catch (Exception e) {D.error_Exception(c.c(), e, false);}

		return codigo_html;
	}


	// ==========================================================
	// 	PANTALLA_IMPORTAR_CSVS_ESCOGER
	// ==========================================================
	String pantalla_importar_CSVs_escoger(P c) {

		// Lists the tables that have saved import settings so they can be re-imported together. A
		// "borrar" request first empties that table's memo entry, so the entry drops out of this
		// same listing.
		c.donde("CSV (pantalla_importar_lote_escoger)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Importar lote escoger";

		D.debug(c.ci(), "#pan", "<u>ENTRANDO</u>");

		BD_datos bd_datos = Ser.bd.BD_get_datos(c.c(), cli.bd_id_trabajo);

		boolean es_borrar = cli.g.valor(c.c(), "operacion").equals("borrar");

		String codigo_html = "";

		if (es_borrar) {
			String tabla_alias_borrar = cli.g.valor(c.c(), "tabla_alias");
			String variable2 = bd_datos.alias+"_tabla_"+tabla_alias_borrar+"_var";
			cli.g.memo_in(variable2, "");
		}
		puntero_importar = 0;

		// =================================================================
		try {

			String botones = "<table align='center'><tr><td valign='middle' class='boton b_azul' onClick='importar()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/importar_lote_blanco.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>&nbsp;"+cli.g.lg(c.c(), "importar")+"</td></tr></table></td></tr></table>"
					+"<table align='center' id='tablas_marcar' cellspacing='10'><tr>"
					+"<td width='50%' valign='middle' class='boton b_azul' onClick='marcar_todos(\"true\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/checkbox_on_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "Marcar_todos")+"</td></tr></table></td>"
					+"<td width='50%' valign='middle' class='boton b_azul' onClick='marcar_todos(\"false\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/checkbox_off_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "Desmarcar_todos")+"</td></tr></table></td>"
					+"</tr></table><br>";

			ArrayList<String> opciones_array = new ArrayList<String>();

			Cursor cur = Ser.bd.sql_res(c.c(), "SELECT * FROM tablas ORDER BY presentador");
			int tablas_size = 0;

			while(cur.moveToNext()) {

				String tabla_id = cur.getString(cur.getColumnIndex("tabla_id"));
				String tabla_alias = cur.getString(cur.getColumnIndex("tabla_alias"));
				String presentador = cur.getString(cur.getColumnIndex("presentador"));
				String variable = bd_datos.alias+"_tabla_"+tabla_alias+"_var";

				String valor_var = cli.g.memo(variable);

				D.debug(c.ci(), "#lote", "<b>Tabla ID:</b> "+tabla_id+". <b>Tabla presentador:</b> "+presentador+". <b>Variable memo nombre:</b> "+variable+". <b>Variable memo valor:</b> "+valor_var);

				// solo las tablas que ya se importaron alguna vez
				if ((valor_var.equals("") == false) && (valor_var.equals("vacio=vacio") == false)) {

					Tabla tabla = new Tabla();
					tabla.id = tabla_id;
					tabla.seleccionado = true;

					Hashtable<String, String> tabla_vars = cli.g.entradas(c.c(), valor_var);

					// Several entries are read and the results discarded; only append, codif and
					// fich are shown.
					cli.g.entrada_get(tabla_vars, "adonde");
					String append = cli.g.entrada_get(tabla_vars, "append");
					String codificacion = cli.g.entrada_get(tabla_vars, "codif");
					cli.g.entrada_get(tabla_vars, "dir");
					String fich = cli.g.entrada_get(tabla_vars, "fich");
					cli.g.entrada_get(tabla_vars, "tabla_id");
					cli.g.entrada_get(tabla_vars, "tabla_alias");
					cli.g.entrada_get(tabla_vars, "url");

					String aviso = cli.g.lg(c.c(), "Reemplazar");
					if ("true".equals(append)) aviso = cli.g.lg(c.c(), "Anadir");
					opciones_array.add("<td><table><tr><td id='tabla_cont_"+tablas_size+"' align='left' class='true' onClick='marcar_uno(\""+tablas_size+"\")'><font color='#FFFF00' size='+1'>"+(tablas_size + 1)+": "+cur.getString(cur.getColumnIndex("presentador"))+"</font>. <font color='black'>"+aviso+".</font> <font size='-1'>"+codificacion+". "+cli.g.lg(c.c(), "dispositivo")+". "+fich+"</font></td></tr></table></td>"+
					"<td width='10%' onClick='peticion(\"CSV. Pantalla importar CSVs escoger.XXUIUXX."+"evento"+".==."+"Pulsación botón IMPORTAR ARCHIVOS CSV"+".XXUIUXX."+"operacion"+".==."+"borrar"+".XXUIUXX."+"tabla_alias"+".==."+tabla_alias+".XXUIUXX."+"donde"+".==."+c.donde+"\")' style='cursor:pointer'><img src='graficos/borrar_negro.png' style='width:1.3em'></td>\n"+
					"</td>");

					// The hidden input tabla_alias_N shares its index with the row tabla_cont_N,
					// which is how importar() pairs each alias with its selected state.
					botones += "<input type='hidden' id='tabla_alias_"+tablas_size+"' value='"+tabla_alias+"'>\n";
					tablas_size++;
				}

			} // while

			botones += cli.g.tabla_html_botones(c.c(), 90, opciones_array, 1, 5.0, "Ficheros CSV importar lote");
			cur.close();

			// With fewer than 3 tables the select-all buttons are hidden. importar() builds an
			// alias list with a trailing comma, for example "a,b,".
			String codigo_javascript = "<script id='javascript_local'>\n"
			+"function inicio() {\n"
			+"\tvar tablas = "+tablas_size+";\n"
			+"\tif (tablas < 3) {\n"
			+"\t\tfg_id_ocultar('tablas_marcar');\n"
			+"\t}\n"
			+"\thtml_cargado(0, '"+c.donde+"');\n"
			+"}\n"
			+"\n\n"
			+"function importar() {\n"
			+"\tvar tablas = "+tablas_size+";\n"
			+"\tvar marcadas = false;\n"
			+"\tvar tablas_alias_importar = '';\n"
			+"\tfor (i=0; i<tablas; i++) {"
			+"\t\tvar tabla_alias = document.getElementById('tabla_alias_'+i).value;\n"
			+"\t\tif (document.getElementById('tabla_cont_'+i).className == 'true') {\n"
			+"\t\t\ttablas_alias_importar += tabla_alias+',';\n"
			+"\t\t\tmarcadas = true;\n"
			+"\t\t}\n"
			+"\t}"
			+"\tif (marcadas) {\n"
			+"\t\tpeticion('CSV. Pantalla importando CSVs.XXUIUXX.evento.==.*Pulsación botón IMPORTAR.XXUIUXX.tablas_alias_importar.==.'+tablas_alias_importar+'.XXUIUXX.donde.==."+c.donde+"');\n"
			+"\t}\n"
			+"}\n"
			+"\n\n"
			+"function marcar_uno(pos) {\n"
			+"\tif (document.getElementById('tabla_cont_'+pos).className == 'true') {\n"
			+"\t\tdocument.getElementById('tabla_cont_'+pos).className = 'false';\n"
			+"\t} else {\n"
			+"\t\tdocument.getElementById('tabla_cont_'+pos).className = 'true';\n"
			+"\t}\n"
			+"}\n"
			+"\n\n"
			+"function marcar_todos(modo) {\n"
			+"\ttablas = "+tablas_size+";"
			+"\tfor (i=0; i<tablas; i++) {"
			+"\t\tdocument.getElementById('tabla_cont_'+i).className = modo;"
			+"\t}"
			+"}\n"
			+"\n\n"
			+"</script>\n";

			codigo_javascript += cli.pant.cab(c.c(), cli.g.lg(c.c(), "importar_lote"), true)+"<br>"+
			cli.g.ayuda_popup(c.c(), "importar_lote_ayuda", cli.g.lg(c.c(), "importar_lote_ayuda"), 0L, false);

			return codigo_javascript + botones + "</div></body>";
		} catch (Exception e) {D.error_Exception(c.c(), e, false);}

		return codigo_html;
	}


	// ==========================================================
	// PANTALLA_TABLA_EXPORTANDO_A_CSV
	// ==========================================================
	String pantalla_tabla_exportando_a_CSV(final P c) {
		// Starts the export of one table on a thread and returns the progress page. The page's
		// fin() asks for the FIN screen, and the worker calls fin() when it finishes.
		String codigo_html = "";
		c.donde("CSV (pantalla_tabla_exportando_a_CSV)");
		final Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Tabla exportando";

		try {

			String tabla_pre = cli.tb.tabla_datos(c.c(), cli.f_csv_exportar.tabla_id).presentador;

			D.debug(c.ci(), "#exp8", "<u>ENTRANDO</u>. <b>Archivo:</b> "+cli.f_csv_exportar.archivo+". <b>Path:</b> "+cli.f_csv_exportar.path+". <b>Condi:</b> "+cli.f_csv_exportar.condi+". <b>Orden:</b> "+cli.f_csv_exportar.orden);

			// Only ".csv" and ".CSV" are recognised, so a name like "x.Csv" gets ".csv" added.
			if ((cli.f_csv_exportar.archivo.endsWith(".csv") == false) && (cli.f_csv_exportar.archivo.endsWith(".CSV") == false)) cli.f_csv_exportar.archivo += ".csv";

			cli.proceso_comienzo = Fecha.timestamp();

			cli.html_tablas_exportar_progreso_ultima = "";
			cli.html_tablas_exportar_progreso = "";

			new Thread() { @Override public void run() {
				P c2 = new P();
				c2.donde("CSV (pantalla_tabla_exportando). Thread run");
				c2.pd.cliente = c.pd.cliente;
				// The export uses the table, path, condition and order from cli.f_csv_exportar,
				// with "uno" mode.
				tabla_exportando_a_CSV_proLargo(c.c(), "uno", cli.f_csv_exportar.path, cli.f_csv_exportar.tabla_id, cli.f_csv_exportar.condi, cli.f_csv_exportar.orden);
			}}.start();

			String codigo_javascript = "<script id='javascript_local'>\n"
					+"function inicio() {\n"
					+"\thtml_cargado(0, '"+c.donde+"');\n"
					+"}\n"
					+"\n\n"
					+"function mensaje_poner(cual) {\n"
					+"\tif (document.getElementById('mensaje')) {\n"
					+"\t\tdocument.getElementById('mensaje').innerHTML = cual;\n"
					+"\t}\n"
					+"}\n"
					+"\n\n"
					+"function fin() {\n"
					+"\tpeticion('CSV. Pantalla tabla exportando a CSV FIN.XXUIUXX.evento.==.*JavaScript. Fin tabla exportando a CSV.XXUIUXX.donde.==."+c.donde+". function fin()');\n"
					+"}\n"
					+"\n\n"
					+"</script>\n\n\n";

			codigo_html = codigo_javascript+cli.pant.cab(c.c(), cli.g.lg(c.c(), "tabla_exportar")+": <font color='#ffbc5e'>"+tabla_pre+"</font>", true)+
					"<br><table align='center' max-width='80%' id='boton_cancelar'><tr><td class='boton b_negro' align='center' onClick='fg_cancelar()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/borrar2.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "cancelar")+"</td></tr></table></td></tr></table>"+
					"<br>\n<table align='center' width='90%'><tr><td align='center'><div align='center' id='div_info'>"+cli.html_tablas_exportar_progreso_ultima+"<br>"+cli.html_tablas_exportar_progreso+"</div></td></tr></table>";

		} catch (Exception e) {D.error_Exception(c.c(), e, false);}

		return codigo_html;
	}


	// ==========================================================
	//	PANTALLA_TABLA_EXPORTANDO_A_CSV_FIN
	// ==========================================================
	String pantalla_tabla_exportando_a_CSV_fin(P c) {

		// Result screen after a single-table export, with share and delete buttons for the file
		// just written.
		String codigo_html = "";
		c.donde("CSV (pantalla_tabla_exportando_a_CSV_fin)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Pantalla tabla exportando FIN";

		try {

			String tabla_pre = cli.tb.tabla_datos(c.c(), cli.f_csv_exportar.tabla_id).presentador;

			D.debug(c.ci(), "#exp0", "<u>ENTRANDO 1</u>. <b>Archivo:</b> "+cli.f_csv_exportar.archivo+". <b>Condi:</b> "+cli.f_csv_exportar.condi+". <b>Orden:</b> "+cli.f_csv_exportar.orden+". <b>Path:</b> "+cli.f_csv_exportar.path);

			cli.proceso_comienzo = Fecha.timestamp();

			cli.html_tablas_exportar_progreso_ultima = "";
			cli.html_tablas_exportar_progreso = "";

			codigo_html = "<script id='javascript_local'>\n"
					+"function inicio() {\n"
					+"\thtml_cargado(0, '"+c.donde+"');\n"
					+"}\n"
					+"\n\n"
					+"function mensaje_poner(cual) {\n"
					+"\tif (document.getElementById('mensaje')) {\n"
					+"\t\tdocument.getElementById('mensaje').innerHTML = cual;\n"
					+"\t}\n"
					+"}\n"
					+"\n\n"
					+"</script>\n\n\n"
					+cli.pant.cab(c.c(), cli.g.lg(c.c(), "tabla_exportar")+": <font color='#ffbc5e'>"+tabla_pre+"</font>", true)+"<br><br>"
					+"<br>"
					+"<table style='table-layout:fixed; width:90%' align='center'><tr><td align='center'><b>"+cli.g.lg(c.c(), "Archivo_creado_exito_en")+":</b><br><span>"+cli.archivos.path_humanizar(c.c(), cli.f_csv_exportar.path+"/"+cli.f_csv_exportar.archivo)+"</span></td></tr></table>"
					+"<br>";

			ArrayList<String> opciones_array = new ArrayList<String>();

			opciones_array.add("<td class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo compartir"
				+ ".XXUIUXX.evento.==.Pulsación botón Compartir"
				+ ".XXUIUXX.proCorto.==.true"
				+ ".XXUIUXX.path_archivo.==."+cli.f_csv_exportar.path+"/"+cli.f_csv_exportar.archivo
				+ ".XXUIUXX.donde.==."+c.donde+"\")'>"
				+"<table align='center' style='width:100%'><tr><td align='center' style='width:1.7em'><img src='graficos/enviar.png' style='width:1.6em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "Enviar_copia_email")+"</td></tr></table></td>\n\n");

			opciones_array.add("<td class='boton b_negro' onClick='peticion(\"ARCHIVOS. Archivo borrar.XXUIUXX.evento.==.*Pulsación botón ARCHIVO BORRAR.XXUIUXX.proCorto.==.true.XXUIUXX.presentador.==."+cli.g.lg(c.c(), "Archivo_borrar_confirmacion")
					+".XXUIUXX.peticion_sig.==.Pantalla inicio"
					+".XXUIUXX.archivo.==."+cli.f_csv_exportar.archivo
					+".XXUIUXX.path.==."+cli.f_csv_exportar.path
					+".XXUIUXX.donde.==."+c.donde
					+"\")'>"
				+"<table align='center' width='100%'><tr><td align='center' style='width:2.5em'><img src='graficos/delete_blanco.png' style='width:1.5em'></td><td class='b_negro' align='center'>"+cli.g.lg(c.c(), "Archivo_borrar")+"</td></tr></table></td>\n\n");

			codigo_html += cli.g.tabla_html_botones(c.c(), 80, opciones_array, 1, 5.0, "Menú")+"<br>";

			cli.inicio_todo(c.c(), true);

		} catch (Exception e) {D.error_Exception(c.c(), e, false);}

		return codigo_html;
	}


	// ==========================================================
	//	PANTALLA_TABLA_EXPORTAR_A_CSV_AJUSTES
	// ==========================================================
	String pantalla_tabla_exportar_a_CSV_ajustes(P c) {

		// Export settings screen. It gathers table, condition, order, file name and folder into
		// cli.f_csv_exportar, counts the matching rows and shows the export button only when there
		// are any.
		c.donde("CSV (pantalla_tabla_exportar_a_CSV_ajustes)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Tabla exportar CSV ajustes";

		String inicio = cli.g.valor(c.c(), "inicio");

		String texto = cli.g.valor(c.c(), "archivo");

		String codigo_html = "";

		if (texto.equals("") == false) cli.f_csv_exportar.archivo = texto;

		if (cli.g.valor(c.c(), "desde_resultados").equals("true")) {
			// Coming from the results screen, the condition, order and table are taken from the
			// current level of cli.f_res.
			cli.f_csv_exportar.condi = cli.f_res.condi[cli.f_res.nivel];
			cli.f_csv_exportar.orden = cli.f_res.orden[cli.f_res.nivel];
			cli.f_csv_exportar.tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];
		}

		texto = cli.g.valor(c.c(), "path");
		if (texto.equals("") == false) cli.f_csv_exportar.path = texto;

		String condicion = cli.g.valor(c.c(), "condicion");
		if (condicion.equals("") == false) cli.f_csv_exportar.condi = condicion;
		// An empty condition becomes "(1)", a WHERE clause that every row satisfies.
		if (cli.f_csv_exportar.condi.equals("")) cli.f_csv_exportar.condi = "(1)";

		texto = cli.g.valor(c.c(), "tabla_id");
		if (texto.equals("") == false) cli.f_csv_exportar.tabla_id = texto;

		D.debug(c.ci(), "#exp", "<u>ENTRANDO</u>. <b>Inicio:</b> "+inicio+". <b>Tabla ID:</b> "+texto+". <b>Condición:</b> "+condicion+". <b>Archivo:</b> "+cli.f_csv_exportar.archivo);

		String tabla_pre = cli.tb.tabla_datos(c.c(), cli.f_csv_exportar.tabla_id).presentador;
		cli.proceso.proceso_cancelar = false;

		String variable = cli.g.valor(c.c(), "variable");
		String valor_var = cli.g.valor(c.c(), "valor");
		D.debug(c.ci(), "", "Variable: "+variable+". Valor: "+valor_var);
		if (!variable.equals("")) {
			switch (variable) {
			// The name gets ".csv" only when its lowercase form does not already end in "csv";
			// "data" becomes "data.csv".
			case "archivo_nombre": // modifica nombre
				String ext = "";
				if (valor_var.toLowerCase().endsWith("csv") == false) ext = ".csv";
				cli.f_csv_exportar.archivo = valor_var+ext;
				break;
			case "path_destino":
				cli.f_csv_exportar.path = valor_var;
				break;
			}
		}

		// A table without fields ends here with an alert instead of the settings screen.
		if (cli.tb.tabla_tiene_campos(c.c(), cli.f_csv_exportar.tabla_id) == false) {

			A.aaa.memoria_quitar_ultimo(c.c());

			return cli.g.dialogo_alerta(c.c(), cli.g.lg(c.c(), "tabla")+": "+tabla_pre, cli.g.lg(c.c(), "tabla_sin_campos")+".");
		}

		try {

			D.debug(c.ci(), "#exp1 #pan", "<u>ENTRANDO</u>. <b>Carpeta destino:</b> "+cli.f_csv_exportar.path);

			// Default name: the table's presentador passed through cli.archivos.cadena_a_filename,
			// plus a timestamp and ".csv".
			if (cli.f_csv_exportar.archivo.equals("")) cli.f_csv_exportar.archivo = cli.archivos.cadena_a_filename(tabla_pre)+"_"+Fecha.fecha_hora_archivo()+".csv";
			if (cli.f_csv_exportar.path.equals("")) {
				cli.f_csv_exportar.path = cli.archivos.carpeta_defecto(c.c(), "CSV");
			}

			D.debug(c.ci(), "#exp1 #pan", "<u>ENTRANDO</u>. <b>Condición:</b> "+cli.f_csv_exportar.condi+". <b>Orden:</b> "+cli.f_csv_exportar.orden+". <b>Carpeta destino:</b> "+cli.f_csv_exportar.path+" ("+cli.archivos.path_humanizar(c.c(), cli.f_csv_exportar.path)+"). <b>Archivo nombre:</b> "+cli.f_csv_exportar.archivo+". <b>Tabla ID:</b> "+cli.f_csv_exportar.tabla_id+". <b>Tabla presentador:</b> "+tabla_pre);

			String sql = "SELECT * FROM tabla_"+cli.f_csv_exportar.tabla_id+" WHERE "+cli.f_csv_exportar.condi+" "+cli.f_csv_exportar.orden;
			Cursor cur = Ser.bd.sql_res(c.c(), sql);
			// getCount on a SELECT * gives the number of rows the export will write.
			int nu_registros_total = cur.getCount();
			cur.close();

			D.debug(c.ci(), "", "<b>Total registros exportar:</b> "+nu_registros_total+". <b>SQL contar resultados:</b> "+sql);

			String cabecera = cli.g.lg(c.c(), "tabla_exportar")+": <font color='"+"#ffbc5e"+"'>"+tabla_pre+"</font>";

			String codigo_javascript = ""
				+"<script id='javascript_local'>\n"
				+"function inicio() {\n"
				+"\thtml_cargado(0, '"+c.donde+"');\n"
				+"}\n"
				+"\n\n"
				+"function nombre_fi(cual) {\n"
				+"\tdocument.getElementById('nombre_fi').innerHTML = cual;\n"
				+"}\n"
				+"\n\n"
				+"</script>\n\n\n"
				+cli.pant.cab(c.c(), cabecera, true)+"<br><br>";

			codigo_html = codigo_javascript;

			if (nu_registros_total == 0) {
				codigo_html += "<div align='center'>"+cli.g.lg(c.c(), "Registros_no_hay")+".</div>";
			} else {

				codigo_html += ("<table align='center' style='width:100%; cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar"+
					"."+"XXUIUXX."+
					"evento"+".==."+
					"*Pulsación botón LAPIZ ARCHIVO NOMBRE"+
					"."+"XXUIUXX."+
					"peticion_sig"+".==."+
					"Pantalla tabla exportar a CSV ajustes"+
					"."+"XXUIUXX."+
					"presentador"+".==."+
					cli.g.lg(c.c(), "Archivo_nombre")+
					"."+"XXUIUXX."+
					"contenido"+".==."+
					cli.g.jsp(cli.f_csv_exportar.archivo)+
					"."+"XXUIUXX."+
					"variable"+".==."+
					"archivo_nombre"+
					"."+"XXUIUXX."+
					"valor_vacio"+".==."+
					"false"+
					"."+"XXUIUXX."+
					"donde"+".==."+
					c.donde+
					"\")'>"+
					"<tr><td align='center' style='word-wrap:break-word;'>"+cli.g.lg(c.c(), "Archivo_nombre")+":"+Ser.lapiz_icono+"<br><span class='editable'>"+cli.f_csv_exportar.archivo+"</span></td></tr></table><br><br>");

				String plural = "";
				// Picks the message key "Registros" for more than one row and "Registro"
				// otherwise.
				if (nu_registros_total > 1) plural = "s";

				codigo_html += "<table align='center' id='boton_exportar'><tr><td valign='middle' class='boton b_azul' onClick=\"peticion('CSV. Pantalla tabla exportando a CSV.XXUIUXX."+
								"evento"+".==."+
								"Pulsación botón Exportar tabla"+
								".XXUIUXX."+
								"donde"+".==."+
								c.donde+
								"')\">"
						+"\n<table align='center' cellpadding='5'><tr>"
						+"\n<td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "Exportar")+" "+nu_registros_total+" "+cli.g.lg(c.c(), "Registro"+plural)+"</td>"
						+"\n<td align='center' style='width:1.2em'>"
						+"\n<img src='graficos/next.png' style='width:1em'></td>"
						+"\n</tr></table>\n"
						+"</td></tr>"
						+"</table>\n";
			}

		} catch (Exception e) {D.error_Exception(c.c(), e, false);}

		codigo_html += "<br><br>";

		return codigo_html;
	}


	// ==========================================================
	//	PANTALLA_TABLAS_EXPORTANDO_A_CSV
	// ==========================================================
	String pantalla_tablas_exportando_a_CSV(final P c) {
		// Starts the backup of all tables to CSV on a thread, with the destination folder taken
		// from request value destino.
		c.donde("CSV (pantalla_tablas_exportando_a_CSV)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Backup CSVs progreso";
		cli.proceso.proceso_cancelar = false;

		cli.backup_path = cli.g.valor(c.c(), "destino");

		try {

			D.debug(c.ci(), "#pbcp #pan", "<u>ENTRANDO</u>. <b>BD ID:</b> "+cli.bd_id_trabajo+". <b>Carpeta destino:</b> "+cli.backup_path);

			cli.proceso_comienzo = Fecha.timestamp();

			cli.var = "";
			cli.html_tablas_exportar_progreso = "";
			cli.html_tablas_exportar_progreso_ultima = "";

			new Thread() { @Override public void run() {
				tablas_exportando_a_CSV_proLargo(c.c());
			}}.start();

			String codigo_javascript = "<script id='javascript_local'>\n"
				+"function inicio() {\n"
				+"\t\thtml_cargado(0, '"+c.donde+"');\n"
				+"}\n"
				+"\n\n"
				+"function fin() {\n"
				+"\tpeticion('CSV. Pantalla tablas exportando a CSV FIN.XXUIUXX.evento.==.*JavaScript. Fin tablas exportando a CSV.XXUIUXX.donde.==."+c.donde+". function fin()');\n"
				+"}\n"
				+"\n\n"
				+"</script>\n\n\n";

			String codigo_html = codigo_javascript+cli.pant.cab(c.c(), cli.g.lg(c.c(), "Backup")+" CSV", true)+
					"<br><table align='center' max-width='80%' id='boton_cancelar'><tr><td class='boton b_negro' align='center' onClick='fg_cancelar()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/borrar2.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "cancelar")+"</td></tr></table></td></tr></table>"+
					"<br>\n<br><br><div id='div_info' align='center'>"+cli.html_tablas_exportar_progreso_ultima+"<br>"+cli.html_tablas_exportar_progreso+"</div>";

			return codigo_html;

		} catch (Exception e) {
			D.error_Exception(c.c(), e, false);
			return "";
		}
	}

	// ==========================================================
	//	PANTALLA_TABLAS_EXPORTANDO_A_CSV_FIN
	// ==========================================================
	String pantalla_tablas_exportando_a_CSV_fin(P c) {

		// Result screen after a backup; cli.f_csv_exportar then points at the zip file built by
		// tablas_exportando_a_CSV_proLargo.
		String codigo_html = "";
		c.donde("CSV (pantalla_tablas_exportando_a_CSV_fin)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.pantalla_actual = "Pantalla tablas exportando FIN";

		try {

			String tabla_pre = cli.tb.tabla_datos(c.c(), cli.f_csv_exportar.tabla_id).presentador;

			D.debug(c.ci(), "#exp0", "<u>ENTRANDO</u>. <b>Archivo:</b> "+cli.f_csv_exportar.archivo+". <b>Condi:</b> "+cli.f_csv_exportar.condi+". <b>Orden:</b> "+cli.f_csv_exportar.orden+". <b>Path:</b> "+cli.backup_path);

			cli.proceso_comienzo = Fecha.timestamp();

			cli.html_tablas_exportar_progreso_ultima = "";
			cli.html_tablas_exportar_progreso = "";

			codigo_html = "<script id='javascript_local'>\n"
					+"function inicio() {\n"
					+"\thtml_cargado(0, '"+c.donde+"');\n"
					+"}\n"
					+"\n\n"
					+"function mensaje_poner(cual) {\n"
					+"\tif (document.getElementById('mensaje')) {\n"
					+"\t\tdocument.getElementById('mensaje').innerHTML = cual;\n"
					+"\t}\n"
					+"}\n"
					+"\n\n"
					+"</script>\n\n\n"
					+cli.pant.cab(c.c(), cli.g.lg(c.c(), "tabla_exportar")+": <font color='#ffbc5e'>"+tabla_pre+"</font>", true)+"<br><br>"
					+"<table style='table-layout:fixed; width:90%' align='center'><tr><td align='center'><b>"+cli.g.lg(c.c(), "Archivo_creado_exito_en")+":</b><br><span>"+cli.archivos.path_humanizar(c.c(), cli.f_csv_exportar.path+"/"+cli.f_csv_exportar.archivo)+"</span></td></tr></table>"
					+"<br>";

			ArrayList<String> opciones_array = new ArrayList<String>();

			opciones_array.add("<td class='boton b_azul' onClick='peticion(\"ARCHIVOS. Archivo compartir"
				+ ".XXUIUXX.evento.==.Pulsación botón Compartir"
				+ ".XXUIUXX.proCorto.==.true"
				+ ".XXUIUXX.path_archivo.==."+cli.f_csv_exportar.path+"/"+cli.f_csv_exportar.archivo
				+ ".XXUIUXX.donde.==."+c.donde+"\")'>"
				+"<table align='center' style='width:100%'><tr><td align='center' style='width:1.7em'><img src='graficos/enviar.png' style='width:1.6em'></td><td class='b_interior_bl' align='center'>"+cli.g.lg(c.c(), "Enviar_copia_email")+"</td></tr></table></td>\n\n");

			codigo_html += cli.g.tabla_html_botones(c.c(), 80, opciones_array, 1, 5.0, "Menú")+"<br>";

			cli.inicio_todo(c.c(), true);

		} catch (Exception e) {D.error_Exception(c.c(), e, false);}

		return codigo_html;
	}


	// ==========================================================
	//	TABLA_EXPORTANDO_A_CSV_PROLARGO
	// ==========================================================
	void tabla_exportando_a_CSV_proLargo(P c, String modo_export, String path_destino, String que_tabla_id, String condicion, String orden) {

		// Writes one table to a CSV file. Columns come from tabla_<id>_des rows with usar='true'
		// and a non-empty tipo, ordered by pos, and the header line holds their quoted presentador
		// names. Lines are written in blocks. In "uno" mode the method stops the process and calls
		// the page's fin(); in "lote" mode the calling loop keeps the process running.
		c.donde("CSV (tabla_exportando_a_CSV_proLargo)");
		Cli cli = Ser.cli[c.pd.cid];

		String nombre_archivo = cli.f_csv_exportar.archivo;
		cli.proceso.proceso_start(c.c(), true);

		String tabla_pre = cli.tb.tabla_datos(c.c(), que_tabla_id).presentador;

		// Batch files are named after the table with a double underscore before the timestamp.
		if (modo_export.equals("lote")) nombre_archivo = cli.archivos.cadena_a_filename(tabla_pre)+"__"+Fecha.fecha_hora_archivo()+".csv";

		D.debug(c.ci(), "#tep #exp8 #ecsv", "<u>ENTRANDO</u>. <b>Modo:</b> "+modo_export+". <b>Carpeta destino:</b> "+path_destino+". <b>BD ID:</b> "+cli.bd_id_trabajo+". <b>Tabla ID:</b> "+que_tabla_id+". <b>Archivo:</b> "+nombre_archivo+". <b>Condición:</b> "+condicion+". <b>Orden:</b> "+orden);

		long ahora = Fecha.timestamp();

		int campos = cli.tb.tabla_datos(c.c(), cli.bd_id_trabajo, que_tabla_id).campos_usables;

		D.debug(c.ci(), "#tep #exp8", "<b>Campos de la tabla:</b> "+campos);

		// A table with no usable fields only adds a message to the progress and is skipped.
		if (campos == 0) {
			cli.html_tablas_exportar_progreso = "<hr><b>"+cli.g.lg(c.c(), "tabla")+":</b> "+cli.tb.tabla_datos(c.c(), que_tabla_id).presentador+". <font color='red'>"+cli.g.lg(c.c(), "tabla_sin_campos")+".</font>"+cli.html_tablas_exportar_progreso;
			if (modo_export.equals("uno")) cli.proceso.proceso_stop();

			A.aaa.memoria_quitar_ultimo(c.c());
			return;
		}

		if (cli.archivos.carpeta_crear(c.c(), path_destino)) {
			D.debug(c.ci(), "#tep #exp8", "<b>Entro por aquí");
			try {

				String sql_des = "SELECT * FROM tabla_"+que_tabla_id+"_des WHERE (usar='true') AND (tipo!='') ORDER BY pos";
				D.debug(c.ci(), "", "<b>SQL _des:</b> "+sql_des);
				Cursor cur = Ser.bd.sql_res(c.c(), sql_des, cli.bd_id_trabajo);

				ArrayList<String> nombre_campos_array = new ArrayList<String>();
				ArrayList<String> tipos_array = new ArrayList<String>();
				// lineas del CSV pendientes de escribir
				ArrayList<String> lineas = new ArrayList<String>();

				// columna de _des con el identificador del campo en la tabla de datos
				String columna_id = cli.tb.tabla_hal_es(c.c(), que_tabla_id);
				// sql_campos and the two arrays are built in the same order, so column i of the
				// data cursor has the type in tipos_array(i).
				String cad_nombres = "";
				String cad_nombres_sql_id = "";

				while(cur.moveToNext()) {
					cad_nombres_sql_id += ","+cur.getString(cur.getColumnIndex(columna_id));
					cad_nombres += ",\""+cur.getString(cur.getColumnIndex("presentador"))+"\"";
					nombre_campos_array.add("\""+cur.getString(cur.getColumnIndex("presentador"))+"\"");
					tipos_array.add(cur.getString(cur.getColumnIndex("tipo")));
				}

				cur.close();

				String sql_campos = cad_nombres_sql_id.substring(1);
				String primera_linea = cad_nombres.substring(1);
				lineas.add(primera_linea+"\n");
				D.debug(c.ci(), "#ecsv", "<b>Primera línea:</b> "+primera_linea);

				int nu_registros = cli.tb.tabla_nu_resultados(c.c(), cli.bd_id_trabajo, "tabla_"+que_tabla_id, condicion, "");

				cli.html_tablas_exportar_progreso = "<br><b>"+cli.g.lg(c.c(), "Registros")+":</b> "+nu_registros+". "+cli.html_tablas_exportar_progreso;

				SO.crupier(c.c(), cli.html_tablas_exportar_progreso_ultima+"<br>"+cli.html_tablas_exportar_progreso, false);

				// condicion and orden are joined with no space between them.
				String sql = "SELECT "+sql_campos+" FROM tabla_"+que_tabla_id+" WHERE "+condicion+orden;

				// ================================================================================================ RECORRO TABLA DATOS
				Cursor cur_datos = Ser.bd.sql_res(c.c(), sql, cli.bd_id_trabajo);

				D.debug(c.ci(), "#exp", "<b>Exportar registros:</b> "+cur_datos.getCount());

				File file = new File(path_destino, nombre_archivo);
				BufferedWriter writer;
				try {
					writer = new BufferedWriter(new FileWriter(file.getAbsoluteFile()));
				} catch (FileNotFoundException e) {
					D.error_Exception(c.c(), e, false);
					cli.proceso.proceso_cancelar = true;
					cli.html_tablas_exportar_progreso = cli.g.lg(c.c(), "tabla")+": <b>"+tabla_pre+"</b>. <b><font color='red'>"+cli.g.lg(c.c(), "error")+"</font></b>.<br>"+cli.html_tablas_exportar_progreso;
					return;
				}

				String tipos_desconocidos = "";
				boolean hay_desconocidos = false;
				int cont = 0;

				while(cur_datos.moveToNext()) {

					cont++;
					String cad = "";

					// pasar de registro a linea
					for (int i = 0; i < nombre_campos_array.size(); i++) {
						String valor;

						if (cur_datos.getString(i) == null) {
							valor = "";
						} else {
							// Inner double quotes are doubled, as CSV quoting requires. Example:
							// He said "hi" becomes He said ""hi"".
							valor = cur_datos.getString(i).replace("\"", "\"\"");
						}

						boolean guardado = false;

						// contains on the literal checks whether the type name appears inside that
						// text, so type "entero" matches; integers are written unquoted.
						if ("entero".contains(tipos_array.get(i))) {
							if (valor.equals("")) { cad += ","; } else { cad += ","+valor; }
							guardado = true;
						}

						// Reals go through Campos.real_signo and are quoted only when the result
						// holds a comma, so "3,5" is written as "3,5" in quotes and not split.
						if ("real".contains(tipos_array.get(i))) {
							if (!valor.equals("")) {
								valor = Campos.real_signo(c.c(), valor);
								if (valor.contains(",")) { cad += ",\""+valor+"\""; } else { cad += ","+valor; }
							} else {
								cad += ",";
							}
							guardado = true;
						}

						// Text-like types are always quoted, and an empty value is written as "".
						if ("area,ficheros,gps,select,telefono,texto,url".contains(tipos_array.get(i))) {
							if (valor.equals("")) {
								cad += ",\"\"";
							} else {
								cad += ",\""+valor+"\"";
							}
							guardado = true;
						}

						// Dates stored as milliseconds, as the import saves them, are turned back
						// into text using the format in memo "cf_formato_fecha_tipo"; non-numeric
						// values are written as they are.
						if (tipos_array.get(i).equals("fecha")) {
							if (valor.equals("")) {
								cad += ",\"\"";
							} else {
								// las fechas guardadas en milisegundos se pasan a texto
								if (cli.g.cadena_es_entero(valor)) {
									valor = Fecha.mili2fecha(c.c(), Long.parseLong(valor), cli.g.memo("cf_formato_fecha_tipo"));
								}
								cad += ",\""+valor+"\"";
							}
							guardado = true;
						}

						// A column with an unknown type gets no value in the line, and its type is
						// added once to a list that is reported after the loop.
						if (guardado == false) {
							// no encuentra este tipo de campo
							if (tipos_desconocidos.contains(tipos_array.get(i)) == false) tipos_desconocidos += ", "+tipos_array.get(i);
							hay_desconocidos = true;
						}
					}

					lineas.add(cad.substring(1)+"\n");

					// escribir por bloques para no acumular todo en memoria
					if (lineas.size() > 5000) {
						for (String linea : lineas) {
							writer.write(linea);
						}
						lineas.clear();
					}

					cli.html_tablas_exportar_progreso_ultima = "<b>"+cli.g.lg(c.c(), "Registro")+":</b> "+cont+".";
					SO.crupier(c.c(), cli.html_tablas_exportar_progreso_ultima+"<br>"+cli.html_tablas_exportar_progreso, false);

					// A cancel closes the cursor and writer and returns, leaving a partial file on
					// disk.
					if (cli.proceso.proceso_cancelar) {
						cli.proceso.proceso_stop();
						D.debug(c.ci(), "", "<b>Modo:</b> "+modo_export+". <b>Cancelar:</b> SI");
						cur_datos.close();
						writer.close();
						return;
					}
				}

				if (hay_desconocidos) {
					D.debug(c.ci(), "", "<b>Error</b>. <b>Tipo(s) de campo desconocido:</b> "+tipos_desconocidos, "error");
				}

				cur_datos.close();

				D.debug(c.ci(), "#exp #ecsv", "TERMINE. <b>Total registros:</b> "+cont+". <b>Carpeta de destino:</b> "+path_destino+". <b>Nombre del archivo:</b> "+nombre_archivo+". <b>Archivo existe:</b> "+file.exists());

				try {
					for (String linea : lineas) {
						writer.write(linea);
					}
					writer.flush();
					writer.close();

					// The finished file is registered through
					// cli.archivos.archivo_meter_en_BD_SYS_tabla_archivos.
					cli.archivos.archivo_meter_en_BD_SYS_tabla_archivos(c.c(), path_destino, nombre_archivo);

					if (modo_export.equals("uno")) {

						long ahora_tiempo = Fecha.timestamp();
						String tiempazo = Fecha.mili2hora(c.c(), ahora_tiempo - ahora);
						cli.html_tablas_exportar_progreso = "..."+tiempazo+"<br><hr><b>"+cli.g.lg(c.c(), "tabla")+":</b> "+tabla_pre+". <b><font color='green'>OK</font></b>."+cli.html_tablas_exportar_progreso;

						D.debug(c.ci(), "#exp", "Una tabla terminé");
						// Runs the page's fin() only if it exists; fin() then requests the FIN
						// screen.
						SO.crupier_js(c.c(), "if (typeof fin === 'function') { \n    fin();\n}");

					} else {
						cli.html_tablas_exportar_progreso = "<hr><b>"+cli.g.lg(c.c(), "tabla")+":</b> "+tabla_pre+". <b><font color='green'>OK</font></b>."+cli.html_tablas_exportar_progreso;
						SO.crupier(c.c(), cli.html_tablas_exportar_progreso_ultima+"<br>"+cli.html_tablas_exportar_progreso, false);
					}
				} catch (IOException e) {
					D.error_Exception(c.c(), e, false);
					cli.proceso.proceso_cancelar = true;
					cli.html_tablas_exportar_progreso = cli.g.lg(c.c(), "tabla")+": <b>"+tabla_pre+"</b>. <b><font color='red'>"+cli.g.lg(c.c(), "error")+"</font></b>.<br>"+cli.html_tablas_exportar_progreso;
				}

			} catch (Exception e) {
				D.error_Exception(c.c(), e, false, "AQUI 23");
				cli.proceso.proceso_cancelar = true;
			}
		}

		// en lote el proceso sigue: tablas_exportando_a_CSV_proLargo lo para
		if (modo_export.equals("uno")) cli.proceso.proceso_stop();
	}


	// ==========================================================
	//	TABLAS_EXPORTANDO_A_CSV_PROLARGO
	// ==========================================================
	void tablas_exportando_a_CSV_proLargo(P c) {
		// Backs up every table. Each table goes into a folder NAME_BACKUP_IN_PROGRESS_<time> under
		// cli.backup_path, the folder is renamed to NAME_BACKUP_OK_<time>, and it is zipped into
		// the shared BACKUPS folder. The new F_CSV_exportar replaces any settings left by a
		// single-table export.
		c.donde("CSV (tablas_exportando_a_CSV_proLargo)");
		Cli cli = Ser.cli[c.pd.cid];

		cli.f_csv_exportar = new F_CSV_exportar();
		BD_datos bd_datos = Ser.bd.BD_get_datos(c.c(), cli.bd_id_trabajo);
		ArrayList<String> tablas_id = new ArrayList<String>();
		ArrayList<String> tablas_tabla_pre = new ArrayList<String>();

		cli.proceso.proceso_start(c.c(), true);

		int tablas_size = 0;
		boolean tiene_tablas = false;
		String fecha_hora_archivo = "";
		String dtb_folderColector = "";
		String dtb_carpetaDef = "";

		try {

			cli.html_tablas_exportar_progreso = "<hr>"+cli.html_tablas_exportar_progreso;
			SO.crupier(c.c(), cli.html_tablas_exportar_progreso, false);

			Cursor cur = Ser.bd.sql_res(c.c(), "SELECT * FROM tablas");
			while(cur.moveToNext()) {
				tablas_id.add(cur.getString(cur.getColumnIndex("tabla_id")));
				tablas_tabla_pre.add(cur.getString(cur.getColumnIndex("presentador")));
				tablas_size++;
				tiene_tablas = true;
			}
			cur.close();

			D.debug(c.ci(), "#exp7", "<u>ENTRANDO</u>. BD ID: "+cli.bd_id_trabajo+". BD presentador: "+bd_datos.presentador+". Path destino: "+cli.f_csv_exportar.path+". <b>Tablas:</b> "+tablas_size);

			cli.html_tablas_exportar_progreso = "<br><b>"+cli.g.lg(c.c(), "Tablas")+":</b> "+tablas_size+". "+cli.html_tablas_exportar_progreso;

			SO.crupier(c.c(), cli.html_tablas_exportar_progreso, false);

			if (tiene_tablas == false) {
				cli.html_tablas_exportar_progreso = "<br><b>"+cli.g.lg(c.c(), "tablas_no_hay")+"</b>."+cli.html_tablas_exportar_progreso;
				SO.crupier(c.c(), cli.html_tablas_exportar_progreso, true);
			} else {

				fecha_hora_archivo = Fecha.fecha_hora_archivo();

				// se exporta a una carpeta provisional que se renombra al terminar
				dtb_folderColector = cli.backup_path+"/"+cli.archivos.cadena_a_filename(bd_datos.presentador)+"_BACKUP_IN_PROGRESS_"+fecha_hora_archivo;
				dtb_carpetaDef = cli.backup_path+"/"+cli.archivos.cadena_a_filename(bd_datos.presentador)+"_BACKUP_OK_"+fecha_hora_archivo;

				File FILE = new File(dtb_folderColector);

				if (FILE.exists() == false) {
					try {
						// File.mkdir creates only the last folder in the path; each table's export
						// also calls cli.archivos.carpeta_crear on the same folder.
						FILE.mkdir();
						D.debug(c.ci(), "#tepl", "<b>Creada con éxito la carpeta:</b> "+dtb_folderColector);
						cli.html_tablas_exportar_progreso = "<hr><b>"+cli.g.lg(c.c(), "directorio")+":</b> "+cli.archivos.path_humanizar(c.c(), dtb_folderColector)+cli.html_tablas_exportar_progreso;
					} catch (Exception e) {
						try {
							D.debug(c.ci(), "#tepl", "<b>ERROR al crear la carpeta:</b> "+dtb_folderColector);
							cli.html_tablas_exportar_progreso = "<br>"+cli.g.lg(c.c(), "error")+":</b> "+cli.archivos.path_humanizar(c.c(), dtb_folderColector)+cli.html_tablas_exportar_progreso;
						} catch (Exception e2) {
							D.error_Exception(c.c(), e2, false);
							return;
						}
					}
				}
			}
		} catch (Exception e) {
			D.error_Exception(c.c(), e, false);
			return;
		}

		if (tiene_tablas) {
			try {
				SO.crupier(c.c(), cli.html_tablas_exportar_progreso, false);

				// Every table is exported with condition "(1)", so all rows are included, and the
				// loop stops at the first table after a cancel.
				for (int i = 0; (i < tablas_size) && (cli.proceso.proceso_cancelar == false); i++) {
					cli.html_tablas_exportar_progreso = "<br><b>"+cli.g.lg(c.c(), "tabla")+":</b> "+tablas_tabla_pre.get(i)+cli.html_tablas_exportar_progreso;
					tabla_exportando_a_CSV_proLargo(c.c(), "lote", dtb_folderColector, tablas_id.get(i), "(1)", "");
				}

				// A cancelled backup keeps its IN_PROGRESS name, so it cannot be mistaken for a
				// finished one.
				if (cli.proceso.proceso_cancelar) {
					SO.crupier(c.c(), cli.html_tablas_exportar_progreso, true);
					cli.proceso.proceso_stop();
					return;
				}

				SO.crupier(c.c(), cli.html_tablas_exportar_progreso, false);

				D.debug(c.ci(), "#exp_csvs", "Renombrar la carpeta.<br><b>Path archivos CSV:</b> "+dtb_folderColector+".<br><b>Dir provi:</b> "+dtb_folderColector+".<br><b>Dir OK:</b> "+dtb_carpetaDef);
				// The OK name is given only after every table was written.
				new File(dtb_folderColector).renameTo(new File(dtb_carpetaDef));

				// path and archivo now point at the zip, which the FIN screen shows.
				cli.f_csv_exportar.path = Device.almacenamiento_interno_compartido_path()+"/Easy_Database/BACKUPS";
				cli.f_csv_exportar.archivo = cli.archivos.cadena_a_filename(bd_datos.presentador)+"_"+fecha_hora_archivo+".zip";

				cli.html_tablas_exportar_progreso = "<hr><b>"+cli.g.lg(c.c(), "directorio")+":</b> "+cli.archivos.path_humanizar(c.c(), dtb_carpetaDef)+cli.html_tablas_exportar_progreso;

				D.debug(c.ci(), "#exp_csvs", "Carpeta exportar: "+cli.backup_path);

				cli.html_tablas_exportar_progreso = "<b>"+cli.g.lg(c.c(), "Fin")+"</b>."+cli.html_tablas_exportar_progreso;
				SO.crupier(c.c(), cli.html_tablas_exportar_progreso, true);
				cli.html_tablas_exportar_progreso_ultima = "";

				new Zip().zip_crear(c.c(), dtb_carpetaDef, cli.f_csv_exportar.path+"/"+cli.f_csv_exportar.archivo);

				SO.crupier_js(c.c(), "if (typeof fin === 'function') { \n    fin();\n}");
			} catch (Exception e) {
				D.error_Exception(c.c(), e, false);
				return;
			}
		}

		try {
			cli.proceso.proceso_stop();
		} catch (Exception e) {D.error_Exception(c.c(), e, false);}
	}


	// ==========================================================
	// REGISTRO_COMPLETO
	// ==========================================================
	// Añade la linea al registro en curso y separa sus campos.
	// Devuelve false si quedan comillas abiertas (el registro sigue en la siguiente linea).
	boolean registro_completo(P c, String lin, char separador) {

		// Parses the whole of registro_texto again from the start on every call, so all counters
		// and the value list are reset first. Quotes are counted in comillas. A pair of quotes
		// inside a quoted field stores one quote: for "a""b" the first quote is dropped, 'a' is
		// kept, the second quote closes the field, the third reopens it and stores '"', and 'b' is
		// kept, giving a"b.
		c.donde("CSV (registro_completo)");
		Cli cli = Ser.cli[c.pd.cid];

		comillas = 0;
		campos = 0;
		cacho = "";
		registro_valores_array.clear();

		if (registro_texto.equals("")) {
			registro_texto = lin;
		} else {
			registro_texto += "\n"+lin;
		}

		int cont = 0;
		// true si el caracter anterior cerro unas comillas
		boolean inicio_registro = false;
		char LINEA_CHAR = 0;
		boolean valido;

		while (true) {
			valido = true;
			// Ends the scan at the end of the accumulated text.
			if (cont >= registro_texto.length()) {
				break;
			}

			LINEA_CHAR = registro_texto.charAt(cont);
			boolean guardar_cacho;

			if (LINEA_CHAR == '\"') {
				comillas++;
				if (comillas % 2 != 0) {
					// comillas dobles dentro de un campo: se guarda una
					if (inicio_registro) {
						inicio_registro = false;
						guardar_cacho = true;
					} else {
						guardar_cacho = false;
					}
				} else {
					inicio_registro = true;
					guardar_cacho = false;
				}
			} else {
				inicio_registro = false;
				guardar_cacho = true;
			}

			// separador aun sin detectar: el primero fuera de comillas decide
			if (separador == ' ') {
				if ((LINEA_CHAR == ',') && (comillas % 2 == 0)) {
					csv_separador = ',';
					separador = ',';
					guardar_cacho = false;
				}
				if ((LINEA_CHAR == ';') && (comillas % 2 == 0)) {
					csv_separador = ';';
					separador = ';';
					guardar_cacho = false;
				}
			}

			// A separator outside quotes ends the field and its trimmed text is added. A field
			// made only of a lone quote is not added, but campos still counts it.
			if ((LINEA_CHAR == separador) && (separador != ' ') && (comillas % 2 == 0)) {
				campos++;
				if (!cacho.equals("\"")) {
					registro_valores_array.add(cacho.trim());
				}
				cacho = "";
				guardar_cacho = false;
			}

			if (guardar_cacho) {
				cacho += LINEA_CHAR;
			}

			cont++;
		}

		// Balanced quotes mean the record is complete. The last field is added when it has text or
		// when the record ends with a quote, so a trailing "" still yields an empty value.
		if (comillas % 2 == 0) {

			if ((!cacho.equals("")) || ((cacho.equals("")) && (LINEA_CHAR == '\"'))) {
				registro_valores_array.add(cacho.trim());
				campos++;
			}

			// separador al final de la linea: ultimo campo vacio
			if (LINEA_CHAR == separador) {
				campos++;
				registro_valores_array.add("");
			}

			cacho = "";

		} else {
			// Unbalanced quotes mean the record goes on in the next line; the caller adds that
			// line and this method parses everything again.
			cacho += "\n";
			valido = false;
		}

		if (valido == false) {
			D.debug(c.ci(), "#imp998", "<u>SALIENDO incompleto</u>. <b>Separador:</b> ["+separador+"]. <b>Línea:</b> "+lin+". <b>Campos primera línea:</b> "+campos_primera_linea+". <b>Campos:</b> "+campos+". <b>registro_valores_array:</b> "+registro_valores_array.size()+". <b>Registro completo:</b> "+valido);
		} else {
			D.debug(c.ci(), "#imp998", "<u>SALIENDO completo</u>. <b>Separador:</b> ["+separador+"]. <b>Línea:</b> "+lin+". <b>Campos primera línea:</b> "+campos_primera_linea+". <b>Campos:</b> "+campos+". <b>registro_valores_array:</b> "+registro_valores_array.size()+". <b>Registro completo:</b> "+valido);
		}

		return valido;
	}


	// ==========================================================
	//	VISOR_LOGCAT
	// ==========================================================
	String visor_logcat(P c) {

		// Builds an HTML summary of the current import fields, which the other methods pass to
		// D.debug.
		c.donde("CSV (imp_debug)");
		Cli cli = Ser.cli[c.pd.cid];

		String html = ""
		+". \n#csv0. <b>VARS IMPORTAR::</b>"
		+"<font size=-1 color=#6b6b6b>"
		+"<br><b>Archivo:</b> "+archivo
		+".<br><b>A donde:</b> "+adonde
		+".<br><b>Añadir:</b> "+append
		+".<br><b>Codificación:</b> "+codificacion
		+".<br><b>Path:</b> "+path
		+".<br><b>Path archivo:</b> "+path_archivo
		+".<br><b>Modo:</b> "+modo
		+".<br><b>Tabla ID:</b> "+tabla_id
		+".<br><b>Tabla pre:</b> "+tabla_pre
		+".<br></font>";

		return html;
	}

}
