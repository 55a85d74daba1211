package com.selvaria.easy_database;

import android.database.Cursor;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.EditText;
import java.util.Locale;

/**
 * Campos declares no instance fields. Everything a method needs comes from its P argument, the
 * client state in Ser.cli and the database, so the results do not depend on which instance runs
 * the method. The inner JavascriptInterface is a non-static inner class, so it is created from a
 * Campos instance.
 */
public class Campos {

    //-------------------------------------------------
    // CONSTANTES
    //-------------------------------------------------
    //
	static final String CAMPOS_TIPO_TEXT = "area,email,checkbox,texto,telefono,ficheros,gps,web,select,url";
	/**
	 * The constants are comma lists of type names, grouped by use. This list and the next match
	 * the SQLite column types campo_anadir picks: entero and fecha get INTEGER, real gets REAL,
	 * and the list above names types kept as TEXT. The methods that test membership write the same
	 * lists literally and use String.contains. That is a substring test, so an empty type name, or
	 * a fragment such as "ent", also matches.
	 */
	static final String CAMPOS_TIPO_INTEGER = "entero,fecha";
	/**
	 * Only real maps to REAL. campo_anadir adds such a column without the DEFAULT '' the other
	 * types get, so existing records read NULL in it until they are edited.
	 */
	static final String CAMPOS_TIPO_REAL = "real";
	/**
	 * These types can switch among each other without touching the data. The first case of
	 * campo_tipo_cambiar uses this same list and only rewrites the tipo column of the description
	 * row.
	 */
	static final String CAMPOS_TIPO_EQUIVALENTE = "ficheros,gps,telefono,texto,url";
	/**
	 * This list leaves out area, email, checkbox and web from the text list above and adds the
	 * numeric, date and select types.
	 */
	static final String CAMPOS_REJILLA = "entero,fecha,ficheros,gps,real,texto,telefono,select,url";
	/**
	 * These types get a default-value line on the settings screen. pantalla_campo_ajustes tests
	 * the same list, so fecha, gps, telefono and select fields show no default value.
	 */
	static final String CAMPOS_OP_VALOR_DEFECTO = "texto,ficheros,entero,real,url";
	/**
	 * Every type offered on the add-field screen appears here, plus checkbox, so each of them can
	 * get the Listado toggle.
	 */
	static final String CAMPOS_OP_LISTADO = "texto,checkbox,ficheros,real,entero,gps,fecha,telefono,select,url";
	/**
	 * This is the Listado list without checkbox. pantalla_campo_ajustes uses the same list for the
	 * Editable toggle.
	 */
	static final String CAMPOS_OP_EDITABLE = "texto,real,entero,fecha,ficheros,gps,telefono,select,url";
	/**
	 * fecha, select and checkbox are missing here, so fields of those types never get the
	 * calculado toggle and cannot receive a formula from the settings screen.
	 */
	static final String CAMPOS_OP_CALCULADO = "texto,real,entero,ficheros,gps,telefono,url";
	/**
	 * gps, fecha and checkbox fields get no Buscar toggle. ver_campo_tipo_* only highlight search
	 * hits for fields whose buscar column is "true".
	 */
	static final String CAMPOS_OP_BUSCAR = "texto,real,entero,ficheros,telefono,select,url";
	/**
	 * Only entero fields get the siguiente toggle. Because contains() is a substring test,
	 * "entero".contains(tipo) is also true for an empty type.
	 */
	static final String CAMPOS_OP_SIGUIENTE = "entero";
	/**
	 * This is the same set as the Editable list without url, so URL fields never get the new-line
	 * toggle.
	 */
	static final String CAMPOS_OP_NUEVA_LINEA = "texto,real,entero,fecha,ficheros,gps,telefono,select";
	/**
	 * This list holds the same types as the Listado list in another order, so a field that can
	 * appear in listings can also appear in the record view.
	 */
	static final String CAMPOS_OP_REGISTRO = "texto,checkbox,real,entero,ficheros,telefono,gps,fecha,select,url";
	
    //-------------------------------------------------
    // CAMPO_ACTUALIZAR_VALOR
    //-------------------------------------------------
    //
    String campo_actualizar_valor(P p) {

	// Saves the value typed in the edit dialog for the field and record that
	// campo_editar_dialogo_mostrar stored in cli.f_res, then shows again the screen the edit came
	// from. Numbers are checked first, and a rejected value returns an alert text at once, before
	// anything is written. After the UPDATE, the stored value is read back and compared with the
	// input. Calculated fields are recomputed, and the follow-up request placed in p.pd.variables
	// produces the returned HTML. Any exception leaves the result empty.
	p.donde("Campos (campo_actualizar_valor)"); 

       // f_res holds the results-screen context. nivel indexes the per-level arrays tabla_id and
       // reg_id, and the *_edit fields describe the single value being edited.
       Cli cli = Ser.cli[p.pd.cid];

	String resultado = "";

	// Valor
	String valor = cli.g.valor(p.c(),"valor");

	D.debug(p.ci(), "#edicamp9", "ENTRANDO. Campo ID: " + cli.f_res.campo_id_edit + ". Campo tipo: " + cli.f_res.campo_tipo_edit + ". Nuevo valor: " + valor + ". Tabla ID: " + cli.f_res.tabla_id[cli.f_res.nivel] + ". Registro ID: " + cli.f_res.reg_id_edit);

	// The try also covers validation, so the early alert returns come from inside it. An exception
	// after the UPDATE leaves the new value written while the method returns "".
	try {

	// Compruebo que sea del formato correspondiente

	// Valido es entero
       if (cli.f_res.campo_tipo_edit.equals("entero")) {
	// Long.parseLong accepts an optional sign and decimal digits within the long range. "-42"
	// passes, while "", "4.0", "1 000" and "1e3" are refused with the Entero_error alert, which
	// quotes the typed value.
	try {
		Long.parseLong(valor);
	}
	catch(Exception e) {
		return "ALERTA: <b>"+valor+"</b><br><br>"+ cli.g.lg(p.c(),"Entero_error");
	}
	}

	// Valido es real
       if (cli.f_res.campo_tipo_edit.equals("real")) {
	// Float.parseFloat accepts forms such as "3.5", "-2", ".5" and "1e3", and trims surrounding
	// spaces. A decimal comma, as in "3,5", throws and gives the Real_error alert. The value is
	// only tested here; the original text, not the parsed float, is what gets stored.
	try {
		Float.parseFloat(valor);
	}
	catch(Exception e) {
		return "ALERTA: <b>"+valor+"</b><br><br>"+ cli.g.lg(p.c(),"Real_error");
	}
	}

	// Cambios
	D.debug(p.ci(), "#editar", "<b>¿Es válido?:</b> " + true);
	// The changes flag in f_res is raised as soon as validation passes, before the database is
	// touched. Nothing in this method clears it again.
	cli.f_res.cambios = true;
	
	// Guardar directamente

		// Reemplazo caracteres
		String valor_sql = valor.replaceAll("xSALTO_LINEAx", "\n");
		valor_sql = valor_sql.replaceAll("XXcomilla_dobleXX", "\"");
		// The dialog sends line breaks and quotes as placeholder tokens. Line breaks and double
		// quotes are restored first. Then every real single quote is doubled, because the value is
		// placed between single quotes in the UPDATE below.
		valor_sql = valor_sql.replaceAll("'", "''");
		// The single-quote token is turned straight into two quotes, because the doubling step has
		// already run. "ItXXcomilla_simpleXXs" becomes "It''s" in the SQL and is stored as "It's".
		// replaceAll reads these tokens as regular expressions, which works because they contain
		// no special characters.
		valor_sql = valor_sql.replaceAll("XXcomilla_simpleXX", "''");

		// Registro guardar cambios
		String sql = "UPDATE tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " SET " + columna(cli.f_res.campo_id_edit) + "='" + valor_sql + "' WHERE (rowid='" + BD.BDst(p.c(), cli.f_res.reg_id_edit) + "')";
	
		// The statement just built quotes the column name through columna() and finds the record
		// by rowid. reg_id_edit passes through BD.BDst before it is placed in quotes.
		D.debug(p.ci(), "#editar9", "Registro guardar cambios. <b>Nuevo valor:</b> " + valor_sql + ". <b>SQL:</b> " + sql);
		
		// Ejecuto Consulta
		Ser.bd.sql(p.c(), sql);


		// Cargo nuevo valor
		String sql_temp = "SELECT " + columna(cli.f_res.campo_id_edit) + " FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE (rowid='" + BD.BDst(p.c(), cli.f_res.reg_id_edit) + "')";
		// The value is read back with a second query instead of being assumed. SQLite column
		// affinity may store a numeric text as a number, and the comparison below must see the
		// stored form. getColumnIndex uses the bare campo_id, which matches the column name in the
		// result.
		Cursor registroC_temp = Ser.bd.sql_res(p.c(), sql_temp);
		registroC_temp.moveToFirst();
		String valor_nuevo = registroC_temp.getString(registroC_temp.getColumnIndex(cli.f_res.campo_id_edit));
		// A NULL column is treated as empty text, so neither the comparison nor the alert below
		// ever sees null.
		if (valor_nuevo==null) valor_nuevo="";
	
	// Compruebo guardo bien
	D.debug(p.ci(), "#edit", "Comprobando que se ha grabado correctamente. <b>Campo tipo:</b> " + "texto" + ". <b>Nuevo valor en BD (cadena):</b> " + valor_nuevo + ". <b>Nuevo valor en BD (double):</b> " + registroC_temp.getDouble(registroC_temp.getColumnIndex(cli.f_res.campo_id_edit)) + ". <b>SQL:</b> " + sql_temp);
	// The cursor stays open until here because the debug line above reads the same column again
	// with getDouble.
	registroC_temp.close();

        String campo_es = "";
        String presentador="";
        String campos_todos_registro="";
	
	// tabla_hal_es returns the name of a description-table column whose values are data-table
	// column names. The loop below collects that column from every active row with a display name
	// and joins the values with commas, for example "campo_1,campo_3".
	campo_es = cli.tb.tabla_hal_es(p.c(),cli.f_res.tabla_id[cli.f_res.nivel]);

	// Campos con presentador de la tabla
	String sql_tabla_hal = "SELECT "+campo_es+", presentador FROM tabla_"+cli.f_res.tabla_id[cli.f_res.nivel]+"_des WHERE (usar='true')";
	Cursor registroC_tabla_hal = Ser.bd.sql_res(p.c(), sql_tabla_hal);
	while (registroC_tabla_hal.moveToNext()) {
		presentador = registroC_tabla_hal.getString(registroC_tabla_hal.getColumnIndex("presentador"));
		// Rows with an empty display name are skipped. The first kept value starts the list, and
		// each later one is appended after a comma, so the list never starts or ends with a comma.
		if (!presentador.equals("")) {
			if (campos_todos_registro.equals("")) {
				campos_todos_registro = registroC_tabla_hal.getString(registroC_tabla_hal.getColumnIndex(campo_es));
			}
			else {
				campos_todos_registro += "," + registroC_tabla_hal.getString(registroC_tabla_hal.getColumnIndex(campo_es));			
			}
		}
	}
	registroC_tabla_hal.close();
	D.debug(p.ci(), "", "<b>Campos:</b> " + campos_todos_registro);


	String sql_g_todo_r = "SELECT " + campos_todos_registro + " FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE (rowid='" + BD.BDst(p.c(), cli.f_res.reg_id_edit) + "')";

	D.debug(p.ci(), "", "<b>SQL todo registro:</b> " + sql_g_todo_r);


	Cursor registroC_todo_registro = Ser.bd.sql_res(p.c(), sql_g_todo_r);
	registroC_todo_registro.moveToFirst();
	registroC_todo_registro.close();

// Control Modificaciones
        Ser.bd.BD_modificacion_timestamp(p.c());

	// Compruebo guardado bien el valor
        if (!valor.replaceAll("xSALTO_LINEAx", "\n").replaceAll("XXcomilla_dobleXX", "\"").replaceAll("XXcomilla_simpleXX", "'").equals(valor_nuevo))  {
		// The typed value is decoded the way the stored text should look, with every token
		// replaced and the single-quote token as one quote, and then compared with the value read
		// back. "It'sxSALTO_LINEAx" is stored as "It's" plus a newline, so it matches. A real
		// typed as "3.50" comes back as "3.5", so the alert shows both forms. The save is not
		// undone in either case.
		cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(),"atencion"), valor+" ---> "+valor_nuevo+" ");
 	}

        //------------------------------------------

	D.debug(p.ci(), "", "<b>c.editar_html_id:</b> " + cli.editar_html_id + ". \t<b>Nuevo valor comprobado:</b> " + valor_nuevo);

        //------------------------------------------

        // Campos calculados
		campos_calculados(p.c(),"","","Edición campo");

         //---------------------------------------------------------------------------------
         // RETORNO DE LLAMADA
	
