package com.selvaria.easy_database;

import android.database.Cursor;

public class Tablas {

	String tabla_borrar_pre(P details) {//BORRAR LA TABLA PREVIA A CONFIRMACION
		details.donde("Tablas (tabla_borrar_pre)");
		Cli client = Ser.cli[details.pd.cid];
		D.debug(details.ci(),"","<u>ENTRANDO</u>. <b>BD ID trabajo:</b> "+client.bd_id_trabajo+". <b>Editar tabla ID:</b> "+client.editar_tabla_id);
		if (client.g.memo("ui_funcionalidad_tabla_borrar", "true").equals("false")) {
			D.debug(details.ci(),"#borrar", "No permitido");
			return "ALERTA:"+client.g.lg(details.c(),"Operacion_restringida_ajustable");
		}
		
		D.debug_evento(details.ci(),"Pulsación botón TABLA BORRAR OK. <b>Tabla ID:</b> "+client.editar_tabla_id, "Usuario");
		// Deletion takes two presses. The first press shows the confirm dialog, stores this
		// request in p_dialogo_confirmar and returns "". The next press finds it stored and
		// deletes. The stored request is cleared before deleting, so the press after that asks for
		// confirmation again.
		if (client.p_dialogo_confirmar==null) {
			//MOSTRAR PREVIO DIALOGO CONFIRMAR BORRAR
			AA.aa.jrun(details.c(),"dialogo_confirmar_mostrar('"+client.g.js(client.g.lg(details.c(),"tabla_borrar_confirmacion")+"<br><br><b>"+client.editar_tabla_pre)+"')");
			client.p_dialogo_confirmar = details.c();
			return "";
		} else {
			//HAY QUE BORRAR
			P details2 = client.p_dialogo_confirmar.c();
			client.p_dialogo_confirmar = null;
			tabla_datos_borrar(details2.c(),client.bd_id_trabajo,client.editar_tabla_id,true,true);
			Ser.bd.BD_modificacion_timestamp(details2.c());
			// This decides where to go afterwards: back to the tables screen while any table is
			// left, otherwise memory is emptied and the start screen opens.
			if (Ser.bd.BD_tablas_nu(details2.c(),client.bd_id_activa)>0) {//QUEDAN TABLAS, TABLAS
				A.aaa.memoria_quitar_ultimo(details2.c());
				A.aaa.memoria_quitar_ultimo(details2.c());//Ahora hay que ir de nuevo a tabla y la previa
				// The request is encoded as key.==.value pairs separated by XXUIUXX.
				details2.pd.variables ="peticion.==.TABLAS. Pantalla tablas.XXUIUXX.evento.==.Después de BORRAR TABLA.XXUIUXX.donde.==."+details2.donde+")";
				return new SO().peticion(details2.c());
			} else {//NO QUEDAN TABLAS, INICIO
				A.aaa.memoria_vaciar(details2.c());
				details2.pd.variables ="peticion.==.Pantalla inicio.XXUIUXX.evento.==.Después de BORRAR TABLA.XXUIUXX.donde.==."+details2.donde+")";
				return new SO().peticion(details2.c());
			}
		}
	}

	//BUSCAR

	String tabla_buscar(P details) {
		details.donde("Tablas (tabla_buscar)");
		Cli client = Ser.cli[details.pd.cid];
		client.bd_id_activa = client.g.valor_int(details.c(),"bd_id",0);
		client.tabla_id_activa = client.g.valor(details.c(),"tabla_id");
		A.aaa.memoria_vaciar(details.c());
		return new Buscar().pantalla_buscador(details.c());
	}

	// AUXILIARES
	
	String tabla_campos_SELECT(P details, int bd_id, String tabla) {// Todos los campos de la tabla tabla_x (sin rowid, _id y acentos). Se usa para construir el select
		// Returns column names joined by ", ", skipping names starting with "rowid", plus
		// "acentos" and "_id". For example, _id, campo_1, campo_2, acentos gives "campo_1,
		// campo_2". A table with no columns gives "".
		details.donde("Tablas (tabla_campos_SELECT)");
		//PRAGMA table_info te devuelve el nombre de la columna. Así se puede construir un INSERT o SELECT 
		Cursor bd = null;
		String SQL="PRAGMA table_info("+nombre_sql(tabla)+")";
		bd = Ser.bd.sql_res(details.c(),SQL,bd_id);
		String res="";
		while(bd.moveToNext()) {
			String name=bd.getString(bd.getColumnIndex("name"));
			if (!name.startsWith("rowid") && !name.equals("acentos") && !name.equals("_id")) {
				res = res + ((!res.equals(""))?", ":"") + name;
			}
		}
		bd.close();
		return res;
	}

