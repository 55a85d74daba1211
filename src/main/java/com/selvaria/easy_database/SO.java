/*
 * Routes one client request to the code that builds its answer, then delivers that answer. The
 * answer goes to the app's own WebView through AA.aa.jrun, or to a remote browser through
 * Ser.webSocketServidor. pre_peticion turns a raw variable string into context.pd fields and calls
 * peticion. peticion handles cancellation, database activation and the back-navigation memory,
 * switches on the request name, and for the local client passes a non-empty result to
 * respuesta_local. Per-client state lives in Ser.cli, indexed by context.pd.cid. Several p_
 * helpers rewrite context.pd.variables and call peticion again. The crupier methods push progress
 * script, throttled by a shared last-send timestamp.
 */
package com.selvaria.easy_database;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Holds no fields of its own; every method reads and writes the shared client slot
 * Ser.cli[context.pd.cid] and the static Ser flags. Instances exist only to reach the non-static
 * methods, as select_tratar does with new SO().
 */
public class SO {

    /**
     * Has an empty body, so new SO() is cheap and any instance behaves the same as any other.
     */
    public SO() {
    }

    /**
     * Sends a progress text to the client as a call to fg_informar_al_cliente. Unless forzar is
     * set, it sends only if more than 500 Fecha.timestamp units have passed since
     * cli.proceso.proceso_ultimo_envio; peticion treats these units as milliseconds. Example: last
     * send at 10000 and now 10400 gives pasado 400, so the text is dropped; at 10600 it is sent
     * and the stamp moves to 10600.
     */
    static void crupier(P context, String aFinal, boolean forzar) {
        context.donde("SO (crupier)");
        Cli cli = Ser.cli[context.pd.cid];
        long now = Fecha.timestamp();
        long pasado = now - cli.proceso.proceso_ultimo_envio;
        // An empty text returns before the stamp is touched, so it neither sends nor restarts the
        // throttle window.
        if (aFinal.equals("")) return;
        if ((forzar) || (pasado > 500)) {
            // The text is escaped with cli.g.js because it is embedded inside a single-quoted
            // JavaScript string literal.
            String dato = "fg_informar_al_cliente('" + cli.g.js(aFinal) + "')";
            // The stamp is updated only when a message actually goes out, so dropped messages do
            // not push the next allowed send further away.
            cli.proceso.proceso_ultimo_envio = now;
            // "Cliente local" is the in-app WebView, which runs the script directly. Any other
            // client value is treated as a WebSocket client and gets the script behind the "JS: "
            // prefix, the same prefix respuesta_local recognises as executable script.
            if (context.pd.cliente.equals("Cliente local")) {
                D.debug(context.ci(), "#crupier9",
                        "Cliente Local. CID: " + context.pd.cid + ". Dato: " + aFinal);
                AA.aa.jrun(context.c(), dato);
            } else {
                D.debug(context.ci(), "#crupier9",
                        "WebSocket servidor: " + Ser.webSocketServidor + ". Dato: " + aFinal);
                // The target socket is looked up by the same cid that indexes Ser.cli, so Ser.cli
                // and Ser.cli_websocket must stay aligned per client.
                Ser.webSocketServidor.send(Ser.cli_websocket[context.pd.cid].webSocket, "JS: " + dato);
            }
        }

    }//crupier

    /**
     * Tells the client a process has finished by running pantalla_post(). It is neither throttled
     * nor stamped, so it is never suppressed by a recent crupier call.
     */
    static void crupier_fin(P context) {
        context.donde("SO (crupier_fin)");
        if (context.pd.cliente.equals("Cliente local")) {
            AA.aa.jrun(context.c(), "pantalla_post()");
        } else {
            Ser.webSocketServidor.send(Ser.cli_websocket[context.pd.cid].webSocket, "JS: " + "pantalla_post()");
        }

    }

    /**
     * Sends arbitrary script with no throttle check, but still stamps proceso_ultimo_envio. A
     * crupier call made within 500 units afterwards is therefore dropped unless forced.
     */
    static void crupier_js(P context, String js) {
        context.donde("SO (crupier_js)");
        Cli cli = Ser.cli[context.pd.cid];
        long now = Fecha.timestamp();
        long pasado = now - cli.proceso.proceso_ultimo_envio;
        D.debug(context.ci(), "#crupier00", "<b>CID:</b> " + context.pd.cid + ". " +
                "<b>Ahora:</b> " + now + ". <b>Ultimo:</b> " + cli.proceso.proceso_ultimo_envio + ". <b>Pasó:</b> " + pasado + ". <b>JS:</b> " + js + "<b>JS longitud:</b> " + js.length());
        // The stamp is set before the branch, so it advances even when the remote send below is
        // skipped for a missing server.
        cli.proceso.proceso_ultimo_envio = now;
        if (context.pd.cliente.equals("Cliente local")) {
            AA.aa.jrun(context.c(), js);
        } else {
            D.debug(context.ci(), "#crupier9", "<b>WebSocket servidor:</b> " + Ser.webSocketServidor + ". <b>JS:</b> " + js);
            // With no WebSocket server, a remote client's script is dropped without any error;
            // only the debug line above records the attempt.
            if (Ser.webSocketServidor != null) {
                Ser.webSocketServidor.send(Ser.cli_websocket[context.pd.cid].webSocket, "JS: " + js);
            }
        }

    }


