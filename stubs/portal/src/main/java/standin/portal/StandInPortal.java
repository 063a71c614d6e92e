// Stand-in of Liferay Portal: serves the pages over HTTP with Jetty and runs the module's DS components as portlets.
package standin.portal;

import com.liferay.application.list.PanelApp;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactory;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactory;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.security.auth.CompanyThreadLocal;
import com.liferay.portal.kernel.security.auth.PrincipalThreadLocal;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.security.permission.PermissionCheckerFactoryUtil;
import com.liferay.portal.kernel.security.permission.PermissionThreadLocal;
import com.liferay.portal.kernel.service.CompanyLocalServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletLocalServiceWrapper;
import com.liferay.portal.kernel.service.PortletLocalServiceUtil;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.Portal;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.MultipartConfigElement;
import javax.servlet.SessionTrackingMode;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.jsp.JettyJspServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.portal.kernel.KernelServices;

/**
 * Starts a Jetty server on localhost that serves JSPs and static resources and sends the /c, /web
 * and /group paths to this servlet. Before that, it builds the DS components from OSGI-INF XML
 * files whose names have a fixed prefix, fills their references, and initializes each portlet.
 * Each request then gets a fixed company, user and site, a ThemeDisplay, and a portlet's resource,
 * action or render phase, wrapped in a minimal HTML page.
 */