	/**
	 * Returns true on error, false on success. Any exception is logged and turns into true.
	 */
	boolean tabla_clonar(P details,String tabla_id, String tabla_id_clon, boolean clonar_tabla_campos_todos, String condicion) {
		// Crear tabla tabla_id_clon como clon de tabla_id. Devuelve true si hubo error.
		// client.clonar_tabla_campos: ;campo1;campo2; Vacio -> todos los campos. Con clonar_tabla_campos_todos=true se clonan todos.
		// condicion: registros a clonar. Si condicion = "" no se clonan datos.
		details.donde("Tablas (tabla_clonar)");
		Cli client = Ser.cli[details.pd.cid];
		boolean res = false;
		try {
			String campos2="";
			String campos_cacho="(";
			D.debug(details.ci(),"#clonar667","<u>ENTRANDO</u>. <b>Tabla ID original:</b> "+tabla_id+". <b>Tabla ID clon:</b> "+tabla_id_clon+". <b>Campos a clonar:</b> "+client.clonar_tabla_campos+". <b>Condición registros a clonar:</b> "+condicion);
			Cursor bd = Ser.bd.sql_res(details.c(),"PRAGMA table_info("+nombre_sql(tabla_id)+")");
			while(bd.moveToNext()) {
				String nombre=bd.getString(bd.getColumnIndex("name"));
				boolean ok = true;
				// A non-empty clonar_tabla_campos keeps only columns listed as ;name;. For
				// example, ";campo_2;" with columns _id, campo_1, campo_2 keeps _id and campo_2.
				if (!client.clonar_tabla_campos.equals("")) ok = client.clonar_tabla_campos.contains(";"+nombre+";");
				// Columns not starting with "campo_" are always cloned, whatever the list says.
				if (!nombre.startsWith("campo_")) ok = true;
				if (clonar_tabla_campos_todos) ok = true;
				// Checked last, so rowid is never cloned, even with clonar_tabla_campos_todos.
				if (nombre.equals("rowid")) ok = false;

				if (ok) {
					if (!campos2.equals("")) campos2 = campos2 + ", ";
					campos2 = campos2 +nombre;
					if (!campos_cacho.equals("(")) campos_cacho = campos_cacho+", ";
					// Only name, type and default are copied; notnull is read only for the debug
					// line. A NULL dflt_value concatenates as "DEFAULT null".
					campos_cacho = campos_cacho +nombre+" "+bd.getString(bd.getColumnIndex("type"))+" DEFAULT "+bd.getString(bd.getColumnIndex("dflt_value"));
					D.debug(details.ci(),"#clonar66","Campo a clonar "
							+bd.getString(bd.getColumnIndex("name"))+". Campo tipo: "+bd.getString(bd.getColumnIndex("type"))
							+". Null: "+bd.getString(bd.getColumnIndex("notnull"))+". Valor por defecto: "+bd.getString(bd.getColumnIndex("dflt_value")));
				}
				D.debug(details.ci(),"#clonar669","Campo nombre: "
						+bd.getString(bd.getColumnIndex("name")) + ". Campo a clonar: " + ok);
			}

			// If no column passed the filter this becomes "()". CREATE TABLE then throws, and the
			// method returns true.
			campos_cacho = campos_cacho +")"; 
			D.debug(details.ci(),"#clonar667","Campos cacho: "+campos_cacho+". Campos insertar: "+campos2);

			// Eliminar tabla id_clon si existe
			Ser.bd.sql(details.c(),"DROP TABLE IF EXISTS "+nombre_sql(tabla_id_clon));

			// Crear tabla
			String SQL = "CREATE TABLE " +nombre_sql(tabla_id_clon)+" "+campos_cacho;
			// Any existing table with the clone's name has already been dropped at this point, so
			// its previous contents are lost.
			D.debug(details.ci(),"#clonar667","<b>SQL clonar:</b> "+SQL);
			Ser.bd.sql(details.c(),SQL);

			// Clonar datos
			if (!condicion.equals("")) {//Si condicion ="" no hay datos a clonar
				// condicion is pasted into the SQL unchanged as the WHERE clause. An empty
				// condicion clones the structure only.
				SQL = "INSERT INTO "+nombre_sql(tabla_id_clon)+" ("+campos2+") "+"SELECT "+campos2+" FROM "+nombre_sql(tabla_id)+" WHERE "+condicion;
				D.debug(details.ci(),"#clonar667","<b>SQL rellenar datos:</b> "+SQL);
				Ser.bd.sql(details.c(),SQL);
			}
			bd.close();
		}	catch (Exception e) {
			D.error_Exception(details.c(),e,false,"Error al clonar la tabla");
			res = true;
		}
		return res;
	}

