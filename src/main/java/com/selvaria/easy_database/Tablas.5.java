package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

public class Tablas {
	
	//#########################################################################################################
	//##### CLASE: "Tablas" #############
	//#########################################################################################################


	//TABLA EXPORTAR A BD - AJUSTES
	//Pantalla desde la que se accede al menu de exportar tablas a otra basede datos.
	String pantalla_tabla_exportar_a_BD_ajustes(P p) {
		p.donde("Tablas (pantalla_tabla_exportar_a_BD_ajustes)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tabla exportar a BD ajustes";
				
		//Condición de filtro.
		String condicion = cli.g.valor(p.c(), "condicion");
		if(!condicion.equals("")) cli.f_csv_exportar.condi = condicion;
		
		//Nombre de la tabla.
		String tabla_id = cli.g.valor(p.c(), "tabla_id");
		if(!tabla_id.equals("")) cli.f_csv_exportar.tabla_id = tabla_id;

		D.debug(p.ci(), "#exp", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + tabla_id + ". <b>Condición:</b> " + condicion + ". <b>Archivo:</b> " + cli.f_csv_exportar.archivo);

		String jj="";
		
		//Cojo el nombre real (presentador) de la tabla que se va a exportar.
		Tabla tdatos = cli.tb.tabla_datos(p.c(), cli.f_csv_exportar.tabla_id);
		String tabla_nombre_real = tdatos.presentador;
		
		//Antes de ver el menu (diálogo) con los ajustes compruebo que la tabla tiene al menos un campo, si la tabla no tiene campos no hay nada que exportar.
		if(cli.tb.tabla_tiene_campos(p.c(), cli.f_csv_exportar.tabla_id)==false) {
			A.aaa.memoria_quitar_ultimo(p.c());
			return(cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "tabla") + ": " + tabla_nombre_real, cli.g.lg(p.c(), "tabla_sin_campos") + "."));
		}
		
