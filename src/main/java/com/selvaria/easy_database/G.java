/*
 * General helpers, most of them static, used by the screens of each client. They read request
 * variables packed as "name.==.value" pairs joined by ".XXUIUXX.", and they read and write string
 * settings (the memo) in one SharedPreferences file that every client shares. They build HTML and
 * JavaScript fragments for the web view, and escape text for JS strings, HTML and URLs. Other
 * groups do accent-insensitive search (GLOB patterns and highlighting), number parsing with
 * fallbacks, CSV separator detection, network checks and text-to-speech. Several methods read the
 * request in p.pd, the memo or the flags in Ser, so their result depends on that state at call
 * time.
 */
package com.selvaria.easy_database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

/**
 * Helpers generales de cada cliente (cli.g); los estáticos se usan también como G.x.
 */
public class G {

    /**
     * Archivo de preferencias donde se guardan los memo. Es el mismo que devuelve
     * PreferenceManager.getDefaultSharedPreferences(contexto).
     */
    public static final String MEMO_ARCHIVO = "com.selvaria.easy_database_preferences";

    // Vocales y letras con sus acentos: minúsculas y mayúsculas (LOWER de SQLite solo cambia ASCII)
    private static final String[][] ACENTOS_GLOB = {
            {"a", "[aáàâäÁÀÂÄ]"}, {"e", "[eéèêëÉÈÊË]"}, {"i", "[iíìîïÍÌÎÏ]"},
            {"o", "[oóòôöÓÒÔÖ]"}, {"u", "[uúùûüÚÙÛÜ]"}, {"n", "[nñÑ]"}, {"c", "[cçÇ]"}};

    /**
     * Pairs of an accented letter and its named HTML entity. acentos_html replaces left to right
     * and html_entities2 right to left, both in table order.
     */
    private static final String[][] ACENTOS_ENTIDADES = {
            {"á", "&aacute;"}, {"é", "&eacute;"}, {"í", "&iacute;"}, {"ó", "&oacute;"}, {"ú", "&uacute;"},
            {"Á", "&Aacute;"}, {"É", "&Eacute;"}, {"Í", "&Iacute;"}, {"Ó", "&Oacute;"}, {"Ú", "&Uacute;"},
            {"ñ", "&ntilde;"}, {"Ñ", "&Ntilde;"}, {"ü", "&uuml;"}, {"Ü", "&Uuml;"}, {"ç", "&ccedil;"}, {"Ç", "&Ccedil;"}};

    // Nombre de la última actividad externa lanzada ("" si ninguna)
    String activity_ultima = "";

    G() {
    }

    //------------------------------------------------------------------ VARIABLES DE LA PETICIÓN

    // Valor de una variable en un texto de pares "variable.==.valor" unidos por ".XXUIUXX."
    private static String valor_en(String texto, String variable) {
        // A null text gives "" just as a missing variable does, so callers cannot tell an absent
        // variable from an empty one.
        if (texto == null) return "";
        // The dots are escaped because split takes a regex. Pairs are checked in order and the
        // first exact name match wins, so a repeated name returns its first value.
        String[] pares = texto.split("\\.XXUIUXX\\.");
        for (String par : pares) {
            int i = par.indexOf(".==.");
            // The value is everything after the first ".==." (4 characters). So "x.==.a.==.b"
            // asked for "x" gives "a.==.b", and "id.==.7.XXUIUXX.valor.==.a" asked for "valor"
            // gives "a".
            if (i > -1 && par.substring(0, i).equals(variable)) return par.substring(i + 4);
        }
        return "";
    }

    /**
     * Looks the variable up in the variables of the current request, p.pd.variables.
     */
    static String valor(P p, String variable) {
        p.donde("G (valor)");
        return valor_en(p.pd.variables, variable);
    }

    /**
     * Same lookup on a text the caller passes; note that the argument order is the reverse of
     * valor_en.
     */
    String valor2(String variable, String texto) {
        return valor_en(texto, variable);
    }

    /**
     * Spaces are trimmed before parsing, so "12 " gives 12. A missing or non-numeric variable
     * arrives as "" or bad text and returns defecto.
     */
    int valor_int(P p, String variable, int defecto) {
        p.donde("G (valor_int)");
        try {
            return Integer.parseInt(valor(p.c(), variable).trim());
        } catch (NumberFormatException e) {
            return defecto;
        }
    }

