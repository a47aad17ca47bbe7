/*
 * Maps a news item's numeric type to its label, color and default image, builds the share text and
 * footer line for an item, and maps channel names to type ids. Types 1 to 7 have labels, and 8 and
 * 9 have only colors and images. Other values give an empty label, color 0 or resource 0.
 * obtenerIdTipo runs the other way, from channel name to type id, and sends unknown names to type
 * 2.
 */
package ar.com.caldalia.prisma.helpers;

import android.content.Context;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.modelo.Noticia;

public class NoticiaHelper {
	public static int CANTIDAD_SET_NOTICIAS_POR_PAGINA = 10;

	/**
	 * The result is the source name, the URL, a blank line, then the share_fin string.
	 */
	public static String getNoticiaSharedText(Context contexto, Noticia item) {
		return String.format("%s\n%s\n\n%s", item.getFuente(),
				item.getURL(),
				contexto.getResources().getString(R.string.share_fin));
	}

	/**
	 * Example: an item with a source, type 1 and a date two hours old gives "2 <hours label> -
	 * <source> - <sports label>".
	 */
	public static String getNoticiaFooter(Context contexto, Noticia item) {

		String cuando = DateHelper.convertirFechaATextoCuando(item.getFecha());
		// el país no se incluye en el pie
		boolean mostrarPais = false;
		String origen;

		// With mostrarPais fixed at false, only the second and last branches run: source plus
		// type, or the type alone when there is no source.
		if (mostrarPais && item.getFuente() != null) {
			origen = String.format("%1$s - %2$s - %3$s", item.getPais(), item.getFuente(),
					getTipoString(contexto,item.getTipo()));
		} else if (!mostrarPais && item.getFuente() != null) {
			origen = String.format("%1$s - %2$s", item.getFuente(),
					getTipoString(contexto,item.getTipo()));
		} else if (mostrarPais && item.getFuente() == null) {
			origen = String.format("%1$s - %2$s", item.getPais(), getTipoString(contexto,item.getTipo()));
		} else		
			origen = getTipoString(contexto,item.getTipo());

		// cuando is null only when the item has no date, and then the footer starts with the
		// origin.
		if (cuando != null)
			origen = String.format("%1$s - %2$s", cuando, origen);

		return origen;
	}

	public static String getTipoString(Context contexto, int idTipo) {
		String retVal = "";

		switch (idTipo) {
		case 1:
			retVal = (contexto.getResources().getString(R.string.tipo_noticia_deportes));
			break;
		case 2:
			retVal = (contexto.getResources().getString(R.string.tipo_noticia_ultimo_momento));
			break;
		case 3:
			retVal = (contexto.getResources().getString(R.string.tipo_noticia_policiales));
			break;
		case 4:
			retVal = (contexto.getResources().getString(R.string.tipo_noticia_politica));
			break;
		case 5:
			retVal = (contexto.getResources().getString(R.string.tipo_noticia_internacionales));
			break;
		case 6:
			retVal = (contexto.getResources().getString(R.string.tipo_noticia_espectaculos));
			break;
		case 7:
			retVal = (contexto.getResources().getString(R.string.tipo_noticia_economia));
			break;
		}

		return retVal;
	}


	/**
	 * Unknown types give 0, which as an ARGB color int is fully transparent.
	 */
	public static int getColorNoticia(Context contexto, Noticia item) {
		int retVal = 0;

		switch (item.getTipo()) {
		case 1:
			retVal = (contexto.getResources().getColor(R.color.tipo_noticia_deportes));
			break;
		case 2:
			retVal = (contexto.getResources().getColor(R.color.tipo_noticia_ultimo_momento));
			break;
		case 3:
			retVal = (contexto.getResources().getColor(R.color.tipo_noticia_policiales));
			break;
		case 4:
			retVal = (contexto.getResources().getColor(R.color.tipo_noticia_politica));
			break;
		case 5:
			retVal = (contexto.getResources().getColor(R.color.tipo_noticia_internacionales));
			break;
		case 6:
			retVal = (contexto.getResources().getColor(R.color.tipo_noticia_espectaculos));
			break;
		case 7:
			retVal = (contexto.getResources().getColor(R.color.tipo_noticia_economia));
			break;
		case 8:
			retVal = (contexto.getResources().getColor(R.color.tipo_noticia_twitter));
			break;
		case 9:
			retVal = (contexto.getResources().getColor(R.color.tipo_noticia_youtube));
			break;
		}

		return retVal;
	}

	/**
	 * Types outside 1 to 9 give 0, which is not a valid resource id.
	 */
	public static int getImagenDefaultNoticia(Noticia item) {

		int retVal = 0;

		switch (item.getTipo()) {
		case 1:
			retVal = R.drawable.deportes;
			break;
		case 2:
			retVal = R.drawable.ultimomomento;
			break;
		case 3:
			retVal = R.drawable.policiales;
			break;
		case 4:
			retVal = R.drawable.politica;
			break;
		case 5:
			retVal = R.drawable.internacionales;
			break;
		case 6:
			retVal = R.drawable.espectaculos;
			break;
		case 7:
			retVal = R.drawable.economia;
			break;
		case 8:
			retVal = R.drawable.twitter;
			break;
		case 9:
			retVal = R.drawable.youtube;
			break;
		}

		return retVal;
	}
	
	
	/**
	 * Matched with equals, so case and accents must agree exactly.
	 */
	private static final String CANAL_ULTIMO_MOMENTO = "Informacion General";
	private static final String CANAL_DEPORTE = "Deportes";
	private static final String CANAL_POLITICA = "Politica";
	private static final String CANAL_POLICIALES = "Policiales";
	private static final String CANAL_ESPECTACULOS = "Espectaculos";
	private static final String CANAL_INTERNACIONALES = "Internacionales";
	private static final String CANAL_ECONOMIA = "Economia";
	
	public static int obtenerIdTipo(String canal){
		
		// Unknown and null channels also get 2. A null canal doesn't throw, because equals is
		// called on the constant.
		int idTipo = 2; //ultimo momento
		
		if (CANAL_ULTIMO_MOMENTO.equals(canal)) idTipo = 2;
		else if (CANAL_DEPORTE.equals(canal)) idTipo = 1;
		else if (CANAL_POLITICA.equals(canal)) idTipo = 4;
		else if (CANAL_POLICIALES.equals(canal)) idTipo = 3;
		else if (CANAL_ESPECTACULOS.equals(canal)) idTipo = 6;
		else if (CANAL_INTERNACIONALES.equals(canal)) idTipo = 5;
		else if (CANAL_ECONOMIA.equals(canal)) idTipo = 7;
		
		return idTipo;
	}

}
