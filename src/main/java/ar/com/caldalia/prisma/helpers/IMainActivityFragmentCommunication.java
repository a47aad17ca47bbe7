/*
 * Requests a refresh of the latest-news, favorites and read-later views, with one method for each.
 */
package ar.com.caldalia.prisma.helpers;

public interface IMainActivityFragmentCommunication {

	public void actualizarFragmentUltimasNoticias();
	public void actualizarFragmentFavoritos();
	public void actualizarFragmentLeerDespues();
	
}