	String tabla_clonar_presentador (P details) {
		details.donde("Tablas (tabla_clonar_presentador)");
		Cli client = Ser.cli[details.pd.cid];
		String res="";
		String p = client.g.valor(details.c(),"presentador");
		// An empty name is rejected. A name already used as presentador in tablas also gets an
		// alert. Only a new name is stored in clonar_tabla_pre before the settings screen opens.
		if (!p.equals("")) {
			Cursor bd = null;
			String SQL="SELECT * FROM tablas WHERE (presentador='"+BD.BDst(details.c(),p)+"')";
			bd = Ser.bd.sql_res(details.c(),SQL);
			boolean existe = false;
			while(bd.moveToNext()) {
				existe = true;
			}
			D.debug(details.ci(),"","<b>Nuevo nombre ya existe:</b> "+existe+". <b>Mirar si el nombre existe:</b> "+SQL+".");
			if (!existe) {
				client.clonar_tabla_pre = p;
				res = pantalla_tabla_clonar_ajustes(details.c());
			} else {
				res = client.g.dialogo_alerta(details.c(),client.g.lg(details.c(),"atencion"),client.g.lg(details.c(),"tabla_nombre_ya_existe"));
			}
			bd.close();
		} else {
			res = client.g.dialogo_alerta(details.c(),client.g.lg(details.c(),"atencion"),client.g.lg(details.c(),"Tabla_nombre_no_valido"));
		}
		return res;
	}

