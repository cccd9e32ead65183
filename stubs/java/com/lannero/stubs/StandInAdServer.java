/*
 * A stand-in for the LanneRo ad server, which is an ad service and is not rebuilt here. It answers
 * the library's requests on 127.0.0.1 from the pools in stubs/ads.json, keyed by the "pool"
 * parameter: output=json gives the pool's mobsearch campaign, output=xhtml an ad page linking to
 * its promotion, and a pool it does not know an empty body. Paths under /img/ give
 * stubs/placeholder.png. "{base}" in the data stands for this server's address.
 */
package com.lannero.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class StandInAdServer {

	private static final Path DATA = Paths.get("stubs");

	private final HttpServer mServer;
	private final JSONObject mPools;
	private final byte[] mImage;

	/**
	 * Starts serving on a free port of 127.0.0.1.
	 */
	public StandInAdServer() throws IOException {
		try {
			mPools = new JSONObject(new String(Files.readAllBytes(DATA.resolve("ads.json")), StandardCharsets.UTF_8))
					.getJSONObject("pools");
		} catch (JSONException e) {
			throw new IOException("stubs/ads.json: " + e.getMessage(), e);
		}
		mImage = Files.readAllBytes(DATA.resolve("placeholder.png"));
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/**
	 * The address to give the library, such as http://127.0.0.1:40123
	 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type;
		if (exchange.getRequestURI().getPath().startsWith("/img/")) {
			body = mImage;
			type = "image/png";
		} else {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String output = query.get("output");
			try {
				body = answer(mPools.optJSONObject(String.valueOf(query.get("pool"))), output)
						.replace("{base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
			} catch (JSONException e) {
				throw new IOException("stubs/ads.json: " + e.getMessage(), e);
			}
			type = "json".equals(output) ? "application/json" : "text/html; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The pool's campaign as JSON, or a page whose body links its ad image to its promotion; an
	 * empty answer when the pool is unknown.
	 */
	private static String answer(JSONObject pool, String output) throws JSONException {
		if (pool != null && "json".equals(output)) {
			return pool.getJSONObject("campaign").toString();
		}
		if (pool != null && "xhtml".equals(output)) {
			JSONObject ad = pool.getJSONObject("ad");
			return "<html><head><title>" + ad.getString("title") + "</title></head><body>"
					+ "<a href=\"" + ad.getString("link") + "\"><img src=\"" + ad.getString("image")
					+ "\" alt=\"" + ad.getString("title") + "\"/></a></body></html>";
		}
		return "";
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