    /**
     * Main dispatcher. It returns the handler's answer (HTML or a prefixed payload such as "JS:
     * "), or an empty string when the handler works by side effect, the name is unknown, a cancel
     * request arrives, or another process is running. For the local client it also renders the
     * answer itself; for other clients it only returns it to the caller.
     */
    String peticion(P context) {
        context.donde("SO (peticion)");
        Cli cli = Ser.cli[context.pd.cid];
        String ret = "";
        // Start time for the duration logged at the end of this method; it is per client, so a
        // nested peticion call overwrites it.
        cli.proceso_inicio_milis = Fecha.timestamp();
        String peticion;
        // Every "xUUUx" in the raw variables becomes "#" before any value is read from them, so
        // the handlers below see the restored character.
        context.pd.variables = context.pd.variables.replaceAll("xUUUx", "#");
        context.pd.evento = cli.g.valor(context.c(), "evento");
        peticion = cli.g.valor(context.c(), "peticion");
        //Siempre se anota el evento
        new Evento().anadir(context.c(), context.pd.evento);
        // **** Antes de cualquier cosa, mirar si se ha pulsado el botón de CANCELAR Proceso ****
        String cancelar_proceso = cli.g.valor(context.c(), "proceso_cancelar");
        //*******************
        //Auto-scroll pantalla pedidora
        String scrollTop_pedidor = cli.g.valor(context.c(), "scrollTop_pedidor");
        // The screen that sent the request is remembered, and its reported scrollTop is stored
        // against it through Device.pantalla_scroll_set.
        cli.pantalla_pedidora = cli.pantalla_actual;
        Device.pantalla_scroll_set(context.c(),
                cli.pantalla_pedidora, scrollTop_pedidor);
        //*******************
        D.debug(context.ci(), "#exca9 #peticion0",
                "<u>ENTRANDO</u>. <b>Cliente ID:</b> " + context.pd.cid +
                        ". <b>Petición:</b> " + peticion + ". <b>Pantalla pedidora:</b> " + cli.pantalla_pedidora +
                        ". <b>ScrollTop pantalla pedidora:</b> " + scrollTop_pedidor + " px." +
                        " <b>Proceso en curso:</b> " + cli.proceso.proceso_en_curso + ". <b>Proceso cancelar:</b> " + cancelar_proceso +
                        ". <b>Memoria atrás:</b> " + cli.g.valor(context.c(), "memoria_atras") +
                        ". <b>Variables proceso:</b> " + context.pd.variables +
                        ". <b>Variables operación:</b> " + cli.operaciones.variables);
        // From here on context.pd.peticion holds the name read from the variables, replacing
        // whatever pre_peticion set; the switch below uses the local copy.
        context.pd.peticion = peticion;

        // A plain cancel request stops the running process and ends here with an empty answer. The
        // event has already been logged, but no memory push, database activation or rendering
        // happens.
        if (peticion.equals("Cancelar proceso")) {
            D.debug(context.ci(), "#hola447", "Cancelar");
            cli.proceso.proceso_stop();
            return "";
        }
        // The cancel flag can ride along with any request. It stops the running process and lets
        // the request carry on, so the in-progress check just below no longer blocks it.
        if (cancelar_proceso.equals("true")) {
            D.debug(context.ci(), "#hola447", "Cancelar");
            cli.proceso.proceso_stop();
        }
        // While a process is still running, no handler runs and the user gets the Proceso warning
        // instead. This check must stay after both cancel checks, or a cancel could never get
        // through.
        if (cli.proceso.proceso_en_curso) {
            return Proceso.proceso_en_curso_avisar_usuario(context.c());
        }

        //*************
        context.vengo = context.donde;
        //Solo la petición "Atras" deja la respuesta sin pasar por respuesta_local
        boolean sigo = false;

        // These are static flags in Ser, shared by every client, and each request resets them
        // before its handler may change them.
        Ser.boton_atras = true;
        Ser.boton_menu = true;//El menú arriba SIEMPRE

        // A request coming from the menu marks the normal dialog as closed before the new screen
        // is built.
        if (cli.g.valor(context.c(), "desde_menu").equals("true")) {
            cli.pant.dialogo_normal_abierto_set(context.c(), false);
            D.debug(context.ci(), "#ma", "<b>Menú abierto:</b> false");
        }
        // The current request name is cleared here and set again just before the switch, so
        // handlers see the new name.
        Ser.atras_resultados = false;
        cli.peticion_actual = "";
        //********
        if (cli.bd_id_trabajo == -1) {
            cli.bd_id_trabajo = cli.g.memo_int("BD_activa_id", "0");
            // The working alias is taken from a fresh BD_datos instance, not from the id just
            // read.
            BD_datos BD = new BD_datos();
            cli.bd_alias_trabajo = BD.alias;
        }
        // El navegador que abrió su WebSocket antes de haber BD activa aún no la tiene activada
        if (cli.bd_id_activa == -1 && !cli.g.memo("BD_activa_id").equals("")) {
            // The stored id is parsed by memo_int, with a fallback of "0".
            Ser.bd.BD_activar(context.c(), cli.g.memo_int("BD_activa_id", "0"));
        }
        // An explicit bd_id_activa value switches the active database before the handler runs. A
        // non-numeric value makes Integer.parseInt throw NumberFormatException, which leaves
        // peticion; pre_peticion catches it.
        String cambiar_base = cli.g.valor(context.c(), "bd_id_activa");
        if (!cambiar_base.equals("")) {
            Ser.bd.BD_activar(context.c(), Integer.parseInt(cambiar_base));
        }
        //********

        //***
        if (cli.g.valor(context.c(), "memoria_borrar").equals("true")) cli.inicio_todo(context.c(), true);
        //***

        if (!context.atras && !context.pd.peticion.equals("Atras")) A.aaa.memoria_meter(context.c());
        // context.atras works as a one-shot switch. When set, it suppresses a single memoria_meter
        // push and is cleared here. Every request other than "Atras" otherwise adds to the
        // back-navigation memory.
        context.atras = false;

        // **** VARIABLES GENERALE DE CLIENTE ****
        D.debug(context.ci(), "#peticion1118", "<b>Petición:</b> " + peticion +
                ". <b>Evento:</b> " + context.pd.evento + ". <b>Proceso actual:</b> " + cli.peticion_actual + ". <b>Cliente:</b> " + context.pd.cliente
                + ". <b>BD ID activa:</b> " + cli.bd_id_activa + ". <b>BD ID trabajo:</b> " + cli.bd_id_trabajo + ". <b>CID:</b> " + context.pd.cid + ". \n<b>VARS:::</b>\n=================\n" + cli.g.var_humanizar(context.c(), context.pd.variables));

        // Empty variables become "vacio" so that the "??" handling below always has text to split.
        if (context.pd.variables.equals("")) context.pd.variables = "vacio";

        //**********
        String peti;
        // Derives the process name when the variables carry no peticion value; the variables are
        // pairs "name.==.value" joined by ".XXUIUXX.". Example: "vacio" becomes
        // "vacio??vacio.==.vacio", so peti is "vacio". Example:
        // "foo.XXUIUXX.memoria_atras.==.true" becomes "foo??memoria_atras.==.true", so peti is
        // "foo".
        if (cli.g.valor(context.c(), "peticion").equals("")) {
            if (!context.pd.variables.contains("??")) {
                if (context.pd.variables.endsWith(".XXUIUXX.memoria_atras.==.true")) {
                    context.pd.variables = context.pd.variables.replace(".XXUIUXX.memoria_atras.==.true", "??memoria_atras.==.true");
                } else {
                    context.pd.variables = context.pd.variables + "??vacio.==.vacio";
                }
            }
            // Only the text before the first "??" is kept; the appended part guarantees the
            // separator exists.
            peti = context.pd.variables.split("\\?\\?")[0];
        } else {
            peti = cli.g.valor(context.c(), "peticion");
        }//if
        // The process name comes from the peticion value when present, otherwise from the text
        // before "??" as derived above.
        cli.proceso.proceso_nombre = peti;
        // ********

        Ser.locationManager = null;

        //Hay implementación?
        cli.peticion_actual = peticion;
        // Exact string match on the request name; each name selects one handler. Handlers that
        // return a string fill ret. The void ones act directly on the device or client and leave
        // ret empty, so nothing is rendered for them here.
        switch (peticion) {
            // Void handlers like this one leave ret empty. Unless the request sets sin_respuesta,
            // the exit log then flags an empty answer.
            case "Memo in" :
                Device.memo_in(context.c(), false);
                break;
            case "Mensajeria":
                new Device().mensajeria(context.c());
                break;

            case "Captura de pantalla" :
                new Device().captura_de_pantalla(context.c());
                break;

            // Uses the same handler as "Atras" but leaves sigo false, so its result is still
            // rendered through respuesta_local for the local client.
            case "DEVICE. Atras" :
                ret = A.aaa.atras(context.c());
                break;
            // sigo set to true stops the local rendering of the result after the switch.
            case "Atras" :
                ret = A.aaa.atras(context.c());
                sigo = true;
                break;
            case "DEVICE. Reload" :
                ret = A.aaa.reload(context.c());
                break;
            case "EULA aceptado" :
                ret = new Bienvenida().EULA_aceptado(context.c());
                break;
            case "DEVICE. Camara abrir" :
                new Device().camara_abrir(context.c());
                break;
            case "Foto importar operacion inicio" :
                cli.operaciones.foto_importar_oi(context.c());
                break;

            // Builds the home screen. Which home screen appears is stored in the
            // "peticion_bd_generica_Pantalla_inicio" memo that p_Pantalla_inicio_buscador_on_off
            // toggles.
            case "Pantalla inicio" :
                ret = cli.pant.pantalla_inicio(context.c());
                break;
            case "Pantalla inicio buscador on_off":
                // Switches the home screen between the tables list and the search screen, then
                // returns the rebuilt home screen.
                ret = p_Pantalla_inicio_buscador_on_off(context.c());
                break;
            case "Do_nar":
                // For a web client this returns a "JS: " window.open payload; for the local client
                // it opens the browser itself and returns nothing.
                ret = p_Do_nar(context.c());
                break;
            case "Dispositivo alias":
                // Uses the same saver as "Valor guardar" further down.
                ret = cli.g.valor_guardar(context.c());
                break;
            case "Guardar valor memo":
                cli.g.memo_valor_guardar(context.c());
                break;
            case "Pantalla tablas escoger una":
                ret = cli.tb.pantalla_tablas_escoger_una(context.c());
                break;
            case "Pantalla elementos":
                ret = cli.pant.pantalla_operaciones(context.c());
                break;
            // The braces only scope the case; it calls the same handler as "BD crear compartida".
            case "DEBUG. Pantalla obras" : {
                ret = cli.pant.pantalla_obras(context.c());
                break;
            }
            case "Email enviar HTML" :
                new Device().email_enviar_html(context.c());
                break;
            case "HTML controlado enviar" :
                ret = new HTTP().html_controlado_enviar(context.c());
                break;
            case "Pantalla campos numericos":
                ret = cli.campos.pantalla_campos_numericos(context.c());
                break;
            case "Checkbox check" :
                ret = new Etiquetas().checkbox_on_off(context.c());
                break;
            case "Etiqueta anadir" :
                ret = new Etiquetas().etiqueta_anadir(context.c());
                break;
            case "Etiqueta quitar" :
                ret = new Etiquetas().etiqueta_quitar(context.c());
                break;
            case "Etiqueta poner" :
                ret = new Etiquetas().etiqueta_poner(context.c());
                break;
            case "Etiqueta favorito" :
                ret = new Etiquetas().etiqueta_favorito(context.c());
                break;
            case "Pantalla etiquetas gestionar":
                ret = Etiquetas.pantalla_etiquetas_gestionar(context.c());
                break;
            case "Pantalla etiqueta menu":
                ret = new Etiquetas().pantalla_etiqueta_ajustes(context.c());
                break;
            case "Etiqueta borrar" :
                ret = new Etiquetas().etiqueta_borrar(context.c());
                break;
            case "GPS. Coordenadas obtener":
                // GPS requests reach the shared Ser.gps object, not a per-client one.
                Ser.gps.permiso_y_coordenadas_obtener(context.c());
                break;
            case "GPS. Coordenadas obtener track":
                Ser.gps.permiso_y_coordenadas_obtener_track(context.c());
                break;
            case "GPS. Coordenadas cancelar":
                ret = Ser.gps.detener_listener(context.c());
                break;
            case "GPS. Coordenadas localizadas":
                ret = Ser.gps.campo_rellenar(context.c(), "");
                break;
            case "BUSCAR. Busqueda sencilla operacion inicio":
                ret = cli.operaciones.busqueda_sencilla_oi(context.c());
                break;
            case "Campo anadir" :
                ret = cli.campos.campo_anadir(context.c());
                break;
            case "Pantalla campo anadir" :
                ret = cli.campos.pantalla_campo_anadir(context.c());
                break;
            case "Tabla orden":
                ret = cli.tb.tabla_orden_set(context.c());
                break;
            case "LAB. Div para input":
                ret = Lab.div_sugerencias_para_input(context.c());
                break;
            case "Pantalla logo ajustes" :
                ret = new Ajustes().pantalla_logo_ajustes(context.c());
                break;
            case "Pantalla tabla orden":
                ret = cli.tb.pantalla_tabla_orden(context.c());
                break;
            case "Pantalla pruebas" :
                ret = cli.pant.pantalla_pruebas(context.c());
                break;
            case "Tabla vaciar" :
                // Gets the whole context, not context.c(), unlike the other table handlers.
                ret = cli.tb.tabla_vaciar(context);
                break;
            case "Campo vaciar" :
                ret = cli.campos.campo_vaciar(context.c());
                break;
            case "Registro borrar" :
                ret = new Registro().registro_borrar(context.c());
                break;
            case "Campos vacios ver" :
                ret = cli.campos.campos_vacios_ver(context.c());
                break;


            case "Checkboxes pantalla":
                ret = new Etiquetas().pantalla_checkboxes(context.c());
                break;
            case "Etiquetas filtrar":
                ret = new Etiquetas().etiquetas_filtrar(context.c());
                break;
            case "Select tratar":
                // Handled in this class; only the "Campo ajustes" case does anything, and it then
                // re-dispatches to "Pantalla campo ajustes".
                ret = select_tratar(context.c());
                break;
            case "RESULTADOS. Dialogo ir a listado":
                ret = new Resultados().dialogo_ir_a_resultados(context.c(), "listado");
                break;
            case "RESULTADOS. Dialogo ir a registro":
                ret = new Resultados().dialogo_ir_a_resultados(context.c(), "registro");
                break;
            case "Pantalla tabla exportar a BD ajustes":
                ret = cli.tb.pantalla_tabla_exportar_a_BD_ajustes(context.c());
                break;
            case "Pantalla tabla clonar ajustes":
                ret = cli.tb.pantalla_tabla_clonar_ajustes(context.c());
                break;
            case "Tabla buscar":
                ret = cli.tb.tabla_buscar(context.c());
                break;
            case "Sugerencias texto buscar":
                ret = cli.pant.js_sug_texto_buscar(context.c());
                break;
            case "Dialogo input textarea mostrar":
                ret = cli.pant.dialogo_input_textarea(context.c());
                break;
            case "Sugerencias dialogo input textarea":
                ret = cli.pant.js_sug_dialogo_input_textarea(context.c());
                break;
            case "Campo tipo cambiar":
                ret = cli.campos.campo_tipo_cambiar(context.c());
                break;
            case "ZIP. Pantalla fin":
                ret = cli.zip.pantalla_archivos_adjuntos_a_zip_fin(context.c());
                break;
            case "Impresora tickets codificacion escoger":
                ret = new Printer().impresora_tickets_codificacion_escoger(context.c());
                break;
            case "Impresora tickets escoger":
                ret = new Printer().impresora_tickets_escoger(context.c());
                break;
            case "Impresora tickets enviar":
                // The ticket-send request and "EMPRESA. Albaran. Imprimir ticket" both go through
                // the printer permission step.
                ret = new Printer().impresora_tickets_permiso(context.c());
                break;
            case "EMPRESA. Albaran. Imprimir ticket":
                ret = new Printer().impresora_tickets_permiso(context.c());
                break;
            case "Guardar valores select":
                // Saves the option list of a select field and returns the refreshed field list.
                ret = p_Guardar_valores_select(context.c());
                break;
            case "Campo ajuste opcion":
                ret = cli.campos.campo_ajuste_opciones(context.c());
                break;
            case "Dialogo campo escoger":
                ret = cli.campos.dialogo_campo_escoger(context.c());
                break;
            case "Dialogo campos escoger":
                ret = cli.campos.dialogo_campos_escoger(context.c());
                break;
            case "Pantalla tablas escoger buscar":
                ret = cli.tb.pantalla_tabla_buscar_escoger(context.c());
                break;
            case "Archivo texto ver":
                ret = cli.archivos.pantalla_archivo_texto_ver(context.c());
                break;
            case "Archivo CSV ver":
                ret = cli.archivos.pantalla_archivo_CSV_muestra_ver(context.c());
                break;
            case "Tabla clonar presentador":
                ret = cli.tb.tabla_clonar_presentador(context.c());
                break;
            case "Tablas buscar":
                ret = cli.tb.tablas_buscar_subpantalla(context.c(), true);
                break;
            case "Tablas relacionar":
                ret = cli.tb.tablas_relacionar(context.c());
                break;
            case "Resultados: Ver":
                ret = new Resultados().resultados_ver(context.c());
                break;
            case "Resultados: Texto reemplazar":
                ret = new Resultados().texto_reemplazar(context.c());
                break;
            case "Pantalla reemplazar":
                ret = new Resultados().pantalla_texto_reemplazar(context.c());
                break;
            case "Guardar texto":
                ret = new Registro().guardar_texto_cli_web(context.c());
                break;
            case "ADMIN. Pantalla tabla info":
                ret = cli.tb.pantalla_tabla_info_admin(context.c());
                break;
            case "Pantalla tablas relaciones":
                ret = cli.tb.pantalla_tablas_relaciones(context.c());
                break;
            case "Pantalla tablas relaciones nueva":
                ret = cli.tb.pantalla_tablas_relacion_nueva(context.c());
                break;
            case "Relacion borrar":
                // Relation deletion is done by the shared Ser.bd object, not a per-client helper.
                ret = Ser.bd.relacion_borrar(context.c());
                break;
            case "TABLA. Tabla actualizar":
                ret = cli.tb.tabla_actualizar(context.c());
                break;
            case "Tabla borrar":
                ret = cli.tb.tabla_borrar_pre(context.c());
                break;
            case "Tabla nueva crear":
                ret = cli.tb.tabla_nueva_crear(context.c());
                break;
            case "Pantalla tabla nueva nombre":
                ret = cli.tb.pantalla_tabla_nueva_nombre(context.c());
                break;
            case "Tabla clonar":
                ret = cli.tb.tabla_datos_clonar(context.c());
                break;
            case "Tabla info":
                ret = cli.tb.pantalla_tabla_info(context.c());
                break;
            case "Tabla exportar a BD":
                ret = Ser.bd.tabla_exportar_a_BD(context.c());
                break;
            case "BD. Pantalla BD nueva nombre":
                ret = Ser.bd.pantalla_BD_nueva_nombre(context.c());
                break;
            case "BD. BD importar operacion inicio":
                ret = cli.operaciones.BD_importar_oi(context.c());
                break;
            case "BD business":
                ret = Ser.bd.BD_business_si_no(context.c());
                break;
            case "BD crear local":
                ret = Ser.bd.BD_crear(context.c());
                break;
            case "BD crear compartida":
                // Reuses the same screen builder as the "DEBUG. Pantalla obras" request.
                ret = cli.pant.pantalla_obras(context.c());
                break;
            case "Pantalla usuario":
                ret = new Device().pantalla_usuario(context.c());
                break;
            case "SERVIDOR. Servidor encender":
                ret = new Servidor().ED_server_encender(context.c());
                break;
            case "Pantalla servidor on off":
                ret = Ser.servidor.pantalla_ED_servidor_on_off(context.c());
                break;
            case "Email abrir":
                new Device().email_abrir(context.c());
                break;
            case "Llamar":
                ret = Device.llamar_opciones(context.c());
                break;
            case "Llamar directo":
                ret = Device.llamar_directo(context.c());
                break;
            case "Compartir informacion":
                ret = cli.pant.pantalla_compartir_informacion(context.c());
                break;
            case "Pantalla letra tamano":
                ret = new Ajustes().pantalla_letra_tamano(context.c());
                break;
            case "Pantalla logo primera vez":
                ret = new Bienvenida().pantalla_logo_primera_vez_y_tamano_letra(context.c());
                break;
            case "Escoger fondo pantalla":
                ret = new Ajustes().fondo_pantalla_cambiar(context.c());
                break;
            case "Sugerencias tabla guardar":
                ret = cli.tb.tabla_sugerencias_guardar(context.c());
                break;
            case "Pantalla campo ajustes":
                ret = cli.campos.pantalla_campo_ajustes(context.c());
                break;
            case "Pantalla campos listado":
                ret = cli.campos.pantalla_campos_listado(context.c());
                break;
            case "Campo ajuste sugerencias":
                ret = cli.campos.campo_ajuste_sugerencias(context.c());
                break;
            case "Campo estado explicacion":
                ret = cli.campos.campo_estado_explicacion(context.c());
                break;
            case "Fecha formato":
                new Fecha().fecha_formato(context.c());
                break;
            case "Dialogo calendario mostrar":
                ret = cli.pant.dialogo_calendario_mostrar(context.c());
                break;
            case "Dialogo registro escoger pre_campos" :
                ret = new Registro().dialogo_registro_compartir_escoger_pre_campos(context.c());
                break;
            case "Copy 2 clipboard":
                new Device().copy2clipboard(context.c());
                break;
            case "Valor guardar":
                ret = cli.g.valor_guardar(context.c());
                break;
            case "Condicion modular quitar":
                ret = new Condicion().condicion_modular_quitar(context.c());
                break;
            case "Condicion valor":
                ret = new Condicion().condicion_valor(context.c());
                break;
            case "Fuentes. Fuente escoger":
                ret = new Ajustes().pantalla_fuentes(context.c());
                break;
            case "Pantalla personalizar":
                ret = new Personalizar().pantalla_datos_usuario(context.c());
                break;
            case "Pantalla Sharedpreferences fichero csv ver":
                ret = new Device().pantalla_sharedpreferences_archivo_csv_ver(context.c());
                break;
            case "Compartir enviar":
                ret = new Device().compartir_enviar(context.c());
                break;
            case "Pantalla ajustes":
                ret = new Ajustes().pantalla_ajustes(context.c());
                break;
            case "Codificacion ayuda":
                ret = cli.g.dialogo_alerta(context.c(), cli.g.lg(context.c(), "ayuda"), cli.g.lg(context.c(), "codificacion_ayuda"));
                break;
            case "BA. Pantalla form":
                ret = new Buscar().BA_pantalla_form(context.c());
                break;
            case "Pantalla etiquetas registro":
                ret = Etiquetas.pantalla_etiquetas_gestionar(context.c());
                break;

            case "CSV. Pantalla tabla exportando a CSV FIN":
                ret = cli.csv.pantalla_tabla_exportando_a_CSV_fin(context.c());
                break;
            case "Pantalla tabla exportar a CSV ajustes":
                ret = cli.csv.pantalla_tabla_exportar_a_CSV_ajustes(context.c());
                break;
            case "Archivos path checkbox":
                ret = cli.archivos.archivos_path_checkbox_cambiar(context.c());
                break;
            case "Pantalla CSV ofuscando":
                ret = cli.archivos.pantalla_CSV_ofuscando(context.c());
                break;
            case "CSV. Pantalla tabla exportando a CSV":
                ret = cli.csv.pantalla_tabla_exportando_a_CSV(context.c());
                break;
            case "CSV. Pantalla tablas exportando a CSV FIN":
                ret = cli.csv.pantalla_tablas_exportando_a_CSV_fin(context.c());
                break;
            case "CSV. Pantalla importando CSV":
                ret = cli.csv.pantalla_importando_CSV(context.c());
                break;
            case "CSV. Pantalla importando CSVs":
                ret = cli.csv.pantalla_importando_CSVs(context.c());
                break;
            case "CSV. Pantalla archivo CSV muestra":
                ret = cli.csv.pantalla_archivo_CSV_muestra(context.c());
                break;
            case "CSV. Pantalla campos escoger":
                ret = cli.csv.pantalla_campos_escoger(context.c());
                break;
            case "CAMPO. Importar archivo":
                ret = cli.campos.campo_importar_archivo(context.c());
                break;
            case "Pantalla archivo/s importar":
                ret = cli.archivos.pantalla_archivo_s_importar(context.c());
                break;
            case "Pantalla campo copiar y pegar":
                ret = cli.campos.pantalla_copiar_pegar(context.c());
                break;
            case "Campo mover":
                ret = cli.campos.campo_mover(context.c());
                break;
            case "Campo pegar":
                ret = cli.campos.campo_pegar(context.c());
                break;
            case "CSV. Pantalla codificacion escoger":
                ret = cli.csv.pantalla_codificacion_escoger(context.c());
                break;
            //CSV. Importar:
            case "CSV. CSVs importar operacion inicio":
                ret = cli.operaciones.CSVs_importar_oi(context.c());
                break;
            case "CSV. CSV importar operacion inicio":
                ret = cli.operaciones.CSV_importar_oi(context.c());
                break;
            case "CSV. CSV importar":
                ret = cli.csv.CSV_importar_pre(context.c());
                break;
            case "CSV. Pantalla importar CSV tabla destino":
                ret = cli.csv.pantalla_importar_CSV_adonde(context.c());
                break;
            case "CSV. Pantalla importar CSVs escoger":
                ret = cli.csv.pantalla_importar_CSVs_escoger(context.c());
                break;
            case "CSV. Pantalla archivo CSV uno o varios":
                ret = cli.csv.pantalla_importar_CSV_uno_o_varios(context.c());
                break;
            case "CSV. Pantalla importar CSV formato invalido":
                ret = cli.csv.pantalla_importar_CSV_formato_invalido(context.c());
                break;
            case "CSV. Pantalla importar tabla nombre alias" :
                ret = cli.tb.pantalla_tabla_nombre_y_alias(context.c());
                break;

            case "ZIP. Crear zip con archivos adjuntos ajustes":
                ret = cli.zip.pantalla_archivos_adjuntos_a_zip_ajustes(context.c());
                break;
            case "ZIP. Crear zip con archivos adjuntos pantalla info":
                ret = cli.zip.pantalla_archivos_adjuntos_a_zip_proceso(context.c());
                break;
            case "BD pantalla compartir socios":
                ret = Ser.bd_sys.pantalla_BD_compartir_socios(context.c());
                break;
            case "Socios. Pantalla gestion":
                ret = Ser.bd_sys.socios_pantalla_listar(context.c());
                break;
            case "Socios. Pantalla editar uno":
                ret = Ser.bd_sys.socios_pantalla_editar_uno(context.c());
                break;
            case "Socios. Socio guardar":
                ret = Ser.bd_sys.socio_guardar(context.c());
                break;
            case "HTTP. ED servidor BD descargar":
                ret = new HTTP().ED_servidor_BD_descargar(context.c());
                break;
            case "HTTP. ED servidor pido BDs descargables":
                ret = new HTTP().get_data_from_ED_server_th(context.c());
                break;
            case "HTTP. Pantalla contectando servidor internet":
                ret = new HTTP().pantalla_conectando_servidor_internet(context.c());
                break;
            case "SERVIDOR. Pantalla BDs descargables":
                ret = Ser.bd.pantalla_ED_servidor_BDs_descargables(context.c());
                break;
            case "Pantalla BD ajustes":
                ret = Ser.bd.pantalla_BD_ajustes(context.c());
                break;
            case "Pantalla BD info":
                ret = Ser.bd.pantalla_BD_info(context.c());
                break;
            case "BD importar":
                ret = Ser.bd.BD_importar(context.c());
                break;
            case "BD usar":
                ret = Ser.bd.BD_usar(context.c());
                break;
            case "Pantalla BD menu":
                ret = Ser.bd.pantalla_BD_menu(context.c());
                break;
            case "Pantalla BDs escoger una":
                ret = Ser.bd.pantalla_BDs_escoger_una(context.c());
                break;
            case "Pantalla BDs escoger":
                // Fills in a default backup folder when none is set, then shows the database
                // chooser.
                ret = p_Pantalla_BDs_escoger(context.c());
                break;
            case "Recalcular":
                // The helper returns nothing, so ret stays empty; p_Recalcular navigates back on
                // its own.
                p_Recalcular(context.c());
                break;
            case "BD. Pantalla BD importada" :
                // The imported-database screen reuses the same builder as "BD. Pantalla BD nueva
                // nombre".
                ret = Ser.bd.pantalla_BD_nueva_nombre(context.c());
                break;
            case "Pantalla BD backup menu" :
                ret = Ser.bd.pantalla_BD_backup_menu(context.c());
                break;
            case "BD backup":
                ret = Ser.bd.BD_backup_pre(context.c());
                break;
            case "BD borrar":
                ret = Ser.bd.BD_borrar(context.c());
                break;
            case "SERVIDOR. BDs descargables":
                ret = Ser.bd.ED_servidor_BDs_descargables(context.c());
                break;
            case "Busqueda avanzada. Presentador set":
                ret = new Buscar().BA_presentador_set(context.c());
                break;
            case "BA. BA borrar":
                ret = new Buscar().BA_borrar(context.c());
                break;
            case "Actualizar":
                ret = new Actualizar().pantalla_actualizando(context.c());
                break;
            case "EMPRESA. Importar. Pantalla config":
                ret = new Empresa().pantalla_importar_ajustes(context.c());
                break;
            case "Pantalla FTP menu subir bajar":
                ret = new FTP().pantalla_FTP_menu_subir_bajar(context.c());
                break;
            case "Pantalla FTP subiendo":
                ret = new FTP().pantalla_FTP_subiendo(context.c());
                break;
            case "Pantalla FTP subir ajustes":
                ret = new FTP().pantalla_FTP_subir_ajustes(context.c());
                break;
            case "Pantalla FTP bajar ajustes":
                ret = new FTP().pantalla_FTP_bajar_ajustes(context.c());
                break;
            case "Pantalla FTP bajar listado BDs":
                ret = new FTP().pantalla_FTP_bajar_listado_BDs(context.c());
                break;
            case "Pantalla FTP bajando":
                ret = new FTP().pantalla_FTP_bajando(context.c());
                break;
            case "EMPRESA. Pantalla menu old":
                ret = new Empresa().pantalla_menu_old(context.c());
                break;
            case "EMPRESA. Pantalla inicio":
                ret = new Empresa().pantalla_inicio(context.c());
                break;
            case "EMPRESA. Pantalla resumen":
                ret = new Empresa().pantalla_resumen(context.c());
                break;
            case "EMPRESA. Articulos. Pantalla articulo anadir":
                ret = new Empresa().articulos_pantalla_articulo_anadir(context.c());
                break;
            case "EMPRESA. Articulo. Anadir":
                ret = new Empresa().articulo_anadir(context.c());
                break;
            case "EMPRESA. Pantalla BD_business ajustes":
                ret = new Empresa().pantalla_ajustes(context.c());
                break;
            case "EMPRESA. Articulo buscar":
                ret = new Empresa().albaran_articulo_buscar(context.c());
                break;
            case "EMPRESA. Albaran. Anadir articulo":
                ret = new Empresa().albaran_pantalla_articulo_buscar(context.c());
                break;
            case "EMPRESA. BD crear":
                ret = new Empresa().bd_crear(context.c());
                break;
            case "EMPRESA. Importar. Variable Valor":
                ret = new Empresa().importar_variable_valor(context.c());
                break;
            case "EMPRESA. Importar. Tabla importar datos":
                ret = new Empresa().tabla_importar_datos(context.c());
                break;
            case "EMPRESA. Plantilla CSV usar":
                ret = new Empresa().plantilla_TXT_usar(context.c());
                break;
            case "EMPRESA. Clientes. Pantalla listado":
                ret = new Empresa().clientes_pantalla_listado(context.c());
                break;
            case "EMPRESA. Clientes. Clientes buscar":
                ret = new Empresa().clientes_subpantalla_listado(context.c());
                break;
            case "EMPRESA. Clientes. Pantalla uno":
                ret = new Empresa().clientes_pantalla_uno(context.c());
                break;
            case "EMPRESA. Albaranes. Pantalla cabecera uno":
                ret = new Empresa().albaranes_pantalla_uno(context.c());
                break;
            case "EMPRESA. Albaranes. Pantalla cabecera listado":
                ret = new Empresa().albaranes_pantalla_cab_listado(context.c());
                break;
            case "EMPRESA. Albaranes. Pantalla lineas uno":
                ret = new Empresa().albaranes_pantalla_lineas_uno(context.c());
                break;
            case "EMPRESA. Albaranes. Albaranes cabecera buscar":
                ret = new Empresa().albaranes_subpantalla_cab_listado(context.c());
                break;
            case "EMPRESA. Albaranes. Albaranes lineas buscar":
                ret = new Empresa().albaranes_subpantalla_lineas_listado(context.c());
                break;
            case "EMPRESA. Inventario articulo consultar":
                ret = new Empresa().inventario_articulo_consultar(context.c());
                break;
            case "EMPRESA. Inventario articulo cantidad":
                ret = new Empresa().inventario_articulo_cantidad(context.c());
                break;
            case "EMPRESA. Inventario":
                ret = new Empresa().inventario_fisico_pantalla(context.c());
                break;
            case "BD business proveedor ventas":
                ret = new Empresa().pantalla_proveedores_vende(context.c());
                break;
            case "BD business proveedor detalles":
                ret = new Empresa().pantalla_proveedores_fras_detalle(context.c());
                break;
            case "BD business cliente detalles":
                ret = new Empresa().pantalla_cliente_fras_detalle(context.c());
                break;
            case "BD business cliente compras":
                ret = new Empresa().pantalla_cliente_compras(context.c());
                break;
            case "APP. Actualizaciones ver operacion inicio":
                ret = cli.operaciones.actualizaciones_ver_oi(context.c());
                break;
            case "APP. Actualizacion descargar":
                Device.actualizacion_descargar(context.c());
                break;
            case "ESCANER. Pantalla ajustes":
                ret = new Escaner_documentos().pantalla_escaner_ajustes(context.c());
                break;
            case "ESCANER. Abrir":
                new Device().escaner_documentos_abrir(context.c());
                break;
            case "ESCANER. Cerrar":
                new Device().escaner_documentos_cerrar(context.c());
                break;
            case "Escaner documentos escanear":
                ret = new Device().escaner_documentos_escanear(context.c());
                break;

            case "ARCHIVOS. Archivo renombrar todos tratar":
                ret = cli.archivos.archivo_renombrar_todos_tratar(context.c());
                break;
            case "ARCHIVOS. Archivo renombrar todos":
                ret = cli.archivos.archivo_renombrar_todos(context.c());
                break;
            case "ARCHIVOS. Pantalla buscador archivos":
                ret = cli.archivos.pantalla_archivos_buscador(context.c());
                break;
            case "ARCHIVOS. Archivos buscar":
                // Runs the file search through archivos_buscar_th and leaves ret empty.
                cli.archivos.archivos_buscar_th(context.c(), false);
                break;
            case "ARCHIVOS. Archivo dialogo menu":
                ret = cli.archivos.dialogo_archivo_menu(context.c());
                break;
            case "ARCHIVOS. Pantalla archivo importado ajustes":
                ret = cli.archivos.pantalla_archivo_importado_ajustes(context.c());
                break;
            case "ARCHIVOS. Carpeta compartir":
                ret = cli.archivos.carpeta_compartir(context.c());
                break;
            case "ARCHIVOS. Archivo compartir":
                ret = cli.archivos.archivo_compartir(context.c());
                break;
            case "ARCHIVOS. Archivo buscar":
                ret = cli.archivos.subpantalla_archivos_buscar(context.c());
                break;
            case "ARCHIVOS. Archivo borrar":
                ret = cli.archivos.archivo_borrar_y_quitar_de_tabla_archivos(context.c());
                break;
            case "ARCHIVOS. Archivo picker":
                cli.archivos.archivo_picker(context.c());
                break;
            case "ARCHIVOS. Archivo local ver":
                ret = cli.archivos.archivo_local_ver(context.c());
                break;
            case "ARCHIVOS. Pantalla archivo internet url":
                ret = cli.archivos.pantalla_archivo_internet_url(context.c());
                break;
            case "ARCHIVOS. Pantalla carpeta importando":
                ret = cli.archivos.pantalla_carpeta_importando(context.c());
                break;
            case "ARCHIVOS. Carpeta importar operacion inicio":
                cli.operaciones.carpeta_importar_oi(context.c());
                break;
            // The braces only scope the case.
            case "Pantalla subir archivos al servidor":
            {
                ret = cli.archivos.pantalla_subir_archivo_s_2_ED_server(context.c());
                break;
            }

            case "PDF. Pantalla pdf generando post":
                // Called statically, unlike the other PDF cases, which build a new PDF instance.
                ret = PDF.pantalla_PDF_fin(context.c());
                break;
            case "PDF. Pantalla pdf generando":
                ret = new PDF().pantalla_PDF_generando(context.c());
                break;
            case "PDF titulo":
                ret = new PDF().titulo(context.c());
                break;
            case "PDF pie pagina":
                ret = new PDF().pie_pagina(context.c());
                break;
            case "PDF archivo nombre":
                ret = new PDF().archivo_nombre(context.c());
                break;
            case "IMAGEN. Rotar":
                ret = cli.archivos.imagen_rotar(context.c());
                break;
            case "Pantalla PDF ajustes":
                ret = new PDF().pantalla_PDF_ajustes(context.c());
                break;
            case "Pantalla historial regs visitados":
                ret = Historial.pantalla_regs_visitados(context.c());
                break;
            case "Historial borrar":
                ret = new Historial().historial_borrar(context.c());
                break;
            //**************
            case "Pantalla tabla menu" :
                ret = cli.tb.pantalla_tabla_menu(context.c());
                break;
            case "TABLAS. Pantalla tablas" :
                ret = cli.tb.pantalla_tablas_y_menu(context.c());
                break;
            case "Registros borrar" :
                ret = new Registro().registros_borrar(context.c());
                break;
            case "Pantalla tabla exportar escoger destino":
                ret = cli.tb.pantalla_tabla_exportar_escoger_destino(context.c());
                break;
            case "Pantalla tabla exportar a BD OK" :
                ret = cli.tb.pantalla_tabla_exportar_a_BD_OK(context.c());
                break;
            case "Email enviar":
                new Device().email_enviar(context.c());
                break;
            case "Pantalla colaborar":
                ret = cli.pant.pantalla_colaborar(context.c());
                break;
            case "BD business tabla":
                // "BD business tabla" and "BD business campo" share this entry point.
                ret = new Empresa().tratar(context.c());
                break;
            case "Test velocidad 1":
                ret = new Device().test_velocidad_1(context.c());
                break;


            case "SERVIDOR. Pantalla ED servidor ajustes":
                ret = Servidor.pantalla_ED_servidor_ajustes(context.c());
                break;
            case "SERVIDOR. Pantalla ED servidor conectando":
                ret = new Servidor().pantalla_ED_servidor_conectando(context.c());
                break;
            case "AYUDA. Ayuda flotante off":
                // Stores "off" under the memo key named by the cual value; nothing is rendered.
                p_Ayuda_off(context.c());
                break;
            case "DEBUG. Log enviar email":
                cli.d.log_enviar_email(context.c());
                break;
            case "Pantalla etiquetas":
                ret = Etiquetas.pantalla_etiquetas(context.c());
                break;
            case "BA. Guardar":
                ret = new Buscar().BA_guardar(context.c());
                break;
            case "BA. Buscar":
                ret = new Buscar().BA_buscar(context.c());
                break;
            case "BA. Pantalla listado":
                ret = new Buscar().BA_pantalla_ba_listado(context.c());
                break;
            case "Pantalla buscador":
                ret = new Buscar().pantalla_buscador(context.c());
                break;
            case "BA. Pantalla visor BA":
                ret = cli.f_ba.pantalla_visor_ba(context.c());
                break;

            case "Campo editar dialogo mostrar":
                ret = cli.campos.campo_editar_dialogo_mostrar(context.c());
                break;
            case "GPS. GPS campo editar dialogo menu":
                ret = cli.campos.dialogo_campo_gps_editar(context.c());
                break;

            case "DEBUG. Pantalla debug Fdad BA":
                ret = cli.d.pantalla_debug_F_ba(context.c());
                break;
            case "DEBUG. Pantalla Fdad res":
                ret = cli.d.pantalla_debug_F_res(context.c());
                break;
            case "DEBUG. Pantalla visor memoria atras":
                ret = cli.d.pantalla_visor_memoria_atras(context.c());
                break;
            case "DEBUG. Pantalla debug":
                ret = cli.d.pantalla_debug(context.c());
                break;
            case "DEBUG. Pantalla compartir":
                // This debug screen and "DEBUG. Pantalla enviar al servidor" share the same
                // builder.
                ret = new Device().pantalla_enviar_al_servidor(context.c());
                break;
            case "DEBUG. Pantalla debug eventos":
                ret = cli.d.pantalla_debug_eventos(context.c());
                break;

            case "DEBUG. Pantalla enviar al servidor":
                ret = new Device().pantalla_enviar_al_servidor(context.c());
                break;
            case "DEBUG. Pantalla visores menu":
                ret = cli.d.pantalla_visores_menu(context.c());
                break;
            case "DEBUG. Pantalla BDs":
                ret = Ser.bd.debug_pantalla_BDs(context.c());
                break;
            case "DEBUG. Pantalla BD":
                ret = Ser.bd.debug_pantalla_BD(context.c());
                break;
            case "DEBUG. Pantalla tabla":
                ret = cli.tb.debug_pantalla_tabla(context.c());
                break;
            case "DEBUG. Peticion AJAX":
                ret = cli.d.peticion_ajax(context.c());
                break;

            case "DEBUG. Pantalla datos básicos":
                ret = cli.d.pantalla_datos_basicos(context.c());
                break;
            case "DEBUG. Pantalla objetos":
                ret = cli.d.pantalla_objetos(context.c());
                break;


            case "Google Maps":
                new Device().google_maps(context.c());
                break;
            case "Pantalla debug enviando":
                ret = cli.d.pantalla_debug_enviando(context.c());
                break;
            case "DEBUG. Pantalla pruebas 1":
                ret = cli.d.pantalla_pruebas_1(context.c());
                break;
            case "DEBUG. Pantalla pruebas 2":
                ret = cli.d.pantalla_pruebas_2(context.c());
                break;

            case "Pantalla valores" :
                ret = Valores.pantalla_valores(context.c());
                break;

            case "DIALOGOS. Dialogo confirmar SI":
                ret = cli.pant.dialogo_confirmar_SI(context.c());
                break;
            case "Navegador URL":
                new Device().navegador_abrir(context.c(), "");
                break;
            case "Opinar":
                new Device().play_store_resena_dejar(context.c());
                break;
            case "ARCHIVOS. Archivo importar operacion inicio":
                ret = cli.operaciones.archivo_importar_oi(context.c());
                break;
            case "EMPRESA. Hal actualizar":
                new Actualizar().hal_actualizar(context.c());
                break;
            case "APP. Pantalla actualizaciones":
                ret = cli.pant.pantalla_actualizaciones(context.c());
                break;
            case "Pantalla logo Easy Database":
                ret = cli.pant.pantalla_logo_Easy_Database(context.c());
                break;
            case "Campo borrar":
                ret = Campos.campo_borrar(context.c());
                break;
            case "ARCHIVOS. Archivo importar a campo operacion inicio":
                ret = cli.operaciones.archivo_importar_a_campo_oi(context.c());
                break;
            case "Checkboxes uncheck":
                ret = new Etiquetas().checkboxes_uncheck(context.c());
                break;
            case "Resultados pagina":
                ret = new Resultados().resultados_flechas_gestos(context.c());
                break;
            case "Resultados a tabla nueva":
                ret = cli.tb.resultados_a_tabla_nueva(context.c());
                break;
            case "BA. Pantalla visor BAs":
                ret = cli.f_ba.pantalla_visor_bas(context.c());
                break;
            case "Checkboxes checked ver":
                ret = new Etiquetas().checkboxes_uncheck(context.c());
                break;
            case "Pantalla resultados campos":
                ret = cli.campos.pantalla_resultados_campos(context.c());
                break;
            case "SMS enviar":
                ret = new Device().sms_enviar_permiso(context.c());
                break;
            case "APP. Salir de la app":
                new Device().app_salir(context.c());
                break;
            case "Pantalla backup CSVs progreso":
                ret = cli.csv.pantalla_tablas_exportando_a_CSV(context.c());
                break;
            case "Preferencia":
                ret = new Ajustes().valor_cambiar(context.c(), "", "");
                break;
            case "Pantalla EULA con botones":
                ret = new Bienvenida().pantalla_EULA_con_botones(context.c());
                break;
            case "Pantalla campo tipo":
                ret = cli.campos.pantalla_campo_tipo_cambiar(context.c());
                break;
            case "EMPRESA. Registros. Registro tratar":
                ret = new Empresa().registros_registro_tratar(context.c());
                break;
            case "DEBUG. Error enviar email":
                cli.d.error_enviar_email(context.c());
                break;
            case "Registro clonar":
                ret = new Registro().registro_clonar(context.c());
                break;
            case "Boton letras numeros":
                new Device().teclado_tipo(context.c());
                break;
            case "Pantalla imprimir registro ajustes":
                ret = Printer.pantalla_imprimir_registro_ajustes(context.c());
                break;
            case "AYUDA. Pagina web ver":
                ret = new HTTP().ayuda_ver(context.c());
                break;
            case "Pantalla estadisticas":
                ret = cli.pant.pantalla_estadisticas(context.c());
                break;
            case "Resultados copiar mover a tabla":
                ret = cli.tb.resultados_copiar_mover_a_tabla(context.c());
                break;
            case "Mapa ver":
                Device.mapa_ver(context.c());
                break;
            case "BD business campo":
                ret = new Empresa().tratar(context.c());
                break;
            case "CSV. Codificacion siguiente":
                ret = cli.csv.codificacion_siguiente(context.c());
                break;
            case "Campo modificar contenido":
                ret = cli.campos.pantalla_campo_modificar_contenido_pre(context.c());
                break;
            case "DEBUG. Pantalla WebSocket cliente":
                ret = cli.pant.pantalla_websocket_cliente(context.c());
                break;
            case "BD. BD nueva operacion inicio":
                ret = cli.operaciones.BD_nueva_oi(context.c());
                break;
            case "AYUDA. Pantalla contacto":
                ret = cli.pant.pantalla_contacto(context.c());
                break;
            case "TABLA. Tabla actualizar pantalla ajustes":
                ret = cli.tb.pantalla_tabla_actualizar_ajustes(context.c());
                break;
            case "Relación ir":
                ret = new Resultados().relacion_ir(context.c());
                break;
            case "Campo actualizar valor":
                ret = cli.campos.campo_actualizar_valor(context.c());
                break;
            case "CAMPO: Sugerencias guardar":
                ret = cli.campos.campo_sugerencias_guardar(context.c());
                break;
            case "Sharedpreferences shared 2 file":
                ret = new Device().sharedpreferences_shares_2_file(context.c());
                break;
            case "Tabla archivos borrar":
                ret = cli.tb.tabla_archivos_borrar(context.c());
                break;
            case "ARCHIVOS. Archivo tratar":
                cli.archivos.archivo_importado_o_escogido_tratar(context.c());
                break;
            case "ARCHIVOS. Archivo descargar internet":
                ret = new HTTP().archivo_descargar_internet(context.c());
                break;
            case "Pantalla explorador de archivos":
                ret = cli.dir_explorer.pantalla_explorador_archivos(context.c());
                break;
            case "Escaner QR abrir":
                ret = new Device().lector_codigos(context.c());
                break;
            case "SERVIDOR. Servidor apagar":
                ret = new Servidor().ED_server_apagar(context.c());
                break;
            case "Sharedpreferences file 2 shared":
                ret = new Device().sharedpreferences_file_2_shares(context.c());
                break;
            case "Fecha guardar":
                ret = new Fecha().registro_campo_fecha_guardar(context.c());
                break;
            case "Email abrir datos basicos":
                new Device().email_abrir_datos_basicos(context.c());
                break;
            case "DEBUG. Pantalla visor CSV importar":
                ret = cli.d.pantalla_visor_CSV_importar(context.c());
                break;
            case "DEBUG. Error provocar":
                D.error_provocar(context.c());
                break;
            case "Resultados rejilla pagina":
                // The helper always returns "", and its value is not stored here. ret stays empty,
                // and the grid is refilled by Rejilla directly.
                p_Resultados_rejilla_pagina_local(context.c());
                break;
            case "PRUEBAS. Proceso largo":
                ret = D.pantalla_pruebas_proLargo(context.c());
                break;
            case "AYUDA. Pantalla ayuda":
                ret = cli.pant.pantalla_ayuda(context.c());
                break;
            case "Pantalla test 1":
                // Returns the results-list HTML already held in Ser.html_resultados_listado,
                // without rebuilding it.
                ret = Ser.html_resultados_listado;
                break;
            case "Resultados campos ver":
                ret = new Resultados().resultados_campos_ver(context.c());
                break;
            case "Pantalla password":
                ret = cli.pant.pantalla_password_pre(context.c());
                break;
            case "Pantalla EULA sin botones":
                ret = new Bienvenida().pantalla_EULA_sin_botones(context.c());
                break;
            case "Visor listado resultados":
                // Stores the chosen viewer and re-enters peticion with "Resultados: Ver".
                ret = p_Visor_listado_resultados(context.c());
                break;
            case "BD. Pantalla BD importar":
                // Clears the import origin unless the user is navigating back, then shows the
                // import screen.
                ret = p_Pantalla_BD_importar(context.c());
                break;
            case "Anadir registro":
                // May re-enter peticion to let the user pick a table when there is more than one.
                ret = p_Anadir_registro(context.c());
                break;
            case "Pantalla tabla ajustes":
                ret = cli.tb.pantalla_tabla_ajustes(context.c());
                break;
            case "DEBUG. Archivos tabla borrar":
                cli.archivos.debug_archivos_tabla_borrar(context.c());
                break;
            case "Pantalla Sharedpreferences ver":
                ret = new Device().pantalla_sharedpreferences_ver(context.c());
                break;
            case "Boton hablar":
                ret = new Device().boton_hablar(context.c());
                break;
            //***********
            default:
                break;
        }//switch

        // sin_respuesta only changes the exit log: an empty ret is flagged unless the request says
        // no answer is expected.
        String sin_respu = cli.g.valor(context.c(), "sin_respuesta");
        String respuesta="";
        if ((ret.length() == 0) && (sin_respu.equals(""))) {
            respuesta = ". La respuesta de la petición está vacía. !!!!!!!!!!!!!!!!!!!!!! OJO OJO OJO OJO !!!!!!!!!!!!!!!!!!!!";
        }
        D.debug(context.ci(), "#peti11100",
                "#peti1. Casi SALIENDO. <b>Cliente:</b> " + context.pd.cliente + ". <b>Petición:</b> " + context.pd.peticion + ". " +
                        "<b>Donde:</b> " + context.donde + ". <b>Sin respuesta:</b> " + sin_respu + ". <b>Respuesta de la petición:</b> " + ret.length() + " bytes" + respuesta);
        //*****
        if (context.pd.cliente.equals("Cliente local")) {
            // For the local client, a non-empty ret goes to respuesta_local, except after "Atras".
            // For any other client, ret is only returned, and delivery is left to the caller.
            if (!ret.equals("") && (!sigo)) {
                respuesta_local(context.c(), ret);//Devuelvo la respuesta de la función
            }
            // swipe_no is a shared static flag. It is cleared after every local request unless the
            // current screen is "Pantalla rejilla".
            if (!cli.pantalla_actual.equals("Pantalla rejilla")) Ser.swipe_no = false;
        }//if
        //*****
        long now = Fecha.timestamp();
        // Elapsed time since proceso_inicio_milis, formatted by Fecha.milis2hora for the log.
        long pasado = now - cli.proceso_inicio_milis;
        String hora = Fecha.milis2hora(pasado);
        D.debug(context.ci(), "#tiempo #greek", "Petición FIN. <b>Pasarón:</b> " + hora + ". <b>Total milis:</b> " + pasado);
        return ret;
    }//peticion