		if (cli.f_res.caso_edit.equals("rejilla")) {
			// Edits started from the grid (caso_edit "rejilla") return to the grid page with
			// editar=true. Every other caso_edit goes back to the results view with reentro=true.
			// Both requests carry the current donde text.
			p.pd.variables = "peticion.==.Resultados rejilla pagina.XXUIUXX.evento.==.*JAVA.XXUIUXX.editar.==.true.XXUIUXX.donde.==." + p.donde;
		}
		else {
			p.pd.variables = "peticion.==.Resultados: Ver.XXUIUXX.evento.==.*JAVA.XXUIUXX.reentro.==.true.XXUIUXX.donde.==." + p.donde;
		}
	// The request string just placed in p.pd.variables is handed to SO().peticion, and the HTML it
	// produces becomes this method's result.
	resultado = new SO().peticion(p.c());	
	}
	catch(Exception e) {
		D.error_Exception(p.c(),e,false);
	}
        
         //---------------------------------------------------------------------------------
	return resultado;
    }




    //-------------------------------------------------
    // CAMPO_AJUSTE_OPCIONES
    //-------------------------------------------------
    //
    String campo_ajuste_opciones(P p) {

	// Flips one on/off option of the field being edited and rewrites all its option columns at
	// once. The request value id names a memo key such as chkBuscar. The other chk* keys must
	// already hold the field's current values, which valores_actuales loads when the settings
	// screen is built; otherwise the UPDATE writes stale or empty values into the other columns.
	// The settings screen is rebuilt and returned even after an error.
	p.donde("Campos (campo_ajuste_opciones)"); 

        Cli cli = Ser.cli[p.pd.cid];

	// Variables
	String id = cli.g.valor(p.c(),"id");
	String valor_cambiado = "false";
	
	D.debug(p.ci(), "#opci", "<u>ENTRANDO</u>. <b>Opción ID:</b> " + id + ". <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Tabla ID:</b> " + cli.editar_tabla_id);



	
	try {

	// A key that holds "false", or is missing (the default is "false"), becomes "true". Any other
	// stored text, such as "true", becomes "false". The new value is written to memo before the
	// UPDATE reads it.
	if (cli.g.memo(id,"false").equals("false")) {valor_cambiado="true";} else {valor_cambiado="false";}

	cli.g.memo_in(id, valor_cambiado);


	   // Every option column is written from memo in one statement. Only chkNueva_linea is read
	   // with a default here. chkRegistro feeds the detalle column and chkFoto feeds foto, the
	   // same pairing valores_actuales uses when loading them, so a round trip leaves untouched
	   // options unchanged.
	   String sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET "
		+ "boton='" + cli.g.memo("chkBoton") + "', "
		+ "buscar='" + cli.g.memo("chkBuscar") + "', "
		+ "listado='" + cli.g.memo("chkListado") + "', "
		+ "detalle='" + cli.g.memo("chkRegistro") + "', "
		+ "foto='" + cli.g.memo("chkFoto") + "', "
		+ "nuevaLinea='" + cli.g.memo("chkNueva_linea","false") + "', "
		+ "editable='" + cli.g.memo("chkEditable") + "', "
		+ "calculado='" + cli.g.memo("chkCalculado") + "', "
		+ "siguiente='" + cli.g.memo("chkSiguiente") + "' "
		+ "WHERE (campo_id='" + cli.editar_campo_id + "')";
	
	D.debug(p.ci(), "", "<b>SQL:</b> " + sql);
	
	// Ejecuto
	Ser.bd.sql(p.c(), sql);


	// Fórmula borrar
	if (id.equals("chkCalculado") && valor_cambiado.equals("false")) {
		// Turning calculado off also clears the stored formula, so a field switched back to
		// calculated starts with an empty formula in the editor.
		sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET formula='' WHERE (campo_id='" + cli.editar_campo_id + "')";
		D.debug(p.ci(), "", "<b>SQL:</b> " + sql);
		Ser.bd.sql(p.c(), sql);
	}
		
	}
	catch(Exception e) {
		D.error_Exception(p.c(),e,false);
	}
	
	return pantalla_campo_ajustes(p.c());
    }


 
    //-------------------------------------------------
    // CAMPO_AJUSTE_SUGERENCIAS
    //-------------------------------------------------
    //
    String campo_ajuste_sugerencias(P p) {

	// Saves the three suggestion settings sent by the sug_select() script of the settings screen.
	// The description row is matched by cli.editar_campo_id, so the settings screen must have set
	// it. The screen is rebuilt and returned whether or not the update succeeded.
	p.donde("Campos (campo_ajuste_sugerencias)"); 

        Cli cli = Ser.cli[p.pd.cid];

	// Variables
	
	try {

	// sug is the "true" or "false" of the Sugerencias select. The two ids name the table and field
	// whose stored values are offered as suggestions when the field is edited.
	String sug = cli.g.valor(p.c(),"sug");
	String sug_tabla_id = cli.g.valor(p.c(),"sug_tabla_id");
	String sug_campo_id = cli.g.valor(p.c(),"sug_campo_id");

	// All three values pass through BD.BDst before they are quoted. An empty sug_tabla or
	// sug_campo is kept as empty here; campo_datos and campo_editar_dialogo_mostrar later replace
	// an empty one with the field's own table or field.
	String sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET "
		+ "sug='" + BD.BDst(p.c(),sug) + "', "
		+ "sug_tabla='" + BD.BDst(p.c(),sug_tabla_id) + "', "
		+ "sug_campo='" + BD.BDst(p.c(),sug_campo_id) + "' "
		+ "WHERE (campo_id='" + cli.editar_campo_id + "')";
	
	D.debug(p.ci(), "#sugquitar", "<b>Sug:</b> " + sug + ". <b>SQL:</b> " + sql);
	
	// Ejecuto
	Ser.bd.sql(p.c(), sql);

	
	
	// Recargo datos del campo
	campo_datos(p.c(),cli.editar_tabla_id,cli.editar_campo_id);
		
	}
	catch(Exception e) {
		D.error_Exception(p.c(),e,false);
	}

	// The result of the campo_datos call above is not kept. The settings screen returned here
	// reads the field again through campo_datos.
	return pantalla_campo_ajustes(p.c());
    }



    
    //-------------------------------------------------
    // CAMPOS_ALIAS
    //-------------------------------------------------
    //
    String campo_alias(P p,String alias) {

	// Sets the alias of the field in cli.editar_campo_id; the settings screen shows the alias as
	// "ID". Success returns "". Every refusal returns the alert HTML, so callers can tell the
	// cases apart by an empty result.
	p.donde("Campos (campo_alias)"); 

        Cli cli = Ser.cli[p.pd.cid];

	String resultado = "";

	// Alias largo
	   if (!alias.equals("")) {
	
	// Alias existe
	if (cli.tb.tabla_nu_resultados(p.c(),cli.bd_id_trabajo,"tabla_" + cli.editar_tabla_id + "_des","(campo_alias='" + BD.BDst(p.c(),alias) + "')","") == 0) {

		// The uniqueness check counts description rows, deleted fields included, whose alias
		// equals the new one, and only a count of 0 lets the update run. Giving a field its
		// current alias again therefore also reports Campo_alias_ya_existe.
		String sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET campo_alias='" + BD.BDst(p.c(),alias) + "' WHERE (campo_id='" + cli.editar_campo_id + "')";
		D.debug(p.ci(), "", "<b>Tabla ID:</b> " + cli.editar_tabla_id + ". <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>SQL:</b> " + sql);
		Ser.bd.sql(p.c(), sql);

		// Cleared after a successful change, as campo_renombrar does after a rename.
		cli.g.activity_ultima="";
		}
	else {
		resultado = cli.g.dialogo_alerta(p.c(),cli.g.lg(p.c(),"atencion"),cli.g.lg(p.c(),"Campo_alias_ya_existe"));
		}

	} // si existe nombre
	else {
		// An empty alias is refused with the No_alias alert before any query runs.
		resultado = cli.g.dialogo_alerta(p.c(),cli.g.lg(p.c(),"atencion"),cli.g.lg(p.c(),"No_alias"));
	}


	return resultado;
    }


    
    //-------------------------------------------------
    // CAMPO_ANADIR
    //-------------------------------------------------
    //
    String campo_anadir(P p) {

   // Adds a field to the table in cli.editar_tabla_id from the add-field form: a description row
   // is inserted and a matching column is added to the data table. A display name already used by
   // an active field returns the Campo_nombre_ya_existe alert and changes nothing. On success the
   // follow-up request leads to the field list (modo "0") or back to an empty add-field form, and
   // its HTML is returned. An exception leaves "".
   String resultado = "";


    	p.donde("Campos (campo_anadir)");


    	Cli cli = Ser.cli[p.pd.cid];
	
	try {

		// Variables
		String presentador = cli.g.valor(p.c(),"presentador");
		String modo = cli.g.valor(p.c(),"modo");
		String tipo = cli.g.valor(p.c(),"tipo");
		// sel_valores is the textarea of allowed values for select fields. It is stored unchanged
		// in the varios column, where ver_campo_tipo_select_registro later splits it on commas.
		String valores = cli.g.valor(p.c(),"sel_valores");

		// modo comes from the two buttons of the add-field screen: 0 from the plain button and 1
		// from the add-another button.
		D.debug(p.ci(), "#ac #can", "<b>Presentador:</b> " + presentador + ". <b>Modo:</b> " + modo + ". <b>Tipo:</b> " + tipo);
	


		   // Compruebo que no exista
	if (cli.tb.tabla_nu_resultados(p.c(),cli.bd_id_trabajo,"tabla_" + cli.editar_tabla_id + "_des","(presentador='" + BD.BDst(p.c(),presentador) + "') AND (usar='true')","") == 0) {
		
			// Marca listado siempre y cuando no haya campos usados en la tabla
			String ya_hay = "false";
			// Only active rows with the same display name block the add, so a name freed by
			// campo_borrar can be reused. ya_hay is "true" only when tabla_tiene_campos reports no
			// fields. It is written into the listado column, so only a table's first field starts
			// out shown in listings.
			if (!cli.tb.tabla_tiene_campos(p.c(),cli.editar_tabla_id)) { ya_hay = "true";}
			
			// The new id is one above the highest number among all description rows, deleted ones
			// included, so ids are never reused. The id is stored in cli.editar_campo_id and also
			// serves as the data column name and as the sug_campo value below.
			String nuevo_id = campo_des_nuevo_campo_nombre(p.c(),cli.editar_tabla_id);
			cli.editar_campo_id = nuevo_id;
			cli.editar_campo_pre = presentador;
			
			// Obtiene mayor pos
			Cursor registroC = Ser.bd.sql_res(p.c(), "SELECT MAX(pos) AS mayor_pos FROM tabla_" + cli.editar_tabla_id + "_des ORDER BY pos ASC");
			registroC.moveToFirst();
			// On an empty description table MAX(pos) is NULL, which getInt on the Android SQLite
			// cursor reads as 0, so the first field gets pos 1. Otherwise the new field goes one
			// past the current largest pos, deleted rows included.
			int mayor_pos = registroC.getInt(registroC.getColumnIndex("mayor_pos"));
			registroC.close();
  
			D.debug(p.ci(), "#ac", "<b>Mayor POS:</b> " + mayor_pos);
			

			
		// Añado campo a tabla _des
		String tipo_bd;
		// entero maps to INTEGER. fecha overrides the TEXT first chosen for it with INTEGER,
		// because dates end up stored as millisecond numbers. real maps to REAL. Every other type,
		// select and url included, stays TEXT.
		if (tipo.equals("entero")) {tipo_bd = "INTEGER";} else {tipo_bd = "TEXT";}
		if (tipo.equals("fecha")) {tipo_bd = "INTEGER";}
		if (tipo.equals("real")) {tipo_bd = "REAL";}


		// The INSERT lists every column explicitly. campo and campo_id both get the new id, and
		// the alias starts equal to the display name. detalle, buscar, nuevaLinea, editable, usar
		// and sug start as 'true'; foto, calculado and siguiente start as 'false'; color is
		// 'Blanco'. pos is one past the maximum, and suggestions point at this same table and
		// field.
		String sql = "INSERT INTO tabla_" + cli.editar_tabla_id + "_des (campo, campo_id, campo_alias, "
				+ "tipo, presentador, formato, varios, "
				+ "boton, listado, detalle, color, "
				+ "buscar, foto, nuevaLinea, "
				+ "editable, pos, usar, "
				+ "valor_defecto, relacionado, calculado, formula, "
				+ "siguiente, sug, sug_tabla, sug_campo) "
				+ "VALUES ('" + nuevo_id + "', "
				+ "'" + nuevo_id + "', "
				+ "'" + BD.BDst(p.c(),presentador) + "', "
				+ "'" + BD.BDst(p.c(),tipo) + "', "
				+ "'" + BD.BDst(p.c(),presentador) + "', "
				+ "'', '" + BD.BDst(p.c(),valores) + "', "
				+ "'', '" + ya_hay + "', 'true',"
				+ "'Blanco', 'true',"
				+ "'false', 'true', 'true', "
				+ (mayor_pos + 1) + ", "
				+ "'true', '', "
				+ "'', 'false', "
				+ "'', 'false', "
				+ "'true', "
				+ "'" + cli.editar_tabla_id + "', "
				+ "'" + cli.editar_campo_id + "');";

		D.debug(p.ci(), "#anadircampo", "Añado campo a la tabla _des. <b>SQL:</b> " + sql);

		
		Ser.bd.sql(p.c(), sql);
			
		// SQL para el campo 
		String sql_new_campo = "ALTER TABLE tabla_" + cli.editar_tabla_id + " ADD COLUMN " + nuevo_id + " " + tipo_bd + " DEFAULT ''";
					// Columns get DEFAULT '' so existing records read an empty string. A REAL
					// column is added with no default, so existing records read NULL in it.
					if (tipo_bd.equals("REAL")) {sql_new_campo = "ALTER TABLE tabla_" + cli.editar_tabla_id + " ADD COLUMN " + nuevo_id + " " + tipo_bd;}
			
		D.debug(p.ci(), "#ac", "Modifico tabla de datos. <b>SQL:</b> " + sql_new_campo);
		
		// Ejecuto
		Ser.bd.sql(p.c(), sql_new_campo);

		// Cierro bd para que lo actualice
		BD.db[cli.bd_id_activa].close();
			
	}
	else { // si existe nombre
		return cli.g.dialogo_alerta(p.c(),cli.g.lg(p.c(),"atencion"),cli.g.lg(p.c(),"Campo_nombre_ya_existe"));
	}

	if (modo.equals("0")) { // Pantalla anterior
		D.debug(p.ci(), "#can", "Modo cero");
		p.pd.variables = "peticion.==.Pantalla campos listado.XXUIUXX.evento.==.*Java.XXUIUXX.donde.==." + p.donde;
	}
	else { // Pantalla de añadir campo
		D.debug(p.ci(), "#can", "Modo distinto de cero");

		D.debug(p.ci(), "#can", "Modo cero");
		p.pd.variables = "peticion.==.Pantalla campo anadir.XXUIUXX.evento.==.*Java.XXUIUXX.donde.==." + p.donde;

	}
	
		// The request string placed in p.pd.variables by either branch is run through
		// SO().peticion, and its HTML is returned.
		resultado = new SO().peticion(p.c());	

	}
	catch(Exception e) {
		D.error_Exception(p.c(),e,false);
	}		
	
    return resultado;
	
    }

    
    //-------------------------------------------------
    // CAMPO_BORRAR
    //-------------------------------------------------
    //
    static String campo_borrar(P p) {

	// Hides the field in cli.editar_campo_id over two calls. The first call finds no pending
	// request, shows a confirmation dialog, keeps a copy of the request in cli.p_dialogo_confirmar
	// and returns "". The next call finds that copy and clears it. It then sets usar='false',
	// blanks the field's data in every record, runs the integrity check and shows the field list.
	// The data column itself stays in the table.
	p.donde("Campos (campo_borrar)"); 

        Cli cli = Ser.cli[p.pd.cid];

	String resultado = "";

	String sql = "";

	D.debug(p.ci(), "#cabo", "ENTRANDO");	


	try {

		// Preguntado
		if (cli.p_dialogo_confirmar !=  null) {

			// The saved copy replaces p, so the rest runs with the context of the request that
			// asked for confirmation. The slot is cleared right after, so any later call starts
			// over with a new confirmation.
			p = cli.p_dialogo_confirmar.c();

			cli.p_dialogo_confirmar=null;


			// Borrado
			sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET usar='false' WHERE (campo_id='" + cli.editar_campo_id + "')";
			D.debug(p.ci(), "", "<b>Borrando campo en tabla _des.</b> <b>SQL:</b> " + sql);
			
			// Ejecuto consulta
			Ser.bd.sql(p.c(), sql);
			
			// Borro datos Campo:
			sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + cli.editar_campo_id + "=''";
			// The statement just built blanks the column in every record, not only in one. The
			// column keeps its place in the table schema, and its description row stays with
			// usar='false', so campo_des_nuevo_campo_nombre still counts its number.
			D.debug(p.ci(), "", "<b>Borrando los datos.</b> <b>SQL:</b> " + sql);
			Ser.bd.sql(p.c(), sql);
			
			Ser.bd.control_BD_integridad(p.c());

			p.pd.variables = "peticion.==.Pantalla campos listado.XXUIUXX.evento.==.*Java.XXUIUXX.donde.==." + p.donde;						

			resultado = new SO().peticion(p.c());
			
			} else {
			// Pido confirmación y guardo la petición para la vuelta
			AA.aa.jrun(p.c(), "dialogo_confirmar_mostrar('" + cli.g.lg(p.c(),"Campo_borrar_confirmacion") + "')");
			cli.p_dialogo_confirmar=p.c();
		
		}		
	}
	catch(Exception e) {
		D.error_Exception(p.c(),e,false,"Error GRAVE");
	}
 	
    return resultado;
	
    }



    /**
     * Opens the edit dialog for one field of one record on the results screen. Request values fill
     * cli.f_res's *_edit fields, and the record is read for the field's current content. The type
     * found through campo_datos picks the dialog: a calendar for fecha, a numeric input for entero
     * and real, and a textarea for the text-like types, with file support for ficheros. The
     * dialogs name "Campo actualizar valor" as their request, and campo_actualizar_valor reads the
     * *_edit values stored here. Unknown types show an alert and return "".
     */
    String campo_editar_dialogo_mostrar(P p) {
        String re = "";
        p.donde("Campos (campo_editar_dialogo_mostrar)");
        Cli cli = Ser.cli[p.pd.cid];
        try {
            cli.f_res.caso_edit = cli.g.valor(p.c(), "caso");
            cli.f_res.campo_id_edit = cli.g.valor(p.c(), "campo_id");
            cli.f_res.campo_pre_edit = cli.g.valor(p.c(), "presentador");
            cli.f_res.reg_id_edit = cli.g.valor(p.c(), "reg_id");
            if (cli.f_res.reg_id_edit.equals("")) {
                // An empty reg_id means the record currently open at this level.
                cli.f_res.reg_id_edit = cli.f_res.reg_id[cli.f_res.nivel];
            }
            String sql = "SELECT * FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE (rowid='"
                    + BD.BDst(p.c(), cli.f_res.reg_id_edit) + "')";
            Cursor c = Ser.bd.sql_res(p.c(), sql);
            c.moveToFirst();
            D.debug(p.ci(), "#edicamp",
                    "<b>Total:</b> " + c.getCount() + ". <b>SQL buscar con LIMIT</b>: " + sql + ". "
                    + D.variables_debug(p.c()));
            // The content is read by column name. A NULL column gives null here, which is passed
            // unchanged to the dialogs.
            String contenido = c.getString(c.getColumnIndex(cli.f_res.campo_id_edit));
            Campo campo = campo_datos(p.c(), cli.f_res.tabla_id[cli.f_res.nivel], cli.f_res.campo_id_edit);
            // The type is kept in f_res, where campo_actualizar_valor checks it to decide whether
            // the saved text must parse as an integer or a real.
            cli.f_res.campo_tipo_edit = campo.tipo;
            D.debug(p.ci(), "#edicamp1",
                    "<b>Tabla ID:</b> " + cli.f_res.tabla_id[cli.f_res.nivel] + ". <b>Reg ID:</b> "
                    + cli.f_res.reg_id_edit + ". <b>Campo ID:</b> " + cli.f_res.campo_id_edit + ". <b>Campo pre:</b> "
                    + campo.presentador + ". <b>Campo tipo:</b> " + cli.f_res.campo_tipo_edit + ". <b>Contenido:</b> "
                    + contenido);
            boolean con_ficheros = false;
            // editar_tabla_id and editar_campo_id are what campo_datos callers, formula() and the
            // settings handlers read. The foto_* fields get the same field, content and record.
            // editar_reg_id and foto_reg_id are both taken from the current level's reg_id, not
            // from reg_id_edit.
            cli.editar_tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];
            cli.editar_campo_id = cli.f_res.campo_id_edit;
            cli.foto_campo_id = cli.f_res.campo_id_edit;
            cli.foto_campo_contenido = contenido;
            cli.editar_reg_id = cli.f_res.reg_id[cli.f_res.nivel];
            cli.foto_reg_id = cli.f_res.reg_id[cli.f_res.nivel];
            // fecha, entero and real return their own dialog. ficheros, gps, telefono, texto and
            // url break out to the shared textarea code below, and any other type ends in the
            // default alert.
            switch (campo.tipo) {
                case "fecha":
                    return cli.pant.dialogo_calendario(p.c(), "Campo actualizar valor", campo.presentador, contenido, "");
                case "entero":
                case "real":
                    {
                        // Suggestions apply only when the sug column of the description row is not
                        // exactly "false". An empty sug_tabla or sug_campo then falls back to the
                        // field being edited, and with suggestions off both are passed as "".
                        String sql_des = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id='"
                                + BD.BDst(p.c(), cli.editar_campo_id) + "')";
                        Cursor c_des = Ser.bd.sql_res(p.c(), sql_des);
                        c_des.moveToFirst();
                        String campo_sugerido;
                        String tabla_sugerida;
                        if (!c_des.getString(c_des.getColumnIndex("sug")).equals("false")) {
                            String sug_tabla = c_des.getString(c_des.getColumnIndex("sug_tabla"));
                            String sug_campo = c_des.getString(c_des.getColumnIndex("sug_campo"));
                            tabla_sugerida = sug_tabla.equals("") ? cli.editar_tabla_id : sug_tabla;
                            campo_sugerido = sug_campo.equals("") ? cli.editar_campo_id : sug_campo;
                        } else {
                            tabla_sugerida = "";
                            campo_sugerido = "";
                        }
                        // The numeric dialog gets mode "numero" and never gets file support.
                        return cli.pant.dialogo_input_textarea(p.c(), "numero", "Campo actualizar valor", "",
                                campo.presentador, contenido, tabla_sugerida, campo_sugerido, false);
                    }
                case "ficheros":
                    // ficheros is the only type that turns on file support in the textarea dialog;
                    // gps, telefono, texto and url fall through with it off.
                    con_ficheros = true;
                    break;
                case "gps":
                case "telefono":
                case "texto":
                case "url":
                    break;
                default:
                    // The type text is placed inside HTML inside a JavaScript string. This branch
                    // shows only the alert and returns the empty result.
                    AA.aa.jrun(p.c(),
                            "dialogo_alerta_mostrar('Tipo de campo desconocido.<br><br>Tipo: <b>" + campo.tipo
                            + "</b>')");
                    return re;
            }
            // This repeats the suggestion lookup of the numeric case, with an if instead of a
            // conditional for the table, and gives the same result.
            String sql_des = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id='"
                    + BD.BDst(p.c(), cli.editar_campo_id) + "')";
            Cursor c_des = Ser.bd.sql_res(p.c(), sql_des);
            c_des.moveToFirst();
            String tabla_sugerida;
            String campo_sugerido;
            if (!c_des.getString(c_des.getColumnIndex("sug")).equals("false")) {
                tabla_sugerida = c_des.getString(c_des.getColumnIndex("sug_tabla"));
                String sug_campo = c_des.getString(c_des.getColumnIndex("sug_campo"));
                if (tabla_sugerida.equals("")) {
                    tabla_sugerida = cli.editar_tabla_id;
                }
                campo_sugerido = sug_campo.equals("") ? cli.editar_campo_id : sug_campo;
            } else {
                tabla_sugerida = "";
                campo_sugerido = "";
            }
            re = cli.pant.dialogo_input_textarea(p.c(), "textarea", "Campo actualizar valor", "", campo.presentador,
                    contenido, tabla_sugerida, campo_sugerido, con_ficheros);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return re;
    }

    /**
     * Loads the active description row of one field into a new Campo. Empty arguments fall back to
     * the request values campo_id and tabla_id. When no active row matches, the Campo keeps
     * whatever its constructor set, and callers use its fields directly. Empty sug_tabla and
     * sug_campo fall back to the table and field looked up, and a non-empty formato is parsed as
     * JSON into jsonFormato.
     */
    Campo campo_datos(P p, String tabla_sug, String campo_sug) {
        p.donde("Campos (campo_datos)");
        Cli cli = Ser.cli[p.pd.cid];
        if (campo_sug.equals("")) {
            campo_sug = cli.g.valor(p.c(), "campo_id");
        }
        if (tabla_sug.equals("")) {
            tabla_sug = cli.g.valor(p.c(), "tabla_id");
        }
        Campo campo = new Campo();
        try {
            String sql = "SELECT * FROM tabla_" + tabla_sug + "_des WHERE (campo_id='" + BD.BDst(p.c(), campo_sug)
                    + "') AND (usar='true')";
            Cursor c = Ser.bd.sql_res(p.c(), sql);
            // A null cursor or zero rows skips every assignment, and the debug line below still
            // runs, so the log shows the unfilled Campo.
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    campo.presentador = c.getString(c.getColumnIndex("presentador"));
                    campo.alias = c.getString(c.getColumnIndex("campo_alias"));
                    campo.formato = c.getString(c.getColumnIndex("formato"));
                    campo.sugerencias = c.getString(c.getColumnIndex("sug"));
                    campo.tabla_sug = c.getString(c.getColumnIndex("sug_tabla"));
                    if (campo.tabla_sug.equals("")) {
                        campo.tabla_sug = tabla_sug;
                    }
                    campo.campo_sug = c.getString(c.getColumnIndex("sug_campo"));
                    if (campo.campo_sug.equals("")) {
                        campo.campo_sug = campo_sug;
                    }
                    // A formato that is not a JSON object is ignored, and jsonFormato keeps its
                    // initial value. Date fields store plain codes such as "222" in formato, which
                    // are not JSON objects, so for them the parse fails silently and only formato
                    // carries the setting.
                    if (!"".equals(campo.formato)) {
                        try {
                            campo.jsonFormato = new JSONObject(campo.formato);
                        } catch (JSONException e) {}
                    }
                    campo.tipo = c.getString(c.getColumnIndex("tipo"));
                }
                c.close();
            }
            D.debug(p.ci(), "#campo_datos #sugquitar",
                    "<b>Tabla ID:</b> " + tabla_sug + ". <b>Campo ID:</b> " + campo_sug + ". <b>Presentador:</b> "
                    + campo.presentador + ". <b>Alias:</b> " + campo.alias + ". <b>Tipo:</b> " + campo.tipo
                    + ". <b>Formato:</b> " + campo.formato + ". <b>Sugerencias:</b> " + campo.sugerencias
                    + ". <b>Tabla sugerencias:</b> " + campo.tabla_sug + ". <b>Campo sugerencias:</b> "
                    + campo.campo_sug + ". <b>jsonFormato:</b> " + campo.jsonFormato + ". <b>SQL:</b> " + sql);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error campo presentador");
        }
        return campo;
    }

    /**
     * Picks the id for a new field. Every description row's campo_id must be "campo_" followed by
     * a number. substring(6) drops that six-character prefix, and the largest number wins, deleted
     * rows included. For ids campo_1, campo_2 and campo_5 the result is campo_6, and an empty
     * table gives campo_1. An id in another shape makes parseInt throw, and this method does not
     * catch it.
     */
    static String campo_des_nuevo_campo_nombre(P p, String tabla_id) {
        p.donde("Campos (campo_des_nuevo_campo_nombre)");
        Cursor c = Ser.bd.sql_res(p.c(), "SELECT * FROM tabla_" + tabla_id + "_des");
        int mayor = 0;
        while (c.moveToNext()) {
            // campo_id tiene la forma "campo_N"
            int numero = Integer.parseInt(c.getString(c.getColumnIndex("campo_id")).substring(6));
            if (numero > mayor) {
                mayor = numero;
            }
        }
        c.close();
        String nuevo_nombre = "campo_" + (mayor + 1);
        D.debug(p.ci(), "", "<b>Tabla ID:</b> " + tabla_id + ". <b>Mayor:</b> " + mayor + ". <b>Campo nuevo nombre:</b> " + nuevo_nombre);
        return nuevo_nombre;
    }

    /**
     * Help dialog for the abbreviations in the Estado column of the field list. It shows the
     * search label, L for listing, R for record and NL for new line, each followed by its
     * localized word.
     */
    String campo_estado_explicacion(P p) {
        p.donde("Campos (campo_estado_explicacion)");
        Cli cli = Ser.cli[p.pd.cid];
        return cli.g.dialogo_informacion(p.c(), "<b>" + cli.g.lg(p.c(), "ayuda") + "</b>",
                "<b>" + cli.g.lg(p.c(), "Buscar_abre") + "</b>: " + cli.g.lg(p.c(), "Buscar") + ".<br><br><b>L</b>: "
                + cli.g.lg(p.c(), "Listado") + ".<br><br><b>R</b>: " + cli.g.lg(p.c(), "Registro")
                + ".<br><br><b>NL</b>: " + cli.g.lg(p.c(), "nuevaLinea") + ".");
    }

    /**
     * Returns true only when the data table and its description table both exist in database bd_id
     * and an active description row has this campo_id. Empty ids, a missing table, a null cursor
     * and any exception all give false; the exception is also logged with both ids.
     */
    boolean campo_datos_existe(P p, int bd_id, String tabla_id, String campo_id) {
        p.donde("Campos (campo_datos_existe)");
        Cli cli = Ser.cli[p.pd.cid];
        try {
            if (!tabla_id.equals("") && !campo_id.equals("")) {
                if (!cli.tb.tabla_datos_existe_realmente(p.c(), bd_id, tabla_id)) {
                    return false;
                }
                if (!cli.tb.tabla_datos_existe_realmente(p.c(), bd_id, tabla_id + "_des")) {
                    return false;
                }
                // This query runs against bd_id, not the default database, so it can check a field
                // in another database than the one in use.
                String sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (campo_id='" + BD.BDst(p.c(), campo_id) + "') AND (usar='true')";
                Cursor c = Ser.bd.sql_res(p.c(), sql, bd_id);
                if (c != null) {
                    boolean existe = c.getCount() > 0;
                    c.close();
                    return existe;
                }
            }
            return false;
        } catch (Exception e) {
            D.debug(p.ci(), "#sugexiste", "<b>Tabla ID:</b> " + tabla_id + ". <b>Campo ID:</b> " + campo_id);
            D.error_Exception(p.c(), e, false, "Error. El campo existe");
            return false;
        }
    }

    /**
     * Returns the stored formula of an active field, or "" when there is no such row. Unlike most
     * methods here it has no try, so an exception from the query reaches the caller.
     */
    static String campo_formula(P p, String tabla_id, String campo_id) {
        p.donde("Campos (campo_formula)");
        Cursor c = Ser.bd.sql_res(p.c(),
                "SELECT * FROM tabla_" + tabla_id + "_des WHERE (campo_id='" + BD.BDst(p.c(), campo_id) + "') AND (usar='true')");
        String formula;
        if (c.getCount() > 0) {
            c.moveToFirst();
            formula = c.getString(c.getColumnIndex("formula"));
        } else {
            formula = "";
        }
        c.close();
        return formula;
    }

    /**
     * Maps a display name to the campo_id of the active field in database bd_id that has it. If
     * several active rows share the name, the first row the cursor returns wins. No match, a null
     * cursor or an error gives "".
     */
    String campo_get_id(P p, int bd_id, String tabla_id, String presentador) {
        p.donde("Campos (campo_get_id)");
        String campo_id = "";
        try {
            String sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (presentador='" + BD.BDst(p.c(), presentador)
                    + "') AND (usar='true')";
            D.debug(p.ci(), "#error", "SQL: " + sql);
            Cursor c = Ser.bd.sql_res(p.c(), sql, bd_id);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    campo_id = c.getString(c.getColumnIndex("campo_id"));
                }
                c.close();
            }
            D.debug(p.ci(), "#campo_datos",
                    "<b>Tabla ID:</b> " + tabla_id + ". <b>Campo ID:</b> " + campo_id + ". <b>Presentador:</b> " + presentador
                    + ". <b>SQL:</b> " + sql);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error campo presentador");
        }
        return campo_id;
    }

    /**
     * Only logs the current operation and returns "", so this request produces an empty response.
     */
    String campo_importar_archivo(P p) {
        p.donde("Campos (campo_importar_archivo)");
        Cli cli = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "#importar", "Operaci\u00f3n: " + cli.operaciones.operacion);
        return "";
    }

    /**
     * Moves a field to the position picked in the move select of the field list. destino is
     * 1-based among active fields in pos order. Its pos value is found with LIMIT destino-1,1. The
     * fields between the two positions shift by one toward the gap, and the moved field takes the
     * destination pos. The field list is rebuilt and returned even after an error. A destino that
     * is not a number makes parseInt throw before the try.
     */
    String campo_mover(P p) {
        p.donde("Campos (campo_mover)");
        Cli cli = Ser.cli[p.pd.cid];
        String campo_id = cli.g.valor(p.c(), "campo_id");
        int destino = Integer.parseInt(cli.g.valor(p.c(), "destino"));
        try {
            String sql_origen = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id='" + BD.BDst(p.c(), campo_id)
                    + "') AND (usar='true')";
            Cursor c_origen = Ser.bd.sql_res(p.c(), sql_origen);
            c_origen.moveToFirst();
            int pos_origen = c_origen.getInt(c_origen.getColumnIndex("pos"));
            // LIMIT offset,count picks the destino-th active field, so destino 1 gives offset 0.
            // pos values need not be consecutive, because deleted fields keep theirs, so the
            // destination's own pos is used rather than destino.
            String sql_destino = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (usar='true') ORDER BY pos LIMIT "
                    + (destino - 1) + ",1";
            Cursor c_destino = Ser.bd.sql_res(p.c(), sql_destino);
            c_destino.moveToFirst();
            int pos_destino = c_destino.getInt(c_destino.getColumnIndex("pos"));
            c_destino.close();
            // Desplaza los campos intermedios una posición hacia el hueco que deja el campo movido
            String desplazamiento = "-1";
            // With active pos 1 to 5, moving the field at pos 2 to destino 4 gives pos_destino 4:
            // fields at 3 and 4 become 2 and 3, and the moved field gets 4. Moving the field at
            // pos 4 to destino 2 takes the other branch: fields at 2 and 3 become 3 and 4, and the
            // moved field gets 2. The moved field lies outside both ranges, so it is set only
            // once.
            String condicion = "(pos<=" + pos_destino + ") AND (pos>" + pos_origen + ")";
            if (pos_origen > pos_destino) {
                desplazamiento = "+1";
                condicion = "(pos>=" + pos_destino + ") AND (pos<" + pos_origen + ")";
            }
            // Only active fields shift. Deleted rows keep their pos even when it falls inside the
            // range.
            String sql_desplazar = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET pos=pos" + desplazamiento + " WHERE " + condicion
                    + " AND (usar='true')";
            Ser.bd.sql(p.c(), sql_desplazar);
            String sql_colocar = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET pos=" + pos_destino + " WHERE (campo_id='" + BD.BDst(p.c(), campo_id) + "')";
            Ser.bd.sql(p.c(), sql_colocar);
            D.debug(p.ci(), "#mover",
                    "<b>Campo a mover:</b> " + c_origen.getString(c_origen.getColumnIndex("presentador"))
                    + ". <b>Posici\u00f3n destino del campo a mover:</b> " + destino
                    + ". <b>Posici\u00f3n origen _DES del campo a mover ("
                    + c_origen.getString(c_origen.getColumnIndex("presentador")) + "):</b> " + pos_origen
                    + ". <b>Posici\u00f3n destino _DES del campo a mover:</b> " + pos_destino + ". <b>Campo ID origen:</b> " + campo_id
                    + ". <b>Condici\u00f3n:</b> " + condicion + ". <b>SQL 1:</b> " + sql_desplazar + ". <b>SQL 2:</b> " + sql_colocar);
            // The origin cursor stays open until here because the debug line reads the moved
            // field's name from it twice.
            c_origen.close();
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return pantalla_campos_listado(p.c());
    }

    /**
     * Builds one toggle cell of the Opciones table on the settings screen. The image shows
     * ajuste_on only when the memo key holds exactly "true", and a missing key counts as "false",
     * so valores_actuales must have loaded the keys first. A click sends "Campo ajuste opcion"
     * with the memo key as id, the value campo_ajuste_opciones reads and flips.
     */
    static String campo_opcion(P p, String titulo, String variable) {
        p.donde("Campos (campo_opcion)");
        Cli cli = Ser.cli[p.pd.cid];

        String txt = cli.g.lg(p.c(), titulo);
        String valor = cli.g.memo(variable, "false");
        D.debug(p.ci(), "#idi2", "ENTRANDO. Variable: " + variable + ". Valor: " + valor);
        // The titulo goes into the event text and, translated, into the men value. The memo key is
        // both the cell's HTML id and the request's id value.
        String st = "<td align='left' id='" + variable + "' onClick='peticion(\"Campo ajuste opcion.XXUIUXX.evento.==.*Pulsación botón " + titulo + ".XXUIUXX.id.==." + variable + ".XXUIUXX.men.==." + cli.g.lg(p.c(), titulo) + ".XXUIUXX.donde.==." + p.donde + "\")'>";
        st += "<table style='width:100%'><tr><td style='width:100%' align='left'>" + txt + "</td><td style='width:2.5em' valign='top'>";
        st += "<img src='graficos/" + ((valor.equals("true")) ? "ajuste_on.png" : "ajuste_off.png") + "' style='width:2.3em'>";
        st += "</td></tr></table></td>\n";
        return st;
    }

    /**
     * Copies the field in cli.editar_campo_id into another field of the same table, in every
     * record at once. accion is the literal button text sent by pantalla_copiar_pegar.
     * "Reemplazar" overwrites the destination, "Añadir al comienzo" puts the source in front of it
     * and "Añadir al final" after it. With source "A" and destination "B", the three give "A",
     * "AB" and "BA". An unknown accion runs nothing and returns "". After an update the result of
     * A.aaa.atras is returned.
     */
    String campo_pegar(P p) {
        String re = "";
        p.donde("Campos (campo_pegar)");
        Cli cli = Ser.cli[p.pd.cid];
        String accion = cli.g.valor(p.c(), "accion");
        String campo_id_destino = cli.g.valor(p.c(), "campo_id_destino");
        try {
            D.debug(p.ci(), "",
                    "<u>ENTRANDO</u>. <b>Acci\u00f3n:</b> " + accion + ". <b>Destino campo ID:</b> " + campo_id_destino + ". "
                    + D.variables_debug(p.c()));
            String sql;
            String col_destino = columna(campo_id_destino);
            String col_origen = columna(cli.editar_campo_id);
            if (accion.equals("Reemplazar")) {
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + col_destino + "=" + col_origen;
            } else {
                sql = "";
            }
            if (accion.equals("A\u00f1adir al comienzo")) {
                // SQLite's || yields NULL when either operand is NULL, so a record with NULL in
                // either column ends with NULL in the destination.
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + col_destino + "=" + col_origen + "||" + col_destino;
            }
            if (accion.equals("A\u00f1adir al final")) {
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + col_destino + "=" + col_destino + "||" + col_origen;
            }
            if (!sql.equals("")) {
                D.debug(p.ci(), "", "<b>SQL pegar:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
                re = A.aaa.atras(p.c());
            } else {
                D.debug(p.ci(), "", "<b>Acci\u00f3n no definida:</b> " + accion);
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return re;
    }

    /**
     * Quotes a column name as an SQL identifier and doubles embedded double quotes, so campo_3
     * becomes "campo_3". Unlike sql_tabla below it does not accept null.
     */
    private static String columna(String nombre) {
        return "\"" + nombre.replace("\"", "\"\"") + "\"";
    }

    /**
     * Renames the field in cli.editar_campo_id. An empty name returns the No_nombre alert. A name
     * already found on any description row, deleted fields and this field included, returns
     * Campo_nombre_ya_existe. On success it clears activity_ultima and returns "".
     * pantalla_campo_ajustes, which calls it, does not use the returned text.
     */
    String campo_renombrar(P p, String nombre) {
        p.donde("Campos (campo_renombrar)");
        Cli cli = Ser.cli[p.pd.cid];
        if (!nombre.equals("")) {
            String tabla_des = "tabla_" + cli.editar_tabla_id + "_des";
            if (cli.tb.tabla_nu_resultados(p.c(), cli.bd_id_trabajo, tabla_des, "(presentador='" + BD.BDst(p.c(), nombre) + "')", "") == 0) {
                String sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET presentador='" + BD.BDst(p.c(), nombre)
                        + "' WHERE (campo_id='" + BD.BDst(p.c(), cli.editar_campo_id) + "')";
                D.debug(p.ci(), "",
                        "<b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Tabla ID:</b> " + cli.editar_tabla_id
                        + ". <b>SQL:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
                cli.g.activity_ultima = "";
                return "";
            }
            return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "Campo_nombre_ya_existe"));
        }
        return cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "No_nombre"));
    }

    /**
     * Saves only the suggestion field id and mirrors it in cli.sug_campo_id. It then rebuilds the
     * settings screen, whose suggestion selects read that client value.
     */
    String campo_sugerencias_guardar(P p) {
        p.donde("Campos (campo_sugerencias_guardar)");
        Cli cli = Ser.cli[p.pd.cid];

        String campo_sug = cli.g.valor(p.c(), "campo_sug");

        D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo sugerencias:</b> " + campo_sug);

        String sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET sug_campo='" + BD.BDst(p.c(), campo_sug) + "' WHERE (campo_id='" + BD.BDst(p.c(), cli.editar_campo_id) + "')";
        D.debug(p.ci(), "#yo", "<b>SQL:</b> " + sql);
        Ser.bd.sql(p.c(), sql);

        cli.sug_campo_id = campo_sug;

        return pantalla_campo_ajustes(p.c());
    }

    /**
     * Returns the stored type of a field, or "" for empty ids or no matching row. It does not
     * filter on usar, so a deleted field still reports its type. Like campo_formula, it has no
     * try.
     */
    static String campo_tipo(P p, String tabla_id, String campo_id) {
        p.donde("Campos (campo_tipo)");
        String tipo = "";

        if (tabla_id.equals("")) return "";
        if (campo_id.equals("")) return "";

        String sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (campo_id='" + BD.BDst(p.c(), campo_id) + "')";

        Cursor c = Ser.bd.sql_res(p.c(), sql);
        if (c.getCount() > 0) {
            c.moveToFirst();
            tipo = c.getString(c.getColumnIndex("tipo"));
        }
        c.close();

        return tipo;
    }

    /**
     * Changes the type of the field in cli.editar_campo_id to the type chosen on
     * pantalla_campo_tipo_cambiar. The current and new types select one of eight cases. tratado
     * starts true and the first case that runs sets it to false, so at most one case runs.
     * Conversions that need valid data mark offending records with sys_eti='error' and show the
     * defective-records button. Otherwise the description row is updated and, where the column
     * type changes, the data table is rebuilt. The process is started here and stopped on every
     * way out.
     */
    String campo_tipo_cambiar(P p) {
        p.donde("Campos (campo_tipo_cambiar)");
        Cli cli = Ser.cli[p.pd.cid];
        String sql  = "";
        String texto  = "";
        String sql_tmp  = "";
        Fecha fecha  = null;
        Cursor cursor  = null;

        // proceso_start comes first so the long loops below can poll cli.proceso.proceso_cancelar
        // on every record.
        cli.proceso.proceso_start(p.c(), true);

        String campo_tipo_actual  = campo_tipo(p.c(), cli.editar_tabla_id, cli.editar_campo_id);
        String campo_tipo_nuevo  = cli.g.valor(p.c(), "campo_tipo_nuevo");
        // fecha_formato is a three-digit date code from the change screen. Only the text-to-date
        // case uses it; every other case ignores it.
        String formato_fecha  = cli.g.valor(p.c(), "fecha_formato");
        boolean hay_error  = false;
        D.debug(p.ci(), "#tcambiar", "<u>ENTRANDO</u>. <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo presentador:</b> " + cli.editar_campo_pre + ". <b>Campo tipo actual:</b> " + campo_tipo_actual + ". <b>Campo tipo nuevo:</b> " + campo_tipo_nuevo + ". <b>Formato:</b> " + formato_fecha + ". <b>Tabla ID:</b> " + cli.editar_tabla_id + ". <b>Tabla presentador:</b> " + cli.editar_tabla_pre);

        try {
            // 1. Tipos sin conversión de datos: solo se actualiza el tipo en '_des'
            boolean tratado  = true;
            // Both types must appear inside the list, and contains() is a substring test.
            // Switching among ficheros, gps, telefono, texto and url only rewrites tipo, since all
            // of them are stored as text; the data is left as it is.
            if("ficheros,gps,telefono,texto,url".contains(campo_tipo_actual) && "ficheros,gps,telefono,texto,url".contains(campo_tipo_nuevo) ){
                sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='" + campo_tipo_nuevo + "' WHERE (campo_id='" + cli.editar_campo_id + "')";
                D.debug(p.ci(), "#tcambiar", "<b>SQL:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
                tratado = false;
            }

            // 2. Texto a entero
            if (campo_tipo_actual.equals("texto") && campo_tipo_nuevo.equals("entero") && tratado) {
                // Text to integer. sys_eti is first cleared in every record, so only this run's
                // failures are marked. Commas are turned into points only for the check. The scan
                // stops at the first value cadena_es_entero rejects, so a single record is marked.
                // Empty and NULL values are accepted.
                tratado = false;
                hay_error = false;

                // Los errores se indican con "error" en el campo sys_eti
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti=''";
                Ser.bd.sql(p.c(), sql);

                sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.editar_tabla_id;
                cursor = Ser.bd.sql_res(p.c(), sql);
                while (cursor.moveToNext()) {
                    texto = cursor.getString(cursor.getColumnIndex(cli.editar_campo_id));
                    if (texto != null && !texto.equals("")) {
                        texto = texto.replace(",", ".");
                        // Comprobar si es un entero
                        if (!cli.g.cadena_es_entero(texto)) {
                            D.debug(p.ci(), "#texto_entero", "<b>Valor incorrecto:</b> " + texto);
                            sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti='error' WHERE (rowid='" + cursor.getString(cursor.getColumnIndex("jesusid")) + "')";
                            Ser.bd.sql(p.c(), sql);
                            hay_error = true;
                            break;
                        }
                    }
                }
                // On failure the cancel button is hidden and the defective-records button is
                // shown. The final block below then reports the error and returns.
                if(hay_error){
                    AA.aa.jrun(p.c(), "fg_id_ocultar('boton_cancelar');");
                    AA.aa.jrun(p.c(), "fg_id_ver('boton_defectuosos');");
                    D.debug(p.ci(), "", "<b>Texto a entero</b>. Hay errores que impiden el cambio.");
                }

                if (!hay_error) {
                    D.debug(p.ci(), "", "<b>Texto a entero</b>. No hay errores.");

                    // On success the type is written to the description row before
                    // tabla_datos_crear builds the temporary table from the original table id.
                    // INSERT ... SELECT * copies by position, so the copy must have the same
                    // columns in the same order. The original is then dropped and the copy renamed
                    // to the original name.
                    sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='entero' WHERE (campo_id='" + cli.editar_campo_id + "')";
                    D.debug(p.ci(), "", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);

                    // Crear una tabla temporal con el mismo esquema
                    String tabla_tmp  = "" + Fecha.timestamp();
                    // The temporary table's name is tabla_ followed by the value of
                    // Fecha.timestamp().
                    cli.tb.tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_tmp, "", cli.editar_tabla_id);
                    // Copiar todos los datos de la tabla original a la temporal
                    sql = "INSERT INTO tabla_" + tabla_tmp + " SELECT * FROM tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);
                    // Borrar la tabla original
                    sql = "DROP TABLE tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);
                    // Renombra la tabla temporal con el ID de la tabla original
                    sql = "ALTER TABLE tabla_" + tabla_tmp + " RENAME TO tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);
                }
            }

            // 3. Texto a real
            if (campo_tipo_actual.equals("texto") && campo_tipo_nuevo.equals("real") && tratado) {
                // Text to real. This runs the same scan as the integer case, using cadena_es_real;
                // NULL counts as empty and is accepted.
                tratado = false;
                hay_error = false;

                // Los errores se indican con "error" en el campo sys_eti
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti=''";
                Ser.bd.sql(p.c(), sql);

                sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.editar_tabla_id;
                cursor = Ser.bd.sql_res(p.c(), sql);
                while (cursor.moveToNext()) {
                    texto = cursor.getString(cursor.getColumnIndex(cli.editar_campo_id));
                    if (texto == null) {
                        texto = "";
                    }
                    if (!"".equals(texto)) {
                        texto = texto.replace(",", ".");
                        // Comprobar si es real
                        if (!cli.g.cadena_es_real(texto)) {
                            sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti='error' WHERE (rowid='" + cursor.getString(cursor.getColumnIndex("jesusid")) + "')";
                            Ser.bd.sql(p.c(), sql);
                            hay_error = true;
                            break;
                        }
                    }
                }
                // On success the table is rebuilt as in the integer case, and afterwards commas in
                // the column are replaced by points.
                if (!hay_error) {
                    D.debug(p.ci(), "", "<b>Texto a real</b>. No hay errores.");

                    sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='real' WHERE (campo_id='" + cli.editar_campo_id + "')";
                    D.debug(p.ci(), "", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);

                    // Crear una tabla temporal con el mismo esquema
                    String tabla_tmp  = "" + Fecha.timestamp();
                    cli.tb.tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_tmp, "", cli.editar_tabla_id);
                    // Copiar todos los datos de la tabla original a la temporal
                    sql = "INSERT INTO tabla_" + tabla_tmp + " SELECT * FROM tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);
                    // Borrar la tabla original
                    sql = "DROP TABLE tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);
                    // Renombra la tabla temporal con el ID de la tabla original
                    sql = "ALTER TABLE tabla_" + tabla_tmp + " RENAME TO tabla_" + cli.editar_tabla_id;
                    Ser.bd.sql(p.c(), sql);

                    // Cambiar comas por puntos
                    sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + cli.editar_campo_id + " = replace(" + cli.editar_campo_id + ", ',', '.')";
                    // replace() runs on the rebuilt table, so values written as "3,5" are stored
                    // as "3.5" from here on.
                    Ser.bd.sql(p.c(), sql);

                } else {
                    D.debug(p.ci(), "", "Hay errores que impiden el cambio");
                    AA.aa.jrun(p.c(), "fg_id_ocultar('boton_cancelar');");
                    AA.aa.jrun(p.c(), "fg_id_ver('boton_defectuosos');");
                }
            }

            // 4. Real/Entero a texto
            if ((campo_tipo_actual.equals("real") || campo_tipo_actual.equals("entero")) && campo_tipo_nuevo.equals("texto") && tratado) {
                // Real or integer to text. Every number has a text form, so no check is needed;
                // only the type is changed and the table rebuilt.
                tratado = false;

                sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='texto' WHERE (campo_id='" + cli.editar_campo_id + "')";
                D.debug(p.ci(), "", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                Ser.bd.sql(p.c(), sql);

                // Crear una tabla temporal con el mismo esquema
                String tabla_tmp  = "" + Fecha.timestamp();
                cli.tb.tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_tmp, "", cli.editar_tabla_id);
                // Copiar todos los datos de la tabla original a la temporal
                sql = "INSERT INTO tabla_" + tabla_tmp + " SELECT * FROM tabla_" + cli.editar_tabla_id;
                Ser.bd.sql(p.c(), sql);
                // Borrar la tabla original
                sql = "DROP TABLE tabla_" + cli.editar_tabla_id;
                Ser.bd.sql(p.c(), sql);
                // Renombra la tabla temporal con el ID de la tabla original
                sql = "ALTER TABLE tabla_" + tabla_tmp + " RENAME TO tabla_" + cli.editar_tabla_id;
                Ser.bd.sql(p.c(), sql);

            }

            // 5. Select a texto
            if (campo_tipo_actual.equals("select") && campo_tipo_nuevo.equals("texto") && tratado) {
                // Select to text only changes the type. The list of allowed values stays in
                // varios.
                tratado = false;
                D.debug(p.ci(), "", "<b>Select a texto</b>.");

                sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='texto' WHERE (campo_id='" + cli.editar_campo_id + "')";
                D.debug(p.ci(), "", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
            }

            // 6. Texto a fecha
            if (campo_tipo_actual.equals("texto") && campo_tipo_nuevo.equals("fecha") && tratado) {
                // Text to date runs in two passes. The first pass checks every non-empty value
                // against fecha_formato with Fecha.es_fecha, marks failures with sys_eti='error'
                // and shows progress per record. A cancel in this pass returns a script that hides
                // the cancel button and shows Proceso_cancelado. Only when no value fails does the
                // second pass run.
                tratado = false;
                hay_error = false;

                // Los errores se indican con "error" en el campo sys_eti
                sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti=''";
                Ser.bd.sql(p.c(), sql);

                // Número de registros para los mensajes
                int total_registros = cli.tb.tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + cli.editar_tabla_id, "", "");

                sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.editar_tabla_id;
                D.debug(p.ci(), "#tcambiar", "<b>Texto a fecha</b>. Recorremos los datos del campo para ver si hay algún contenido no convertible. <b>SQL</b>: " + sql + ". " + cli.editar_var_debug(p.c()));
                cursor = Ser.bd.sql_res(p.c(), sql);
                fecha = new Fecha();
                int cont  = 0;
                int cont_error  = 0;
                while (cursor.moveToNext()) {
                    D.debug(p.ci(), "#tcambiar", "Cont: " + cont);
                    // Comprobar si se quiere cancelar el proceso
                    if (cli.proceso.proceso_cancelar) {
                        D.debug(p.ci(), "#tcambiar", "Proceso cancelar");
                        cursor.close();
                        cli.proceso.proceso_stop();
                        return "JS: fg_id_ocultar('boton_cancelar');fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Proceso_cancelado") + ".\")";
                    }
                    cont++;
                    texto = cursor.getString(cursor.getColumnIndex(cli.editar_campo_id));
                    if (texto != null && !texto.equals("")) {
                        if (!fecha.es_fecha(p.c(), texto, formato_fecha)) {
                            String jesusid = cursor.getString(cursor.getColumnIndex("jesusid"));
                            sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET sys_eti='error' WHERE (rowid='" + jesusid + "')";
                            Ser.bd.sql(p.c(), sql);
                            cont_error++;
                            D.debug(p.ci(), "#tcambiar", "Contenido: " + texto + ". Línea: " + cont);
                            hay_error = true;
                        }
                    }
                    // cont_error is checked after each record, so the loop stops once 31 records
                    // are marked; the remaining records are not checked.
                    if (cont_error > 30) {
                        break;
                    }
                    // Mostrar mensajes
                    AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Comprobando") + " " + cli.g.lg(p.c(), "registro") + ": <b>" + cont + "</b> (" + total_registros + ").\")");
                }
                cursor.close();

                // Second pass: the type is set to fecha, and a temporary copy of the table is
                // created and filled. Each record's value is then rewritten in the copy. A cancel
                // in this pass drops the copy and sets the type back to texto, so the original
                // table stays as it was.
                if (!hay_error) {
                    D.debug(p.ci(), "#tcambiar", "<b>Texto a fecha</b>. No hay errores en los datos del campo a convertir a fecha");

                    sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='fecha' WHERE (campo_id='" + cli.editar_campo_id + "')";
                    D.debug(p.ci(), "#tcambiar", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);

                    // Crear una tabla temporal con el mismo esquema
                    String tabla_tmp  = "" + Fecha.timestamp();
                    cli.tb.tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_tmp, "", cli.editar_tabla_id);
                    // Copiar todos los datos de la tabla original a la temporal
                    sql = "INSERT INTO tabla_" + tabla_tmp + " SELECT * FROM tabla_" + cli.editar_tabla_id;
                    D.debug(p.ci(), "#tcambiar", "Copiar datos de tabla a la tabla temporal. <b>SQL:</b> " + sql);
                    Ser.bd.sql(p.c(), sql);

                    // Recorrer cada registro y cambiar a fecha en milisegundos
                    List<String> sqls  = new  ArrayList<String>();
                    sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.editar_tabla_id;
                    cursor = Ser.bd.sql_res(p.c(), sql);
                    cont  = 0;
                    while (cursor.moveToNext()) {
                        // Comprobar si se quiere cancelar el proceso
                        if (cli.proceso.proceso_cancelar) {
                            // Mostrar mensajes
                            AA.aa.jrun(p.c(), "fg_id_ocultar('boton_cancelar');");
                            AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Proceso_cancelado") + ".\")");
                            cursor.close();
                            Ser.bd.sql(p.c(), "DROP TABLE tabla_" + tabla_tmp);
                            Ser.bd.sql(p.c(), "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='texto' WHERE (campo_id='" + cli.editar_campo_id + "')");
                            // Marcar el inicio del proceso en false
                            cli.proceso.proceso_stop();
                            return "";
                        }
                        cont++;
                        texto = cursor.getString(cursor.getColumnIndex(cli.editar_campo_id));
                        if (texto == null) texto = "";
                        fecha = new Fecha();
                        // A value that es_fecha accepts is replaced by the milliseconds left in
                        // fecha_mili. Others, which after the first pass can only be empty, are
                        // written back unchanged.
                        if (fecha.es_fecha(p.c(), texto, formato_fecha)) {
                            texto = fecha.fecha_mili;
                        }
                        sql_tmp = "UPDATE tabla_" + tabla_tmp + " SET " + cli.editar_campo_id + "='" + texto + "' WHERE (rowid='" + cursor.getInt(cursor.getColumnIndex("jesusid")) + "')";
                        D.debug(p.ci(), "#tcambiar1", "<b>Texto a fecha</b>. <b>Cont:</b> " + cont + ". <b>SQL:</b> " + sql_tmp);
                        // Almacenar las SQL, cada 4000 se lanza un loteado
                        sqls.add(sql_tmp);
                        // Statements are collected and run in batches of 4000, each inside one
                        // transaction, and the list is then cleared. The remainder runs after the
                        // loop. With 9000 records, batches run at 4000 and 8000, and the last 1000
                        // run after the loop.
                        if (cont % 4000 == 0) {
                            // Mostrar mensaje
                            AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "grabando") + "...: " + cont + " (" + total_registros + ").\")");

                            // BD_ini runs before each batch. The batch then uses
                            // BD.db[cli.bd_id_trabajo] directly instead of Ser.bd.sql.
                            Ser.bd.BD_ini(p.c(), cli.bd_id_trabajo);
                            BD.db[cli.bd_id_trabajo].beginTransaction();
                            for (String sql1 : sqls) {
                                BD.db[cli.bd_id_trabajo].execSQL(sql1);
                            }
                            // setTransactionSuccessful marks the transaction, so endTransaction
                            // commits the whole batch at once instead of one statement at a time.
                            BD.db[cli.bd_id_trabajo].setTransactionSuccessful();
                            BD.db[cli.bd_id_trabajo].endTransaction();
                            // Limpia y se prepara para uno nuevo
                            sqls.clear();
                        }
                        // Mostrar mensajes
                        AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Cambiando") + " " + cli.g.lg(p.c(), "registro") + ": <b>" + cont + "</b> (" + total_registros + ").\")");
                    }
                    cursor.close();

                    // Mostrar mensaje
                    AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "grabando") + "...: " + cont + " (" + total_registros + ").\")");

                    // Se le añaden al final de la transacción todas las sentencias sql que están pendientes.
                    Ser.bd.BD_ini(p.c(), cli.bd_id_trabajo);
                    BD.db[cli.bd_id_trabajo].beginTransaction();
                    for (String sql1 : sqls) {
                        BD.db[cli.bd_id_trabajo].execSQL(sql1);
                    }
                    BD.db[cli.bd_id_trabajo].setTransactionSuccessful();
                    BD.db[cli.bd_id_trabajo].endTransaction();
                    sqls.clear();

                    // The cursor on the temporary table is opened only to report its record count
                    // in the debug line.
                    sql_tmp = "SELECT * FROM tabla_" + tabla_tmp;
                    cursor = Ser.bd.sql_res(p.c(), sql_tmp);
                    D.debug(p.ci(), "#tcambiar", "<b>Tabla temporal:</b> tabla_" + tabla_tmp + ". <b>Registros:</b> " + cursor.getCount() + ". <b>SQL:</b> " + sql_tmp);

                    // Borrar la tabla original
                    sql_tmp = "DROP TABLE tabla_" + cli.editar_tabla_id;
                    D.debug(p.ci(), "#tcambiar", "Borrar la tabla de datos. <b>SQL:</b> " + sql_tmp);
                    // The original table is dropped only after every batch has been written to the
                    // copy, and then the copy takes the original name.
                    Ser.bd.sql(p.c(), sql_tmp);

                    // Renombra la tabla temporal con el ID de la tabla original
                    sql_tmp = "ALTER TABLE tabla_" + tabla_tmp + " RENAME TO tabla_" + cli.editar_tabla_id;
                    D.debug(p.ci(), "#tcambiar", "Renombrar la tabla temporal como la tabla de datos. <b>SQL:</b> " + sql_tmp);
                    Ser.bd.sql(p.c(), sql_tmp);

                    // Esta es la tabla final
                    sql_tmp = "SELECT * FROM tabla_" + cli.editar_tabla_id;
                    cursor = Ser.bd.sql_res(p.c(), sql_tmp);
                    D.debug(p.ci(), "#tcambiar", "Tabla datos final. <b>Tabla ID:</b> " + cli.editar_tabla_id + ". <b>Tabla presentador:</b> " + cli.editar_tabla_pre + ". <b>Registros:</b> " + cursor.getCount() + ". <b>SQL:</b> " + sql_tmp);
                } else {
                    AA.aa.jrun(p.c(), "fg_id_ocultar('boton_cancelar');");
                    AA.aa.jrun(p.c(), "fg_id_ver('boton_defectuosos');");
                    D.debug(p.ci(), "#tcambiar", "<b>Texto a fecha</b>. Hay errores que impiden el cambio");
                }
            }

            // 7. Texto a select
            if (campo_tipo_actual.equals("texto") && campo_tipo_nuevo.equals("select") && tratado) {
                // Text to select keeps the data. It builds the list of allowed values from the
                // distinct values of the column, joined by commas, with single quotes doubled for
                // the SQL; for stored values "a", "b" and "a" the list is "a,b". A NULL value adds
                // the text "null" to the list, and a value containing a comma becomes two options
                // when ver_campo_tipo_select_registro splits the list.
                tratado = false;
                D.debug(p.ci(), "", "<b>Texto a select</b>.");

                // Se guardan en 'varios' todos los valores distintos, separados por comas
                sql = "SELECT DISTINCT(" + cli.editar_campo_id + ") AS valores FROM tabla_" + cli.editar_tabla_id;
                cursor = Ser.bd.sql_res(p.c(), sql);
                texto = "";
                while (cursor.moveToNext()) {
                    String variable = cursor.getString(cursor.getColumnIndex("valores"));
                    if (texto.equals("")) {
                        texto += variable;
                    } else {
                        texto += "," + variable;
                    }
                }

                sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='select', varios='" + texto.replace("'", "''") + "' WHERE (campo_id='" + cli.editar_campo_id + "')";
                D.debug(p.ci(), "", "<b>Cambiar el tipo en la tabla _des:</b> " + sql);
                Ser.bd.sql(p.c(), sql);
            }

            // 8. Fecha a texto
            if (campo_tipo_actual.equals("fecha") && campo_tipo_nuevo.equals("texto") && tratado) {
                // Date to text reads each value as milliseconds with getLong and formats it with
                // Fecha.mili2fecha, using the code in the field's formato column. Empty and NULL
                // values become "". The type is set to texto first, and the original table is
                // updated in place, with no copy.
                tratado = false;
                sql = "";

                // Número de registros para los mensajes
                int total_registros = cli.tb.tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + cli.editar_tabla_id, "", "");
                D.debug(p.ci(), "#fechat", "Registros a tratar: " + total_registros);

                sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET tipo='texto' WHERE (campo_id='" + cli.editar_campo_id + "')";
                D.debug(p.ci(), "#fechat", "<b>Cambiar el tipo de campo en la tabla _des:</b> " + sql);
                Ser.bd.sql(p.c(), sql);

                // Recuperar la forma actual
                sql = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id='" + cli.editar_campo_id + "')";
                cursor = Ser.bd.sql_res(p.c(), sql);
                cursor.moveToFirst();
                String tipo_formato = cursor.getString(cursor.getColumnIndex("formato"));
                cursor.close();
                cursor  = null;

                // Recorrer cada registro y cambiar de milisegundos a texto con el formato de fecha
                List<String> sqls  = new  ArrayList<String>();
                sql = "SELECT rowid AS jesusid, * FROM tabla_" + cli.editar_tabla_id;
                cursor = Ser.bd.sql_res(p.c(), sql);
                int cont = 0;
                while (cursor.moveToNext()) {
                    // Comprobar si se quiere cancelar el proceso
                    if (cli.proceso.proceso_cancelar) {
                        // Mostrar mensajes
                        AA.aa.jrun(p.c(), "fg_id_ocultar('boton_cancelar');");
                        // A cancel here returns at once. The type is already texto and the batches
                        // already run stay written, while the statements still in the list are not
                        // run.
                        AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Proceso_cancelado") + ".\")");
                        // Marcar el inicio del proceso en false
                        cli.proceso.proceso_stop();
                        return "";
                    }
                    cont++;
                    long tiempo = cursor.getLong(cursor.getColumnIndex(cli.editar_campo_id));
                    texto = Fecha.mili2fecha(p.c(), tiempo, tipo_formato);
                    String crudo = cursor.getString(cursor.getColumnIndex(cli.editar_campo_id));
                    if (crudo == null || crudo.equals("")) texto = "";

                    sql_tmp = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + cli.editar_campo_id + "='" + texto + "' WHERE (rowid='" + cursor.getInt(cursor.getColumnIndex("jesusid")) + "')";
                    D.debug(p.ci(), "#fechat", "<b>Fecha a texto</b>. <b>SQL:</b> " + sql_tmp);
                    // Almacenar las SQL, cada 5000 se lanza un loteado
                    sqls.add(sql_tmp);
                    // Batches here hold 5000 statements and run the same way as in the
                    // text-to-date case, with the remainder executed after the loop.
                    if (cont % 5000 == 0) {
                        // Mostrar mensaje
                        AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "grabando") + "...: " + cont + " (" + total_registros + ").\")");

                        Ser.bd.BD_ini(p.c(), cli.bd_id_trabajo);
                        BD.db[cli.bd_id_trabajo].beginTransaction();
                        for (String sql1 : sqls) {
                            BD.db[cli.bd_id_trabajo].execSQL(sql1);
                        }
                        BD.db[cli.bd_id_trabajo].setTransactionSuccessful();
                        BD.db[cli.bd_id_trabajo].endTransaction();
                        // Limpia y se prepara para uno nuevo
                        sqls.clear();
                    }
                    // Mostrar mensajes
                    AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "Cambiando") + " " + cli.g.lg(p.c(), "registro") + ": <b>" + cont + "</b> (" + total_registros + ").\")");
                }
                cursor.close();
                // Mostrar mensaje
                AA.aa.jrun(p.c(), "fg_id_html(\"mensajes\", \"" + cli.g.lg(p.c(), "grabando") + "...: " + cont + " (" + total_registros + ").\")");

                // Se le añaden al final de la transacción todas las sentencias sql que están pendientes.
                Ser.bd.BD_ini(p.c(), cli.bd_id_trabajo);
                BD.db[cli.bd_id_trabajo].beginTransaction();
                for (String sql1 : sqls) {
                    BD.db[cli.bd_id_trabajo].execSQL(sql1);
                }
                BD.db[cli.bd_id_trabajo].setTransactionSuccessful();
                BD.db[cli.bd_id_trabajo].endTransaction();
                sqls.clear();

            }


            //  Final
            if (hay_error) {
                // Any case that found errors ends here. The error text and the request are stored
                // on the client, an error dialog is shown, the process is stopped and "" is
                // returned instead of the change screen.
                D.debug(p.ci(), "#errorc", "Hay errores");
                cli.error = "Change field type error.";
                cli.p_debug = p.c();
                AA.aa.jrun(p.c(), "fg_dialogo_error_mostrar('" + cli.g.lg(p.c(), "Error_campo_cambio_tipo") + "')");
                // Marcar el inicio del proceso en false
                cli.proceso.proceso_stop();
                return "";
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false, "Error cambio campo tipo");
        }
        // Marcar el inicio del proceso en false
        cli.proceso.proceso_stop();
        // Reached after a successful change, after an exception, and when no case matched the pair
        // of types; in each of these cases the change screen is rebuilt.
        return pantalla_campo_tipo_cambiar(p.c());
    }

