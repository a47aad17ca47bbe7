/*
 * Loads the Roboto Regular typeface from the app's assets on the first request, using the Context
 * held by Contexto, and returns the same cached instance afterwards.
 */
package ar.com.caldalia.prisma.helpers;

import android.graphics.Typeface;

import ar.com.caldalia.prisma.modelo.Contexto;

public class FontHelper {
	
	private static Typeface fontNoticia = null;
	
	public static Typeface getFontNoticia(){
		if(fontNoticia == null){
			fontNoticia = Typeface.createFromAsset(Contexto.getInstance().get_Contexto().getAssets(),"fonts/Roboto-Regular.ttf");
		}
		return fontNoticia;
	}
	
}
