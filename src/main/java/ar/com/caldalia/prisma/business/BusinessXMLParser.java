/*
 * Parses a downloaded feed into Noticia objects, decoding the stream with the channel's own
 * encoding. RSS item elements and Atom entry elements are read from the same document, so a feed
 * that has both yields news from each. Lookups take the first matching descendant. Every candidate
 * passes through agregarNoticia, which stamps the channel's id and type. DateHelper parses dates
 * with the Fuente, using one method per format.
 */
package ar.com.caldalia.prisma.business;

import ar.com.caldalia.prisma.helpers.DateHelper;
import ar.com.caldalia.prisma.modelo.Fuente;
import ar.com.caldalia.prisma.modelo.Noticia;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Lee un feed RSS 2.0 (item) o Atom (entry) en el encoding del canal y devuelve sus noticias.
 */
public class BusinessXMLParser {

	/**
	 * Cada noticia lleva el id y el tipo del canal. Un ítem sin link o sin fecha legible no se
	 * devuelve: el link identifica a la noticia y la fecha la ordena.
	 */
	public static ArrayList<Noticia> parsearXML(InputStream is, Fuente oFuente) throws Exception {
		ArrayList<Noticia> listaNoticias = new ArrayList<Noticia>();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references are kept as reference nodes instead of being expanded in place.
		factory.setExpandEntityReferences(false);
		Document doc = factory.newDocumentBuilder().parse(
				new InputSource(new InputStreamReader(is, oFuente.getEncoding())));

		// RSS 2.0
		NodeList items = doc.getElementsByTagName("item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			// The image comes from the first enclosure url and falls back to the first
			// media:content url only when the item has no enclosure element.
			String imagen = getAtributo(item, "enclosure", "url");
			if (imagen == null)
				imagen = getAtributo(item, "media:content", "url");
			// Title and description may be null. Only the link and the parsed date decide whether
			// the item is kept.
			agregarNoticia(listaNoticias, oFuente, getTexto(item, "title"), getTexto(item, "link"),
					getTexto(item, "description"),
					DateHelper.GetRssDate(getTexto(item, "pubDate"), oFuente), imagen);
		}

		// Atom
		NodeList entries = doc.getElementsByTagName("entry");
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			String link = null;
			String imagen = null;
			// Among an entry's links, every rel="enclosure" link overwrites the image, so the last
			// one wins. The first link with any other rel becomes the news URL.
			NodeList links = entry.getElementsByTagName("link");
			for (int j = 0; j < links.getLength(); j++) {
				Element eLink = (Element) links.item(j);
				if ("enclosure".equals(eLink.getAttribute("rel")))
					imagen = eLink.getAttribute("href");
				else if (link == null)
					link = eLink.getAttribute("href");
			}
			// updated is preferred over published, so an edited entry is dated by its last change.
			String fecha = getTexto(entry, "updated");
			if (fecha == null)
				fecha = getTexto(entry, "published");
			agregarNoticia(listaNoticias, oFuente, getTexto(entry, "title"), link,
					getTexto(entry, "summary"), DateHelper.GetAtomDate(fecha, oFuente), imagen);
		}

		return listaNoticias;
	}

	private static void agregarNoticia(ArrayList<Noticia> listaNoticias, Fuente oFuente, String titulo,
			String link, String subtitulo, Date fecha, String imagenURL) {
		if (link == null || fecha == null)
			return;
		Noticia noticia = new Noticia();
		noticia.setIdCanal(oFuente.getIdCanal());
		noticia.setTipo(oFuente.getIdTipo());
		noticia.setTitulo(titulo);
		noticia.setURL(link);
		noticia.setSubtitulo(subtitulo);
		noticia.setFecha(fecha);
		noticia.setImagenURL(imagenURL);
		listaNoticias.add(noticia);
	}

	/**
	 * Searches all descendants, not only direct children, and trims the first match in document
	 * order. Returns null only when the tag is absent.
	 */
	private static String getTexto(Element padre, String tag) {
		NodeList nodos = padre.getElementsByTagName(tag);
		return nodos.getLength() > 0 ? nodos.item(0).getTextContent().trim() : null;
	}

	/**
	 * Uses the same first-descendant rule and returns null only when no element with that tag
	 * exists.
	 */
	private static String getAtributo(Element padre, String tag, String atributo) {
		NodeList nodos = padre.getElementsByTagName(tag);
		return nodos.getLength() > 0 ? ((Element) nodos.item(0)).getAttribute(atributo) : null;
	}

}