    /**
     * Entry point for a raw variable string. It is recorded in Ser.peticion_pendiente even if
     * parsing later fails, and it becomes context.pd.variables before any cli.g.valor read.
     */
    void pre_peticion(P context, String var) {
        context.donde("SO (pre_peticion)");
        D.debug(context.ci(), "#Aqui", "<u>ENTRANDO</u>. <b>var:</b> " + var);
        // This is set outside the try block, so it holds the last string received even when
        // processing throws.
        Ser.peticion_pendiente = var;
        try {
            Cli cli = Ser.cli[context.pd.cid];
            context.pd.variables = var;
            String donde = cli.g.valor(context.c(), "donde");
            context.pd.evento = cli.g.valor(context.c(), "evento");
            context.pd.peticion = cli.g.valor(context.c(), "peticion");
            context.pd.operacion = cli.g.valor(context.c(), "operacion");
            context.pd.proceso = cli.g.valor(context.c(), "proceso");
            // Defaults cascade. A missing proceso takes the peticion name, and a missing operacion
            // takes the proceso value. Example: only peticion "X" gives proceso "X" and operacion
            // "X".
            if (context.pd.proceso.equals("")) {
                context.pd.proceso = context.pd.peticion;
            }
            if (context.pd.operacion.equals("")) {
                context.pd.operacion = context.pd.proceso;
            }
            D.debug_evento(context.ci(),
                    "<u>ENTRANDO</u>. <b>Petición:</b> " + context.pd.peticion +
                            ". <b>Operación:</b> " + context.pd.operacion +
                            ". <b>Proceso:</b> " + context.pd.proceso +
                            ". <b>Proceso ID:</b> " + context.pd.proceso_id +
                            ". <b>Evento:</b> " + context.pd.evento +
                            ". <b>Variables:</b> " + var +
                            ". <b>Vengo:</b> " + donde, "Usuario");

            // An empty string is logged as an error and never dispatched.
            if (!var.equals("")) {
                //Leer un valor con el escáner QR
                if (var.contains("valor.==.valor_del_codigo_barras")) {
                    D.debug(context.ci(), "#qr", "Leer del código de barras");
                    cli.peticion_pendiente_vars = var;
                    context.pd.variables = "peticion.==.Escaner QR abrir" +
                            ".XXUIUXX.evento.==.*Pulsación botón Lector codigos" +
                            ".XXUIUXX.donde.==." + context.donde;
                }
                // The result is discarded here. A local client's answer has already been rendered
                // inside peticion; a remote client gets nothing through this path.
                peticion(context.c());
            } else {
                D.debug(context.ci(), "", "<b>La variable var está vacía</b>", "error");
            }
        } catch (Exception e) {
            // Any exception from parsing or dispatch, such as a non-numeric bd_id_activa, is
            // reported here and not rethrown.
            D.error_Exception(context.c(), e, false, "Petición");
        }
    }

