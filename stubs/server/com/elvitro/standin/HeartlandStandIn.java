/*
 * Stand-in for the card tokenization service (Heartland SecureSubmit, POST /SecureSubmit.v1/api/token, see the SDK's
 * HeartlandUtils): tokenizes a card it can read (Luhn-valid number, a month and a year not past, a 3-4 digit CVC)
 * and refuses one it can't with an error object, which the client reads from a 2xx body. The tokens it issues are
 * handed to the CAPI stand-in, whose payment verifications accept them.
 */
package com.elvitro.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.UUID;

class HeartlandStandIn implements HttpHandler {
    private final CapiStandIn mCapi;

    HeartlandStandIn(CapiStandIn capi) {
        mCapi = capi;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out = new JsonObject();
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
            } else if (auth == null || !auth.startsWith("Basic ")) {
                // Any value after "Basic " is accepted, because the key is never matched against
                // an account. Heartland's real service refuses a public key it did not issue.
                status = 401;
                out.add("error", error("unauthorized", "Public key required.", "public_key"));
            } else {
                JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject card = req.has("card") ? req.getAsJsonObject("card") : new JsonObject();
                String number = str(card, "number").replaceAll("[ -]", "");
                String cvc = str(card, "cvc");
                JsonObject err = check(str(req, "object"), str(req, "token_type"), number, cvc,
                        str(card, "exp_month"), str(card, "exp_year"));
                if (err != null) {
                    out.add("error", err);
                } else {
                    String token = "supt_" + UUID.randomUUID().toString().replace("-", "");
                    mCapi.cardTokenized(token, number);
                    out.addProperty("token_value", token);
                    out.addProperty("token_type", "supt");
                    out.addProperty("token_expire", CapiStandIn.iso(System.currentTimeMillis() + 15 * 60000L));
                    JsonObject masked = new JsonObject();
                    masked.addProperty("number", number.substring(0, 6) + "*".repeat(number.length() - 10)
                            + number.substring(number.length() - 4));
                    out.add("card", masked);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            out.add("error", error("invalid_request", "Malformed request: " + e.getMessage(), null));
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static JsonObject check(String object, String type, String number, String cvc, String month, String year) {
        if (!"token".equals(object) || !"supt".equals(type)) {
            return error("invalid_request", "Unsupported object or token type.", "token_type");
        }
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            return error("invalid_card_data", "Card number is invalid.", "card.number");
        }
        if (!cvc.matches("\\d{3,4}")) {
            return error("invalid_card_data", "Card CVC is invalid.", "card.cvc");
        }
        try {
            YearMonth exp = YearMonth.of(Integer.parseInt(year), Integer.parseInt(month));
            if (exp.isBefore(YearMonth.now())) {
                return error("invalid_card_data", "Card is expired.", "card.exp_year");
            }
        } catch (RuntimeException e) {
            return error("invalid_card_data", "Card expiration is invalid.", "card.exp_month");
        }
        return null;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static JsonObject error(String code, String message, String param) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        if (param != null) {
            e.addProperty("param", param);
        }
        return e;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
