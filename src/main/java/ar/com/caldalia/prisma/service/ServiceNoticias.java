package ar.com.caldalia.prisma.service;

import ar.com.caldalia.prisma.business.BusinessXMLParser;
import ar.com.caldalia.prisma.modelo.Fuente;
import ar.com.caldalia.prisma.modelo.Noticia;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Lee una fuente y devuelve una lista de objetos del tipo
 * <code>Noticia</code>.
 */
public class  ServiceNoticias {
	
	// Espera maxima en milisegundos que se espera por un request web.
	private static final int TIMEOUT = 2000;
	
	public static ArrayList<Noticia> getListaNoticias( Fuente oFuente) throws Exception
	{		
		// Starts empty so that any failure below still returns an empty list, never null.
		ArrayList<Noticia> listaNoticias = new ArrayList<Noticia>();
		
		try
		{
			// Testeo la URL 
			URL url = new URL( oFuente.getLink().trim());
			// A null link or a malformed URL throws here and lands in the catch, giving an empty
			// list.
			URLConnection urlConnection = url.openConnection();		
			
			// Seteo el timeout de conexion.
			 urlConnection.setConnectTimeout(TIMEOUT);		 
			 // Once the stream is open, parsing can still fail, and that also ends with an empty
			 // list.
			 urlConnection.connect();
			 // El stream se lee de esta conexion, la que tiene el timeout.
			 InputStream is = urlConnection.getInputStream();
			 try {
				 // Si llego aca, la conexion fue exitosa, ahora intento parsear el xml en busca
				 // de las noticias:	
				 listaNoticias =  BusinessXMLParser.parsearXML(is,oFuente);
			 } finally {
				 is.close();
			 }
		}
		// Si la lista quedo vacia, es porque hubo un error en la conexion o 
		// en el parseo de datos, el cual voy a capturar mas abajo y por lo
		// tanto, voy a "descartar" esta fuente donde hubo problemas
		catch (Exception e)
		{
		}	
		
		return listaNoticias;		
	}
}
