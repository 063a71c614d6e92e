/*
 * Base class for browser-like integration tests. Before any test runs, it starts a GreenMail SMTP
 * server on a free port, points the mail.smtp system properties at it, and then starts
 * StandInPortal on another free port, so any mail the portal sends can be read back through
 * greenMail(). Every test begins with a new HttpClient and cookie jar, so a login lasts only until
 * the test ends or newBrowser is called again. Subclasses build namespaced portlet requests with
 * url, action and post, and send follows redirects itself.
 */
package as.asac.activityinscription.web;

import as.asac.activityinscription.model.Activity;
import as.asac.activityinscription.service.ActivityLocalServiceUtil;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.portal.StandInPortal;

/**
 * Starts the stand-in portal with the module on a free port and drives it over
 * HTTP as a browser would.
 */
public abstract class PortalTestSupport {

	/**
	 * Portlet ids and page paths from which the tests build every portlet URL.
	 */
	protected static final String ADMIN = "activityinscriptionadminweb";

	protected static final String MANAGE = "/group/guest/~/control_panel/manage";

	protected static final String PUBLIC = "/web/guest";

	protected static final String WEB = "activityinscriptionweb";

	@BeforeClass
	public static void startPortal() throws Exception {
		// The SMTP server is started and the mail properties are set before StandInPortal.start,
		// so they are already in place when the portal starts.
		_greenMail = new GreenMail(new ServerSetup(_freePort(), "localhost", "smtp"));
		_greenMail.start();
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(_greenMail.getSmtp().getPort()));
		_portal = StandInPortal.start(_freePort(), Files.createTempDirectory("portal").toFile());
	}

	@AfterClass
	public static void stopPortal() throws Exception {
		_portal.stop();
		_greenMail.stop();
	}

	@Before
	public void newBrowser() {
		// A separate CookieManager per test keeps one test's session cookies out of the next;
		// PublicPortletTest calls this mid-test to drop a login.
		_client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/**
	 * An activity of the place whose inscription period is open now.
	 */
	protected long addOpenActivity(long placeId, String name) {
		// Group 20121 matches the group used by the place helpers in the tests. The inscription
		// window runs from 86400000 ms (one day) before now to one day after, so it is open
		// whenever the test runs.
		Activity activity = ActivityLocalServiceUtil.createActivity(CounterLocalServiceUtil.increment(Activity.class.getName()));

		activity.setPlaceId(placeId);
		activity.setGroupId(20121);
		activity.setName(name, new Locale("es", "ES"));
		activity.setVisible(true);
		activity.setInscriptionOnline(true);
		activity.setInscriptionBeginDate(new Date(System.currentTimeMillis() - 86400000));
		activity.setInscriptionEndDate(new Date(System.currentTimeMillis() + 86400000));
		activity.setDniRequired(true);
		activity.setDniMandatory(true);
		activity.setCreateDate(new Date());
		ActivityLocalServiceUtil.updateActivity(activity);

		return activity.getActivityId();
	}

	/**
	 * Runs an action of a portlet as its form would post it: name, value, name, value...
	 */
	protected String action(String page, String portletId, String actionName, Object... params) throws Exception {
		Map<String, Object> map = new LinkedHashMap<>();

		// Params are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException; a
		// repeated name keeps its first position in the map but takes the later value.
		for (int i = 0; i < params.length; i += 2) {
			map.put((String)params[i], params[i + 1]);
		}

		// The action name goes into the URL, while the fields go into the multipart body.
		return post(url(page, portletId, 1, actionName), portletId, map);
	}

	protected GreenMail greenMail() {
		return _greenMail;
	}

	protected String get(String path) throws Exception {
		return new String(send(path).body(), StandardCharsets.UTF_8);
	}

	/**
	 * The first link of the page whose address contains the text.
	 */
	protected String link(String html, String text) {
		// The text is quoted, so regex characters in it match literally; only double-quoted href,
		// src and action values are searched, and the first match wins.
		Matcher matcher = Pattern.compile("(?:href|src|action)=\"([^\"]*" + Pattern.quote(text) + "[^\"]*)\"").matcher(html);

		Assert.assertTrue(text + " not in " + html, matcher.find());

		// Ampersands in HTML attributes are escaped as &amp;, and undoing that gives a URL that
		// can be sent as it is.
		return matcher.group(1).replace("&amp;", "&");
	}

	protected void login() throws Exception {
		get("/c/portal/login");
	}

	/**
	 * Posts a form, multipart when a value is a byte array (file name = key's value after '|').
	 */
	protected String post(String path, String portletId, Map<String, ?> params) throws Exception {
		// Every form is sent as multipart, with or without files; the nanoTime suffix makes it
		// unlikely that the boundary text appears inside a value.
		String boundary = "----standin" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();

		for (Map.Entry<String, ?> entry : params.entrySet()) {
			String[] key = entry.getKey().split("\\|");
			// Fields get the portlet namespace, so the key "file-5|one.pdf" becomes the name
			// "_<portletId>_file-5" with the file name "one.pdf".
			String name = "_" + portletId + "_" + key[0];
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";

			if (key.length > 1) {
				head += "; filename=\"" + key[1] + "\"\r\nContent-Type: application/octet-stream";
			}

			body.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			// Byte arrays are written raw; any other value, numbers included, is written as its
			// String.valueOf text in UTF-8.
			body.write(entry.getValue() instanceof byte[] ? (byte[])entry.getValue() : String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8));
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}

		// The closing boundary carries the two extra dashes that end the multipart body.
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

		HttpRequest request = HttpRequest.newBuilder(_uri(path)).header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();

		return new String(send(request).body(), StandardCharsets.UTF_8);
	}

	protected HttpResponse<byte[]> send(String path) throws Exception {
		return send(HttpRequest.newBuilder(_uri(path)).build());
	}

	protected HttpResponse<byte[]> send(HttpRequest request) throws Exception {
		HttpResponse<byte[]> response = _client.send(request, HttpResponse.BodyHandlers.ofByteArray());

		// HttpClient does not follow redirects by default, so a 302 is followed here with a GET to
		// the Location, keeping cookies; a redirected POST therefore returns the page it leads to.
		// There is no limit on how many redirects are followed.
		if (response.statusCode() == 302) {
			return send(response.headers().firstValue("Location").get());
		}

		return response;
	}

	/**
	 * A portlet URL of a page: lifecycle 0 render, 1 action (first param is the action name), 2 resource (first param is the resource id).
	 */
	protected String url(String page, String portletId, int lifecycle, String... params) {
		// Example: url(MANAGE, ADMIN, 1, "updatePlaceAction", "name", "x") appends the
		// javax.portlet.action parameter and then "_activityinscriptionadminweb_name=x". Only the
		// pair values are URL-encoded, not the action or resource id.
		StringBuilder sb = new StringBuilder(page + "?p_p_id=" + portletId + "&p_p_lifecycle=" + lifecycle);
		int i = 0;

		if (lifecycle == 1) {
			// This consumes the first param, so the pair loop below starts after it.
			sb.append("&_" + portletId + "_javax.portlet.action=" + params[i++]);
		}
		else if (lifecycle == 2) {
			sb.append("&p_p_resource_id=" + params[i++]);
		}

		// The remaining params are name/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (; i < params.length; i += 2) {
			sb.append("&_" + portletId + "_" + params[i] + "=" + URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}

		return sb.toString();
	}

	private static int _freePort() throws Exception {
		// Port 0 lets the operating system pick a free port, and the socket is closed on return so
		// the server can then bind that port.
		try (ServerSocket serverSocket = new ServerSocket(0)) {
			return serverSocket.getLocalPort();
		}
	}

	private URI _uri(String path) {
		// A redirect Location may be absolute; anything that does not start with "http" is treated
		// as a path on the local portal.
		return URI.create(path.startsWith("http") ? path : "http://localhost:" + _portal.getPort() + path);
	}

	private static GreenMail _greenMail;
	private static StandInPortal _portal;

	private HttpClient _client;

}
