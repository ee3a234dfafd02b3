/*
 * Provides localized user messages by key from a static map that is filled once, on the first
 * lookup, with either the French or the English table chosen from the default locale's language.
 * Lookups never return null; unknown keys yield a placeholder.
 */
package com.calnotor.dts.mobile.nativeextensions.android.i18n;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class Strings {
	private static final String TAG = Strings.class.getCanonicalName();
	
	private static HashMap<String, String> strings = null; 
	
	
	private static void loadStrings() {
		// The map is built only while still null, so the locale is read once and a later locale
		// change does not reload the table.
		if (strings == null) {
			strings = new HashMap<String, String>();
			Log.d(TAG, "Current locale = " + Locale.getDefault().getLanguage());
			// Only the language code is compared, so fr_FR and fr_CA both select French, and every
			// other language gets English.
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
				loadStringsFr();
			} else {
				loadStringsEn();
			}
			
		}
	}
	
	
	private static void loadStringsFr() {
		strings.put("intent.send.nodatareader", "Aucun gestionnaire trouvé pour cet intent");
		strings.put("intent.send.couldnotcreatetempfolder", "Erreur lors de la création d'un dossier temporaire : %1$s");
		strings.put("intent.send.couldnotcopyfile", "Erreur lors de la copie du fichier : %1$s");
		strings.put("intent.send.couldnotcreatefile", "Erreur lors de la création du fichier : %1$s");
		strings.put("intent.send.progresstitle", "Enregistrement du fichier %1$s");
	}
	
	private static void loadStringsEn() {
		strings.put("intent.send.nodatareader", "No data reader found for this intent");
		strings.put("intent.send.couldnotcreatetempfolder", "Could not create temp folder : %1$s");
		strings.put("intent.send.couldnotcopyfile", "Could not make a copy of the file : %1$s");
		strings.put("intent.send.couldnotcreatefile", "Could not create file : %1$s");
		strings.put("intent.send.progresstitle", "Saving file %1$s");
	}

	
	public static String get(String key) {
		loadStrings();
		if (strings.containsKey(key)) {
			return strings.get(key);
		}
		// Returned instead of null so callers such as String.format still get a usable string.
		return "[missing]";
	}
}
