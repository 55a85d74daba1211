/*
 * Keeps the per-client session state: the active and working database, edit targets, upload
 * targets, progress HTML snapshots and one instance of each form helper. Static fields are shared
 * by every client, and instance fields belong to one session. fdades_reset rebuilds the form
 * helpers, and inicio_todo wraps it with logging and an optional memory wipe. The *_debug methods
 * build HTML snippets from the current state.
 */
package com.selvaria.easy_database;

import java.util.ArrayList;

class Cli {

    //Vars
    static String campos_pre_csv = "";
    /**
     * Static, so its value is shared across every Cli instance rather than kept per session.
     */
    static String campos_pre_tabla = "";
    static boolean campos_vacios_ver;
    /**
     * Copied once from the constant (33) when the class loads, and then free to change for all
     * clients at once.
     */
    static int cliente_web_ancho_franja_lateral = Config.CLIENTE_WEB_ANCHO_FRANJA_LATERAL;
    /**
     * Holds 200 slots shared by all clients, and all of them start as null.
     */
    static String[] arrayMarcas =
            new String[200];
    static String reg_id_relacion_origen = "";
    static String tabla_id_relacion_origen = "";
    String editar_tabla_id;
    int bd_descargar_bd_id;
    F_articulo f_articulo = new F_articulo();
    F_archivo f_archivo = new F_archivo();
    F_ba f_ba = new F_ba();
    F_bd_crear f_bd_crear = new F_bd_crear();
    F_bd_imp f_bd_imp = new F_bd_imp();
    F_clientes f_clientes = new F_clientes();
    F_clientes_albaranes f_clientes_albaranes = new F_clientes_albaranes();
    F_CSV_exportar f_csv_exportar = new F_CSV_exportar();
    F_file_rename f_file_rename = new F_file_rename();
    F_PDF_resultados f_pdf_resultados = new F_PDF_resultados();
    F_res f_res = new F_res();
    F_scan f_scan = new F_scan();
    Campos campos = new Campos();
    String sug_campo_id;
    String sug_tabla_id;
    String sug_mostrar;
    D d = new D();
    G g = new G();
    CSV csv = new CSV();
    Archivos archivos = new Archivos();
    Dir_explorer dir_explorer = new Dir_explorer();
    Operaciones operaciones = new Operaciones();
    Pantallas pant = new Pantallas();
    Proceso proceso = new Proceso();
    Zip zip = new Zip();
    /**
     * Stays null until a confirmation dialog assigns it.
     */
    P p_dialogo_confirmar =
            null;
    Tablas tb = new Tablas();
    String error = "";
    String peticion_final = "";
    String peticion_pendiente_vars = "";
    String pantalla_actual = "";
    String pantalla_pedidora = "";
    String modo_oscuro = "";
    ArrayList<Evento> eventos = new ArrayList<Evento>();
    ArrayList<String> scroll_pantallas = new ArrayList<String>();
    ArrayList<String> scroll_pantallas_scrollTop = new ArrayList<String>();
    boolean pantalla_apendice = false;
    String peticion_actual = "";
    int proceso_en_curso_cont = 0;
    long proceso_ultimo = 0;
    String upload_tabla_id = "";
    String upload_reg_id = "";
    String upload_campo_id = "";
    String upload_operacion = "";
    String upload_path = "";
    Inventario_proceso_vars inv = new Inventario_proceso_vars();
    long proceso_inicio_milis = 0;
    long proceso_anterior_miliseg = 0;
    /**
     * Stays -1 until a database is chosen, and the same holds for bd_id_activa below.
     */
    int bd_id_trabajo = -1;
    String bd_alias_trabajo = "";
    int bd_id_activa = -1;
    String tabla_id_activa = "";
    String bd_activa_tipo = "";
    /**
     * Default names of the tables and memo tables in the active database.
     */
    String bd_activa_tabla_tablas = "tablas";
    String bd_activa_tabla_memo = "memo";
    int tablas_buscar = 0;
    String bd_nueva_path_origen = "";
    String bd_nueva_file_origen = "";
    String bd_nueva_presentador = "";
    String foto_campo_id = "";
    String foto_campo_contenido = "";
    String archivo_pickado = "";
    String foto_reg_id = "";
    String clonar_tabla_id = "";
    String clonar_tabla_pre = "";
    String clonar_tabla_campos = "";
    String clonar_tabla_con_sin_datos = "";
    String backup_path = "";
    String etiqueta = "";
    String ofuscar_archivo_ofuscado = "";
    String ofuscar_path_archivo = "";
    String html_archivo_CSV_ofuscar_progreso = "";
    String html_archivo_CSV_ofuscar_progreso_ultima = "";
    String var = "";
    String sql_rejilla = "";
    String editar_tabla_pre = "";
    String editar_campo_id = "";
    String editar_campo_pre = "";
    String editar_html_id = "";
    String editar_reg_id = "";
    String html_pantalla_debug = "";
    String html_pantalla_debug_ultima = "";
    String html_pantalla_descargando_BD = "";
    String html_pantalla_descargando_BD_ultima = "";
    String ed_servidor_respuesta = "";
    String ed_servidor_archivo_solicitado = "";
    String ed_servidor_bd_presentador = "";
    String ed_servidor_archivo_descargado = "";
    String ed_servidor_archivo_descargar_peticion_sig = "";
    String html_tablas_exportar_progreso = "";
    String html_tablas_exportar_progreso_ultima = "";
    String html_FTP_progreso = "";
    String html_FTP_ultima = "";
    P p_debug = new P();
    long proceso_comienzo = 0;
    String scrollTop_pedidor = "";
    ArrayList<String> memoria = new ArrayList<String>();
    String memoria_ultima_metida = "";
    /**
     * Holds a call expression as text, not a value.
     */
    String menu_burguer = "dialogo_menu_burguer_mostrar()";
    F_empresa f_empresa = new F_empresa();
    //Exceptions
    Exception pdf_exception;

