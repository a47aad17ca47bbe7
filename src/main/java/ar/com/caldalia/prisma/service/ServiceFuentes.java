package ar.com.caldalia.prisma.service;

import ar.com.caldalia.prisma.datos.DALFuentes;
import ar.com.caldalia.prisma.helpers.NoticiaHelper;
import ar.com.caldalia.prisma.modelo.Fuente;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Componente para poder obtener la lista de fuentes de diarios.
 * La lista es obtenida desde un XML almacenado en un servicio web.
 */

public class ServiceFuentes {

	// Timeout para el request web:
	private static final int TIMEOUT = 3000;
	// Link al xml que contiene las fuentes (la propiedad prisma.origenes.url lo cambia):
	private static final String XML_URL = System.getProperty("prisma.origenes.url", "http://203.0.113.10/prisma/origenes.xml"); 
	// Encoding del xml:
	private static final String XML_ENCODING = "UTF-8";
	
	// Tags para el XML.
	// Tag para el nodo root
	private static final String TAG_ROOT = "root";	
	// Fecha del XML:
	private static final String TAG_ROOT_FECHA = "date";
	
	// Tag para el nodo feed
	private static final String TAG_NODE = "feed";
	// Atributos del tag feed:
	private static final String TAG_NODE_ID_FUENTE = "idFuente";
	private static final String TAG_NODE_ID_CANAL = "idCanal";
	private static final String TAG_NODE_CANAL = "canal";
	private static final String TAG_NODE_FUENTE = "fuente";
	private static final String TAG_NODE_REGION = "region";
	private static final String TAG_NODE_PAIS = "pais";
	private static final String TAG_NODE_IDIOMA = "idioma";
	private static final String TAG_NODE_OCULTO = "oculto";
	private static final String TAG_NODE_ENCODING = "encoding";	
	
	/**
	 * Actualiza la lista de fuentes que se usaron como orígenes en las noticias.
	 **/
	public static void actualizarFuentes()
	{
		// Any failure, network, parse or a missing attribute, is printed and swallowed, and
		// guardarFuentes is then not called.
		try
		{
			// Obtengo el xml con la lista de fuentes.
			String xml = obtenerXMLFuentes();
			// Parseo el xml para obtener un objeto "fuente" por cada una de las fuentes
			// en el xml.
			ArrayList<Fuente> fuentes = parsearXML( xml);
			// Guardo las fuentes en la base de datos:
			if ( fuentes != null )
				DALFuentes.guardarFuentes(fuentes);						
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Obtiene la lista de fuentes desde el xml almacenado en un servidor. 
	 **/	
	private static String obtenerXMLFuentes() throws IOException
	{		
		String resp = null;						
		
		// Set HTTP parameters
	    HttpParams httpParameters = new BasicHttpParams();
	    // Only the connect step is bounded, by TIMEOUT (3000 ms).
	    HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);			
		
		// http client
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		// HttpGet con la url al servicio
		HttpGet httpget = new HttpGet(XML_URL);
		
		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity resEntityGet = response.getEntity();
			// Obtiene el stream con la respuesta.
			InputStream in = resEntityGet.getContent();
			resp = ConvertByteToString(in);
		} finally {
			// El cliente se cierra aun si la lectura falla.
			httpclient.getConnectionManager().shutdown();
		}

		return resp;
	}
	
	/**
	 * funcion de conversion del inputStream a string
	 **/
	  static String ConvertByteToString( InputStream in) throws IOException
	  {
		// readLine drops line breaks, so each line gets its own back: a break between an element
		// name and an attribute still separates them.
		BufferedReader r = new BufferedReader(new InputStreamReader(in, XML_ENCODING));
	    String line;
	    StringBuilder total = new StringBuilder();
	    
	    try {
	        while ((line = r.readLine()) != null) {
	            total.append(line).append('\n');
	        }
	    } finally {
	        // Cierro el stream, aun si la lectura falla:
	        in.close();
	    }
	    
	    return total.toString();	
	  }
	 
