// Stand-in for the GreedyGame campaign and event server, an outside service that is not here: a
// small HTTP server on 127.0.0.1. It answers the SDK's init request with a campaign for the game id
// the request gives (one float unit with an engagement page; beacons and impression trackers that
// point back at it), serves the unit's creative (a GIF of one colour) and page, and accepts events
// and tracker hits. hits() lists every request it got, in order.
package com.greedygame.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

public class GreedyGameServer {
  private static final String BASE = "/v1.6";
  private final HttpServer server;
  private final long started = System.currentTimeMillis();
  private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());

  public GreedyGameServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext(BASE + "/", new HttpHandler() {
      @Override public void handle(HttpExchange exchange) throws IOException {
        answer(exchange);
      }
    });
    server.start();
  }

  /** The API base to give the SDK (its api_path setting). */
  public String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
  }

  /** "METHOD path?query body" of each request so far. */
  public List<String> hits() {
    synchronized (hits) {
      return new ArrayList<>(hits);
    }
  }

  public void stop() {
    server.stop(0);
  }

  private void answer(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring(BASE.length());
    String query = exchange.getRequestURI().getRawQuery();
    String body = read(exchange.getRequestBody());
    hits.add(exchange.getRequestMethod() + " " + BASE + path + (query == null ? "" : "?" + query)
        + (body.isEmpty() ? "" : " " + body));
    try {
      if (path.equals("/init")) {
        send(exchange, 200, "application/json", campaign(param(query, "game_id")).getBytes(StandardCharsets.UTF_8));
      } else if (path.startsWith("/creative/")) {
        send(exchange, 200, "image/gif", creative(path));
      } else if (path.startsWith("/page/")) {
        String unit = path.substring("/page/".length());
        send(exchange, 200, "text/html", ("<html><body><h1>" + unit + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
      } else if (path.equals("/event") || path.startsWith("/tracker/")) {
        send(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
      } else {
        send(exchange, 404, "text/plain", new byte[0]);
      }
    } catch (JSONException e) {
      send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
    }
  }

  /** The campaign of a game: none ({}) without a game id. */
  private String campaign(String gameId) throws JSONException {
    JSONObject campaign = new JSONObject();
    if (gameId == null || gameId.isEmpty()) return campaign.toString();
    String base = base();
    String unit = gameId + "-float";
    campaign.put("campaign_id", gameId + "-" + started);
    campaign.put("random", UUID.randomUUID().toString());
    campaign.put("impressions", new JSONArray().put(base + "/tracker/impression?game_id=" + gameId));
    campaign.put("beacons", new JSONArray().put(new JSONObject()
        .put("url", new JSONArray().put(base + "/tracker/beacon?game_id=" + gameId))
        .put("tick", 1000).put("repeat_count", 0).put("expiry", -1)));
    JSONObject page = new JSONObject().put("id", "page").put("type", "web").put("url", base + "/page/" + unit);
    campaign.put("assets", new JSONArray().put(new JSONObject()
        .put("type", "float").put("id", unit).put("url", base + "/creative/" + unit + ".gif")
        .put("x", 90).put("y", 10).put("width", 64).put("height", 48)
        .put("frames", new JSONArray().put(page))));
    return campaign.toString();
  }

  /** A 64x48 GIF of one colour, taken from the creative's name. */
  private static byte[] creative(String path) throws IOException {
    BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
    int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.8f, 0.9f);
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, rgb);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "gif", out);
    return out.toByteArray();
  }

  private static String param(String query, String name) throws IOException {
    if (query == null) return null;
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
    }
    return null;
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) != -1; ) data.write(buffer, 0, n);
    return new String(data.toByteArray(), StandardCharsets.UTF_8);
  }

  private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
    OutputStream out = exchange.getResponseBody();
    out.write(data);
    out.close();
  }
}
