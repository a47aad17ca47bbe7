/*
 * Converts between feed date text, Date objects and 14-digit yyyyMMddHHmmss numbers in GMT, and
 * turns dates into short relative labels. The feed parsers fall back to the dd.MM.yy pattern and
 * return null when nothing matches. getFechaLimite derives a cut-off number from the retention
 * days in ConfiguracionPrisma. getErrorForGoogleAnalytics condenses a throwable into one line of
 * app frames.
 */
package ar.com.caldalia.prisma.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import ar.com.caldalia.prisma.R;
import ar.com.caldalia.prisma.modelo.Contexto;
import ar.com.caldalia.prisma.modelo.Fuente;
import ar.com.caldalia.prisma.ui.ConfiguracionPrisma;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateHelper {
	private static String SQL_DATE_FORMAT = "yyyyMMddHHmmss";
	private static String RSS_FEED_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
	private static String ATOM_FEED_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssX";
	private static String RSS_FEED_PERFIL_DATE_FORMAT = "dd.MM.yy";
	private static String TODAY_GMT_FORMAT = "dd MMM yyyy HH:mm:ss zzz";

	public static long getFechaLimite() throws ParseException {

		// toGMTString renders the current instant in GMT. Parsing it back with its zone suffix
		// gives the same instant without milliseconds.
		String strGMT = new Date().toGMTString();
		SimpleDateFormat formatter = new SimpleDateFormat(TODAY_GMT_FORMAT,
				Locale.ENGLISH);
		Date date;
		date = formatter.parse(strGMT);
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		long l = 0;
		int diasAlmacenamiento = ConfiguracionPrisma.getDiasAlmacenamiento();
		// A negative setting skips the date arithmetic and is returned as is. It is then not a
		// 14-digit value, so callers can tell it apart from a real cut-off.
		if (diasAlmacenamiento < 0)
			l = diasAlmacenamiento;
		else {
			c.add(Calendar.DAY_OF_MONTH, -diasAlmacenamiento);
			l = DateHelper.dateToLong(c.getTime());
		}

		return l;
	}

	public static Date GetPerfilDate(String strFecha, Fuente oFuente)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(
				DateHelper.RSS_FEED_PERFIL_DATE_FORMAT, Locale.ENGLISH);
		return formatter.parse(strFecha);
	}

	/**
	 * Tries the RSS day-name pattern with English month and day names first, then dd.MM.yy. If
	 * both fail, the error is logged and null is returned.
	 */
	public static Date GetRssDate(String strFecha, Fuente oFuente) {
		Date date = null;

		try {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						DateHelper.RSS_FEED_DATE_FORMAT, Locale.ENGLISH);
				date = formatter.parse(strFecha);
				if (date == null)
					date = GetPerfilDate(strFecha, oFuente);
			} catch (ParseException e) {
				date = GetPerfilDate(strFecha, oFuente);
			}
		} catch (Exception e) {
			Log.e("PRISMA", "ERROR de String a Date");
		}

		return date;
	}

	/**
	 * Follows the same fallback chain as GetRssDate, but tries an ISO-style pattern with a 'T'
	 * separator and an X zone first.
	 */
	public static Date GetAtomDate(String strFecha, Fuente oFuente) {
		Date date = null;

		try {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat(
						DateHelper.ATOM_FEED_DATE_FORMAT, Locale.ENGLISH);
				date = formatter.parse(strFecha);
				if (date == null)
					date = GetPerfilDate(strFecha, oFuente);
			} catch (ParseException e) {
				date = GetPerfilDate(strFecha, oFuente);
			}
		} catch (Exception e) {
			Log.e("PRISMA", "ERROR de String a Date");
		}
		return date;
	}

	/**
	 * The GMT digits are read as a base-10 long, so numeric order matches time order. Fourteen
	 * digits fit well within a long.
	 */
	public static long dateToLong(Date dt) {
		long lDate = 0;
		SimpleDateFormat formatter = new SimpleDateFormat(
				DateHelper.SQL_DATE_FORMAT);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

		lDate = Long.parseLong(formatter.format(dt), 10);

		return lDate;
	}

	/**
	 * Inverse of dateToLong. A value that doesn't parse prints its stack trace and gives null.
	 */
	public static Date longToDate(long lDate) {
		Date date = null;
		try {
			String strDate = String.valueOf(lDate);
			SimpleDateFormat formatter = new SimpleDateFormat(
					DateHelper.SQL_DATE_FORMAT);
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

			date = formatter.parse(strDate);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Returns null for a null date. Counts are truncated by integer division. For example, 90
	 * minutes gives minutes 90 and hours 1, so the one-hour label; 30 hours gives days 1, so the
	 * one-day label; 10 days falls to a dd MMM label. A future date gives a negative diff and so a
	 * negative minute count.
	 */
	@SuppressLint("DefaultLocale")
	public static String convertirFechaATextoCuando(Date date) {

		String retVal = null;

		if (date != null) {

			Date ahora = new Date(System.currentTimeMillis());
			Context mCtx = Contexto.getInstance().get_Contexto();

			long diff = ahora.getTime() - date.getTime();
			int minutes = (int) (diff / (60 * 1000));
			int hours = (int) (diff / (60 * 60 * 1000));
			int days = (int) (diff / (24 * 60 * 60 * 1000));

			SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
			int dateYear = Integer.parseInt(yearFormatter.format(date));
			int actualYear = Integer.parseInt(yearFormatter.format(ahora));

			if (minutes < 60) {
				retVal = String.format(
						"%d %s",
						minutes,
						mCtx.getResources().getString(
								R.string.cuando_minutos_abreviado));
			} else if (hours == 1) {
				retVal = String.format("%d %s", hours, mCtx.getResources()
						.getString(R.string.cuando_hora));
			} else if (hours < 24) {
				retVal = String.format("%d %s", hours, mCtx.getResources()
						.getString(R.string.cuando_horas));
			} else if (days == 1) {
				retVal = String.format("%d %s", days, mCtx.getResources()
						.getString(R.string.cuando_dia));
			} else if (days < 7) {
				retVal = String.format("%d %s", days, mCtx.getResources()
						.getString(R.string.cuando_dias));
			} else {
				// Years are taken in the default time zone, so the yy suffix appears only for
				// dates from an earlier calendar year.
				if (dateYear < actualYear) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"dd MMM yy");
					retVal = formatter.format(date);
				} else {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"dd MMM");
					retVal = formatter.format(date);
				}
			}
		}

		return retVal;
	}

	/**
	 * The result holds the cause class (the throwable's own, when it has no cause) plus every
	 * stack frame of it whose class is in this app's package.
	 */
	public static String getErrorForGoogleAnalytics(Throwable throwable) {

		Throwable causa = throwable.getCause() != null ? throwable.getCause() : throwable;
		StackTraceElement[] listaStackTrace = causa
				.getStackTrace();

		String strPackage = Contexto.getInstance().get_Contexto()
				.getPackageName();
		String errorMsg = causa.getClass().toString();

		for (int i = 0; i < listaStackTrace.length; i++) {
			if (listaStackTrace[i].getClassName().startsWith(strPackage)) {
				errorMsg += String.format(" EN: %s, Método: %s, Linea: %d",
						listaStackTrace[i].getClassName(),
						listaStackTrace[i].getMethodName(),
						listaStackTrace[i].getLineNumber());
			}
		}

		return errorMsg;
	}
}
