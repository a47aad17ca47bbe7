/*
 * Checks BusinessXMLParser.parsearXML against one inline RSS feed and one inline Atom feed, both
 * read with the same Fuente. The parsear helper turns each XML string into UTF-8 bytes before
 * parsing. The test runs under Robolectric's Android runtime.
 */
package ar.com.caldalia.prisma;

import static org.junit.Assert.assertEquals;

import ar.com.caldalia.prisma.business.BusinessXMLParser;
import ar.com.caldalia.prisma.modelo.Fuente;
import ar.com.caldalia.prisma.modelo.Noticia;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReglasTest {

	@Test
	public void elParserTomaCadaCampoYDescartaLosItemsSinLinkOFecha() throws Exception {
		// The source's channel id and type should be copied onto every parsed Noticia. The
		// encoding matches the UTF-8 bytes that parsear produces.
		Fuente canal = new Fuente();
		canal.setIdCanal(7);
		canal.setIdTipo(4);
		canal.setEncoding("UTF-8");

		List<Noticia> rss = parsear("<rss><channel><title>Canal</title><link>http://x/</link>"
				+ "<item><title>Con imagen</title><link>http://x/1</link><description>Resumen</description>"
				+ "<pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate><media:content url=\"http://x/a.png\"/></item>"
				+ "<item><title>Sin fecha</title><link>http://x/2</link></item>"
				+ "<item><title>Sin link</title><pubDate>Tue, 15 Dec 2026 10:00:00 GMT</pubDate></item>"
				+ "</channel></rss>", canal);
		// Three items go in, but only the first has both a link and a pubDate, so items missing
		// either are dropped.
		assertEquals(1, rss.size());
		Noticia item = rss.get(0);
		assertEquals("Con imagen", item.getTitulo());
		assertEquals("http://x/1", item.getURL());
		assertEquals("Resumen", item.getSubtitulo());
		assertEquals("http://x/a.png", item.getImagenURL());
		// The GMT pubDate is stored as epoch milliseconds.
		assertEquals(1797328800000L, item.getFecha().getTime());
		assertEquals(7, item.getIdCanal());
		assertEquals(4, item.getTipo());

		List<Noticia> atom = parsear("<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>Entrada</title>"
				+ "<link rel=\"enclosure\" href=\"http://x/b.png\"/><link href=\"http://x/3\"/>"
				+ "<published>2026-12-15T07:00:00-03:00</published><summary>S</summary></entry></feed>", canal);
		assertEquals(1, atom.size());
		// The entry has two links: the plain one gives the URL and the rel="enclosure" one gives
		// the image, even though the enclosure comes first.
		assertEquals("http://x/3", atom.get(0).getURL());
		assertEquals("http://x/b.png", atom.get(0).getImagenURL());
		// 07:00 at offset -03:00 is 10:00 GMT, the same instant as the RSS item, so the parser
		// must apply the offset.
		assertEquals(1797328800000L, atom.get(0).getFecha().getTime());
	}

	private static List<Noticia> parsear(String xml, Fuente canal) throws Exception {
		return BusinessXMLParser.parsearXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), canal);
	}
}
