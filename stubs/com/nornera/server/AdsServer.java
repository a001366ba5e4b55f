// Stand-in for the NorneRa ads server, which can't be had: a small HTTP server on 127.0.0.1 that
// answers the ads SDK from what each request asks. An ad request (/ads) for one of the ad units it
// serves gets an ad built from that unit and the ad type (title, text, icon and image that it
// also serves under /img, HTML, click and deep link, registration URLs); an unknown unit gets an
// answer without an ad. Registration hits (/register), events (/events) and the configuration
// request (/config) are accepted. start() points the SDK's server setting at it.
package com.nornera.server;

import com.nornera.android.ads.private_.AdsParameters;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsServer {
  private final HttpServer server;
  private final Set<String> adUnits;

  private AdsServer(String... adUnits) throws IOException {
    this.adUnits = new HashSet<>(Arrays.asList(adUnits));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", new HttpHandler() {
      @Override public void handle(HttpExchange exchange) throws IOException {
        answer(exchange);
      }
    });
  }

  /** Starts a server that has ads for the given units, and points the SDK at it. */
  public static AdsServer start(String... adUnits) throws IOException {
    AdsServer adsServer = new AdsServer(adUnits);
    adsServer.server.start();
    System.setProperty(AdsParameters.SERVER_SETTING, adsServer.url());
    return adsServer;
  }

  public String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private void answer(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    Map<String, String> parameters = parse(exchange.getRequestURI().getRawQuery());
    byte[] body;
    String type = "application/json";
    int status = 200;
    try {
      if (path.equals("/ads")) {
        JSONObject response = new JSONObject();
        String unit = parameters.get("ad_unit_id");
        if (adUnits.contains(unit)) response.put("ad", ad(unit, parameters.get("type")));
        body = response.toString().getBytes("UTF-8");
      } else if (path.startsWith("/img/")) {
        body = image(path.substring(5));
        type = "image/png";
      } else if (path.equals("/config")) {
        body = new JSONObject().put("app_id", parameters.get("app_id")).toString().getBytes("UTF-8");
      } else if (path.equals("/register") || path.equals("/events") || path.equals("/click")) {
        body = new byte[0];
        type = "text/plain";
      } else {
        body = new byte[0];
        status = 404;
      }
    } catch (JSONException e) {
      throw new IOException(e);
    }
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    OutputStream out = exchange.getResponseBody();
    out.write(body);
    out.close();
  }

  private JSONObject ad(String unit, String adType) throws JSONException, UnsupportedEncodingException {
    String base = url();
    String title = "Ice cream for " + unit;
    String text = "A " + adType + " ad of the unit " + unit;
    String register = base + "/register?ad_unit_id=" + unit + "&type=" + adType;
    return new JSONObject()
        .put("title", title)
        .put("description", text)
        .put("icon_url", base + "/img/icon")
        .put("image_url", base + "/img/image")
        .put("html", "<html><body><h1>" + title + "</h1><p>" + text + "</p><a href=\"" + base
            + "/click?ad_unit_id=" + unit + "\">Open</a></body></html>")
        .put("click_url", base + "/click?ad_unit_id=" + unit)
        .put("deeplink_url", "nornera-ads://ad/" + unit)
        .put("registration_url", register)
        .put("urls", new JSONArray().put(register + "&tracker=1"))
        .put("sound", true)
        .put("vibration", true);
  }

  /** A solid PNG: the icon 64x64 blue, any other image 320x160 orange. */
  private static byte[] image(String name) throws IOException {
    boolean icon = name.equals("icon");
    BufferedImage image = new BufferedImage(icon ? 64 : 320, icon ? 64 : 160, BufferedImage.TYPE_INT_RGB);
    int rgb = (icon ? new Color(0x1E88E5) : new Color(0xFB8C00)).getRGB();
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, rgb);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
    Map<String, String> parameters = new HashMap<>();
    if (query == null) return parameters;
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) parameters.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
          URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
    }
    return parameters;
  }
}
