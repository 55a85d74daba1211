/*
 * Android Application subclass that keeps its own instance in a static field and drives back
 * navigation over a per-client stack of request strings, where each entry is a set of
 * "key.==.value" pairs joined by ".XXUIUXX.". atras works as a chain of early returns: it closes
 * dialogs or the GPS window, refuses while an uncancelable process runs, steps back through
 * Resultados levels, and otherwise pops the stack and re-sends the new top entry through
 * SO.peticion. memoria_meter pushes requests onto the same stack, and reload re-sends the top
 * entry. All state lives in Ser.cli[p.pd.cid] and in static Ser flags, so every method reads the
 * client picked by p.pd.cid.
 */
package com.selvaria.easy_database;

import android.app.Application;
import android.util.Log;

public class A extends Application{

    /**
     * Set in onCreate and used as the shared instance, for example by memoria_meter to call
     * memoria_quitar_ultimo.
     */
    static A aaa;

    @Override public void onCreate (){
        super.onCreate();
        aaa = this;

        Log.d("selvaria", "App start");
    }

    String atras (P p0) {
        p0.donde("A (atras)");
        P p = p0;
        // Per-client state (the memory stack, current screen, result levels) is looked up by the
        // client id carried in the request.
        Cli cli = Ser.cli[p.pd.cid];

        try{
            memoria_ver (p.c());
            String ultima_peticion = "";
            // The top of the stack, kept only for the debug output below; an empty stack leaves it
            // as "".
            if (cli.memoria.size()>0) ultima_peticion = cli.memoria.get(cli.memoria.size()-1);

            D.debug(p.ci(), "#atras86 #dialogo", "<b>Memoria tamaño:</b> " + cli.memoria.size() + ". " +
                    "<b>Diálogo fijo:</b> " + Ser.dialogo_fijo_abierto + ". " +
                    "<b>Diálogo normal abierto:</b> " + Ser.dialogo_normal_abierto + ". " +
                    "<b>Diálogo edición abierto:</b> " + Ser.dialogo_edicion_abierto + ". " +
                    "<b>Calendario abierto:</b> " + Ser.calendario_abierto + ". " +
                    "<b>Ultima petición:</b> " + ultima_peticion + ". " +
                    "<b>Pantalla actual:</b> " + cli.pantalla_actual + ". " +
                    "<b>Proceso actual:</b> " + cli.peticion_actual + ". " +
                    "<b>Proceso cancelable:</b> " + cli.proceso.proceso_cancelable + ". " +
                    "<b>Proceso en curso:</b> " + cli.proceso.proceso_en_curso + ". " +
                    "<b>Pantalla apéndice:</b> " + cli.pantalla_apendice + ". " +
                    "<b>Resultados volver:</b> " + cli.f_res.resultados_volver + ". " +
                    "<b>Nivel:</b> " + cli.f_res.nivel + ". " + D.variables_debug(p.c()));

            // These are reset before any early return, so every back press clears the relation
            // origin and the scroll position, whichever branch runs next.
            cli.tabla_id_relacion_origen = "";
            cli.reg_id_relacion_origen = "";
            cli.scrollTop_pedidor = "0";

            AA.aa.jrun(p.c(), "fg_dialogos_todos_cerrar(0, '" + p.donde + "');");

            // The default "true" means that a missing flag counts as still installing, so back
            // does nothing here.
            if(cli.g.memo("primera_vez", "true").equals("true")) {
                D.debug(p.ci(), "#atras #memo", "Estoy en el proceso de instalación. Primera vez. Salir con finish()");
                return "";
            }

            if(Ser.gps_buscando){
                D.debug(p.ci(), "#atras", "GPS está buscando. Cierro la ventana GPS");
                Ser.gps.detener_listener(p.c());

                AA.aa.jrun(p.c(), "fg_dialogos_cerrar(0, 'GPS buscando')");

                return "";
            }

            // An open edit dialog makes back a no-op; the close-all call above has already been
            // sent.
            if(Ser.dialogo_edicion_abierto){
                return "";
            }

            //Solo cerrar.
            if (Ser.dialogo_normal_abierto){
                D.debug(p.ci(), "#atras #dialogo", "Hay un dialogo abierto. Lo cierro");
                AA.aa.jrun(p.c(), "fg_dialogos_todos_cerrar(0, '" + p.donde + "');");

                return "";
            }


            //Si se está ejecutando una petición y no se puede cancelar se avisa y se sale.
            if( (cli.proceso.proceso_en_curso) && !(cli.proceso.proceso_cancelable)){
                D.debug(p.ci(), "#atras #memo", "Memoria. <b>Proceso en curso. Volver atrás cancelado</b>");
                Proceso.proceso_en_curso_avisar_usuario(p.c());
                return "";
            }

            D.debug(p.ci(), "#atras69", "" +
                    "<b>Pantalla actual:</b> " + cli.pantalla_actual + ". " +
                    "<b>Nivel:</b> " + cli.f_res.nivel + ". " +
                    "<b>Reg ID:</b> " + cli.f_res.reg_id[cli.f_res.nivel] + ". " +
                    "<b>Resultados:</b> " + cli.f_res.resultados[cli.f_res.nivel] + "");

            AA.aa.jrun(p.c(), "ocupado('" + cli.g.lg(p.c(), "Trabajando") + "', 1, '" + p.donde + "')");


            //Resultados.
            if(cli.pantalla_actual.equals("Resultados registro") || cli.pantalla_actual.equals("Resultados listado")){
                D.debug(p.ci(), "#atras69", "ATRAS EN RESULTADOS CREO. <b>Nivel:</b> " + cli.f_res.nivel + ". <b>Ultima petición:</b> " + ultima_peticion + ". <b>Reg ID:</b> " + cli.f_res.reg_id[cli.f_res.nivel] + ". <b>Resultados:</b> " + cli.f_res.resultados[cli.f_res.nivel] + ". " + D.variables_debug(p.c()));

                AA.aa.jrun(p.c(), "ocupado('" + cli.g.lg(p.c(), "Trabajando") + "', 1, '" + p.donde + ". Resultados 1')");

                // A record is open inside a result set with more than one row: clearing its id at
                // the same level and re-sending "Resultados: Ver" returns to the list instead of
                // leaving Resultados.
                if (!cli.f_res.reg_id[cli.f_res.nivel].equals("") && cli.f_res.resultados[cli.f_res.nivel] > 1){
                    cli.f_res.reg_id[cli.f_res.nivel] = "";

                    D.debug(p.ci(), "#atras69", "ATRAS EN RESULTADOS. <b>Nivel:</b> " + cli.f_res.nivel);

                    D.debug(p.ci(), "#atras1 #loco", "Aquí. " + D.variables_debug(p.c()));

                    String proceso = "peticion.==.Resultados: Ver.XXUIUXX.evento.==.*JAVA. Atrás." +
                            "XXUIUXX.donde.==." + p.donde;
                    p.pd.variables = proceso;
                    SO so = new SO();
                    return so.peticion(p.c());

                }else if(cli.f_res.nivel > 1){
                    if(!cli.f_res.resultados_volver) {
                        cli.f_res.nivel--;
                    }
                    D.debug(p.ci(), "#atras69", "RESULTADOS. Bajo un nivel en Resultados. <b>res_nivel:</b> " + cli.f_res.nivel);

                    String proceso = "peticion.==.Resultados: Ver.XXUIUXX.evento.==.*JAVA" +
                            ".XXUIUXX.donde.==." + p.donde;
                    p.pd.variables = proceso;
                    SO so = new SO();
                    return so.peticion(p.c());
                }
            }


            D.debug(p.ci(), "#atras #memoatras #memo89", "=== Memoria normal ===. " +
                    "<b>Pantalla actual:</b> " + cli.pantalla_actual + ". " +
                    "<b>c.peticion_actual:</b> " + cli.peticion_actual + ". " +
                    "<b>Memoria tamaño:</b> " + cli.memoria.size() + ". " +
                    "<b>fda_res.nivel:</b> " + cli.f_res.nivel + "");

            //Memoria vacía: desde la pantalla de inicio se sale al escritorio; desde otra pantalla se va a la de inicio.
            if (cli.memoria.size() == 0) {
                // The home screen depends on a stored setting: if it names "Pantalla buscador"
                // then that screen is home, otherwise "Pantalla tablas y menu" is. Back from any
                // other screen with an empty stack goes home instead of leaving.
                boolean en_pantalla_inicio = false;
                if (cli.pantalla_actual.equals("Pantalla buscador")
                        && cli.g.memo("peticion_bd_generica_Pantalla_inicio").equals("Pantalla buscador")) {
                    en_pantalla_inicio = true;
                }
                if(cli.pantalla_actual.equals("Pantalla tablas y menu")
                        && !cli.g.memo("peticion_bd_generica_Pantalla_inicio").equals("Pantalla buscador")){
                    en_pantalla_inicio = true;
                }
                if (!en_pantalla_inicio){
                    String proceso = "peticion.==.Pantalla inicio.XXUIUXX.evento.==.*JAVA" +
                            ".XXUIUXX.donde.==." + p.donde;
                    p.pd.variables = proceso;
                    SO so = new SO();
                    return so.peticion(p.c());
                }

                //Salir de la app.
                D.debug(p.ci(), "#atras", "<b>Memoria vacía</b>. <b>Salgo de la aplicación sin hacer finish</b>");
                AA.aa.jrun(p.c(), "ocupado('', 0, '" + p.donde + "')");
                // Sends the device to its home screen rather than finishing the activity, so the
                // app stays alive in the background.
                new Device().pantalla_home_dispositivo(p.c());
                return "";
            }else if (cli.memoria.size() == 1){
                if(cli.g.memo("primera_vez", "true").equals("true")) {
                    D.debug(p.ci(), "#atras #memo", "<b>c.memoria.size():</b> " + cli.memoria.size() + ". Primera vez. No hacer nada. Instalando.");
                    memoria_vaciar(p.c());
                }else{
                    D.debug(p.ci(), "#atras #memo", "<b>c.memoria.size():</b> " + cli.memoria.size() + ". <b>Voy a al Pantalla inicio</b>");
                    memoria_vaciar(p.c());
                    String proceso = "peticion.==.Pantalla inicio.XXUIUXX.evento.==.*JAVA" +
                            ".XXUIUXX.donde.==." + p.donde;
                    p.pd.variables = proceso;
                    SO so = new SO();
                    return so.peticion(p.c());
                }
            }

            // Precondition for the pop below: at least two entries, so one still remains
            // afterwards to read as the new top.
            if (cli.memoria.size() > 1){
                //Operación de Atrás.
                D.debug(p.ci(), "#atras #memo", "<b>Memoria mayor que 1</b>. <b>Tamaño memoria:</b> " + cli.memoria.size());
                for(int i=cli.memoria.size()-1; i>=0; i--){
                    D.debug(p.ci(), "", "<b>Memoria[" + i + "]:</b> " + cli.memoria.get(i));

                }

                // An appendix screen was shown on top of the current entry without being pushed,
                // so back only reloads the current top and pops nothing.
                if(cli.pantalla_apendice){
                    cli.pantalla_apendice = false;
                    D.debug(p.ci(), "#atras #memo", "<b>Pantalla apéndice. RELOAD</b>");

                    return reload(p.c());
                }


                memoria_quitar_ultimo(p.c());
                // Example: stack [X, Y] becomes [X], and X is re-sent with the memoria_atras flag;
                // memoria_meter strips that suffix when the request is stored again.
                String proceso = cli.memoria.get(cli.memoria.size()-1) + ".XXUIUXX.memoria_atras.==.true";
                D.debug(p.ci(), "#atras #memo #scroll888", "<b>Proceso:</b> " + proceso);

                // Going back into Resultados does not replay the stored entry; it re-sends a
                // generic "Resultados: Ver" so that the current level and reg_id decide what is
                // shown.
                if(proceso.startsWith("peticion.==.Resultados: Ver.XXUIUXX.")){
                    D.debug(p.ci(), "#atras #memo", "ENTRAMOS EN RESULTADOS desde arriba. <b>res_nivel:</b> " + cli.f_res.nivel);

                    AA.aa.jrun(p.c(), "ocupado('" + cli.g.lg(p.c(), "Trabajando") + "', 1, '" + p.donde + ". Resultados 2')");

                    // Leaving a single record clears its id, so the level is shown again as a
                    // list.
                    if (cli.pantalla_actual.equals("Resultados registro")){
                        cli.f_res.reg_id[cli.f_res.nivel] = "";
                    }
                    String proceso_res = "peticion.==.Resultados: Ver" +
                            ".XXUIUXX.evento.==.*JAVA" +
                            ".XXUIUXX.donde.==." + p.donde;
                    p.pd.variables = proceso_res;
                    SO so = new SO();
                    return so.peticion(p.c());
                }else{
                    D.debug(p.ci(), "#atras14 #ocupado", "Memoria 3. Proceso: " + proceso);

                    // Marks the request as coming from back navigation before the previous entry
                    // is replayed.
                    p.atras = true;
                    p.pd.variables = proceso;
                    SO so = new SO();
                    return so.peticion(p.c());
                }
            }

        } catch (Exception error) {
            D.error_Exception(p.c(), error,false,  "Error botón atrás");
        }

        // Reached after an exception, or when no branch returned a request, for example the
        // one-entry installation case.
        memoria_ver (p.c());
        D.debug(p.ci(), "#memoatras #memo", "<u>SALIENDO</u>. <b>Salida:</b> " + "");
        // resultados_volver is cleared only on this fall-through path; the branches that return
        // early leave it unchanged.
        cli.f_res.resultados_volver = false;
        return "";
    }