	Tabla tabla_datos(P details,String tabla_id) {
		return tabla_datos(details,Ser.cli[details.pd.cid].bd_id_trabajo,tabla_id);}
	Tabla tabla_datos(P details, int bd_id, String tabla_id){
		// An empty tabla_id returns a blank Tabla without querying.
		details.donde("Tablas (tabla_datos)");
		Cli client = Ser.cli[details.pd.cid];
		D.debug(details.ci(),"#tdatos","<u>ENTRANDO</u>. <b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+tabla_id);

		Tabla t = new Tabla();
		if (tabla_id.equals("")) {
			D.debug(details.ci(),"#tdatos","<b>ERROR</b>. <b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+tabla_id+". <b>Tabla presentador:</b> "+t.presentador+". <b>Tabla color fondo:</b> "+t.color_fondo);
			return t;
		}
		Cursor bd = null;
		int n = 0;
		String SQL="";
		try {
			SQL="SELECT * FROM tablas WHERE (tabla_id='"+BD.BDst(details.c(),tabla_id)+"')";
			bd = Ser.bd.sql_res(details.c(),SQL,bd_id);
			n=bd.getCount();
			D.debug(details.ci(),"#tdatos","<b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+tabla_id+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);

			// Exactly one matching row is required. Zero or duplicate rows mark the result as
			// "Tabla del sistema".
			if (n==1) {
				bd.moveToFirst();
				t.id = bd.getString(bd.getColumnIndex("tabla_id"));
				t.alias = bd.getString(bd.getColumnIndex("tabla_alias"));
				t.presentador = bd.getString(bd.getColumnIndex("presentador"));
				t.color_fondo = bd.getString(bd.getColumnIndex("color_fondo"));
				t.color_texto = bd.getString(bd.getColumnIndex("color_texto"));
				// A null or empty text colour becomes #ffffff here, before the background is
				// examined.
				if ("".equals(t.color_texto) || t.color_texto==null) t.color_texto = "#ffffff";
				//Por defecto
				t.icono_color = "blanco";
				t.clase = "boton b_tablas";
				// Default background #008A00 uses class "boton b_tablas". A custom background uses
				// class "boton" and copies the text colour into color_info.
				if ("".equals(t.color_fondo) || t.color_fondo==null) {// Color por defecto
					t.color_fondo = "#008A00";
					if ("".equals(t.color_texto)) t.color_texto = "#ffffff";
				} else {// Color personalizado
					t.clase = "boton";
					if ("".equals(t.color_texto)) t.color_texto=client.g.color_invertir(details.c(),t.color_fondo);
					t.color_info = t.color_texto;
					// The icon is black only when the text colour is exactly "#000000".
					if (t.color_texto.equals("#000000")) t.icono_color = "negro";
				}
				// campos_usables counts rows of tabla_<id>_des with usar='true'.
				SQL="SELECT * FROM "+nombre_sql("tabla_"+tabla_id+"_des")+" WHERE (usar='true')";
				Cursor bd2 = Ser.bd.sql_res(details.c(),SQL,bd_id);
				t.campos_usables=bd2.getCount();
				bd2.close();
				D.debug(details.ci(),"#tdatos","<b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+tabla_id+". <b>Tabla presentador:</b> "+t.presentador+". <b>Tabla color letra:</b> "+t.color_texto+". <b>Tabla color fondo:</b> "+t.color_fondo+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);

			} else {
				D.debug(details.ci(),"#tdatos","<b>NO</b> es una tabla de datos");
				t.presentador = "Tabla del sistema";
			}
		}
		catch (Exception e) {
			D.debug(details.ci(),"","ERROR. <b>Tabla ID:</b> "+tabla_id+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);
			// On error the partly filled Tabla is still returned.
			D.error_Exception(details.c(),e,false);
		}
		return t;
	}

	/**
	 * Same as tabla_datos, but the lookup is by presentador. The descriptor table name comes from
	 * the tabla_id found in the row.
	 */
	Tabla tabla_datos2(P details, int bd_id, String pre){
		details.donde("Tablas (tabla_datos2)");
		Cli client = Ser.cli[details.pd.cid];
		// Por presentador
		D.debug(details.ci(),"#tdatos","<u>ENTRANDO</u>. <b>BD ID:</b> "+bd_id+". <b>Tabla pre:</b> "+pre);
		Tabla t = new Tabla();
		if (pre.equals("")) {
			D.debug(details.ci(),"#tdatos","<b>BD ID:</b> "+bd_id+". <b>Tabla pre:</b> "+pre);
			return t;
		}
		Cursor bd = null;
		int n = 0;
		String SQL="";
		try {
			SQL = "SELECT * FROM tablas WHERE (presentador='"+BD.BDst(details.c(),pre)+"')";
			bd = Ser.bd.sql_res(details.c(),SQL,bd_id);
			n = bd.getCount();
			D.debug(details.ci(),"#tdatos","<b>BD ID:</b> "+bd_id+". <b>Tabla pre:</b> "+pre+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);
			if (n==1) {
				bd.moveToFirst();
				t.id = bd.getString(bd.getColumnIndex("tabla_id"));
				t.alias = bd.getString(bd.getColumnIndex("tabla_alias"));
				t.presentador = bd.getString(bd.getColumnIndex("presentador"));
				t.color_fondo = bd.getString(bd.getColumnIndex("color_fondo"));
				t.color_texto = bd.getString(bd.getColumnIndex("color_texto"));
				if ("".equals(t.color_texto) || t.color_texto==null) t.color_texto = "#ffffff";
				// Icono por defecto
				t.icono_color = "blanco";
				t.clase = "boton b_tablas";
				if ("".equals(t.color_fondo) || t.color_fondo==null) {// Color por defecto
					t.color_fondo = "#008A00";
					if ("".equals(t.color_texto))  t.color_texto = "#ffffff";
				} else {// Color personalizado
					t.clase = "boton";
					if ("".equals(t.color_texto)) t.color_texto=client.g.color_invertir(details.c(),t.color_fondo);
					t.color_info = t.color_texto;
					if (t.color_texto.equals("#000000")) t.icono_color = "negro";
				}
				//Usables
				SQL="SELECT * FROM "+nombre_sql("tabla_"+t.id+"_des")+" WHERE (usar='true')";
				Cursor bd2 = Ser.bd.sql_res(details.c(),SQL,bd_id);
				t.campos_usables=bd2.getCount();
				bd2.close();
				D.debug(details.ci(),"#tdatos","<b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+t.id+". <b>Tabla presentador:</b> "+t.presentador+". <b>Tabla color letra:</b> "+t.color_texto+". <b>Tabla color fondo:</b> "+t.color_fondo+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);
			} else {
				D.debug(details.ci(),"#tdatos","<b>NO</b> es una tabla de datos");
				t.presentador = "Tabla del sistema";
			}
		}
		catch (Exception e) {
			D.debug(details.ci(),"","ERROR. <b>Tabla ID:</b> "+t.id+". <b>SQL:</b> "+SQL+". <b>Resultados:</b> "+n);
			D.error_Exception(details.c(),e,false);
		}
		return t;
	}

	void tabla_datos_borrar(P details, int bd_id, String tabla_id, boolean usuario, boolean informes) {
		//Borrar TODOS los datos asociados a una tabla tabla_id
		details.donde("Tablas (tabla_datos_borrar)");
		Cli client = Ser.cli[details.pd.cid];
		String SQL = "";
		try {
			D.debug(details.ci(),"#tborrar","<u>ENTRANDO</u>. <b>Usuario:</b> "+usuario+". <b>Tabla ID borrar:</b> "+tabla_id+". <b>BD ID:</b> "+bd_id);
			// Whenever usuario is false, an error report with the previous steps is sent, even if
			// tabla_id is empty.
			if (usuario==false) {
				String logcat = client.d.error_pasos_previos(details.c(),true,"BORRAR TABLA");
				D.log(details.c(),"<br><br><br><br><hr><hr><hr><hr>"+logcat);
				HTTP.error_enviar_informe_th(details.c(),logcat);
			}
			if (tabla_id.equals("")) return;
			String tabla_id_sql = BD.BDst(details.c(),tabla_id);

			//"tablas"
			SQL = "DELETE FROM tablas WHERE (tabla_id='"+tabla_id_sql+"')";
			// The steps run in sequence without a transaction. An exception stops at that step and
			// leaves the earlier deletions in place. The exception is logged only when informes is
			// true.
			Ser.bd.sql(details.c(),SQL,bd_id);

			//"" 
			SQL = "DROP TABLE IF EXISTS "+nombre_sql("tabla_"+tabla_id);
			Ser.bd.sql(details.c(),SQL,bd_id);

			//"_des"
			SQL = "DROP TABLE IF EXISTS "+nombre_sql("tabla_"+tabla_id+"_des");
			Ser.bd.sql(details.c(),SQL,bd_id);

			//"tablas_relaciones"
			SQL = "DELETE FROM tablas_relaciones WHERE (tabla1_id='"+tabla_id_sql+"') OR (tabla2_id='"+tabla_id_sql+"')";
			Ser.bd.sql(details.c(),SQL,bd_id);

			//"busquedas"
			SQL = "DELETE FROM busquedas WHERE (tablas='"+tabla_id_sql+"')";
			Ser.bd.sql(details.c(),SQL,bd_id);

			//"reg_visitados"
			SQL = "DELETE FROM reg_visitados WHERE (bd_id='"+client.bd_id_trabajo+"') AND (tabla_id='"+tabla_id_sql+"')";
			// Visited records live in the system database and are filtered by the client's working
			// BD, not by bd_id.
			Ser.bd_sys.sql(details.c(),SQL);

			//"variables"
			SQL = "DELETE FROM variables WHERE (tabla_id='"+tabla_id_sql+"')";
			Ser.bd.sql(details.c(),SQL,bd_id);
			//"tablas_url"
			SQL = "DELETE FROM tablas_url WHERE (tabla_id='"+tabla_id_sql+"')";
			Ser.bd.sql(details.c(),SQL,bd_id);
			// Borrar @memo(tabla_x_var, algo)
			client.g.memo_in(bd_id+"_tabla_"+tabla_id +"_var","");
			// The control passes run after all deletions, so they see the final state.
			control_tablas_relaciones(details.c(),bd_id);
			control_variables(details.c(),bd_id);
			control_botones_custom(details.c(),bd_id);

		} catch (Exception e) {
			if (informes) D.error_Exception(details.c(),e,false,"Error GRAVE");
		}
	}

	String tabla_datos_campos_cad_copiar(P details, String tabla_id) {//Cadena lista de campos útiles
		details.donde("Tablas (tabla_datos_campos_cad_copiar)");
		String res = "";
		Cli client = Ser.cli[details.pd.cid];
		try {
			// Campos predefinidos
			String aux = "";
			// "tabla_" is prefixed only when tabla_id lacks it.
			if (!tabla_id.startsWith("tabla_")) aux = "tabla_";
			String res2 = "";
			for (BD_tabla table_predefinida : Ser.bd.tablas_datos_definicion_parcial()) {
				final int defsOriginales = table_predefinida.campos_definiciones.size();
				for (int def = 0; def < defsOriginales; def++) {
					String definicion[] = table_predefinida.campos_definiciones.get(def).split(" ");
					// The first word of each definition is taken as the column name.
					res2 = res2 +((!res2.equals(""))?", ":"")+ definicion[0];
				}
			}
			// Campos creados por el usuario
			String SQL = "SELECT * FROM "+nombre_sql(aux+tabla_id+"_des")+" WHERE (usar='true')";
			Cursor bd = Ser.bd.sql_res(details.c(),SQL);
			String res3 = "";
			while (bd.moveToNext()) {
				// User fields are appended with a leading "," and no space. For example,
				// predefined "a, b" plus campo_1 gives "a, b,campo_1".
				res3 = res3 +","+bd.getString(bd.getColumnIndex("campo_id"));
			} 
			bd.close();
			res = res2+res3;
			D.debug(details.ci(),"#tccc", "<b>Tabla ID:</b> "+tabla_id+". <b>Campos:</b> "+res);
		} catch (Exception e) {
			D.error_Exception(details.c(),e,false);
		}
		return res;
	}

	// OTROS
	boolean tabla_datos_existe_realmente(P details, final int bd_id, String tabla_id) { 
		details.donde("Tablas (tabla_datos_existe_realmente)");
		if (tabla_id.equals("")) return false;
		int status = 0;
		try {
			// Here the name is compared as a string value, so it is escaped with BDst rather than
			// quoted as an identifier.
			Cursor c_select = Ser.bd.sql_res(details.c(),"SELECT COUNT(*) FROM sqlite_master WHERE (type='table' AND name='tabla_"+BD.BDst(details.c(),tabla_id)+"')",bd_id);
			if (c_select.moveToFirst()) {
				status = c_select.getInt(0);
				D.debug(details.ci(),"#sugexiste","<b>Tabla:</b> "+tabla_id+". <b>Total:</b> "+status);
				c_select.close();
			}
			else return false;
		} catch (Exception e) {
			// An exception leaves status at 0, so the result is false.
			D.error_Exception(details.c(),e,false,"Error tabla existe realmente");
		}
		return  (status > 0);
	}

	int tabla_datos_total_campos(P details, String tabla_id) {
		// Dado una tabla_id
		// Ir a tabla_x_des y devolver total campos usados
		details.donde("Tablas (tabla_datos_total_campos)");
		int res = 0;
		// Counts descriptor rows with usar='true'. The query fails if tabla_<id>_des does not
		// exist.
		String SQL = "SELECT * FROM "+nombre_sql("tabla_"+tabla_id+"_des")+" WHERE (usar='true')";
		D.debug(details.ci(),"#nucampos","<b>Tabla ID:</b> "+tabla_id+". <b>SQL:</b> "+SQL);
		Cursor bd = Ser.bd.sql_res(details.c(),SQL);
		res = bd.getCount();
		bd.close();
		return res;
	}

	int tabla_datos_campos_numericos(P details, String tabla_id) {
		//Cuenta los campos usables de tipo numerico (entero, real)
		int usar_operadores=0;
		details.donde("Tablas (tabla_datos_campos_numericos)");
		String SQL = "SELECT * FROM "+nombre_sql("tabla_"+tabla_id+"_des")+" WHERE (usar='true')";
		Cursor bd = Ser.bd.sql_res(details.c(),SQL);
		while (bd.moveToNext()) {
			String tipo = bd.getString(bd.getColumnIndex("tipo"));
			// A tipo counts when it occurs inside the text "entero,real", so both "entero" and
			// "real" match.
			if ("entero,real".contains(tipo)) usar_operadores++;
		}
		bd.close();
		return usar_operadores;
	}

	private static String nombre_sql(String nombre) {
		// Quotes an identifier and doubles any embedded quote, so my"t becomes "my""t".
		return "\"" + nombre.replace("\"", "\"\"") + "\"";
	}
}
