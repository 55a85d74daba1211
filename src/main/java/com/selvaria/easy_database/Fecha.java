/*
 * Date and time helpers that convert between epoch values, the current clock and display strings,
 * check typed dates, save a picked date into a table row and build the HTML for a calendar dialog.
 * Units differ by method: mili2fecha, mili2mes, mili2dia, mili2year, fecha2mili and
 * timestamp_2_fecha work in seconds, while timestamp, milis2fecha, milis2hora, mili2hora,
 * ahora_fecha and tiempo_trascurrido_desde work in milliseconds. The per-client memo key
 * cf_formato_fecha_tipo is written by fecha_formato. mili2fecha reads it directly, and
 * fecha_para_mostrar and registro_campo_fecha_guardar read it and pass it on to pick the display
 * pattern. es_fecha reads a three-digit format code of the same shape that fecha_formato_device
 * builds. When es_fecha returns true, it also leaves its result in fecha_mili, so callers read
 * that field right after a successful check.
 */
package com.selvaria.easy_database;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Most members are static. The instance members are fecha_mili, es_fecha with its three range
 * checks, and the device_*, fecha_formato, semana_primer_dia, registro_campo_fecha_guardar and
 * fecha_formato_device methods, so those need an object.
 */
public class Fecha {

    // Último valor calculado por es_fecha (en segundos)
    public String fecha_mili= "";

// Invierte el orden de las tres partes de una fecha separada por guiones
	public static String Ameur(String fecha) {
        // split drops trailing empty parts, so "a-b-" gives two parts and is returned unchanged. A
        // value with exactly three parts, such as "a-b-c", becomes "c-b-a", and applying the
        // method twice gives back the input.
        String[] cachos = fecha.split("-");
        if  (cachos.length == 3) { fecha = (cachos[2] + "-" + cachos[1] + "-" + cachos[0]); }
        return fecha;
	};
	
// Invierte el orden de las tres partes de una fecha separada por guiones
	public static String Euram(String fecha) {
        // Same swap as Ameur: the first and third parts trade places and anything without exactly
        // three parts passes through untouched.
        String[] cachos = fecha.split("-");
        if  (cachos.length == 3) { fecha = (cachos[2] + "-" + cachos[1] + "-" + cachos[0]); }
        return fecha;
	};

	// milisegundos actuales
    public static long timestamp(){
           // Wall-clock milliseconds since the epoch. tiempo_trascurrido_desde subtracts event
           // values from this, so those events must also be in milliseconds.
           long mstime = System.currentTimeMillis();
             return(mstime);

    };

	// milisegundos actuales
    public static long timestamp_ahora(){ return System.currentTimeMillis(); }


	/**
	 * Returns seconds, not milliseconds. mes is 1-based and shifted to Calendar's 0-based month,
	 * and the time is set to 01:01:01 local time. Example: anio 2024, mes 3, dia 5 sets Calendar
	 * month 2 and returns the local epoch second of that day at 01:01:01. The default Calendar is
	 * lenient, so a day past the month's end rolls into the next month.
	 */
	public static long fecha2mili(P copia, int anio, int mes, int dia) {
        Calendar c = Calendar.getInstance();
        c.set(anio, mes - 1, dia, 1, 1, 1);
        // Conversion de MILISECONDS a SEGUNDOS
        long milis = c.getTimeInMillis() / 1000;
        return milis ;
      
 	};
 	

    /**
     * milis is in seconds and is multiplied by 1000 before formatting, in the default time zone.
     */
    public static String mili2fecha(P copia, long milis, String fecha_tipo_capar){
        String donde = "Fecha (mili2fecha)";
        copia.donde(donde);
        Cli ses = Ser.cli[copia.pd.cid];

        // An empty type falls back to the stored per-client type. The pattern itself is then
        // looked up under "cf_formato_fecha_" plus that type.
        if (fecha_tipo_capar.equals("")) { fecha_tipo_capar = ses.g.memo("cf_formato_fecha_tipo"); }

        SimpleDateFormat formatter = new SimpleDateFormat(ses.g.memo("cf_formato_fecha_"+fecha_tipo_capar));
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTimeInMillis(milis*1000);
        // FECHA holds the same instant as CALENDARIO and is only used in the debug line below.
        Date FECHA = new Date(milis*1000);
        D.debug(copia.ci(), "#fechat #fguardar", "<b>Milisegundos:</b> "+milis+". <b>Date:</b> "+FECHA+". <b>Fecha:</b> "+CALENDARIO.getTime()+". <b>Fecha:</b> "+formatter.format(CALENDARIO.getTime())+". <b>Formato:</b> "+fecha_tipo_capar+" (" + ses.g.memo("cf_formato_fecha_"+fecha_tipo_capar) + ")");

        return formatter.format(CALENDARIO.getTime());

    };


//--------------------------------------------------------------------------

    public static long mili2mes(P copia, long milis) {
	    final String donde = "Fecha (mili2mes)";
	  	copia.donde(donde);
	 	Cli ses =  Ser.cli[copia.pd.cid];

        SimpleDateFormat formatter = new SimpleDateFormat("MM");
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTimeInMillis(milis*1000);
        return  ses.g.cadena_a_long(copia.c(), formatter.format(CALENDARIO.getTime())) ;

	};

    /**
     * Same approach as mili2mes with pattern "dd", giving the local day of the month for a
     * timestamp in seconds.
     */
    public static long mili2dia(P copia, long milis) {
        final String donde = "Fecha (mili2dia)";
        copia.donde(donde);
        Cli ses =  Ser.cli[copia.pd.cid];

        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTimeInMillis(milis*1000);
        return  ses.g.cadena_a_long(copia.c(), formatter.format(CALENDARIO.getTime())) ;
    };