    float valor_float(P p, String variable, float defecto) {
        p.donde("G (valor_float)");
        try {
            // A decimal comma is accepted: "3,5" becomes 3.5f. An absent variable gives "", which
            // fails to parse and returns defecto.
            return Float.parseFloat(valor(p.c(), variable).trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return defecto;
        }
    }

    // Guarda en memo el valor que trae la petición. La variable es "id" o, si no viene, el nombre de
    // la petición ("Dispositivo alias" -> "dispositivo_alias").
    String valor_guardar(P p) {
        p.donde("G (valor_guardar)");
        String variable = valor(p.c(), "id");
        if (variable.equals("")) variable = p.pd.peticion.toLowerCase().replace(" ", "_");
        String dato = valor(p.c(), "valor");
        memo_in(variable, dato);
        D.debug(p.ci(), "#memo", "<b>Guardar valor</b>. <b>Variable:</b> " + variable + ". <b>Valor:</b> " + dato);
        // The reply is a script command prefixed with "JS: " rather than HTML. It calls ocupado
        // with the current donde.
        return "JS: ocupado('', 0, '" + p.donde + "')";
    }

    void memo_valor_guardar(P p) {
        p.donde("G (memo_valor_guardar)");
        String variable = valor(p.c(), "id");
        String dato = valor(p.c(), "valor");
        D.debug(p.ci(), "#memo", "<b>Variable:</b> " + variable + ". <b>Valor:</b> " + dato);
        // Unlike valor_guardar, an empty id stores nothing and the value is dropped.
        if (!variable.equals("")) memo_in(variable, dato);
    }

    // Texto "a=1&&b=2" a tabla; los valores van codificados con url_codificar
    static Hashtable<String, String> entradas(P p, String texto) {
        p.donde("G (entradas)");
        Hashtable<String, String> tabla = new Hashtable<String, String>();
        if (texto == null) return tabla;
        // Entries are split on "&&". An entry with no "=", or starting with "=" (i == 0), is
        // skipped. Only the value is URL-decoded, and a repeated key overwrites the earlier one.
        // Example: "a=1&&b=x%20y" gives {a:"1", b:"x y"}.
        for (String entrada : texto.split("&&")) {
            int i = entrada.indexOf("=");
            if (i > 0) tabla.put(entrada.substring(0, i), url_decodificar(entrada.substring(i + 1)));
        }
        return tabla;
    }

    static String entrada_get(Hashtable<String, String> tabla, String variable) {
        String dato = tabla.get(variable);
        // Turns a missing key into "" so callers can compare without null checks.
        if (dato == null) return "";
        return dato;
    }

    static String var_humanizar(P p, String variables) {
        p.donde("G (var_humanizar)");
        if (variables == null) return "";
        StringBuilder sb = new StringBuilder();
        // Each pair becomes "<b>name:</b> value" on its own line. A part without ".==." is copied
        // unchanged.
        for (String par : variables.split("\\.XXUIUXX\\.")) {
            int i = par.indexOf(".==.");
            if (i > -1) sb.append("<b>").append(par.substring(0, i)).append(":</b> ").append(par.substring(i + 4)).append("\n");
            else sb.append(par).append("\n");
        }
        return sb.toString();
    }

    static String variables_debug(P p) {
        return D.variables_debug(p.c());
    }

    //------------------------------------------------------------------ MEMO (preferencias)

    private static SharedPreferences memo_preferencias() {
        // Every memo helper goes through this one private file, so all clients read and write the
        // same settings.
        return A.aaa.getSharedPreferences(MEMO_ARCHIVO, Context.MODE_PRIVATE);
    }

    static String memo(String variable) {
        return memo(variable, "");
    }

    static String memo(String variable, String defecto) {
        return memo_preferencias().getString(variable, defecto);
    }

    static void memo_in(String variable, String valor) {
        // commit() writes to disk before returning, unlike apply(), so the value is stored by the
        // time the caller goes on.
        memo_preferencias().edit().putString(variable, valor).commit();
    }

    int memo_int(String variable, String defecto) {
        String dato = memo(variable, defecto);
        // A blank stored value falls back to defecto. A value that still fails to parse gives 0,
        // not defecto: a memo holding "abc" returns 0.
        if (dato.trim().equals("")) dato = defecto;
        try {
            return Integer.parseInt(dato.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    double memo_double(String variable, String defecto) {
        String dato = memo(variable, defecto);
        if (dato.trim().equals("")) dato = defecto;
        try {
            // Same fallback as memo_int, and a decimal comma is accepted: "2,5" gives 2.5.
            return Double.parseDouble(dato.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void memo_incr(String variable) {
        int n = 0;
        try {
            // A missing or non-numeric counter restarts from 0, so it is stored as "1".
            n = Integer.parseInt(memo(variable, "0").trim());
        } catch (NumberFormatException e) {
        }
        memo_in(variable, "" + (n + 1));
    }

    void memo_mas_1(String variable) {
        memo_incr(variable);
    }

    //------------------------------------------------------------------ TEXTOS

    // No hay tabla de textos: la clave es el texto, con los "_" como espacios
    static String lg(P p, String clave) {
        p.donde("G (lg)");
        if (clave == null) return "";
        // "Internet_no_hay" becomes "Internet no hay".
        return clave.replace("_", " ");
    }

    void idioma_ingles(P p, String aplicar, boolean recargar) {
        p.donde("G (idioma_ingles)");
        try {
            if (aplicar.equals("true")) {
                // Ser.ingles forces English; otherwise the device language is used. This runs only
                // when aplicar is exactly "true", while the reload flag below is set whenever
                // recargar is true.
                Locale locale = Ser.ingles ? Locale.ENGLISH : new Locale(Device.idioma_dispositivo());
                Configuration config = A.aaa.getResources().getConfiguration();
                config.setLocale(locale);
                A.aaa.getResources().updateConfiguration(config, A.aaa.getResources().getDisplayMetrics());
                D.debug(p.ci(), "#idi", "<b>Idioma:</b> " + locale + ". <b>Recargar:</b> " + recargar);
            }
            if (recargar) Ser.webview_recargar = true;
        } catch (Exception e) {
            // Errors are reported through D.error_Exception and not rethrown, so the caller always
            // continues.
            D.error_Exception(p.c(), e, false);
        }
    }

    static String copia_palabra() {
        return Ser.ingles ? "copy" : "copia";
    }

    String app_nombre() {
        return A.aaa.getApplicationInfo().loadLabel(A.aaa.getPackageManager()).toString();
    }

    String tf_sino(Object dato) {
        // String.valueOf turns null into "null", so only the text "true" (or Boolean.TRUE) gives
        // the "Sí" entity; everything else gives "No".
        return String.valueOf(dato).equals("true") ? "S&iacute;" : "No";
    }

    String titulo(String texto) {
        return "<font color='#ffbc5e'>" + texto + "</font>: ";
    }

    //------------------------------------------------------------------ DIÁLOGOS Y HTML

    static String alerta(P p, String titulo, String texto) {
        p.donde("G (alerta)");
        // The "ALERTA:" prefix marks the reply as an alert instead of a page.
        return "ALERTA:<b>" + titulo + "</b><br><br>" + texto;
    }

    String dialogo_alerta(P p, String titulo, String texto) {
        return alerta(p.c(), titulo, texto);
    }

    String dialogo_informacion(P p, String titulo, String texto) {
        p.donde("G (dialogo_informacion)");
        return "INFO: " + titulo + "<br><br>" + texto;
    }

    static void mensaje_corto(P p, String texto) {
        Device.mensaje_corto(p.c(), texto);
    }

    static String ayuda_popup(P p, String clave, boolean cerrable) {
        // The shown text is the key with underscores as spaces, and veces 0 means no limit on how
        // often it is shown.
        return ayuda_popup(p.c(), clave, lg(p.c(), clave), 0L, cerrable);
    }

    // Ayuda con id = clave. La X (ayuda_off_quitar) la oculta y guarda memo clave = "off".
    // veces > 0: se muestra como mucho ese número de veces.
    static String ayuda_popup(P p, String clave, String texto, long veces, boolean cerrable) {
        p.donde("G (ayuda_popup)");
        // A help the user closed with the X (memo "off") is never built again.
        if (memo(clave).equals("off")) return "";
        // The count is kept in memo key clave + "_veces" and incremented each time the HTML is
        // returned. With veces = 3, the first three calls show the help and the fourth returns "".
        if (veces > 0) {
            String contador = clave + "_veces";
            int vistas = 0;
            try {
                vistas = Integer.parseInt(memo(contador, "0").trim());
            } catch (NumberFormatException e) {
            }
            if (vistas >= veces) return "";
            memo_incr(contador);
        }
        String cerrar = "";
        if (cerrable) {
            cerrar = "<td valign='top' align='right' style='width:1.6em;cursor:pointer' onClick='ayuda_off_quitar(\"" + clave + "\")'>" +
                    "<img src='graficos/delete_rojo.png' style='width:1.3em'></td>";
        }
        // The table id is the key, which lets ayuda_off_quitar find the element to hide.
        return "<table id='" + clave + "' align='center' width='90%' class='roundedTable'><tr>" +
                "<td valign='top' style='width:2em'><img src='graficos/help2.png' style='width:1.6em'></td>" +
                "<td>" + texto + "</td>" + cerrar + "</tr></table>\n";
    }

    static int tabla_columnas(P p) {
        p.donde("G (tabla_columnas)");
        // Two columns in portrait; three for any other orientation value.
        if (Device.pantalla_orientacion(p.c()).equals("vertical")) return 2;
        return 3;
    }

    static String pantalla_orientacion(P p) {
        return Device.pantalla_orientacion(p.c());
    }

    String ancho_maximo(P p) {
        p.donde("G (ancho_maximo)");
        // Only a web client on a desktop browser is narrowed. With a side strip of 10, the result
        // is 100 - 20 - 4 = "76".
        if (p.pd.cliente.equals("Cliente web") && p.pd.esNavegadorMovil.equals("false")) {
            return "" + (100 - Cli.cliente_web_ancho_franja_lateral * 2 - 4);
        }
        return "100";
    }

    // Tabla de botones: ancho en % (0 = todo), celdas <td> ya hechas, columnas, espacio entre celdas
    static String tabla_html_botones(P p, int ancho, ArrayList<String> botones, int columnas, double espacio, String titulo) {
        p.donde("G (tabla_html_botones)");
        // Forcing at least one column keeps i % columnas from dividing by zero.
        if (columnas < 1) columnas = 1;
        StringBuilder html = new StringBuilder();
        html.append("\n<!-- ").append(titulo).append(" -->\n");
        html.append("<table align='center' cellspacing='").append(Math.round(espacio)).append("' style='table-layout:fixed' width='")
                .append(ancho > 0 ? ancho : 100).append("%'>\n<tr>");
        for (int i = 0; i < botones.size(); i++) {
            // A new row starts before every columnas-th cell. With 5 buttons and 3 columns, the
            // rows hold cells 0-2 and 3-4.
            if (i > 0 && i % columnas == 0) html.append("</tr>\n<tr>");
            html.append(botones.get(i));
        }
        // The last row is padded with empty cells so it matches the others: 5 % 3 = 2, so one
        // empty cell is added. A single row with fewer buttons than columns is left unpadded.
        if (botones.size() > columnas && botones.size() % columnas != 0) {
            for (int i = botones.size() % columnas; i < columnas; i++) html.append("<td></td>");
        }
        html.append("</tr>\n</table>\n");
        return html.toString();
    }

    String boton_flotante_bds(P p) {
        p.donde("G (boton_flotante_bds)");
        // Shown only when the memo ui_boton_bds is "true"; the same rule uses
        // ui_boton_anadir_registro below.
        if (!memo("ui_boton_bds").equals("true")) return "";
        return "<div style='position:fixed;bottom:1em;left:1em;z-index:10;cursor:pointer' onClick='peticion(\"Pantalla BDs escoger" +
                ".XXUIUXX.evento.==.Pulsación botón FLOTANTE BDS" +
                ".XXUIUXX.donde.==." + p.donde + "\")'><img src='graficos/boton_bds.png' style='width:3.5em'></div>\n";
    }

    String boton_flotante_anadir_reg(P p, boolean tabla_actual) {
        p.donde("G (boton_flotante_anadir_reg)");
        if (!memo("ui_boton_anadir_registro").equals("true")) return "";
        return "<div style='position:fixed;bottom:1em;right:1em;z-index:10;cursor:pointer' onClick='peticion(\"Anadir registro" +
                ".XXUIUXX.evento.==.Pulsación botón FLOTANTE AÑADIR REGISTRO" +
                ".XXUIUXX.tabla_actual.==." + tabla_actual +
                ".XXUIUXX.donde.==." + p.donde + "\")'><img src='graficos/boton_anadir.png' style='width:3.5em'></div>\n";
    }

    String arriba(P p) {
        p.donde("G (arriba)");
        return "<div id='arriba' align='center' style='cursor:pointer' onClick='window.scrollTo(0,0)'>" + Ser.FLECHA_ARRIBA + "</div>";
    }

    String select_constructor(P p, Select_contructor_data datos) {
        p.donde("G (select_constructor)");
        StringBuilder opciones = new StringBuilder();
        // Each option's value and label are HTML-encoded, and the one equal to valor_actual gets
        // "selected".
        for (String v : datos.valores_posibles) {
            opciones.append("<option value='").append(html_entities(v)).append("'")
                    .append(v.equals(datos.valor_actual) ? " selected" : "").append(">")
                    .append(html_entities(v)).append("</option>");
        }
        // The chosen value is joined in by the browser at run time through "+this.value+" inside
        // the JS string of the request.
        return "<table align='center'><tr>" +
                (datos.icono.equals("") ? "" : "<td><img src='graficos/" + datos.icono + "' style='width:" + datos.icono_size + "em'></td>") +
                (datos.presentador.equals("") ? "" : "<td>" + datos.presentador + "</td>") +
                "<td><select id='" + datos.id + "' onChange='peticion(\"" + datos.peticion +
                ".XXUIUXX.evento.==.*Select " + datos.id +
                ".XXUIUXX.caso.==." + datos.caso +
                ".XXUIUXX.variable.==." + datos.id +
                ".XXUIUXX.valor.==.\"+this.value+\"" +
                ".XXUIUXX.donde.==." + p.donde + "\")'>" + opciones + "</select></td></tr></table>";
    }

    // Color de letra que contrasta con el fondo: negro sobre claro, blanco sobre oscuro
    static String color_invertir(P p, String color) {
        p.donde("G (color_invertir)");
        try {
            // Weighted luminance 0.299 R + 0.587 G + 0.114 B. "#FFFF00" gives 225.9, which is
            // above 128, so black. An unparseable color falls to the catch and also gives black.
            int c = Color.parseColor(color.trim());
            double luz = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
            return luz > 128 ? "#000000" : "#FFFFFF";
        } catch (Exception e) {
            return "#000000";
        }
    }

    static int letra_nu(double em) {
        double letra = 17;
        try {
            // The base size comes from the memo Webview_letra_size (default 17). Then em = 0.5
            // gives Math.round(8.5) = 9.
            letra = Double.parseDouble(memo("Webview_letra_size", "17").trim());
        } catch (NumberFormatException e) {
        }
        return (int) Math.round(em * letra);
    }

    static String letra(String tipo) {
        // "boton" gets half the base size; any other type gets the full size.
        if (tipo.equals("boton")) return "" + letra_nu(0.5);
        return "" + letra_nu(1);
    }

    void password_pedir(P p, String modo) {
        p.donde("G (password_pedir)");
        try {
            // Only when a password is stored in the memo "contra". The current request variables
            // are replaced by a password-screen request and dispatched through SO.peticion, so the
            // previous variables are overwritten.
            if (!memo("contra").equals("")) {
                D.debug(p.ci(), "#password", "<b>App protegida con contraseña</b>. <b>Modo:</b> " + modo);
                p.pd.variables = "peticion.==.Pantalla password" +
                        ".XXUIUXX.evento.==.*JAVA. Pedir contraseña" +
                        ".XXUIUXX.modo.==." + modo +
                        ".XXUIUXX.donde.==." + p.donde;
                new SO().peticion(p.c());
            }
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
    }

    // URL para el log, con la contraseña (usu_pass) tapada; null si es null
    static String url_sin_clave(String url) {
        // The value is cut at the next "&" or the end: "a=1&usu_pass=x&b=2" becomes
        // "a=1&usu_pass=***&b=2".
        return url == null ? null : url.replaceAll("usu_pass=[^&]*", "usu_pass=***");
    }

    // Cierra un flujo o socket sin avisar de errores; nada si es null
    static void cerrar(java.io.Closeable c) {
        if (c == null) return;
        // Only IOException is swallowed here.
        try { c.close(); } catch (java.io.IOException e) { }
    }

    //------------------------------------------------------------------ ESCAPAR TEXTOS

    // Para una cadena JS entre comillas simples o dobles, también dentro de un atributo HTML
    static String js(String s) {
        if (s == null) return "";
        // Backslashes are doubled first so the backslashes added after are not doubled again.
        // Quotes become \x27 and \x22, which hold no quote characters, so the result also fits
        // inside a quoted HTML attribute.
        return s.replace("\\", "\\\\").replace("'", "\\x27").replace("\"", "\\x22")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // Para parámetros de peticion("..."): el "#" viaja como xUUUx (SO.peticion lo repone)
    static String js_peticion(String s) {
        // "#" is replaced after the JS escaping, so the marker xUUUx itself is never escaped.
        return js(s).replace("#", "xUUUx");
    }

    String jsp(String s) {
        return js_peticion(s);
    }

    String jss(String s) {
        if (s == null) return "";
        // For single-quoted JS strings only; double quotes are left as they are.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    // Texto que se muestra como HTML dentro de una cadena JS o de un atributo
    static String js_string(String s) {
        if (s == null) return "";
        // CR is dropped before LF becomes <br>, so "\r\n" gives a single <br>. Quotes become HTML
        // entities, not backslash escapes.
        return s.replace("\r", "").replace("\n", "<br>").replace("'", "&#39;").replace("\"", "&quot;");
    }

    // Para una cadena JS entre comillas dobles, p.e. pantalla("...")
    String js_string2(String s) {
        if (s == null) return "";
        // For double-quoted strings only; single quotes stay unescaped.
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    String js_string3(String s) {
        return js_string2(s);
    }

    String html_entities(String s) {
        if (s == null) return "";
        // TextUtils.htmlEncode replaces <, >, &, ' and ".
        return TextUtils.htmlEncode(s);
    }

    String html_escape(String s) {
        return html_entities(s);
    }

    String html_debug(String s) {
        return html_entities(s);
    }

    String acentos_html(String s) {
        // Each accented letter in the table becomes its named entity: "año" becomes "a&ntilde;o".
        // Other characters are unchanged.
        for (String[] par : ACENTOS_ENTIDADES) s = s.replace(par[0], par[1]);
        return s;
    }

    // Quita las entidades de las letras acentuadas
    String html_entities2(String s) {
        if (s == null) return "";
        for (String[] par : ACENTOS_ENTIDADES) s = s.replace(par[1], par[0]);
        return s;
    }

    String stringToHTMLEntities(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Each char above 127 becomes a numeric reference of its UTF-16 value: "ñ" becomes
            // "&#241;".
            if (ch > 127) sb.append("&#").append((int) ch).append(";");
            else sb.append(ch);
        }
        return sb.toString();
    }

    static String url_codificar(String s) {
        try {
            // UTF-8 form encoding, so a space becomes "+". On any exception the input is returned
            // as it came.
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // Si el texto no está codificado (p.e. un "%" suelto) se devuelve tal cual
    static String url_decodificar(String s) {
        try {
            // Form decoding also turns "+" into a space.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    String url_encode(String s) {
        return url_codificar(s);
    }

    String url_decode(String s) {
        return url_decodificar(s);
    }

    String quitar_comillas(String s) {
        return s.replace("'", "").replace("\"", "");
    }

    //------------------------------------------------------------------ ACENTOS

    String acentos_quitar(String s) {
        if (s == null) return "";
        // NFD splits each accented letter into a base letter plus combining marks, and \p{M}
        // removes the marks: "Ñandú" becomes "Nandu".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    // Texto del registro para la columna "acentos": minúsculas, sin acentos y listo para '...'
    static String acentos(P p, String texto) {
        p.donde("G (acentos)");
        if (texto == null) return "";
        // Lower-cases, strips accents and doubles single quotes for a SQL literal: "Café d'Or"
        // becomes "cafe d''or".
        return Normalizer.normalize(texto.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").replace("'", "''");
    }

    // Palabra a patrón GLOB que no distingue acentos: "cafe" -> "[cçÇ][aáàâäÁÀÂÄ]f[eéèêëÉÈÊË]"
    String acentos_preparar(P p, String palabra) {
        p.donde("G (acentos_preparar)");
        StringBuilder sb = new StringBuilder();
        // Each character is lower-cased and reduced to its base letter. GLOB metacharacters * ? [
        // are wrapped in brackets so they match literally, and a base letter found in ACENTOS_GLOB
        // is replaced by its class. Other characters stay lower-cased as they are.
        String minusculas = palabra.toLowerCase();
        for (int i = 0; i < minusculas.length(); i++) {
            char ch = minusculas.charAt(i);
            String base = acentos_quitar("" + ch);
            String trozo = "" + ch;
            if (ch == '*' || ch == '?' || ch == '[') trozo = "[" + ch + "]";
            for (String[] par : ACENTOS_GLOB) {
                if (par[0].equals(base)) trozo = par[1];
            }
            sb.append(trozo);
        }
        return sb.toString();
    }

    // Resalta en color las palabras buscadas, sin distinguir mayúsculas ni acentos
    String cadena_resaltar(P p, String texto, String[] palabras, String color) {
        p.donde("G (cadena_resaltar)");
        if (texto == null) return "";
        if (palabras == null) return texto;
        // Matches are searched in an accent-free, lower-case copy, and the matching positions are
        // marked in the original text.
        String base = acentos_quitar(texto).toLowerCase();
        boolean[] marca = new boolean[texto.length()];
        for (String palabra : palabras) {
            String w = acentos_quitar(palabra.trim()).toLowerCase();
            if (w.equals("")) continue;
            int i = base.indexOf(w);
            while (i > -1) {
                for (int k = i; k < i + w.length() && k < marca.length; k++) marca[k] = true;
                // The search goes on after each match, so one word does not overlap itself.
                // Matches of different words can touch or overlap and then merge into one
                // highlighted run.
                i = base.indexOf(w, i + w.length());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < texto.length(); i++) {
            // An opening tag goes before the first char of each marked run and a closing tag after
            // the last. "Café" with the word "cafe" and color red becomes "<b><font
            // color=red>Café</font></b>".
            if (marca[i] && (i == 0 || !marca[i - 1])) sb.append("<b><font color=").append(color).append(">");
            sb.append(texto.charAt(i));
            if (marca[i] && (i == texto.length() - 1 || !marca[i + 1])) sb.append("</font></b>");
        }
        return sb.toString();
    }

    //------------------------------------------------------------------ CADENAS Y NÚMEROS

    int cadena_a_int(P p, String s) {
        p.donde("G (cadena_a_int)");
        try {
            // Any failure (null, blank, non-numeric, overflow) gives 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    long cadena_a_long(P p, String s) {
        p.donde("G (cadena_a_long)");
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean cadena_es_entero(String s) {
        if (s == null) return false;
        try {
            // No trim here: " 12" is not an integer, while "+12" and "-5" are.
            Long.parseLong(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static boolean cadena_es_real(String s) {
        if (s == null) return false;
        // Accepts "12", "-3.", ".5" and "+1.25"; rejects "1,5", "1e3" and "".
        return s.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    }

    boolean string_solo_numeros(String s) {
        return s.matches("\\d+");
    }

    static int cantidad_ocurrencias(P p, String texto, String buscar) {
        p.donde("G (cantidad_ocurrencias)");
        // An empty search text returns 0, because indexOf("") would match at every position.
        // Counts do not overlap: "aaaa" with "aa" gives 2.
        if (texto == null || buscar.equals("")) return 0;
        int n = 0;
        int i = texto.indexOf(buscar);
        while (i > -1) {
            n++;
            i = texto.indexOf(buscar, i + buscar.length());
        }
        return n;
    }

    // Real con el signo decimal escogido por el usuario (coma o punto)
    static String real_signo(String r) {
        // Both flags are applied in order. With the coma flag, "3.5" becomes "3,5"; if both flags
        // are set, the second step turns the commas back into dots.
        if (memo("coma_separador_decimal").equals("true")) r = r.replace(".", ",");
        if (memo("punto_separador_decimal").equals("true")) r = r.replace(",", ".");
        return r;
    }

    char separador_decimal(P p) {
        p.donde("G (separador_decimal)");
        // Comes from the default locale, not from the memo settings used by real_signo.
        return DecimalFormatSymbols.getInstance().getDecimalSeparator();
    }

    // Separador de una línea CSV: el más repetido fuera de comillas. Devuelve "separador&veces".
    static String separador(P p, String linea) {
        p.donde("G (separador)");
        // Each candidate is counted outside double quotes; each quote character toggles the quoted
        // state.
        char[] candidatos = {',', ';', '\t', '|'};
        char separador = ',';
        int max = 0;
        for (char s : candidatos) {
            int n = 0;
            boolean comillas = false;
            for (int i = 0; i < linea.length(); i++) {
                char ch = linea.charAt(i);
                if (ch == '"') comillas = !comillas;
                else if (ch == s && !comillas) n++;
            }
            // Only a strictly higher count replaces the current pick, so ties keep the earlier
            // candidate in the order , ; tab |. A line with none of them gives "," with count 0.
            if (n > max) {
                max = n;
                separador = s;
            }
        }
        D.debug(p.ci(), "#separador", "<b>Separador:</b> [" + separador + "]. <b>Veces:</b> " + max);
        // Example: the line a;b;"c,d" gives ";&2", since the comma sits inside quotes.
        return separador + "&" + max;
    }

    // Condición SQL del usuario; vacía es todo
    static String condi(P p, String condicion) {
        p.donde("G (condi)");
        // A null or blank condition becomes "(1)", which SQLite treats as true, so WHERE keeps
        // every row.
        if (condicion == null || condicion.trim().equals("")) return "(1)";
        return condicion;
    }

    String tamano(P p, long bytes) {
        p.donde("G (tamano)");
        // Uses the file helpers of the client at index p.pd.cid.
        return Ser.cli[p.pd.cid].archivos.bytes_2_GB(bytes);
    }

    int randInt(int min, int max) {
        // Both ends are inclusive: randInt(1, 6) is nextInt(6) + 1, giving 1 to 6.
        return new Random().nextInt(max - min + 1) + min;
    }

    String arraylist_2_string(ArrayList<String> lista) {
        StringBuilder sb = new StringBuilder();
        for (String s : lista) sb.append(s);
        return sb.toString();
    }

    ArrayList<String> arraylist_copy(ArrayList<String> lista) {
        return new ArrayList<String>(lista);
    }

    String ByteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two uppercase hex digits: {0x0A, 0xFF} gives "0AFF".
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    String json(JSONObject jso, String clave) {
        if (jso == null) return "";
        // A null object or a missing key both give "".
        return jso.optString(clave, "");
    }

    //------------------------------------------------------------------ DISPOSITIVO

    boolean internet_hay(P p, boolean avisar) {
        p.donde("G (internet_hay)");
        boolean hay = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) A.aaa.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo red = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, which counts as
            // no internet.
            hay = (red != null && red.isConnected());
            D.debug(p.ci(), "#internet", "<b>Hay internet:</b> " + hay);
            // The alert text is escaped with js because it is placed inside a single-quoted JS
            // call.
            if (!hay && avisar) AA.aa.jrun(p.c(), "dialogo_alerta_mostrar('" + js(lg(p.c(), "Internet_no_hay")) + "')");
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return hay;
    }

    boolean isGoogleDriveUri(Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority())
                || "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority());
    }

    String SQLite_version(P p) {
        p.donde("G (SQLite_version)");
        String version = "";
        try {
            // SQLiteDatabase.create(null) opens a temporary in-memory database, so the reported
            // version is that of the platform's SQLite library, without opening any user file.
            SQLiteDatabase db = SQLiteDatabase.create(null);
            Cursor cursor = db.rawQuery("SELECT sqlite_version()", null);
            if (cursor.moveToFirst()) version = cursor.getString(0);
            cursor.close();
            db.close();
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
        return version;
    }

    // Hablar (TextToSpeech) si el usuario lo tiene activado ("hablar") o si se fuerza
    private static void hablar(P p, String texto, boolean forzar) {
        // forzar speaks even when the memo "hablar" is not "true".
        if (forzar || memo("hablar").equals("true")) {
            D.debug(p.ci(), "#hablar", "<b>Decir:</b> " + texto);
            SpeechHelper.getInstance().say(p.c(), texto, A.aaa.getApplicationContext());
        }
    }

    static void decir(P p, String texto) {
        p.donde("G (decir)");
        // Empty text says nothing, and this static form never forces speech.
        if (!texto.equals("")) hablar(p.c(), texto, false);
    }

    void decir(P p, String texto, boolean forzar) {
        p.donde("G (decir)");
        if (!texto.equals("")) hablar(p.c(), texto, forzar);
    }

    // Arranca el TextToSpeech (y dice el texto si lo hay)
    void decir_iniciar(P p, String texto, boolean forzar) {
        p.donde("G (decir_iniciar)");
        try {
            // Unlike decir, an exception from speaking is caught and reported here.
            hablar(p.c(), texto, forzar);
        } catch (Exception e) {
            D.error_Exception(p.c(), e, false);
        }
    }
}
