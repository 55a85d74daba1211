package com.selvaria.easy_database;

import android.database.Cursor;

import java.util.ArrayList;

public class Tablas {
        String tabla1_campos="";
        String tabla2_campos="";
        String campos_datos_sql_crear="";
        String campos_pre_hay="";
        public ArrayList<String> tabla_campos_id = new ArrayList<>();
        public ArrayList<String> tabla_campos_pre = new ArrayList<>();
        public ArrayList<String> tabla_campos_tipo = new ArrayList<>();

        void control_botones_custom (P p, int tmp_bd_id) {
                p.donde("Tablas (control_botones_custom)");
                Cli cli = Ser.cli[p.pd.cid];
                try {
                        String SQL="SELECT * FROM busquedas";
                        Cursor c=Ser.bd.sql_res(p.c(), SQL,tmp_bd_id);
                        while (c.moveToNext()) {
                                boolean borrar=false;
                                if (!tabla_datos_existe_realmente(p.c(), tmp_bd_id,c.getString(c.getColumnIndex("tablas")))) borrar=true;
                                if (!borrar) {
                                        if (!c.getString(c.getColumnIndex("campos")).equals("")) {
                                                String [] temp_campos=c.getString(c.getColumnIndex("campos")).split(",");
                                                for (int i=0;i<temp_campos.length;i++) {
                                                        if ( !temp_campos[i].equals("")  &&  (!cli.campos.campo_datos_existe(p.c(), tmp_bd_id,c.getString(c.getColumnIndex("tablas")),temp_campos[i]) ) ) {
                                                                borrar=true;
                                                        }
                                                }
                                        }
                                }
                                if (borrar) {
                                        String sql="DELETE FROM busquedas WHERE (tablas='"+c.getString(c.getColumnIndex("tablas"))+"')";
                                        D.debug(p.ci(),"","Quitar búsqueda corrupta. <b>SQL:</b> " + sql);
                                        Ser.bd.sql(p.c(), sql,tmp_bd_id);
                                }
                        }
                        c.close();
                } catch (Exception e) {} // end try catch
        } // end control_botones_custom


