/*
 * Builds and strips SOAP envelopes as plain strings, with no XML parser. One method wraps a
 * payload for sending, and the other pulls the Body content back out of an answer.
 */
package es.lorlavan.wspetitions.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IASoapHeadersProcessing {

	/**
	 * (?:\w+:)? accepts any prefix or none. DOTALL lets .* cross line breaks, and because it is
	 * greedy the match runs to the last closing Body tag.
	 */
	private static final Pattern SOAP_BODY = Pattern.compile(
			"<(?:\\w+:)?Body[^>]*>(.*)</(?:\\w+:)?Body>", Pattern.DOTALL);

	/**
	 * Wraps entrada, escaped as XML text, in the element action of the operation type, inside a
	 * SOAP 1.1 envelope in the http://tempuri.org/ namespace.
	 */
	public static String addSoapHeaders(String type, String action, String entrada) {
		// & is replaced first; otherwise the & of each &lt; or &gt; just inserted would be escaped
		// again. For example, "1 & <2>" becomes "1 &amp; &lt;2&gt;".
		String texto = entrada.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + type + " xmlns=\"http://tempuri.org/\">"
				+ "<" + action + ">" + texto + "</" + action + ">"
				+ "</" + type + "></soap:Body></soap:Envelope>";
	}

	/**
	 * The content of the envelope's Body, whatever its prefix; xml unchanged when it has none.
	 */
	public static String removeSoapEnvelope(String xml) {
		Matcher body = SOAP_BODY.matcher(xml);
		// trim drops the whitespace around the content, such as a line break after the opening
		// Body tag.
		return body.find() ? body.group(1).trim() : xml;
	}
}