    /**
     * Starts adding a record. The target table is chosen in this order: the explicit tabla_id, the
     * current result level's table when tabla_actual is "true", the only table when there is
     * exactly one, or a table-chooser screen when there are several.
     */
    String p_Anadir_registro(P context) {
        context.donde("SO (p_Anadir_registro)");
        Cli cli = Ser.cli[context.pd.cid];
        String modo = cli.g.valor(context.c(), "modo");
        String tabla_id_actual = cli.g.valor(context.c(), "tabla_actual");
        String tabla_id = cli.g.valor(context.c(), "tabla_id");
        String ret = "";
        // The operation name is set first, so any handler or re-dispatch below sees "Registro
        // añadir".
        cli.operaciones.operacion = "Registro añadir";
        D.debug(context.ci(), "#regmas",
                "<u>ENTRANDO</u>. <b>Modo:</b> " + modo +
                        ". <b>Tabla actual:</b> " + tabla_id_actual + ". <b>Tabla ID:</b> " + tabla_id +
                        ". <b>Var.tabla_id_relacion_origen:</b> " + Cli.tabla_id_relacion_origen);
        // Cli.tabla_id_relacion_origen and Cli.reg_id_relacion_origen are static, so they are
        // shared by all clients. Only a "relacionado" add keeps them; every other mode clears
        // them.
        if (!modo.equals("relacionado")) {
            Cli.tabla_id_relacion_origen = "";
            Cli.reg_id_relacion_origen = "";
        }
        if (tabla_id_actual.equals("true")) {
            // Reads the table of the current results nivel from cli.f_res. It overrides any
            // tabla_id sent with the request.
            tabla_id = cli.f_res.tabla_id[cli.f_res.nivel];
        }

        if (!tabla_id.equals("")) {
            ret = new Registro().registro_anadir_pre(context.c(), tabla_id);
        } else {
            int filas = Ser.bd.BD_tablas_nu(context.c(), cli.bd_id_activa);
            // With no table given, the relation origin is cleared even in "relacionado" mode.
            Cli.tabla_id_relacion_origen = "";
            Cli.reg_id_relacion_origen = "";
            // No tables gives an alert dialog; a negative count matches none of the three branches
            // and leaves ret empty.
            if (filas == 0) {
                ret = cli.g.dialogo_alerta(context.c(), cli.g.lg(context.c(), "atencion"), cli.g.lg(context.c(), "tablas_no_hay"));
            }
            if (filas == 1) {
                // With exactly one table, its tabla_id is taken from the first row of the tablas
                // table.
                Cursor cursor = Ser.bd.sql_res(context.c(), "SELECT * FROM tablas");
                cursor.moveToFirst();
                String tabla = cursor.getString(cursor.getColumnIndex("tabla_id"));
                ret = new Registro().registro_anadir_pre(context.c(), tabla);
                cursor.close();
            }
            if (filas > 1) {
                D.debug(context.ci(), "", "Mostrar tablas disponibles para añadir");
                // With several tables, the variables are rewritten to a chooser request and
                // peticion runs again. That nested call repeats the full setup, including the
                // event log and memory push.
                context.pd.variables = "peticion.==.Pantalla tablas escoger una" +
                        ".XXUIUXX.evento.==.Java" +
                        ".XXUIUXX.donde.==." + context.donde;
                ret = peticion(context.c());
            }
        }//if
        return ret;
    }//Registro añadir