    /**
     * Returns an HTML fragment with the table and field being edited, and a null editar_tabla_id
     * prints as "null".
     */
    String editar_var_debug(P p) {
        p.donde("Cli (editar_var_debug)");
        return "<b>Editar tabla ID:</b> " + editar_tabla_id + ". <b>Editar campo ID:</b> " + editar_campo_id;
    }

    /**
     * Replaces most form helpers with fresh instances, which drops any state they held. Operations
     * and CSV are re-initialised in place. f_scan, f_bd_imp, f_csv_exportar and f_file_rename are
     * left untouched.
     */
    void fdades_reset(P p, boolean resultados) {
        p.donde("Cli (fdades_reset)");
        D.debug(p.ci(), "#inicio", "<u>ENTRANDO</u>. <b>Resultados reset:</b> " + resultados);
        operaciones.operaciones_ini();
        csv.ini();
        f_archivo = new F_archivo();
        f_articulo = new F_articulo();
        f_ba = new F_ba();
        f_clientes = new F_clientes();
        f_clientes_albaranes = new F_clientes_albaranes();
        f_bd_crear = new F_bd_crear();
        f_empresa = new F_empresa();
        // Results survive unless asked for. When they are reset, ini must run on the new F_res
        // before it is used.
        if (resultados) {
            f_res = new F_res();
            f_res.ini(p.c());
        }
    }

    /**
     * Builds an HTML block with process state and the import presenter and file path. operaciones
     * is printed through its toString.
     */
    String imp_bd_var_debug(P p) {
        p.donde("Cli (imp_bd_var_debug)");
        Cli cli = Ser.cli[p.pd.cid];
        return ". \n<b>VARS BD IMPORTAR::</b><font size=-1 color=#6b6b6b>\n<b>Proceso actual:</b> " + peticion_actual + ". \n<b>Proceso cancelable:</b> " + proceso.proceso_cancelable + ". \n<b>Proceso en curso:</b> " + proceso.proceso_en_curso + ". \n<b>Operación:</b> " + operaciones + ". \n<b>BD presentador:</b> " + f_bd_imp.presentador + ". \n<b>BD path archivo:</b> " + f_bd_imp.archivo + ". \n</font>";
    }

    /**
     * Resets the session to its starting point and always resets results, as the logged event
     * states.
     */
    void inicio_todo(P p, boolean borrar_memoria) {
        p.donde("Cli (ini_todo)");
        Cli cli = Ser.cli[p.pd.cid];
        // The "Desde" part of the event text is read from p.donde at this point.
        String donde = p.donde;
        // peticion_final is cleared on the instance looked up in Ser.cli, while memoria and
        // fdades_reset below act on this object.
        cli.peticion_final = "";
        // This global flag is cleared for every client, not just this one.
        Ser.dialogo_fijo_abierto = false;
        (new Evento()).anadir(p.c(), "====INICIO FUNCIONALIDADES====. <b>Memoria borrar:</b> " + borrar_memoria + ". <b>Desde:</b> " + donde + ". <b>Resultados reset:</b> TRUE");
        D.debug(p.ci(), "#inicio_todo", "Inicio todo. <b>Memoria borrar:</b> " + borrar_memoria);
        if (borrar_memoria) {
            memoria.clear();
        }
        fdades_reset(p.c(), true);
    }

    String res_debug(P p) {
        p.donde("Cli (res_debug)");
        // Indexes the arrays by nivel, so a nivel outside their bounds throws
        // ArrayIndexOutOfBoundsException.
        return ". <b>RES DEBUG::</b><font style='font-size:80%' color=#6b6b6b>\n<b>Nivel:</b> " + f_res.nivel + ". <b>Tabla ID:</b> " + f_res.tabla_id[f_res.nivel] + ". <b>Reg ID:</b> " + f_res.reg_id[f_res.nivel] + "</font>";
    }

    /**
     * Same layout as imp_bd_var_debug, but it shows the active and working database ids and the
     * edit targets instead of import data.
     */
    String var_debug(P p) {
        p.donde("Cli (var_debug)");
        Cli cli = Ser.cli[p.pd.cid];
        return ". \n<b>VARS::</b><font size=-1 color=#6b6b6b>\n<b>Proceso actual:</b> " + peticion_actual + ". \n<b>Proceso cancelable:</b> " + proceso.proceso_cancelable + ". \n<b>Proceso en curso:</b> " + proceso.proceso_en_curso + ". \n<b>Operación:</b> " + operaciones + ". \n<b>BD ID activa:</b> " + bd_id_activa + ". \n<b>BD ID trabajo:</b> " + bd_id_trabajo + ". \n<b>Editar campo ID:</b> " + editar_campo_id + ". \n<b>Editar tabla ID:</b> " + editar_tabla_id + ". \n</font>";
    }

}//Cli
