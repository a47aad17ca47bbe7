/*
 * Launch screen. It registers itself in Contexto, sends the start analytics event and starts the
 * news search with this activity as listener. actualizarProgreso draws the per-channel progress on
 * the bar. descargaNoticiasFinalizada opens MainActivity once and closes this screen. Both
 * callbacks are posted to the UI thread.
 */
package ar.com.caldalia.prisma.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.helpers.BuscarNoticiasTask;
import ar.com.caldalia.prisma.helpers.IComunicacionBusquedaNoticias;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.service.AnalyticsService;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Pantalla de inicio: lanza la búsqueda de noticias y abre la pantalla principal cuando la
 * búsqueda avisa. La primera vez ese aviso llega al terminar la descarga, con su avance en la
 * barra; si ya hay noticias guardadas llega enseguida.
 */
public class SplashActivity extends SherlockActivity implements IComunicacionBusquedaNoticias {

	private ProgressBar prgDescarga;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		prgDescarga = (ProgressBar) findViewById(R.id.prgDescarga);

		// Registered first so that the calls below, and helpers such as the ConfiguracionPrisma
		// getters, find a Context.
		Contexto.getInstance().set_Contexto(this);
		AnalyticsService.enviarAnalytics(AnalyticsService.EVENTO_INICIO,
				AnalyticsService.EVENTO_INICIO_MSG);
		BuscarNoticiasTask.buscarNoticiasDesdeSplash();
	}

	@Override
	public void descargaNoticiasFinalizada(int error) {
		// The callback's caller thread is not assumed, so starting the activity is posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// La descarga puede avisar dos veces antes de que la principal tome el contexto:
				// solo el primer aviso la abre.
				if (!isFinishing()) {
					startActivity(new Intent(SplashActivity.this, MainActivity.class));
					finish();
				}
			}
		});
	}

	@Override
	public void actualizarProgreso(final int cantDescargados, final int total) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The maximum is set on every update along with the progress, so with 4 channels
				// the bar moves 1/4, 2/4, 3/4, 4/4.
				prgDescarga.setMax(total);
				prgDescarga.setProgress(cantDescargados);
			}
		});
	}

}