    /**
     * Sends the same script to every entry of Ser.cli_websocket, each prefixed with "JS: ". An
     * empty mensaje is replaced by the request's "dato" value. It returns "OK" in every case,
     * including when the server is null and nothing is sent.
     */
    static String websocket_enviar_mensaje_a_todos_los_clientes(P context, String mensaje) {
        context.donde("SO (websocket_enviar_mensaje_a_todos_los_clientes)");
        Cli cli = Ser.cli[context.pd.cid];
        if (mensaje.equals("")) mensaje = cli.g.valor(context.c(), "dato");
        if (Ser.webSocketServidor != null) {
            WebSocket_cliente cli_temp;
            for (int k = 0; k < Ser.cli_websocket.length; k++) {
                cli_temp = Ser.cli_websocket[k];
                Ser.webSocketServidor.send(cli_temp.webSocket, "JS: " + mensaje);
            }//for
        } else {
            D.debug(context.ci(), "#crupier", "Ser.webSocketServidor es NULL");
        }
        String ret = "OK";
        return ret;
    }//websocket_send

    /**
     * Turns off one floating help item. The memo key is whatever the cual value names, and its
     * stored value becomes "off".
     */
    void p_Ayuda_off(P context) {
        context.donde("SO (p_Ayuda_off)");
        Cli cli = Ser.cli[context.pd.cid];
        String cual = cli.g.valor(context.c(), "cual");
        D.debug(context.ci(), "", "<u>ENTRANDO</u>. <b>Cual:</b> " + cual);
        cli.g.memo_in(cual, "off");
    }

