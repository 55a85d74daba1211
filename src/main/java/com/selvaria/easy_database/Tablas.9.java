package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;

public class Tablas {

	public ArrayList<String> tabla_campos_id = new ArrayList<>();
	public ArrayList<String> tabla_campos_pre = new ArrayList<>();
	public ArrayList<String> tabla_campos_tipo = new ArrayList<>();
	String campos_datos_sql_crear = "";
	String campos_pre_hay = "";
	
//	----------------------------------------------------------------------------------------------------------------------------

	/** Clone a data table into a new sequential ID and return the response of the follow-up request. */
	String tabla_datos_clonar(P p)
	{
		p.donde("Tablas (tabla_datos_clonar)");
		Cli cli = Ser.cli[p.pd.cid];
		String peticion = "";

		D.debug(p.ci(), "#clonar", p.pd.variables);
		
		String condicion = cli.g.valor(p.c(), "condicion_datos");
		cli.clonar_tabla_pre = cli.g.valor(p.c(), "tabla_pre");
		String tabla_id_origen =  cli.g.valor(p.c(), "tabla_id_origen");
		
		try
		{  
			String tabla_id_clon =  tabla_ID_nuevo(p.c());
			D.debug(p.ci(), "#clonar667", "<b>Tabla datos ID original:</b> " + tabla_id_origen + ". " + "<b>Tabla datos ID clon:</b> " + tabla_id_clon + ". " + "<b>Tabla destino presentador:</b> " + cli.clonar_tabla_pre + ". " + "<b>Condición datos:</b> " + condicion );

			String cond_campos = "(1)";
			if (!cli.clonar_tabla_campos.equals(""))
				cond_campos = "INSTR('" + cli.clonar_tabla_campos + "', ';'||campo_id||';')";

			boolean error = false;
			if (tabla_clonar(p.c(), "tabla_" + tabla_id_origen + "_des", "tabla_" + tabla_id_clon + "_des", true, cond_campos))
			{
				error = true;
			}

			if (!error)
			{
				if (tabla_clonar(p.c(), "tabla_" + tabla_id_origen, "tabla_" + tabla_id_clon, false, condicion))
				{
					error = true;
				}
			}

			if (!error)
			{
				// En este momento las tablas _des, la tabla de datos clon y los datos están creados

				String sql = "INSERT INTO tablas (tabla_id, tabla_alias, presentador, hal, buscar_todo, orden, orden_sen, registros) VALUES ('" + tabla_id_clon + "', '" + tabla_id_clon + "', '" + Ser.bd.BDst(p.c(), cli.clonar_tabla_pre) + "', '', 'true', '', '', '')";
				Ser.bd.sql(p.c(), sql);
				D.debug(p.ci(), "#clonar99", "Incluir la tabla clonada en TABLAS. <b>SQL:</b> " + tabla_id_origen);
			}
		}
		catch (Exception e)
		{
			D.error_Exception(p.c(), e, false, "Error tabla datos clonar");
		}

		p.pd.variables = "peticion.==.TABLAS. Pantalla tablas.XXUIUXX.evento.==.*JAVA. Terminé de CLONAR UNA TABLA.XXUIUXX.donde.==." + p.donde;
		peticion = new SO().peticion(p.c());
		return peticion;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Drop and create a data table from the base definitions and the fields of its _des table, and register it in tablas. */
	void tabla_datos_crear(P p, int bd_id, String tabla_id, String presentador_tabla, String tabla_id_des)
	{
		String tabla_des = tabla_id_des;
		p.donde("Tablas (tabla_datos_crear)");

		D.debug(p.ci(),"#tada_crear2", "<u>ENTRANDO</u>. <b>Tabla presentador:</b> " + presentador_tabla + ". " + "<b>Tabla ID:</b> " + tabla_id + ". " + "<b>Tabla ID des:</b> " + tabla_id_des);

		String parte_bloque = "";

		// Sin tabla _des indicada se usa la de la propia tabla
		if (tabla_id_des.equals(""))
			tabla_des = "" + tabla_id;

		try
		{
			ArrayList<BD_tabla> alb;

		    alb = Ser.bd.tablas_datos_definicion_parcial();

			String parte_maxima = "CREATE TABLE tabla_" + tabla_id + " (";
			String sql;


			Iterator<BD_tabla> ritr = alb.iterator();
			while(ritr.hasNext())
			{
				BD_tabla elemento = ritr.next();
				int size = elemento.campos_definiciones.size();
				for (int i = 0; i < size; i++)
				{
					String coma = "";
					if (i != 0)
						coma = ", ";

					sql = (String) elemento.campos_definiciones.get(i);

					parte_maxima = parte_maxima + coma + sql;
				}
			}

			// En este momento solo se tienen los datos básicos (parte_maxima)
			D.debug(p.ci(),"#tada_crear", "<b>Creando tabla de datos</b>. <b>Tabla ID:</b> " + tabla_id + ". <b>Tabla ID des:</b> " + tabla_des + ". <b>SQL parcial:</b> " + parte_maxima);

			// Definición tabla BD

			sql = "SELECT * FROM tabla_" + tabla_des + "_des";
			D.debug(p.ci(),"#tada_crear", "<b>Creando tabla de datos2</b>. <b>SQL:</b> " + sql);

			Cursor c;

			c = Ser.bd.sql_res(p.c(), sql, bd_id);

			String campo_id = "";
			String tipo = "";
			boolean valido = false;

			while (c.moveToNext())
			{
				campo_id = c.getString(c.getColumnIndex("campo_id"));
				tipo = c.getString(c.getColumnIndex("tipo"));

				D.debug(p.ci(),"#tada_crear", "<b>Tabla ID:</b> " + tabla_id + ". " + "<b>Campo ID:</b> " + campo_id + ". " + "<b>Tipo:</b> " + tipo);

				if (tipo.equals(""))
					tipo = "texto";

				if (campo_id.equals("sys_id_info"))
					continue;

				valido = false;

				if ("area,email,checkbox,texto,telefono,ficheros,gps,web,select,url".contains(tipo))
				{
					parte_bloque = parte_bloque + ", " + campo_id + " TEXT DEFAULT ''";
					valido = true;
				}

				if ("entero,fecha".contains(tipo))
				{
					parte_bloque = parte_bloque + ", " + campo_id + " INTEGER DEFAULT ''";
					valido = true;
				}

				if ("real".contains(tipo))
				{
					parte_bloque = parte_bloque + ", " + campo_id + " REAL DEFAULT ''";
					valido = true;
				}

				if (!valido)
					D.debug(p.ci(),"#tada_crear", "Error: El campo: " + campo_id + " no se va a crear. " + "<b>Tipo:</b> " + tipo, "error");

			}

			c.close();

			sql = "DROP TABLE IF EXISTS tabla_" + tabla_id;
			Ser.bd.sql(p.c(), sql, bd_id);


			sql = parte_maxima + parte_bloque + ")";
			D.debug(p.ci(),"#reparar #tada_crear2", "<b>Crear tabla ID:</b> " + tabla_id + ". " + "<b>SQL:</b> " + sql);
			Ser.bd.sql(p.c(), sql, bd_id);

			// La tabla ya está creada
			if (!presentador_tabla.equals(""))
			{
				sql = "DELETE FROM tablas WHERE tabla_id='" + Ser.bd.BDst(p.c(), tabla_id) + "'";
				D.debug(p.ci(),"#tada_crear", "Borrando la tabla de <b>tablas</b> por si existiera. <b>SQL:</b> " + sql);
				Ser.bd.sql(p.c(), sql, bd_id);

				sql = "INSERT INTO tablas (tabla_id, tabla_alias, presentador, registros, hal, last, buscar_todo) VALUES ('" + Ser.bd.BDst(p.c(), tabla_id) + "', '" + Ser.bd.BDst(p.c(), tabla_id) + "', '" + Ser.bd.BDst(p.c(), presentador_tabla) + "', '0', '', '', 'true')";
				D.debug(p.ci(),"#tada_crear", "Actualizando la tabla <b>tablas</b>. <b>SQL:</b> " + sql);
				Ser.bd.sql(p.c(), sql, bd_id);
			}


		} catch (Exception ex)
		{
			D.error_Exception(p.c(),ex, false, "Error creando tabla datos");
		}

	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Validate new table name and update tablas table. Returns an error dialog HTML string, empty on success. */
	String tabla_datos_renombrar(P p, String tabla_id, String valor)
	{
		String peticion = "";
		p.donde("Tablas (tabla_datos_renombrar)");
		Cli cli = Ser.cli[p.pd.cid];


		try
		{
			boolean existe = false;
			String caso = cli.g.valor(p.c(), "caso");
			String sql;

			D.debug(p.ci(),"#trenombrar", "Caso: " + caso + ". Valor: " + valor);

			if (!valor.equals(""))
			{
				sql = "SELECT * FROM tablas WHERE (presentador='" + Ser.bd.BDst(p.c(), valor) + "')";
				Cursor c = Ser.bd.sql_res(p.c(), sql);

				while (c.moveToNext())
					existe = true;

				D.debug(p.ci(),"#trenombrar", "<b>¿Nuevo nombre existe?:</b> " + existe + ". <b>SQL mirar si existe:</b> " + sql + ".");

				if (!existe)
				{
					sql = "UPDATE tablas SET presentador='" + Ser.bd.BDst(p.c(), valor) + "' WHERE (tabla_id='" + Ser.bd.BDst(p.c(), tabla_id) + "')";
					D.debug(p.ci(),"", "<b>SQL:</b> " + sql + ".");

					Ser.bd.sql(p.c(), sql);
					c.close();
				} else
				{
					peticion = cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), "<b>" + valor + "</b>" + "<br>" + "<br>" + cli.g.lg(p.c(), "tabla_nombre_ya_existe"));
				}
				c.close();

				return peticion;
			} else
			{
				peticion = cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "Tabla_nombre_no_valido"));
			}
		} catch (Exception e)
		{
			D.error_Exception(p.c(), e, false);
		}

		return peticion;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Return comma-separated string of the base field definitions of a data table. */
	String tabla_des_campos_basicos(P p)
	{
		p.donde("Tablas (tabla_des_campos_basicos)");

		ArrayList<BD_tabla> alb;

		String resultado = "";

		alb = Ser.bd.tablas_datos_definicion_parcial();
		Iterator<BD_tabla> ritr = alb.iterator();

		while(ritr.hasNext())
		{
			BD_tabla elemento = ritr.next();
			int size = elemento.campos_definiciones.size();
			String coma = "";

			for (int i = 0; i < size; i++)
			{
				if (i == size - 1)
					coma = "";
				else
					coma = ", ";

				resultado = resultado + (String) elemento.campos_definiciones.get(i) + coma;
			}
		}

		return resultado;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Drop and recreate the tabla_N_des (field description) table with its base definitions. */
	void tabla_des_crear(P p, String tabla_id_des)  // Crea la _des en blanco
	{
		p.donde("Tablas (tabla_des_crear)");

		ArrayList<BD_tabla> alb;
		StringBuilder sql_des;
		String sql;

		try
		{
			sql = "DROP TABLE IF EXISTS tabla_" + tabla_id_des + "_des";
			Ser.bd.sql(p.c(), sql);

			alb = Ser.bd.tablas_datos_des_definicion();

			sql_des = new StringBuilder("CREATE TABLE tabla_" + tabla_id_des + "_des (");

			Iterator<BD_tabla> ritr = alb.iterator();
			while(ritr.hasNext())
			{
				BD_tabla elemento = ritr.next();
				int size = elemento.campos_definiciones.size();

				for (int i = 0; i < size; i++)
				{
					sql_des.append((String) elemento.campos_definiciones.get(i));

					if (i == size - 1)
						sql_des.append(")");
					else
						sql_des.append(", ");
				}
			}

			D.debug(p.ci(),"#data1", "<b>Creando la tabla _des:</b> tabla_" + tabla_id_des + "_des. " + "<b>SQL:</b> " + sql_des.toString());
			Ser.bd.sql(p.c(), sql_des.toString());

		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false);
		}

	}
