/*
 * Replaces a fixed set of named HTML entities in a string with the literal characters they stand
 * for, one replaceAll pass per entity, and returns the result. Null input throws a
 * NullPointerException on the first call.
 */
package es.lorlavan.wspetitions.utils;

public class IAConversionHTML {
    public static String realizarConversionDeHtml(String conversion) {
	// Each entity text is used as a regular expression. This works because none of these entity
	// texts contains a regex metacharacter. Matching is case-sensitive, so the upper- and
	// lower-case forms each need their own line.
	conversion = conversion.replaceAll("&ntilde;", "ñ");
	conversion = conversion.replaceAll("&Ntilde;", "Ñ");
	conversion = conversion.replaceAll("&aacute;", "á");
	conversion = conversion.replaceAll("&eacute;", "é");
	conversion = conversion.replaceAll("&iacute;", "í");
	conversion = conversion.replaceAll("&oacute;", "ó");
	conversion = conversion.replaceAll("&uacute;", "ú");
	conversion = conversion.replaceAll("&Aacute;", "Á");
	conversion = conversion.replaceAll("&Eacute;", "É");
	conversion = conversion.replaceAll("&Iacute;", "Í");
	conversion = conversion.replaceAll("&Oacute;", "Ó");
	conversion = conversion.replaceAll("&Uacute;", "Ú");
	conversion = conversion.replaceAll("&Ccedil;", "Ç");
	conversion = conversion.replaceAll("&ccedil;", "ç");
	conversion = conversion.replaceAll("&uuml;", "ü");
	conversion = conversion.replaceAll("&Uuml;", "Ü");
	conversion = conversion.replaceAll("&nbsp;", " ");
	conversion = conversion.replaceAll("&ordf;", "ª");
	conversion = conversion.replaceAll("&ordm;", "º");
	conversion = conversion.replaceAll("&quot;", "\"");
	conversion = conversion.replaceAll("&amp;", "&");
	conversion = conversion.replaceAll("&lt;", "<");
	conversion = conversion.replaceAll("&gt;", ">");
	conversion = conversion.replaceAll("&iexcl;", "¡");
	conversion = conversion.replaceAll("&iquest;", "¿");
	return conversion;
    }
}
