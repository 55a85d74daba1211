/*
 * Builds the HTML for a screen that browses device storage to pick a folder or a file, and creates
 * folders on request. pantalla_explorador_archivos reads request values through cli.g.valor and
 * merges them into the instance fields, so a blank value keeps the one from an earlier call. It
 * then resolves and lists the current directory and emits rows whose onClick sends peticion
 * strings made of key ".==." value pairs joined by ".XXUIUXX.". A folder-creation reply (origen
 * input, variable Dir_crear) goes to carpeta_crear first, and an alert returned there replaces the
 * whole screen.
 */
package com.selvaria.easy_database;

import java.io.File;
import java.util.ArrayList;

public class Dir_explorer {

    /**
     * Only reset by ini and printed in the debug trace, with no effect on the listing.
     */
    String filtro;
    /**
     * Extension a file must have to be listed; empty accepts any extension that has an icon (csv
     * or sqlite).
     */
    String archivo_tipo;
    /**
     * Directory being shown; empty or "/" is replaced by the shared internal storage path before
     * listing.
     */
    String path;
    /**
     * Request name sent when a folder or file is chosen; when empty, the button that picks the
     * current folder is not drawn.
     */
    String peticion_sig;

    //Nombre de la variable que se usará para almacenar el directorio seleccionado
    String variable;

    //Si está a true, se mostrará el botón de 'nueva carpeta'
    boolean boton_crear_carpeta;

    //Si está a true, se mostrarán también los archivos junto con las carpetas
    boolean archivos_ver;

    Dir_explorer() {

        //Rellenar las variables con su valor inicial
        ini();
    }

    /**
     * Defaults: any file type, folders only, create-folder button on, and an empty path that later
     * resolves to shared internal storage.
     */
    void ini() {
        this.archivo_tipo="";
        this.archivos_ver=false;
        this.boton_crear_carpeta=true;
        this.filtro="";
        this.path="";
        this.peticion_sig="";
        this.variable="";
    }

