/*
 * Holds app-wide constants for widths, result page sizes, limits and storage paths, plus two
 * mutable statics.
 */
package com.selvaria.easy_database;

class Config {
    final static String PATH_APP_RAIZ_ALMACENAMIENTO_INTERNO = Device.almacenamiento_interno_compartido_path();
    /**
     * Built by appending a fixed subfolder to the shared storage path, so it ends with a slash.
     */
    final static String THUMBNAILS_PATH =
            Device.almacenamiento_interno_compartido_path()+"/Easy_Database/Thumbnails/"; //Fotos
    final static int ANCHO_TOTAL_HOR = 96;
    final static int ANCHO_TOTAL_WEB = 96;
    final static int ANCHO_TOTAL_VER = 96;

    final static String WEB_NAVEGADOR_TITULO = "ED server";
    static boolean concurrencia_permitir;
    /**
     * The listing view shows 15 results per page, and the grid below shows 50.
     */
    final static int CANTIDAD_RESULTADOS_LISTADO =
            15;
    final static int CANTIDAD_RESULTADOS_REJILLA =
            50;
    final static String VERSION =
            "?v=69";
    final static String APP_STORE = "Play Store";
    final static String USER_AGENT = "Mozilla/5.0";
    final static String CHARSET =
            "ISO-8859-1";
    final static int NOTICIAS_COMPROBAR_CADA_HORAS =
            24;

    static final int BD_GENERICA_VERSION =
            7;
    static final String ED_BUSINESS_FIELDS_PLANTILLA = "ed_business_fields.txt";
    /**
     * BD_MAX is a compile-time constant, so this forward reference resolves to 120 and not to 0.
     */
    static final int MAX_HISTORIAL =
            Config.BD_MAX;
    /**
     * Mutable and shared by all code, unlike the final constants around it.
     */
    static int pid_cont = 0;
    final static int BD_MAX = 120;
    final static int CLIENTE_WEB_ANCHO_FRANJA_LATERAL = 33;
    final static int CLIENTES_MAX =
            2;

}