        // Control datos de la tabla y su tabla_xxxx_des
        void control_tabla_datos_integridad(P p, String tabla_id, int bd_id) {
                p.donde("Tablas (control_tabla_datos_integridad)");

                Cli cli = Ser.cli[p.pd.cid];

                D.debug(p.ci(),"#sugexiste","<u>ENTRANDO</u>. <b>BD ID:</b> "+bd_id+". <b>Tabla ID:</b> "+tabla_id);

                try {

                        boolean existe_tabla=tabla_datos_existe_realmente(p.c(),bd_id,tabla_id); // control por si no existe la tabla_xxx
                        if (!existe_tabla) {
                                D.debug(p.ci(),"","La tabla <b>"+tabla_id+"</b> no existe");
                                String sql="DROP TABLE IF EXISTS tabla_"+tabla_id+"_des";
                                Ser.bd.sql(p.c(),sql,bd_id);
                                return;
                        } else {
                                boolean existe_tabla_des=tabla_datos_existe_realmente(p.c(),bd_id,tabla_id+"_des"); // control por si no existe la tabla_xxx_des
                                if (!existe_tabla_des) {
                                        D.debug(p.ci(),"","La tabla <b>"+tabla_id+"_des</b> no existe");
                                        tabla_datos_borrar(p.c(),bd_id,tabla_id,false,false);
                                        return;
                                }
                        }

                        String SQL="SELECT rowid AS jesusid, * FROM tabla_"+tabla_id+"_des WHERE (usar='true')";
                        Cursor c=Ser.bd.sql_res(p.c(),SQL);
                        while (c.moveToNext()) {
                                String campo_id=c.getString(c.getColumnIndex("campo_id"));

                                // Control si existe el campo en la tabla_xxx
                                SQL="PRAGMA table_info(tabla_"+tabla_id+")";
                                Cursor ct=Ser.bd.sql_res(p.c(),SQL);
                                boolean existe_campo=false;
                                while (ct.moveToNext()) {
                                        if (ct.getString(ct.getColumnIndex("name")).equals(campo_id)) {
                                                existe_campo=true;
                                                break;
                                        }
                                } // end while
                                ct.close();
                                if (!existe_campo) {
                                        SQL="DELETE FROM tabla_"+tabla_id+"_des WHERE (campo_id='"+campo_id+"')";
                                        D.debug(p.ci(),"","<b>Borrando</b> campo inexistente. <b>SQL:</b> "+SQL);
                                        Ser.bd.sql(p.c(),SQL);
                                        continue;
                                }
                                // end control existe campo

                                if (c.getString(c.getColumnIndex("tipo")).equals("fecha")) {
                                        SQL="UPDATE tabla_"+tabla_id+" SET "+c.getString(c.getColumnIndex("campo_id"))+"='' WHERE ("+c.getString(c.getColumnIndex("campo_id"))+"=-999999999)";
                                        D.debug(p.ci(),"","<b>SQL:</b> "+SQL);
                                        Ser.bd.sql(p.c(),SQL);
                                }

                                String sug,sug_tabla,sug_campo;
                                sug=c.getString(c.getColumnIndex("sug"));
                                sug_tabla=c.getString(c.getColumnIndex("sug_tabla"));
                                sug_campo=c.getString(c.getColumnIndex("sug_campo"));
                                if (sug.equals("true")) {
                                        boolean quitar_sug=false;
                                        if (sug_campo.equals("")) {
                                                D.debug(p.ci(),"#sugquitar","<b>Campo sug. vacío</b>");
                                                quitar_sug=true;
                                        }
                                        if (sug_tabla.equals("")) {
                                                D.debug(p.ci(),"#sugquitar","<b>Tabla sug. vacío</b>");
                                                quitar_sug=true;
                                        }
                                        if (!quitar_sug) {
                                                // Podría estar corrupta. Ver si se prueban dichas tabla.campo_sugerencia
                                                String SQLs="SELECT "+sug_campo+" FROM tabla_"+sug_tabla;
                                                boolean valida=Ser.bd.sql_res_prueba(p.c(),SQLs);
                                                D.debug(p.ci(),"#sugquitar","<b>SQL:</b> "+SQLs+". <b>Válido:</b> "+valida);
                                                if (!valida) quitar_sug=true;
                                        }
                                        if (quitar_sug) {
                                                SQL="UPDATE tabla_"+tabla_id+"_des SET sug='false', sug_tabla='', sug_campo='' WHERE (rowid='"+c.getString(c.getColumnIndex("jesusid"))+"')";
                                                D.debug(p.ci(),"#sugquitar","<b>Sugerencia</b> INEXISTENTE. <b>Tabla ID:</b> "+tabla_id+". <b>Campo ID:</b> "+campo_id+". <b>Tabla sug ID:</b> "+sug_tabla+". <b>Campo sug ID:</b> "+sug_campo+". <b>SQL:</b> "+SQL);
                                                Ser.bd.sql(p.c(),SQL);
                                        } else D.debug(p.ci(),"#sugquitar","<b>Tabla ID:</b> "+tabla_id+". <b>Campo ID:</b> "+campo_id+". <b>Tabla sug ID:</b> "+sug_tabla+". <b>Campo sug ID:</b> "+sug_campo+". <b>BIEN</b>");
                                }

                        } // end while
                        c.close();
                } catch (Exception e) {
                        D.error_Exception(p.c(),e,false,"Error GRAVE");
                } // end try catch

        } // end control_tabla_datos_integridad