    /**
     * Pushes the current request (p.pd.variables) onto the client's stack, after normalising it so
     * that replayed and fresh requests compare equal.
     */
    void memoria_meter (P p0) {
        p0.donde("A (memoria_meter)");
        P p = p0;

        Cli cli = Ser.cli[p.pd.cid];
        String variables = p.pd.variables;
        String petipo = cli.g.valor (p.c(), "petipo");

        D.debug(p.ci(), "#memo_meter", "<u>ENTRANDO</u>. " +
                "<b>Cliente ID:</b> " + p.pd.cid + ". " +
                "<b>Variables:</b> " + p.pd.variables + ". " +
                "<b>Petición tipo:</b> " + petipo);

        if(!variables.equals("")) {
            // A request carrying memoria_borrar wipes the whole stack and is not stored itself.
            if (variables.contains("memoria_borrar.==.true")) {
                cli.memoria.clear();
                D.debug(p.ci(), "#memo_meter", "NO guardar. Recibo orden memoria borrar");
                return;
            }

            //Si el evento empieza con "*" o está vacío no meter en memoria.
            if(p.pd.evento.startsWith("*") || p.pd.evento.equals("")){
                String causa = "Lleva asterísco";
                if(p.pd.evento.equals("")) causa = "Evento vacío";

               D.debug(p.ci(), "#memo_meter", "<b>Petición:</b> " + p.pd.peticion + ". NO METEMOS en memoria. <b>Causa:</b> " + causa);
            }else {
                cli.pantalla_apendice = false;

                // The suffix ".XXUIUXX.memoria_atras.==.true" is 30 characters long (9 + 13 + 4 +
                // 4), hence the cut of 30.
                if (variables.endsWith(".XXUIUXX.memoria_atras.==.true")) {
                    int vl = variables.length();
                    variables = variables.substring(0, vl - 30);
                    D.debug(p.ci(), "#memo_meter", "MEMORIA METER. Quitando cacho final. <b>Proceso después:</b> " + variables);
                }

                // Drops the "inicio.==.true" pair so that the same request with and without it
                // maps to one stack entry.
                variables = variables.replace("inicio.==.true.XXUIUXX.", "");

                boolean meter_peticion = true;

                String ultima_metido = "";
                // Captured before the possible removal below, so the Resultados check still looks
                // at the previous top.
                if (cli.memoria.size() > 0) ultima_metido = cli.memoria.get (cli.memoria.size() - 1);

                D.debug(p.ci(), "", "<b>Memoria última:</b> " + ultima_metido);
                //Si está repetido en memoria, lo borro de memoria
                if (variables.equals(ultima_metido)) {
                    D.debug(p.ci(), "", "Memoria quitar última");
                    aaa.memoria_quitar_ultimo(p.c());
                }

                //Si estamos en resultados no se mete nada.
                if (ultima_metido.startsWith("peticion.==.Resultados: Ver")) {
                    if (p.pd.peticion.startsWith("Resultados")) {
                        meter_peticion = false;

                        D.debug(p.ci(), "#memo_meter2", "NO meter. Caso 1");
                    }
                }

                if (meter_peticion) {
                    cli.memoria.add (variables);
                    cli.memoria_ultima_metida = variables;
                    D.debug(p.ci(), "#memo_meter1", "MEMORIA METER. <b>Petición:</b> " + p.pd.peticion + ". <b>Ultima:</b> " + ultima_metido + ". <b>Memoria tamaño:</b> " + cli.memoria.size());
                } else {
                    D.debug(p.ci(), "#memo_meter", "NO METEMOS en la memoria por estar en Resultados. <b>Petición:</b> " + p.pd.peticion + ". <b>Ultima:</b> " + ultima_metido + ". <b>Memoria tamaño:</b> " + cli.memoria.size());
                }
            }
        }
        memoria_ver (p.c());
    }
    /**
     * Pops the top entry; on an empty stack it does nothing.
     */
    void memoria_quitar_ultimo (P p0) {
        p0.donde("A (memoria_quitar_ultimo)");
        P p = p0;
        Cli cli = Ser.cli[p.pd.cid];

        if (cli.memoria.size()>0) {
            D.debug(p.ci(), "#memo11 #ult", "<b>QUITAR EL ULTIMO</b>. <b>CID:</b> " + p.pd.cid + ". <b>Tamaño del array memoria antes de quitar el último:</b> " + cli.memoria.size() + ". <b>Elemento a borrar:</b> " + cli.memoria.get (cli.memoria.size() - 1));
            cli.memoria.remove(cli.memoria.size() - 1);
        }
    }
    /**
     * Also resets memoria_ultima_metida, which the clear in memoria_meter leaves untouched.
     */
    void memoria_vaciar (P p0) {
        p0.donde("A (memoria_vaciar)");
        P p = p0;
        Cli cli = Ser.cli[p.pd.cid];

        D.debug(p.ci(), "#memovaciar", "<b>MEMORIA VACIAR</b>. <b>Tamaño del array memoria antes de vaciar:</b> " + cli.memoria.size());
        cli.memoria.clear();
        cli.memoria_ultima_metida = "";
    }
    /**
     * Only writes the stack to the debug log, one HTML line per position from bottom (0) to top;
     * it changes no state.
     */
    void memoria_ver (P p0) {
        p0.donde("A (memoria_ver)");
        P p = p0;

        Cli cli = Ser.cli[p.pd.cid];

        String aux1 = "";

        for(int m=0; m<cli.memoria.size(); m++){
            aux1 += "<br>&nbsp;&nbsp;>>>><b>MEMORIA POS " + m + ":</b> " + cli.memoria.get(m) + ".<br>";
        }
        if(aux1.equals("")) D.debug(p.ci(), "#atras #memoatras #memo_ver", "======== <b>MEMORIA VACIA</b> ========");
        else D.debug(p.ci(), "#atras #memoatras #memo_ver", "======== <b>MEMORIA VER</b> ========. <b>Tamaño:</b> " + cli.memoria.size() + ".<br> " + aux1 + "<br>");
    }