    /**
     * Same approach with pattern "yyyy", giving the local four-digit year for a timestamp in
     * seconds.
     */
    public static long mili2year(P copia, long milis) {
        final String donde = "Fecha (mili2year)";
        copia.donde(donde);
        Cli ses =  Ser.cli[copia.pd.cid];

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTimeInMillis(milis*1000);
        return  ses.g.cadena_a_long(copia.c(), formatter.format(CALENDARIO.getTime())) ;
    };

    /**
     * Current local time as "HH:mm:ss.mmm" with every field zero-padded.
     */
    public static String hora_precision() {
        String hora = "";
        String minutos = "";
        String segundos = "";
        String milisegundos;
        final Date FECHA = new Date();
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTime(FECHA);
        hora = CALENDARIO.get(Calendar.HOUR_OF_DAY) + "";
        if (CALENDARIO.get(Calendar.HOUR_OF_DAY) < 10) hora = "0" + hora;
        minutos = CALENDARIO.get(Calendar.MINUTE) + "";
        if (CALENDARIO.get(Calendar.MINUTE) < 10) minutos = "0" + minutos;
        segundos = CALENDARIO.get(Calendar.SECOND) + "";
        if (CALENDARIO.get(Calendar.SECOND) < 10) segundos = "0" + segundos;
        milisegundos = CALENDARIO.get(Calendar.MILLISECOND) + "";
        // Both checks fire for values under 10, so 7 ms becomes "007" and 45 ms becomes "045",
        // while 123 is left alone.
        if (CALENDARIO.get(Calendar.MILLISECOND) < 10) milisegundos = "0" + milisegundos;
        if (CALENDARIO.get(Calendar.MILLISECOND) < 100) milisegundos = "0" + milisegundos;

        return (hora + ":" + minutos + ":" + segundos + "." + milisegundos);

        
    };

    /**
     * Like hora_precision but without milliseconds. If an exception is caught, the parts set so
     * far are still joined, so a failure before any part is set yields "::".
     */
    static String hora(P copia) {
        String donde = "Fecha (hora)";
        copia.donde(donde);
        String hora = "";
        String minutos = "";
        String segundos = "";
        try {
            final Date FECHA = new Date();
            Calendar CALENDARIO = Calendar.getInstance();
            CALENDARIO.setTime(FECHA);
            hora = CALENDARIO.get(Calendar.HOUR_OF_DAY) + "";
            if (CALENDARIO.get(Calendar.HOUR_OF_DAY) < 10) hora = "0" + hora;
            minutos = CALENDARIO.get(Calendar.MINUTE) + "";
            if (CALENDARIO.get(Calendar.MINUTE) < 10) minutos = "0" + minutos;
            segundos = CALENDARIO.get(Calendar.SECOND) + "";
            if (CALENDARIO.get(Calendar.SECOND) < 10) segundos = "0" + segundos;

        } catch (Exception e) { D.error_Exception(copia.c(), e, false, "Error Fecha (hora)"); }
        return (hora+":"+minutos+":"+segundos);
    };


    /**
     * Compact, sortable stamp of the current local time, "yyyyMMdd_HHmmss". For example, month 3,
     * day 5, hour 9, minute 7 and second 3 give the digits "0305" and "090703".
     */
    public static String fecha_hora() {
    	final Date FECHA = new Date();
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTime(FECHA);
        
        String ano = CALENDARIO.get(Calendar.YEAR)+"";
        String mes = (CALENDARIO.get(Calendar.MONTH)+1)+"";
        if ( (CALENDARIO.get(Calendar.MONTH)+1) < 10) { mes = "0"+mes; }
        String dia = CALENDARIO.get(Calendar.DAY_OF_MONTH)+"";
        if (CALENDARIO.get(Calendar.DAY_OF_MONTH) < 10) { dia = "0"+dia; }
        String hora = CALENDARIO.get(Calendar.HOUR_OF_DAY)+"";
        if (CALENDARIO.get(Calendar.HOUR_OF_DAY) < 10) { hora = "0"+hora; }
        String minutos = CALENDARIO.get(Calendar.MINUTE)+"";
        if (CALENDARIO.get(Calendar.MINUTE) < 10) { minutos = "0"+minutos; } 
        String segundos = CALENDARIO.get(Calendar.SECOND)+"";
        if (CALENDARIO.get(Calendar.SECOND) < 10) { segundos = "0"+segundos; } 

  		return (ano+mes+dia+"_"+hora+minutos+segundos);
		            
    };

    /**
     * Current local date and time as "dd-MM-yyyy (HH:mm:ss)", every field zero-padded.
     */
    static String fecha_hora_eur() {
        final Date FECHA = new Date();
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTime(FECHA);

        String ano = CALENDARIO.get(Calendar.YEAR)+"";
        String mes = (CALENDARIO.get(Calendar.MONTH)+1)+"";
        if ( (CALENDARIO.get(Calendar.MONTH)+1) < 10) { mes = "0"+mes; }
        String dia = CALENDARIO.get(Calendar.DAY_OF_MONTH)+"";
        if (CALENDARIO.get(Calendar.DAY_OF_MONTH) < 10) { dia = "0"+dia; }
        String hora = CALENDARIO.get(Calendar.HOUR_OF_DAY)+"";
        if (CALENDARIO.get(Calendar.HOUR_OF_DAY) < 10) { hora = "0"+hora; }
        String minutos = CALENDARIO.get(Calendar.MINUTE)+"";
        if (CALENDARIO.get(Calendar.MINUTE) < 10) { minutos = "0"+minutos; }
        String segundos = CALENDARIO.get(Calendar.SECOND)+"";
        if (CALENDARIO.get(Calendar.SECOND) < 10) { segundos = "0"+segundos; }

        return (dia+"-"+mes+"-"+ano+" ("+hora+":"+minutos+":"+segundos+")") ;

    };