		//Listar bd disponibles.
		try {	
			D.debug(p.ci(), "#exp1 #pan", "<u>ENTRANDO</u>. <b>Carpeta destino:</b> " + cli.f_csv_exportar.path);
			
			//Si no está definido, pongo nombre de archivo por defecto.
			if(cli.f_csv_exportar.archivo.equals("")) cli.f_csv_exportar.archivo = cli.archivos.cadena_a_filename(tabla_nombre_real) + "_" + Fecha.fecha_hora_archivo() + ".csv";
			
			//Si no está definida pongo la carpeta por defecto.
			if(cli.f_csv_exportar.path.equals("")) {
				cli.f_csv_exportar.path = cli.archivos.carpeta_defecto(p.c(), "CSV");
			}
			
			D.debug(p.ci(), "#exp1 #pan", "<u>ENTRANDO</u>. <b>Condición:</b> " + cli.f_csv_exportar.condi + ". <b>Orden:</b> " + cli.f_csv_exportar.orden + ". <b>Carpeta destino:</b> " + cli.f_csv_exportar.path + " (" + cli.archivos.path_humanizar(p.c(), cli.f_csv_exportar.path) + "). <b>Archivo:</b> " + cli.f_csv_exportar.archivo + ". <b>Tabla ID:</b> " + cli.f_csv_exportar.tabla_id + ". <b>Tabla presentador:</b> " + tabla_nombre_real);
			
			//---- Contar resultados a exportar. ----
			String sql2 = "SELECT * FROM tabla_" + cli.f_csv_exportar.tabla_id + " WHERE " + cli.f_csv_exportar.condi + " " + cli.f_csv_exportar.orden;
			Cursor cuenta_res = Ser.bd.sql_res(p.c(), sql2);
			int total_res = cuenta_res.getCount();
			cuenta_res.close();
			
			D.debug(p.ci(), "", "<b>Total registros exportar:</b> " + total_res + ". <b>SQL contar resultados:</b> " + sql2);
			
			
			String j="";
			j += "<script id='javascript_local'>\n";
			
			//onLoad()
			j += "function inicio() {\n";
			j += "\thtml_cargado(0, '" + p.donde + "');\n";
			j += "}\n\n\n";
			
			j += "function exportar() {\n";
			j += "\tbd_id = document.getElementById('bds').value;\n";
			j += "\tpeticion('Tabla exportar a BD.XXUIUXX.evento.==.*Pulsación botón TABLA EXPORTAR A BD.XXUIUXX.bd_destino_id.==.'+bd_id+'.XXUIUXX.donde.==." + p.donde + "');\n";
			j += "}\n\n\n";
			
			j += "</script>\n\n\n";
			
			//Cabecera pantalla.
			j += cli.pant.cab(p.c(), cli.g.lg(p.c(), "tabla_exportar") + ": <font color='#ffbc5e'>" + tabla_nombre_real + "</font>", true);
			
			j += "<br><br>";
			
			jj += j;

			//LISTAR BD DISPONIBLES.
			Cursor cbd = Ser.bd_sys.sql_res(p.c(), "SELECT * FROM bds");
			int bases_datos = cbd.getCount();
			D.debug(p.ci(), "#listar_bd", "<u>ENTRANDO</u>. <b>BD ID activa:</b> " + cli.bd_id_activa + ". <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>Bases de datos:</b> " + bases_datos);
					
			//Solo hay 1 BD.
			if(bases_datos==1) {
				jj += "<br><br><div align='center'><img src='imagenes/sin_resultados.png' style='width:3.7em'></div><br><br>";
				jj += "<b>" + cli.g.lg(p.ci(), "Bases_datos") + ":</b> 1.";
			}
			
			//Hay varias BDs.
			else {
				jj += "<b>--> " + cli.g.lg(p.c(), "Bases_datos") + ":</b><br>";
					
				jj += "<select id='bds' style='width:90%'>";
				while(cbd.moveToNext()) {
					int bd_id    = Integer.parseInt(cbd.getString(cbd.getColumnIndex("bd_id")));
					D.debug(p.ci(), "#listar_bd", "<b>BD ID:</b> (" + bd_id + "). <b>BD presentador:</b> " + cbd.getString(cbd.getColumnIndex("bd_pre")) + ". <b>BD archivo:</b> " + cbd.getString(cbd.getColumnIndex("fichero_sqlite")) + ". <b>BD path:</b> " + cbd.getString(cbd.getColumnIndex("path")));
					
					//La BD activa no se ofrece como destino.
					if(bd_id!=cli.bd_id_activa) {
						jj += "<option value='" + bd_id + "'>" + cbd.getString(cbd.getColumnIndex("bd_pre")) + "</option>";
					}
				}
				jj += "</select>\n<br><br><br>";
				
				//Boton exportar.
				jj += "<table align='center' id='boton_exportar'><tr><td valign='middle' class='boton b_azul' onClick='exportar()'>\n<table align='center' cellpadding='5'><tr>\n<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Exportar") + "</td>\n<td align='center' style='width:1.2em'>\n<img src='graficos/next.png' style='width:1em'></td>\n</tr></table>\n</td></tr></table>\n";
			}
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		
		jj += "<br><br>";
		