    public void teclado_mostrar_ver (P p0) {
        p0.donde("A (teclado_mostrar_ver)");
        P p = p0;
        Cli cli = Ser.cli[p.pd.cid];

        // The keyboard opens only when no process is running, the current request is "Pantalla
        // inicio" and the ui_teclado_inicio setting is "true".
        if(!cli.proceso.proceso_en_curso && cli.peticion_actual.equals("Pantalla inicio") && cli.g.memo("ui_teclado_inicio").equals("true")){
            Device device = new Device();
            device.teclado_mostrar_orden(p.c());
        }
    }

    /**
     * Re-sends the top stack entry without popping it, as a back request; returns "" when nothing
     * is re-sent.
     */
    String reload (P p0) {
        p0.donde("A (reload)");
        P p = p0;
        Cli cli = Ser.cli[p.pd.cid];

        int tamaño_array = cli.memoria.size();

        if (tamaño_array > 0) {
            String ultima_posicion = cli.memoria.get(cli.memoria.size() - 1);
            D.debug(p.ci(), "#reload", "<b>Memoria tamaño:</b> " + cli.memoria.size() + ". <b>Volver a al última posición de la memoria</b>: " + ultima_posicion);

            // An entry equal to "Rejilla" is not replayed, and the method returns "".
            if(!ultima_posicion.equals("Rejilla")) {
                p.atras = true;
                p.pd.variables = ultima_posicion + ".XXUIUXX.memoria_atras.==.true";
                SO so = new SO();
                return so.peticion(p.c());
            }
        } else {
            // With an empty stack it goes home only once installation is done; the default "true"
            // means a missing flag counts as still installing.
            if(cli.g.memo("primera_vez", "true").equals("false")) {
                D.debug(p.ci(), "#reload", "La memoria está vacía. Ir a la pantalla de inicio");
                String proceso = "peticion.==.Pantalla inicio.XXUIUXX.evento.==.*JAVA" +
                        ".XXUIUXX.donde.==." + p.donde;
                p.pd.variables = proceso;
                SO so = new SO();
                return so.peticion(p.c());
            }
        }
        return "";
    }
}
