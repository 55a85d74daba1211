package com.selvaria.easy_database;

import android.database.Cursor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Empresa {
	
	String pantalla_proveedores_fras_detalle (P contexto) {
		contexto .donde("Empresa (pantalla_proveedores_fras_detalle)");
		Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "", proveedor_id = cli.g.valor(contexto .c(), "proveedor_id");
		String proveedor_pre = cli.g.valor(contexto .c(), "proveedor_pre");		
		D.debug(contexto .ci(), "", "<u>ENTRANDO</u>. <b>Proveedor ID:</b> " + proveedor_id + ". <b>Proveedor pre:</b> " + proveedor_pre);
		String titulo = "<b>" + proveedor_pre + "</b> **Proveedor facturas";
		ArrayList<String> mas = new ArrayList<String>();
		boolean orientacion = Device.pantalla_orientacion(contexto .c()).equals("horizontal");

		// Javascript local
		String javascript_local = "";
		javascript_local = "<script id='javascript_local'>\n"+ "function inicio() {\n\thtml_cargado(0, '" +contexto .donde+ "');\n}\n\n"+ "\n</script>\n\n\n";
		salida += javascript_local;

		// Borde superior
		salida += cli.pant.cab(contexto .c(), titulo, false);
		// Facturas del proveedor (comillas escapadas en el literal SQL)
		String SQL_fras = "SELECT * FROM tabla_" +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores") +
				" WHERE (" +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_proveedor") +
				"='" +String.valueOf(proveedor_id).replace("'", "''")+ "') ORDER BY " +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_fra") +" DESC LIMIT 50";
		D.debug(contexto .ci(), "", "Empresa. <b>SQL:</b> " + SQL_fras);
		Cursor rs_fras = Ser.bd.sql_res(contexto .c(), SQL_fras);
		D.debug(contexto .ci(), "", "Empresa. <b>Resultados:</b> " + rs_fras.getCount());
		if (rs_fras.getCount()>=50) salida += "<div aling='center'><font color='red'><b>Limitado a 50 facturas.</b></font></div>";
		// Detalle de cada factura
		String fra_id, fra_fecha, fra_linea, fra_nombre, fra_precio;
		while (rs_fras.moveToNext()) {
			fra_id = rs_fras.getString(rs_fras.getColumnIndex(Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_fra")));
			fra_fecha = rs_fras.getString(rs_fras.getColumnIndex(Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__fecha")));
			fra_linea = "<hr><b>Fra:</b> " + fra_id + ". <b>Fecha:</b> " + fra_fecha + "<br>";
			String SQL_fras_d = "SELECT * FROM tabla_" +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle") +
					" WHERE (" +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__id_fra") +"='" +rs_fras.getString(rs_fras.getColumnIndex(Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_fra"))) + "')";
			D.debug(contexto .ci(), "", "Empresa. <b>SQL_d:</b> " + SQL_fras_d);
			Cursor rs_fras_d = Ser.bd.sql_res(contexto .c(), SQL_fras_d);
			if (rs_fras_d.getCount() > 0) salida += fra_linea;
			while (rs_fras_d.moveToNext()) {
				fra_nombre = rs_fras_d.getString(rs_fras_d.getColumnIndex(Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__detalle")));
				fra_precio = rs_fras_d.getString(rs_fras_d.getColumnIndex(Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__precio")));
				salida += fra_nombre + " <font color='#ffbc5e'>" + fra_precio + "</font><br>";
			}
			rs_fras_d.close();
		}
		rs_fras.close();
		// Fin
		D.debug(contexto .ci(), "", "<u>SALIENDO</u>");
		return salida;
	}
	
	String pantalla_proveedores_vende (P contexto) {
		contexto .donde("Empresa (pantalla_proveedores_vende)");
		Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "", proveedor_id = cli.g.valor(contexto .c(), "proveedor_id");
		String proveedor_pre = cli.g.valor(contexto .c(), "proveedor_pre");		
		D.debug(contexto .ci(), "", "<u>ENTRANDO</u>. <b>Proveedor ID:</b> " + proveedor_id + ". <b>Proveedor pre:</b> " + proveedor_pre);
		String titulo = "<b>" + proveedor_pre + "</b> **Proveedor vende";
		ArrayList<String> mas = new ArrayList<String>();
		boolean orientacion = Device.pantalla_orientacion(contexto .c()).equals("horizontal");

		// Javascript local
		String javascript_local = "";
		javascript_local = "<script id='javascript_local'>\n"+ "function inicio() {\n\thtml_cargado(0, '" +contexto .donde+ "');\n}\n\n"+ "\n</script>\n\n\n";
		salida += javascript_local;

		// Borde superior
		salida += cli.pant.cab(contexto .c(), titulo, false);
		// Detalles distintos de las facturas del proveedor (comillas escapadas en el literal SQL)
		String SQL_fras = "SELECT DISTINCT " +Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__detalle") +" AS detalle"
				+ " FROM tabla_" + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle")
				+ " WHERE (" + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__id_fra") + " IN (SELECT " + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_fra") +
				" FROM tabla_" + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores") + " WHERE (" + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores__id_proveedor") + " = '" + String.valueOf(proveedor_id).replace("'", "''") + "'))) ORDER BY " + Ser.bd.BD_memo(contexto .c(), "BD_business_tabla_fras_proveedores_detalle__detalle");
		D.debug(contexto .ci(), "", "Empresa. <b>SQL:</b> " + SQL_fras);
		Cursor rs_fras = Ser.bd.sql_res(contexto .c(), SQL_fras);
		while (rs_fras.moveToNext()) {
			salida += "<hr>\n<a onClick='peticion(\"" + "BD business proveedor detalles.XXUIUXX.evento.==.Pulsación botón PROVEEDOR DETALLES"
					+ ".XXUIUXX.proveedor_id.==." + proveedor_id
					+ ".XXUIUXX.proveedor_pre.==." + proveedor_pre
					+ ".XXUIUXX.detalle.==." + rs_fras.getString(rs_fras.getColumnIndex("detalle"))
					+ ".XXUIUXX.donde.==." + contexto .donde
					+ "\")'>" + rs_fras.getString(rs_fras.getColumnIndex("detalle")) + "</a>\n";
		}
		rs_fras.close();
		return salida;
	}
	
	String pantalla_resumen (P contexto) {
		contexto .donde("Empresa (pantalla_resumen)");
		Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "";

		// Javascript local
		String javascript_local = "";
		javascript_local = "<script id='javascript_local'>\n"+ "function inicio() {\n\thtml_cargado(0, '" +contexto .donde+ "');\n}\n\n"+ "\n</script>\n\n\n";
		salida += javascript_local;

		// Borde superior
		salida += cli.pant.cab(contexto .c(), "<b>BD resumen</b>", false);
		salida += "<br>\n<table width='97%' align='center'><tr><td>";
		salida += "<b>BD ID activa:</b> " + cli.bd_id_activa + "<hr>";
		// Bases de datos registradas
		salida += "<b>BDs.</b><br>";
		Cursor rs_bds = Ser.bd_sys.sql_res(contexto .c(), "SELECT * FROM bds");
		while (rs_bds.moveToNext()) {
			salida += "<b>BD ID:</b> " + rs_bds.getInt(rs_bds.getColumnIndex("bd_id"))
					+ ".<br><b>Nombre:</b> " + rs_bds.getString(rs_bds.getColumnIndex("bd_pre"))
					+ "<br><b>Tipo:</b> " + rs_bds.getString(rs_bds.getColumnIndex("bd_tipo"))
					+ "<br><b>Archivo:</b> " + rs_bds.getString(rs_bds.getColumnIndex("fichero_sqlite")) + "<br><br>";
		}
		rs_bds.close();
		salida += "<hr><hr><hr><hr>";
		// Archivos SQLite del almacenamiento interno
		salida += "<b>ARCHIVOS SQLITE.</b><br>";
		File[] lista_archivos = new File(Device.almacenamiento_interno_privado_path()).listFiles();
		File[] lista_ordenada = cli.archivos.files_ordenar(lista_archivos);
		int total_archivos = lista_ordenada.length;
		salida += "<b>Almacenamiento interno:</b> " + Device.almacenamiento_interno_privado_path()
				+ ".<br> <b>Total archivos:</b> " + total_archivos + ". <br><font size=-1>";
		for (int i = 0; i < total_archivos; i++) {
			File archivo = lista_ordenada[i];
			if (archivo.getName().contains("sqlite")) {
				salida += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + archivo.getName() + "<br>";
			}
		}
		salida += "<hr><hr><hr><hr>";
		// Tablas y numero de registros
		Cursor rs_tablas = Ser.bd.sql_res(contexto .c(), "SELECT * FROM sqlite_master WHERE type='table' ORDER BY name COLLATE NOCASE ASC");
		salida += "<b>TABLAS. " + rs_tablas.getCount() + "</b><br>";
		int n_tabla = 0;
		while (rs_tablas.moveToNext()) {
			n_tabla++;
			String tabla = rs_tablas.getString(rs_tablas.getColumnIndex("name"));
			salida += "<b>" + n_tabla + ":</b> " + tabla + ". <b>"
					+ Ser.bd.sql_res(contexto .c(), "SELECT * FROM " + tabla).getCount() + "</b><br>";
		}
		salida += "<hr><hr><hr><hr>";
		rs_tablas.close();
		// Campos de cada tabla
		Cursor rs_tablas2 = Ser.bd.sql_res(contexto .c(), "SELECT * FROM sqlite_master WHERE type='table' ORDER BY name COLLATE NOCASE ASC");
		while (rs_tablas2.moveToNext()) {
			String tabla = rs_tablas2.getString(rs_tablas2.getColumnIndex("name"));
			salida += "<b>Tabla:</b> " + tabla + "<br>";
			Cursor rs_campos = Ser.bd.sql_res(contexto .c(), "PRAGMA table_info(" + tabla + ")");
			int n_campo = 0;
			while (rs_campos.moveToNext()) {
				n_campo++;
				salida += "<b>" + n_campo + ":</b> " + rs_campos.getString(rs_campos.getColumnIndex("name")) + "<br>";
			}
			salida += "<hr><hr><hr><hr>";
		}
		// Propiedades de los campos de cada tabla
		Cursor rs_tablas3 = Ser.bd.sql_res(contexto .c(), "SELECT * FROM sqlite_master WHERE type='table' ORDER BY name COLLATE NOCASE ASC");
		while (rs_tablas3.moveToNext()) {
			String tabla = rs_tablas3.getString(rs_tablas3.getColumnIndex("name"));
			salida += "<b>Tabla:</b> " + tabla + "<br>";
			Cursor rs_info = Ser.bd.sql_res(contexto .c(), "PRAGMA table_info(" + tabla + ")");
			while (rs_info.moveToNext()) {
				for (int col = 0; col < rs_info.getColumnCount(); col++) {
					salida += "<b>" + col + ". " + rs_info.getColumnName(col) + ":</b> " + rs_info.getString(col) + "<br>";
				}
				salida += "<br>";
				String nombre_campo = rs_info.getString(1);
				D.debug(contexto .ci(), "#campo11", "Mirar campo: " + nombre_campo);
			}
			salida += "<hr>";
		}
		salida += "</td></tr></table>";
		rs_tablas3.close();
		return salida;
	}
	
	/**
	 * Creando archivo TXT con las variables de configuración en base de la plantilla
	 *
	 * @param contexto
	 * @param plantilla Plantilla de resultados
	 */
	private void plantilla_TXT_actualizar_variables (P contexto, ArrayList<String[]> plantilla ) {
		contexto .donde("Empresa (plantilla_TXT_actualizar_variables)");
		Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "";
		try {
			// Plantilla actual
			ArrayList<String[]> lista_variables = plantilla_TXT_variables_2_arrayList(contexto .c());
			D.debug(contexto .ci(), "#plantilla", "Plantilla valores size: " + plantilla.size() );
			// Incorporando los nuevos datos
			String variable = "", valor = "";
			String aux = "";
			for (int i = 0; i < plantilla.size(); i++) {
				variable = plantilla.get(i)[0];		// Viene la variable
				if (variable.equals("")) {
					aux = "\n";
					// Llenar linea vacia
				} else {
					// Buscar dentro de lista_variables
					boolean encotrado = false;
					for (int i2 = 0; i2 < lista_variables.size(); i2++) {
						if (variable.equals(lista_variables.get(i2)[0])) {
							aux = lista_variables.get(i2)[0] + ";" + lista_variables.get(i2)[1] + "\n";
							encotrado = true;
						}
					}
					if (! encotrado) {
						aux = variable + ";" + "\n";
					}
				}
				D.debug(contexto .ci(), "#salida", "Linea: " + aux);
				salida += aux;
			}
			// Guardando el archivo
			if (! salida.equals("")) {
				String ruta = Device.almacenamiento_interno_compartido_path() + "/Easy_Database/Files";
				String ruta_archivo =  ruta + "/ed_business_fields.txt";
				if (cli.archivos.texto_a_archivo (contexto .c(),
						ruta_archivo, salida))
					cli.archivos.archivo_meter_en_BD_SYS_tabla_archivos (contexto .c(),
							ruta, "ed_business_fields.txt");
				D.debug(contexto .ci(), "#plantilla", "Creando archivo: " + ruta_archivo);
			} else {
				D.debug(contexto .ci(), "#plantilla", "Salida archivo es VACIO");	
			}
			
		} catch (Exception _ErrContext) {	
		}
		
	}	

	/**
	 * Tratar el archivo TXT con las variables de configuración, volcando el resultado a variables BD
	 *
	 * @param contexto
	 * @return Pantalla de importar ajustes
	 */
	public String plantilla_TXT_usar (P contexto) {
		contexto .donde("Empresa (plantilla_TXT_usar)");
		Cli cli = Ser.cli[contexto .pd.cid];
		ArrayList<String[]> plantilla = new ArrayList<String[]>();
		try {
			String file_name = "ed_business_fields.txt";
			String ruta_file = cli.archivos.archivo_get_pathFile(contexto .c(), file_name);	
			D.debug(contexto .ci(), "#plantilla", "Archivo plantilla CSV: " + file_name + ". Path archivo: " + ruta_file);
			if (! ruta_file.equals("")) {
				FileInputStream fis = new FileInputStream(ruta_file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String variable = "";
				String valor = "";
				String aux = "";
				while ((aux = br.readLine()) != null) {
					D.debug(contexto .ci(), "#plantilla", "Línea: " + aux);
					if (! aux.equals("")) {
						String[] Alinea = aux.split(";");
						if (Alinea.length == 1) {
							variable = Alinea[0];
							valor = "";
						}
						if (Alinea.length == 2) {
							variable = Alinea[0];
							valor = Alinea[1];
						}						
						if (! variable.equals(""))  
							Ser.bd.BD_memo_in (contexto .c(), variable, valor); 
						D.debug(contexto .ci(), "#plantilla2", "Variable: " + variable + ". Valor: " + valor);
					}
				}
				fis.close();
			} else {
				D.debug(contexto .ci(), "#plantilla", "Archivo NO localizado");	
			}
		}catch (Exception _ErrContext) {
				 D.error_Exception(contexto .c(), _ErrContext, false);
		}
		return pantalla_importar_ajustes(contexto .c());
	}	
	
	/**
	 * Obteniendo el fichero TXT de variables y montando un arrayList con los datos 
	 *  @param contexto			
	 *  @return Lista[Variable, valor] 
	 */
	private ArrayList<String[]> plantilla_TXT_variables_2_arrayList (P contexto) {
		contexto .donde("Empresa (plantilla_TXT_variables_2_arrayList)");
		Cli cli = Ser.cli[contexto .pd.cid];
		ArrayList<String[]> salida =  new ArrayList<String[]>();
		try {
			String file_name = "ed_business_fields.txt";
			String ruta_file = cli.archivos.archivo_get_pathFile(contexto .c(), file_name);	
			D.debug(contexto .ci(), "#plantilla", "Archivo plantilla TXT: " + file_name + ". Path archivo: " + ruta_file);
			if (! ruta_file.equals("")) {
				FileInputStream fis = new FileInputStream(ruta_file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String aux = "";
				String aux2 = "";
				String[] Aaux = new String[2];
				while ((aux = br.readLine()) != null) {
					D.debug(contexto .ci(), "#plantilla", "Línea: " + aux);
					Aaux = null;
					aux2 = "";
					String[] Alinea = aux.split(";");
					if (Alinea.length == 0) {
						Aaux = new String[] {"", ""};
						aux2 = ";";
					}
					if (Alinea.length == 1) {
						Aaux = new String[] {Alinea[0], ""};
						aux2 = Alinea[0] + ";";
					}
					if (Alinea.length == 2) {
						Aaux = new String[] {Alinea[0], Alinea[1]};
						aux2 = Alinea[0] + ";"+Alinea[1];
					}
					salida.add(Aaux);
					D.debug(contexto .ci(), "#plantilla1", "Aux2: " + aux2);
				}
				fis.close();
			} else {
				D.debug(contexto .ci(), "#plantilla", "Archivo NO localizado");	
			}
		}catch (Exception _ErrContext) {
				 D.error_Exception(contexto .c(), _ErrContext, false);
		}
		return salida;
	}	
	
	
   /**
    * Tratar registro de una tabla
    *  
    *  @param contexto			
    *  @return String 
    */
   String registros_registro_tratar (P contexto) {
	   contexto .donde("Empresa (registros_registro_tratar)");
	   Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "";
		try {
			String borrar = cli.g.valor(contexto .c(), "borrar");
			String archivo_id = cli.g.valor(contexto .c(), "tabla_id");
			String sys_id = cli.g.valor(contexto .c(), "sys_id");
			// Borrando (comillas escapadas en el literal SQL)
			if (borrar.equals("true")) {
				String SQL = "DELETE FROM " + sql_identificador(archivo_id) + " WHERE (sys_id= '" + String.valueOf(sys_id).replace("'", "''") + "')";
				D.debug(contexto .ci(), "#borrar", "SQL borrar: " + SQL);
				Ser.bd.sql(contexto .c(), SQL);
			}
		}catch (Exception _ErrContext) {
		   D.error_Exception(contexto .c(), _ErrContext, false);
		}
		// Volviendo
		return A.aaa.atras(contexto .c()); 	
   }

   /**
    * Nombre de tabla entre comillas dobles para SQLite
    *
    * @param nombre Nombre de la tabla
    * @return Identificador entrecomillado
    */
   private static String sql_identificador (String nombre) {
	   return "\"" + String.valueOf(nombre).replace("\"", "\"\"") + "\"";
   }
	
	
	/**
	 * Importando datos de una tabla a otra
	 *
	 * @param contexto			
	 * @return String
	 */
   String tabla_importar_datos (P contexto) {
	   contexto .donde("Empresa (tabla_importar_datos)");
	   Cli cli = Ser.cli[contexto .pd.cid];
		String salida = "";
		String BD_origen_pre = Ser.bd.BD_memo(contexto .c(), "importar__" + "bd");
		int BD_origen_id = Ser.bd.BD_get_id(contexto .c(), BD_origen_pre);
		String tabla_destino_id = cli.g.valor(contexto .c(), "tabla_id");
		String tabla_origen_pre = Ser.bd.BD_memo(contexto .c(), "importar__" + tabla_destino_id);
		String tabla_origen_id = cli.tb.tabla_datos2(contexto .c(), BD_origen_id, tabla_origen_pre).id;
		String SQL_cpos = "SELECT * FROM " + sql_identificador(tabla_destino_id + "_des") + " WHERE (use = 'true' AND import = 'true')";
		D.debug(contexto .ci(), "#importar1", ". Tabla ID origen: " + tabla_origen_id + ". Tabla presentador origen: " + tabla_origen_pre 
						+ ". Tabla ID destino: " + tabla_destino_id + ". BD ID origen datos: " + BD_origen_id + ". Tabla presentador origen datos: " + tabla_origen_pre
				+ ". SQL: " + SQL_cpos);
		Cursor rs_cpos = Ser.bd.sql_res(contexto .c(), SQL_cpos);
		String cpo_destino_id = "";
		String cpo_origen_pre = "";
		String cpo_origen_id = "";
		String cpos_ID = "";
		String cpos_origen = "";
		while (rs_cpos.moveToNext()) {
			cpo_destino_id = rs_cpos.getString(rs_cpos.getColumnIndex("field_id"));
			cpo_origen_pre = Ser.bd.BD_memo(contexto .c(), "importar__" + tabla_destino_id + "__" + cpo_destino_id);
			cpo_origen_id = cli.campos.campo_get_id (contexto .c(), BD_origen_id, tabla_origen_id, cpo_origen_pre);
			D.debug(contexto .ci(), "#importar11 #vv", "<b>Campo memo ID:</b> importar__" + tabla_destino_id + "__" + cpo_destino_id+ ". <b>Campo ID destino:</b> " + cpo_destino_id+ ". <b>Campo pre origen:</b> " + cpo_origen_pre);
			if (! cpo_origen_pre.equals("")) {
				if (cpos_ID.equals("")) {
					cpos_ID += cpo_destino_id;
					cpos_origen += cpo_origen_id;
				} else {
					cpos_ID += ", " + cpo_destino_id;
					cpos_origen += ", " + cpo_origen_id;					
				}
			}
		}
		rs_cpos.close();
		// Origen de datos
		String archivo_origen_path = Ser.bd.BD_get_datos(contexto .c(), BD_origen_id).path_archivo;
		String attach = "ATTACH DATABASE '" + archivo_origen_path + "' AS BD_origen_datos";
		Ser.bd.sql(contexto .c(), attach);
		// BUSCAR DUPLICADOS
		String record_id_pre = Ser.bd.BD_memo(contexto .c(), "importar__" + tabla_destino_id + "__" + "record_id");
		String record_id_id = cli.campos.campo_get_id (contexto .c(), BD_origen_id, tabla_origen_id, record_id_pre);
		String SQL_duplicados = "SELECT " + record_id_id + ", COUNT(*) c FROM BD_origen_datos.tabla_" + tabla_origen_id + " GROUP BY " + record_id_id + " HAVING c > 1";
		int n = Ser.bd.sql_res(contexto .c(), SQL_duplicados).getCount();
		D.debug(contexto .ci(), "#importar1", "Duplicados: " + n + ". SQL buscar duplicados: " + SQL_duplicados);
		if (n == 0) {
			String SQL_borrar = "DELETE FROM Customers WHERE (1)";
			Ser.bd.sql(contexto .c(), SQL_borrar);
			String insert2 = "INSERT INTO " + sql_identificador(tabla_destino_id) + " (" + cpos_ID + ") SELECT " + cpos_origen
					+ " FROM BD_origen_datos.tabla_" + tabla_origen_id;
			D.debug(contexto .ci(), "#importar1 #vvv", "Customer ID: " + record_id_id + ". Duplicados: " + n + ". SQL: " + insert2);
			Ser.bd.sql(contexto .c(), insert2);
		}
		Ser.bd.sql(contexto .c(), "DETACH BD_origen_datos");
		return "ALERTA:OK";
	}
}