//	----------------------------------------------------------------------------------------------------------------------------

	/** Read the tabla_N_des field configuration rows into a list of Campo structs. */
	ArrayList<Campo> tabla_des_get_datos(P p, String tabla_id)
	{
		p.donde("Tablas (tabla_des_get_datos)");
		Cli cli = Ser.cli[p.pd.cid];
		String hal, sql;
		ArrayList<Campo> datos = new ArrayList<Campo>();
		Campo campo_actual;

		try
		{
			D.debug(p.ci(),"#tabla99", "<u>ENTRANDO</u>. <b>BD activa:</b> " + cli.bd_id_activa + ". <b>BD trabajo:</b> " +cli.bd_id_trabajo + ". <b>Tabla ID:</b> " + tabla_id + ". " + D.variables_debug(p.c()));

			hal = tabla_hal_es(p.c(), tabla_id);  // "campo_id" si la tabla es de tipo hal, si no "campo"

			sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (presentador!='') AND (usar='true') ORDER BY pos ASC";
			Cursor c = Ser.bd.sql_res(p.c(), sql);

			while (c.moveToNext())
			{
				campo_actual = new Campo();

				campo_actual.campo_id = c.getString(c.getColumnIndex(hal));  // Nombre extendido?   O nombre sencillo, esto depende de informacion contenida en la tabla tablas, en el "hal"

				campo_actual.presentador = c.getString(c.getColumnIndex("presentador"));

				campo_actual.listado = c.getString(c.getColumnIndex("listado"));

				campo_actual.buscar = c.getString(c.getColumnIndex("buscar"));

				campo_actual.calculado = c.getString(c.getColumnIndex("calculado"));

				campo_actual.editable = c.getString(c.getColumnIndex("editable"));

				campo_actual.nuevaLinea = c.getString(c.getColumnIndex("nuevaLinea"));

				campo_actual.formato = c.getString(c.getColumnIndex("formato"));

				campo_actual.tipo = c.getString(c.getColumnIndex("tipo"));

				campo_actual.detalle = c.getString(c.getColumnIndex("detalle"));

				campo_actual.relacionado = c.getString(c.getColumnIndex("relacionado"));

				campo_actual.usar = c.getString(c.getColumnIndex("usar"));

				campo_actual.varios = c.getString(c.getColumnIndex("varios"));

				D.debug(p.ci(),"#tabla99", "Campo ID: " +  campo_actual.campo_id + ". Presentador: " +  campo_actual.presentador + ". Listado: " + campo_actual.listado + ". Usar: " +  campo_actual.usar + ". Formato: " + campo_actual.formato + ". Relacionado: " + campo_actual.relacionado + ". Registro: " + campo_actual.detalle + ". Usar: " + campo_actual.usar);
				datos.add(campo_actual);
			}

			c.close();

		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false);
		}

		return datos;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Returns the last-updated timestamp for a table, or "no_existe" if it is not registered in tablas. */
	String tabla_existe(P p, String tabla_id) // Tabla ID de tabla de datos
	{
		String sql;
		String last = "no_existe";
		p.donde("Tablas (tabla_existe)");

		try
		{
			sql = "SELECT * FROM tablas WHERE tabla_id='" + Ser.bd.BDst(p.c(), tabla_id) + "'";
			Cursor c = Ser.bd.sql_res(p.c(), sql);

			while (c.moveToNext())
			{
				last = c.getString(c.getColumnIndex("last"));

				if (last == null)
					last = "";
			}

			c.close();

			int total = c.getCount();

			D.debug(p.ci(),"#tabla_existe", "Tabla ID: " + tabla_id + ". " + "SQL: " + sql + ". " + "Total: " + total + ". " + "<b>Ultima actualización de la tabla " + tabla_id + ":</b> " + last);

		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false, "Error tabla existe realmente");
		}


		return last;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Build the SQL field list for a vista CREATE from a data table's _des fields. */
	void tabla_existente_campos(P p, String tabla_id)
	{
		p.donde("Tablas (tabla_existente_campos)");
		Cli cli = Ser.cli[p.pd.cid];
		String campo_creado;

		try
		{
			campos_datos_sql_crear = "";
			campos_pre_hay = "";

			String tabla_id_cli = cli.g.valor(p.c(), "tabla_id");

			if (tabla_id.equals(""))
				tabla_id = tabla_id_cli;

			D.debug(p.ci(),"#tab", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + tabla_id);

			tabla_campos_id.clear();
			tabla_campos_pre.clear();
			tabla_campos_tipo.clear();

			Cursor c;
			String sql;

			sql = "SELECT * FROM tabla_" + tabla_id + "_des WHERE (usar='true')";

			c = Ser.bd.sql_res(p.c(), sql);

			String campos_datos_logcat = "";

			while (c.moveToNext())
			{
				D.debug(p.ci(),"#jes77", "<b>Presentador:</b> " + c.getString(c.getColumnIndex("presentador")) + ". "
						+ "<b>Formato:</b> " + c.getString(c.getColumnIndex("formato")) + ". "
						+ "<b>Tipo:</b> " + c.getString(c.getColumnIndex("tipo")));

				tabla_campos_id.add(c.getString(c.getColumnIndex("campo_id")));
				tabla_campos_pre.add(c.getString(c.getColumnIndex("presentador")));
				tabla_campos_tipo.add(c.getString(c.getColumnIndex("tipo")));

				campos_pre_hay += ", " + c.getString(c.getColumnIndex("presentador"));

				String tipo = "TEXT";

				if ("entero,fecha".contains(c.getString(c.getColumnIndex("tipo"))))
					tipo = "INTEGER";

				if (c.getString(c.getColumnIndex("tipo")).equals("real"))
					tipo = "REAL";

				campo_creado = "," + c.getString(c.getColumnIndex("campo_id"));
				campo_creado = campo_creado.replace("\"", "");  				// Al comprobar los tipos de campos algunos tienen nombres con comillas, habría que arreglarlo en vez de hacer esto para que no de error
				campo_creado += " " + tipo + " DEFAULT ''";

				campos_datos_sql_crear += campo_creado;
				campos_datos_logcat += ", " + "[<b>" + c.getString(c.getColumnIndex("presentador")) + "</b>] " + campo_creado.substring(1);

			}

			D.debug(p.ci(),"", "<br><b>Campos crear vista logcat:</b> " + campos_datos_logcat);

			c.close();


		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false);
		}
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Return true if the given table actually exists as a physical SQLite table. */
	boolean tabla_existe_realmente(P p, int bd_id, String tabla_id)
	{
		p.donde("Tablas (tabla_existe_realmente)");
		String sql;

		int recuento = 0;
		try
		{
			sql = "SELECT COUNT(*) FROM sqlite_master WHERE (type='table' AND name='" + Ser.bd.BDst(p.c(), tabla_id) + "')";  //     Pregunta si la variable del nombre de la tabla existe o no existe

			Cursor c = Ser.bd.sql_res(p.c(), sql, bd_id);

			if (!c.moveToFirst())
				return false;

			recuento = c.getInt(0);

			c.close();
		} catch (Exception ex)
		{
			// Si falla la consulta se considera que la tabla no existe
		}

		if (recuento > 0)
			return true;
		else
			return false;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Check the 'hal' flag in tablas to decide whether fields are named by campo_id or campo. */
	String tabla_hal_es(P p, String tabla_id)
	{
		p.donde("Tablas (tabla_hal_es)");
		String valor = "campo";

		try
		{
			Cli cli = Ser.cli[p.pd.cid];


			String sql = "SELECT * FROM tablas WHERE (tabla_id='" + Ser.bd.BDst(p.c(), tabla_id) + "')";
			Cursor c = Ser.bd.sql_res(p.c(), sql);


			if (c.moveToFirst())
			{

				String hal = c.getString(c.getColumnIndex("hal"));

				if (hal.equals("s"))
					valor = "campo_id";
			}

			c.close();

		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false);
		}

		return valor;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Return the next available numeric table ID (max existing + 1). */
	String tabla_ID_nuevo(P p)
	{
		p.donde("Tablas (tabla_ID_nuevo)");

		String tabla_id;

		int mayor = 0;
		int nuevo = 0;

		Cursor c;

		c = Ser.bd.sql_res(p.c(), "SELECT max(CAST(tabla_id AS INTEGER)) AS mayor FROM tablas");

		if (c.getCount()>0)
		{
			if (c.moveToFirst())
			{
				if (c.getString(c.getColumnIndex("mayor")) != null)
				{
					mayor = c.getInt(c.getColumnIndex("mayor"));
				}
			}
		}

		c.close();

		D.debug(p.ci(),"#mayor #tnc", "<b>Mayor:</b> " + mayor + ". <b>SQL:</b> " + "SELECT max(CAST(tabla_id AS INTEGER)) AS mayor FROM tablas");
		nuevo = mayor + 1;
		tabla_id = "" + nuevo;
		return tabla_id;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Execute PRAGMA table_info and return an HTML summary of the table's columns. */
	String tabla_info_pragma(P p, String tabla_id_temp)
	{
		p.donde("Tablas (tabla_info_pragma)");
		Cli cli = Ser.cli[p.pd.cid];
		String sql = "";

		if (tabla_id_temp.startsWith("tabla_"))
			tabla_id_temp.replace("tabla_", "");

		Tabla tabla = tabla_datos(p.c(), tabla_id_temp);


		sql = "PRAGMA table_info('" + Ser.bd.BDst(p.c(), tabla_id_temp) + "')";
		Cursor c;
		String info = "";

		c = Ser.bd.sql_res(p.c(), sql);
		int contador = 0;

		info =		"<table align='center'>" +
						"<tr>" +
						"<td>" + "<b>BD ID:</b>" + "</td><td>" + cli.bd_id_trabajo + "</td>" +
					"</tr>" +
					"<tr>" +
						"<td>" + "<b>Tabla ID:</b>" + "</td><td>" + tabla_id_temp + "</td>" +
					"</tr>" +
					"<tr>" +
						"<td>" + "<b>Tabla pre:</b>" + "</td><td>" + tabla.presentador + "</td>" +
					"</tr>" +
					"<tr>" +
						"<td>" + "<b>Campos:</b>" + "</td><td>" + c.getCount() + "</td>" +
					"</tr>" +
					"</table>" +
					"<hr>";


		info = info +	"<table align='center' cellpadding=4>" +
								"<tr>" +
					"<th>" + "</th>" +
					"<th>" + "cid" + "</th>" +
					"<th>" + "name" + "</th>" +
					"<th>" + "type" + "</th>" +
					"<th>" + "notnull" + "</th>" +
					"<th>" + "default" + "</th>" +
					"<th>" + "pk" + "</th>" +
					"</th>";

		while(c.moveToNext())
		{
			contador++;
			info = info + "<tr>";
			info = info + "<td>" + contador + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("cid")) + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("name")) + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("type")) + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("notnull")) + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("dflt_value")) + "</td>";
			info = info + "<td>" + c.getString(c.getColumnIndex("pk")) + "</td>";
			info = info + "</tr>";
		}

		c.close();

		return info;
	}

