/*
 * Business layer between the screens and the data classes, all static and stateless.
 * descargarNoticias walks the enabled channels, fetches each channel's news through
 * ServiceNoticias and stores them one at a time, reporting progress after each channel.
 * borrarNoticias prunes by a date limit from DateHelper. The mark methods switch the favourite,
 * read-later and read flags in DALNoticias. getNoticias turns a 1-based page into a limit and
 * offset and picks the query by list type.
 */
package ar.com.caldalia.prisma.business;

import android.util.Pair;

import ar.com.caldalia.prisma.datos.DALFuentes;
import ar.com.caldalia.prisma.datos.DALNoticias;
import ar.com.caldalia.prisma.helpers.DateHelper;
import ar.com.caldalia.prisma.helpers.FragmentsHelper;
import ar.com.caldalia.prisma.helpers.IComunicacionBusquedaNoticias;
import ar.com.caldalia.prisma.helpers.NoticiaHelper;
import ar.com.caldalia.prisma.modelo.Fuente;
import ar.com.caldalia.prisma.modelo.Noticia;
import ar.com.caldalia.prisma.service.ServiceNoticias;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reglas de las noticias: descarga, depuración, marcas y páginas de cada listado.
 */
public class BusinessNoticias {

	public static boolean hayNoticiasActuales() {
		return DALNoticias.hayNoticiasActuales();
	}

	/**
	 * Lee cada canal habilitado y guarda sus noticias. El listener, si lo hay, recibe el avance
	 * como (canales leídos, total de canales).
	 */
	public static void descargarNoticias(IComunicacionBusquedaNoticias listener) throws Exception {
		// A null channel list ends the download without any progress call, so a listener waiting
		// for the total never hears from this method.
		ArrayList<Fuente> canales = DALFuentes.getCanalesAUsar();
		if (canales == null)
			return;
		// Progress is reported only after a channel is fully stored, so with 3 channels the
		// listener gets (1,3), (2,3), (3,3). An exception from one channel stops the loop and
		// skips the remaining channels.
		for (int i = 0; i < canales.size(); i++) {
			for (Noticia noticia : ServiceNoticias.getListaNoticias(canales.get(i)))
				DALNoticias.guardarNoticia(noticia);
			if (listener != null)
				listener.actualizarProgreso(i + 1, canales.size());
		}
	}

	/**
	 * Borra las noticias anteriores a los días de almacenamiento configurados.
	 */
	public static void borrarNoticias() throws ParseException {
		DALNoticias.borrarNoticias(DateHelper.getFechaLimite());
	}

	public static void guardarNoticiaFavoritos(Noticia noticia) {
		DALNoticias.setMarcaFavorito(noticia, true);
	}

	public static void eliminarNoticiaFavoritos(Noticia noticia) {
		DALNoticias.setMarcaFavorito(noticia, false);
	}

	public static void marcarParaLeerDespues(Noticia noticia) {
		DALNoticias.setMarcaLeerDespues(noticia, true);
	}

	public static void eliminarMarcarParaLeerDespues(Noticia noticia) {
		DALNoticias.setMarcaLeerDespues(noticia, false);
	}

	public static void marcarNoticiaComoLeida(Noticia noticia) {
		DALNoticias.setMarcaLeido(noticia, true);
	}

	public static void marcarNoticiaComoNoLeida(Noticia noticia) {
		DALNoticias.setMarcaLeido(noticia, false);
	}

	/**
	 * Página (desde 1) del listado del tipo pedido. first dice si puede seguir otra página (la
	 * página vino completa); second nunca es null.
	 */
	public static Pair<Boolean, List<Noticia>> getNoticias(int pagina, int tipoResultado, String cadena) {
		int top = NoticiaHelper.CANTIDAD_SET_NOTICIAS_POR_PAGINA;
		// Page 1 maps to offset 0. With a page size of 20, page 3 starts at offset 40.
		int offset = (pagina - 1) * top;
		List<Noticia> lista = null;

		// Search results reuse the latest-news query filtered by cadena, while favourites and
		// read-later ignore cadena. Any other type leaves lista null.
		switch (tipoResultado) {
		case FragmentsHelper.MAIN_FRAGMENT_ULTIMAS_NOTICIAS:
		case FragmentsHelper.MAIN_LISTADO_RESULTADOS:
			lista = DALNoticias.getUltimasNoticias(top, offset, cadena);
			break;
		case FragmentsHelper.MAIN_FRAGMENT_FAVORITOS:
			lista = DALNoticias.getNoticiasFavoritas(top, offset);
			break;
		case FragmentsHelper.MAIN_FRAGMENT_LEER_DESPUES:
			lista = DALNoticias.getNoticiasLeerDespues(top, offset);
			break;
		}
		// An unknown type or a null query result becomes an empty list, so callers can always
		// iterate second.
		if (lista == null)
			lista = new ArrayList<Noticia>();

		// A full page only means another page may exist. If exactly top items remain, the next
		// call returns an empty list with first false.
		return new Pair<Boolean, List<Noticia>>(lista.size() == top, lista);
	}

}
