/*
 * Holds the state of browsing search results per level, mostly as 10-slot parallel arrays indexed
 * by the level number nivel. It also keeps three string lists named reg_archivos and a 100-slot
 * array of chosen fields. The constructor fills the arrays with empty or zero values. ini performs
 * the working reset: it sets nivel to 1, each condition to (1) and each listing view from a value
 * the client stores. ini leaves visor, reg_punt_row, the edit fields, bd_id_ultima and the three
 * lists as they were. var_ver prints the slots up to the current level.
 */
package com.selvaria.easy_database;

import java.util.ArrayList;

// Variables de registros y resultados
class F_res {
		String buscar = "";
		
		ArrayList<String> buscar_todo_tablas_id = new ArrayList<String>();	// IDs de las tablas para buscar_todo
		ArrayList<String> buscar_todo_tablas_pre = new ArrayList<String>();	// Pre de las tablas para buscar_todo
		String caso_edit = "";
		String reg_id_edit = "";
		String campo_id_edit = "";
		String campo_pre_edit = "";
		String campo_valor_edit = "";
		String campo_tipo_edit = "";
		String condi_universal = "";
		String listado_por_defecto = "";
		/**
		 * Not set by the constructor, so its slots stay null until ini runs.
		 */
		String[] campos_bus = new String[10];
		String aux_bus_pre = "";
		String aux_condi = "";
		int nivel = 0;
		boolean cambios = false;
		boolean moverse_entre_registros = false;
		boolean resultados_volver = false;
		boolean volver_atras = false;
		/**
		 * This and the following 10-slot arrays are parallel: slot i holds one level's state, and
		 * nivel marks the current level.
		 */
		String []condi = new String[10];
		String []sql = new String[10];
		String []orden = new String[10];	// campo ID por el que ordenar los resultados o listado
		String []orden_explica = new String[10];
		String []reg_id = new String[10];
		String []reg_id_vengo = new String[10];	// registro ID anterior
		String []reg_pre = new String[10];
		int []listado_punt = new int[10];
		int []reg_punt = new int[10];
		int []reg_punt_row = new int[10];	// posicion row del punt
		boolean []relacionado = new boolean[10];
		int []resultados = new int[10];
		String []tabla_id = new String[10];
		int bd_id_ultima = 0;
		String tabla_id_ultima = "";
		String []tabla_pre = new String[10];
		String []visor = new String[10];
		String []visor_listado = new String[10];
		
	/**
	 * Both the constructor and ini fill all 100 slots with empty strings.
	 */
	String[] arrayCamposSI = new String[100];		// Campos seleccionados para mostrar. 100 posibles
	;
	
	
		ArrayList<String> reg_archivos = new ArrayList<String>();
		ArrayList<String> reg_archivos_path = new ArrayList<String>();
		ArrayList<String> reg_archivos_tipo = new ArrayList<String>();	// Tipos del archivo
	
	
	/**
	 * Fills the level arrays with empty or zero values; unlike ini it leaves condi empty, nivel at
	 * 0 and campos_bus null.
	 */
	F_res () {
		buscar = "";
		for (int i = 0; i < 10; i++) {
			condi[i] = "";
			sql[i] = "";
			listado_punt[i] = 0;
			orden[i] = "";
			orden_explica[i] = "";
			reg_id[i] = "";
			reg_id_vengo[i] = "";
			reg_pre[i] = "";
			reg_punt[i] = 0;
			relacionado[i] = false;
			resultados[i] = 0;
			tabla_id[i] = "";
			tabla_pre[i] = "";
			visor[i] = "";
			visor_listado[i] = "";
			}
		
		for (int i = 0; i < 100; i++) {
			arrayCamposSI[i] = "";}
		
		}
	
	
	void ini (P p) {
		p.donde("F_res (ini)");
		// Client chosen by the request's cid, used below to read the stored listing value.
		Cli cli = Ser.cli[p.pd.cid];
		try
		{D.debug(p.ci(), "#pres13 #variables_ini", "<u>ENTRANDO</u>");
			buscar = "";
			condi_universal = "";
			aux_condi = "";
			cambios = false;
			nivel = 1;
			moverse_entre_registros = false;
			// Scroll positions are reset only when the request comes from the local client.
			if (p.pd.cliente.equals("Cliente local")) {	// Scroll pantallas local
				Device.pantalla_scroll_set(p.c(), "Resultados", "0");		// inicializo
				Device.pantalla_scroll_set(p.c(), "Resultados listado", "0");
			}
			
			for (int i = 0; i < 10; i++) {
				campos_bus[i] = "";
				// Every level restarts with the condition (1) instead of the constructor's empty
				// string.
				condi[i] = "(1)";
				sql[i] = "";
				orden[i] = "";
				orden_explica[i] = "";
				reg_id[i] = "";
				reg_id_vengo[i] = "";
				reg_pre[i] = "";
				resultados[i] = 0;
				listado_punt[i] = 0;
				reg_punt[i] = 0;
				relacionado[i] = false;
				// Each slot gets the value cli.g.memo returns for these two arguments, fetched
				// again on every iteration.
				visor_listado[i] = cli.g.memo("listado_por_defecto", "listado");
				tabla_id[i] = "";
				tabla_pre[i] = "";
			}

			for (int i = 0; i < 100; i++) {
				arrayCamposSI[i] = "";			// Campos seleccionados para mostrar. 100 posibles
			}
		}
		catch (Exception e)
		{D.error_Exception(p.c(), e, false);}		
		;}
	
	
	String var_ver (P p) {
		p.donde("F_res (var_ver)");
		String s = "";
		
		s = "<b>Buscar:</b> "+ buscar +". <b>Nivel:</b> "+ nivel +". ";
		  // Dumps slots 0 through nivel inclusive; with nivel 1 that is slots 0 and 1.
		  for (int i = 0; i < nivel + 1; i++) {
				s = s + 	"Condi["+ i +"]: "+ condi[i] +". "+
							"SQL["+ i +"]: "+ sql[i] +". "+
							"Orden["+ i +"]: "+ orden[i] +". "+
							"Tabla ID["+ i +"]: "+ tabla_id[i] +". "+
							"Tabla pre["+ i +"]: "+ tabla_pre[i] +". "+
							"Reg ID["+ i +"]: "+ reg_id[i] +". "+
							"Reg pre["+ i +"]: "+ reg_pre[i] +". "+
							"Reg punt["+ i +"]: "+ reg_punt[i] +". ";
				}
		return s;
		}
	;}