//	----------------------------------------------------------------------------------------------------------------------------

	/** Create the notes table (and description) if it does not already exist. */
	void tabla_notas_crear(P p)
	{
		p.donde("Tablas (tabla_notas_crear)");
		Cli cli = Ser.cli[p.pd.cid];


		try
		{
			D.debug(p.ci(),"", "<u>ENTRANDO</u>");

			if (tabla_nu_resultados(p.c(), cli.bd_id_activa, "tablas", "(presentador LIKE '" + cli.g.lg(p.c(), "Notas") + "')", "") == 0)
			{
				String sql, sql_insert;
				String tabla_id = tabla_ID_nuevo(p.c());

				sql = "DROP TABLE IF EXISTS tabla_" + tabla_id + "_des";
				D.debug(p.ci(),"", "Tabla Notas. " + "<b>Borrar la tabla descripción tabla_" + tabla_id + "_des si ya existía:</b> " + sql);
				Ser.bd.sql(p.c(), sql);

				tabla_des_crear(p.c(), tabla_id);

				sql_insert = "INSERT INTO tabla_" + tabla_id + "_des (campo, campo_id, campo_alias, presentador, tipo, formato, varios, boton, listado, detalle, pos, sug, sug_tabla, sug_campo) VALUES ('campo_0','campo_0','" +  cli.g.lg(p.c(), "Notas") + "','" + cli.g.lg(p.c(), "Notas") + "','texto','','','','true','true',0,'true','" + tabla_id + "','campo_0');";
				D.debug(p.ci(),"#notas", "Tabla Notas. <b>SQL des insert:</b> " + sql_insert);
				Ser.bd.sql(p.c(), sql_insert);

				sql_insert = "INSERT INTO tabla_" + tabla_id + "_des (campo, campo_id, campo_alias, presentador, tipo, formato, varios, boton, listado, detalle, pos, sug, sug_tabla, sug_campo) VALUES ('campo_1','campo_1','" +  cli.g.lg(p.c(), "archivos") + "','" + cli.g.lg(p.c(), "archivos") + "','ficheros','','','','true','true',0,'true','" + tabla_id + "','campo_1');";
				D.debug(p.ci(),"#notas", "Tabla Notas. <b>SQL des insert:</b> " + sql_insert);
				Ser.bd.sql(p.c(), sql_insert);

				tabla_datos_crear(p.c(), cli.bd_id_activa, tabla_id, cli.g.lg(p.c(), "Notas"), "");

				sql = "INSERT INTO tabla_" + tabla_id + " (campo_0) VALUES ('Easy Database" + "\n" + "\n" + "info@mail.example')";
				D.debug(p.ci(),"#notas", "Tabla Notas. <b>SQL insertando el primer registro:</b> " + sql);
				Ser.bd.sql(p.c(), sql);
			}
			else
			{
				D.debug(p.ci(),"#notas", "La tabla NOTAS ya existe");
			}

		} catch (Exception ex)
		{
			D.error_Exception(p.c(), ex, false);
		}

	}
}
