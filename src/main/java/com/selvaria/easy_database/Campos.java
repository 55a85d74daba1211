package com.selvaria.easy_database;
import android.database.Cursor;

public class Campos {

    //-------------------------------------------------
    // CONSTANTES
    //-------------------------------------------------
    //
	static final String CAMPOS_TIPO_TEXT = "area,email,checkbox,texto,telefono,ficheros,gps,web,select,url";
	static final String CAMPOS_TIPO_INTEGER = "entero,fecha";
	static final String CAMPOS_TIPO_REAL = "real";
	static final String CAMPOS_TIPO_EQUIVALENTE = "ficheros,gps,telefono,texto,url";
	static final String CAMPOS_REJILLA = "entero,fecha,ficheros,gps,real,texto,telefono,select,url";
	static final String CAMPOS_OP_VALOR_DEFECTO = "texto,ficheros,entero,real,url";
	static final String CAMPOS_OP_LISTADO = "texto,checkbox,ficheros,real,entero,gps,fecha,telefono,select,url";
	static final String CAMPOS_OP_EDITABLE = "texto,real,entero,fecha,ficheros,gps,telefono,select,url";
	static final String CAMPOS_OP_CALCULADO = "texto,real,entero,ficheros,gps,telefono,url";
	static final String CAMPOS_OP_BUSCAR = "texto,real,entero,ficheros,telefono,select,url";
	static final String CAMPOS_OP_SIGUIENTE = "entero";
	static final String CAMPOS_OP_NUEVA_LINEA = "texto,real,entero,fecha,ficheros,gps,telefono,select";
	static final String CAMPOS_OP_REGISTRO = "texto,checkbox,real,entero,ficheros,telefono,gps,fecha,select,url";
	
