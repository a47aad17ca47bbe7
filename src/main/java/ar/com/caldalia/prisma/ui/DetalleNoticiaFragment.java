/*
 * Loads a noticia's URL in a WebView with a progress bar, and swaps the WebView for an error image
 * when loading fails. setearInicio caches the view references in fields and onDestroyView clears
 * them, so setearInicio must run once the view exists and before anything uses those fields.
 * setNoticia only stores the item. Loading happens in onActivityCreated, or later when
 * mostrarDetalle is called.
 */
package ar.com.caldalia.prisma.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.modelo.Noticia;

import com.actionbarsherlock.app.SherlockFragment;

public class DetalleNoticiaFragment extends SherlockFragment {

	public WebView noticiaWeb;
	private ImageView ivErrorWeb;
	private ImageView ivLogo;
	
	private Noticia noticia;

	
	  @Override public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	  
	  // Must run before the settings below, because it is what fills noticiaWeb.
	  setearInicio();
	  
	  noticiaWeb.setWebChromeClient(new MyWebChromeClient());
	  
	  noticiaWeb.getSettings().setJavaScriptEnabled(true);
	  noticiaWeb.getSettings().setSupportZoom(true);
	  noticiaWeb.getSettings().setBuiltInZoomControls(true);
	  noticiaWeb.getSettings().setUseWideViewPort(true);
	  noticiaWeb.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	  noticiaWeb.setInitialScale(100);
	  // On a load error, stop and clear failures are ignored so the visibility swap to the error
	  // image always happens.
	  noticiaWeb.setWebViewClient(new WebViewClient() {
	  
	  @Override public void onReceivedError(WebView view, int errorCode, String
	  description, String failingUrl) {
	  
	  try { noticiaWeb.stopLoading(); } catch (Exception ex) {
	  
	  }
	  
	  try { noticiaWeb.clearView(); } catch (Exception ex) {
	  
	  }
	  
	  noticiaWeb.setVisibility(View.INVISIBLE);
	  ivErrorWeb.setVisibility(View.VISIBLE);
	  
	  } });
	  
	  // With no noticia or no URL nothing loads and the logo stays visible.
	  if (noticia != null) {
			if (noticia.getURL() != null) {
				
				ivLogo.setVisibility(View.INVISIBLE);
				
				noticiaWeb.loadUrl(noticia.getURL());				
			}
		}
	  
	  }
	 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent view group.
		return inflater.inflate(R.layout.fragment_detalle_noticia, null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// setValue(100) reaches the max and hides the bar; the later setValue(0) matches neither
		// branch, so the bar stays hidden while paused.
		setValue(100);
		noticiaWeb.stopLoading();
		setValue(0);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view created again (the fragment back from the back stack) gets its own views.
		noticiaWeb = null;
		ivErrorWeb = null;
		ivLogo = null;
	}

	/**
	 * With max 100: a value of 100 hides the bar, 1 to 99 shows it, and 0 leaves visibility as it
	 * is. It does nothing once the fragment has no view.
	 */
	public void setValue(int current) {
		if (getView() != null) {
			ProgressBar progress = (ProgressBar) getView().findViewById(
					R.id.progressBar);
			// Atualiza el estado del Progress Bar
			progress.setProgress(current);

			if (progress.getProgress() == progress.getMax()) {
				progress.setVisibility(View.GONE);
			} else if (progress.getProgress() < progress.getMax()
					&& progress.getProgress() > 0) {
				progress.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Unlike onActivityCreated, this does not check noticia or its URL, so a noticia must have
	 * been set first.
	 */
	public void mostrarDetalle() {

		setearInicio();
		
		ivLogo.setVisibility(View.INVISIBLE);
		      	    		
		noticiaWeb.loadUrl(noticia.getURL());		
	}

	public void setNoticia(Noticia noticia) {
		this.noticia = noticia;
	}

	/**
	 * Resets the bar to 0 of 100 and makes it visible, shows the WebView and hides the error
	 * image; getView must be non-null here.
	 */
	public void setearInicio(){
		ProgressBar progress = (ProgressBar) getView().findViewById(
				R.id.progressBar);
		progress.setMax(100);
		progress.setProgress(0);
		progress.setVisibility(View.VISIBLE);
		
		// Views are looked up once for each view and cached in the fields.
		if (noticiaWeb == null){
			noticiaWeb = (WebView) getView().findViewById(
					R.id.wvDetalleNoticia);
		}
		if (ivErrorWeb == null){
			ivErrorWeb = (ImageView) getView().findViewById(
					R.id.ivErrorWeb);
		}if (ivLogo == null){
			ivLogo = (ImageView) getView().findViewById(
					R.id.ivLogo);
		}
		noticiaWeb.setVisibility(View.VISIBLE);
		ivErrorWeb.setVisibility(View.INVISIBLE);
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Passes WebView progress, from 0 to 100, to setValue so the bar follows the page
			// load.
			setValue(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}

}
