/*
 * Runs news downloads on background threads, one at a time, and reports the outcome to the screen
 * held by Contexto through IComunicacionBusquedaNoticias. Both entry points share one flag. Each
 * thread claims the flag, calls BusinessNoticias to download and then borrarNoticias, reports code
 * 0 on success or 1 on failure, and releases the flag in finally. The splash variant also calls
 * ServiceFuentes.actualizarFuentes first and reports early when news already exist. The other
 * variant treats the context as a MainActivity and turns its refresh animation on and off.
 */
package ar.com.caldalia.prisma.helpers;

import android.util.Log;

import ar.com.caldalia.prisma.business.BusinessNoticias;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.service.ServiceFuentes;
import ar.com.caldalia.prisma.ui.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class BuscarNoticiasTask {

	/**
	 * Cleared while a search runs. A request that arrives meanwhile reports error code 1 at once
	 * instead of starting a second download. Checked and cleared in one step, so two requests
	 * can't both start one.
	 */
	private static final AtomicBoolean sincronizeBusqueda = new AtomicBoolean(true);
	
	public static boolean getSincronizeState(){
		return sincronizeBusqueda.get();
	}
	
	public static void buscarNoticiasDesdeSplash(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (sincronizeBusqueda.compareAndSet(true, false)) {
					IComunicacionBusquedaNoticias i = (IComunicacionBusquedaNoticias)Contexto.getInstance().get_Contexto();
					try {
						// When news already exist, the screen is told at once with code 0, so it
						// need not wait for the network.
						boolean hayNoticias = BusinessNoticias.hayNoticiasActuales();
						if(hayNoticias)
							i.descargaNoticiasFinalizada(0);
						ServiceFuentes.actualizarFuentes();
						// The screen is passed as listener only when nothing was reported yet;
						// otherwise null is passed.
						BusinessNoticias.descargarNoticias(hayNoticias ? null : i);
						BusinessNoticias.borrarNoticias();
						// The context is read again because the screen held by Contexto may have
						// changed during the download, and the final report must reach the current
						// one.
						i =(IComunicacionBusquedaNoticias)Contexto.getInstance().get_Contexto();
						i.descargaNoticiasFinalizada(0);
						
						if(i instanceof MainActivity){
							MainActivity act = (MainActivity)i;
							act.apagarAnimacionActualizar();
						}

					} catch (Exception e) {
						// The failure goes to the screen fetched last, which is the one from
						// before the download unless the re-read above had already run.
						i.descargaNoticiasFinalizada(1);
					}finally{
						sincronizeBusqueda.set(true);
					}
				}else{
					IComunicacionBusquedaNoticias i = (IComunicacionBusquedaNoticias)Contexto.getInstance().get_Contexto();
					i.descargaNoticiasFinalizada(1);
				}
			}
		}).start();
	}
	
	public static void buscarNoticias() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The cast runs before the flag is checked, so the context must be a MainActivity
				// even when another search is under way.
				MainActivity act = (MainActivity) Contexto.getInstance().get_Contexto();
				if(sincronizeBusqueda.compareAndSet(true, false)){
					act.prenderAnimacionActualizar();
					try {

						BusinessNoticias.descargarNoticias(act);
						BusinessNoticias.borrarNoticias();
						act.descargaNoticiasFinalizada(0);

					} catch (Exception e) {
						act.descargaNoticiasFinalizada(1);
						Log.e("Error", String.valueOf(e.getMessage()));
						e.printStackTrace();
					}finally{
						// The animation is turned off and the flag freed on both success and
						// failure.
						act.apagarAnimacionActualizar();
						sincronizeBusqueda.set(true);
					}
				}else{
					act.descargaNoticiasFinalizada(1);
				}
			}

		}).start();
	}

}