    /**
     * Same layout as fecha_hora_eur plus milliseconds.
     */
    static String fecha_hora_milis_eur() {
        final Date FECHA = new Date();
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTime(FECHA);

        String ano = CALENDARIO.get(Calendar.YEAR)+"";
        String mes = (CALENDARIO.get(Calendar.MONTH)+1)+"";
        if ( (CALENDARIO.get(Calendar.MONTH)+1) < 10) { mes = "0"+mes; }
        String dia = CALENDARIO.get(Calendar.DAY_OF_MONTH)+"";
        if (CALENDARIO.get(Calendar.DAY_OF_MONTH) < 10) { dia = "0"+dia; }
        String hora = CALENDARIO.get(Calendar.HOUR_OF_DAY)+"";
        if (CALENDARIO.get(Calendar.HOUR_OF_DAY) < 10) { hora = "0"+hora; }
        String minutos = CALENDARIO.get(Calendar.MINUTE)+"";
        if (CALENDARIO.get(Calendar.MINUTE) < 10) { minutos = "0"+minutos; }
        String segundos = CALENDARIO.get(Calendar.SECOND)+"";
        if (CALENDARIO.get(Calendar.SECOND) < 10) { segundos = "0"+segundos; }
        // Milliseconds are not padded here, so 7 ms prints as ".7", unlike hora_precision, which
        // prints "007".
        Integer milisegundos = CALENDARIO.get(Calendar.MILLISECOND);

        return (dia+"-"+mes+"-"+ano+" ("+hora+":"+minutos+":"+segundos+"."+milisegundos+")") ;

    };







    /**
     * Same as fecha_hora_eur with the zone's offset from GMT in whole hours appended.
     */
    static String fecha_hora_eur_gmt() {
      	final Date FECHA = new Date();
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTime(FECHA);
        
        String ano = CALENDARIO.get(Calendar.YEAR)+"";
        String mes = (CALENDARIO.get(Calendar.MONTH)+1)+"";
        if ( (CALENDARIO.get(Calendar.MONTH)+1) < 10) { mes = "0"+mes; }
        String dia = CALENDARIO.get(Calendar.DAY_OF_MONTH)+"";
        if (CALENDARIO.get(Calendar.DAY_OF_MONTH) < 10) { dia = "0"+dia; }
        String hora = CALENDARIO.get(Calendar.HOUR_OF_DAY)+"";
        if (CALENDARIO.get(Calendar.HOUR_OF_DAY) < 10) { hora = "0"+hora; }
        
        String minutos = CALENDARIO.get(Calendar.MINUTE)+"";
        if (CALENDARIO.get(Calendar.MINUTE) < 10) { minutos = "0"+minutos; } 
        String segundos = CALENDARIO.get(Calendar.SECOND)+"";
        if (CALENDARIO.get(Calendar.SECOND) < 10) { segundos = "0"+segundos; }
        
        String signo = "+";
        TimeZone timezone = CALENDARIO.getTimeZone();
        // getRawOffset leaves out daylight saving, and the conversion truncates. A +5:30 zone
        // (19800000 ms) becomes 5, giving "GMT+5". A negative offset such as -18000000 becomes -5
        // and keeps its own minus sign, since the "+" is only added when hours are zero or more.
        long horas = TimeUnit.HOURS.convert(timezone.getRawOffset(), TimeUnit.MILLISECONDS); 
        String gmt = horas+"";
        if (horas >= 0) { gmt =  signo+gmt; }
        return (dia+"-"+mes+"-"+ano+" ("+hora+":"+minutos+":"+segundos+" GMT"+gmt+")");
		            
    };

    
	/**
	 * Current local date as "year-month-day" with no zero padding, so month 3 and day 5 give
	 * "-3-5" after the year.
	 */
	public static String fecha_amer() {
		final Date FECHA = new Date();
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTime(FECHA);
        
        String ano = CALENDARIO.get(Calendar.YEAR)+"";
        String mes = (CALENDARIO.get(Calendar.MONTH)+1)+"";
        String dia = CALENDARIO.get(Calendar.DAY_OF_MONTH)+"";
  		return (ano+"-"+mes+"-"+dia);

	};

    // Nombre del día de la semana para una fecha "año-mes-día"
    public static String fecha_dia_semana(String fecha) {
        // fecha must have at least three dash-separated numeric parts in year-month-day order.
        // Fewer parts throw ArrayIndexOutOfBoundsException and non-numeric parts throw
        // NumberFormatException.
        String[] cachos = fecha.split("-");
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.set(Calendar.YEAR, Integer.parseInt(cachos[0]));
        CALENDARIO.set(Calendar.MONTH, Integer.parseInt(cachos[1]) - 1);
        CALENDARIO.set(Calendar.DAY_OF_MONTH, Integer.parseInt(cachos[2]));
        CALENDARIO.get(Calendar.DAY_OF_MONTH);
        String[] dias = {"Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // that starts with "Domingo".
        return dias[CALENDARIO.get(Calendar.DAY_OF_WEEK) - 1];
    };
	
	/**
	 * Current local year. calendario_plantilla_html centres its year list on it.
	 */
	public static int anio() {
    	final Date FECHA = new Date();
        Calendar C = Calendar.getInstance();
        C.setTime(FECHA);
	    return  C.get(Calendar.YEAR);
	};



    /**
     * Today's date in the default locale's SHORT date style.
     */
    String device_fecha() {

        Calendar c = Calendar.getInstance();
        Date fecha = c.getTime();
        java.text.DateFormat formateador = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
        return (formateador.format(fecha));
    }

    /**
     * Current date and time in the default locale's default date-time style.
     */
    String device_fecha_hora() {

        Calendar c = Calendar.getInstance();
        Date fecha = c.getTime();
        java.text.DateFormat formateador = java.text.DateFormat.getDateTimeInstance();
        return (formateador.format(fecha));
    }

    /**
     * The string is parsed as milliseconds, because Date.setTime takes milliseconds. Empty input
     * returns "", and non-numeric text throws NumberFormatException to the caller.
     */
    String device_fecha_hora_timestamp(String fecha_timestamp) {

	    if (fecha_timestamp.equals("")) {return "";}
        // convierte un timestamp en una fecha
	    long milliSeconds = Long.parseLong(fecha_timestamp);
        Date fecha = new Date();
        fecha.setTime(milliSeconds);
        java.text.DateFormat formateador = java.text.DateFormat.getDateTimeInstance();
        return (formateador.format(fecha));

    }


    // Convierte una duración en milisegundos a "hh:mm:ss"
    public static String mili2hora(P copia, long milis) {
        int horas = (int) (milis / 3600000L);
        long resto = milis - 3600000 * horas;
        String cero_horas = horas < 10 ? "0" : "";
        int minutos = (int) (resto / 60000L);
        String cero_minutos = minutos < 10 ? "0" : "";
        int segundos = (int) ((resto - 60000 * minutos) / 1000L);
        return cero_horas + horas + ":" + cero_minutos + minutos + ":" + (segundos >= 10 ? "" : "0") + segundos;
    };

    /**
     * milis is in milliseconds. The pattern is fixed, and five M letters give the full month name
     * in the default locale.
     */
    public static String milis2fecha(P copia, long milis, String formato) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMMMM-yyyy");
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTimeInMillis(milis);
        return formatter.format(CALENDARIO.getTime());
    };

