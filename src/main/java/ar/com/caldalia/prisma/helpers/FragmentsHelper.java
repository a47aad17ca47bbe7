/*
 * Integer codes for the main screen's content: three fragment pages numbered 0 to 2, plus the
 * results listing as 3, which FRAGMENTS_COUNT leaves out.
 */
package ar.com.caldalia.prisma.helpers;

public class FragmentsHelper {
	
	public final static int MAIN_FRAGMENT_ULTIMAS_NOTICIAS = 0;
	public final static int MAIN_FRAGMENT_FAVORITOS = 1;
	public final static int MAIN_FRAGMENT_LEER_DESPUES = 2;
	public final static int MAIN_LISTADO_RESULTADOS = 3;
	public final static int FRAGMENTS_COUNT = 3;
	
}
