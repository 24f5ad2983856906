// Stand-in for OpenStreetMap Nominatim (search, reverse), Google Places nearby search and Google
// Street View images, serving the small place data file stubs/places.json (System property
// stubs.data overrides the path). Every answer is computed from the request and that data.
// start() also routes the real https hosts to it at JVM level with a URLStreamHandlerFactory.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StandInServer
{
	/** System properties: the port of the running server, and whether the routing is installed. */
	public static final String PORT = "stubs.port", ROUTED = "stubs.routed", DATA = "stubs.data";
	static final Set<String> HOSTS = Set.of("nominatim.openstreetmap.org", "maps.googleapis.com");

	private StandInServer() {}

	/** Starts the server once per JVM (any class loader), installs the routing, returns the port. */
	public static int start()
	{
		// A string literal is interned JVM-wide, so this lock is shared by all class loaders.
		synchronized (PORT)
		{
			try
			{
				String port = System.getProperty(PORT);
				if (port == null)
				{
					HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
					server.createContext("/", StandInServer::handle);
					// started from a daemon thread, the dispatcher is a daemon too and never holds the JVM
					Thread t = new Thread(server::start);
					t.setDaemon(true);
					t.start();
					t.join();
					port = String.valueOf(server.getAddress().getPort());
					System.setProperty(PORT, port);
				}
				if (System.getProperty(ROUTED) == null)
				{
					URL https = new URL("https://example.invalid/"), http = new URL("http://example.invalid/");
					URL.setURLStreamHandlerFactory(p -> p.equals("https") || p.equals("http") ? new Route(p.equals("https") ? https : http, http) : null);
					System.setProperty(ROUTED, "1");
				}
				return Integer.parseInt(port);
			}
			catch (IOException | InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/** Sends the stand-in hosts to 127.0.0.1:port; every other host goes to the JDK's own handler. */
	static final class Route extends URLStreamHandler
	{
		final URL jdk, jdkHttp; // made before the factory: new URL(kept, spec) reuses kept's handler

		Route(URL jdk, URL jdkHttp) { this.jdk = jdk; this.jdkHttp = jdkHttp; }

		URL target(URL u) throws MalformedURLException
		{
			if (!HOSTS.contains(u.getHost().toLowerCase(Locale.ROOT))) return new URL(jdk, u.toExternalForm());
			String q = u.getQuery();
			return new URL(jdkHttp, "http://127.0.0.1:" + System.getProperty(PORT) + u.getPath() + (q == null ? "" : "?" + q));
		}

		@Override protected URLConnection openConnection(URL u) throws IOException { return target(u).openConnection(); }

		@Override protected URLConnection openConnection(URL u, Proxy p) throws IOException { return target(u).openConnection(p); }

		@Override protected int getDefaultPort() { return jdk.getDefaultPort(); }
	}

	static void handle(HttpExchange x) throws IOException
	{
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try
		{
			Map<String, String> q = query(x.getRequestURI().getRawQuery());
			JSONArray places = new JSONArray(Files.readString(Path.of(System.getProperty(DATA, "stubs/places.json"))));
			boolean geo = "1".equals(q.get("polygon_geojson"));
			Object out;
			switch (x.getRequestURI().getPath())
			{
				case "/search": out = search(places, q, geo); break;
				case "/reverse": out = reverse(places, q, geo); break;
				case "/maps/api/place/nearbysearch/json": out = nearby(places, q); break;
				case "/maps/api/streetview": out = null; type = "image/jpeg"; break;
				default: out = "not found"; code = 404; type = "text/plain";
			}
			body = out == null ? image(q) : out.toString().getBytes(StandardCharsets.UTF_8);
		}
		catch (Throwable e)
		{
			code = e instanceof IllegalArgumentException ? 400 : 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length);
		try (OutputStream os = x.getResponseBody()) { os.write(body); }
	}

	static Map<String, String> query(String raw)
	{
		Map<String, String> m = new HashMap<>();
		if (raw != null) for (String kv : raw.split("&"))
		{
			int i = kv.indexOf('=');
			if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static double num(String s, double dflt)
	{
		try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return dflt; }
	}

	/** lat,lon of a "location" parameter ({0,0} when missing). */
	static double[] location(Map<String, String> q)
	{
		String[] ll = q.getOrDefault("location", "0,0").split(",");
		return new double[] { num(ll[0], 0), num(ll.length > 1 ? ll[1] : "", 0) };
	}

	static JSONObject copy(JSONObject p, boolean geo) throws Exception
	{
		JSONObject o = new JSONObject(p.toString());
		if (!geo) o.remove("geojson");
		return o;
	}

	/** Places whose name, display_name or address values contain every word of q/street/city/state/country. */
	static JSONArray search(JSONArray places, Map<String, String> q, boolean geo) throws Exception
	{
		// Every word is matched as a plain substring of the name, display name and address values,
		// whereas Nominatim searches its own index.
		List<String> words = new ArrayList<>();
		for (String k : new String[] { "q", "street", "city", "state", "country" })
			for (String w : q.getOrDefault(k, "").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
				if (!w.isEmpty()) words.add(w);
		List<JSONObject> hits = new ArrayList<>();
		for (int i = 0; i < places.length() && !words.isEmpty(); i++)
		{
			JSONObject p = places.getJSONObject(i);
			StringBuilder text = new StringBuilder(p.optString("name")).append('\n').append(p.optString("display_name"));
			JSONObject a = p.optJSONObject("address");
			if (a != null) for (Iterator<String> k = a.keys(); k.hasNext(); ) text.append('\n').append(a.optString(k.next()));
			String t = text.toString().toLowerCase(Locale.ROOT);
			if (words.stream().allMatch(t::contains)) hits.add(p);
		}
		hits.sort((a, b) -> Double.compare(b.optDouble("importance", 0), a.optDouble("importance", 0)));
		JSONArray out = new JSONArray();
		int limit = (int) num(q.getOrDefault("limit", ""), 10);
		for (int i = 0; i < hits.size() && i < limit; i++) out.put(copy(hits.get(i), geo));
		return out;
	}

	/** The nearest place within 0.5 degrees; zoom 12 or less considers only places with an outline. */
	static JSONObject reverse(JSONArray places, Map<String, String> q, boolean geo) throws Exception
	{
		// The nearest point within 0.5 degrees wins, limited to outlined places at zoom 12 or
		// less. Nominatim instead returns the object at the detail level the zoom asks for and
		// builds geojson for any result; here geojson exists only where the data file carries it.
		double lat = num(q.getOrDefault("lat", ""), 0), lon = num(q.getOrDefault("lon", ""), 0), best = 0.5;
		boolean areas = num(q.getOrDefault("zoom", ""), 18) <= 12;
		JSONObject found = null;
		for (int i = 0; i < places.length(); i++)
		{
			JSONObject p = places.getJSONObject(i);
			double d = Math.hypot(p.getDouble("lat") - lat, p.getDouble("lon") - lon);
			if ((!areas || p.has("geojson")) && d < best)
			{
				best = d;
				found = p;
			}
		}
		return found == null ? new JSONObject().put("error", "Unable to geocode") : copy(found, geo);
	}

	/** Places API nearby search: named places within radius metres whose name contains keyword. */
	static JSONObject nearby(JSONArray places, Map<String, String> q) throws Exception
	{
		// The key parameter is ignored here, whereas Google's Places API answers REQUEST_DENIED
		// without a valid key. Matching here is only a substring test on the name, and results
		// carry fewer fields than Google's.
		double[] c = location(q);
		double radius = num(q.getOrDefault("radius", ""), 1000);
		String kw = q.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
		JSONArray results = new JSONArray();
		for (int i = 0; i < places.length(); i++)
		{
			JSONObject p = places.getJSONObject(i);
			String name = p.optString("name");
			double lat = p.getDouble("lat"), lon = p.getDouble("lon");
			if (name.isEmpty() || !name.toLowerCase(Locale.ROOT).contains(kw) || metres(c[0], c[1], lat, lon) > radius) continue;
			results.put(new JSONObject().put("name", name).put("vicinity", p.optString("display_name"))
					.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lon))));
		}
		return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
	}

	/** Haversine distance in metres. */
	static double metres(double lat1, double lon1, double lat2, double lon2)
	{
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** A JPEG of the requested size (WIDTHxHEIGHT, else a 400), one colour: hue from the position, tone from heading and pitch. */
	static byte[] image(Map<String, String> q) throws IOException
	{
		// The image is one flat colour computed from the request, whereas Google's Street View
		// Static API returns photographs of the location. The key is ignored here as well.
		Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(q.getOrDefault("size", ""));
		if (!m.matches()) throw new IllegalArgumentException("invalid size");
		int w = Integer.parseInt(m.group(1)), h = Integer.parseInt(m.group(2));
		if (w < 1 || h < 1 || w > 2048 || h > 2048) w = h = 256;
		double[] c = location(q);
		double heading = num(q.getOrDefault("heading", ""), 0), pitch = num(q.getOrDefault("pitch", ""), 0);
		int rgb = Color.HSBtoRGB((float) ((c[0] + c[1]) * 10 % 1),
				(float) (0.6 + 0.3 * Math.cos(Math.toRadians(heading))), (float) Math.max(0.2, Math.min(1, 0.65 + pitch / 300)));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[w * h];
		Arrays.fill(px, rgb);
		img.setRGB(0, 0, w, h, px, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
