package ar.com.caldalia.prisma.service;

import ar.com.caldalia.prisma.modelo.Contexto;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/*
 * Servicio para conectar el tracker de los eventos de la aplicación a Google Analytics.
 */

public class AnalyticsService {
	// cuenta de analytics de la aplicación
	public static String trackID = "UA-00000000-0";
	
	// Eventos a medir por google analytics
	// Estos se verán en la consola de google analytics
	public static String EVENTO_INICIO = "Inicio";			 
	/**
	 * Each EVENTO_ value is sent as the event action; the matching _MSG text fits the label
	 * argument of enviarAnalytics.
	 */
	public static String EVENTO_INICIO_MSG = "inicio de la aplicación";
	
	public static String EVENTO_MARCAR_FAVORITO = "MarcaFavorito";			 
	public static String EVENTO_MARCAR_FAVORITO_MSG = "Cada vez que se marca una noticia como favorito";
	
	public static String EVENTO_MARCAR_LEER_DESPUES = "MarcaLeerDespues";				
	public static String EVENTO_MARCAR_LEER_DESPUES_MSG = "Cada vez que se marca una noticia para leer después";
	
	public static String EVENTO_AJUSTES = "Ajustes";
	public static String EVENTO_AJUSTES_MSG = "Cuando se ingresa a la pantalla de ajustes";
	
	public static String EVENTO_REFRESH = "Refresh";
	public static String EVENTO_REFRESH_MSG = "cada ver que el usuario seleccione la opción de refresh";
	
	public static String EVENTO_SHARE = "Share";
	public static String EVENTO_SHARE_MSG = "Cada vez que el usuario seleccione la opción de compartir";
	
	/**
	 * EVENTO_ERROR has no _MSG partner; callers supply their own label.
	 */
	public static String EVENTO_ERROR = "Error";		
	
	
	public static String APP_NAME = "Prisma";
	
	/**
	 * The category is always APP_NAME and the value is always null; only action and label vary.
	 * Contexto must already hold a context.
	 */
	public static void enviarAnalytics(String accion, String label)
	{
		//Agrego el tracker de google analytics.
    	GoogleAnalytics mAnalytics = GoogleAnalytics.getInstance(Contexto.getInstance().get_Contexto());
    	// The tracker is looked up again on every call, so changing trackID at runtime affects the
    	// next event.
    	Tracker mTracker = mAnalytics.getTracker(trackID);
    	mTracker.sendEvent(APP_NAME, accion, label, null);	
	}

	public static void enviarVistaAnalytics(String vista)
	{
		//Agrego el tracker de google analytics.
    	GoogleAnalytics mAnalytics = GoogleAnalytics.getInstance(Contexto.getInstance().get_Contexto());
    	Tracker mTracker = mAnalytics.getTracker(trackID);
    	mTracker.sendView(vista);
	}
	
}