    /**
     * Opens the url sent with the request. A web client gets a "JS: " payload that calls
     * window.open in a new tab. The local client gets the browser opened directly, and an empty
     * answer.
     */
    String p_Do_nar(P context) {
        context.donde("SO (Do)");
        Cli cli = Ser.cli[context.pd.cid];
        String moneda = cli.g.valor(context.c(), "moneda");
        String url = cli.g.valor(context.c(), "url");
        D.debug(context.ci(), "", "*(Pulsación botón moneda <b>Donar</b>). <b>Moneda:</b> " + moneda + ". <b>Url:</b> " + url);
        //switch
        switch (moneda) {
            case "1":
                break;
            case "2":
                break;
            case "3":
                break;
            case "4":
                break;
        }
        //
        String ret="";
        // The url is escaped with js_string2 because it sits inside a double-quoted JavaScript
        // string.
        if (context.pd.cliente.equals("Cliente web")) {
            ret = "JS: " + "window.open(\"" + cli.g.js_string2(url) + "\", \"_blank\")";
        } else {
            // The local branch opens the browser only when cli.g.internet_hay reports a
            // connection; otherwise it does nothing.
            if (cli.g.internet_hay(context.c(), true)) {
                new Device().navegador_abrir(context.c(),url);
            }
        }
        //
        return ret;
    }//donar