public class StandInPortal extends HttpServlet {

	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("portal.port", 8080), new File(System.getProperty("portal.data", "data")))._server.join();
	}

	public static StandInPortal start(int port, File dataDir) throws Exception {
		KernelServices.install(dataDir);
		StandInPortal sip = new StandInPortal();
		ClassLoader cl = StandInPortal.class.getClassLoader();
		ServletContextHandler h = new ServletContextHandler(ServletContextHandler.SESSIONS);
		h.setBaseResource(Resource.newResource(cl.getResource("META-INF/resources/html").toString().replaceAll("html/?$", "")));
		h.getSessionHandler().setSessionTrackingModes(Collections.singleton(SessionTrackingMode.COOKIE));
		h.setClassLoader(new URLClassLoader(new URL[0], cl));
		List<URL> tlds = new ArrayList<>();
		for (String t : new String[] {"c", "fmt", "fn", "portlet_3_0"}) {
			for (URL u : Collections.list(cl.getResources("META-INF/" + t + ".tld"))) {
				if (u.toString().matches(".*/(taglibs-standard-impl|pluto-taglib)[^/]*\\.jar!.*")) {
					tlds.add(u);
				}
			}
		}
		h.setAttribute("org.eclipse.jetty.tlds", tlds);
		h.addBean(new ServletContextHandler.Initializer(h, new JettyJasperInitializer()));
		File jsp = new File(dataDir, "jsp");
		jsp.mkdirs();
		h.addServlet(JettyJspServlet.class, "*.jsp").setInitParameter("scratchdir", jsp.getPath());
		h.addServlet(DefaultServlet.class, "/");
		ServletHolder holder = new ServletHolder(sip);
		holder.getRegistration().setMultipartConfig(new MultipartConfigElement(jsp.getPath()));
		for (String path : new String[] {"/c/*", "/web/*", "/group/*"}) {
			h.addServlet(holder, path);
		}
		new PortalUtil().setPortal(PortletCall.proxy(PortletCall::portal, Portal.class));
		new PortletURLFactoryUtil().setPortletURLFactory(PortletCall.proxy((p, m, a) -> PortletCall.CURRENT.get().url((String)a[1], (String)a[a.length - 1]), PortletURLFactory.class));
		new PortletPreferencesFactoryUtil().setPortletPreferencesFactory(PortletCall.proxy((p, m, a) -> m.getName().equals("getPortletSetup") ? sip._portlets.get(a[1]).prefs() : PortletCall.unsupported(m), PortletPreferencesFactory.class));
		// Only getPortletById is overridden and its companyId is ignored, unlike Liferay, which
		// looks the portlet up per company.
		PortletLocalServiceUtil.setService(new PortletLocalServiceWrapper(null) {

			@Override
			public Portlet getPortletById(long companyId, String portletId) {
				return (Portlet)sip._portlets.get(portletId).model;
			}

		});
		Map<Object, Element> components = new HashMap<>();
		for (URL url : Collections.list(cl.getResources("OSGI-INF"))) {
			Resource dir = Resource.newResource(url);
			for (String name : dir.list()) {
				if (!name.startsWith("as.asac")) {
					continue;
				}
				Element x = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.addPath(name).getInputStream()).getDocumentElement();
				Object o = Class.forName(((Element)x.getElementsByTagName("implementation").item(0)).getAttribute("class")).getDeclaredConstructor().newInstance();
				Map<String, Object> props = new HashMap<>();
				NodeList ps = x.getElementsByTagName("property");
				for (int i = 0; i < ps.getLength(); i++) {
					Element pe = (Element)ps.item(i);
					String t = pe.getAttribute("type");
					props.put(pe.getAttribute("name"), !pe.hasAttribute("value") ? pe.getTextContent().trim().split("\\s*\n\\s*") : (t.isEmpty() || t.equals("String")) ? pe.getAttribute("value") : Class.forName("java.lang." + t).getMethod("valueOf", String.class).invoke(null, pe.getAttribute("value")));
				}
				components.put(o, x);
				if (o instanceof ConfigurationAction) {
					if (_WEB.equals(props.get("javax.portlet.name"))) {
						sip._configurationAction = (DefaultConfigurationAction)o;
					}
				}
				else if (o instanceof javax.portlet.Portlet) {
					PortletEntry e = new PortletEntry((javax.portlet.Portlet)o, props, h.getServletContext(), dataDir);
					sip._portlets.put(e.id, e);
				}
				else if (o instanceof PanelApp) {
					sip._apps.add((PanelApp)o);
				}
			}
		}
		for (Map.Entry<Object, Element> c : components.entrySet()) {
			NodeList rs = c.getValue().getElementsByTagName("reference");
			for (int i = 0; i < rs.getLength(); i++) {
				Element r = (Element)rs.item(i);
				String itf = r.getAttribute("interface");
				// Each reference to an interface other than Portlet gets a proxy that passes every
				// call to PortletCall.unsupported, where OSGi Declarative Services would bind a
				// registered service.
				Object v = itf.equals(Portlet.class.getName()) ? sip._portlets.get(r.getAttribute("target").replaceAll(".*=(.*)\\)", "$1")).model : PortletCall.proxy((p, m, a) -> PortletCall.unsupported(m), Class.forName(itf));
				if (r.hasAttribute("field")) {
					Field f = c.getKey().getClass().getDeclaredField(r.getAttribute("field"));
					f.setAccessible(true);
					f.set(c.getKey(), v);
				}
				for (Method m : c.getKey().getClass().getMethods()) {
					if (m.getName().equals(r.getAttribute("bind"))) {
						m.invoke(c.getKey(), v);
					}
				}
			}
		}
		for (PortletEntry e : sip._portlets.values()) {
			e.portlet.init(e.config);
		}
		sip._server = new Server(new InetSocketAddress("localhost", port));
		sip._server.setHandler(h);
		sip._server.start();
		sip._port = port;
		return sip;
	}

	public int getPort() {
		return _port;
	}

	public void stop() throws Exception {
		_server.stop();
		for (PortletEntry e : _portlets.values()) {
			e.portlet.destroy();
		}
	}

	@Override
	protected void service(HttpServletRequest q, HttpServletResponse r) {
		try {
			_service(q, r);
		}
		catch (Exception x) {
			throw new RuntimeException(x);
		}
		finally {
			PortletCall.CURRENT.remove();
		}
	}

	private void _service(HttpServletRequest q, HttpServletResponse r) throws Exception {
		q.setCharacterEncoding("UTF-8");
		String path = q.getRequestURI();
		HttpSession s = q.getSession();
		// Signing in stores a fixed user ID with no credentials checked and goes straight to the
		// control panel, unlike Liferay, which authenticates first.
		if (path.equals("/c/portal/login")) {
			s.setAttribute(WebKeys.USER_ID, 20124L);
			r.sendRedirect(_MANAGE);
			return;
		}
		if (path.equals("/c/portal/logout")) {
			s.invalidate();
			r.sendRedirect("/web/guest");
			return;
		}
		boolean manage = path.equals(_MANAGE), conf = path.equals("/web/guest/configuration");
		// Only three page paths are served and the rest give 404, unlike Liferay, which resolves
		// pages from stored layouts.
		if (!manage && !conf && !path.equals("/web/guest")) {
			r.sendError(404);
			return;
		}
		Long userId = (Long)s.getAttribute(WebKeys.USER_ID);
		User user = UserLocalServiceUtil.getUser((userId == null) ? 20105 : userId);
		PermissionChecker pc = PermissionCheckerFactoryUtil.create(user);
		PermissionThreadLocal.setPermissionChecker(pc);
		PrincipalThreadLocal.setName(user.getUserId());
		CompanyThreadLocal.setCompanyId(20100L);
		String languageId = q.getParameter("languageId");
		if (languageId != null) {
			Cookie cookie = new Cookie("GUEST_LANGUAGE_ID", languageId);
			cookie.setPath("/");
			r.addCookie(cookie);
		}
		for (Cookie c : (q.getCookies() == null) ? new Cookie[0] : q.getCookies()) {
			if (languageId == null && c.getName().replace("_", "").toLowerCase().endsWith("languageid")) {
				languageId = c.getValue();
			}
		}
		// Any language ID other than en_US, including none, yields Spanish (Spain), unlike
		// Liferay, which picks from the portal's available locales.
		Locale locale = "en_US".equals(languageId) ? Locale.US : new Locale("es", "ES");
		ThemeDisplay td = new ThemeDisplay();
		td.setCompany(CompanyLocalServiceUtil.getCompany(20100));
		td.setUser(user);
		td.setRealUser(user);
		td.setSignedIn(userId != null);
		td.setLocale(locale);
		td.setLanguageId(locale.toString());
		td.setTimeZone(user.getTimeZone());
		td.setPermissionChecker(pc);
		td.setScopeGroupId(20121);
		td.setSiteGroupId(20121);
		td.setPlid(manage ? 1 : 2);
		td.setLayout(PortletCall.proxy((p, m, a) -> {
			switch (m.getName()) {
				case "getPlid":
					return manage ? 1L : 2L;
				case "getGroupId":
					return (manage || conf) ? 0L : 20121L;
				case "getCompanyId":
					return 20100L;
				case "isTypeControlPanel":
				case "isPrivateLayout":
					return manage || conf;
			}
			return PortletCall.unsupported(m);
		}, Layout.class));
		td.setPathMain("/c");
		td.setPortalURL("http://localhost:" + _port);
		td.setRequest(q);
		q.setAttribute(WebKeys.THEME_DISPLAY, td);
		String ppid = q.getParameter("p_p_id");
		PortletEntry e = _portlets.get(_WEB);
		StringBuilder sb = new StringBuilder();
		if (manage) {
			Group group = GroupLocalServiceUtil.getGroup(20121);
			e = null;
			for (PanelApp app : _apps) {
				String id = app.getPortletId();
				if (app.isShow(pc, group)) {
					sb.append("<li><a href=\"" + _MANAGE + "?p_p_id=" + id + "\">" + _portlets.get(id).props.get("javax.portlet.display-name") + "</a></li>");
					e = id.equals(ppid) ? _portlets.get(id) : e;
				}
			}
			if (ppid != null && e == null) {
				r.sendError(403);
				return;
			}
		}
		else if (conf && !pc.isCompanyAdmin(20100)) {
			r.sendError(403);
			return;
		}
		int lifecycle = (e == null || !e.id.equals(ppid)) ? 0 : GetterUtil.getInteger(q.getParameter("p_p_lifecycle"));
		PortletCall c = (e == null) ? null : new PortletCall(e, q, r, td, lifecycle);
		if (conf) {
			c.params.put("portletResource", new String[] {_WEB});
			c.renderParams.put("portletResource", new String[] {_WEB});
		}
		if (lifecycle == 2) {
			c.serve();
			return;
		}
		if (lifecycle == 1) {
			c.action(conf ? _configurationAction : null);
			if (c.redirect != null) {
				r.sendRedirect(c.redirect);
				return;
			}
		}
		r.setContentType("text/html;charset=UTF-8");
		PrintWriter w = r.getWriter();
		w.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Liferay</title>");
		if (e != null) {
			for (String css : _values(e.props.get("com.liferay.portlet.header-portlet-css"))) {
				w.print("<link rel=\"stylesheet\" href=\"" + css + "\">");
			}
			for (String js : _values(e.props.get("com.liferay.portlet.header-portlet-javascript"))) {
				w.print("<script src=\"" + js + "\"></script>");
			}
		}
		w.print("</head><body><p><a href=\"/web/guest\">Guest</a> <a href=\"/c/portal/" + (td.isSignedIn() ? "logout\">Sign Out" : "login\">Sign In") + "</a></p>");
		if (manage) {
			w.print("<ul class=\"panel-apps\">" + sb + "</ul>");
		}
		if (c != null) {
			w.print("<div class=\"portlet-boundary " + GetterUtil.getString(e.props.get("com.liferay.portlet.css-class-wrapper")) + "\" id=\"p_p_id_" + e.id + "_\">");
			c.render(conf ? _configurationAction.getJspPath(c.hreq) : null);
			w.print("</div>");
		}
		w.print("</body></html>");
	}

	private static String[] _values(Object o) {
		return (o == null) ? new String[0] : (o instanceof String[]) ? (String[])o : new String[] {o.toString()};
	}

	private static final String _MANAGE = "/group/guest/~/control_panel/manage";

	private static final String _WEB = "activityinscriptionweb";

	private final List<PanelApp> _apps = new ArrayList<>();
	private DefaultConfigurationAction _configurationAction;
	private int _port;
	private final Map<String, PortletEntry> _portlets = new HashMap<>();
	private Server _server;

}
