/*
 * Download callback; BuscarNoticiasTask reports 0 for success and 1 for failure or a busy search.
 */
package ar.com.caldalia.prisma.helpers;

public interface IComunicacionBusquedaNoticias {

	public void descargaNoticiasFinalizada(int error);

	public void actualizarProgreso(int cantDescargados, int total);
}