    /**
     * Saves the option list of a select field. It writes sel_valores into the varios column of the
     * field's row in tabla_<editar_tabla_id>_des, then returns the refreshed field-list screen.
     */
    String p_Guardar_valores_select(P context) {
        context.donde("SO (p_Guardar_valores_select)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(), "", "<u>ENTRANDO</u>");
        //
        String campo_id = cli.g.valor(context.c(), "campo_id");
        // Single quotes in both values are doubled, which is how SQL escapes a quote inside a
        // string literal. Example: O'Neil is written as 'O''Neil'.
        String valores = cli.g.valor(context.c(), "sel_valores");
        //
        String sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des" +
                " SET varios='" + valores.replace("'", "''") + "' WHERE (campo_id='" + campo_id.replace("'", "''") + "');";
        //
        D.debug(context.ci(), "","Modifico tabla _des. <b>SQL:</b> "+sql);
        //
        Ser.bd.sql(context.c(),sql);
        //
        return cli.campos.pantalla_campos_listado(context.c());
    }//p_Guardar_values_select

    /**
     * Fills in a default backup folder the first time, while cli.backup_path is empty, then builds
     * the database chooser screen.
     */
    String p_Pantalla_BDs_escoger(P context){
        context.donde("SO (p_Pantalla_BDs_escoger)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(), "", "<u>ENTRANDO</u>");
        if (cli.backup_path.equals("")) cli.backup_path = cli.archivos.carpeta_defecto(context.c(), "backup");
        return Ser.bd.pantalla_BDs_escoger_y_menu(context.c());
    }//p_Pantalla_BDs_escoger

    /**
     * Toggles the stored home screen, then rebuilds it. An unset memo counts as "TABLAS. Pantalla
     * tablas". Example: first call stores "Pantalla buscador"; the next stores "TABLAS. Pantalla
     * tablas" again.
     */
    String p_Pantalla_inicio_buscador_on_off(P context) {
        context.donde("SO (p_Pantalla_inicio_buscador_on_off)");
        Cli cli = Ser.cli[context.pd.cid];
        String memo = cli.g.memo("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas");
        D.debug(context.ci(),"#pantinicio", "<u>ENTRANDO</u>. Pantalla inicio hasta ahora: " + memo);
        if (memo.equals("TABLAS. Pantalla tablas")) {
            cli.g.memo_in("peticion_bd_generica_Pantalla_inicio", "Pantalla buscador");
        }else{
            cli.g.memo_in("peticion_bd_generica_Pantalla_inicio", "TABLAS. Pantalla tablas");
        }
        return cli.pant.pantalla_inicio(context.c());
    }//p_Pantalla_inicio_buscador_si_no

    String p_Pantalla_BD_importar(P context){
        context.donde("SO (p_Pantalla_BD_importar)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(), "", "<u>ENTRANDO</u>");
        // An empty memoria_atras means a fresh visit, so the previously chosen origin path and
        // file are cleared. Navigating back keeps them.
        if (cli.g.valor(context.c(),"memoria_atras").equals(""))
        {
            cli.bd_nueva_path_origen="";
            cli.bd_nueva_file_origen="";
        }
        return Ser.bd.pantalla_BD_importar(context.c());
    }//p_Pantalla_BD_importar

    /**
     * Recomputes every calculated field (all three filters empty), restores the shared back and
     * menu buttons, then navigates back. The string from atras is not returned, so peticion gets
     * no answer for "Recalcular".
     */
    void p_Recalcular(P context){
        context.donde("SO (p_Recalcular)");
        Cli cli = Ser.cli[context.pd.cid];
        cli.campos.campos_calculados(context.c(),"","","");
        Ser.boton_atras = true;
        Ser.boton_menu = true;
        A.aaa.atras(context.c());
    }//p_Recalcular

    String p_Resultados_rejilla_pagina_local(P context) {
        context.donde("SO (p_Resultados_rejilla_pagina_local)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(), "", "<u>ENTRANDO</u>");
        // dire is a signed page step; each step moves the grid pointer by 50 rows for the current
        // results level. Example: pointer 100 with dire "-1" gives 50. A non-numeric dire makes
        // Integer.parseInt throw.
        String dire = cli.g.valor(context.c(), "dire");
        if (!dire.equals("")) {
            int cuanto = Integer.parseInt(dire);
            cli.f_res.listado_punt[cli.f_res.nivel] = cli.f_res.listado_punt[cli.f_res.nivel] + (cuanto * 50);
        }
        // The grid is refilled by Rejilla itself, which is why this method always returns an empty
        // string.
        new Rejilla().rejilla_rellenar(context.c());
        return "";
    }//p_Resultados_rejilla_pagina_local

    /**
     * Applies a select change from the field settings screen. For caso "Campo ajustes", it
     * rewrites one key of the field's formato JSON, saves it, and reopens the settings screen. Any
     * other caso returns "". Exceptions are reported and also give "".
     */
    String select_tratar(P context) {
        context.donde("SO (select_tratar)");
        Cli cli = Ser.cli[context.pd.cid];
        String ret = "";
        try {
            String caso = cli.g.valor(context.c(), "caso");
            String variable = cli.g.valor(context.c(), "variable");
            String valor = cli.g.valor(context.c(), "valor");
            D.debug(context.ci(), "#selval2", "<u>ENTRADO</u>" +
                    "<b>Caso in:</b> " + caso + ". <b>Variable in:</b> " + variable + ". <b>Valor in:</b> " + valor);
            switch (caso) {
                case "Campo ajustes":
                    D.debug(context.ci(), "#selval2", "<b>BD ID:</b> " + cli.bd_id_activa +
                            ". <b>Tabla ID:</b> " + cli.editar_tabla_id + ". <b>Tabla pre:</b> " + cli.editar_tabla_pre +
                            ". <b>Campo ID:</b> " + cli.editar_campo_id + ". <b>Campo pre:</b> " + cli.editar_campo_pre +
                            ". <b>Variable:</b> " + variable + ". <b>Valor:</b> " + valor);
                    // Finds the active row of the field being edited in the table's _des table,
                    // matched on editar_campo_id.
                    String sql = "SELECT * FROM tabla_" + cli.editar_tabla_id + "_des" +
                            " WHERE (campo_id LIKE '" + cli.editar_campo_id + "')" +
                            " AND (usar='true')";
                    Cursor cursor = Ser.bd.sql_res(context.c(), sql);
                    String formato;
                    try {
                        // If no row matches, getString fails on the empty cursor. The outer catch
                        // reports it and ret stays empty. The finally block closes the cursor in
                        // both cases.
                        cursor.moveToFirst();
                        formato = cursor.getString(cursor.getColumnIndex("formato"));
                    } finally {
                        cursor.close();
                    }
                    D.debug(context.ci(), "#selval2", "<b>Formato:</b> " + formato);
                    JSONObject json = new JSONObject();
                    // An empty formato starts from an empty JSON object; a non-empty one that is
                    // not valid JSON throws and ends in the outer catch.
                    if (!formato.equals("")) json = new JSONObject(formato);
                    //**********
                    switch (variable) {
                        case "campo_numero_decimales_select":
                            // The value is stored as a string. Example: formato
                            // {"numero_decimales":"2"} with valor "3" becomes
                            // {"numero_decimales":"3"}. Only this case also recalculates the
                            // decimals of the stored records.
                            json.remove("numero_decimales");
                            json.put("numero_decimales", valor);
                            //Ahora actualizo campo_numero_decimales con el valor correcto
                            sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des" +
                                    " SET formato='" + json.toString().replace("'", "''") + "'" +
                                    " WHERE (campo_id LIKE '" + cli.editar_campo_id + "')" +
                                    " AND (usar='true')";
                            D.debug(context.ci(), "#selval", "<b>SQL:</b> " + sql);
                            Ser.bd.sql(context.c(), sql);
                            //Y Recalcular los números decimales de los actuales registros del campo
                            cli.campos.campos_decimales(context.c(), cli.editar_tabla_id, "");
                            //
                            break;
                        // Same read-modify-write as the decimals case, but for the number format
                        // key, and with no recalculation.
                        case "campo_numero_formato_select":
                            json.remove("numero_formato");
                            json.put("numero_formato", valor);
                            sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des" +
                                    " SET formato='" + json.toString().replace("'", "''") + "'" +
                                    " WHERE (campo_id LIKE '" + cli.editar_campo_id + "')" +
                                    " AND (usar='true')";
                            D.debug(context.ci(), "#selval", "<b>SQL:</b> " + sql);
                            Ser.bd.sql(context.c(), sql);
                            break;
                        // Same pattern for the currency key; an unknown variable updates nothing
                        // and still reopens the settings screen.
                        case "campo_numero_moneda_select":
                            json.remove("numero_moneda");
                            json.put("numero_moneda", valor);
                            sql = "UPDATE tabla_" + cli.editar_tabla_id + "_des" +
                                    " SET formato='" + json.toString().replace("'", "''") + "'" +
                                    " WHERE (campo_id LIKE '" + cli.editar_campo_id + "')" +
                                    " AND (usar='true')";
                            D.debug(context.ci(), "#selval8", "<b>SQL:</b> " + sql);
                            Ser.bd.sql(context.c(), sql);
                            break;
                    }//switch2
                    //**********
                    context.pd.variables = "peticion.==.Pantalla campo ajustes" +
                            ".XXUIUXX.evento.==.*Java" +
                            ".XXUIUXX.donde.==." + context.donde;
                    // A fresh SO re-enters peticion with the rewritten variables, so the settings
                    // screen comes back with the saved value.
                    ret = new SO().peticion(context.c());
                    break;
            }//switch1
        } catch (Exception e) {
            D.error_Exception(context.c(), e, false);
        }
        return ret;
    }//select_tratar


    /**
     * Opens a news page in the device browser, and only when internet_hay reports a connection.
     * The work is posted to the UI thread because it starts an Activity.
     */
    void p_URL(P context){
        context.donde("SO (p_URL)");
        Cli cli = Ser.cli[context.pd.cid];
        D.debug(context.ci(),"", "<u>ENTRANDO</u>");
        if (cli.g.internet_hay(context.c(),true)) {
            AA.aa.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Device();
                    // The device language is lower-cased. The stored "ui_idioma_ingles"
                    // preference, when "true", forces "en". Only "es" selects the Spanish page;
                    // every other language gets the English one.
                    String idioma = Device.idioma_dispositivo().toLowerCase();//CASE
                    if (cli.g.memo("ui_idioma_ingles").equals("true")) {
                        idioma="en";
                    }
                    // A random number below 100000 is appended as a query value, so each opened
                    // URL differs from the last.
                    String url = "https://app-news.example/en/news"+ "?var=" + new Double(Math.random() * 100000).toString();
                    if (idioma.equals("es")) url = "https://app-news.example/es/news"+ "?var=" + new Double(Math.random() * 100000).toString();
                    // When the request's fichero value is one particular address, the last
                    // received news marker is copied into noticias_ultimo_leido, marking the news
                    // as read.
                    if (cli.g.valor(context.c(), "fichero").equals("https://www.developer.example/Android_apps/Easy_Database/news.php")) {
                        cli.g.memo_in("noticias_ultimo_leido", cli.g.memo("noticias_recibido"));
                        D.debug(context.ci(), "#news2",
                                "Noticias recibido: "+cli.g.memo("noticias_recibido") +
                                ". Noticias último leido int: " + cli.g.memo_int("noticias_ultimo_leido", "0")+
                                ". Noticias último leido: "+cli.g.memo_int("noticias_ultimo_leido", "0") );
                    }
                    D.debug(context.ci(), "", "URL. <b>Idioma:</b> " + idioma+". <b>URL:</b> " + url);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AA.aa.startActivity(browserIntent);
                }//run
            });
        }
    }//p_URL

    /**
     * Records which list viewer to use for the current results level. It closes the normal dialog
     * and re-enters peticion with "Resultados: Ver", whose answer becomes the answer of this
     * request.
     */
    String p_Visor_listado_resultados(P context){
        context.donde("SO (visor_listado)");
        Cli cli = Ser.cli[context.pd.cid];
        //**************
        String cual = cli.g.valor(context.c(),"visor");
        // The viewer choice is stored per level in cli.f_res.visor_listado, so each results level
        // can show its own viewer.
        cli.f_res.visor_listado[cli.f_res.nivel] = cual;
        //**************
        cli.pant.dialogo_normal_abierto_set(context.c(),false);
        //**************
        D.debug(context.ci(),"#ma #pres", "cual: " + cual + ". res_nivel: " + cli.f_res.nivel + ". visor listado: " + cli.f_res.visor_listado[cli.f_res.nivel]);
        //************
        context.pd.variables = "peticion.==.Resultados: Ver" +
                ".XXUIUXX.evento.==.*??????" +
                ".XXUIUXX.donde.==." + context.donde;
        //******************
        String proces = peticion(context.c());
        return proces;
    }//p_Visor_listado_resultados

    /**
     * Renders an answer in the local WebView. A prefix selects the kind: "ALERTA:", "DIALOGO:",
     * "SUGERENCIAS:", "JS: " or "INFO: ", each stripped by its own length before use. Text without
     * any of these prefixes is treated as screen HTML. Exceptions are reported and not rethrown.
     */
    void respuesta_local(P context, String ret) {
        context.donde("SO (respuesta_local)");
        Cli cli = Ser.cli[context.pd.cid];
        String proces;
        D.debug(context.ci(), "#petitratar1", "<u>ENTRANDO</u>. <b>Petición:</b> " + context.pd.peticion + ". <b>HTML tamaño:</b> " + ret.length() + ". <b>Webview recargar:</b> " + Ser.webview_recargar);
        try {//try0233
            // no stays true only when none of the prefixes matched. The prefixes begin
            // differently, so at most one branch runs.
            boolean no = true;
            if (ret.startsWith("ALERTA:")) {
                D.debug(context.ci(),"","Estamos recibiendo una <b>ALERTA</b>");
                // substring(7) drops the seven characters of "ALERTA:". The text is escaped with
                // cli.g.js because it goes inside a single-quoted literal.
                String alerta = ret.substring(7);
                AA.aa.jrun(context.c(),"dialogo_alerta_mostrar('" + cli.g.js(alerta) + "');");
                no = false;
            }
            if (ret.startsWith("DIALOGO:")) {
                D.debug(context.ci(),"","Estamos recibiendo un <b>DIALOGO</b>");
                // substring(8) drops "DIALOGO:". The text is escaped with js_string2 for a
                // double-quoted literal, and context.donde is passed along as the second argument.
                String alerta = ret.substring(8);
                proces="fg_dialogo_varios(\""+cli.g.js_string2(alerta) + "\", \"" + context.donde + "\")";
                AA.aa.jrun(context.c(), proces);
                no = false;
            }
            if (ret.startsWith("SUGERENCIAS:")) {
                D.debug(context.ci(),"","Estamos recibiendo un <b>DIALOGO</b>");
                // substring(12) drops "SUGERENCIAS:". The text is passed to fg_dialogo_sugerencias
                // the same way as a dialog.
                String alerta = ret.substring(12);
                proces="fg_dialogo_sugerencias(\""+cli.g.js_string2(alerta) + "\", \"" + context.donde + "\")";
                AA.aa.jrun(context.c(), proces);
                no = false;
            }
            if (ret.startsWith("JS: ")) {
                //Cortamos el debug para que no sea demasiado largo
                int longitud = ret.length();
                int longi = longitud;
                // The debug excerpt covers characters 4 to 59 at most. Example: a 100-character
                // answer logs 56 characters; an answer of exactly "JS: " logs nothing.
                if (longitud > 60) longi = 60;
                String debug_ret = cli.g.html_debug(ret.substring(4, longi));
                //**************
                D.debug(context.ci(),
                        "control_remoto", "<b>Recibiendo Javascript ejecutable</b>. " + debug_ret);
                //**************
                AA.aa.jrun(context.c(), ret.substring(4));
                // Everything after "JS: " runs as script unchanged.
                no = false;
            }
            if (ret.startsWith("INFO: ")) {
                D.debug(context.ci(),"","Estamos recibiendo una <b>INFO</b>");
                // substring(6) drops "INFO: ", and the text is shown through
                // dialogo_mensaje_mostrar.
                String alerta = ret.substring(6);
                AA.aa.jrun(context.c(), "dialogo_mensaje_mostrar('" + cli.g.js(alerta) + "');");
                no = false;
            }
            //************************
            if (no) {
                // ** Mostrar el mensaje por pantalla si está en correcto **
                String reentro = cli.g.valor(context.ci(), "reentro");
                D.debug(context.ci(),"#panta11","Llamando a Pantalla. <b>Pantalla actual:</b> " + cli.pantalla_actual + ". <b>Reentro:</b> "+reentro);
                // An empty reentro means a fresh visit. If the current screen is "Resultados
                // registro", its stored scroll is removed so the new screen starts at the top. A
                // non-empty reentro keeps the scroll.
                if (reentro.equals("")) {
                    //Inicializo el scroll
                    if (cli.pantalla_actual.equals("Resultados registro")){//if pres2
                        Device.pantallas_scroll_remove(context.c(), "Resultados registro");
                    }//if
                }//if
                // Ser.webview_recargar is a shared one-shot flag. When set, the whole page reloads
                // with the answer wrapped by pantalla_basica, and the flag is cleared. Otherwise
                // only the content is swapped through the pantalla() script call.
                if (Ser.webview_recargar){
                    AA.aa.webview_cargar(context.c(), false,
                            cli.pant.pantalla_basica(context.c(),ret,false),"");
                    Ser.webview_recargar = false;
                }else {
                   if (!ret.equals("")){
                        proces = "pantalla(\"" + cli.g.js_string2(ret) + "\", \"" + context.donde + "\")";
                        AA.aa.jrun(context.c(),proces);
                        D.debug(context.ci(), "", "<b>Pantalla actual:</b> " + cli.pantalla_actual+". <b>Moverse entre registros:</b> " + cli.f_res.moverse_entre_registros);
                        // When moving between records on a results screen, the list scrolls to the
                        // remembered record. The move flag is cleared afterwards, whether or not a
                        // jump happened.
                        if ((cli.pantalla_actual.equals("Resultados")||(cli.pantalla_actual.equals("Resultados rejilla"))||(cli.pantalla_actual.equals("Resultados listado")))&&cli.f_res.moverse_entre_registros ) {
                            //**** Modificar el ancla ****
                            D.debug(context.ci(), "#hola333", "AQUI. " + D.variables_debug(context.c()));
                            // The jump happens only for a non-zero pointer with no record id at
                            // this level. Example: a pointer of 37 runs
                            // fg_scroll_resultados('ancla_37'). The pointer is then reset to 0 so
                            // it is not reused.
                            if ((cli.f_res.reg_punt[cli.f_res.nivel] != 0) && (cli.f_res.reg_id[cli.f_res.nivel]).equals("")){
                                D.debug(context.ci(), "#hola333 ancla88 #ver1 #reg_uno", "<b>Saltará al ancla:</b> "+cli.f_res.reg_punt[cli.f_res.nivel]);
                                AA.aa.jrun(context.c(), "fg_scroll_resultados('ancla_" + cli.f_res.reg_punt[cli.f_res.nivel] + "');\n");
                                cli.f_res.reg_punt[cli.f_res.nivel] = 0;
                            }
                            //*******************************
                            cli.f_res.moverse_entre_registros = false;
                        }
                    }//if ret
                }//if
            }//if no
        } catch (Exception e) {//try0233
            // Rendering errors are reported without rethrowing, so peticion still logs its
            // duration and returns ret.
            D.error_Exception(context.c(), e, false);
        }//{try0233
    }//respuesta_local
}//class SO
