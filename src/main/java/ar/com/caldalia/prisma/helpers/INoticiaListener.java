package ar.com.caldalia.prisma.helpers;

/**
 * Single-method callback for screens that react when a news detail is read.
 */
public interface INoticiaListener {
	/**
	 * Método de notificación cuando el usuario lee una noticia.
	 */
	public void leerDetalleNoticia();
}