		return(jj);
	}
		
		

	//TABLA EXPORTAR A BD - OK
	String pantalla_tabla_exportar_a_BD_OK(P p) {
		p.donde("Tablas (pantalla_tabla_exportar_a_BD_OK)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tabla exportar BD OK";
				
		String bd_destino_presentador = cli.g.valor(p.c(), "bd_destino_presentador");
		String tabla_presentador = cli.g.valor(p.c(), "tabla_presentador");
		cli.g.valor(p.c(), "archivo");
		
		//Vacío la memoria de pantallas.
		A.aaa.memoria_vaciar(p.c());
		cli.memoria.add("basura");
		
		D.debug(p.ci(), "#exp", "<u>ENTRANDO</u>. <b>Tabla presentador:</b> " + tabla_presentador);

		
		String jj="";
			
		try {	
			String j="";
			j += "<script id='javascript_local'>\n";
			
			//onLoad()
			j += "function inicio() {\n";
			j += "\thtml_cargado(0, '" + p.donde + "');\n";
			j += "}\n\n\n";
			
			j += "</script>\n\n\n";
			
			//Cabecera pantalla.
			j += cli.pant.cab(p.c(), cli.g.lg(p.c(), "tabla_exportar") + ": ", true);
			
			j += "<br><br>";
			
			j += "<div align='center'><b>OK</b><br><br><br>";
			j += "<b>" + cli.g.lg(p.c(), "Base_datos") + ":</b> " + bd_destino_presentador + "<br><br>";
			j += "<b>" + cli.g.lg(p.c(), "tabla_nueva_nombre") + ":</b> " + tabla_presentador;
			j += "</div><br><br>";
			
			//Boton volver a la lista de bases de datos.
			String evento_bds = "Pantalla BDs escoger";
			String bds_ir = "<table align='center'><tr><td valign='middle' class='boton b_azul' onClick='peticion(\"" + evento_bds + ".XXUIUXX.evento.==.Pulsación botón BASES DE DATOS.XXUIUXX.donde.==." + p.donde + "\")'>\n<table align='center' cellpadding='5'><tr>\n<td align='center' style='width:1.5em'><img src='graficos/db.png' style='width:1.4em'></td><td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "Bases_datos") + "</td>\n</tr></table>\n</td></tr></table>\n";
			
			j += bds_ir;
			
			jj += j;
			
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		
		jj += "<br><br>";
		
		return(jj);
	}

	
	//TABLA EXPORTAR ESCOGER DESTINO
	//Pantalla desde la que elegimos el destino al que se va a exportar una tabla (bd, csv, ...).
	String pantalla_tabla_exportar_escoger_destino(P p) {
		p.donde("Tablas (pantalla_tabla_exportar_escoger_destino)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tabla exportar escoger destino";
		
		//Reinicializando datos generales.
		cli.f_csv_exportar = new F_CSV_exportar();
				
		//Nombre del archivo exportado.
		String nom_archivo = cli.g.valor(p.c(), "archivo");
		if(!nom_archivo.equals("")) cli.f_csv_exportar.archivo = nom_archivo;
				
		//Directorio donde se va a guardar el archivo que se exporte.
		String nom_path = cli.g.valor(p.c(), "path");
		if(!nom_path.equals("")) cli.f_csv_exportar.path = nom_path;
				
		String condicion = cli.g.valor(p.c(), "condicion");
		if(!condicion.equals("")) cli.f_csv_exportar.condi = condicion;
		String tabla_id = cli.g.valor(p.c(), "tabla_id");
		if(!tabla_id.equals("")) cli.f_csv_exportar.tabla_id = tabla_id;

		D.debug(p.ci(), "#exp", "<u>ENTRANDO</u>. <b>Tabla ID:</b> " + tabla_id + ". <b>Archivo:</b> " + cli.f_csv_exportar.archivo);
		
		
		String jj="";
		
		//Cojo el nombre real (presentador) de la tabla que se va a exportar.
		Tabla tdatos = cli.tb.tabla_datos(p.c(), cli.f_csv_exportar.tabla_id);
		String tabla_nombre_real = tdatos.presentador;
		
		//Antes de ver el menu (diálogo) con los ajustes compruebo que la tabla tiene al menos un campo, si la tabla no tiene campos no hay nada que exportar.
		if(cli.tb.tabla_tiene_campos(p.c(), cli.f_csv_exportar.tabla_id)==false) {
			A.aaa.memoria_quitar_ultimo(p.c());
			return(cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "tabla") + ": " + tabla_nombre_real, cli.g.lg(p.c(), "tabla_sin_campos") + "."));
		}
		
		try {	
			//Si no está definido, pongo nombre de archivo por defecto.
			if(cli.f_csv_exportar.archivo.equals("")) cli.f_csv_exportar.archivo = cli.archivos.cadena_a_filename(tabla_nombre_real) + "_" + Fecha.fecha_hora_archivo() + ".csv";
			
			//Si no está definida pongo la carpeta por defecto.
			if(cli.f_csv_exportar.path.equals("")) {
				cli.f_csv_exportar.path = cli.archivos.carpeta_defecto(p.c(), "CSV");
			}
			
			D.debug(p.ci(), "#exp1 #pan", "<u>ENTRANDO</u>. <b>Condición:</b> " + cli.f_csv_exportar.condi + ". <b>Orden:</b> " + cli.f_csv_exportar.orden + ". <b>Carpeta destino:</b> " + cli.f_csv_exportar.path + " (" + cli.archivos.path_humanizar(p.c(), cli.f_csv_exportar.path) + "). <b>Archivo:</b> " + cli.f_csv_exportar.archivo + ". <b>Tabla ID:</b> " + cli.f_csv_exportar.tabla_id + ". <b>Tabla presentador:</b> " + tabla_nombre_real);
			
			//---- Contar resultados a exportar. ----
			String sql2 = "SELECT * FROM tabla_" + cli.f_csv_exportar.tabla_id + " WHERE " + cli.f_csv_exportar.condi + " " + cli.f_csv_exportar.orden;
			Cursor cuenta_res = Ser.bd.sql_res(p.c(), sql2);
			int total_res = cuenta_res.getCount();
			cuenta_res.close();
			
			D.debug(p.ci(), "", "<b>Total registros exportar:</b> " + total_res + ". <b>SQL contar resultados:</b> " + sql2);
			
			String j="";
			j += "<script id='javascript_local'>\n";
			
			//onLoad()
			j += "function inicio() {\n";
			j += "\thtml_cargado(0, '" + p.donde + "');\n";
			j += "}\n\n\n";
			
			j += "function nombre_fi(cual) {\n";
			j += "\tdocument.getElementById('nombre_fi').innerHTML = cual;\n";
			j += "}\n\n\n";
			
			j += "</script>\n\n\n";
			
			//Cabecera pantalla.
			j += cli.pant.cab(p.c(), cli.g.lg(p.c(), "tabla_exportar") + ": <font color='#ffbc5e'>" + tabla_nombre_real + "</font>", true);
			j += "<br>";
			jj += j;
			
			//EXPORTAR a CSV.
			String td = "<td valign='middle' class='boton b_azul' onClick=";
			String evento = "'peticion(\"Pantalla tabla exportar a CSV ajustes.XXUIUXX.evento.==.Pulsación botón TABLA EXPORTAR A CSV AJUSTES.XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.condicion.==.(1)" + ".XXUIUXX.inicio.==.true.XXUIUXX.donde.==." + p.donde + "\")'>";
			String tabla_ini = "<table align='center' style='width:100%'><tr><td align='center' style='width:1.5em'><img src='graficos/exportar_blanco.png' style='width:1.5em'></td>";
			String demo = td + evento + tabla_ini + "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "tabla_exportar") + " --> " + "CSV" + "</td></tr></table></td>";
			
			//Lista con todos los elementos
			ArrayList li0 = new ArrayList();
			li0.add(demo);
			
			//EXPORTAR a base de datos.
			td = "<td valign='middle' class='boton b_azul' onClick=";
			evento = "'peticion(\"Pantalla tabla exportar a BD ajustes.XXUIUXX.evento.==.Pulsación botón TABLA EXPORTAR A BD AJUSTES.XXUIUXX.tabla_id.==." + cli.editar_tabla_id + ".XXUIUXX.condicion.==.(1)" + ".XXUIUXX.inicio.==.true.XXUIUXX.donde.==." + p.donde + "\")'>";
			tabla_ini = "<table align='center' style='width:100%'><tr><td align='center' style='width:1.5em'><img src='graficos/exportar_blanco.png' style='width:1.5em'></td>";
			demo = td + evento + tabla_ini + "<td class='b_interior_bl' align='center'>" + cli.g.lg(p.c(), "tabla_exportar") + " --> " + cli.g.lg(p.c(), "Base_datos") + "</td></tr></table></td>";
			li0.add(demo);
			
			jj += cli.g.tabla_html_botones(p.c(), 85, li0, 1, 20.0, "Menú");
			
			jj += "<br>";
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false);
		}
		
		jj += "<br><br>";
		
		return(jj);
	}
	
	
	
	//TABLAS ESCOGER UNA
	//Muestra la lista de tablas para escoger una.
	String pantalla_tablas_escoger_una(P p) {
		p.donde("Tablas (pantalla_tablas_escoger_una)");
		Cli cli = Ser.cli[p.pd.cid];
		cli.pantalla_actual = "Tablas";
		
		String imp_append = cli.g.valor(p.c(), "imp_append");
		if(!imp_append.equals("")) cli.csv.append = imp_append;
		
		String imp_adonde = cli.g.valor(p.c(), "imp_adonde");
		if(!imp_adonde.equals("")) cli.csv.adonde = imp_adonde;
		
		String jj = "";
		
		try {
			//DEBUG.
			D.debug(p.ci(), "#tablas", "<u>ENTRANDO</u>. <b>A donde:</b> " + cli.csv.adonde + ". <b>Append:</b> " + imp_append + ". <b>Operacion:</b> " + cli.operaciones.operacion + ". " + cli.var_debug(p.c()));
			
			ArrayList li = new ArrayList();
			jj += "<script id='javascript_local'>\n";
			//onLoad().
			jj += "function inicio() {\n";
			jj += "\thtml_cargado(0, '" + p.donde + "');\n";
			jj += "}\n\n\n";
			jj += "</script>\n";
			String soy;
			if(cli.operaciones.operacion.equals("Registro añadir")) {
				jj += "" + cli.pant.cab(p.c(),"<font color='#ffbc5e'>" + cli.g.lg(p.c(), "anadir_registro") + "</font><br>" + cli.g.lg(p.c(), "Tablas"), true) + "<br>";
				soy = "*";
			} else {
				jj += cli.pant.cab(p.c(), cli.g.lg(p.c(), "Tablas"), true) + "<br>";
				soy = "";
			}
			
			Cursor ct = Ser.bd.sql_res(p.c(), "SELECT * FROM tablas ORDER BY presentador COLLATE NOCASE");
			int total_tablas = ct.getCount();
			if(total_tablas>0) {
				//Recorro todas las tablas y voy metiendo sus botones en la lista de botones que creo después.
				while(ct.moveToNext()) {
					String ev2 = "";
					
					String tabla_id = ct.getString(ct.getColumnIndex("tabla_id"));
					Tabla tdatos = tabla_datos(p.c(), tabla_id);
					
					//Para que no aparezcan las tablas de Android en la lista de tablas.
					if("android_metadata".equals(tabla_id) || "sqlite_sequence".equals(tabla_id)) {
						continue;
					}
					
					ev2 = "Pantalla tabla menu";
					if(cli.operaciones.operacion.equals("CSV importar")) {
						ev2 = "CSV. Pantalla codificacion escoger";
					}
					if(cli.operaciones.operacion.equals("Registro añadir")) {
						ev2 = "Anadir registro";
					}
					String codigo = "<td valign='middle' class='" + tdatos.clase + "' bgcolor='" + tdatos.color_fondo + "' onClick='peticion(\"" + ev2 + ".XXUIUXX.evento.==." + soy + "Pulsación botón TABLA NOMBRE.XXUIUXX.tabla_id.==." + ct.getString(ct.getColumnIndex("tabla_id")) + ".XXUIUXX.donde.==." + p.donde + "\")'><table width='100%'><tr><td align='center' valign='middle' style='width:1.6em'><img src='graficos/tabla_" + tdatos.icono_color + ".png' style='width:1.2em'></td><td style='color:" + tdatos.color_texto + "' align='center'><b>" + ct.getString(ct.getColumnIndex("presentador")) + "</b></td></tr></table></td>";
					li.add(codigo);
				}
				
				int opciones_max;
				int paginas;
				double ancho_img = 5.0;
				if(total_tablas<6) {
					opciones_max = 80;
					paginas = 1;
				} else {
					opciones_max = 95;
					paginas = 2;
				}
				
				jj += cli.g.tabla_html_botones(p.c(), opciones_max, li, paginas, ancho_img, "Tablas");
			} else {
				D.debug(p.ci(), "", "No hay tablas");
				jj += "" + "<br><br><div align='center'><font color='red'><b>" + cli.g.lg(p.c(), "tablas_no_hay") + "</b></font></div>";
			}
			ct.close();
		} catch (Exception e) {
			D.error_Exception(p.c(), e, false, "Error tablas");
		}
		return(jj);
	}
}