        // Control de los registros de la tabla tablas_relaciones
        void control_tablas_relaciones(P p, int bd_id) {
                p.donde("Tablas (control_tablas_relaciones)");
                Cli cli = Ser.cli[p.pd.cid];
                D.debug(p.ci(),"","<u>ENTRANDO</u>. <b>BD ID:</b> "+bd_id);
                try {
                        String SQL="SELECT * FROM tablas_relaciones";
                        Cursor c=Ser.bd.sql_res(p.c(), SQL);
                        while (c.moveToNext()) {
                                boolean tabla1_id_existe=tabla_datos_existe_realmente(p.c(),bd_id,c.getString(c.getColumnIndex("tabla1_id")));
                                if ( !tabla1_id_existe) {
                                        SQL="DELETE FROM relaciones WHERE (tabla1_id='"+c.getString(c.getColumnIndex("tabla1_id"))+"')";
                                        D.debug(p.ci(),"","Quitar relación corrupta. <b>SQL:</b> "+SQL);
                                        Ser.bd.sql(p.c(),SQL);
                                } else {
                                        boolean campo1_id_existe=cli.campos.campo_datos_existe(p.c(),bd_id,c.getString(c.getColumnIndex("tabla1_id")),c.getString(c.getColumnIndex("campo1_id")));
                                        if ( !campo1_id_existe) {
                                                SQL="DELETE FROM relaciones WHERE (tabla1_id='"+c.getString(c.getColumnIndex("tabla1_id"))+"') AND (campo1_id='"+c.getString(c.getColumnIndex("campo1_id"))+"')";
                                                D.debug(p.ci(),"","Quitar relación corrupta. <b>SQL:</b> "+SQL);
                                                Ser.bd.sql(p.c(),SQL);
                                        }
                                }
                                boolean tabla2_id_existe=tabla_datos_existe_realmente(p.c(),bd_id,c.getString(c.getColumnIndex("tabla2_id")));
                                if ( !tabla2_id_existe) {
                                        SQL="DELETE FROM relaciones WHERE (tabla2_id='"+c.getString(c.getColumnIndex("tabla2_id"))+"')";
                                        D.debug(p.ci(),"","Quitar relación corrupta. <b>SQL:</b> "+SQL);
                                        Ser.bd.sql(p.c(),SQL);
                                } else {
                                        boolean campo2_id_existe=cli.campos.campo_datos_existe(p.c(),bd_id,c.getString(c.getColumnIndex("tabla2_id")),c.getString(c.getColumnIndex("campo2_id")));
                                        if ( !campo2_id_existe ) {
                                                SQL="DELETE FROM relaciones WHERE (tabla2_id='"+c.getString(c.getColumnIndex("tabla2_id"))+"') AND (campo2_id='"+c.getString(c.getColumnIndex("campo2_id"))+"')";
                                                D.debug(p.ci(),"","Quitar relación corrupta. <b>SQL:</b> "+SQL);
                                                Ser.bd.sql(p.c(),SQL);
                                        }
                                }
                        } // end while
                        c.close();
                } catch (Exception e2) {} // end try catch
        } // end control_tablas_relaciones


        // Control de la tabla: variables
        public void control_variables(P p, int tmp_bd_id) {
                p.donde("Tablas (control_variables)");
                Cli cli = Ser.cli[p.pd.cid];
                try {

                        // Quitar variables que pertenezcan a tablas que ya no existen
                        String SQL="DELETE FROM variables WHERE (tabla_id NOT IN (SELECT tabla_id FROM tablas))";
                        Ser.bd.sql(p.c(),SQL,tmp_bd_id);

                        // Quitar variables que pertenezcan a campos que ya no existen
                        SQL="SELECT rowid AS jesusid, * FROM variables";
                        Cursor c=Ser.bd.sql_res(p.c(),SQL);
                        boolean existe_campo;
                        while (c.moveToNext()) {
                                existe_campo=cli.campos.campo_datos_existe(p.c(),tmp_bd_id,c.getString(c.getColumnIndex("tabla_id")),c.getString(c.getColumnIndex("campo_id")));
                                if ( !existe_campo ) {
                                        SQL="DELETE FROM variables WHERE (rowid='"+c.getString(c.getColumnIndex("jesusid"))+"')";
                                        D.debug(p.ci(),"","Quitando variables corruptas. <b>SQL:</b> "+SQL);
                                        Ser.bd.sql(p.c(),SQL,tmp_bd_id);
                                }
                        }
                        c.close();


                } catch (Exception e) {} // end try catch
        } // end control_variables