    //Escapa un texto para insertarlo dentro de una cadena JavaScript contenida en un atributo HTML
    private static String js_texto(String s) {
        String texto=String.valueOf(s);
        StringBuilder sb=new StringBuilder(texto.length());
        for (char c : texto.toCharArray()) {
            // Control chars below 0x20 and U+2028/U+2029 are escaped too, because they would end a
            // JS string literal.
            if (c=='\\' || c=='"' || c=='\'' || c=='<' || c=='>' || c=='&' || c<0x20 || c=='\u2028' || c=='\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    //Escapa un texto para mostrarlo como texto plano dentro del HTML
    private static String html_texto(String s) {
        // Null also becomes "null" here; e.g. a<b & c becomes a&lt;b &amp; c, safe to place as
        // element text or in a quoted attribute.
        String texto=String.valueOf(s);
        StringBuilder sb=new StringBuilder(texto.length());
        for (char c : texto.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns "" when nothing was done or the folder exists afterwards, otherwise the HTML of an
     * alert dialog that the caller shows instead of the screen.
     */
    String carpeta_crear(P p, String carpeta) {
        p.donde("Dir_explorer (carpeta_crear)");
        String html="";

        Cli cli=Ser.cli[p.pd.cid];

        D.debug(p.ci(), "#dir1 #je2", "Carpeta: " + carpeta + ". Path: "+this.path);

        // An empty name does nothing and returns "".
        if (!carpeta.equals("")) {

            boolean error=false;
            // The name is joined to the current path with a "/" separator, e.g. path /x/docs and
            // name nuevo give /x/docs/nuevo.
            File dir=new File(this.path+"/"+carpeta);

            //Si no existe ya...
            if (!dir.exists()) {
                //Intentar crearlo
                error=!dir.mkdir();
            }

            if (!error) {
                D.debug(p.ci(), "#dir1", "Carpeta creada: " + carpeta);
            } else {
                D.debug(p.ci(), "#dir1", "Carpeta NO creada: " + carpeta);
                html=cli.g.dialogo_alerta(p.c(), cli.g.lg(p.c(), "atencion"), cli.g.lg(p.c(), "error"));
            }

        }

        return html;

    }
    /**
     * Always returns HTML: an alert when folder creation failed, the full screen otherwise, or, if
     * an exception is thrown, whatever had been built when it was thrown.
     */
    String pantalla_explorador_archivos(P p) {
        p.donde("Dir_explorer (pantalla_explorador_archivos)");
        String html="";

        Cli cli=Ser.cli[p.pd.cid];
        cli.pantalla_actual="Explorador de archivos";

        //Reseteamos las variables con sus valores iniciales
        if (cli.g.valor(p.c(), "reset").equals("true")) {
            ini();
        }

        String origen=cli.g.valor(p.c(), "origen");
        String variable=cli.g.valor(p.c(), "variable");
        String valor=cli.g.valor(p.c(), "valor");

        D.debug(p.ci(), "#bd_carpetas1 #tabla_ajustes", "Origen: " + origen + ". Variable: " + variable + ". Valor: " + valor);

        String error="";
        if (!variable.equals("")) {

            // Only the Dir_crear variable is handled here, as the reply of the create-folder
            // dialog built further down.
            if (origen.equals("input")) {

                switch (variable) {

                    case "Dir_crear": error=carpeta_crear(p.c(), valor); break;
                }
            }

            // A variable that arrives without an origen is stored so that later Escoger carpeta
            // and Escoger archivo requests send it back.
            if (origen.equals("") && !variable.equals("")) {
                //Guardar el nombre de la variable para llamarla más adelante
                this.variable=variable;
            }

        }

        // A failed folder creation returns only the alert, and the listing is skipped.
        if (!error.equals("")) return error;

        //Titulo principal de la pantalla
        String titulo=cli.g.valor(p.c(), "titulo");

        //Tipo de archivo que hay que buscar. Si está en blanco, se usará el que ya había.
        String archivo_tipo=cli.g.valor(p.c(), "archivo_tipo");
        if (!archivo_tipo.equals("")) this.archivo_tipo=archivo_tipo;

        String operacion=cli.g.valor(p.c(), "operacion");
        // The operation is stored on the client's shared operaciones object, not on this instance.
        if (!operacion.equals("")) cli.operaciones.operacion=operacion;

        //Si esta a true mostrar los archivos junto con las carpetas.
        String archivos_ver=cli.g.valor(p.c(), "archivos_ver");
        // This flag is only ever turned on here; it goes back to false only through ini.
        if (archivos_ver.equals("true")) this.archivos_ver=true;

        //Si esta a false, no se mostrará el botón crear nueva carpeta.
        String boton_crear_carpeta=cli.g.valor(p.c(), "carpeta_crear");
        // Only ever turned off here or at the private internal storage root; it goes back to true
        // only through ini.
        if (boton_crear_carpeta.equals("false")) this.boton_crear_carpeta=false;

        //Path/directorio desde el que se mostrarán las carpetas/archivos
        String path=cli.g.valor(p.c(), "path");
        if (!path.equals("")) this.path=path;

        //Petición que se enviará al seleccionar un archivo o carpeta
        String peticion_sig=cli.g.valor(p.c(), "peticion_sig");
        if (!peticion_sig.equals("")) this.peticion_sig=peticion_sig;

        D.debug(p.ci(), "#dir111", "<u>ENTRANDO</u>. <b>Archivo tipo:</b> "+this.archivo_tipo+". <b>Filtro:</b> "+this.filtro+". <b>Path:</b> "+this.path+". <b>Petición sig:</b> "+this.peticion_sig+". <b>Variable:</b> "+this.variable+". <b>Operación:</b> "+cli.operaciones.operacion+". <b>Botón crear nueva carpeta:</b> "+this.boton_crear_carpeta+". <b>Archivos ver:</b> "+this.archivos_ver);

        //Si el path está vacio, usaremos la raiz
        if (this.path.equals("")) this.path="/";

        //Si el path es la raiz, usaremos el almacenamiento interno compartido
        if (this.path.equals("/")) {

            this.path=Device.almacenamiento_interno_compartido_path();
        }

        // The readable path shown to the user; it is recomputed if the fallback below changes
        // this.path.
        String path_humanizado=cli.archivos.path_humanizar(p.c(), this.path);

        D.debug(p.ci(), "#aqui", "<b>Path actual:</b> "+this.path+". <b>Path humanizado:</b> "+path_humanizado);

        File file=null;

        try {

            String donde=p.donde;

            // Green button action that picks the current folder: sends peticion_sig with evento
            // *Escoger carpeta, the stored variable and this.path as valor; it must be rebuilt
            // whenever this.path changes.
            String on_click="onClick='peticion(\""+js_texto(this.peticion_sig)+".XXUIUXX.evento.==.*Escoger carpeta.XXUIUXX.variable.==." +
            js_texto(this.variable)+".XXUIUXX.valor.==."+js_texto(this.path)+".XXUIUXX.donde.==."+p.donde+"\")'";

            D.debug(p.ci(), "#hola0", "<b>Petición siguiente:</b> " + this.peticion_sig);

            // padre_ir is called by the back row and asks this same screen to navigate to the
            // parent path it is given.
            html="<script id='javascript_local'>\n" +
                 "function inicio() {\n" +
                 "\thtml_cargado(0, '"+p.donde+"');\n"+
                 "}\n\n\n"+
                 "function padre_ir(path) {\n"+
                 "\tpeticion('Pantalla explorador de archivos.XXUIUXX.evento.==.*Pulsación botón '+path+'.XXUIUXX.path.==.'+path+'.XXUIUXX.donde.==."+p.donde+"');\n"+
                 "}\n\n\n"+
                 "</script>\n\n\n"+
                 cli.pant.cab(p.c(), titulo, false)+
                 "<br><table width='96%' cellpading=0 cellspacing=0><tr><td>";

            file=new File(this.path);

            //Contenido del directorio actual. Si no se puede leer, se vuelve al almacenamiento interno compartido
            File[] files=file.listFiles();

            // listFiles gives null when the path is not a readable directory; the screen then
            // falls back to shared internal storage, updating the path, its readable form and the
            // pick button. If that fails too, files stays null and no rows are listed.
            if (files==null) {
                this.path=Device.almacenamiento_interno_compartido_path();
                file=new File(this.path);
                files=file.listFiles();
                path_humanizado=cli.archivos.path_humanizar(p.c(), this.path);
                on_click="onClick='peticion(\""+js_texto(this.peticion_sig)+".XXUIUXX.evento.==.*Escoger carpeta.XXUIUXX.variable.==." +
                js_texto(this.variable)+".XXUIUXX.valor.==."+js_texto(this.path)+".XXUIUXX.donde.==."+p.donde+"\")'";
            }

            String escritura="false";

            D.debug(p.ci(), "#dir11", "<b>Operación:</b> "+cli.operaciones.operacion+". <b>Path:</b> "+this.path+". <b>Botón crear carpeta:</b> "+this.boton_crear_carpeta+". <b>Mostrar archivos:</b> "+this.archivos_ver+". <b>Escritura:</b> "+escritura+". <b>Modo</b> (vacio o avanzado): "+cli.g.memo("Dir_explorer_modo"));

            //Se usa para almacenar los botones de acceso directo (memoria interna, tarjeta sd. etc.)
            ArrayList<String> square_buttons_content=new ArrayList<String>();

            // At the private internal storage root no folder can be created, and the flag stays
            // off for later calls until a reset.
            if (this.path.equals(Device.almacenamiento_interno_privado_path())) this.boton_crear_carpeta=false;

            // Shortcut to shared internal storage, offered only while browsing outside it.
            if (!this.path.startsWith(Device.almacenamiento_interno_compartido_path())) {

                    square_buttons_content.add("<td class='boton b_azul' onClick='peticion(\"Pantalla explorador de archivos.XXUIUXX.evento.==.*"+
                                    "Pulsación botón TARJETA SD.XXUIUXX.path.==." +
                                    Device.almacenamiento_interno_compartido_path()+".XXUIUXX.donde.==."+p.donde+"\")'>"+
                                    "<table align='center' width='100%'>"+
                                    "<tr><td style='vertical-align: middle;width:1.5em'><img src='graficos/chip.png' style='width:1.4em'></td>"+
                                    "<td class='b_interior_bl'>"+
                                    cli.g.lg(p.c(), "Almacenamiento_interno")+"</td></tr></table></td>");
            }

            // SD card shortcut, offered only when an SD path is known (non-empty) and the current
            // path is outside it.
            if ( !Device.almacenamiento_tarjeta_SD_path(p.c()).equals("") && !this.path.startsWith( Device.almacenamiento_tarjeta_SD_path(p.c()) ) ) {

                //Botón de acceso directo a la tarjeta SD
                square_buttons_content.add("<td class='boton b_azul' onClick='peticion(\"Pantalla explorador de archivos.XXUIUXX.evento.==.*"+
                        "Pulsación botón TARJETA SD.XXUIUXX.path.==."+
                        (this.boton_crear_carpeta ?
                        Device.almacenamiento_tarjeta_SD_path(p.c()) :
                        Device.almacenamiento_tarjeta_SD_path(p.c()))+".XXUIUXX.donde.==."+p.donde+"\")'>"+
                        "<table align='center' width='100%'>"+
                        "<tr><td style='vertical-align:middle; width:1.7em'><img src='graficos/micro_sd_bl.png' style='width:1.7em'></td>"+
                        "<td class='b_interior_bl'>"+
                        cli.g.lg(p.c(), "tarjeta_sd")+"</td></tr></table></td>");
            }

            //Instertar los botones de acceso directo (mem. interna, tarjeta sd, etc.)
            html=html+cli.g.tabla_html_botones(p.c(), 0, square_buttons_content, 2, 5.0, "Botones acceso directo")+
                 "<hr>";

            //Si no se están mostrando los archivos
            if (!this.archivos_ver && !on_click.equals("")) {

                //Cabecera con el actual directorio seleccionado
                html=html+"<table style='max-width:90%;' align='center'>" +
                        "<tr>";

                // In folder-only mode the current folder itself is the choice, so it gets a pick
                // button when a next request is set.
                if (!this.peticion_sig.equals("") ) {
                    html=html+"<td class='boton b_verde' "+on_click+">"+
                            "<table align='center' width='100%'>" +
                            "<tr><td style='width:1.6em'><img src='graficos/mano_bl.png' style='width:1.6em'></td>" +
                            "<td class='b_interior_bl'>"+
                            html_texto(path_humanizado)+"</td></tr></table></td>";
                }



                html=html+"</tr></table>";
            }

            // Only feeds the debug line; "NULL" marks a directory that could not be listed.
            String number_files=(files!=null ? files.length+"":"NULL");

            //Mostrar las carpetas contenidas en 'files'

            D.debug(p.ci(), "", "<b>Mostrando la carpeta:</b> "+this.path+". <b>Archivos:</b> "+number_files);

            File[] files_sorted=cli.archivos.files_ordenar(files);

            html=html+"<br><table align='center' style='max-width:95%;table-layout:fixed;word-wrap:break-word;' width='100%'><tr><td valing='top'>"+cli.g.lg(p.c(), "directorio")+": <b>"+html_texto(path_humanizado)+"</b></td>";

            // The create button opens a text-input dialog with this screen as its next request and
            // Dir_crear as its variable, the pair that the top of this method sends to
            // carpeta_crear when origen is input.
            html=html+(this.boton_crear_carpeta ?
                       "<td valign='middle' style='width:2.5em' onClick='peticion(\"Dialogo input textarea mostrar.XXUIUXX.evento.==.*"+
                       "Pulsación botón CARPETA CREAR.XXUIUXX.peticion_sig.==."+"Pantalla explorador de archivos"+".XXUIUXX.presentador.==."+
                       cli.g.lg(p.c(), "directorio")+".XXUIUXX.variable.==.Dir_crear"+".XXUIUXX.donde.==."+p.donde+"\")'>&nbsp;"+
                       "<img class='boton b_azul' src='graficos/carpeta_crear.png' style='width:1.4em;padding:0.6em'>"+
                       "&nbsp;</td>" : "")+
                       "</tr></table>"+
                       "<table align='center' width='100%'>";

            // The back row is hidden at each storage root, so the user cannot climb above the
            // shared, private or SD storage roots.
            boolean mostrar_carpeta_atras=true;

            //Ocultar el botón de carpeta atrás si esta en la raiz de almacenamiento interno privado
            if (this.path.equals(Device.almacenamiento_interno_privado_path())) mostrar_carpeta_atras=false;

            //Ocultar el botón atrás si esta en la raiz de almacenamiento interno compartido
            if (this.path.equals(Device.almacenamiento_interno_compartido_path())) mostrar_carpeta_atras=false;

            //Ocultar el botón atrás si esta en la raiz de la tarjeta SD
            if (this.path.equals(Device.almacenamiento_tarjeta_SD_path(p.c()))) mostrar_carpeta_atras=false;

            //Ocultar si se puede crear carpeta y aun así se está en el directorio autorizado
            if (this.boton_crear_carpeta && this.path.equals(Device.almacenamiento_tarjeta_SD_path(p.c())+"/Android/data/com.selvaria.easy_database")) {
                // With folder creation on, the app's own folder on the SD card is also treated as
                // a root.
                mostrar_carpeta_atras=false;
            }

            if (mostrar_carpeta_atras) {

                // file is the listed directory, after any fallback, so the back row points at the
                // parent of what is shown.
                html=html+"<tr><td class='boton_dir b_azul' onClick='padre_ir(\""+js_texto(file.getParent())+"\")'>"+
                          "<table align='center' width='100%'>"+
                          "<tr>"+
                          "<td style='vertical-align: middle;width:2.5em' align='center'><img src='graficos/dir_up.png' style='width:1.2em'></td>"+
                          "<td class='b_interior_bl'>" +
                          html_texto(cli.archivos.path_humanizar(p.c(),file.getParent()))+"</td></tr>"+
                          "</table></td></tr>";
            }

            //Mostrar las carpetas y archivos del directorio
            if (files_sorted!=null) {

                for (int n=0; n<files_sorted.length; n++) {

                    File carpeta_actual=files_sorted[n];

                    //Archivos y carpetas visibles
                    boolean entrar=true;
                    String motivo="";
                    //Carpetas/archivos ocultas
                    if (carpeta_actual.isHidden() ) {

                        entrar=false;
                        motivo="Es oculto";
                    }

                    //No se muestran todos los archivos
                    if ( !carpeta_actual.isDirectory() && !this.archivos_ver) {

                        entrar=false;
                        motivo="Es un archivo y no hay que mostrar los archivos";

                    }

                    if (entrar) {
                        D.debug(p.ci(), "#dir", "ENTRAR SI. <b>File parent:</b> "+carpeta_actual.getParent().toString()+". <font color=#13B013><b>Archivo:</b> "+carpeta_actual.getPath().toString()+"</font>. <b>file.isHidden():</b> "+carpeta_actual.isHidden()+". <b>file.isDirectory():</b> "+carpeta_actual.isDirectory()+". <b>file.canWrite():</b> "+carpeta_actual.canWrite()+". <b>Escritura:</b> "+escritura+". <b>Entrar:</b> <font color=#13B013>"+entrar+"</font>. <b>Motivo:</b> "+motivo);

                        //Es un archivo
                        if ( !carpeta_actual.isDirectory() ) {

                            String archivo_nombre=carpeta_actual.getName();

                            String archivo_ext=cli.archivos.archivo_get_tipo(carpeta_actual.getAbsolutePath());

                            //Si se definió un tipo y no coincide con este, no se mostrará
                            boolean imagen=this.archivo_tipo.equals("") || archivo_ext.equals(this.archivo_tipo);
                            String archivo="";

                           switch (archivo_ext) {

                                case "csv":
                                    archivo="csv.png";
                                    break;

                                case "sqlite":
                                    archivo="db.png";
                                    break;

                                // Extensions without an icon are never listed, whatever
                                // archivo_tipo says.
                                default:
                                    archivo="";
                                    imagen=false;
                                    break;
                            }

                            if (imagen) {

                                    // Choosing a file sends peticion_sig with evento *Escoger
                                    // archivo, the stored variable and the file's absolute path as
                                    // valor.
                                    html=html+"<tr><td class='boton_dir b_verde' onClick='peticion(\""+ js_texto(this.peticion_sig)+
                                            ".XXUIUXX.evento.==.*Escoger archivo.XXUIUXX.variable.==."+js_texto(this.variable)+
                                            ".XXUIUXX.valor.==."+js_texto(carpeta_actual.getAbsolutePath())+".XXUIUXX.donde.==."+p.donde+"\")'>"+
                                            "<table cellpadding=3 align='center' width='100%' style='table-layout:fixed;word-wrap:break-all;'>"+
                                            "<tr>" +
                                            "<td align='center' style='vertical-align: middle;' width='10%'><img src='graficos/"+archivo+"' style='width:1.4em'></td>"+
                                            "<td class='b_interior_bl_left' width='70%'>" +
                                            html_texto(archivo_nombre)+"</td>" +
                                            "<td class='b_interior_bl_left' width='20%'><font style='color:yellow;font-size:80%'>"+
                                            cli.g.tamano(p.c(), carpeta_actual.length())+"</font></td></tr></table></td></tr>";
                            }

                        } else {

                            //Crear la fila con los datos de la carpeta.
                            html=html+"<tr><td class='boton_dir b_dir' onClick='peticion(\""+
                                       "Pantalla explorador de archivos.XXUIUXX.evento.==.*"+
                                       "Pulsación botón "+js_texto(carpeta_actual.getPath())+".XXUIUXX.path.==."+js_texto(carpeta_actual.getPath())+".XXUIUXX.donde.==."+p.donde+"\")'>"+
                                       "<table align='center' width='100%'>"+
                                       "<tr><td style='width:2em'>"+
                                       "<img src='graficos/carpeta_blanco.png' style='width:1.5em'></td>"+
                                       "<td class='b_interior_bl_left' width='100%'>" +
                                       html_texto(carpeta_actual.getName())+"</td></tr></table></td></tr>";
                        }


                    } else {
                        D.debug(p.ci(), "#dir", "ENTRAR NO. <b>File parent:</b> "+carpeta_actual.getParent().toString()+". <font color=red><b>File:</b> "+carpeta_actual.getPath().toString()+"</font>. <b>file.isHidden():</b> "+carpeta_actual.isHidden()+". <b>file.isDirectory():</b> "+carpeta_actual.isDirectory()+". <b>file.canWrite():</b> "+carpeta_actual.canWrite()+". <b>Escritura:</b> "+escritura+". <b>Entrar:</b> <font color=red>"+entrar+"</font>. <b>Motivo:</b> "+motivo);

                    }

                }

            }

            //Cerrar la tabla
            html=html+"</table></td></tr></table><br>";

        } catch (Exception e) {

            // Errors are logged and the method still returns the HTML built up to the failure
            // point.
            D.error_Exception(p.c(), e, false);
        }

        return html;
    }
}