    /**
     * milis is in milliseconds, formatted as a 24-hour local clock time.
     */
    public static String milis2hora(long milis) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Calendar CALENDARIO = Calendar.getInstance();
        CALENDARIO.setTimeInMillis(milis);
        return formatter.format(CALENDARIO.getTime());
    };

    /**
     * Splits the time since the event into 360-day years, 30-day months, days, hours, minutes,
     * seconds and leftover ms, each unit taken off before the next. Example: a difference of
     * 90061001 ms gives "1d 1h 1m 1s 1 ms". Each test is a strict greater-than, so exactly 60000
     * ms skips minutes and gives "60s ", and exactly 1000 ms gives "1000 ms". An event in the
     * future, or the present moment, returns "".
     */
    public static String tiempo_trascurrido_desde(P copia, long mili_event) {
        String donde = "Fecha (tiempo_trascurrido_desde)";
        copia.donde(donde);
        // usar con función mili
        // retorna una cadena con la diferencia del momento indicado en milis y ahora (en milis) incluyendo "janos, meses, días, horas, minutos, segundos y milisegundos.
        long mili_diferencia = timestamp() - mili_event;
        String respuesta = "";
        int dias, horas, minutos, segundos, meses, anos;

        // The l suffix makes the product long; 360 days in milliseconds is beyond the int range.
        if ( mili_diferencia > (360l*24*60*60*1000))  { // año de 360 días (para evitar divisiones en base meses)
            anos = (int) (mili_diferencia / (360l*24*60*60*1000));
            respuesta = anos+"a ";
            mili_diferencia = mili_diferencia - (anos * 360l*24*60*60*1000);
        }

        if ( mili_diferencia > (30l*24*60*60*1000))  { // mes de 30 días (para evitar divisiones en base meses)
            meses = (int) (mili_diferencia / (30l*24*60*60*1000));
            respuesta += meses+"m ";
            mili_diferencia = mili_diferencia - (meses * 30l*24*60*60*1000);
        }

        // 86400000 still fits in an int, so this comparison needs no long literal.
        if ( mili_diferencia > (24*60*60*1000))  {
            dias = (int) (mili_diferencia / (24*60*60*1000));
            respuesta += dias+"d ";
            mili_diferencia = mili_diferencia - (dias * 24l*60*60*1000);
        }
        if ( mili_diferencia > (60*60*1000))  {
            horas = (int) (mili_diferencia / (60*60*1000));
            mili_diferencia = mili_diferencia - (horas * (60*60*1000));
            respuesta += horas+"h ";
        }

        if (mili_diferencia > (60*1000)) {
            minutos = (int) (mili_diferencia / (60*1000));
            mili_diferencia = mili_diferencia - (minutos * (60*1000));
            respuesta += minutos+"m ";
        }

        if (mili_diferencia > 1000) {
            segundos = (int) (mili_diferencia / (1000));
            mili_diferencia = mili_diferencia - (segundos * 1000l);
            respuesta += segundos+"s ";
        }
        // Leftover milliseconds come last and have no trailing space, while every earlier unit
        // ends with one.
        if (mili_diferencia > 0) { respuesta = respuesta+mili_diferencia+" ms"; }
        return respuesta;
 
   };
   
 
   /**
    * Copies the "formato" value into cf_formato_fecha_tipo. From then on mili2fecha uses that type
    * when it is given an empty one, and fecha_para_mostrar and registro_campo_fecha_guardar pass
    * it explicitly.
    */
   void fecha_formato(P copia) {
        String donde = "Fecha (fecha_formato)";
        copia.donde(donde);
        Cli ses =  Ser.cli[copia.pd.cid];
        String tipo = ses.g.valor(copia.c(), "formato");

        try {
            // A failing store is logged and does not propagate, so the previous type stays in
            // effect.
            ses.g.memo_in("cf_formato_fecha_tipo", tipo);
        } catch (Exception e) { D.error_Exception(copia.c(), e, false, "Error GRAVE"); }

	}

    // Guarda si el calendario empieza en domingo (amer) o en lunes
    void semana_primer_dia(P copia) {
        String donde = "Fecha (semana_primer_dia)";
        copia.donde(donde);
        Cli ses =  Ser.cli[copia.pd.cid];
        // Only a Monday start stores "false". Sunday or any other first day, such as Saturday,
        // stores "true".
        if (Calendar.getInstance().getFirstDayOfWeek() == Calendar.MONDAY) {
            ses.g.memo_in("cf_calendario_amer", "false");
        } else {
            ses.g.memo_in("cf_calendario_amer", "true");
        }
    }

	
	/**
	 * Turns a stored value into display text. Null, the literal text "null" and "" give "". A
	 * whole-number string is treated as epoch seconds and formatted with the stored type. Any
	 * other text also gives "", because resultante keeps its empty start value.
	 */
	static String fecha_para_mostrar(P copia, String fecha) {
        String donde = "Fecha (fecha_para_mostrar)";
        copia.donde(donde);
        Cli ses =  Ser.cli[copia.pd.cid];
 		
		if (fecha == null) { return "";}
		else if (fecha.equals("null")) { return "";}
		else if (fecha.equals("")) { return "";}
		else {
            String resultante = "";
			if (ses.g.cadena_es_entero(fecha)) { if (fecha.equals("")) { resultante = "";  } else { resultante = mili2fecha(copia.c(), Long.parseLong(fecha), ses.g.memo("cf_formato_fecha_tipo")); } }
			D.debug(copia.ci(), "#fguardar", "Dato: "+fecha+". Formato: "+ses.g.memo("cf_formato_fecha_tipo") +". Salida: "+resultante);
			return resultante;
		}
	};


    // Guarda valor de fecha en tabla
    String registro_campo_fecha_guardar(P copia) {
        String donde = "Fecha (registro_campo_fecha_guardar)";
        copia.donde(donde);
        Cli ses =  Ser.cli[copia.pd.cid];

        final String situacion = ses.g.valor(copia.c(), "situacion");
        final String campo_id = ses.g.valor(copia.c(), "variable"); 
        final String valor = ses.g.valor(copia.c(), "valor"); 
        String auxiliar = "";


        D.debug(copia.ci(), "#fguardar1", "<u>ENTRANDO</u>. " +
                "<b>Visor listado:</b> "+ses.f_res.visor_listado[ses.f_res.nivel]+
                ". <b>Millis:</b> "+valor+
                ". <b>Situación:</b> "+situacion+
                ". <b>Tabla ID:</b> "+ses.f_res.tabla_id[ses.f_res.nivel]+
                ". <b>Reg. ID:</b> "+ses.f_res.reg_id[ses.f_res.nivel]+
                ". <b>Campo ID:</b> "+campo_id);
        // A non-numeric valor throws in parseLong before the UPDATE runs. The error is logged and
        // "" is returned.
        try {
            String fecha_humana = "";
            String valor_okey = "";
            // An empty valor clears the column: the UPDATE stores '' and the display text stays
            // empty.
            if (! valor.equals("")) {
                Long milis = Long.parseLong(valor);
                fecha_humana = mili2fecha(copia.c(), milis, ses.g.memo("cf_formato_fecha_tipo")); // formato según usuario
                // The value written is rebuilt from the parsed Long, so only the digits of a valid
                // long reach the SQL string.
                valor_okey = "" + milis;
            }
            // Double quotes in the column id are doubled so the name stays one quoted identifier.
            String sql = "UPDATE tabla_"+ses.f_res.tabla_id[ses.f_res.nivel]+" SET \""+campo_id.replace("\"", "\"\"")+"\"='"+valor_okey+"' " +
                "WHERE (rowid='"+ses.f_res.reg_id[ses.f_res.nivel]+"')";
            D.debug(copia.ci(), "#fguardar1", "<b>Fecha:</b> "+fecha_humana+". <b>Guardar nuevo valor SQL:</b> "+sql);
            Ser.bd.sql(copia.c(), sql);
            // Runs only after the UPDATE succeeds, so a failed write does not reach this call.
            Ser.bd.BD_modificacion_timestamp(copia.c());
            // Grid edits get back a JavaScript call that puts the formatted date into the edited
            // element. Every other situation builds a request string in copia.pd.variables and
            // returns what SO().peticion produces from it.
            if (situacion.equals("calendario_registro_rejilla")) { auxiliar = "JS: fg_id_html(\"" + ses.editar_html_id  + "\", \"" + fecha_humana  + "\")"; }
            else {copia.pd.variables = "peticion.==.Resultados: Ver.XXUIUXX.evento.==.*JAVA.XXUIUXX.donde.==." + copia.donde; auxiliar = new SO().peticion(copia.c());}

        } catch (Exception e) {
            D.error_Exception(copia.c(), e, false);
        }
        return auxiliar;
 
    };


    /**
     * milis is in milliseconds and is unboxed from Long, so null throws NullPointerException. The
     * day and month names follow the default locale.
     */
    public static String ahora_fecha(Long milis) {
   		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy, HH:mm");
   		return	formatter.format(new Date(milis)).toString() ;  

	};

    /**
     * Current date and time for use in a file name. The date part follows the device's short date
     * pattern, and the time part is "__HH-mm-ss".
     */
    public static String fecha_hora_archivo(){

    String formato = ((SimpleDateFormat) DateFormat.getDateFormat(Ser.contexto)).toLocalizedPattern();
    SimpleDateFormat formatter = new SimpleDateFormat(formato+"__HH-mm-ss");
    // "/", spaces and "." from the localized date are turned into "-", so a "dd/MM/yyyy" pattern
    // yields dashes throughout.
    return	formatter.format(new Date()).toString().replace("/","-").replace(" ", "-").replace(".", "-") ;
    }




    /**
     * Builds the calendar dialog markup. fecha_presentada is the stored value: empty shows a
     * non-breaking space, anything else goes through fecha_para_mostrar, and the raw value is also
     * kept in the hidden dialogo_calendario_millis input.
     */
    static String calendario_plantilla_html(P copia, String fecha_presentada) {
        String donde = "Fecha (calendario_plantilla_html)";
        copia.donde(donde);
        Cli ses =  Ser.cli[copia.pd.cid];
        String script = "" ;

        D.debug(copia.ci(), "", "<u>ENTRANDO</u>");


        // Element ids and handler names such as mirar_anio, ir, hoy and calendario_tratar are
        // resolved by the page at run time, so renaming one here breaks the match.
        script =
            "<div align='center'>\n" +
            "<span id='calendario_presentador' style='font-size:1.3em;font-weight: bold;' class='campo_presentador'></span><br>\n"+

            "<span id='calendario_fecha_elegida' style='font-size:1.3em;font-weight: bold;'>"+
                ((fecha_presentada.equals("") ? "&nbsp;" : fecha_para_mostrar(copia.c(), fecha_presentada)))+
            "</span>" +
            "<span id='calendario_fecha'></span><br><br>\n"+
            "<input type='hidden' id='dialogo_calendario_millis' value='" + fecha_presentada + "'>\n" +

            "<select id='calendario_mes' class='calendario_form' onChange='mirar_anio()'>\n"+
                "<option value='1'>" + ses.g.lg(copia.c(), "enero") + "</option>\n"+
                "<option value='2'>" + ses.g.lg(copia.c(), "febrero") + "</option>\n"+
                "<option value='3'>" + ses.g.lg(copia.c(), "marzo") + "</option>\n"+
                "<option value='4'>" + ses.g.lg(copia.c(), "abril") + "</option>\n"+
                "<option value='5'>" + ses.g.lg(copia.c(), "mayo") + "</option>\n"+
                "<option value='6'>" + ses.g.lg(copia.c(), "junio") + "</option>\n"+
                "<option value='7'>" + ses.g.lg(copia.c(), "julio") + "</option>\n"+
                "<option value='8'>" + ses.g.lg(copia.c(), "agosto") + "</option>\n"+
                "<option value='9'>" + ses.g.lg(copia.c(), "septiembre") + "</option>\n"+
                "<option value='10'>" + ses.g.lg(copia.c(), "octubre") + "</option>\n"+
                "<option value='11'>" + ses.g.lg(copia.c(), "noviembre") + "</option>\n"+
                "<option value='12'>" + ses.g.lg(copia.c(), "diciembre") + "</option>\n"+
            "</select>\n"+
            "<input type='number' id='calendario_anio' class='calendario_form' onfocus='this.value = \"\"' onkeyup='mirar_anio()' style='width:6em' maxlength='6'>"+
            "&nbsp;&nbsp;&nbsp;\n"+
            "<select id='anio_select' class='calendario_form' onChange='mirar_anio_select()'>\n"+

            "";
            // Fifty options from 20 years before the current year to 29 after it. Index 20 is the
            // current year and is marked selected.
            int minimo_anio = anio() - 20;
            for (int a=0;a<50;a++) {
                if (a == 20) { script += "<option value='"+(minimo_anio+a)+"' selected>--> "+ (minimo_anio+a) +"</option>\n"; 	}
                else { script += "<option value='"+(minimo_anio+a)+"'>--> "+ (minimo_anio+a) +"</option>\n"; }
            }
            script += "</select>\n"+
            "</div>"+
            "<br><table align='center'><tr>\n"+
            "<td valign='middle' align='left' style='width:2.6em;cursor:pointer' onClick='ir(-1)'>\n" +
            "<img src='graficos/flecha_izq_boton.png' style='width:1.5em'></td>"+
            "<td align='center'><input type='button' class='calendario_form' style='cursor:pointer' onClick='hoy()' value='" + ses.g.lg(copia.c(), "hoy") + "'></td>\n"+
            "<td valign='middle' align='right' style='width:2.6em;cursor:pointer' onClick='ir(1)'>\n" +
            "<img src='graficos/flecha_dcha_boton.png' style='width:1.5em'></td>"+
            "</tr></table>"+
            "<span id='aux'></span>"+
            "<br><table align='center' width='100%' cellpadding='0' cellspacing='1'><tr>\n"+

            // días de la semana
            "<td class='semana' id='dia_semana_1'></td>\n"+
            "<td class='semana' id='dia_semana_2'></td>\n"+
            "<td class='semana' id='dia_semana_3'></td>\n"+
            "<td class='semana' id='dia_semana_4'></td>\n"+
            "<td class='semana' id='dia_semana_5'></td>\n"+
            "<td class='semana' id='dia_semana_6'></td>\n"+
            "<td class='semana' id='dia_semana_7'></td>"+

            "</tr>";

            // calendario
            int casilla = 1;
            // Six rows of seven cells make 42 cells, numbered celda_1 to celda_42 in reading
            // order. Each cell passes its own number to calendario_tratar.
            for (int f=0;f<6;f++) {
                script += "<tr id='tr_linea_"+ f +"'>";
                for (int c=0;c<7;c++) {
                    script +=
                        "<td width='14%' id='celda_"+casilla+"' class='boton_cal_normal' onClick='calendario_tratar(\""+casilla+"\")'>\n" +
                        "<br>&nbsp;</td>";
                    casilla++;
                }
                script = script + 	"<tr>";
            }
            // The "Vacio" button calls calendario_tratar with "" instead of a cell number.
            script = script +
                    "</table>"+
                    "<div align='center'>"+
                        "<table align='center' cellspacing=0>"+
                            "<tr>"+
                                    "<td><input type='button' value='" + ses.g.lg(copia.c(), "Vacio") + "' style='cursor:pointer' onClick='calendario_tratar(\"\")'></td><td>&nbsp;</td>\n"+
                                    "<td><input type='button' value='    OK    ' style='cursor:pointer' onClick='calendario_OK()'></td><td>&nbsp;</td>\n"+
                                    "<td><input type='button' value='" + ses.g.lg(copia.c(), "cancelar") + "' style='cursor:pointer' onClick='fg_dialogos_todos_cerrar(0, \"\")'></td>"+
                            "</tr>"+
                    "</table><br>"+
                "</div>"+
                "";
        return script;
   

    };


    /**
     * Same breakdown as the long overload, but the event arrives as text and the ending is
     * different. Empty text returns "". Leftover ms are dropped. Seconds are always shown when
     * nothing larger was, so 500 ms gives "0s", and a future event 5000 ms ahead gives "-5s".
     * After larger units, seconds appear only when above 0.
     */
    public static String tiempo_trascurrido_desde(P copia, String mili_event) {
        String donde = "Fecha (tiempo_trascurrido_desde)";
        copia.donde(donde);
        // usar con función mili
        // retorna una cadena con la diferencia del momento indicado en milis y ahora (en milis) incluyendo "janos, meses, días, horas, minutos y segundos.
        if (mili_event.equals("")) { return ""; }
        // Non-numeric text throws NumberFormatException here.
        long mili_diferencia = timestamp() - Long.parseLong(mili_event);
        String respuesta = "";
        int dias, horas, minutos, segundos, meses, anos;

        if ( mili_diferencia > (360l*24*60*60*1000))  { // año de 360 días (para evitar divisiones en base meses)
            anos = (int) (mili_diferencia / (360l*24*60*60*1000));
            respuesta = anos+"a ";
            mili_diferencia = mili_diferencia - (anos * 360l*24*60*60*1000);
        }

        if ( mili_diferencia > (30l*24*60*60*1000))  { // mes de 30 días (para evitar divisiones en base meses)
            meses = (int) (mili_diferencia / (30l*24*60*60*1000));
            respuesta += meses+"m ";
            mili_diferencia = mili_diferencia - (meses * 30l*24*60*60*1000);
        }

        if ( mili_diferencia > (24*60*60*1000))  {
            dias = (int) (mili_diferencia / (24*60*60*1000));
            respuesta += dias+"d ";
            mili_diferencia = mili_diferencia - (dias * 24l*60*60*1000);
        }
        if ( mili_diferencia > (60*60*1000))  {
            horas = (int) (mili_diferencia / (60*60*1000));
            mili_diferencia = mili_diferencia - (horas * (60*60*1000));
            respuesta += horas+"h ";
        }

        if (mili_diferencia > (60*1000)) {
            minutos = (int) (mili_diferencia / (60*1000));
            mili_diferencia = mili_diferencia - (minutos * (60*1000));
            respuesta += minutos+"m ";
        }

        // segundos is taken whether or not the difference exceeds one second, and the trailing "s"
        // has no space after it.
        segundos = (int) (mili_diferencia / (1000));
        if (respuesta.equals("")) { respuesta = respuesta+segundos+"s"; }
        else if (segundos > 0) { respuesta = respuesta+segundos+"s"; }
        return respuesta;

   };