        // Debug de una tabla
        String debug_pantalla_tabla(P p) {
                String html="";
                p.donde("Tablas (debug_pantalla_tabla)");
                Cli cli = Ser.cli[p.pd.cid];
                cli.pantalla_actual="Debug pantalla BD";
                int bd_id=cli.g.valor_int(p.c(),"bd_id",0);
                String tabla_id=cli.g.valor(p.c(),"tabla_id");

                try {

                        BD_datos locBD=Ser.bd.BD_get_datos(p.c(),bd_id);
                        Tabla datos_tabla=tabla_datos(p.c(),bd_id,tabla_id);

                        String javascript="<script id='javascript_local'>\n" +
                                "\n" +
                                "function inicio() {\n" +
                                "\thtml_cargado(0, '"+p.donde+"');\n" +
                                "}\n" +
                                "\n" +
                                "\n" +
                                "</script>\n" +
                                "\n" +
                                "\n";

                        html=javascript+cli.pant.cab(p.c(),"DEBUG. "+locBD.presentador+"<br><span style='color:yellow'>"+datos_tabla.presentador+"</span>",false);
                        html+="<br>";
                } catch (Exception e2) {
                        D.error_Exception(p.c(),e2,false);
                        return html;
                } // end try catch

                String todos_campos="";
                Cursor c;

                try {

                        String SQL="SELECT rowid AS jesusid, * FROM "+sql_identificador(tabla_id);
                        c=Ser.bd.sql_res(p.c(),SQL);
                        c.moveToFirst();
                        String jesusid=c.getString(c.getColumnIndex("jesusid"));
                        D.debug(p.ci(),"#rowid0","Rowid: "+jesusid);

                        SQL="PRAGMA integrity_check("+sql_literal(tabla_id)+")";
                        Ser.bd.sql_res(p.c(),SQL,bd_id);

                        SQL="PRAGMA table_xinfo("+sql_literal(tabla_id)+")";
                        c=Ser.bd.sql_res(p.c(),SQL,bd_id);
                        int hay_campos=c.getColumnCount();
                        for(int i=0;i<hay_campos;i++){
                                todos_campos+=c.getColumnName(i)+". ";
                        } // end for


                        html+="<b>BD ID:</b> "+bd_id+".<br><br><b>Tabla ID:</b> "+tabla_id+".<br><br>";

                        html+="<b>SQL columnas:</b> "+hay_campos+".<br><br>";
                        html+="<b>SQL columnas:</b> "+todos_campos+".<br><br>";

                        html+="<hr><table align='center' width='90%' cellpadding=6 align='center'><tr><th>CID</th><th>Tipo</th><th align='left'>Campo</th></tr>";


                } catch (Exception e2) {
                        D.error_Exception(p.c(),e2,false);
                        return html;
                } // end try catch

                try {
                        while (c.moveToNext()) {
                                html+="<tr style='cursor:pointer'><td align='center'>"+c.getString(c.getColumnIndex("cid"))+"</td>";
                                html+="<td align='center'>"+c.getString(c.getColumnIndex("type"))+"</td><td>"+c.getString(c.getColumnIndex("name"))+"</td></tr>";
                        }
                        html+="</table><br><br>";
                        c.close();
                } catch (Exception e2) {
                        D.error_Exception(p.c(),e2,false);
                } // end try catch

                return html;
        } // end debug_pantalla_tabla

        // Nombre de tabla entre comillas dobles para SQL
        private static String sql_identificador(String nombre) {
                return "\"" + nombre.replace("\"", "\"\"") + "\"";
        }

        // Texto entre comillas simples para SQL
        private static String sql_literal(String texto) {
                return "'" + texto.replace("'", "''") + "'";
        }


