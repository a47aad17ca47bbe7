/*
 * Robolectric test of the About screen. It opens the screen from the main menu, checks the Intents
 * fired by the email and call items, and checks that Up returns to MainActivity and clears the
 * activities above it. The menu helpers and abierta come from Prueba.
 */
package ar.com.caldalia.prisma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import ar.com.caldalia.prisma.ui.AcercaDeActivity;
import ar.com.caldalia.prisma.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AcercaDeTest extends Prueba {

	private static final int MENU_ACERCA = 4;
	private static final int EMAIL_ID = 222;
	private static final int CALL_ID = 111;

	@Test
	public void acercaDeEnviaUnMailLlamaYVuelve() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		elegirMenu(main, MENU_ACERCA);
		AcercaDeActivity acerca = abierta(main, AcercaDeActivity.class);

		elegirMenu(acerca, EMAIL_ID);
		// getNextStartedActivity consumes the Intent, so each check sees only the Intent started
		// by the latest menu choice.
		Intent mail = shadowOf(acerca).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:?subject=Consulta sobre Prisma&body=Hola, les escribo por Prisma.&to=contacto@example.com",
				mail.getDataString());

		elegirMenu(acerca, CALL_ID);
		Intent llamada = shadowOf(acerca).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, llamada.getAction());
		assertEquals("tel:5550100", llamada.getDataString());

		shadowOf(acerca).clickMenuItem(android.R.id.home);
		Intent arriba = shadowOf(acerca).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), arriba.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes Up return to the existing main screen instead of stacking
		// a new one.
		assertTrue((arriba.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
