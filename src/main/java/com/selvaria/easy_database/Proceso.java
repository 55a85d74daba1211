package com.selvaria.easy_database;

import java.util.Timer;

//FUNCIONES DE PROCESO
public class Proceso {
    boolean proceso_en_curso;
    boolean proceso_cancelable;
    boolean proceso_cancelar;
    String proceso_nombre;
    long proceso_ultimo_envio;
    Timer timer;

    void Proceso() {//Método con el nombre de la clase (no es un constructor)
        proceso_stop();
    }

    //Mostrar en la página html toast indicando que hay un proceso en curso
    static String proceso_en_curso_avisar_usuario(P p) {
        p.donde("Proceso (proceso_en_curso_avisar_usuario)");
        String js = "";
        Cli c = Ser.cli[p.pd.cid];
        D.debug(p.ci(), "#procu1", "<u>ENTRANDO</u>. <b>c.proceso_en_curso_cont:</b> "+c.proceso_en_curso_cont);

        c.proceso_en_curso_cont++;

        String qu = c.g.lg(p.c(), "proceso_en_curso");

        //Si se esta usando la página web de local (se esta ejecutado en el mismo móvil)
        if (p.pd.cliente.equals("Cliente local")) {
            AA.aa.jrun(p.c(), "dialogo_mensaje_mostrar(\'" + c.g.js_string(qu) + "\')");

            //Si se está usando una página web remota
        } else {
            D.debug(p.ci(), "", "Proceso en curso");
            D.log(p.c(), "<br>#evento77. Proceso en curso avisar.");

            js = "ALERTA:." + c.g.lg(p.c(), "atencion") + ":<br><br><b>" + qu + "</b>";
        }
        return js;

    }


    //Activar el control de procesos, en el que el usuario debe esperar a que el proceso termine para poder seguir trabajando
    void proceso_start(P p,  boolean cancelable) {
        //---- RUN
        p.donde("Proceso (proceso_start)");

        D.debug(p.ci(), "#proces", "Proceso START");
        proceso_cancelable = cancelable;
        proceso_cancelar = false;
        proceso_en_curso = true;
        proceso_ultimo_envio = 0;
    }


    //Desactivar el control de procesos, dejar al usuario hacer otras cosas
    void proceso_stop() {
        proceso_cancelable = true;
        proceso_cancelar = true;
        proceso_en_curso = false;
    }
}