///////////////////////////////////////////////////////////////////////////////


	boolean es_fecha(P copia, String fecha, String formato) {
        String donde = "Fecha (es_fecha)";
        copia.donde(donde);
        boolean resultado = false;
        String anio = "1970";
        String dia = "1";
        String mes = "1";

        String error = "";
        // Text shorter than 6 or longer than 10 characters fails before any split, whatever the
        // format.
        if ((fecha.length() >= 6) && (fecha.length() <= 10)) {

	        switch (formato) {

                case "111": {
                    String[] cachos = fecha.split("-");
                    if (cachos.length == 3) {
                        anio = "20" + cachos[2];
                        mes = cachos[0];
                        dia = cachos[1];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "112": {
                    String[] cachos = fecha.split("-");
                    if (cachos.length == 3) {
                        anio = cachos[2];
                        mes = cachos[0];
                        dia = cachos[1];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "121": {
                    String[] cachos = fecha.split("/");
                    if (cachos.length == 3) {
                        anio = "20" + cachos[2];
                        mes = cachos[0];
                        dia = cachos[1];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "122": {
                    String[] cachos = fecha.split("/");
                    if (cachos.length == 3) {
                        anio = cachos[2];
                        mes = cachos[0];
                        dia = cachos[1];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "131": {
                    // The dot is escaped because split takes a regular expression, and a bare "."
                    // would match every character.
                    String[] cachos = fecha.split("\\.");
                    if (cachos.length == 3) {
                        anio = "20" + cachos[2];
                        mes = cachos[0];
                        dia = cachos[1];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "132": {
                    String[] cachos = fecha.split("\\.");
                    if (cachos.length == 3) {
                        anio = cachos[2];
                        mes = cachos[0];
                        dia = cachos[1];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "211": {
                    String[] cachos = fecha.split("-");
                    if (cachos.length == 3) {
                        anio = "20" + cachos[2];
                        mes = cachos[1];
                        dia = cachos[0];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "212": {
                    String[] cachos = fecha.split("-");
                    if (cachos.length == 3) {
                        anio = cachos[2];
                        mes = cachos[1];
                        dia = cachos[0];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "221": {
                    String[] cachos = fecha.split("/");
                    if (cachos.length == 3) {
                        anio = "20" + cachos[2];
                        mes = cachos[1];
                        dia = cachos[0];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "222": {
                    String[] cachos = fecha.split("/");
                    if (cachos.length == 3) {
                        anio = cachos[2];
                        mes = cachos[1];
                        dia = cachos[0];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "231": {
                    String[] cachos = fecha.split("\\.");
                    if (cachos.length == 3) {
                        anio = "20" + cachos[2];
                        mes = cachos[1];
                        dia = cachos[0];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}

                    break;
                }

                case "232": {
                    String[] cachos = fecha.split("\\.");
                    if (cachos.length == 3) {
                        anio = cachos[2];
                        mes = cachos[1];
                        dia = cachos[0];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "311": {
                    String[] cachos = fecha.split("-");
                    if (cachos.length == 3) {
                        anio = "20" + cachos[0];
                        mes = cachos[1];
                        dia = cachos[2];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "312": {
                    String[] cachos = fecha.split("-");
                    if (cachos.length == 3) {
                        anio = cachos[0];
                        mes = cachos[1];
                        dia = cachos[2];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "321": {
                    String[] cachos = fecha.split("/");
                    if (cachos.length == 3) {
                        anio = "20" + cachos[0];
                        mes = cachos[1];
                        dia = cachos[2];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "322": {
                    String[] cachos = fecha.split("/");
                    if (cachos.length == 3) {
                        anio = cachos[0];
                        mes = cachos[1];
                        dia = cachos[2];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "331": {
                    String[] cachos = fecha.split("\\.");
                    if (cachos.length == 3) {
                        anio = "20" + cachos[0];
                        mes = cachos[1];
                        dia = cachos[2];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                case "332": {
                    String[] cachos = fecha.split("\\.");
                    if (cachos.length == 3) {
                        anio = cachos[0];
                        mes = cachos[1];
                        dia = cachos[2];
                        if (fecha_anio_es(anio) && fecha_mes_es(mes) && fecha_dia_es(dia)) { resultado = true; } else { error = "Valor: "+fecha+". Formato: "+formato+". "+dia+" "+mes+" "+anio+": Error"; }
                    } else {error = "Valor: "+fecha+". Formato: "+formato+". Cachos: "+cachos.length+". "+" Error";}
                    break;
                }

                // Formato desconocido: se acepta como 1970-1-1
                default: {
                    // An unknown code passes without looking at the text and keeps the start
                    // values 1970, 1 and 1, so fecha_mili gets the seconds for that day.
                    resultado = true;
                    break;
                }

            }

        } else { error = "Longitud inadecuada"; }

        if (resultado) {
        	// Written only on success, so after a false result fecha_mili still holds the previous
        	// value. The day check allows up to 31 in every month, and the lenient Calendar rolls
        	// an impossible day into the next month.
        	fecha_mili = Long.toString(fecha2mili(copia.c(), Integer.parseInt(anio), Integer.parseInt(mes), Integer.parseInt(dia)));
	    }
        else { D.debug(copia.ci(), "#fecha888", "<u>SALIDA</u>. ERROR. <b>Valor</b>: "+fecha+". <b>Error</b>: "+error); }
        return  resultado;

	};


	/**
	 * Accepts whole numbers from 0 to 2999. Negative or non-numeric text gives false.
	 */
	boolean fecha_anio_es(String dato) {
		boolean es = false;
		try {
			int prueba = Integer.parseInt(dato);
			if (prueba > 2999) es = false;
			else if (prueba >= 0) es = true;
		} catch (NumberFormatException e) { es = false;	}
		return es;

	};

	/**
	 * Accepts 1 to 12. Leading zeros such as "03" parse fine.
	 */
	boolean fecha_mes_es(String dato) {
		boolean es = false;
		try {
			int prueba = Integer.parseInt(dato);
			if (prueba > 12) es = false;
			else if (prueba >= 1) es = true;
		} catch (NumberFormatException e) { es = false;	}
		return es;

	};
	
	/**
	 * Accepts 1 to 31 whatever the month, so a day the month does not have still passes here.
	 */
	boolean fecha_dia_es(String dato) {
		boolean es = false;
		try {
			int prueba = Integer.parseInt(dato);
			if (prueba > 31) es = false;
			else if (prueba >= 1) es = true;
		} catch (NumberFormatException e) { es = false;	}
		return es;

	};

    /**
     * Turns the device's short date pattern into the three-digit code es_fecha reads. Example:
     * "dd/MM/yyyy" lowercased becomes "dd/mm/yyyy", which gives order 2, separator 2 and year 2,
     * so "222". "M/d/yy" gives "121" and "yyyy-MM-dd" gives "312".
     */
    String fecha_formato_device(P copia) {
        String donde = "Fecha (fecha_formato_device)";
        copia.donde(donde);

        String  valor = ((SimpleDateFormat) DateFormat.getDateFormat(A.aaa.getApplicationContext())).toLocalizedPattern();
        // Lowercasing lets one test find month and year letters whatever their case in the
        // localized pattern.
        valor = valor.toLowerCase();
        D.debug(copia.ci(), "#datef","Formato: "+valor);
        int separador = 2;
        int anio = 1;
        if (valor.contains("-")){ separador = 1; }
        // If a pattern held both "-" and ".", this later test wins and the separator is 3.
        if (valor.contains(".")){ separador = 3; }
        if (valor.contains("yyyy")){ anio = 2; }
        int secuencia = 1;
        // The order defaults to 1 and is only kept for patterns starting with m. Any other start
        // gives 2, unless it starts with y, which gives 3.
        if (!valor.startsWith("m")){ secuencia = 2; }
        if (valor.startsWith("y")){ secuencia = 3; }

        return  secuencia+""+separador+""+anio;
          	/*
            secuencia : 1 = empieza por m; 2 = otro orden; 3 = empieza por y
            separador : 1 = -; 2 = otro; 3 = .
            año : 1 = yy; 2 = yyyy
            */

    };


    // Devuelve una fecha legible a partir de un timestamp en segundos
    public static String timestamp_2_fecha(long milis_timestamp  ) {

        try {

            // Input is in seconds. The zone offset at that instant is added and the result is
            // formatted as UTC, so the printed fields show local wall-clock time. Example: with a
            // +3600000 ms offset, 12:00 UTC is shifted to 13:00 and printed as 13:00.
            Calendar calendario = Calendar.getInstance();
            TimeZone zonaHoraria = TimeZone.getDefault();
            // Creamos el calendario a partir del primitivo timestamp
            calendario.setTimeInMillis(milis_timestamp*1000);

            // Sumamos/restamos la diferencia de tiempo entre UTC y el huso horario.
            calendario.add(Calendar.MILLISECOND, zonaHoraria.getOffset(calendario.getTimeInMillis()));

            // HH gives the 24-hour clock; hh would print 1 to 12 with no AM or PM marker.
            SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // super importante el HH mayúscula!
            formateador.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Any exception in the steps above returns "" instead of propagating.
            return formateador.format(calendario.getTime());

        } catch(Exception e) { return ""; }

    }




}