	  /**
	   * Parsea el xml que contiene la lista de fuentes.	  
	   **/
  public static ArrayList<Fuente> parsearXML( String xml) throws Exception
  {
  	ArrayList<Fuente> result = null;
	
      try {  	
          DocumentBuilderFactory factory =  DocumentBuilderFactory.newInstance();
          // No se resuelven DTD ni entidades externas
          try {
              // With this feature any document that declares a DOCTYPE fails to parse. Parsers
              // that don't know the feature throw here, and that is ignored, leaving only the
              // entity setting below.
              factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
          } catch (ParserConfigurationException ignored) {
          }
          factory.setExpandEntityReferences(false);
          DocumentBuilder docBuilder = factory.newDocumentBuilder();
          Document doc = null;
          
          // XML data in string format
          InputStream is = new ByteArrayInputStream(xml.getBytes(XML_ENCODING));
          doc = docBuilder.parse(is);
          // Merges adjacent text nodes so getTextContent returns each feed's link in one piece.
          doc.getDocumentElement().normalize();
          
          NodeList nodoList;
          nodoList = doc.getElementsByTagName(TAG_ROOT);
          
          String versionFuentesXML = null;
          Node nodo;
          NamedNodeMap nodeMap;
          // Si existe el nodo 'root', obtengo su campo fecha (la fecha es la versión del XML)
          if (nodoList.getLength() > 0)
          {
        	  nodo = nodoList.item(0);
        	  nodeMap = nodo.getAttributes();
        	  // A root node without a date attribute makes getNamedItem return null and aborts the
        	  // whole parse. With no root node the version stays null.
        	  versionFuentesXML = nodeMap.getNamedItem(TAG_ROOT_FECHA).getNodeValue();
          }
          
          
          // Ahora obtengo los nodos 'feed'  
          NodeList nodoListCont;
          nodoListCont = doc.getElementsByTagName(TAG_NODE);
          
          // Si no hay nodos asociados al elemento de búsqueda:
          if (nodoListCont.getLength() <= 0)
          {
          	// Returns null, not an empty list, when there are no feed nodes, so actualizarFuentes
          	// saves nothing.
          	return result;
          }

          result = new ArrayList<Fuente>();
          for (int i = 0; i < nodoListCont.getLength(); i++) 
          {
		  	nodo = nodoListCont.item(i);
		  	nodeMap = nodo.getAttributes();
		  	// idioma, fuente, pais, region, idCanal, idFuente, canal and encoding are required;
		  	// one feed lacking any of them throws and discards the whole list.
		  	Fuente fuente = new Fuente();
		  	
		  	// Seteo la version de las fuentes obtenida del nodo 'root'.
		  	fuente.setVersion(versionFuentesXML);
		  	// Seteo el idioma:
		  	fuente.setIdioma(nodeMap.getNamedItem(TAG_NODE_IDIOMA).getNodeValue());		  	
		  	// Seteo el campo nombre de la fuente:
		  	fuente.setNombre(nodeMap.getNamedItem(TAG_NODE_FUENTE).getNodeValue());
		  	//Seteo el campo pais:
		  	fuente.setPais(nodeMap.getNamedItem(TAG_NODE_PAIS).getNodeValue());
		  	// Seteo el campo region:
		  	fuente.setRegion(nodeMap.getNamedItem(TAG_NODE_REGION).getNodeValue());
		  	// Seteo el tag link:
		  	fuente.setLink(nodoListCont.item(i).getTextContent());
		  	
		  	String id = nodeMap.getNamedItem(TAG_NODE_ID_CANAL).getNodeValue();
		  	// A non-integer id such as "12a" throws NumberFormatException and discards every
		  	// source.
		  	int val = Integer.parseInt(id);
		  	// Seteo el idCanal:		  	
		  	fuente.setIdCanal(val);
		  	
		  	String idOrigen = nodeMap.getNamedItem(TAG_NODE_ID_FUENTE).getNodeValue();
		  	val = Integer.parseInt(idOrigen);
		  	// Seteo el idOrigenWeb:
		  	fuente.setIdFuente(val);
		  	
		  	// Seto el campo Usar, por defecto con el valor es '1':
		  	fuente.setUsar(1);
		  	
		  	// Mostrar por defecto es '1', por eso el valor se inicializa en este valor.
		  	String mostrar = "1";
		  	// Ahora obtengo el valor del campo mostrar en el atributo 'oculto'
		  	if (nodeMap.getNamedItem(TAG_NODE_OCULTO) != null)
		  	{
		  		// oculto must parse as an integer; oculto 1 means the source is not shown.
		  		mostrar = Integer.parseInt(nodeMap.getNamedItem(TAG_NODE_OCULTO).getNodeValue()) == 1 ? "0" : "1";
		  	}
		  	// Seteo mostrar
		  	fuente.setMostrar(Integer.parseInt(mostrar));
		  	
		  	// Obtengo el id de tipo de noticia a partir del texto.
		  	String canal = nodeMap.getNamedItem(TAG_NODE_CANAL).getNodeValue();		  	
		  	// Seteo el id tipo a partir del canal
		  	fuente.setIdTipo(NoticiaHelper.obtenerIdTipo(canal));
		  	
		  	// Obtengo el encoding:
		  	fuente.setEncoding(nodeMap.getNamedItem(TAG_NODE_ENCODING).getNodeValue());		  
		  	
		  	// agrego la fuente a la lista:
		  	result.add(fuente);
            }            	  
      } catch (Exception e) {    	         
          // Propago la exhepcion:
          throw e;
      }	    
      
      return result;
    }
}
