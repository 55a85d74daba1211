/*
 * Holds the state of the current operation (name, tag, initial request, origin and a variables
 * string) and provides the *_oi entry methods. Most of these methods reset the client, set
 * operacion and tag, log, and return the first screen produced by another component;
 * carpeta_importar_oi and foto_importar_oi return nothing. Variables strings pair each key and
 * value with ".==." and separate pairs with ".XXUIUXX.".
 */
package com.selvaria.easy_database;

public class Operaciones {
    public String operacion;
    public String tag;
    String peticion_inicial;
    String se_inicio_en;
    String variables;

    Operaciones () {
        operaciones_ini();
    }

    void operaciones_ini() {
        operacion = "";
        tag = "";
        peticion_inicial = "";
        se_inicio_en = "";
        variables = "";
    }

    /**
     * Resets the client with inicio_todo(..., true) and returns the connecting screen built by
     * HTTP.
     */
    String actualizaciones_ver_oi(P p) {
        p.donde("Operacion (actualizaciones_ver_oi");

        Cli cli = Ser.cli[p.pd.cid];
        cli.inicio_todo(p.c(), true);

        operacion = "Actualizaciones ver pantalla";
        tag = "@updates_ver";

        D.debug(p.ci(), "", "OPERACION INICIO");

        HTTP http = new HTTP();
        String resultado = http.pantalla_conectando_servidor_internet(p.c());

        return resultado;
    }

    String archivo_importar_oi(P p) {
        p.donde("Operacion (archivo_importar_oi)");

        Cli cli = Ser.cli[p.pd.cid];
        cli.inicio_todo(p.c(), true);

        operacion = "Archivo importar";
        tag = "@file_imp";

        D.debug(p.ci(), "", "OPERACION INICIO");

        String resultado = cli.archivos.pantalla_aux_archivo_importar_ubicacion(p.c());

        return resultado;
    }

    /**
     * Resets through fdades_reset instead of inicio_todo and skips the debug line, then opens the
     * same location chooser as archivo_importar_oi.
     */
    String archivo_importar_a_campo_oi(P p) {
        p.donde("Operacion (archivo_importar_a_campo_oi)");
        Cli cli = Ser.cli[p.pd.cid];
        cli.fdades_reset(p.c(), false);
        operacion = "Campo. Archivo importar";
        tag = "@campo_file_imp";
        return cli.archivos.pantalla_aux_archivo_importar_ubicacion(p.c());
    }

    String BD_importar_oi(P p) {
        p.donde("Operacion (BD_importar_oi)");

        Cli cli = Ser.cli[p.pd.cid];
        cli.inicio_todo(p.c(), false);
        // The import presenter is cleared on every start.
        cli.f_bd_imp.presentador = "";

        cli.f_archivo.path = cli.g.valor(p.c(), "path");
        cli.f_archivo.archivo = cli.g.valor(p.c(), "archivo");

        D.debug(p.ci(), "#oi", "OPERACION INICIO. Archivo: " + cli.f_archivo.archivo);
        operacion = "BD importar";
        tag = "@bd_imp";

        // When the request already names a file, it is processed directly. Otherwise the chooser
        // is opened with variables set to search ".sqlite", importar true, the next request "BD.
        // Pantalla BD importar" and a localized presenter.
        if (!cli.f_archivo.archivo.equals("")) {
            return cli.archivos.archivo_importado_o_escogido_tratar(p.c());
        } else {
            variables = "buscar.==..sqlite.XXUIUXX.importar.==.true.XXUIUXX.peticion_sig.==.BD. Pantalla BD importar.XXUIUXX.presentador.==." + cli.g.lg(p.c(), "bd_ubicacion");
            return cli.archivos.pantalla_aux_archivo_importar_ubicacion(p.c());
        }
    }

    String BD_nueva_oi(P p) {
        p.donde("Operacion (BD_nueva_oi)");

        Cli cli = Ser.cli[p.pd.cid];
        cli.inicio_todo(p.c(), false);

        operacion = "BD nueva";
        tag = "@bd_nueva";

        D.debug(p.ci(), "#operini", "OPERACION INICIO");

        return Ser.bd.pantalla_BD_nueva_tipo(p.c());
    }

    String busqueda_sencilla_oi (P p) {
        p.donde("Operacion (busqueda_sencilla_oi)");

        Cli cli = Ser.cli[p.pd.cid];
        cli.inicio_todo(p.c(), false);

        String modo = cli.g.valor(p.c(), "modo");
        operacion = "Buscar todas BDs";
        tag = "@buscar_todas_bds";

        D.debug(p.ci(), "#operini", "OPERACION INICIO");

        // Carries the request's modo forward; modo "x" gives "modo.==.x.XXUIUXX.".
        variables = "modo.==." + modo + ".XXUIUXX.";

        Buscar buscar = new Buscar();
        return buscar.pantalla_BD_s_buscar_en_todo(p.c(), "");
    }

    void carpeta_importar_oi(P p) {
        p.donde("Operacion (carpeta_importar_oi");

        Cli cli = Ser.cli[p.pd.cid];
        cli.inicio_todo(p.c(), false);

        operacion = "Carpeta importar";
        tag = "@folder_imp";

        D.debug(p.ci(), "", "OPERACION INICIO");

        // A fresh F_archivo is created before the folder picker opens, so no path or file from an
        // earlier operation is left in it.
        cli.f_archivo = new F_archivo();
        cli.archivos.carpeta_picker(p.c());
    }

    String CSV_importar_oi(P p) {
        p.donde("Operacion (CSV_importar_oi)");

        Cli cli = Ser.cli[p.pd.cid];
        cli.inicio_todo(p.c(), false);

        cli.f_archivo.path = cli.g.valor(p.c(), "path");
        cli.f_archivo.archivo = cli.g.valor(p.c(), "archivo");
        operacion = "CSV importar";
        tag = "@csv_imp";

        D.debug(p.ci(), "", "OPERACION INICIO");

        // Same choice as BD_importar_oi, but it searches ".csv" and sets no next request.
        if (!cli.f_archivo.archivo.equals("")) {
            return cli.archivos.archivo_importado_o_escogido_tratar(p.c());
        } else {
            variables = "buscar.==..csv.XXUIUXX.importar.==.true.XXUIUXX.presentador.==." + cli.g.lg(p.c(), "ubicacion_archivo_a_importar");
            return cli.archivos.pantalla_aux_archivo_importar_ubicacion(p.c());
        }
    }

    String CSVs_importar_oi(P p) {
        p.donde("Operacion (CSVs_importar_oi)");

        Cli cli = Ser.cli[p.pd.cid];
        cli.inicio_todo(p.c(), false);

        cli.f_archivo.path = cli.g.valor(p.c(), "path");
        cli.f_archivo.archivo = cli.g.valor(p.c(), "archivo");

        operacion = "CSVs importar";
        tag = "@csv_imp";

        D.debug(p.ci(), "", "OPERACION INICIO");

        return cli.csv.pantalla_importar_CSVs_escoger(p.c());
    }

    void foto_importar_oi(P p) {
        p.donde("Operacion (foto_importar_oi)");

        Cli cli = Ser.cli[p.pd.cid];
        cli.inicio_todo(p.c(), false);

        operacion = "Foto importar";
        tag = "@foto_imp";
        // The original request variables and the "donde" value are saved before the camera opens.
        peticion_inicial = p.pd.variables;
        se_inicio_en = cli.g.valor(p.c(), "donde");

        D.debug(p.ci(), "", "OPERACION INICIO");

        Device device = new Device();
        device.camara_abrir(p.c());

    }


}