// Field-level operations of the database: emptying a field, default values, calculated fields,
// decimal rounding and the dialogs for choosing fields.

   
   // ===========================================
   // campo_vaciar
   // ===========================================
   String campo_vaciar(P p) {
      // Empties the field's data in every record after a confirmation. It uses two calls linked by
      // cli.p_dialogo_confirmar, as campo_borrar does. The first call shows the
      // Operacion_irreversible dialog and saves the request. The next call clears the slot, blanks
      // the column using the saved request's context and returns the result of A.aaa.atras. Unlike
      // campo_borrar, the field stays active.
      p.donde("Campos (campo_vaciar)");
      Cli cli = Ser.cli[p.pd.cid];
      P p0;
      if (cli.p_dialogo_confirmar == null) {
         // Todavía no se ha pulsado el botón de borrar: se pide confirmación
         String mensaje = cli.g.lg(p.c(), "Operacion_irreversible") +
                          "<br><br>" + cli.g.lg(p.c(), "Desea_continuar");
         String funcion = "dialogo_confirmar_mostrar('" + mensaje + "')";
         AA.aa.jrun(p.c(), funcion);
         cli.p_dialogo_confirmar = p.c();
         return "";
      } else {
         // Ya se ha confirmado el vaciado
         p0 = cli.p_dialogo_confirmar.c();
         cli.p_dialogo_confirmar = null;
      }
      // Every record of the table gets '' in this column, with no WHERE clause.
      String sql = "UPDATE tabla_"+cli.editar_tabla_id+" SET "+cli.editar_campo_id+"=''";
      D.debug(p0.ci(), "", "<b>Vaciando el campo</b>. <b>SQL:</b> "+sql);
      Ser.bd.sql(p0.c(),sql);
      String s0 = A.aaa.atras(p0.c());
      return s0;
   }
   
   
   // ===========================================
   // campo_valor_por_defecto
   // ===========================================
   String campo_valor_por_defecto(P p, String defecto) {
      // Stores the default value text for the field in cli.editar_campo_id, escaped with BDst, and
      // always returns "". pantalla_campo_ajustes calls it when the input dialog returns variable
      // valor_defecto.
      p.donde("Campos (campo_valor_por_defecto)");
      Cli cli = Ser.cli[p.pd.cid];
      try {
         String sql = "UPDATE tabla_"+cli.editar_tabla_id+"_des SET valor_defecto='"+Ser.bd.BDst(p.c(), defecto)+"' WHERE (campo_id='"+cli.editar_campo_id+"')";
         D.debug(p.ci(), "", "<b>SQL:</b> "+ sql);
         Ser.bd.sql(p.c(), sql);
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false, "Error GRAVE");
      }
      String ret = "";
      return ret;
   }

   
   
   // ===========================================
   // campos_calculados
   // ===========================================
   void campos_calculados(P p, String tabla_id, String registro_id, String situacion) {
      // Recomputes calculated fields. An empty tabla_id means every table listed in tablas, and an
      // empty registro_id means every record; both become the always-true condition "(1)". Each
      // active field with a formula gets one UPDATE that sets its column to an SQL expression
      // assembled from the formula, so SQLite does the arithmetic. Failures are logged per
      // statement and the loop goes on.
      p.donde("Campos (campos_calculados)");
      Cli cli = Ser.cli[p.pd.cid];
      try {
         D.debug(p.ci(), "#calcu", "<u>ENTRANDO</u>. <b>Situación:</b> "+ situacion +". <b>Tabla ID:</b> "+ tabla_id +". <b>Registro ID:</b> "+ registro_id);
         String c_tabla = "(1)";
         String c_registro = "(1)";
         if (tabla_id.equals("")==false) {
            c_tabla = "(tabla_id='"+tabla_id+"')";
         }
         if (registro_id.equals("")==false) {
            // registro_id is placed next to rowid without quotes, so it has to be a plain number.
            c_registro = "(rowid="+registro_id+")";
         }
         
         // Tablas que están afectadas (todas o solo la tabla modificada)
         String sql = "SELECT * FROM tablas WHERE "+c_tabla;
         D.debug(p.ci(), "#calcu", "<b>Tablas afectadas:</b> "+ sql);
         Cursor rt = Ser.bd.sql_res(p.c(),sql);
         String sql2;
         while (rt.moveToNext()) {
            String afectada_tabla_id = rt.getString(rt.getColumnIndex("tabla_id"));
            // Buscando campos que están en tabla_xx_des y son calculados
            sql = "SELECT * FROM tabla_"+afectada_tabla_id+"_des WHERE (usar='true')";
            D.debug(p.ci(), "#calcu", "<b>Mirando tabla _des:</b> "+ sql);
            Cursor rc = Ser.bd.sql_res(p.c(),sql);
            while (rc.moveToNext()) {
               String formula = rc.getString(rc.getColumnIndex("formula")).trim();
               D.debug(p.ci(), "#calcu", "<b>Fórmula:</b> "+ formula);
               // A formula of just ";" counts as empty, the same as "".
               if (formula.equals(";")) {
                  formula = "";
               }
               if ("".equals(formula)==false && formula!=null) {
                  // fórmula de cálculo
                  String[] trozos = formula.split(";");
                  String remplazo = "";
                  boolean error_formula = false;
                  for (int i=0;i<trozos.length;i++) {
                     if ("".equals(trozos[i])==false) {
                        String clave = trozos[i].substring(0,1);
                        String valor = trozos[i].substring(1);
                        // A v term is "table,field,record". Its value is read from that field of
                        // that record in tabla_<table>. A query error, a record count other than
                        // one or an unknown column marks the whole formula as wrong.
                        if (clave.equals("v")) {
                           // Referencia a un valor: tabla,campo,registro
                           String[] vv = valor.split(",");
                           // Buscando el valor
                           sql = "SELECT * FROM tabla_" + vv[0]
                                 + " WHERE (rowid='" + vv[2] + "')";
                           try {
                              Cursor rv = Ser.bd.sql_res(p.c(), sql);
                              if (rv.getCount() == 1) {
                                 if (rv.moveToFirst()) {
                                    try {
                                       valor = rv.getString(rv.getColumnIndex(vv[1]));
                                    } catch (Exception ex) {
                                       D.error_Exception(p.c(), ex, false);
                                       valor = "";
                                       error_formula = true;
                                    }
                                 } else {
                                    valor = "";
                                 }
                              } else {
                                 error_formula = true;
                                 valor = "";
                              }
                              rv.close();
                           } catch (Exception ex) {
                              // Ha dado error al ejecutar la SQL
                              D.error_Exception(p.c(), ex, false);
                              valor = "";
                              error_formula = true;
                           }
                           // A value that is not a number is wrapped in double quotes before it
                           // joins the expression, so "10" stays 10 while abc becomes "abc".
                           if (cli.g.cadena_es_real(valor) == false) {
                              // Dandole "" si no es número
                              valor = "\"" + valor + "\"";
                           }
                        }
                        remplazo = remplazo + valor;
                     }
                  }
                  String nuevo_valor;
                  // A wrong formula sets the field to '' in the chosen records instead of keeping
                  // the old value.
                  if (error_formula == false) {
                     nuevo_valor = remplazo;
                  } else {
                     nuevo_valor = "''";
                  }
                  sql2 = "UPDATE tabla_"+afectada_tabla_id+" SET "+ rc.getString(rc.getColumnIndex("campo_id")) +"="+nuevo_valor+" WHERE " + c_registro;
                  D.debug(p.ci(), "#calcu #cc", "<b>Tabla ID:</b> "+afectada_tabla_id+". <b>Error en fórmula:</b> "+ error_formula +". <b>Fórmula:</b> "+remplazo+". <b>SQL:</b> "+ sql2);
                  try {
                     Ser.bd.sql(p.c(), "PRAGMA synchronous=OFF");
                     Ser.bd.sql(p.c(), sql2);
                  } catch (Exception ex) {
                     D.error_Exception(p.c(), ex, false, "Error campos_calculados");
                  }
               }
            }
            rc.close();
         }
         rt.close();
         
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false);
      }
   }
   
   
   // ===========================================
   // campos_decimales
   // ===========================================
   void campos_decimales(P p, String tabla_id, String registro_id) {
      // For each active real field whose format JSON has numero_decimales, rounds the stored
      // values with SQLite's round(). It rounds one record when registro_id is given, and all
      // records otherwise. With 2 decimals, 3.14159 becomes 3.14. Any error is logged and stops
      // the rest of the loop.
      p.donde("Campos (campos_comprobar)");
      Cli cli = Ser.cli[p.pd.cid];
      try {
         D.debug(p.ci(), "#jestt", "<u>ENTRANDO</u>. Tabla ID: "+tabla_id);
         
         // Buscando campos que están en tabla_xx_des y son real
         String c_registro = "";
         String sql = "SELECT * FROM tabla_"+tabla_id+"_des WHERE (usar='true')";
         Cursor rc = Ser.bd.sql_res(p.c(),sql);
         while (rc.moveToNext()) {
            String tipo = rc.getString(rc.getColumnIndex("tipo"));
            D.debug(p.ci(), "#jestt", "Tipo: "+ tipo);
            if (tipo.equals("real")) {
               String campo = rc.getString(rc.getColumnIndex("campo_id"));
               Campo tabla_xx_des = campo_datos(p.c(), tabla_id, campo);
               String formato = cli.g.json(tabla_xx_des.jsonFormato, "numero_decimales");
               if (!formato.equals("")) {
                  // Redondeando al número de decimales del formato
                  int dimension = Integer.parseInt(formato);
                  if (!registro_id.equals("")) {
                     // The record condition quotes the rowid. It is built once and reused for
                     // every later real field.
                     c_registro = " WHERE (rowid='"+registro_id+"')";
                  }
                  sql = "UPDATE tabla_"+tabla_id+" SET "+campo+"=round("+campo+", "+dimension+")"+c_registro;
                  D.debug(p.ci(), "#jestt", "SQL: "+ sql);
                  Ser.bd.sql(p.c(),sql);
               }
            }
         }
         
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false, "Error GRAVE");
      }
   }
   
   
   // ===========================================
   // campos_tabla_des
   // ===========================================
   static String campos_tabla_des(P p, String tabla_id, String modo) {
      // Builds a comma list of a table's data columns. With modo "" the list is the system columns
      // _id, sys_id_info, timestamp, etiquetas and sys_eti followed by every active field. With
      // modo "datos" it is the same list without _id and sys_id_info, and any other modo gives "".
      // Fields campo_1 and campo_2 with modo "" give
      // "_id,sys_id_info,timestamp,etiquetas,sys_eti,campo_1,campo_2".
      String campos = "";
      p.donde("Campos (campos_tabla_des)");
      try {
         String sql = "SELECT * FROM tabla_"+tabla_id+"_des WHERE (usar='true')";
         Cursor rc = Ser.bd.sql_res(p.c(), sql);
         String lista = "";
         while (rc.moveToNext()) {
            // Each id gets a leading comma, so the list can be appended straight after the system
            // columns.
            lista = lista + "," + rc.getString(rc.getColumnIndex("campo_id"));
         }
         rc.close();
         
         if (modo.equals("")) {
            campos = "_id,sys_id_info,timestamp,etiquetas,sys_eti" + lista;
         } else {
            campos = "";
         }
         if (modo.equals("datos")) {
            campos = campos + "timestamp,etiquetas,sys_eti" + lista;
         }
         D.debug(p.ci(), "", "<b>Tabla ID:</b> "+tabla_id+". <b>Campos:</b> "+ campos +". <b>Modo:</b> "+ modo);
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false);
      }
      return campos;
   }
   
   
   // ===========================================
   // campos_vacios_ver
   // ===========================================
   String campos_vacios_ver(P p) {
      // Sets the client flag campos_vacios_ver and then builds the results screen through a new
      // Resultados.
      p.donde("Campos (campos_vacios_ver)");
      Cli cli = Ser.cli[p.pd.cid];
      cli.campos_vacios_ver = true;
      Resultados resultados = new Resultados();
      String ret = resultados.pantalla_resultados(p.c());
      return ret;
   }
   
   
   // ===========================================
   // dialogo_campo_escoger
   // ===========================================
   String dialogo_campo_escoger(P p) {
      // Shows a dialog that lists the active, typed fields of the current results table for
      // choosing one. The returned text starts with "DIALOGO:" followed by the script and the
      // HTML. Clicking a field selects it alone and confirms at once. Only caso "Campo QR" then
      // sends a request, which carries the chosen campo_id as campo_qr to the PDF settings screen.
      // Errors are logged and give "".
      p.donde("Campos (dialogo_campo_escoger)");
      Cli cli = Ser.cli[p.pd.cid];
      String dialogo_html = "";
      String sql;
      Cursor res;
      
      String caso = cli.g.valor(p.c(), "caso");
      
      
      P p0 = p.ci();
      String log = "<u>ENTRANDO</u>. Caso: "+ caso +". Archivos: "+cli.f_res.reg_archivos.size()+". "+ D.variables_debug(p.c());
      D.debug(p0, "", log, new String[0]);
      // The normal dialog is marked as open before the HTML is built, and it stays marked even if
      // building fails.
      cli.pant.dialogo_normal_abierto_set(p.c(), true);
      
      try {
         ArrayList<String> contenido = new ArrayList<String>();
         ArrayList<String> nombres = new ArrayList<String>();
         
         String tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];
         // Campos
         sql = "SELECT * FROM tabla_"+tabla_id+"_des WHERE (tipo!='') AND (usar='true') ORDER BY pos";
         res = Ser.bd.sql_res(p.c(), sql);
         while (res.moveToNext()) {
            String log_campo = "<b>Campo:</b> "+ res.getString(res.getColumnIndex("presentador"));
            D.debug(p.ci(), "#cca", log_campo);
            contenido.add(res.getString(res.getColumnIndex("campo_id")));
            nombres.add(res.getString(res.getColumnIndex("presentador")));
         }
         
         // Botón de cerrar
         ArrayList<String> botones = new ArrayList<String>();
         // Only the web client gets a close button.
         if (p.pd.cliente.equals("Cliente web")) {
            botones.add("<td valign='middle' class='boton b_negro' onClick='fg_dialogos_cerrar(0, \""+p.donde+"\")'><table align='center'  style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/delete_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>"+ cli.g.lg (p.c(), "cerrar") +"</td></tr></table></td>\n\n");
         }

         // Construyendo el HTML
         String contenidos = "";
         String campo_id, nombre;
         for (int i=0; i<nombres.size(); i++) {
            campo_id = contenido.get(i);
            nombre = nombres.get(i);
            // Names longer than 25 characters are cut and show how many characters were dropped. A
            // 30-character name shows its first 25, then "..." and "(+5)". The kept text is
            // HTML-encoded either way.
            if (nombre.length() > 25) {
               nombre = TextUtils.htmlEncode(nombre.substring(0, 25)) + "...<span style='font-size:70%'>(+"+ (nombre.length()-25) + ")</span>";
            } else {
               nombre = TextUtils.htmlEncode(nombre);
            }
            // Rows are numbered from 0 here. The hidden span campo_id_N carries the id that the
            // script reads back.
            contenidos = contenidos + "<tr><td onClick='cambiar_campo("+i+")' class='dato_off' id='campo_pre_"+i+"'>"+ nombre +"</td></tr><span id='campo_id_"+i+"' style='display:none'>"+ campo_id +"</span>";
         }
         String tabla_botones_online = cli.g.tabla_html_botones (p.c(), 0, botones, 5, 5.0, "");
         String icono = "<div align='center'><img src='graficos/qr.png' style='width:2.3em'></div><br>";
         
         contenidos = tabla_botones_online + "<br>" + icono + "<table align='center' style='width:100%' cellspacing='6' >"+ contenidos +"</table><br><br>";
         
         res.close();
         
         // Escribiendo el javascript
         dialogo_html = "DIALOGO:\n"+
            "<script id='javascript_dialogo'>\n"+
            "var campos = "+ nombres.size() +";\n"+
            "function dialogo_inicio() {\n"+
            "\tg_dialogo_abierto_cual = 'dialogo campo escoger';\n"+
            "\tdocument.getElementById('dialogo_varios').style.display = 'block';\n";
         if (p.pd.cliente.equals("Cliente local")) {
            // The local client also reports the open dialog to the Android side through
            // window.JsDevice.
            dialogo_html += "   \twindow.JsDevice.JsDialogo_normal_abierto('Abriendo dialogo', '"+ p.donde +"', g_dialogo_abierto_cual);\n";
         }
         // cambiar_campo first sets every row off, so the clicked row always ends on and is the
         // only one selected; dialogo_campo_escoger_ok then picks it up. caso goes through
         // js_texto because it sits inside single quotes in the script.
         dialogo_html += "}\n\n\n"+
            "function cambiar_campo(cual) {\n"+
            "\tfor (i=0; i<campos; i++) {\n"+
            "      \tdocument.getElementById('campo_pre_'+i).className = 'dato_off';\n"+
            "   }\n"+
            "   obj = document.getElementById('campo_pre_'+cual);\n"+
            "   if (obj.className == 'dato_on') {\n"+
            "      \tobj.className = 'dato_off';\n"+
            "   } else {\n"+
            "      \tobj.className = 'dato_on';\n"+
            "   }\n"+
            "\tdialogo_campo_escoger_ok();\n"+
            "}\n\n\n"+
            "function dialogo_campo_escoger_ok() {\n"+
            "   var mensaje = '';\n"+
            "   var caso = '"+ js_texto(caso) +"';\n"+
            "\tvar campo_escogido = false;\n"+
            "   for (i=0; i<campos; i++) {\n"+
            "      \tvar campo_id = document.getElementById('campo_id_'+i).innerHTML;\n"+
            "      \tif (document.getElementById('campo_pre_'+i).className == 'dato_on') {\n"+
            "   \t   \tmensaje = campo_id;\n"+
            "\t\t\tcampo_escogido = true;\n"+
            "       }\n"+
            "   }\n"+
            "\tif (campo_escogido) {\n"+
            "   \tfg_dialogos_cerrar(0, '"+ p.donde +"');\n"+
            "\t\tswitch(caso) {\n"+
            "\t\t\tcase 'Campo QR':\n"+
            "\t\t\t\tpeticion('Pantalla PDF ajustes.XXUIUXX.evento.==.*Pulsación OK.XXUIUXX.campo_qr.==.'+mensaje+'.XXUIUXX.donde.==."+ p.donde +"');"+
            "\t\t\t\tbreak;\n"+
            "\t\t}\n"+
            "\t}\n"+
            "}\n\n\n"+
            "</script>\n\n\n"+
            contenidos;
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false);
      }
      return dialogo_html;
   }
   
   
   // ===========================================
   // dialogo_campos_escoger
   // ===========================================
   String dialogo_campos_escoger(P p) {
      // Shows a dialog for choosing several fields of table tabla_id. campos_escogidos lists the
      // preselected ids as ";id;" entries, and an empty list marks every field. On OK the script
      // sends request peticion_sig with the variable name and the chosen ids as valor in the same
      // ";id1;id2;" form, so a result can be passed back in as campos_escogidos. The table id must
      // be registered in tablas, otherwise the result is "".
      String dialogo_html = "";
      p.donde("Campos (dialogo_campos_escoger)");
      Cli cli = Ser.cli[p.pd.cid];
      int cont;
      String sql, tabla_id;
      Cursor res;
      
      String caso = cli.g.valor(p.c(), "caso");
      tabla_id = cli.g.valor(p.c(), "tabla_id");
      String campos_escogidos = cli.g.valor(p.c(), "campos_escogidos");
      String variable = cli.g.valor(p.c(), "variable");
      String peticion_sig = cli.g.valor(p.c(), "peticion_sig");
      
      String log = "<u>ENTRANDO</u>. BD ID: "+ cli.bd_id_activa +". Tabla ID: "+ tabla_id +". Petición siguiente: "+ peticion_sig +". Campos escogidos: "+ campos_escogidos +". Archivos: "+cli.f_res.reg_archivos.size()+". "+ D.variables_debug(p.c());
      D.debug(p.ci(),"#diacampos", log);
      cli.pant.dialogo_normal_abierto_set(p.c(), true);
      
      try {
         // Botones de OK y cerrar
         ArrayList<String> botones = new ArrayList<String>();
         botones.add("<td valign='middle' class='boton b_azul' onClick='dialogo_campos_escoger_ok()'><table align='center'  style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/checkbox_on_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>OK</td></tr></table></td>\n\n");
         if (p.pd.cliente.equals("Cliente web")) {
            botones.add("<td valign='middle' class='boton b_negro' onClick='fg_dialogos_cerrar(0, \""+p.donde+"\")'><table align='center'  style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/delete_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>"+ cli.g.lg (p.c(), "cerrar") +"</td></tr></table></td>\n\n");
         }
         
         // Tabla registrada en la base de datos
         res = Ser.bd.sql_res(p.c(), "SELECT tabla_id FROM tablas WHERE (tabla_id='"+Ser.bd.BDst(p.c(), tabla_id)+"')");
         // The id from the request is replaced by the one stored in tablas, so the table name used
         // below comes from the database. An unknown id throws and is logged, and the dialog is
         // empty.
         String tabla_registrada = res.moveToFirst() ? res.getString(0) : null;
         res.close();
         if (tabla_registrada == null) {
            throw new IllegalArgumentException("Tabla ID: "+ tabla_id);
         }
         tabla_id = tabla_registrada;
         
         // Contenido
         sql = "SELECT * FROM tabla_"+tabla_id+"_des WHERE (presentador!='') AND (tipo!='') AND (usar='true') ORDER BY pos";
         res = Ser.bd.sql_res(p.c(), sql);
         String contenidos = "";
         String cual_clase;
         cont = 0;
         int todos_on = 1;
         String campo_id, campo_pre;
         String todos_on_off;
         while (res.moveToNext()) {
            cont++;
            campo_id = res.getString(res.getColumnIndex("campo_id"));
            campo_pre = res.getString(res.getColumnIndex("presentador"));
            if (campos_escogidos.equals("") || campos_escogidos.contains(";"+ campo_id +";")) {
               cual_clase = "dato_on";
               todos_on = 0;
            } else {
               cual_clase = "dato_off";
            }
            String log_campo = "<b>Cont:</b> "+ cont +". <b>Campo ID:</b> "+ campo_id +". <b>Campo presentador:</b> "+ campo_pre +". <b>Campos escogidos:</b> "+ campos_escogidos;
            D.debug(p.ci(), "#contenido #pdf1", log_campo);
            if (campo_pre.length() > 25) {
               campo_pre = TextUtils.htmlEncode(campo_pre.substring(0, 25)) + "...<span style='font-size:70%'>(+"+ (campo_pre.length()-25) + ")</span>";
            } else {
               campo_pre = TextUtils.htmlEncode(campo_pre);
            }
            // Rows are numbered from 1 here to match the script's 1-to-campos loops. The hidden
            // span is campo_i_N, unlike campo_id_N in the single-choice dialog.
            contenidos = contenidos + "<tr><td onClick='cambiar_campo("+cont+")' class='"+ cual_clase +"' id='campo_pre_"+cont+"'>"+ campo_pre +"</td></tr><span id='campo_i_"+cont+"' style='display:none'>"+ campo_id +"</span>";
         }
         
         if (todos_on == 1) {
            todos_on_off = "dato_on";
         } else {
            todos_on_off = "dato_off";
         }
         
         String tabla_botones_online = cli.g.tabla_html_botones (p.c(), 0, botones, 5, 5.0, "");
         contenidos = tabla_botones_online + "<br><table align='center' style='width:100%' cellspacing='6' ><tr><td id='campos_on_off' align='center' onClick='cambiar_campos_todos()' class='"+ todos_on_off +"'>"+ cli.g.lg (p.c(), "Todos") +"</td></tr><tr><td><font size='40%'>&nbsp;</font></td></tr>"+ contenidos + "</table><br><br>";
         
         res.close();
         
         // Escribiendo el javascript
         String ancho = " style='width:100%'";
         if (p.pd.cliente.equals("Cliente web")) {
            // In the web client the dialog width leaves room for the two side strips plus 4
            // percent; a strip width of 10 gives width='76%'.
            ancho = " width='"+ (100 - (Cli.cliente_web_ancho_franja_lateral*2) - 4) +"%'";
         }
         dialogo_html = "DIALOGO:\n"+
            "<script id='javascript_dialogo'>\n"+
            "var campos = "+ cont +";\n"+
            "function dialogo_inicio() {\n"+
            "\tg_dialogo_abierto_cual = 'dialogo campos escoger';\n"+
            "\tdocument.getElementById('dialogo_campos_escoger').style.display = 'block';\n";
         if (p.pd.cliente.equals("Cliente local")) {
            dialogo_html += "   \twindow.JsDevice.JsDialogo_normal_abierto('Abriendo dialogo', '"+ p.donde +"', g_dialogo_abierto_cual);\n";
         }
         dialogo_html += "}\n\n\n"+
            "function cambiar_campo(cual) {\n"+
            "   obj = document.getElementById('campo_pre_'+cual);\n"+
            "   if (obj.className == 'dato_on') {\n"+
            "      \tobj.className = 'dato_off';\n"+
            "   } else {\n"+
            "      \tobj.className = 'dato_on';\n"+
            "   }\n"+
            "\tvar todos_marcados = true;\n"+
            "\tvar todos_desmarcados = true;\n"+
            "   obj = document.getElementById('campos_on_off');\n"+
            "   for (i=1; i<=campos; i++) {\n"+
            "      \tif (document.getElementById('campo_pre_'+i).className == 'dato_on') {\n"+
            "\t\t\ttodos_desmarcados = false;\n"+
            "\t\t}\n"+
            "      \tif (document.getElementById('campo_pre_'+i).className == 'dato_off') {\n"+
            "\t\t\ttodos_marcados = false;\n"+
            "\t\t}\n"+
            "   }\n"+
            "\tif (todos_marcados) obj.className = 'dato_off';\n"+
            "\tif (todos_desmarcados) obj.className = 'dato_on';\n"+
            "}\n\n\n"+
            "function cambiar_campos_todos() {\n"+
            "   obj = document.getElementById('campos_on_off');\n"+
            "   if (obj.className == 'dato_on') {\n"+
            "      \tponer = 'dato_on';\n"+
            "      \tobj.className = 'dato_off';\n"+
            "   } else {\n"+
            "      \tponer = 'dato_off';\n"+
            "      \tobj.className = 'dato_on';\n"+
            "   }\n"+
            "   for (i=1; i<=campos; i++) {\n"+
            "      \tdocument.getElementById('campo_pre_'+i).className = poner;\n"+
            "   }\n"+
            "}\n\n\n"+
            "function dialogo_campos_escoger_ok() {\n"+
            "   var campos_si = ';';\n"+
            "   var caso = '"+ js_texto(caso) +"';\n"+
            "\tvar campos_escogidos = false;\n"+
            "   for (i=1; i<=campos; i++) {\n"+
            "      \tvar campo_i = document.getElementById('campo_i_'+i).innerHTML;\n"+
            "      \tif (document.getElementById('campo_pre_'+i).className == 'dato_on') {\n"+
            "          \tcampos_si += campo_i+';';\n"+
            "\t\t\tcampos_escogidos = true;\n"+
            "      \t}\n"+
            "   }\n"+
            "\tif (campos_escogidos) {\n"+
            "   \tfg_dialogos_cerrar(0, '"+ p.donde +"');\n"+
            "\t\tpeticion('"+ js_texto(peticion_sig) +".XXUIUXX.evento.==.*Pulsación OK.XXUIUXX.variable.==."+ js_texto(variable) +".XXUIUXX.valor.==.'+campos_si+'.XXUIUXX.donde.==."+ p.donde +"');"+
            "\t}\n"+
            "}\n\n\n"+
            "</script>\n\n\n"+
            "<div id='dialogo_campos_escoger' class='modal0'>\n"+
            "<table class='modal0-content'"+ ancho +"><tr><td>\n"+
            contenidos +
            "</td></tr></table>\n"+
            "</div>\n";
      } catch (Exception ex) {
         D.error_Exception(p.c(), ex, false);
      }
      return dialogo_html;
   }
   
   
   // Texto para una cadena JavaScript entre comillas dentro de <script>
   private static String js_texto(String s) {
      if (s == null) {
         return "";
      }
      StringBuilder sb = new StringBuilder();
      for (char ch : s.toCharArray()) {
         if (ch == '\\' || ch == '\'' || ch == '"') {
            sb.append('\\').append(ch);
         } else if (ch == '\n') {
            sb.append("\\n");
         } else if (ch == '\r') {
            sb.append("\\r");
         } else if (ch == '<' || ch == '>' || ch == '&') {
            sb.append(String.format("\\u%04x", (int) ch));
         } else {
            sb.append(ch);
         }
      }
      return sb.toString();
   }
   
   

	/**
	 * Builds the small menu dialog of a GPS field: an Editar row that asks for the normal edit
	 * dialog and a GPS row that asks for current coordinates. The field id is stored in
	 * Ser.gps_campo_id and also written into both requests. Clicking outside the table closes the
	 * dialog, while the table itself stops the click from propagating. The result starts with
	 * "DIALOGO:".
	 */
	String dialogo_campo_gps_editar(P processContext) {

		processContext.donde("Archivos (dialogo_campo_gps_editar)");
		Cli cli = Ser.cli[processContext.pd.cid];

		Ser.gps_campo_id = cli.g.valor(processContext.c(),"campo_id");
    String campo_pre = cli.g.valor(processContext.c(),"campo_pre");

		D.debug(processContext.ci(), "#gps", "Campo ID: "+Ser.gps_campo_id+". Campo pre: "+campo_pre);

		String resultado = "DIALOGO:\n<div id='dialogo_campo_gps_editar' class='modal0' onClick='fg_dialogos_cerrar(0, \""+processContext.donde+"\")'>\n"
		+ "<table onClick='fg_no_propagar_click(event)' cellpadding=13 cellspacing=0 class='modal0-content-mensaje' style='color:"+Ser.menu_color_letra+";background-color:"+Ser.menu_color_fondo+"'>"
		+ "<tr><td align='center'colspan=2><b>"+campo_pre+"</b></td></tr>\n"
		+ "<tr onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación icono lápiz CAMPO EDITAR TIPO GPS.XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+Ser.gps_campo_id+".XXUIUXX.campo_pre.==."+campo_pre+".XXUIUXX.donde.==."+processContext.donde+"\")' class='tr_boton'>"
		+ "<td align='right'><img src='graficos/lapiz_negro.png' style='width:1.2em'></td><td>"+cli.g.lg(processContext.c(),"Editar")+"</td></tr>\n"
		+ "<tr onClick='peticion(\"GPS. Coordenadas obtener.XXUIUXX.evento.==.*Pulsación botón GPS COORDENADAS OBTENER. <b>Campo:</b> "+Ser.gps_campo_id+".XXUIUXX.donde.==."+processContext.donde+"\")' class='tr_boton'>"
		+ "<td align='right'><img src='graficos/antena.png' style='width:1.4em'></td><td>GPS</td></tr>\n"
		+ "</table>"
		+ "</div>\n\n<script id='javascript_dialogo'>\n"
		+ "function dialogo_inicio() {\n"
		+ "	document.getElementById('dialogo_campo_gps_editar').style.display = 'block';\n"
		+ "	g_dialogo_abierto_cual = 'dialogo campo gps editar';\n";

		if (processContext.pd.cliente.equals("Cliente local")) {
			resultado += "   	window.JsDevice.JsDialogo_normal_abierto('Abriendo dialogo', '"+processContext.donde+"', g_dialogo_abierto_cual);\n";
		}

		resultado += "}\n\n\n</script>\n\n";

		return resultado;
  }


  /**
   * Formats an integer for display as the number, a space and the currency text from numero_moneda
   * in the format JSON, with "AMP" turned into "&". An empty format counts as "{}". 1500 with no
   * currency gives "1500 " with a trailing space, and a format that is not JSON leaves just
   * "1500".
   */
  static String entero_a_cadena(P processContext, long entero, String formato, String separador_miles) {

		processContext.donde("Campos (entero_a_cadena)");
		Cli cli = Ser.cli[processContext.pd.cid];

		String resultado = "";
		if (formato.equals("")) formato = "{}";
		resultado = entero+"";
		String moneda= "";

		try {
				JSONObject jso = new JSONObject(formato);
				cli.g.json(jso, "numero_decimales");
				moneda = cli.g.json(jso, "numero_moneda");
				if (!"".equals(moneda)) moneda = moneda.replace("AMP", "&");
				resultado += " "+moneda;
				D.debug(processContext.ci(), "#reca1" , "ENTRADA. Número: "+entero+". Moneda: "+moneda+". Formato JSON: "+jso+". Formato: "+formato+". Salida: "+resultado);
		} catch(Exception exception) { D.error_Exception(processContext.c(), exception, false); }

		return resultado;
	}


  /**
   * Validates a formula string built from the current terms and saves it when Formula.correcta
   * accepts it. A valid formula is written to the field's description row, the Hecho button is
   * shown, and Ser.boton_atras and Ser.boton_menu are set false. An invalid one hides Hecho and
   * sets both flags true. Either way the element formula is refreshed with the readable form
   * cadena_legible.
   */
  void formula(P processContext, String cadena) {

  	processContext.donde("Campos (formula)");
  	Cli cli = Ser.cli[processContext.pd.cid];

		Formula formula = new Formula();
		if (formula.correcta(processContext.c(), cli.editar_tabla_id, cadena)) {
			// The raw cadena is stored with single quotes doubled. formula.cadena_guardar appears
			// only in the log line.
			String sql = "UPDATE tabla_"+cli.editar_tabla_id+"_des SET formula='"+cadena.replace("'", "''")+"' WHERE (campo_id='"+literal_sql(cli.editar_campo_id)+"')";
			D.debug(processContext.ci(), "" , "Cadena correcta. <b>cadena:</b> "+cadena+". <b>f.cadena_guardar:</b> "+formula.cadena_guardar+". <b>f.cadena_legible:</b> "+formula.cadena_legible+". <b>SQL:</b> "+sql);
			Ser.bd.sql(processContext.c(), sql);
			AA.aa.jrun(processContext.c(), "fg_id_ver('boton_hecho', '"+processContext.donde+"');");
			Ser.boton_atras=false; Ser.boton_menu = false;
		} else {
			D.debug(processContext.ci(), "" , "Cadena incorrecta. <b>cadena:</b> "+cadena+". <b>f.cadena_guardar:</b> "+formula.cadena_guardar+". <b>f.cadena_legible:</b> "+formula.cadena_legible);
			AA.aa.jrun(processContext.c(), "fg_id_ocultar('boton_hecho');");
			Ser.boton_atras=true; Ser.boton_menu = true;
		}
		String formula_legible = formula.cadena_legible;
		AA.aa.jrun(processContext.c(), "fg_id_html(\"formula\", \""+formula_legible+"\")");

	}



	/**
	 * Builds the formula editor for a calculated field. The saved formula is loaded into
	 * cli.csv.formula, the term list that the JavascriptInterface methods append to and trim, and
	 * its readable form is shown. The keypad depends on the field type. Text-like fields get text
	 * input, concatenation and a select of text fields and text variables. entero and real fields
	 * get operators, parentheses, a number input and a select of numeric fields and all variables.
	 * Every button calls the Android interface window.JsCampos.
	 */
	String pantalla_campo_calculado_modificar_contenido(P processContext) {

  	processContext.donde("Campos (pantalla_calculado_modificar_contenido)");
  	Cli cli = Ser.cli[processContext.pd.cid];

		Campo campo = campo_datos(processContext.c(),cli.editar_tabla_id, cli.editar_campo_id);

		D.debug(processContext.ci(), "" , "<b>Campo ID:</b> "+cli.editar_campo_id+". <b>Campo presentador:</b> "+campo.presentador+". <b>Tabla ID:</b> "+cli.editar_tabla_id+". <b>Tipo:</b> "+campo.tipo);

		// valores_actuales first refreshes the chk* memo values of this field, as the other field
		// screens do.
		valores_actuales(processContext.c());

  	String resultado ="<script id='javascript_local'>\n"
  	+"var formula = '';\n"
		+"function inicio() {\thtml_cargado(0, '"+processContext.donde+"');}\n\n\n"
  	+"function clase_aqui(id, clase) {\tdocument.getElementById(id).className = clase;}\n\n\n"
		+"function formula_borrar() {\twindow.JsCampos.JsFormula_borrar();}\n\n\n"
		+"function formula_borrar_ultimo() {\twindow.JsCampos.JsFormula_borrar_ultimo();}\n\n\n"
  	+"function numero_entero() {\twindow.JsCampos.JsInput('entero');}\n\n\n"
  	+"function numero_real() {\twindow.JsCampos.JsInput('real');}\n\n\n"
  	+"function poner(que) {\twindow.JsCampos.JsFormula(que);}\n\n\n"
  	+"function poner_select() {\tvar obj = document.getElementById('variables');\tvar valor = obj.value;\tobj.selectedIndex = 0;\tponer(valor);}\n\n\n"
  	+"function texto() {\twindow.JsCampos.JsInput('texto');}\n\n\n"
  	+"</script>\n\n\n"
  	+cli.pant.cab(processContext.c(),cli.g.lg(processContext.c(),"Campo")+": <font color='#ffbc5e'>"+campo.presentador+"</font>", true)
  	+"<br><div align='center'>"+cli.g.lg(processContext.c(),"Tipo_campo")+": <span class='editable'>"+cli.g.lg(processContext.c(),campo.tipo)+"</span>&nbsp;&nbsp;</div>";


		// Traer la formula actual y ponerla en un array CSV
		String sql = "SELECT * FROM tabla_"+cli.editar_tabla_id+"_des WHERE (campo_id='"+literal_sql(cli.editar_campo_id)+"')";
		Cursor cursor = Ser.bd.sql_res(processContext.c(),sql);
		cursor.moveToFirst();
		String formula_actual = cursor.getString(cursor.getColumnIndex("formula"));
		D.debug(processContext.ci(), "" , "<b>Formula actual:</b> "+formula_actual);
		if (!"".equals(formula_actual)) {
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that the
			// interface methods can grow and shrink. An empty saved formula clears the existing
			// list instead, so terms from a previously edited field do not carry over.
			cli.csv.formula = new ArrayList<>(Arrays.asList(formula_actual.split(";")));
		} else {
			cli.csv.formula.clear();
		}
		cursor.close();

		Formula formula = new Formula();
		// correcta is called here only to fill cadena_legible for the display; its boolean result
		// is not used.
		formula.correcta(processContext.c(),cli.editar_tabla_id,formula_actual);
		resultado+="<br><table align='center' width='95%'><tr><td align='center'>"+campo.presentador+" = <span id='formula'>"+formula.cadena_legible+"</td></tr></table><br>";

		// Texto
		if ("area,email,checkbox,texto,telefono,ficheros,gps,web,select,url".contains(campo.tipo)) {
			// The text-type test is a substring test on the list. Text fields get ABC text input,
			// a "s||" concatenation term, delete-last and clear. Field options have values
			// "r"+campo_id, and variables have "v"+table,field,record, the form campos_calculados
			// looks up.
			resultado+= "<font size='+2'><table align='center' cellpadding='0'><tr><td><input type='button' value='ABC' onClick='texto()'></td><td><input type='button' onClick='poner(\"s||\")' value='+'></td><td><input type='button' value='<---' onClick='formula_borrar_ultimo()'></td><td><input type='button' value='C' onClick='formula_borrar()'></td></tr></table><br></font>";
			resultado+="<div align='center'><select id='variables' onChange='poner_select()'><option value=''></option>";
			boolean separador= false;
			sql = "SELECT * FROM tabla_"+cli.editar_tabla_id+"_des WHERE ((tipo='texto') OR (tipo='ficheros') OR (tipo='gps') OR (tipo='telefono')) AND (presentador!='') ORDER BY presentador";
			cursor = Ser.bd.sql_res(processContext.c(),sql);
			if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					resultado+= "<option value='r"+cursor.getString(cursor.getColumnIndex("campo_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
					separador=true;
				}
			}
			cursor.close();
			// For text fields only variables of tipo texto are offered, and the separator option
			// appears only when at least one field option came first.
			sql = "SELECT * FROM variables WHERE (tipo='texto') ORDER BY presentador";
			cursor = Ser.bd.sql_res(processContext.c(),sql);
			if (cursor.getCount()>0) {
				if (separador) resultado+= "<option value=''>----</option>";
				while (cursor.moveToNext()) {
					resultado+= "<option value='v"+cursor.getString(cursor.getColumnIndex("tabla_id"))+","+cursor.getString(cursor.getColumnIndex("campo_id"))+","+cursor.getString(cursor.getColumnIndex("reg_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
				}
			}
			cursor.close();
			resultado+="</select></div>\n";
		}

		// Numérico
		if (campo.tipo.equals("real")) {
			// Operators go in as s terms and parentheses as p terms. Entering ( 2 + 3 ) adds p(,
			// n2, s+, n3 and p), which campos_calculados turns into (2+3).
			resultado+= "<font size='+2'><table align='center' cellpadding='0'><tr><td><input type='button' onClick='poner(\"p(\")' value='('></td><td><input type='button' onClick='poner(\"s"+"+\")' value='+'></td><td><input type='button' onClick='poner(\"s-\")' value='-'></td><td><input type='button' onClick='poner(\"s*\")' value='*'></td><td><input type='button' onClick='poner(\"s/\")' value='/'></td><td><input type='button' onClick='poner(\"p)\")' value=')'></td></tr></table>"
			+"<table align='center' cellpadding='0'><tr><td><input type='button' value='123' onClick='numero_real()'></td><td><input type='button' value='<---' onClick='formula_borrar_ultimo()'></td><td><input type='button' value='C' onClick='formula_borrar()'></td></tr></table><br></font>";
			resultado+="<div align='center'><select id='variables' onChange='poner_select()'><option value=''></option>";
			boolean separador= false;
			sql = "SELECT * FROM tabla_"+cli.editar_tabla_id+"_des WHERE ((tipo='entero') OR (tipo='real')) AND (presentador!='') ORDER BY presentador";
			cursor = Ser.bd.sql_res(processContext.c(),sql);
			if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					resultado+= "<option value='r"+cursor.getString(cursor.getColumnIndex("campo_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
					separador=true;
				}
			}
			cursor.close();
			if (separador) resultado+= "<option value=''>----</option>";
			sql = "SELECT * FROM variables ORDER BY presentador";
			cursor = Ser.bd.sql_res(processContext.c(),sql);
			if (cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					resultado+= "<option value='v"+cursor.getString(cursor.getColumnIndex("tabla_id"))+","+cursor.getString(cursor.getColumnIndex("campo_id"))+","+cursor.getString(cursor.getColumnIndex("reg_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
				}
			}
			cursor.close();
			resultado+="</select></div>\n";
		}

		// Numérico y monedas
		if (campo.tipo.equals("entero")) {
				// The integer keypad matches the real one except that 123 asks for an integer
				// input.
				resultado+= "<font size='+2'><table align='center' cellpadding='0'><tr><td><input type='button' onClick='poner(\"p(\")' value='('></td><td><input type='button' onClick='poner(\"s"+"+\")' value='+'></td><td><input type='button' onClick='poner(\"s-\")' value='-'></td><td><input type='button' onClick='poner(\"s*\")' value='*'></td><td><input type='button' onClick='poner(\"s/\")' value='/'></td><td><input type='button' onClick='poner(\"p)\")' value=')'></td></tr></table>"
				+"<table align='center' cellpadding='0'><tr><td><input type='button' value='123' onClick='numero_entero()'></td><td><input type='button' value='<---' onClick='formula_borrar_ultimo()'></td><td><input type='button' value='C' onClick='formula_borrar()'></td></tr></table><br></font>";
				resultado+="<div align='center'><select id='variables' onChange='poner_select()'><option value=''></option>";
				boolean separador= false;
				sql = "SELECT * FROM tabla_"+cli.editar_tabla_id+"_des WHERE ((tipo='entero') OR (tipo='real')) AND (presentador!='') ORDER BY presentador";
				cursor = Ser.bd.sql_res(processContext.c(),sql);
				if (cursor.getCount()>0) {
					while (cursor.moveToNext()) {
						resultado+= "<option value='r"+cursor.getString(cursor.getColumnIndex("campo_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
						separador=true;
					}
				}
				cursor.close();
				if (separador) resultado+= "<option value=''>----</option>";
				sql = "SELECT * FROM variables ORDER BY presentador";
				cursor = Ser.bd.sql_res(processContext.c(),sql);
				if (cursor.getCount()>0) {
					while (cursor.moveToNext()) {
						resultado+= "<option value='v"+cursor.getString(cursor.getColumnIndex("tabla_id"))+","+cursor.getString(cursor.getColumnIndex("campo_id"))+","+cursor.getString(cursor.getColumnIndex("reg_id"))+"'>"+cursor.getString(cursor.getColumnIndex("presentador"))+"</option>";
					}
				}
				cursor.close();
				resultado+="</select></div>\n";
		}

		// The Hecho button is hidden at first. formula() shows it once a valid formula is saved,
		// and it sends Recalcular.
		resultado+= "<br><table align='center' id='boton_hecho' style='display:none'><tr><td class='boton b_azul' align='center' onClick='peticion(\"Recalcular.XXUIUXX.evento.==.*Pulsación botón Recalcular.XXUIUXX.donde.==."+processContext.donde+"\")'>"+cli.g.lg(processContext.c(),"Hecho")+"</td></tr></table>";
		return resultado;
	}


	/**
	 * Doubles single quotes for use inside an SQL string literal; null becomes the text "null".
	 * Unlike sql_texto, it adds no surrounding quotes.
	 */
	private static String literal_sql(Object valor) {
		return String.valueOf(valor).replace("'", "''");
	}


    /**
     * Builds the settings screen of one field. A value returned by the input dialog (variable
     * campo_alias, campo_nombre or valor_defecto) is applied first. A campo_id in the request
     * changes the field being edited, and the chk* memo values are reloaded before the options are
     * drawn. The type decides which sections appear: decimals, currency, date format, select
     * values, default value and suggestions. Errors are logged and the HTML built so far is
     * returned.
     */
    String pantalla_campo_ajustes(P p) {
        p.donde("Campos (pantalla_campo_ajustes)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.pantalla_actual = "Pantalla campo ajustes";
        String ret = "";
        try {
            String campo_id_in = cli.g.valor(p.c(), "campo_id");
            String variable = cli.g.valor(p.c(), "variable");
            String valor = cli.g.valor(p.c(), "valor");
            // The input dialogs name this screen as peticion_sig and return their value under the
            // variable name, so alias, rename and default changes arrive here and are saved before
            // the screen is built. Any alert these setters return is not added to this screen.
            if (!variable.equals("")) {
                D.debug(p.ci(), "#varin", "Variable: " + variable + ". Valor: " + valor);
                switch (variable) {
                    case "campo_alias":    campo_alias(p.c(), valor); break;
                    case "campo_nombre":   campo_renombrar(p.c(), valor); break;
                    case "valor_defecto":  campo_valor_por_defecto(p.c(), valor); break;
                }
            }
            // A new campo_id is taken only when one is sent; otherwise the field already in
            // cli.editar_campo_id is shown again.
            if (!"".equals(campo_id_in)) cli.editar_campo_id = campo_id_in;
            Campo cp_campo;
            cp_campo = campo_datos(p.c(), cli.editar_tabla_id, cli.editar_campo_id);
            // editar_campo_pre follows the stored name, so a rename done just above is already
            // reflected.
            cli.editar_campo_pre = cp_campo.presentador;
            D.debug(p.ci(), "#ajustes #varin", "<u>ENTRANDO</u>. <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo presentador:</b> " + cp_campo.presentador + ". <b>Campo tipo:</b> " + cp_campo.tipo + ". <b>Campo formato:</b> " + cp_campo.formato + ". <b>Campo formato JSON:</b> " + cp_campo.jsonFormato + ". <b>Tabla ID:</b> " + cli.editar_tabla_id);
            valores_actuales(p.c());
            // The header is only kept once it has been built completely
            String cabecera = "<script id='javascript_local'>" + "\n" + "function inicio() {" + "\n" + "\t" + "html_cargado(0, '" + p.donde + "');" + "\n" + Device.pantalla_scrollTo(p.c()) + "}" + "\n\n\n" + "function clase_aqui(id, clase) {" + "\n" + "\t" + "document.getElementById(id).className = clase;" + "\n" + "}" + "\n\n\n" + "function fecha_formato_select() {" + "\n" + "\t" + "var formato = document.getElementById('fecha_formato_select').value;" + "\n" + "\t" + "if (formato == '') return;" + "\n" + "\t" + "peticion('Fecha formato" + ".XXUIUXX." + "formato" + ".==." + "'+formato+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + ". function fecha_formato_select()');" + "\n" + "}" + "\n\n\n" + "function guardar_valores_select() {" + "\n" + "\t" + "sel_valores = document.getElementById('sel_valores').value;" + "\n" + "\t" + "peticion('Guardar valores select" + ".XXUIUXX." + "sel_valores" + ".==." + "'+sel_valores+'" + ".XXUIUXX." + "campo_id" + ".==." + cli.editar_campo_id + ".XXUIUXX." + "donde" + ".==." + p.donde + "');" + "\n" + "}" + "\n\n\n" + "function sug_select() {" + "\n" + "\t" + "var sug = document.getElementById('sugerencias').value;" + "\n" + "\t" + "var sug_tabla_id = document.getElementById('sugerencias_tabla_id').value;" + "\n" + "\t" + "var sug_campo_id = document.getElementById('sugerencias_campo_id').value;" + "\n" + "\t" + "peticion('Campo ajuste sugerencias" + ".XXUIUXX." + "sug" + ".==." + "'+sug+'" + ".XXUIUXX." + "sug_tabla_id" + ".==." + "'+sug_tabla_id+'" + ".XXUIUXX." + "sug_campo_id" + ".==." + "'+sug_campo_id+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + "');" + "\n" + "}" + "\n\n\n" + "</script>" + "\n\n\n";
            cabecera += cli.pant.cab(p.c(), cli.g.lg(p.c(), "Campo") + ": <font color='" + "#ffbc5e" + "'>" + cp_campo.presentador + "</font>", true);
            // The name pencil passes the current name as the dialog content, escaped with
            // cli.g.jsp. The alias pencil below sends no content, so its dialog opens empty.
            cabecera += "<br>" + "<div align='center' style='cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón LAPIZ CAMPO NOMBRE" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==." + "Pantalla campo ajustes" + ".XXUIUXX." + "presentador" + ".==." + cli.g.lg(p.c(), "Nuevo_nombre") + ".XXUIUXX." + "contenido" + ".==." + cli.g.jsp(cp_campo.presentador) + ".XXUIUXX." + "variable" + ".==." + "campo_nombre" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Nombre") + ": <span class='editable'>" + cp_campo.presentador + "</span>" + Ser.lapiz_icono + "</div><br>" + "\n";
            cabecera += "<div align='center' style='cursor:pointer' ";
            ret = cabecera;
            ret += "onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón LAPIZ CAMPO ALIAS</b>" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==." + "Pantalla campo ajustes" + ".XXUIUXX." + "presentador" + ".==." + cli.g.lg(p.c(), "Nuevo_nombre") + ".XXUIUXX." + "variable" + ".==." + "campo_alias" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'";
            ret += ">ID: <span class='editable'>" + cp_campo.alias + "</span>" + Ser.lapiz_icono + "</div><br>" + "\n";
            ret += "<div align='center' style='cursor:pointer' onClick='peticion(\"Pantalla campo tipo" + ".XXUIUXX." + "evento" + ".==." + "Pulsación icono lápiz CAMPO TIPO CAMBIO" + ".XXUIUXX." + "campo_tipo" + ".==." + cp_campo.tipo + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Tipo_campo") + ": <span class='editable'>" + cli.g.lg(p.c(), cp_campo.tipo) + "</span>&nbsp;&nbsp;" + Ser.lapiz_icono + "</div><br>";
            D.debug(p.ci(), "#ajustes", "<b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo presentador:</b> " + cp_campo.presentador + ". <b>Campo tipo:</b> " + cp_campo.tipo + ". <b>Tabla ID:</b> " + cli.editar_tabla_id);
            // Real fields get a decimal-count select with values 0 to 4, preselected from
            // numero_decimales in the format JSON. campos_decimales and real_a_cadena read that
            // same key.
            if (cp_campo.tipo.equals("real")) {
                Select_contructor_data datos = new Select_contructor_data();
                datos.icono = "decimales.png";
                datos.icono_size = 1.8f;
                datos.id = "campo_numero_decimales_select";
                datos.caso = "Campo ajustes";
                datos.peticion = "Select tratar";
                datos.valor_actual = cli.g.json(cp_campo.jsonFormato, "numero_decimales");
                datos.valores_posibles =  new String[]{"0", "1", "2", "3", "4"};
                ret += cli.g.select_constructor(p.c(), datos) + "<br>";
            }
            // Integer and real fields share the currency select. It is preselected from
            // numero_moneda, the key entero_a_cadena and real_a_cadena read.
            if (cp_campo.tipo.equals("entero") ||
                    cp_campo.tipo.equals("real")) {
                Select_contructor_data datos = new Select_contructor_data();
                datos.icono = "monedas.png";
                datos.icono_size = 1.7f;
                datos.id = "campo_numero_moneda_select";
                datos.caso = "Campo ajustes";
                datos.peticion = "Select tratar";
                datos.valor_actual = cli.g.json(cp_campo.jsonFormato, "numero_moneda");
                datos.valores_posibles = Ser.valores_monedas;
                ret += cli.g.select_constructor(p.c(), datos) + "<br>";
            }
            if (cp_campo.tipo.equals("fecha")) {
                D.debug(p.ci(), "#fechafor", "Formato fecha: " + cp_campo.formato);
                // A date field with no format yet shows the client's memo value
                // cf_formato_fecha_tipo as selected. The database is not changed by this.
                if (cp_campo.formato.equals("")) cp_campo.formato = cli.g.memo("cf_formato_fecha_tipo");
                String selected_formato_111 = "";
                String selected_formato_121 = "";
                String selected_formato_131 = "";
                String selected_formato_112 = "";
                String selected_formato_122 = "";
                String selected_formato_132 = "";
                String selected_formato_211 = "";
                String selected_formato_221 = "";
                String selected_formato_231 = "";
                String selected_formato_212 = "";
                String selected_formato_222 = "";
                String selected_formato_232 = "";
                String selected_formato_311 = "";
                String selected_formato_321 = "";
                String selected_formato_331 = "";
                String selected_formato_312 = "";
                String selected_formato_322 = "";
                String selected_formato_332 = "";
                // At most one option is marked selected: the one whose code equals formato. The
                // codes follow the three-digit scheme explained on the type-change screen.
                if (cp_campo.formato.equals("111")) selected_formato_111 = " selected";
                if (cp_campo.formato.equals("121")) selected_formato_121 = " selected";
                if (cp_campo.formato.equals("131")) selected_formato_131 = " selected";
                if (cp_campo.formato.equals("112")) selected_formato_112 = " selected";
                if (cp_campo.formato.equals("122")) selected_formato_122 = " selected";
                if (cp_campo.formato.equals("132")) selected_formato_132 = " selected";
                if (cp_campo.formato.equals("211")) selected_formato_211 = " selected";
                if (cp_campo.formato.equals("221")) selected_formato_221 = " selected";
                if (cp_campo.formato.equals("231")) selected_formato_231 = " selected";
                if (cp_campo.formato.equals("212")) selected_formato_212 = " selected";
                if (cp_campo.formato.equals("222")) selected_formato_222 = " selected";
                if (cp_campo.formato.equals("232")) selected_formato_232 = " selected";
                if (cp_campo.formato.equals("311")) selected_formato_311 = " selected";
                if (cp_campo.formato.equals("321")) selected_formato_321 = " selected";
                if (cp_campo.formato.equals("331")) selected_formato_331 = " selected";
                if (cp_campo.formato.equals("312")) selected_formato_312 = " selected";
                if (cp_campo.formato.equals("322")) selected_formato_322 = " selected";
                if (cp_campo.formato.equals("332")) selected_formato_332 = " selected";
                // The format selector is only added once it has been built completely
                String formato_html = "<table align='center'><tr><td>" + cli.g.lg(p.c(), "Formato") + ": ";
                formato_html += "<select id='fecha_formato_select' onChange='fecha_formato_select()'><option value=''>" + cli.g.lg(p.c(), "escoger") + "</option>" + "\n";
                formato_html += "<option value='111'" + selected_formato_111 + ">12-31-99 (>2000)</option>" + "\n";
                formato_html += "<option value='121'" + selected_formato_121 + ">12/31/99 (>2000)</option>" + "\n";
                formato_html += "<option value='131'" + selected_formato_131 + ">12.31.99 (>2000)</option>" + "\n";
                formato_html += "<option value=''></option>" + "\n";
                formato_html += "<option value='112'" + selected_formato_112 + ">12-31-2099</option>" + "\n";
                formato_html += "<option value='122'" + selected_formato_122 + ">12/31/2099</option>" + "\n";
                formato_html += "<option value='132'" + selected_formato_132 + ">12.31.2099</option>" + "\n";
                formato_html += "<option value=''></option>" + "\n";
                formato_html += "<option value='211'" + selected_formato_211 + ">31-12-99 (>2000)</option>" + "\n";
                formato_html += "<option value='221'" + selected_formato_221 + ">31/12/99 (>2000)</option>" + "\n";
                formato_html += "<option value='231'" + selected_formato_231 + ">31.12.99 (>2000)</option>" + "\n";
                formato_html += "<option value=''></option>" + "\n";
                formato_html += "<option value='212'" + selected_formato_212 + ">31-12-2099</option>" + "\n";
                formato_html += "<option value='222'" + selected_formato_222 + ">31/12/2099</option>" + "\n";
                formato_html += "<option value='232'" + selected_formato_232 + ">31.12.2099</option>" + "\n";
                formato_html += "<option value=''></option>" + "\n";
                formato_html += "<option value='311'" + selected_formato_311 + ">99-12-31 (>2000)</option>" + "\n";
                formato_html += "<option value='321'" + selected_formato_321 + ">99/12/31 (>2000)</option>" + "\n";
                formato_html += "<option value='331'" + selected_formato_331 + ">99.12.31 (>2000)</option>" + "\n";
                formato_html += "<option value=''></option>" + "\n";
                formato_html += "<option value='312'" + selected_formato_312 + ">2099-12-31</option>" + "\n";
                formato_html += "<option value='322'" + selected_formato_322 + ">2099/12/31</option>" + "\n";
                formato_html += "<option value='332'" + selected_formato_332 + ">2099.12.31</option>" + "\n";
                formato_html += "</select>";
                formato_html += "</td>" + "\n" +
                        "<td valign='middle' onClick='dialogo_mensaje_mostrar(\"" + cli.g.js_string(cli.g.lg(p.ci(), "Fecha_configuracion")) + "\")'" + ">&nbsp;&nbsp;<img src='graficos/help2.png' style='width:1.4em'></td></tr></table>" +
                        "<br><br>";
                ret += formato_html;
            }
            // Select fields show their varios list of comma-separated allowed values in a
            // textarea. Its Guardar button sends the list back as sel_valores.
            if (cp_campo.tipo.equals("select")) {
                String varios;
                // DatabaseUtils.sqlEscapeString wraps campo_id in single quotes and doubles any
                // inner ones.
                String sel_val = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id=" + DatabaseUtils.sqlEscapeString(cli.editar_campo_id) + ")";
                Cursor cursor = Ser.bd.sql_res(p.c(), sel_val);
                cursor.moveToFirst();
                varios = cursor.getString(cursor.getColumnIndex("varios"));
                cursor.close();
                ret += "<br><div align='center'>" + cli.g.lg(p.c(), "Select_valores") + ":<br><textarea id='sel_valores' rows='5' cols='30'>" + varios + "</textarea></div>" + "<table align='center'><tr>" + "<td valign='middle' class='boton_mini b_azul' onClick='guardar_valores_select()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/guardar.png' style='width:1.2em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + cli.g.lg(p.c(), "guardar") + "</td></tr></table></td>" + "</tr></table>\n" + "<br><br>";
            }
            // This is a substring test on the list, so fecha, gps, telefono and select fields get
            // no default-value line.
            if ("texto,ficheros,entero,real,url".contains(cp_campo.tipo)) {
                String defecto;
                String sel_def = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des WHERE (campo_id=" + DatabaseUtils.sqlEscapeString(cli.editar_campo_id) + ")";
                D.debug(p.ci(), "", "Buscando valor por defecto. <b>SQL:</b> " + sel_def);
                Cursor cursor = Ser.bd.sql_res(p.c(), sel_def);
                cursor.moveToFirst();
                defecto = cursor.getString(cursor.getColumnIndex("valor_defecto"));
                // The pencil opens the input dialog with the current default as content, and the
                // reply comes back here as variable valor_defecto. The visible text is the raw
                // column value.
                ret += "<div align='center' style='cursor:pointer' onClick='peticion(\"Dialogo input textarea mostrar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón LAPIZ VALOR DEFECTO" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "peticion_sig" + ".==." + "Pantalla campo ajustes" + ".XXUIUXX." + "presentador" + ".==." + cli.g.lg(p.c(), "Valor_defecto") + ".XXUIUXX." + "contenido" + ".==." + cli.g.jsp(defecto) + ".XXUIUXX." + "variable" + ".==." + "valor_defecto" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'>" + cli.g.lg(p.c(), "Valor_defecto") + ": " + Ser.lapiz_icono + "<br><span class='editable'>" + cursor.getString(cursor.getColumnIndex("valor_defecto")) + "</span></div><br>" + "\n";

            }
            // Suggestions are shown only for texto fields. When neither the suggestion table nor
            // the suggestion field can be found, both names being empty, suggestions are reset to
            // this field of this table, in the database and in the client values, and sug is
            // written as 'true'.
            if ("texto".contains(cp_campo.tipo)) {
                cli.sug_mostrar = cp_campo.sugerencias;
                cli.sug_tabla_id = cp_campo.tabla_sug;
                cli.sug_campo_id = cp_campo.campo_sug;
                if (cli.sug_tabla_id.equals("")) cli.sug_tabla_id = cli.editar_tabla_id;
                if (cli.sug_campo_id.equals("")) cli.sug_campo_id = cli.editar_campo_id;
                String tablas_de_sugerencias = cli.tb.tabla_datos(p.c(), cli.sug_tabla_id).presentador;
                Campo datos_campo = campo_datos(p.c(), cli.sug_tabla_id, cli.sug_campo_id);
                D.debug(p.ci(), "#sugquitar #yo", "<b>Sugerencias mostrar:</b> " + cli.sug_mostrar + ". <b>Sugerencias desde la tabla ID:</b> " + cli.sug_tabla_id + " (" + tablas_de_sugerencias + "). <b>Sugerencias desde el campo ID:</b> " + cli.sug_campo_id + " (" + datos_campo.presentador + ")");
                if (tablas_de_sugerencias.equals("") && datos_campo.presentador.equals("")) {
                    D.debug(p.ci(), "", "Poniendo los valores por defecto. ");
                    cli.sug_tabla_id = cli.editar_tabla_id;
                    String sql_up = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET sug='true', sug_tabla=" + DatabaseUtils.sqlEscapeString(cli.editar_tabla_id) + ", sug_campo=" + DatabaseUtils.sqlEscapeString(cli.editar_campo_id) + " WHERE (campo_id=" + DatabaseUtils.sqlEscapeString(cli.editar_campo_id) + ")";
                    D.debug(p.ci(), "#suger", "<b>SQL:</b> " + sql_up);
                    Ser.bd.sql(p.c(), sql_up);
                    cli.sug_campo_id = cli.editar_campo_id;
                }
                D.debug(p.ci(), "#sugquitar", "<b>Sugerencias mostrar:</b> " + cli.sug_mostrar + ". <b>Sugerencias desde la tabla ID:</b> " + cli.sug_tabla_id + ". <b>Sugerencias desde la tabla presentador:</b> " + tablas_de_sugerencias + ". <b>Sugerencias desde el campo ID:</b> " + cli.sug_campo_id + ". <b>Sugerencias desde el campo presentador:</b> " + datos_campo.presentador);
                String tablas = "";
                String selected = "";
                String sql_tablas = "SELECT * FROM tablas";
                Cursor cursor = Ser.bd.sql_res(p.c(), sql_tablas);
                while (cursor.moveToNext()) {
                    selected = "";
                    // Every table registered in tablas is offered, and the one matching
                    // cli.sug_tabla_id is selected.
                    if (cli.sug_tabla_id.equals(cursor.getString(cursor.getColumnIndex("tabla_id")))) selected = " selected";
                    tablas += "<option value='" + cursor.getString(cursor.getColumnIndex("tabla_id")) + "'" + selected + ">" + cursor.getString(cursor.getColumnIndex("presentador")) + "</option>" + "\n";
                }
                cursor.close();
                String campos = "";
                // The field select lists the active fields of the suggestion table, not of the
                // table being edited.
                sql_tablas = "SELECT * FROM tabla_" + cli.sug_tabla_id + "_des WHERE (usar='true')";
                cursor = Ser.bd.sql_res(p.c(), sql_tablas);
                while (cursor.moveToNext()) {
                    selected = "";
                    if (cli.sug_campo_id.equals(cursor.getString(cursor.getColumnIndex("campo_id")))) selected = " selected";
                    campos += "<option value='" + cursor.getString(cursor.getColumnIndex("campo_id")) + "'" + selected + ">" + cursor.getString(cursor.getColumnIndex("presentador")) + "</option>" + "\n";
                }
                cursor.close();
                String sug_true = "";
                String sug_false = "";
                String display_false = "";
                // With suggestions off the table and field selects are still drawn, but hidden;
                // with any value other than "true" or "false" neither option is preselected.
                if (cli.sug_mostrar.equals("true")) sug_true = " selected";
                if (cli.sug_mostrar.equals("false")) {
                    sug_false = " selected";
                    display_false = " style='display:none'";
                }
                ret += "<hr><br>" + "<div align='center'>" + cli.g.lg(p.c(), "Sugerencias") + ":&nbsp;<select id='sugerencias' onChange='sug_select()'>" + "<option value='true'" + sug_true + ">" + cli.g.lg(p.c(), "si") + "</option>" + "\n" + "<option value='false'" + sug_false + ">" + cli.g.lg(p.c(), "no") + "</option>" + "\n" + "</select>" + "\n" + "</div>" + "<br>" + "\n" + "<div id='sug_si'" + display_false + ">" + "\n" + "<div align='center'>" + cli.g.lg(p.c(), "Desde") + "</div>" + "<br>" + "\n" + "<div align='center'>" + "\n" + cli.g.lg(p.c(), "tabla") + ": <select id='sugerencias_tabla_id' onChange='sug_select()'>" + "\n" + tablas + "</select>" + "\n" + "</div>" + "<br>" + "\n" + "<div align='center'>" + "\n" + cli.g.lg(p.c(), "Campo") + ": <select id='sugerencias_campo_id' onChange='sug_select()'>" + "\n" + campos + "</select>" + "<br><br>" + "\n" + "</div>" + "\n" + "</div>" + "<hr><br>";
            }
            ArrayList<String> botones = new ArrayList<>();
            String onClick = " onClick='peticion(\"Campo borrar" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón CAMPO BORRAR" + ".XXUIUXX." + "proCorto" + ".==." + "true" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'";
            String texto = "<td valign='middle' class='boton b_negro'" + onClick + "><table align='center' style='width:100%'><tr><td align='center' style='width:1.4em'><img src='graficos/delete_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Campo_borrar") + "</td></tr></table></td>";
            botones.add(texto);
            // The Copiar button appears only when more than one active field has this type. The
            // count includes the field itself, so at least one other target exists.
            // pantalla_copiar_pegar applies the same test.
            if (cli.tb.tabla_nu_resultados(p.c(), cli.bd_id_trabajo, "tabla_" + cli.editar_tabla_id + "_des", "(usar='true') AND (tipo='" + cp_campo.tipo + "')", "") > 1) {
                onClick = " onClick='peticion(\"Pantalla campo copiar y pegar" + ".XXUIUXX." + "evento" + ".==." + "Pulsación COPIAR" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'";
                texto = "<td valign='middle' class='boton b_azul'" + onClick + "><table align='center' style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/copiar_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Copiar") + "</td></tr></table></td>";
                botones.add(texto);
            }
            onClick = " onClick='peticion(\"Campo modificar contenido" + ".XXUIUXX." + "evento" + ".==." + "Pulsación botón CAMPO MODIFICAR CONTENIDO" + ".XXUIUXX." + "donde" + ".==." + p.donde + "\")'";
            texto = "<td valign='middle' class='boton b_azul'" + onClick + "><table align='center' style='width:100%'><tr><td align='center' style='width:1.6em'><img src='graficos/lapiz2.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Modificar_contenido") + "</td></tr></table></td>";
            botones.add(texto);
            ret += cli.g.tabla_html_botones(p.c(), 90, botones, cli.g.tabla_columnas(p.c()), 5.0, "Menu");
            ret += "<br><hr><br><div align='center'><b>" + cli.g.lg(p.c(), "Opciones") + ":</b></div>";
            ArrayList<String> botones_opciones = new ArrayList<>();
            // Each toggle appears only for the types in its list, which are the same lists as the
            // CAMPOS_OP_* constants. Each reads the memo value valores_actuales loaded above.
            if ("texto,real,entero,ficheros,telefono,select,url".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "Buscar", "chkBuscar"));
            }
            if ("texto,checkbox,ficheros,real,entero,gps,fecha,telefono,select,url".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "Listado", "chkListado"));
            }
            if ("texto,checkbox,real,entero,ficheros,telefono,gps,fecha,select,url".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "Registro", "chkRegistro"));
            }
            if ("texto,real,entero,fecha,ficheros,gps,telefono,select".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "nuevaLinea", "chkNueva_linea"));
            }
            if ("texto,real,entero,fecha,ficheros,gps,telefono,select,url".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "Editable", "chkEditable"));
            }
            if ("entero".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "siguiente", "chkSiguiente"));
            }
            if ("texto,real,entero,ficheros,gps,telefono,url".contains(cp_campo.tipo)) {
                botones_opciones.add(campo_opcion(p.c(), "calculado", "chkCalculado"));
            }
            ret += cli.g.tabla_html_botones(p.c(), 85, botones_opciones, 1, 5.0, "Opciones campo") + "<br><br>";
            return ret;
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
            return ret;
        }
    }

	
	// AÑADIR UN CAMPO A LA TABLA DE DATOS
	String pantalla_campo_anadir(P p) { p.donde("Campos (pantalla_campo_anadir)");
		
		// Builds the add-field form: a name input, a type select and a values textarea that only
		// the select type shows. The two buttons call campo_anadir(0) or campo_anadir(1), and
		// campo_anadir uses that modo to decide which screen follows.
		String codigo_html = "";
		Cli cli = Ser.cli[p.pd.cid];
		
		try {
			D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>editar_tabla_id:</b> " + cli.editar_tabla_id + ". <b>Operación:</b> " + cli.operaciones.operacion);
			
			// Requests to peticion() are one string: key and value joined by ".==.", pairs by
			// ".XXUIUXX.". Field values are inserted into it as typed. An empty name only
			// refocuses the input and sends nothing.
			codigo_html = "<script id='javascript_local'>" + "\n" +
						"function inicio() {" + "\n" +
						"	html_cargado(0, '" + p.donde + "');" + "\n" +
						"	document.getElementById('campo_pre').focus();" + "\n" +
						"}" + "\n\n\n" +
						"function campo_anadir(modo) {" + "\n" +
						"	obj = document.getElementById('campo_pre');" + "\n" +
						"	presentador = obj.value;" + "\n";
			// Only the web client gets the name URL-encoded before it goes into the request
			// string.
			if( p.pd.cliente.equals("Cliente web") ) codigo_html = codigo_html +
						"	presentador = encodeURI(presentador);" + "\n";
			codigo_html = codigo_html +
						"	tipo = document.getElementById('campo_tipo').value;" + "\n" +
						"	sel_valores = document.getElementById('sel_valores').value;" + "\n" +
						"	if (presentador != '') {" + "\n" +
						"		peticion('Campo anadir.XXUIUXX.evento.==.*Pulsación botón CAMPO AÑADIR.XXUIUXX.presentador.==.'+presentador+'.XXUIUXX.modo.==.'+modo+'.XXUIUXX.tipo.==.'+tipo+'.XXUIUXX.sel_valores.==.'+sel_valores+'.XXUIUXX.donde.==." + p.donde + "');" + "\n" +
						"	} else {" +
						"		obj.focus();" + "\n" +
						"	}" + "\n" +
						"}" + "\n\n\n" +
						"function campo_tipo_mirar() {" + "\n" +
						"	if (document.getElementById('campo_tipo').value == 'select') {" + "\n" +
						"		fg_id_ver('select_valores', '" + p.donde + ". campo_tipo_mirar');" + "\n" +
						"	} else {" + "\n" +
						"		fg_id_ocultar('select_valores');" + "\n" +
						"	}" + "\n" +
						"}" + "\n\n\n" +
						"</script>" + "\n\n\n" +
						
						cli.pant.cab(p.c(), cli.g.lg(p.c(), "Anadir_campo"), true) + 
				
						"<br>" + "\n" +
						"<table align='center'><tr>" + "\n" +
						"<td>" + cli.g.lg(p.c(), "Nombre") + ": </td>" + "\n" +
						"<td><input id='campo_pre' type='text' size='11' class='input_bonito'></td>" + "\n" +
						"</tr><tr>" + "\n" +
						"<td>" + cli.g.lg(p.c(), "Tipo_campo") + ": </td>" + 
						"<td><select id='campo_tipo' onChange='campo_tipo_mirar()'>" + "\n" +
						"<option value='texto'>" + cli.g.lg(p.c(), "texto") + "</option>" + "\n" +
						"<option value='entero'>" + cli.g.lg(p.c(), "entero") + "</option>" + "\n" +
						"<option value='real'>" + cli.g.lg(p.c(), "real") + "</option>\n" +
						"<option value='fecha'>" + cli.g.lg(p.c(), "fecha") + "</option>\n" +
						"<option value='ficheros'>" + cli.g.lg(p.c(), "archivos") + "</option>\n" +
						"<option value='gps'>" + cli.g.lg(p.c(), "gps") + "</option>\n" +
						"<option value='telefono'>" + cli.g.lg(p.c(), "telefono") + "</option>\n" +
						"<option value='url'>URL</option>\n" +
						"<option value='select'>" + cli.g.lg(p.c(), "select") + "</option>\n" +
						"</select>" + "\n" +
						"</td></tr>" +
						"<tr id='select_valores' style='display:none'><td>" + cli.g.lg(p.c(), "Select_valores") + ": </td><td><textarea id='sel_valores' rows='5'></textarea></td></tr></table><br><br>";
			
			// The first button sends modo 0, after which campo_anadir shows the field list.
			codigo_html = codigo_html +
						"<table align='center'><tr>" + "\n" +
						"<td valign='middle' class='boton b_azul' onClick='campo_anadir(0)'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/plus_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Anadir_campo") + "</td></tr></table></td></tr></table>";
			
			// The second button sends modo 1 instead of 0; everything else in the request is the
			// same as the first button.
			codigo_html = codigo_html +
						"<br><table align='center'><tr>" + "\n" + 
						"<td valign='middle' class='boton b_azul' onClick='campo_anadir(1)'><table align='center'><tr><td align='center' style='width:1.3em'><img src='graficos/plus_blanco.png' style='width:1.1em'></td><td align='center' style='width:1.3em'><img src='graficos/comenzar_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Anadir_otro_campo") + "</td></tr></table></td></tr></table>";
		} catch (Exception e) {
			// On any exception the error is logged and whatever HTML was built up to that point is
			// returned, possibly an empty string.
			D.error_Exception(p.c(), e, false);
		}
		
		return codigo_html;
	}
	
	
	// PANTALLA PARA VACIAR EL CONTENIDO DE UN CAMPO
	String pantalla_campo_modificar_contenido(P p) { p.donde("Campos (pantalla_campo_modificar_contenido)");
		
		// Shows the Campo_vaciar button for the field in cli.editar_campo_id. Its request, "Campo
		// vaciar", reaches campo_vaciar, which asks for confirmation on its first call before
		// emptying the column.
		String codigo_html="";
		
		Cli cli = Ser.cli[p.pd.cid];
		
		D.debug(p.ci(), "", "<u>ENTRANDO</u>");
		
		// The name shown in the header is HTML-encoded before it is put into the page.
		Campo campo = campo_datos(p.c(), cli.editar_tabla_id, cli.editar_campo_id); String presentador = campo.presentador; String tipo = campo.tipo;
		D.debug(p.ci(), "", "<b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo presentador:</b> " + presentador + ". <b>Tabla ID:</b> " + cli.editar_tabla_id + ". <b>Tipo:</b> " + tipo);
		
		// valores_actuales also runs here, refreshing the chk* memos that
		// pantalla_campo_modificar_contenido_pre used to choose this screen.
		valores_actuales(p.c());
		
		// inicio() only reports the page as loaded; this screen has no input to focus.
		codigo_html = 	
			"<script id='javascript_local'>" + "\n" +
			"function inicio() {" +
			"	html_cargado(0, '" + p.donde + "');" +
			"}" + "\n\n\n" +
			"function clase_aqui(id, clase) {" +
			"	document.getElementById(id).className = clase;" +
			"}" + "\n\n\n" +
			"</script>" +
			
			cli.pant.cab(p.c(), cli.g.lg(p.c(), "Campo") + ": <font color='#ffbc5e'>" + TextUtils.htmlEncode(presentador) + "</font>", true);
		
		// The empty-field request carries proCorto=true along with the event and origin.
		codigo_html = codigo_html +	
			"<br><table align='center' width='60%'><tr>" +
				"<td valign='middle' class='boton b_negro' onClick='peticion(\"Campo vaciar.XXUIUXX.evento.==.*Pulsación botón <b>SI</b> CONFIRMAR CAMPO VACIAR.XXUIUXX.proCorto.==.true.XXUIUXX.donde.==." + p.donde + "\")'><table align='center' style='width:100%'><tr><td align='center' style='width:1.5em'><img src='graficos/escoba.png' style='width:1.5em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Campo_vaciar") + "</td></tr></table></td></tr></table>" +
				"<br>";
		
		
		return codigo_html;
	}
	
	// PANTALLA PREVIA A ELEGIR SI SE MODIFICA NORMAL O SI SE TRATA DE UN CAMPO CALCULADO
	String pantalla_campo_modificar_contenido_pre(P p) { p.donde("Campos (pantalla_campo_modificar_contenido_pre)");
	
		String codigo_html="";
		
		Cli cli = Ser.cli[p.pd.cid];
		
		// Any stored value other than exactly "false" opens the calculated-field screen. With
		// nothing stored, the default "false" gives the normal screen.
		String input_calculado = cli.g.memo("chkCalculado", "false");
		
		if (input_calculado.equals("false")) {
			codigo_html = pantalla_campo_modificar_contenido(p.c());
		} else {
			codigo_html = pantalla_campo_calculado_modificar_contenido(p.c());
		}
		
		return codigo_html;
	}
	
	
	// MODIFICAR PARÁMETROS DE CAMBIADO DE TIPO EN CAMPO
	String pantalla_campo_tipo_cambiar(P p) { p.donde("Campos (pantalla_campo_tipo_cambiar)");
		
		// Builds the type-change screen for the field in cli.editar_campo_id. Text fields may move
		// to any other type, and every other listed type may only move back to texto. Cambiar,
		// cancel and the defective-records button sit in spans that campo_tipo_cambiar's scripts
		// hide and show, and the mensajes div receives its progress text.
		String codigo_html="";
		
		Cli cli = Ser.cli[p.pd.cid];
		
		Campo campo = campo_datos(p.c(), cli.editar_tabla_id, cli.editar_campo_id); String presentador = campo.presentador; String tipo = campo.tipo;
		D.debug(p.ci(), "#tipo", "<u>ENTRANDO</u>. <b>Campo tipo:</b> " + tipo);
		
		// accion() sends nothing unless a new type is chosen and, for 'fecha', a format too. It
		// then hides the Cambiar button so the change cannot be sent twice from this screen, and
		// shows the cancel button.
		codigo_html = 	
			"<script id='javascript_local'>" + "\n" +
			"function inicio() {" +
			"	html_cargado(0, '" + p.donde + "');" +
			"}" + "\n\n\n" +
			"function accion() {" +
			"	var continuar = true;" +
			"	var campo_tipo_nuevo = document.getElementById('campo_tipo_nuevo').value;" +
			"	var fecha_formato = document.getElementById('fecha_formato').value;" +
			"	if ((campo_tipo_nuevo == 'fecha') && (fecha_formato == '')) continuar = false;" +
			"	if (campo_tipo_nuevo == '') continuar = false;" +
			"	if (continuar) {" +
			"		fg_id_ocultar('boton_cambiar');" +
			"		peticion('Campo tipo cambiar.XXUIUXX.campo_tipo_nuevo.==.'+campo_tipo_nuevo+'.XXUIUXX.fecha_formato.==.'+fecha_formato+'.XXUIUXX.evento.==.*Pulsación botón CAMBIAR TIPO DEL CAMPO.XXUIUXX.donde.==." + p.donde + "');" + "\n" +
			"		fg_id_ver('boton_cancelar', '" + p.donde + ". accion');" +
			"	}" +
			"}" + "\n\n\n" +
			"function tema_fecha() {" +
			"	var campo_tipo_nuevo = document.getElementById('campo_tipo_nuevo').value;" +
			"	if (campo_tipo_nuevo == 'fecha') {" +
			"		fg_id_ver('fecha_select', '" + p.donde + ". tema_fecha');" +
			"	} else {" +
			"		fg_id_ocultar('fecha_select');" +
			"	}" +
			"}" + "\n\n\n" +
			"</script>" + "\n\n\n" +
			
			
			cli.pant.cab(p.c(), cli.g.lg(p.c(), "Cambiar_campo_tipo"), true) + 
			"<br>" +
			"<div align='center'>" + cli.g.lg(p.c(), "Nombre") + ": <font class='editable'>" + TextUtils.htmlEncode(presentador) + "</font></div><br>" +
			"<div align='center'>" + cli.g.lg(p.c(), "Tipo_campo") + ": <font class='editable'>" + cli.g.lg(p.c(), tipo) + "</font></div><br>" +
			"<div align='center'>" + cli.g.lg(p.c(), "Tipo_campo_nuevo") + ":</div>" +
			"";
		
		if (tipo.equals("texto")) {
			// Each fecha_formato code follows its label. The first digit is the order (1
			// month-day-year, 2 day-month-year, 3 year-month-day), the second is the separator (1
			// '-', 2 '/', 3 '.'), and the third is the year width (1 two digits, 2 four). For
			// example, 222 is 31/12/2099. The blank options are spacers, and picking one leaves
			// fecha_formato empty, which accion() rejects for 'fecha'.
			codigo_html +=
			"<div align='center'>" +
			"<select id='campo_tipo_nuevo' onChange='tema_fecha()'>" +
			"<option value=''></option>\n" +
			"<option value='entero'>" + cli.g.lg(p.c(), "entero") + "</option>\n" +
			"<option value='real'>" + cli.g.lg(p.c(), "real") + "</option>\n" +
			"<option value='ficheros'>" + cli.g.lg(p.c(), "archivos") + "</option>\n" +
			"<option value='gps'>" + cli.g.lg(p.c(), "gps") + "</option>\n" +
			"<option value='telefono'>" + cli.g.lg(p.c(), "telefono") + "</option>\n" +
			"<option value='fecha'>" + cli.g.lg(p.c(), "fecha") + "</option>\n" +
			"<option value='select'>" + cli.g.lg(p.c(), "select") + "</option>\n" +
			"<option value='url'>URL</option>\n" +
			"</select>\n" +
			"<br><span id='fecha_select' style='display:none'><br>" +
				cli.g.lg(p.c(), "Formato") + "<br><select id='fecha_formato'>" +
				"<option value=''>" + cli.g.lg(p.c(), "escoger") + "</option>\n" +
				"<option value='111'>12-31-99 (>2000)</option>\n" +
				"<option value='121'>12/31/99 (>2000)</option>\n" +
				"<option value='131'>12.31.99 (>2000)</option>\n" +
				"<option value=''></option>\n" +
				"<option value='112'>12-31-2099</option>\n" +
				"<option value='122'>12/31/2099</option>\n" +
				"<option value='132'>12.31.2099</option>\n" +
				"<option value=''></option>\n" +
				"<option value='211'>31-12-99 (>2000)</option>\n" +
				"<option value='221'>31/12/99 (>2000)</option>\n" +
				"<option value='231'>31.12.99 (>2000)</option>\n" +
				"<option value=''></option>\n" +
				"<option value='212'>31-12-2099</option>\n" +
				"<option value='222'>31/12/2099</option>\n" +
				"<option value='232'>31.12.2099</option>\n" +
				"<option value=''></option>\n" +
				"<option value='311'>99-12-31 (>2000)</option>\n" +
				"<option value='321'>99/12/31 (>2000)</option>\n" +
				"<option value='331'>99.12.31 (>2000)</option>\n" +
				"<option value=''></option>\n" +
				"<option value='312'>2099-12-31</option>\n" +
				"<option value='322'>2099/12/31</option>\n" +
				"<option value='332'>2099.12.31</option>\n" +
				"</select>\n" +
			"</span>" +
			"</div>\n" +
			"";
		}
		// contains() is a substring test on this comma list, so the two branches are exclusive
		// only because "texto" is not part of it. A non-text field can only go back to texto. The
		// hidden, empty fecha_formato select is still emitted so that accion() can always read its
		// value.
		if ("real,entero,fecha,ficheros,gps,select,telefono,url".contains(tipo)) {
			codigo_html +=
			"<div align='center'>" +
			"<select id='campo_tipo_nuevo'>" +
				"<option value='texto'>" + cli.g.lg(p.c(), "texto") + "</option>\n" +
			"</select>&nbsp;\n" +
			"<img align='absmiddle' onClick='dialogo_mensaje_mostrar(\"" + cli.g.js_string(cli.g.lg(p.c(), "Ayuda_campo_tipo_cambio")) + "\")' src='graficos/help2.png' style='width:2em'>" +
			
			"<select id='fecha_formato' style='display:none'>" +
				"<option value=''></option>\n" +
			"</select>\n" +
			"</div>\n" +
			"";
		}
			
		codigo_html +=
			"<br><span id='boton_cambiar'><br><table align='center'>" +
				"<tr><td valign='middle' class='boton b_azul' onClick='accion()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/cambiar_blanco.png' style='width:1.3em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Cambiar") + "</td></tr></table></td></tr>" +
			"</table><br></span>" +
			
			"<span id='boton_cancelar' style='display:none'><br><table align='center'>" +
				"<tr><td valign='middle' class='boton b_azul' onClick='fg_cancelar()'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/borrar2.png' style='width:1.3em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "cancelar") + "</td></tr></table></td></tr>" +
			"</table><br></span>" +
			
			"<span id='boton_defectuosos' style='display:none'><br><table align='center' cellspacing='15'>" +
				"<tr><td valign='middle' class='boton b_azul' onClick='peticion(\"Resultados: Ver.XXUIUXX.evento.==.Pulsación botón REGISTROS CON PROBLEMAS.XXUIUXX.bd_id.==." + cli.bd_id_trabajo + ".XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.condicion.==." + cli.g.url_codificar("sys_eti='error'") + ".XXUIUXX.donde.==." + p.donde + "\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/botiquin.png' style='width:2.2em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Registros_no_conversion") + "</td></tr></table></td></tr>" +
			"</table></span>" +
			"<br><div id='mensajes' align='center'></div>" +
			"";
		
		return codigo_html;
	}
	
	/**
	 * Lists the active fields of the table in cli.editar_tabla_id, each with its flags and a move
	 * select, under an Añadir campo button. Clicking a name opens the settings screen for that
	 * field, and picking a position sends "Campo mover". The page is recorded as the client's
	 * current screen before it is built.
	 */
	String pantalla_campos_listado(P p) { p.donde("Campos (pantalla_campos_listado)");
	
		String codigo_html = "";
		
		Cli cli = Ser.cli[p.pd.cid];
		// Records which screen this client is on before the page is built.
		cli.pantalla_actual = "Pantalla campos listado";
		
		Cursor rsCam;
		String campo_id;
		String presentador;
		String sql;
		int i;
		
		D.debug(p.ci(), "", "<u>ENTRANDO</u>" + cli.var_debug(p.c()));
		
		presentador = cli.tb.tabla_datos(p.c(), cli.editar_tabla_id).presentador;
		codigo_html = cli.pant.cab(p.c(), cli.g.lg(p.c(), "tabla") + ": <span style='color:#ffbc5e;font-size:1em'>" + TextUtils.htmlEncode(presentador) + "</span>", true);
		
		// FUNCIONES JAVASCRIPT
		codigo_html = codigo_html +
			"<script id='javascript_local'>" + "\n" +
			"function inicio() {" + "\n" +
			"	html_cargado(0, '" + p.donde + "');" + "\n" +
			Device.pantalla_scrollTo(p.c()) +
			"}" + "\n\n\n" +
			"function entrar_campo(cual) {" + "\n" +
			"	var campo_pre = document.getElementById('campo_pre_'+cual).textContent;" + "\n" +
			"	var campo_id = document.getElementById('campo_id_'+cual).innerHTML;" + "\n" +
			"	peticion(\"Pantalla campo ajustes.XXUIUXX.evento.==.Pulsación botón CAMPO AJUSTES.XXUIUXX.campo_id.==.\"+campo_id+\".XXUIUXX.campo_pre.==.\"+campo_pre+\".XXUIUXX.donde.==." + p.donde + "\");" + "\n" +
			"}" + "\n\n\n" +
			"function posicion(origen) {" + "\n" +
			"	var campo_id = document.getElementById('campo_id_'+origen).innerHTML;" + "\n" +
			"	var destino = document.getElementById('mover_'+origen).value;" + "\n" +
			"	if (destino != '') {" + "\n" +
			"		peticion('Campo mover.XXUIUXX.evento.==.Pulsación select CAMPO POSICION.XXUIUXX.campo_id.==.'+campo_id+'.XXUIUXX.destino.==.'+destino+'.XXUIUXX.donde.==." + p.donde + "');" + "\n" +
			"	}" + "\n" +
			"}" + "\n\n\n" +
			"</script>" + "\n";
		
		// ANADIR CAMPO
		codigo_html = codigo_html + 
			"<br><table align='center'><tr>" + 
			"<td valign='middle' class='boton b_azul' onClick='peticion(\"Pantalla campo anadir.XXUIUXX.evento.==.*Pulsación botón AÑADIR CAMPO.XXUIUXX.donde.==." + p.donde + "\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/plus_blanco.png' style='width:1.1em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + cli.g.lg(p.c(), "Anadir_campo") + "</td></tr></table></td></tr></table>" + "\n" +
			"";
		
		codigo_html = codigo_html + 
			"<br>" + "\n" +
			"";
		
		// LISTADO DE CAMPOS
		sql = 
			"SELECT * FROM tabla_" + cli.editar_tabla_id + "_des " + 
			"WHERE (usar='true') " + 
			"ORDER BY pos";
			
		// Only fields with usar='true' are listed, in pos order. The counter i numbers them from 1
		// in that order, and the same i links the ids campo_id_i, campo_pre_i, mover_i and
		// detalles_i to entrar_campo() and posicion().
		rsCam = Ser.bd.sql_res(p.c(), sql);
		
		i = 0;
		// An empty table shows only the tabla_sin_campos notice instead of the header row.
		if (rsCam.getCount() == 0) {
			codigo_html = codigo_html + "<div align='center'><b><font color='red'>" + cli.g.lg(p.c(), "tabla_sin_campos") + ".</b></div>";
		} else {
			codigo_html = codigo_html + "<table cellspacing='3' cellpadding='3' align='center'><tr class='titulo2'><td></td><td>" + cli.g.lg(p.c(), "Campo") + "</td><td>" + cli.g.lg(p.c(), "Estado") + "</td><td><img src='graficos/mover1.png' style='width:1.5em'></td></tr>";
			
			// The count is read before the loop because every row's select lists every position.
			final int total_campos = rsCam.getCount();
			String tachar = "";
			String cerrar_tachar = "";
			while (rsCam.moveToNext()) { i=i+1;
				campo_id = rsCam.getString(0);
				String sel;
				sel = "<select id='mover_" + i + "' onChange='posicion(" + i + ")'>"; sel = sel +
					"<option value=''></option>";
					// Each move select offers every position except the row's own, after a blank
					// first option that posicion() ignores. With 3 fields, row 2 offers 1 and 3.
					for (int j = 1; j <= total_campos; j++) {
						if (j != i) sel = sel + "<option value='" + j + "'>" + j + "</option>";
					}
				sel = sel + "</select>\n";
				// Solo el primer campo se resalta
				if ((i == 1)) {
					tachar = "<font color='#FF8C63'>";
					cerrar_tachar = "</font>";
				} else {
					tachar = "";
					cerrar_tachar = "";
				}
				// The campo_id is kept in a hidden span so entrar_campo() can read it back. The
				// name is HTML-encoded here, and entrar_campo() reads it with textContent, so the
				// request gets the plain text again.
				codigo_html = codigo_html + "<tr><td align='center'><span style='font-size:80%;'>" + i + "</span></td>\n" +
					"<td class='boton_mini b_azul' style='cursor:pointer' onClick='entrar_campo(" + i + ")'><span id='campo_id_" + i + "' style='display:none'>" + rsCam.getString(rsCam.getColumnIndex("campo_id")) + "</span>\n" + tachar + "<span id='campo_pre_" + i + "'>" + TextUtils.htmlEncode(rsCam.getString(rsCam.getColumnIndex("presentador"))) + "</span>" + cerrar_tachar + "</td>\n" +
					"<td class='boton_mini2 b_azul' style='cursor:pointer' onClick='peticion(\"Campo estado explicacion.XXUIUXX.evento.==.*Pulsación botón CAMPO ESTADO EXPLICACION.XXUIUXX.donde.==." + p.donde + "\")'>" + "\n" +
					"";
						// Each flag column adds its mark only when it holds exactly "true". The
						// marks are added in a fixed order: search label, L, R, I, NL.
						String detalles = "";
						if (rsCam.getString(rsCam.getColumnIndex("buscar")).equals("true")) detalles = cli.g.lg(p.c(), "Buscar_abre") + " ";
						if (rsCam.getString(rsCam.getColumnIndex("listado")).equals("true")) detalles = detalles + " L ";
						if (rsCam.getString(rsCam.getColumnIndex("detalle")).equals("true")) detalles = detalles + " R ";
						if (rsCam.getString(rsCam.getColumnIndex("foto")).equals("true")) detalles = detalles + " I ";
						if (rsCam.getString(rsCam.getColumnIndex("nuevaLinea")).equals("true")) detalles = detalles + " NL ";
				codigo_html = codigo_html + "<span id='detalles_" + i + "' style='font-size:92%'>" + detalles + "</span></td>" +
					"<td align='center'>" + sel + "</td>\n" +
					"</tr>";
			}
		} rsCam.close();// Fin de campos
		
		codigo_html = codigo_html + 
			"</table>" +
			"<br><br>" +
			"";
		
		return codigo_html;
	}



	/**
	 * Shows one button per numeric field of table tabla_id from the request; each button opens
	 * "Pantalla elementos" with that campo_id. The table's display name titles the header, and
	 * errors are logged with the HTML built so far returned.
	 */
	public String pantalla_campos_numericos(P p) {

		String html = "";
		p.donde("Campos (pantalla_campos_numericos)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Variables locales
		String tabla_presentador = "", tabla_id = "", orden_tx = "";

		tabla_id = c.g.valor(p.c(), "tabla_id");
		tabla_presentador = c.tb.tabla_datos(p.c(), tabla_id).presentador;

		D.debug(p.ci(), "", "<u>ENTRANDO</u>. <b>Tabla:</b> " + tabla_presentador);



		try {

			html = "<script id='javascript_local'>" + "\n"
					+ "function inicio() {" + "\n"
					+ "\thtml_cargado(0, '" + p.donde + "');" + "\n"
					+ "}" + "\n"
					+ "\n"
					+ "\n"
					+ "</script>" + "\n"
					+ "\n"
					+ "\n"
					+ c.pant.cab(p.c(), tabla_presentador, true);




			// Filas de la tabla
			if (c.g.memo("orden_por_defecto", "ASC").equals("DESC")) {
				orden_tx = "DESC";
			} else {
				orden_tx = "ASC";
			}
			html += "<br>";


			ArrayList<String> botones = new ArrayList<String>();

			Cursor consulta = null;
			String sql = "";

			// Only integer and real fields that are in use and have a display name become buttons.
			sql = "SELECT * FROM " + sql_tabla("tabla_" + tabla_id + "_des") + " WHERE ((tipo='entero') OR (tipo='real')) AND (presentador!='') AND (usar='true')";
			// The table name is quoted through sql_tabla, so an id with unusual characters still
			// names a single identifier.
			consulta = Ser.bd.sql_res(p.c(), sql);
			while (consulta.moveToNext()) {
				// Request parameters are joined with ".XXUIUXX." and each key is separated from
				// its value by ".==.". The first segment names the request.
				botones.add(
						"<td class='boton b_azul' onClick='peticion(\"" +
								"Pantalla elementos" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación pantalla elementos" +
								".XXUIUXX." + "campo_id" + ".==." + consulta.getString(consulta.getColumnIndex("campo_id")) +
								".XXUIUXX." + "donde" + ".==." + p.donde +
								"\")'>\n" +
								consulta.getString(consulta.getColumnIndex("presentador")) + "</td>");
			}
			consulta.close();





			// Dibujar la tabla
			html += c.g.tabla_html_botones(
					p.c(),
					80,
					botones,
					c.g.tabla_columnas(p.c()),
					5.0,
					"Campos de tipo numérico" // Título
			);




		} catch (Exception e) {
			// On failure the page text built so far is returned, possibly empty.
			D.error_Exception(p.c(), e, false);
		}



		return html;
	}


	/**
	 * Builds the copy screen for the field in cli.editar_campo_id. Destinations are the other
	 * active fields of the same type, in pos order. When there are none, the screen shows only the
	 * header, the warning popup and the origin name.
	 */
	String pantalla_copiar_pegar(P p) {

		String html = "";
		p.donde("Campos (pantalla_copiar_pegar)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Variables locales

		Campo campo = campo_datos(p.c(), c.editar_tabla_id, c.editar_campo_id);
		String campo_presentador = campo.presentador;
		String campo_tipo = campo.tipo;


		D.debug(p.ci(), "", "<u>ENTRANDO</u>. " + D.variables_debug(p.c()));





		html = "<script id='javascript_local'>"
				+ "\n"
				+ "function inicio() {"
				+ "\t"
				+ "html_cargado(0, '" + p.donde + "');"
				+ "}"
				+ "\n"
				+ "\n"
				+ "\n"
				+ "function pegar(accion) {"
				+ "\t"
				+ "var campo_id_destino = document.getElementById('select_campo_destino').value;"
				+ "\t"
				+ "if (campo_id_destino != '') {"
				+ "\t\t"
				+ "peticion(\"Campo pegar"
				+ ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón \"+accion+\""
				+ ".XXUIUXX." + "accion" + ".==." + "\"+accion+\""
				+ ".XXUIUXX." + "campo_id_destino" + ".==." + "\"+campo_id_destino+\""
				+ ".XXUIUXX." + "donde" + ".==." + p.donde
				+ "\");"
				+ "\n"
				+ "\t"
				+ "}"
				+ "}"
				+ "\n"
				+ "\n"
				+ "\n"
				+ "</script>";




		html += c.pant.cab(p.c(), c.g.lg(p.c(), "Copiar"), true) +
				c.g.ayuda_popup(p.c(), "aviso_copiar_pegar", c.g.lg(p.c(), "aviso_copiar_pegar"), 0L, true) +
				"<br><div align='center'>" + c.g.lg(p.c(), "Origen") + ": <b>" + campo_presentador + "</b></div><br><br>";


		// Opciones de destino

		if (c.tb.tabla_nu_resultados(p.c(), c.bd_id_trabajo, "tabla_" + c.editar_tabla_id + "_des", "(usar='true') AND (tipo=" + sql_texto(campo_tipo) + ")", "") > 1) {

			html += "<div align='center'>" + c.g.lg(p.c(), "Destino") + ": <select id='select_campo_destino'>";
			// The blank option is the default. pegar sends nothing while it is selected.
			html += "<option value=''></option>";

			String sql = "";

			// The type is quoted with sql_texto and the table name with sql_tabla, unlike the
			// count query above, which passes the type through sql_texto inside a condition
			// string.
			sql = "SELECT * FROM " + sql_tabla("tabla_" + c.editar_tabla_id + "_des") + " WHERE (usar='true') AND (tipo=" + sql_texto(campo_tipo) + ") ORDER BY pos";
			Cursor consulta = Ser.bd.sql_res(p.c(), sql);

			while (consulta.moveToNext()) {
				// The source field is left out of the destinations.
				if (!consulta.getString(consulta.getColumnIndex("campo_id")).equals(c.editar_campo_id)) {
					html += "<option value='" + consulta.getString(consulta.getColumnIndex("campo_id")) + "'>" + consulta.getString(consulta.getColumnIndex("presentador")) + "</option>";
				}
			}

			html += "</select></div>" + "\n";

			consulta.close();

			// The literal button text "Reemplazar", "Añadir al comienzo" or "Añadir al final" is
			// passed as accion in the request.
			html += "<br><br><table align='center' width='60%'><tr><td valign='middle' class='boton b_azul' onClick='pegar(\"Reemplazar\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/paste.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + c.g.lg(p.c(), "Reemplazar") + "</td></tr></table></td></tr></table>";
			html += "<br><table align='center' width='60%'><tr><td valign='middle' class='boton b_azul' onClick='pegar(\"Añadir al comienzo\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/paste.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + c.g.lg(p.c(), "Copiar_anadir_inicio") + "</td></tr></table></td></tr></table>";
			html += "<br><table align='center' width='60%'><tr><td valign='middle' class='boton b_azul' onClick='pegar(\"Añadir al final\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/paste.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + c.g.lg(p.c(), "Copiar_anadir_fin") + "</td></tr></table></td></tr></table><br>";

		}

		return html;
	}


	/**
	 * Builds the field picker for the results list. Each field of the current level's table gets
	 * one button, green (true2) when listado is "true", and Ok sends every button's state at once
	 * as the json value of "Resultados campos ver".
	 */
	String pantalla_resultados_campos(P p) {

		String html = "";
		p.donde("Campos (pantalla_resultados_campos)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];


		D.debug(p.ci(), "", "<u>ENTRANDO</u>");

		try {

			D.debug(p.ci(), "", "<b>Tabla ID:</b> " + c.f_res.tabla_id[c.f_res.nivel]);

			html = c.pant.cab(p.c(), c.g.lg(p.c(), "campos"), true);
			html += "<br><table align='center' cellspacing='8' cellpadding='" + c.g.letra("boton") + "'" +
					"<tr><td class='boton b_azul' onClick='ok_boton()'>&nbsp;&nbsp;Ok&nbsp;&nbsp;</td></tr>" +
					"</table>";
			html += "<br><table align='center' cellspacing='10'>" +
					"<tr><td class='boton b_azul' onClick='marcar_todos(\"true\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/checkbox_on_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + c.g.lg(p.c(), "Marcar_todos") + "</td></tr></table></td>" +
					"<td class='boton b_azul' onClick='marcar_todos(\"false\")'><table align='center'><tr><td align='center' style='width:1.6em'><img src='graficos/checkbox_off_blanco.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>&nbsp;&nbsp;" + c.g.lg(p.c(), "Desmarcar_todos") + "</td></tr></table>   </td></tr></table><br>";



			// Obtener los campos definidos para ver en el listado
			ArrayList<String> botones = new ArrayList<String>();
			D.debug(p.ci(), "#camp1 #tabla", "<b>Nivel:</b> " + c.f_res.nivel);
			// tabla_des_get_datos returns the fields as Campo objects. Their order is the button
			// order and the index used in the element ids.
			ArrayList<Campo> campos = c.tb.tabla_des_get_datos(p.c(), c.f_res.tabla_id[c.f_res.nivel]);

			for (int i = 0; i < campos.size(); i++) {
				Campo campo = campos.get(i);
				String activado = "false2";
				D.debug(p.ci(), "#verde", "#camp1<b>Campo " + i + ":</b> " + campo.presentador);
				if (campo.listado.equals("true")) {
					D.debug(p.ci(), "#verde", "<b>Campo verde:</b> " + i);
					activado = "true2";
				}
				// The first field is always sent as marked and shown in yellow. The script's
				// marcar ignores index 0 and marcar_todos starts at 1, so it can never be
				// unmarked.
				if (i == 0) {
					activado = "true2";
				}
				String izq = "";
				String der = "";
				if (i == 0) {
					izq = "<font color='#ffff00'>";
					der = "</font>";
				}
				// The ids campoN and campo_id_N and the class names true2/false2 must match the
				// script below, which builds class names as modo+'2'.
				botones.add(
						"<td id='campo" + i + "' class='" + activado + "' onClick='marcar(" + i + ")'>" +
								izq + "" + (i + 1) + ": " + campo.presentador + der +
								"<span id='campo_id_" + i + "' style='display:none'>" + campo.campo_id + "</span>" +
								"</td>");
			}
			html += c.g.tabla_html_botones(
					p.c(),
					80,
					botones,
					c.g.tabla_columnas(p.c()),
					5.0,
					"Campos" // Título
			);




			html += "</table>";
			html += "<script id='javascript_local'>" + "\n";
			// The button count the script uses in marcar_todos. ok_boton embeds the same number
			// directly.
			html += "var campos = " + campos.size() + ";" + "\n";

			// ok_boton sends a bracketed list, not JSON, as the campos_verdes string. For example,
			// ids 5 and 7 give "[{5:true2}, {7:false2}]".
			html += "function inicio() {" + "\n" +
					"\thtml_cargado(0, '" + p.donde + "');" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"function menu_ver() {" + "\n" +
					"\tpag_ver('pag_menu');" + "\n" +
					"\tfg_id_ver('pag_cabecera', '" + p.donde + ". menu_ver');" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"function atras () {" + "\n" +
					"\tpag_ver('pag_menu');" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"function marcar(cual) {" + "\n" +
					"\tif (cual != 0) {" + "\n" +
					"\t\tobj = document.getElementById('campo'+cual);" + "\n" +
					"\t\tif (obj.className == 'false2') {" + "\n" +
					"\t\t\tobj.className = 'true2';" + "\n" +
					"\t\t} else {" + "\n" +
					"\t\t\tobj.className = 'false2';" + "\n" +
					"\t\t}" + "\n" +
					"\t}" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"function marcar_todos(modo) {" + "\n" +
					"\tfor (i=1; i<campos; i++) {" + "\n" +
					"\t\tdocument.getElementById('campo'+i).className = modo+'2';" + "\n" +
					"\t}" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"function ok_boton() {" + "\n" +
					"\tsalida = '[';" + "\n" +
					"\tfor (i=0; i<" + campos.size() + "; i++) {" + "\n" +
					"\t\tmodo = document.getElementById('campo'+i).className;" + "\n" +
					"\t\tcampo_id = document.getElementById('campo_id_'+i).innerHTML;" + "\n" +
					"\t\tif (i == 0) {" + "\n" +
					"\t\t\tsalida += '{'+campo_id+':'+modo+'}';" + "\n" +
					"\t\t} else {" + "\n" +
					"  \t\t\tsalida += ', {'+campo_id+':'+modo+'}';" + "\n" +
					"\t\t}" + "\n" +
					"\t}" + "\n" +
					"\tsalida += ']';" + "\n" +
					"\tvar datos = {" + "\n" +
					"\t\tcampos_verdes: salida" + "\t" +
					"};" + "\n" +
					"\tpeticion('Resultados campos ver" + ".XXUIUXX." + "evento" + ".==." + "*Pulsación botón OK resultados campos" + ".XXUIUXX." + "json" + ".==." + "'+JSON.stringify(datos)+'" + ".XXUIUXX." + "donde" + ".==." + p.donde + "');" + "\n" +
					"}" + "\n" +
					"\n" +
					"\n" +
					"</script>" + "\n";


		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}

		return html;
	}


	/**
	 * Formats a real number for display. It applies the decimal count and currency text from the
	 * field's format JSON and then the client's decimal-separator choice.
	 */
	static String real_a_cadena(P p, double valor, String campo_json, String grafico) {

		String cad2 = "";
		p.donde("Campos (real_a_cadena)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Variables locales
		String json = "", decimales = "", moneda_signo = "";

		JSONObject jobject = null;


		// Sacar información del campo a partir de su definición (campo_json)
		if (campo_json.equals("")) {
			// An empty definition is turned into an empty object so the JSONObject parse does not
			// throw.
			campo_json = "{}";
		}

		// Set before the try, so a parse error in campo_json still returns the plain
		// Double.toString text.
		cad2 = "" + valor;


		try {

			jobject = new JSONObject(campo_json);

			json = c.g.json(jobject, "numero_decimales");
			decimales = c.g.json(jobject, "numero_decimales");
			moneda_signo = c.g.json(jobject, "numero_moneda");
			if (!"".equals(moneda_signo)) {
				// The stored currency text encodes "&" as "AMP". Every occurrence is replaced.
				moneda_signo = moneda_signo.replace("AMP", "&");
			}


			D.debug(p.ci(), "#reca1", "ENTRADA. Número: " + valor + ". Decimales: " + decimales + ". Moneda: " + moneda_signo + ". Formato JSON: " + jobject + ". Formato: " + campo_json + ". Salida: " + cad2);


			// Colocar los decimales necesarios
			if (!decimales.equals("")) {
				cad2 = "" + valor;
				// Only non-integer values are formatted. Whole values keep Double.toString, so 3.0
				// is "3.0" here and becomes "3" below, whatever the decimal count. With decimales
				// "2", 2.5 gives "2.50". String.format uses the default locale, so its separator
				// may already be a comma.
				if (valor != Math.round(valor)) {
					cad2 = String.format("%." + decimales + "f", valor);
				}
			}
			if (cad2.endsWith(".0")) {
				cad2 = cad2.substring(0, cad2.length() - 2);
			}

			// Separador decimal
			if (c.g.memo("coma_separador_decimal").equals("true")) {
				// If both separator options are true, this replacement is undone by the next one
				// and the result ends up with points.
				cad2 = cad2.replace(".", ",");
			}
			if (c.g.memo("punto_separador_decimal").equals("true")) {
				cad2 = cad2.replace(",", ".");
			}

			// Símbolo moneda
			cad2 += " " + moneda_signo;


			// A space is added even when there is no currency text, so 2.5 with 2 decimals and no
			// currency gives "2.50 ".
			D.debug(p.ci(), "#reca1", "Modo: " + grafico + ". Número: " + valor + ". Decimales: " + decimales + ". Moneda: " + moneda_signo + ". Formato JSON: " + jobject + ". Formato: " + campo_json + ". Salida: " + cad2);

		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}


		return cad2;
	}


	/**
	 * Applies the client's decimal-separator choice to an already formatted number, in the same
	 * order as real_a_cadena. With coma_separador_decimal "true", 3.5 becomes 3,5. If
	 * punto_separador_decimal is also "true", it turns back into 3.5.
	 */
	static String real_signo(P p, String r) {

		p.donde("Campos (real_signo)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Corregir coma o punto decimal
		if (c.g.memo("coma_separador_decimal").equals("true")) {
			r = r.replace(".", ",");
		}
		if (c.g.memo("punto_separador_decimal").equals("true")) {
			r = r.replace(",", ".");
		}

		return r;
	}


	static String registro_presentador(P p, String tabla_id, String registro_id) { // Devuelve el presentador de un registro a partir de su ID

		String registro_presentador = "";
		p.donde("Campos (registro_presentador)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Variables locales
		String sql, campo_pre = "", campo_id = "", tipo = "";
		Cursor consulta;

		try {
			// Rows are ordered by pos. The first row supplies both the title column, through
			// tabla_hal_es, and the type used to decide on date conversion.
			sql = "SELECT * FROM " + sql_tabla("tabla_" + tabla_id + "_des") + " WHERE (presentador!='') AND (usar='true') ORDER BY pos";
			consulta = Ser.bd.sql_res(p.c(), sql);

			// Si no existen campos definidos, devolver código para indicarlo
			if (consulta.getCount() == 0) {
				// Sentinel text returned when the table has no usable field descriptions. The same
				// text is used below when the record id is not found.
				return "##NO EXISTE1##";
			} else {
				consulta.moveToFirst();
				// This returns the name of a column in the description table. The value in that
				// column is the data-table column used as the title.
				campo_id = c.tb.tabla_hal_es(p.c(), tabla_id);
				campo_pre = consulta.getString(consulta.getColumnIndex(campo_id)); // Nombre del campo
				tipo = consulta.getString(consulta.getColumnIndex("tipo")); // Tipo del campo
			}
			consulta.close();


			// Obtener el primer campo del registro para utilizarlo como título
			sql = "SELECT * FROM " + sql_tabla("tabla_" + tabla_id) + " WHERE (rowid=" + sql_texto(registro_id) + ")";
			consulta = Ser.bd.sql_res(p.c(), sql);

			int nu = consulta.getCount();
			D.debug(p.ci(), "#pres1", "<b>Reg ID</b>: " + registro_id + ". <b>Campo ID:</b> " + campo_id + ". <b>Campo pre:</b> " + campo_pre + ". <b>Campo tipo:</b> " + tipo + ". <b>SQL:</b> " + sql + ". <b>Resultados:</b> " + nu);
			if (nu > 0) {
				consulta.moveToFirst();
				registro_presentador = consulta.getString(consulta.getColumnIndex(campo_pre));
				// Date titles are converted from the stored form by Fecha.fecha_para_mostrar
				// before the length limit is applied.
				if (tipo.equals("fecha")) {
					registro_presentador = Fecha.fecha_para_mostrar(p.c(), registro_presentador);
				}

				// Checked after the date conversion so that a null from either source ends as the
				// localized "Registro" label.
				if (registro_presentador == null) {
					registro_presentador = "";
				}
				if ("".equals(registro_presentador)) {
					registro_presentador = c.g.lg(p.c(), "Registro");
				}

				String separador = "...";
				int max = 70;
				if (Device.pantalla_orientacion(p.c()).equals("horizontal")) {
					// Landscape orientation allows a longer title before truncation.
					max = 110;
				}
				// Cortar en el primer salto de línea
				int pos = registro_presentador.indexOf(10);
				// indexOf(10) and indexOf(13) find the first line feed and carriage return. A
				// missing one counts as 99999, and the earlier of the two becomes the cut point.
				int pos2 = registro_presentador.indexOf(13);
				if (pos < 0) {
					pos = 99999;
				}
				if (pos2 < 0) {
					pos2 = 99999;
				}
				if (pos >= pos2) {
					pos = pos2;
				}

				// A line break before the length limit cuts there with no "..." suffix. For
				// example, with max 70, "abc\ndef" gives "abc", and 200 characters with no break
				// give the first 70 plus "...".
				if (max > pos) {
					max = pos;
					separador = "";
				}
				if (registro_presentador.length() > max) {
					registro_presentador = registro_presentador.substring(0, max) + separador;
				}

				D.debug(p.ci(), "", "<b>Tabla ID:</b> " + tabla_id + ". <b>Registro ID:</b> " + registro_id + ". <b>aux_campo_id:</b> " + campo_id + ". <b>Nombre del primer campo:</b> " + campo_pre + ". <b>Presentador del registro:</b> " + registro_presentador);
			} else {
				registro_presentador = "##NO EXISTE1##";
			}
			consulta.close();


		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error registro presentador");
		}

		return registro_presentador;
	}


	static void valores_actuales(P p) { // Buscar en la base de datos los valores actuales del campo que se está editando

		p.donde("Campos (valores_actuales)");

		// Aliases
		Cli c = Ser.cli[p.pd.cid];

		// Variables locales
		Cursor consulta;
		String sql = "";


		sql = "SELECT * FROM " + sql_tabla("tabla_" + c.editar_tabla_id + "_des") + " WHERE (campo_id=" + sql_texto(c.editar_campo_id) + ") AND (usar='true')";
		consulta = Ser.bd.sql_res(p.c(), sql);

		// When no active description row matches, the chk* values keep whatever they held before.
		if (consulta.moveToFirst()) {
			c.g.memo_in("chkBuscar", consulta.getString(consulta.getColumnIndex("buscar")));
			c.g.memo_in("chkCalculado", consulta.getString(consulta.getColumnIndex("calculado")));
			c.g.memo_in("chkFoto", consulta.getString(consulta.getColumnIndex("foto")));
			c.g.memo_in("chkListado", consulta.getString(consulta.getColumnIndex("listado")));
			c.g.memo_in("chkRegistro", consulta.getString(consulta.getColumnIndex("detalle")));
			c.g.memo_in("chkNueva_linea", consulta.getString(consulta.getColumnIndex("nuevaLinea")));
			c.g.memo_in("chkEditable", consulta.getString(consulta.getColumnIndex("editable")));
			c.g.memo_in("chkSiguiente", consulta.getString(consulta.getColumnIndex("siguiente")));
		}
		consulta.close();


		D.debug(p.ci(), "", "<b>Tabla ID:</b> " + c.editar_tabla_id + ". <b>Campo ID:</b> " + c.editar_campo_id + ". <b>SQL</b>: " + sql);

	}


	private static String sql_tabla(String nombre) {
		// Wraps a table name in double quotes as an SQL identifier and doubles any embedded double
		// quote, so ab"c becomes "ab""c". A null name becomes the identifier "null".
		return "\"" + String.valueOf(nombre).replace("\"", "\"\"") + "\"";
	}


	private static String sql_texto(String valor) {
		// Wraps a value in single quotes as an SQL string literal and doubles embedded single
		// quotes, so O'Brien becomes 'O''Brien'. A null value becomes the text 'null', not SQL
		// NULL.
		return "'" + String.valueOf(valor).replace("'", "''") + "'";
	}




	/**
	 * Renders one file field of the record under the cursor registro_info.reg. In record mode, an
	 * editable, non-calculated field opens the edit dialog when the registro_editar memo is "1" or
	 * unset, and a calculated one opens the formula view. The web client also gets an upload icon.
	 * archivos_detectar renders the stored value, the raw value stays in a hidden _original span,
	 * and the plus and minus images switch the field height.
	 */
	static StringBuilder ver_campo_tipo_archivo(P p, Registro_info registro_info, int num_campo) {
		p.donde("Campos (ver_campo_tipo_archivo)");
		D.debug(p.ci(), "#caarch", "<u>ENTRANDO</u>");
		final Cli cli = Ser.cli[p.pd.cid];
		final Campo campo = registro_info.campo.get(num_campo);
		StringBuilder cad = new StringBuilder();
		String datos_temp = registro_info.reg.getString(registro_info.reg.getColumnIndex(campo.campo_id));
		if (datos_temp == null) datos_temp = "";
		String clase = "campo_presentador"; // También puede ser "campo_presentador_no_editable", miro más abajo.
		// Listing mode always uses the non-editable class, whatever the field's editable setting.
		if (campo.editable.equals("false") || registro_info.modo.equals("listado"))  {
			clase = "campo_presentador_no_editable";
		}

		D.debug(p.ci(), "#archivos", "Campo de tipo archivos. <b>Campo presentador:</b> "+campo.presentador+". <b>Campo editable:</b> "+cli.g.memo("registro_editar"));

		String tabla;
		if (registro_info.modo.equals("listado"))
			tabla = "<table style='width:100%' class='campo' style='word-break:break-word;vertical-align:top' cellpadding=0 cellspacing=0>";
		else tabla = "<table class='campo' style='word-break:break-word;display:inline-block;vertical-align:top;' cellpadding=0 cellspacing=0>";
		cad.append(registro_info.salto+tabla+"<tr>"+
				  "<td style='align:left; word-wrap:break-word;' valign='middle'>\n"+
				  "<span class='"+clase+"' ");
		if ((!registro_info.modo.equals("listado")) && campo.editable.equals("true") && (!campo.calculado.equals("true"))) {
			if (cli.g.memo("registro_editar", "1").equals("1")) {
				String dato = datos_temp;
				// The current value is memorized under campo_id+"_editar" before the click handler
				// is attached.
				cli.g.memo_in(campo.campo_id+"_editar", dato);
				cad.append("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación botón CAMPO EDITAR."+  // Continuo más abajo
						"XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+campo.campo_id+
						".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
			}
		}
		// A calculated field whose editable flag is also "true" gets both click handlers written
		// on the same span; in record mode both conditions can hold only if calculado is "true".
		if (campo.calculado.equals("true")) {
			cad.append("onClick='window.JsDevice.JsFormula_ver(\""+
				    campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \""+p.donde+"\")'");
		}
		cad.append(">"+campo.presentador+":</span> "+registro_info.calcu_aux+"&nbsp;&nbsp;&nbsp;&nbsp;");
		String archivo = "";
		// The upload request carries the table, field and record (the cursor's jesusid column) and
		// operation Incluir_archivo_campo.
		if (!registro_info.modo.equals("listado") && p.pd.cliente.equals("Cliente web")) {
			cad.append("<img align='center' src='graficos/android_device_upload2.png?v=69' style='width:1.2em;cursor:pointer' title='"+
				cli.g.lg(p.c(), "Servidor")+": "+cli.g.memo("servidor_presentador")+"' "+
				"onClick='peticion(\"Pantalla subir archivos al servidor.XXUIUXX.evento.==.*Pulsación botón PANTALLA SUBIR ARCHIVOS AL SERVIDOR"+
				".XXUIUXX.tabla_id.==."+registro_info.tabla_id+".XXUIUXX.campo_id.==."+campo.campo_id+
				".XXUIUXX.reg_id.==."+registro_info.reg.getString(registro_info.reg.getColumnIndex("jesusid"))+
				".XXUIUXX.operacion.==.Incluir_archivo_campo"+
				".XXUIUXX.donde.==."+p.donde+"\")'><br>");
		}
		// An empty value adds no file row.
		if (!datos_temp.equals(""))
			archivo = "<tr><td>"+cli.archivos.archivos_detectar(p.c(), datos_temp, registro_info, campo.campo_id)+"</td></tr>";
		cad.append("<span class='campo_valor' id='"+campo.campo_id+"'></span></td></tr>"+
				  archivo+
				  "<tr><td><span id='"+campo.campo_id+"_original' style='display:none'>"+cli.g.html_entities(datos_temp)+"</span>"+
				  registro_info.html_relacion+
				  "<img id='img_boton_mas_"+num_campo+"' src='graficos/mas_boton.png' style='display:none;cursor:pointer;width:1.5em;padding:0.5em' onClick='campo_altura_normal("+num_campo+")'>"+
				  "<img id='img_boton_menos_"+num_campo+"' src='graficos/menos_boton.png' style='display:none;cursor:pointer;width:1.5em;padding:0.5em' onClick='campo_altura_reducida("+num_campo+")'></td></tr></table>");

		return cad;
	}

	/**
	 * Renders a date field in the form given by Fecha.fecha_para_mostrar. Only editable "false"
	 * switches the class to non-editable here; listing mode does not. The raw stored value, not
	 * the display text, is memorized for editing.
	 */
	static StringBuilder ver_campo_tipo_fecha(P p, int num_campo, Registro_info registro_info) {
		p.donde("Campos (ver_campo_tipo_fecha)");
		Cli cli = Ser.cli[p.pd.cid];
		Campo campo = registro_info.campo.get(num_campo);
		StringBuilder cad = new StringBuilder();
		String clase = "campo_presentador";
		if (campo.editable.equals("false"))  {
			clase = "campo_presentador_no_editable";
		}
		String datos_temp = registro_info.reg.getString(registro_info.reg.getColumnIndex(campo.campo_id));
		if (datos_temp == null) datos_temp = "";
		D.debug(p.ci(), "#fecha", "Dato: "+datos_temp);
		cad.append(registro_info.salto+
				  "<table class='campo' style='word-break:break-word;display:inline-block;vertical-align:top;' cellpadding=0 cellspacing=0>"+
				  "<tr><td style='word-wrap:break-word;' valign='middle'>"+
				  "<span class='"+clase+"' ");
		// Ser.calendario_abierto is reset to false each time a date field is drawn.
		Ser.calendario_abierto = false;
		String dato = Fecha.fecha_para_mostrar(p.c(), datos_temp);
		D.debug(p.ci(), "#fguardar", "Fecha: "+dato);
		if ((!registro_info.modo.equals("listado")) && campo.editable.equals("true") && (!campo.calculado.equals("true")) && cli.g.memo("registro_editar", "1").equals("1")) {
			cli.g.memo_in(campo.campo_id+"_editar", datos_temp);
			cad.append("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación botón PRESENTADOR CAMPO PARA EDITAR."+  // Continuo más abajo
					"XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+campo.campo_id+
					".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
		}
		cad.append(">"+campo.presentador+":</span> <span class='campo_valor' id='fecha_"+campo.campo_id+"'>"+cli.g.html_entities(dato)+"</span>"+
				  registro_info.html_relacion+"</td></tr></table>");

		return cad;
	}

	/**
	 * Renders an integer or real field. A non-empty value is formatted by entero_a_cadena or
	 * real_a_cadena with the field's formato, and NULL or empty values show as empty. The edit
	 * link here needs calculado to be exactly "false". The formatted text goes, HTML-escaped, into
	 * both the visible span and the hidden _original span.
	 */
	static StringBuilder ver_campo_tipo_numero(P p, int num_columna, Registro_info registro_info, String tipo_dato) {
		p.donde("Campos (ver_campo_tipo_numero)");
		Cli cli = Ser.cli[p.pd.cid];
		Campo campo = registro_info.campo.get(num_columna);
		StringBuilder cad = new StringBuilder();
		try {
			String dato_string = registro_info.reg.getString(registro_info.reg.getColumnIndex(campo.campo_id));
			if (dato_string != null && !"".equals(dato_string)) {
				if (tipo_dato.equals("entero")) {
					dato_string = entero_a_cadena(p.c(), registro_info.reg.getLong(registro_info.reg.getColumnIndex(campo.campo_id)), campo.formato, "");
				}
				if (tipo_dato.equals("real")) {
					dato_string = real_a_cadena(p.c(), registro_info.reg.getDouble(registro_info.reg.getColumnIndex(campo.campo_id)), campo.formato, "");
				}
			}
			// The float is read only for the debug line.
			float dato_float = registro_info.reg.getFloat(registro_info.reg.getColumnIndex(campo.campo_id));
			if (dato_string == null) dato_string = "";
			D.debug(p.ci(), "#formato #numero", "Presentador: "+campo.presentador+". Tipo: "+tipo_dato+". Dato string: "+dato_string+". Dato float: "+dato_float);
			String clase="campo_presentador";
			if (campo.editable.equals("false"))
				clase = "campo_presentador_no_editable";
			String tabla;
			if (registro_info.modo.equals("listado"))
				tabla = "<table style='width:100%' class='campo' style='word-break:break-word;vertical-align:top' cellpadding=0 cellspacing=0>";
			else tabla = "<table class='campo' style='word-break:break-word;display:inline-block;vertical-align:top;' cellpadding=0 cellspacing=0>";
			cad.append(registro_info.salto+tabla+
					  "<tr><td style='word-wrap:break-word;' valign='middle'>"+
					  "<span class='"+clase+"' ");

			if ((!registro_info.modo.equals("listado")) && campo.editable.equals("true") && campo.calculado.equals("false")) {
				if (cli.g.memo("registro_editar", "1").equals("1")) {
					cad.append("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación botón CAMPO EDITAR TIPO NUMERO"+  // Continuo más abajo
								".XXUIUXX.proCorto.==.true"+
								".XXUIUXX."+"campo_id"+".==."+campo.campo_id+".XXUIUXX."+
								"campo_pre"+".==."+campo.presentador+".XXUIUXX."+
								"donde"+".==."+p.donde+"\")'");
				}
			}
			if (campo.calculado.equals("true")) {
				cad.append("onClick='window.JsDevice.JsFormula_ver(\""+
						    campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \""+p.donde+"\")'");
			}
			cad.append(">"+campo.presentador+":</span> "+registro_info.calcu_aux);
			String dato_html = cli.g.html_entities(dato_string);
			cad.append("<span class='campo_valor' id='"+campo.campo_id+"'>"+dato_html+"</span><span class='campo_valor_original' id='"+campo.campo_id+"_original' style='display:none'>"+dato_html+"</span>"+registro_info.html_relacion+
					  "</td></tr></table>");
		}
		catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		return cad;
	}

	/**
	 * Renders a GPS field as a link that calls mapa(). In record mode an editable field opens the
	 * GPS menu dialog on the local client and calls editar_texto() on the web client. Values
	 * longer than 20 characters start on a new line, and line breaks become <br> after escaping.
	 * The map icon span is hidden when the value is empty.
	 */
	static StringBuilder ver_campo_tipo_gps(P p, int num_campo, Registro_info registro_info) {
		p.donde("Campos (ver_campo_tipo_gps)");
		Cli cli = Ser.cli[p.pd.cid];
		Campo campo = registro_info.campo.get(num_campo);
		StringBuilder cad = new StringBuilder();
		String dato_string = registro_info.reg.getString(registro_info.reg.getColumnIndex(campo.campo_id));
		if (dato_string == null) dato_string = "";
		String clase="campo_presentador";
		if (campo.editable.equals("false"))
			clase = "campo_presentador_no_editable";
		String tabla="";
		String estilo;
		if (registro_info.modo.equals("listado")) {
			tabla = " width='100%'";
			estilo = "vertical-align:top";
		}
		else {
			tabla="";
			estilo = "display:inline-block;vertical-align:top;";
		}
		tabla += " class='campo' style='word-break:break-word;"+estilo+"' cellpadding=0 cellspacing=0";
		D.debug(p.ci(), "#gps", "<b>Campo ID:</b> "+campo.campo_id);
		cad.append(registro_info.salto+"<table"+tabla+"><tr><td style='word-wrap:break-word;' valign='middle'>"+
				  "<span class='"+clase+"' ");

		if ((!registro_info.modo.equals("listado")) && campo.editable.equals("true") && campo.calculado.equals("false")) {
			if (cli.g.memo("registro_editar", "1").equals("1")) {
				cli.g.memo_in(campo.campo_id+"_editar", dato_string);
				if (p.pd.cliente.equals("Cliente local"))
					cad.append("onClick='peticion(\"GPS. GPS campo editar dialogo menu.XXUIUXX.evento.==.*Pulsación NOMBRE CAMPO GPS -> DIALOGO GPS"+  // Continuo más abajo
							".XXUIUXX.campo_id.==."+campo.campo_id+
							".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
				else
					cad.append("onClick='editar_texto("+"\""+registro_info.tabla_id+"\", \""+registro_info.reg.getString(registro_info.reg.getColumnIndex("jesusid"))+"\", \""+campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\")'");
			}
		}
		// The formula view here gets the fixed origin text "Registro (subpantalla_registro_uno)"
		// instead of p.donde.
		if (campo.calculado.equals("true")) {
			cad.append("onClick='window.JsDevice.JsFormula_ver(\""+
				    campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \"Registro (subpantalla_registro_uno)\")'");
		}
		cad.append(">"+campo.presentador+":</span> "+registro_info.calcu_aux);
		if (!dato_string.equals("")) {
			if (dato_string.length() > 20) {
				cad.append("<br>");
			}
			dato_string = cli.g.html_entities(dato_string);
			dato_string = dato_string.replaceAll("\n", "<br>");
		}
		cad.append("<a id='"+campo.campo_id+"' href='#' onClick='mapa(\""+cli.g.js_string(campo.presentador)+"\", \""+campo.campo_id+"\")'>"+dato_string+"</a>&nbsp;&nbsp;");
		String tmp;
		if (dato_string.equals(""))
			tmp = " style='display:none'";
		else tmp = "";
		cad.append("<span id='"+campo.campo_id+"_maps_icon'"+tmp+"><img align='center' style='width:1.2em' src='graficos/google_maps_icon_color.png' onClick='mapa(\""+cli.g.js_string(campo.presentador)+"\", \""+campo.campo_id+"\")'></span>"+registro_info.html_relacion);
		cad.append("</td></tr></table>");

		return cad;
	}


	/**
	 * Renders a select field: the current value, a hidden select that appears when the name is
	 * clicked, and a hidden _original span. The options come from the varios column of the field's
	 * description row, split on commas and trimmed, after a blank option; the one equal to the
	 * stored value is selected. Changing the select calls guardar_select_multiple with the table,
	 * record, field and name.
	 */
	static StringBuilder ver_campo_tipo_select_registro(P p, int num_columna, Registro_info registro_info) {
		p.donde("Campos (ver_campo_tipo_select_registro");
		Cli cli = Ser.cli[p.pd.cid];
		Campo campo = registro_info.campo.get(num_columna);
		StringBuilder cad = new StringBuilder();
		String dato = registro_info.reg.getString(registro_info.reg.getColumnIndex(campo.campo_id));
		if (dato == null) dato = "";
		String clase="campo_presentador";
		if (campo.editable.equals("false"))
			clase = "campo_presentador_no_editable";
		String tabla="";
		String estilo;
		if (registro_info.modo.equals("listado")) {
			tabla = " width='100%'";
			estilo = "vertical-align:top";
		}
		else {
			tabla="";
			estilo = "display:inline-block;vertical-align:top;";
		}
		tabla += " class='campo' style='word-break:break-word;"+estilo+"' cellpadding=0 cellspacing=0";
		cad.append(registro_info.salto+"<table"+tabla+"><tr><td style='word-wrap:break-word;' valign='middle'>"+
				  "<span class='"+clase+"' ");

		if ((!registro_info.modo.equals("listado")) && campo.editable.equals("true") && campo.calculado.equals("false")) {
			if (cli.g.memo("registro_editar", "1").equals("1")) {
				cli.g.memo_in(campo.campo_id+"_editar", dato);
			}
		}
		// The reveal handler is added for every mode and whatever the field's editable setting.
		cad.append(" onClick='document.getElementById(\"span_"+campo.campo_id+"\").style.display=\"\"'");
		cad.append(">"+campo.presentador+":</span> "+registro_info.calcu_aux);
		if (campo.buscar.equals("true")) {
			new Registro();
			// For searchable fields the value passes through texto_buscado_poner_rojo before
			// options are built.
			dato = Registro.texto_buscado_poner_rojo(p.c(), cli.f_res.buscar, dato, campo.campo_id);
		}

		String sql = "SELECT * FROM tabla_"+cli.f_res.tabla_id[cli.f_res.nivel]+"_des WHERE (campo_id='"+campo.campo_id+"')";
		Cursor desc = Ser.bd.sql_res(p.c(), sql);
		desc.moveToFirst();
		String Svarios = desc.getString(desc.getColumnIndex("varios"));
		Svarios = cli.g.html_entities2(Svarios);  // Se quitan las entidades html de los valores del campo.
		desc.close();
		// A varios of "a, b,c" gives options a, b and c. An empty varios gives only the blank
		// option, because splitting "" would otherwise yield one empty entry.
		String[] varios = Svarios.split(",");
		String option_list = "<option value=''></option>";
		if (!"".equals(Svarios))
			for (int cont=0; cont<varios.length; cont++) {
				String selected = "";
				if (dato.equals(varios[cont].trim())){
					selected = " selected";
				}
				option_list += "<option value='"+varios[cont].trim()+"'"+selected+">"+varios[cont].trim()+"</option>";
			}

		cad.append("<span class='campo_valor' id='"+campo.campo_id+"'>"+cli.g.html_entities(dato)+"<span id='span_"+campo.campo_id+"' style='display:none'><br>"+
				  "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<select id='select_"+campo.campo_id+"' onChange='guardar_select_multiple(\""+registro_info.tabla_id+"\", \""+registro_info.reg.getString(registro_info.reg.getColumnIndex("jesusid"))+"\", \""+campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\")'>\n"+option_list+
				  "</select>\n&nbsp;<span id='por_si_no_existe_"+campo.campo_id+"'></span>\n");
		cad.append("</span></span>\n<span class='campo_valor_original' id='"+campo.campo_id+"_original' "+
				  "style='display:none'>"+cli.g.html_entities(dato)+"</span>");
		// Consulta de las variables del campo en el registro actual.
		String sentencia_sql = "SELECT * FROM variables WHERE (tabla_id='"+cli.f_res.tabla_id[cli.f_res.nivel]+"') AND (campo_id='"+campo.campo_id+
				               "') AND (reg_id='"+cli.f_res.reg_id[cli.f_res.nivel]+"')";
		Cursor variable = Ser.bd.sql_res(p.c(), sentencia_sql);
		if (variable.moveToFirst()) {
			variable.getString(variable.getColumnIndex("presentador"));

		}
		variable.close();
		cad.append("&nbsp;&nbsp;"+registro_info.html_relacion+"</td></tr></table>");
		return cad;
	}



    /**
     * Escapes the five HTML-special characters, & first so the entities added for the others are
     * not escaped again. a<"b" becomes a&lt;&quot;b&quot;.
     */
    private static String html_texto (String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }


    /**
     * Checks a link target. Control characters and spaces (codes 0 to 32) are removed and the rest
     * is lowercased, only for the test, so "  JavaScript:x" becomes "#". Any other value, for
     * example "mailto:x", is returned exactly as given, unstripped.
     */
    private static String url_enlace (String s) {
        String esquema = s.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.ROOT);
        if (esquema.startsWith("javascript:")) return "#";
        return s;
    }

    /**
     * Renders a text field. The local client escapes the value with html_texto, and the web client
     * later passes it through cli.g.html_entities. Line breaks become <br> and backslashes become
     * &#92;. Listing mode cuts values over 200 characters with "...". URLs, e-mail addresses and
     * phone numbers are then marked by Resultados.resaltar_url_email_tel, and in record mode
     * search hits are highlighted.
     */
    static StringBuilder ver_campo_tipo_texto (P p, int i, Registro_info registro_info) {
        p.donde ("Campos (ver_campo_tipo_texto)");

        Cli cli = Ser.cli [p.pd.cid];

        Campo campo = registro_info.campo.get (i);
        StringBuilder html = new StringBuilder();
        String dato_original = registro_info.reg.getString (registro_info.reg.getColumnIndex(campo.campo_id));
        String dato = dato_original;
        if (dato == null) dato = "";
        if (!p.pd.cliente.equals("Cliente web")) dato = html_texto(dato);
        dato = dato.replaceAll("\n", "<br>");
        // Reemplazamos las barras invertidas individuales con el símbolo &#92; (barra invertida).
        dato = dato.replaceAll("\\\\", "&#92;");

        if (p.pd.cliente.equals("Cliente web")) {
            // Reemplazamos los caracteres especiales con entidades html.
            dato = cli.g.html_entities(dato);
        }

        D.debug(p.ci(), "#editar22", "<b>Dato original:</b> "+dato_original);
        
        String extra_class="campo_presentador";
        String estilo="word-break:break-word;vertical-align:top";
        String ancho=" width='100%'";
        if (campo.editable.equals("false") || registro_info.modo.equals("listado")) extra_class="campo_presentador_no_editable";
        if (registro_info.modo.equals("listado")) {
            // The 200-character limit counts the escaped text, entities and <br> tags included.
            if (dato.length()>200) { // Si es la lista de registros y el texto es muy largo, presentamos sólo los primeros caracteres.
                dato=dato.substring(0, 200)+"...";
            }
        } else {
            estilo="word-break:break-word;display:inline-block;vertical-align:top;";
            ancho="";
        }
        
        String salto = registro_info.salto;
        html.append (salto+"<table"+ancho+" class='campo"+Ser.css_modo+"' style='"+estilo+"' cellpadding=0 cellspacing=0><tr><td style='word-wrap:break-word;' valign='middle'>\n<div id='div_campo_"+i+"' style='overflow-y:hidden'><span class='"+extra_class+"' ");
        D.debug(p.ci(), "#reg112", "<b>Campo:</b> "+campo.presentador+". <b>Valor:</b> "+dato+". <b>Tipo:</b> "+campo.tipo+". <b>registro_editar:</b> "+cli.g.memo("registro_editar"));
        if (!registro_info.modo.equals("listado") && (campo.editable.equals("true")) && (!campo.calculado.equals("true")) && (cli.g.memo("registro_editar", "1").equals("1"))) {
            html.append ("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación PRESENTADOR CAMPO EDITAR TIPO TEXTO.XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+campo.campo_id+".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
        }
        if (campo.calculado.equals("true")) html.append ("onClick='window.JsDevice.JsFormula_ver(\""+campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \""+p.donde+"\")'");
        html.append (">"+campo.presentador+":</span> "+registro_info.calcu_aux);

        if (!"".equals(dato)) {
            // In portrait orientation, values longer than 30 characters start on their own line.
            if (dato.length()>30) { // El dato es muy largo, el presentador y el dato muestran mejor separados.
                if (Device.pantalla_orientacion(p.c()).equals("vertical")) html.append ("<br>");
            }
            dato = Resultados.resaltar_url_email_tel(p.c(), dato);
            D.debug(p.ci(), "#reg1114", "<b>Campo:</b> "+ campo.presentador+". <b>Valor:</b> "+ dato+". <b>Buscar:</b> "+cli.f_res.buscar+". <b>Tipo:</b> "+campo.tipo);
            if (!registro_info.modo.equals("listado") && campo.buscar.equals("true")) {
                // Si estamos en detalle de un registro.
                Registro reg = new Registro();
                dato = reg.texto_buscado_poner_rojo(p.c(), cli.f_res.buscar, dato, campo.campo_id);
            }
        }
        D.debug(p.ci(), "#editar22", "<b>Dato original 2:</b> "+dato_original);
        html.append ("<span class='campo_valor' id='"+campo.campo_id+"'>"+dato+"&nbsp;</span>"+registro_info.html_relacion+"</div>\n\n" +
                     "<img id='img_boton_mas_"+i+"' src='graficos/mas_boton.png' style='display:none;cursor:pointer;width:1.5em;padding:0.5em' onClick='campo_altura_normal("+i+")'>\n" +
                     "<img id='img_boton_menos_"+i+"' src='graficos/menos_boton.png' style='display:none;cursor:pointer;width:1.5em;padding:0.5em' onClick='campo_altura_reducida("+i+")'>\n</td></tr></table>\n\n\n");
        return html;
    }

    /**
     * Renders a phone field as a link and an icon, both of which call fg_llamar with the number.
     * In record mode, an editable, non-calculated field also memorizes its value and opens the
     * edit dialog. Search hits are highlighted in the visible text only in record mode.
     */
    static StringBuilder ver_campo_tipo_telefono (P p, int i, Registro_info registro_info) {
        p.donde ("Campos (ver_campo_tipo_telefono");

        Cli cli = Ser.cli [p.pd.cid];

        Campo campo = registro_info.campo.get (i);
        StringBuilder html = new StringBuilder();
        String dato = "";
        dato = registro_info.reg.getString (registro_info.reg.getColumnIndex(campo.campo_id));
        if (dato == null) dato = "";
        String extra_class="campo_presentador";
        String estilo="word-break:break-word;vertical-align:top";
        String ancho=" width='100%'";
        if (campo.editable.equals("false") || registro_info.modo.equals("listado")) extra_class="campo_presentador_no_editable";
        if (registro_info.modo.equals("listado")) {
        } else {
            estilo="word-break:break-word;display:inline-block;vertical-align:top;";
            ancho="";
        }
        String salto = registro_info.salto;
        html.append (salto+"<table"+ancho+" class='campo' style='"+estilo+"' cellpadding=0 cellspacing=0><tr><td style='word-wrap:break-word;' valign='middle'><span class='"+extra_class+"' ");
        if (!registro_info.modo.equals("listado") && (campo.editable.equals("true")) && (campo.calculado.equals("false")) && (cli.g.memo("registro_editar", "1").equals("1"))) {
            // Memorizamos el valor del teléfono.
            cli.g.memo_in (campo.campo_id+"_editar", dato);
            html.append ("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación PRESENTADOR CAMPO EDITAR TIPO TELEFONO.XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+campo.campo_id+".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
        }
        if (campo.calculado.equals("true")) html.append ("onClick='window.JsDevice.JsFormula_ver(\""+campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \""+p.donde+"\")'");
        html.append (">"+campo.presentador+":</span> "+registro_info.calcu_aux);
        String dato2 = html_texto(dato);
        if (!dato.equals("")) if (!registro_info.modo.equals("listado")) if (campo.buscar.equals("true")) {
            // Si estamos en detalle de un registro.
            Registro reg = new Registro();
            dato2 = reg.texto_buscado_poner_rojo(p.c(), cli.f_res.buscar, dato2, campo.campo_id);
        }
        // The number is escaped for a JavaScript string first and for the HTML attribute second,
        // because the browser decodes the attribute before the script runs. "a'b" becomes a\&#39;b
        // in the markup and a\'b in the script.
        html.append ("<a id='"+campo.campo_id+"' onClick='fg_llamar(\""+html_texto(js_texto(dato))+"\")' style='cursor:pointer'>"+dato2+"</a>");

        String display = "";
        // The icon span is hidden when there is no number.
        if (dato2.equals("")) display = " style='display:none'";

        String extra = "";
        // A second icon is added when Device.app_instalada reports the package named in the call
        // as installed.
        if (Device.app_instalada(p.c(), "com.whatsapp")) extra = "&nbsp;&nbsp;<img src='graficos/whatsapp.png' align='absmiddle' style='width:1.3em'>";

        html.append ("<span id='"+campo.campo_id+"_tel_icon'"+display+" onClick='fg_llamar(\""+html_texto(js_texto(dato))+"\")' style='cursor:pointer'>" +
                     "&nbsp;&nbsp;<img align='absmiddle' src='graficos/telefono.png' style='width:1.1em'>"+extra+"</span>"+registro_info.html_relacion+"" +
                     "</td></tr></table>");
        return html;
    }

    /**
     * Renders a URL field. The local client opens it through window.JsDevice.JsWeb, and the web
     * client uses a link in a new tab whose href passes through url_enlace. The link span reuses
     * the _tel_icon suffix of the phone field and is hidden when the value is empty.
     */
    static StringBuilder ver_campo_tipo_url (P p, int i, Registro_info registro_info) {
        p.donde ("Campos (ver_campo_tipo_url");

        Cli cli = Ser.cli [p.pd.cid];

        Campo campo = registro_info.campo.get (i);
        StringBuilder html = new StringBuilder();
        String dato = "";
        dato = registro_info.reg.getString (registro_info.reg.getColumnIndex(campo.campo_id));
        if (dato == null) dato = "";
        String extra_class="campo_presentador";
        String estilo="word-break:break-word;vertical-align:top";
        String ancho=" width='100%'";
        if (campo.editable.equals("false") || registro_info.modo.equals("listado")) extra_class="campo_presentador_no_editable";
        if (registro_info.modo.equals("listado")) {
        } else {
            estilo="word-break:break-word;display:inline-block;vertical-align:top;";
            ancho="";
        }
        String salto = registro_info.salto;
        html.append (salto+"<table"+ancho+" class='campo' style='"+estilo+"' cellpadding=0 cellspacing=0><tr><td style='word-wrap:break-word;' valign='middle'><span class='"+extra_class+"' ");
        if (!registro_info.modo.equals("listado") && (campo.editable.equals("true")) && (campo.calculado.equals("false")) && (cli.g.memo("registro_editar", "1").equals("1"))) {
            // Memorizamos el valor de la url.
            cli.g.memo_in (campo.campo_id+"_editar", dato);
            html.append ("onClick='peticion(\"Campo editar dialogo mostrar.XXUIUXX.evento.==.*Pulsación PRESENTADOR CAMPO EDITAR TIPO URL.XXUIUXX.proCorto.==.true.XXUIUXX.campo_id.==."+campo.campo_id+".XXUIUXX.campo_pre.==."+campo.presentador+".XXUIUXX.donde.==."+p.donde+"\")'");
        }
        if (campo.calculado.equals("true")) html.append ("onClick='window.JsDevice.JsFormula_ver(\""+campo.campo_id+"\", \""+cli.g.js_string(campo.presentador)+"\", \""+p.donde+"\")'");
        html.append (">"+campo.presentador+":</span> "+registro_info.calcu_aux);
        String dato2 = dato;
        if (!dato.equals("")) if (!registro_info.modo.equals("listado")) if (campo.buscar.equals("true")) {
            // Si estamos en detalle de un registro.
            Registro reg = new Registro();
            dato2 = reg.texto_buscado_poner_rojo(p.c(), cli.f_res.buscar, dato, campo.campo_id);
        }

        String display = "";
        if (dato2.equals("")) display = " style='display:none'";

        String extra = "";
        if (p.pd.cliente.equals("Cliente local")) {
            // The same two-step escaping as for phone numbers applies here: JavaScript string
            // first, then HTML attribute, and the visible text is HTML-escaped on its own.
            extra = "<a onClick=\"window.JsDevice.JsWeb('"+html_texto(js_texto(dato))+"')\">"+html_texto(dato)+"</a>";
        } else {
            extra = "<a href='" + html_texto(url_enlace(dato)) + "' target='_blank' style='cursor:pointer'>" + html_texto(dato) + "</a>";
        }

        html.append ("<span id='"+campo.campo_id+"_tel_icon'"+display+">"+extra+"" +
                "&nbsp;&nbsp;<img align='absmiddle' src='graficos/url.png' style='width:1.1em'></span>"+registro_info.html_relacion+"" +
                "</td></tr></table>");
        return html;
    }

    /**
     * Methods the formula editor page calls through window.JsCampos. Each call starts its own P
     * and finds the client through Ser.cli. All of them share the term list cli.csv.formula, which
     * pantalla_campo_calculado_modificar_contenido loads. After changing the list, the methods
     * rebuild the formula string as every term followed by ";" and pass it to formula().
     */
    public class JavascriptInterface {

        /**
         * Appends one term, such as s+ or rcampo_2, and saves the whole list again. With terms p(
         * and n2, the string becomes "p(;n2;".
         */
        @android.webkit.JavascriptInterface
        public void JsFormula (String dato) {
            P p = new P(); p.ini("Campos (JsFormula)");
            Cli cli = Ser.cli [p.pd.cid];

            // Añadimos el término de la fórmula a la pila.
            cli.csv.formula.add(dato);

            String formula="";
            for (int i=0; i<cli.csv.formula.size(); i++) {
                formula+=
                ""+cli.csv.formula.get(i)+";";
            }
            formula(p.c(), formula);
        }

        /**
         * Clears the saved formula and the term list directly, without going through formula(), so
         * the Hecho button and the Ser.boton_* flags keep their last state.
         */
        @android.webkit.JavascriptInterface
        public void JsFormula_borrar () {
            P p = new P(); p.ini("Campos (JsFormula_borrar)");
            Cli cli = Ser.cli [p.pd.cid];

            // Dejamos a "" la fórmula del campo.
            String sql = "UPDATE tabla_"+cli.editar_tabla_id+"_des SET formula='' WHERE (campo_id='"+cli.editar_campo_id+"')";
            D.debug(p.ci(), "", "<b>SQL:</b> "+sql);
            Ser.bd.sql(p.c(), sql);

            // Borramos todos los términos de la fórmula.
            cli.csv.formula.clear();

            // Mostrar el nuevo estado de la fórmula.
            AA.aa.jrun(p.c(), "fg_id_html(\"formula\", \"\")");
        }

        /**
         * Removes the last term and saves the rest through formula(). Removing the only term
         * passes "" on for validation, while an already empty list only logs.
         */
        @android.webkit.JavascriptInterface
        public void JsFormula_borrar_ultimo () {
            P p = new P(); p.ini("Campos (JsFormula_borrar_ultimo)");
            Cli cli = Ser.cli [p.pd.cid];
            // Borramos el último término de la fórmula.
            if (cli.csv.formula.size()>0) {
                cli.csv.formula.remove(cli.csv.formula.size() - 1);

                // Construimos la nueva fórmula.
                String formula = "";
                for (int i = 0; i < cli.csv.formula.size(); i++) {
                    formula +=
                            "" + cli.csv.formula.get(i) + ";";
                }
                formula(p.c(), formula);
            } else {
                D.debug(p.ci(), "", "<b>Fórmula vacía</b>");
            }
        }

        /**
         * Asks for one literal term in a native dialog. entero gets a signed number keyboard, real
         * a signed decimal one, and texto keeps the EditText default. Guardar turns the input into
         * an n term: 12 gives n12, and the text ab gives n"ab", keeping its double quotes in the
         * term. Cancel adds nothing.
         */
        @android.webkit.JavascriptInterface
        public void JsInput (final String tipo) {
            final P p = new P(); p.ini("Campos (JsInput)");
            final Cli cli = Ser.cli [p.pd.cid];
            // El dialogo se construye y muestra en el hilo de la interfaz (el puente Javascript llega en otro hilo).
            AA.aa.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Ser.contexto);
                    final EditText input = new EditText(Ser.contexto);
                    if (tipo.equals("entero")) input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    if (tipo.equals("real")) input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    alert.setView(input);
                    alert.setPositiveButton(cli.g.lg(p.c(), "guardar"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only the n prefix is added; the typed text is not checked here, so
                            // formula() and Formula.correcta decide whether the result is
                            // accepted.
                            String valor = "n"+input.getText().toString();
                            if (tipo.equals("texto")) valor = "n\""+input.getText().toString()+"\"";
                            // Añadimos el término de la fórmula a la pila.
                            cli.csv.formula.add(valor);
                            String formula="";
                            for (int i = 0; i < cli.csv.formula.size(); i++) {
                                formula +=
                                        "" + cli.csv.formula.get(i) + ";";
                            }
                            formula(p.c(), formula);
                        }
                    });
                    alert.setNegativeButton(cli.g.lg(p.c(), "cancelar"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    final AlertDialog dialog = alert.create();

                    // Alineamos el dialogo alert en la parte superior de la pantalla.
                    WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                    wmlp.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
                    // The new layout parameters replace the dialog window's attributes before
                    // show(), so it opens with that gravity.
                    dialog.getWindow().setAttributes(wmlp);

                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); // Muestra el teclado en pantalla.
                    // Mostrar dialog.
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false); // No cerrar el cuadro al pulsar fuera de éste.
                }
            });
        }

    }
}
