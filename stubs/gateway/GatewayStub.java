/*
 * Stand-in for the payment gateway, which can't be had here: a small working replacement of its
 * web service and payment page, written from the library's own callers (the petition tasks and
 * IAWebViewEntryActivity). It serves HTTPS on 127.0.0.1 at the ports the library's addresses name;
 * the JVM's hosts file points those host names here. It is not part of the library or the app.
 *
 * Web service (form field datoEntrada = {"mensaje": "<JSON>", "firma": "..."}, answers JSON with a
 * "mensaje"): pagoVirtual, obtenerPlanVentas, consultaCVVObligatorio,
 * generaFirmaPagoVirtualSHA256, compruebaFirmaPagoVirtualSHA256. Payment page: /sis/realizarPago.
 *
 * Its own conventions: code 0 is a processed request, 9001 an unknown merchant, 9999 a malformed
 * request. A payment answers Ds_Response 0000 when authorised; 0180 for a card that fails the Luhn
 * check or an unknown reference, 0101 for an expired card, 0129 for a missing CVV. Merchant
 * parameters are signed with HMAC-SHA256 under the merchant's secret (merchants.json).
 *
 * Usage: java gateway.GatewayStub KEYSTORE.p12 PASSWORD MERCHANTS.json
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayStub {

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final JsonObject merchants;
    /** Reference (Ds_Merchant_Identifier) to the card it stands for: pan, expiry, cvv. */
    private final Map<String, String[]> references = new ConcurrentHashMap<>();

    GatewayStub(JsonObject merchants) {
        this.merchants = merchants;
    }

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        JsonObject merchants;
        try (FileReader reader = new FileReader(args[2], StandardCharsets.UTF_8)) {
            merchants = JsonParser.parseReader(reader).getAsJsonObject();
        }
        GatewayStub gateway = new GatewayStub(merchants);
        for (int port : new int[] {443, 25443, 45443}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", gateway::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            System.out.println("Gateway stand-in listening on 127.0.0.1:" + port);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String operation = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/sis/")) {
                page(exchange, operation);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                JsonObject answer;
                try {
                    String datoEntrada = form(body, StandardCharsets.ISO_8859_1).get("datoEntrada");
                    JsonObject mensaje = JsonParser.parseString(
                            JsonParser.parseString(datoEntrada).getAsJsonObject().get("mensaje").getAsString()).getAsJsonObject();
                    answer = service(operation, mensaje);
                } catch (RuntimeException malformed) {
                    answer = status(9999, "Peticion mal formada");
                }
                JsonObject envelope = new JsonObject();
                envelope.addProperty("mensaje", GSON.toJson(answer));
                if (answer.has("datosRespuesta")) {
                    // Only a payment's answer is signed; an error reply has no signature.
                    envelope.addProperty("firma", answerSignature(answer.getAsJsonObject("datosRespuesta")));
                }
                send(exchange, 200, "application/json", GSON.toJson(envelope));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---------------------------------------------------------------- web service

    JsonObject service(String operation, JsonObject mensaje) {
        switch (operation) {
            case "pagoVirtual": {
                JsonObject datos = mensaje.getAsJsonObject("datosPeticion");
                JsonObject merchant = merchant(text(datos, "DS_MERCHANT_MERCHANTCODE"), text(datos, "DS_MERCHANT_TERMINAL"));
                if (merchant == null) {
                    return status(9001, "Comercio desconocido");
                }
                Map<String, String> result = pay(merchant, text(datos, "DS_MERCHANT_MERCHANTCODE"),
                        text(datos, "DS_MERCHANT_TERMINAL"), required(datos, "DS_MERCHANT_AMOUNT"),
                        text(datos, "DS_MERCHANT_ORDER"), text(datos, "DS_MERCHANT_CURRENCY"),
                        text(datos, "DS_MERCHANT_TRANSACTIONTYPE"), text(datos, "DS_MERCHANT_IDENTIFIER"),
                        text(datos, "DS_MERCHANT_PAN"), text(datos, "DS_MERCHANT_EXPIRYDATE"), text(datos, "DS_MERCHANT_CVV2"));
                JsonObject answer = status(0, result.get("Ds_Response").equals("0000") ? "Operacion autorizada" : "Operacion denegada");
                answer.add("datosRespuesta", GSON.toJsonTree(result));
                return answer;
            }
            case "obtenerPlanVentas":
            case "consultaCVVObligatorio":
            case "generaFirmaPagoVirtualSHA256":
            case "compruebaFirmaPagoVirtualSHA256":
                JsonObject merchant = merchant(text(mensaje, "fuc"), text(mensaje, "terminal"));
                return merchant == null ? status(9001, "Comercio desconocido") : merchantService(operation, merchant, mensaje);
            default:
                return status(9999, "Operacion desconocida");
        }
    }

    /** The operations of a known merchant: its plans, its CVV setting, signing and checking its parameters. */
    JsonObject merchantService(String operation, JsonObject merchant, JsonObject mensaje) {
        JsonObject answer = status(0, "OK");
        if (operation.equals("obtenerPlanVentas")) {
            answer.add("planes", merchant.get("plans"));
        } else if (operation.equals("consultaCVVObligatorio")) {
            answer.add("cvv", merchant.get("cvv"));
        } else if (operation.equals("compruebaFirmaPagoVirtualSHA256")) {
            JsonObject parametros = mensaje.getAsJsonObject("parametros");
            answer.addProperty("firmaCorrecta",
                    sign(merchant, required(parametros, "Ds_MerchantParameters")).equals(text(parametros, "Ds_Signature")));
        } else {
            String parameters = Base64.getEncoder().encodeToString(
                    GSON.toJson(mensaje.getAsJsonObject("parametros")).getBytes(StandardCharsets.UTF_8));
            JsonObject datos = new JsonObject();
            datos.addProperty("Ds_SignatureVersion", "HMAC_SHA256_V1");
            datos.addProperty("Ds_MerchantParameters", parameters);
            datos.addProperty("Ds_Signature", sign(merchant, parameters));
            answer.addProperty("code", "0");
            answer.addProperty("cadenaFirmada", parameters);
            answer.add("datosPeticion", datos);
        }
        return answer;
    }

    // ---------------------------------------------------------------- payment page

    void page(HttpExchange exchange, String operation) throws IOException {
        if (operation.equals("resultado")) {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><p>Operacion finalizada</p></body></html>");
            return;
        }
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                StandardCharsets.UTF_8);
        String parameters = form.get("Ds_MerchantParameters");
        JsonObject params;
        JsonObject merchant;
        try {
            params = JsonParser.parseString(new String(Base64.getDecoder().decode(parameters), StandardCharsets.UTF_8)).getAsJsonObject();
            merchant = merchant(text(params, "Ds_Merchant_MerchantCode"), text(params, "Ds_Merchant_Terminal"));
        } catch (RuntimeException malformed) {
            params = null;
            merchant = null;
        }
        if (merchant == null || !sign(merchant, parameters).equals(form.get("Ds_Signature"))) {
            send(exchange, 400, "text/html; charset=utf-8", "<html><body><p>Firma no valida</p></body></html>");
            return;
        }
        String identifier = text(params, "Ds_Merchant_Identifier");
        if (!references.containsKey(identifier == null ? "" : identifier) && form.get("pan") == null) {
            StringBuilder html = new StringBuilder("<html><body><form method=\"post\" action=\"/sis/realizarPago\">");
            for (String field : new String[] {"Ds_SignatureVersion", "Ds_MerchantParameters", "Ds_Signature"}) {
                html.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"")
                        .append(form.get(field)).append("\"/>");
            }
            html.append("<p>Tarjeta <input name=\"pan\"/></p><p>Caducidad (AAMM) <input name=\"expiry\"/></p>")
                    .append("<p>CVV <input name=\"cvv\"/></p><input type=\"submit\" value=\"Pagar\"/></form></body></html>");
            send(exchange, 200, "text/html; charset=utf-8", html.toString());
            return;
        }
        Map<String, String> result = pay(merchant, text(params, "Ds_Merchant_MerchantCode"), text(params, "Ds_Merchant_Terminal"),
                text(params, "Ds_Merchant_Amount"), text(params, "Ds_Merchant_Order"), text(params, "Ds_Merchant_Currency"),
                text(params, "Ds_Merchant_TransactionType"), identifier, form.get("pan"), form.get("expiry"), form.get("cvv"));
        if (text(params, "Ds_Merchant_MerchantData") != null) {
            result.put("Ds_MerchantData", text(params, "Ds_Merchant_MerchantData"));
        }
        Date now = new Date();
        result.put("Ds_Date", URLEncoder.encode(new SimpleDateFormat("dd/MM/yyyy").format(now), StandardCharsets.UTF_8));
        result.put("Ds_Hour", URLEncoder.encode(new SimpleDateFormat("HH:mm").format(now), StandardCharsets.UTF_8));

        String answer = Base64.getEncoder().encodeToString(GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
        String target = text(params, result.get("Ds_Response").equals("0000") ? "Ds_Merchant_UrlOK" : "Ds_Merchant_UrlKO");
        if (target == null) {
            target = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/sis/resultado";
        }
        String location = target + (target.contains("?") ? "&" : "?")
                + "Ds_SignatureVersion=HMAC_SHA256_V1"
                + "&Ds_MerchantParameters=" + URLEncoder.encode(answer, StandardCharsets.UTF_8)
                + "&Ds_Signature=" + URLEncoder.encode(sign(merchant, answer), StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    // ---------------------------------------------------------------- the payment rules

    /**
     * Pays with the card given, or with the one a reference stands for. Identifier "REQUIRED"
     * asks for a new reference for the card, given back when the payment is authorised.
     */
    Map<String, String> pay(JsonObject merchant, String merchantCode, String terminal, String amount, String order,
                            String currency, String transactionType, String identifier, String pan, String expiry, String cvv) {
        Long.parseLong(amount);
        boolean newReference = "REQUIRED".equals(identifier);
        String[] card = {pan, expiry, cvv};
        if (identifier != null && !identifier.isEmpty() && !newReference) {
            card = references.get(identifier);
        }
        String response;
        if (card == null || card[0] == null || !luhn(card[0])) {
            response = "0180";
        } else if (card[1] == null || !card[1].matches("\\d{4}")
                || card[1].compareTo(new SimpleDateFormat("yyMM").format(new Date())) < 0) {
            response = "0101";
        } else if (merchant.get("cvv").getAsBoolean() && (card[2] == null || card[2].isEmpty())) {
            response = "0129";
        } else {
            response = "0000";
        }
        // No order number is checked against earlier ones, so the same Ds_Order can be paid again
        // and again in this stub, unlike the real gateway, which refuses a repeated order number.
        Map<String, String> result = new LinkedHashMap<>();
        result.put("Ds_Amount", amount);
        result.put("Ds_Currency", currency == null ? "978" : currency);
        result.put("Ds_Order", order);
        result.put("Ds_MerchantCode", merchantCode);
        result.put("Ds_Terminal", terminal);
        result.put("Ds_Response", response);
        result.put("Ds_TransactionType", transactionType == null || transactionType.isEmpty() ? "0" : transactionType);
        // Ds_SecurePayment is always 0 in this stub, which authenticates no cardholder, unlike the
        // real gateway, which answers 1 for a payment it has authenticated as secure.
        result.put("Ds_SecurePayment", "0");
        result.put("Ds_Language", "1");
        // The card country is always 724 in this stub, whatever card is used, unlike the real
        // gateway, which reports the country of the card's issuer.
        result.put("Ds_Card_Country", "724");
        if (card != null && card[0] != null) {
            String digits = card[0];
            result.put("Ds_Card_Number", "*".repeat(Math.max(0, digits.length() - 4)) + digits.substring(Math.max(0, digits.length() - 4)));
        }
        if (response.equals("0000")) {
            result.put("Ds_AuthorisationCode", String.format("%06d", RANDOM.nextInt(1000000)));
            if (newReference) {
                identifier = String.format("%040x", new java.math.BigInteger(160, RANDOM));
                references.put(identifier, card);
            }
            if (identifier != null && !identifier.isEmpty()) {
                result.put("Ds_Merchant_Identifier", identifier);
            }
        }
        return result;
    }

    static boolean luhn(String pan) {
        if (!pan.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    // ---------------------------------------------------------------- helpers

    JsonObject merchant(String code, String terminal) {
        JsonElement merchant = code == null ? null : merchants.get(code);
        if (merchant == null || !merchant.isJsonObject()
                || !merchant.getAsJsonObject().getAsJsonArray("terminals").contains(new com.google.gson.JsonPrimitive(String.valueOf(terminal)))) {
            return null;
        }
        return merchant.getAsJsonObject();
    }

    /** The merchant parameters' signature: HMAC-SHA256 under the merchant's secret, in Base64. */
    static String sign(JsonObject merchant, String parameters) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(merchant.get("secret").getAsString().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(parameters.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The payment answer's signature, as the library checks it: the uppercase hex SHA-1 of amount,
     * order, merchant, currency, response, card number, transaction type and secure payment.
     */
    static String answerSignature(JsonObject datos) {
        StringBuilder signed = new StringBuilder();
        for (String field : new String[] {"Ds_Amount", "Ds_Order", "Ds_MerchantCode", "Ds_Currency", "Ds_Response",
                "Ds_Card_Number", "Ds_TransactionType", "Ds_SecurePayment"}) {
            signed.append(datos == null || !datos.has(field) ? "" : datos.get(field).getAsString());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An answer holding just its code (0 when processed) and description. */
    static JsonObject status(int code, String desc) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("desc", desc);
        return answer;
    }

    static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String required(JsonObject object, String field) {
        String value = text(object, field);
        if (value == null) {
            throw new IllegalArgumentException("missing " + field);
        }
        return value;
    }

    static Map<String, String> form(String body, Charset charset) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