        // Debug integridad de una tabla_xxxx_des
        void debug_tabla_datos(P p, String tabla_id) {
                p.donde("Tablas (debug_tabla_datos)");

                String SQL="SELECT * FROM tabla_"+tabla_id+"_des WHERE (usar='true')";
                Cursor c=Ser.bd.sql_res(p.c(), SQL);
                String campo_id,campo_presentador,tipo;
                int cont=1;
                D.debug(p.ci(),"#ttdatos","Tabla ID: "+tabla_id);
                while (c.moveToNext()) {
                        cont++;
                        campo_presentador=c.getString(c.getColumnIndex("presentador"));
                        campo_id=c.getString(c.getColumnIndex("campo_id"));
                        tipo=c.getString(c.getColumnIndex("tipo"));
                        D.debug(p.ci(),"#ttdatos","Contador: "+cont+". Campo ID: "+campo_id+". Campo presentador: "+campo_presentador+". Campo tipo: "+tipo);
                } // end while

                SQL="PRAGMA table_info('tabla_"+tabla_id+"')";
                c=Ser.bd.sql_res(p.c(), SQL);
                String campo_name,campo_type,campo_dflt_value;
                cont=1;
                while (c.moveToNext()) {
                        campo_name=c.getString(c.getColumnIndex("name"));
                        campo_type=c.getString(c.getColumnIndex("type"));
                        campo_dflt_value=c.getString(c.getColumnIndex("dflt_value"));
                        D.debug(p.ci(),"#ttdatos","Cont: "+cont+". Campo: " + campo_name + ". Tipo: " + campo_type+". Valor defecto: " + campo_dflt_value);
                        cont++;
                } // end while
                c.close();

        } // end debug_tabla_datos


        String dialogo_esq_sup_dcha_tablas(P p) {
                p.donde("Tablas (dialogo_esq_sup_dcha_tablas)");
                Cli cli = Ser.cli[p.pd.cid];
                String s="";
                if (Ser.bd.BD_tablas_nu(p.c(),cli.bd_id_activa)==0) D.debug(p.ci(),"","NO existen tablas. Saltamos el paso de escoger si queremos importar a tabla nueva o a existente");

                s="<div id='dialogo_esq_sup_dcha_tablas' class='dialogo_fondo' onClick='fg_dialogos_cerrar(0, \""+p.donde+"\")'>\n"+
                        "<table cellpadding='12em' cellspacing=0 class='dialogo_esq_sup_dcha' style='color:"+Ser.menu_color_letra+";background-color:"+Ser.menu_color_fondo+"'>"+
                        "<tr onClick='peticion(\"Pantalla tabla nueva nombre.XXUIUXX.evento.==.*Pulsación botón CREAR TABLA NUEVA.XXUIUXX.operacion.==.Crear una tabla nueva.XXUIUXX.reset.==.true.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.6em'><img src='graficos/plus_"+Ser.icono_coletilla+".png' style='width:1.1em'></td><td>"+cli.g.lg(p.c(),"tabla_crear")+"</td></tr>\n";

                // Importar CSV
                s+="\n"+
                        "<tr onClick='peticion(\"CSV. CSV importar operacion inicio.XXUIUXX.evento.==.Pulsación botón CSV IMPORTAR.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'>"+
                        "<td><img src='graficos/importar_"+Ser.icono_coletilla+".png' style='width:1.1em;padding-left:0.4em;'></td>"+
                        "<td>"+cli.g.lg(p.c(),"importar_csv")+"</td>"+
                        "</tr>\n\n";

                // Aparece CSVs solo si hay tablas ya importadas
                if ( Ser.bd.BD_tablas_nu(p.c(),cli.bd_id_activa)>0  &&  tablas_ya_importadas(p.c()) ) s+="<tr onClick='peticion(\"CSV. Pantalla importar CSVs escoger.XXUIUXX.evento.==.Pulsación botón CSVs IMPORTAR.XXUIUXX.donde.==." + p.donde + "\")' class='tr_boton'><td align='center' style='width:1.6em'><img src='graficos/importar_lote_"+Ser.icono_coletilla+".png' style='width:1.4em;padding-left:0.1em;'></td><td>"+cli.g.lg(p.c(),"importar_lote")+"</td></tr>\n";

                // Tablas relaciones
                s+="<tr onClick='peticion(\"Pantalla tablas relaciones.XXUIUXX.evento.==.Pulsación botón TABLAS RELACIONES.XXUIUXX.donde.==." + p.donde + "\")'><td align='center' style='width:2em'><img src='graficos/relaciones_"+Ser.icono_coletilla+".png' style='width:1.3em'></td><td>"+cli.g.lg(p.c(),"Tablas_relaciones")+"</td></tr>\n\n";

                s+="</table>\n</div>\n";

                return s;
        } // end dialogo_esq_sup_dcha_tablas

} // end class