    //-------------------------------------------------
    // CAMPO_ACTUALIZAR_VALOR
    //-------------------------------------------------
    //
    String campo_actualizar_valor(P p) {

	p.donde("Campos (campo_actualizar_valor)"); 

       Cli cli = Ser.cli[p.pd.cid];

	String resultado = "";

	// Valor
	String valor = cli.g.valor(p.c(),"valor");

	D.debug(p.ci(), "#edicamp9", "ENTRANDO. Campo ID: " + cli.f_res.campo_id_edit + ". Campo tipo: " + cli.f_res.campo_tipo_edit + ". Nuevo valor: " + valor + ". Tabla ID: " + cli.f_res.tabla_id[cli.f_res.nivel] + ". Registro ID: " + cli.f_res.reg_id_edit);

	try {

	// Compruebo que sea del formato correspondiente

	// Valido es entero
       if (cli.f_res.campo_tipo_edit.equals("entero")) {
	try {
		Long.parseLong(valor);
	}
	catch(Exception e) {
		return "ALERTA: <b>"+valor+"</b><br><br>"+ cli.g.lg(p.c(),"Entero_error");
	}
	}

	// Valido es real
       if (cli.f_res.campo_tipo_edit.equals("real")) {
	try {
		Float.parseFloat(valor);
	}
	catch(Exception e) {
		return "ALERTA: <b>"+valor+"</b><br><br>"+ cli.g.lg(p.c(),"Real_error");
	}
	}

	// Cambios
	D.debug(p.ci(), "#editar", "<b>¿Es válido?:</b> " + true);
	cli.f_res.cambios = true;
	
	// Guardar directamente

		// Reemplazo caracteres
		String valor_sql = valor.replaceAll("xSALTO_LINEAx", "\n");
		valor_sql = valor_sql.replaceAll("XXcomilla_dobleXX", "\"");
		valor_sql = valor_sql.replaceAll("'", "''");
		valor_sql = valor_sql.replaceAll("XXcomilla_simpleXX", "''");

		// Registro guardar cambios
		String sql = "UPDATE tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " SET " + cli.f_res.campo_id_edit + "='" + valor_sql + "' WHERE (rowid='" + cli.f_res.reg_id_edit + "')";
	
		D.debug(p.ci(), "#editar9", "Registro guardar cambios. <b>Nuevo valor:</b> " + valor_sql + ". <b>SQL:</b> " + sql);
		
		// Ejecuto Consulta
		Ser.bd.sql(p.c(), sql);


		// Cargo nuevo valor
		String sql_temp = "SELECT " + cli.f_res.campo_id_edit + " FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE (rowid='" + cli.f_res.reg_id_edit + "')";
		Cursor registroC_temp = Ser.bd.sql_res(p.c(), sql_temp);
		registroC_temp.moveToFirst();
		String valor_nuevo = registroC_temp.getString(registroC_temp.getColumnIndex(cli.f_res.campo_id_edit));
		if (valor_nuevo==null) valor_nuevo="";
	
	// Compruebo guardo bien
	D.debug(p.ci(), "#edit", "Comprobando que se ha grabado correctamente. <b>Campo tipo:</b> " + "texto" + ". <b>Nuevo valor en BD (cadena):</b> " + valor_nuevo + ". <b>Nuevo valor en BD (double):</b> " + registroC_temp.getDouble(registroC_temp.getColumnIndex(cli.f_res.campo_id_edit)) + ". <b>SQL:</b> " + sql_temp);

        String campo_es = "";
        String presentador="";
        String campos_todos_registro="";
	
	campo_es = cli.tb.tabla_hal_es(p.c(),cli.f_res.tabla_id[cli.f_res.nivel]);

	// Campos con presentador de la tabla
	String sql_tabla_hal = "SELECT "+campo_es+", presentador FROM tabla_"+cli.f_res.tabla_id[cli.f_res.nivel]+"_des WHERE (usar='true')";
	Cursor registroC_tabla_hal = Ser.bd.sql_res(p.c(), sql_tabla_hal);
	while (registroC_tabla_hal.moveToNext()) {
		presentador = registroC_tabla_hal.getString(registroC_tabla_hal.getColumnIndex("presentador"));
		if (!presentador.equals("")) {
			if (campos_todos_registro.equals("")) {
				campos_todos_registro = registroC_tabla_hal.getString(registroC_tabla_hal.getColumnIndex(campo_es));
			}
			else {
				campos_todos_registro += "," + registroC_tabla_hal.getString(registroC_tabla_hal.getColumnIndex(campo_es));			
			}
		}
	}
	D.debug(p.ci(), "", "<b>Campos:</b> " + campos_todos_registro);


	String sql_g_todo_r = "SELECT " + campos_todos_registro + " FROM tabla_" + cli.f_res.tabla_id[cli.f_res.nivel] + " WHERE (rowid='" + cli.f_res.reg_id_edit + "')";

	D.debug(p.ci(), "", "<b>SQL todo registro:</b> " + sql_g_todo_r);


	Cursor registroC_todo_registro = Ser.bd.sql_res(p.c(), sql_g_todo_r);
	registroC_todo_registro.moveToFirst();

// Control Modificaciones
        Ser.bd.BD_modificacion_timestamp(p.c());

	// Compruebo guardado bien el valor
        if (!valor.equals(valor_nuevo))  {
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
			p.pd.variables = "peticion.==.Resultados rejilla pagina.XXUIUXX.evento.==.*JAVA.XXUIUXX.editar.==.true.XXUIUXX.donde.==." + p.donde;
		}
		else {
			p.pd.variables = "peticion.==.Resultados: Ver.XXUIUXX.evento.==.*JAVA.XXUIUXX.reentro.==.true.XXUIUXX.donde.==." + p.donde;
		}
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

	p.donde("Campos (campo_ajuste_opciones)"); 

        Cli cli = Ser.cli[p.pd.cid];

	// Variables
	String id = cli.g.valor(p.c(),"id");
	String valor_cambiado = "false";
	
	D.debug(p.ci(), "#opci", "<u>ENTRANDO</u>. <b>Opción ID:</b> " + id + ". <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Tabla ID:</b> " + cli.editar_tabla_id);



	
	try {

	if (cli.g.memo(id,"false").equals("false")) {valor_cambiado="true";} else {valor_cambiado="false";}

	cli.g.memo_in(id, valor_cambiado);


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

	p.donde("Campos (campo_ajuste_sugerencias)"); 

        Cli cli = Ser.cli[p.pd.cid];

	// Variables
	
	try {

	String sug = cli.g.valor(p.c(),"sug");
	String sug_tabla_id = cli.g.valor(p.c(),"sug_tabla_id");
	String sug_campo_id = cli.g.valor(p.c(),"sug_campo_id");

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

	return pantalla_campo_ajustes(p.c());
    }



    
    //-------------------------------------------------
    // CAMPOS_ALIAS
    //-------------------------------------------------
    //
    String campo_alias(P p,String alias) {

	p.donde("Campos (campo_alias)"); 

        Cli cli = Ser.cli[p.pd.cid];

	String resultado = "";

	// Alias largo
	   if (!alias.equals("")) {
	
	// Alias existe
	if (cli.tb.tabla_nu_resultados(p.c(),cli.bd_id_trabajo,"tabla_" + cli.editar_tabla_id + "_des","(campo_alias='" + BD.BDst(p.c(),alias) + "')","") == 0) {

		String sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET campo_alias='" + BD.BDst(p.c(),alias) + "' WHERE (campo_id='" + cli.editar_campo_id + "')";
		D.debug(p.ci(), "", "<b>Tabla ID:</b> " + cli.editar_tabla_id + ". <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>SQL:</b> " + sql);
		Ser.bd.sql(p.c(), sql);

		cli.g.activity_ultima="";
		}
	else {
		resultado = cli.g.dialogo_alerta(p.c(),cli.g.lg(p.c(),"atencion"),cli.g.lg(p.c(),"Campo_alias_ya_existe"));
		}

	} // si existe nombre
	else {
		resultado = cli.g.dialogo_alerta(p.c(),cli.g.lg(p.c(),"atencion"),cli.g.lg(p.c(),"No_alias"));
	}


	return resultado;
    }


    
    //-------------------------------------------------
    // CAMPO_ANADIR
    //-------------------------------------------------
    //
    String campo_anadir(P p) {

   String resultado = "";


    	p.donde("Campos (campo_anadir)");


    	Cli cli = Ser.cli[p.pd.cid];
	
	try {

		// Variables
		String presentador = cli.g.valor(p.c(),"presentador");
		String modo = cli.g.valor(p.c(),"modo");
		String tipo = cli.g.valor(p.c(),"tipo");
		String valores = cli.g.valor(p.c(),"sel_valores");

		D.debug(p.ci(), "#ac #can", "<b>Presentador:</b> " + presentador + ". <b>Modo:</b> " + modo + ". <b>Tipo:</b> " + tipo);
	


		   // Compruebo que no exista
	if (cli.tb.tabla_nu_resultados(p.c(),cli.bd_id_trabajo,"tabla_" + cli.editar_tabla_id + "_des","(presentador='" + BD.BDst(p.c(),presentador) + "') AND (usar='true')","") == 0) {
		
			// Marca listado siempre y cuando no haya campos usados en la tabla
			String ya_hay = "false";
			if (!cli.tb.tabla_tiene_campos(p.c(),cli.editar_tabla_id)) { ya_hay = "true";}
			
			String nuevo_id = campo_des_nuevo_campo_nombre(p.c(),cli.editar_tabla_id);
			cli.editar_campo_id = nuevo_id;
			cli.editar_campo_pre = presentador;
			
			// Obtiene mayor pos
			Cursor registroC = Ser.bd.sql_res(p.c(), "SELECT MAX(pos) AS mayor_pos FROM tabla_" + cli.editar_tabla_id + "_des ORDER BY pos ASC");
			registroC.moveToFirst();
			int mayor_pos = registroC.getInt(registroC.getColumnIndex("mayor_pos"));
			registroC.close();
  
			D.debug(p.ci(), "#ac", "<b>Mayor POS:</b> " + mayor_pos);
			

			
		// Añado campo a tabla _des
		String tipo_bd;
		if (tipo.equals("entero")) {tipo_bd = "INTEGER";} else {tipo_bd = "TEXT";}
		if (tipo.equals("fecha")) {tipo_bd = "INTEGER";}
		if (tipo.equals("real")) {tipo_bd = "REAL";}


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

	p.donde("Campos (campo_borrar)"); 

        Cli cli = Ser.cli[p.pd.cid];

	String resultado = "";

	String sql = "";

	D.debug(p.ci(), "#cabo", "ENTRANDO");	


	try {

		// Preguntado
		if (cli.p_dialogo_confirmar !=  null) {

			p = cli.p_dialogo_confirmar.c();

			cli.p_dialogo_confirmar=null;


			// Borrado
			sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des SET usar='false' WHERE (campo_id='" + cli.editar_campo_id + "')";
			D.debug(p.ci(), "", "<b>Borrando campo en tabla _des.</b> <b>SQL:</b> " + sql);
			
			// Ejecuto consulta
			Ser.bd.sql(p.c(), sql);
			
			// Borro datos Campo:
			sql = "UPDATE tabla_" + cli.editar_tabla_id + " SET " + cli.editar_campo_id + "=''";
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


}
