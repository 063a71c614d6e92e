// Stand-in of Liferay's portlet container for one portlet request: its request, response, URLs, parameters, session, upload and the Portal/URL facades.
package standin.portal;

import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.ActionURL;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.RenderURL;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.portlet.ResourceServingPortlet;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

public class PortletCall {

	static final ThreadLocal<PortletCall> CURRENT = new ThreadLocal<>();

	final PortletEntry entry;
	final HttpServletRequest raw, hreq;
	final HttpServletResponse res;
	final ThemeDisplay themeDisplay;
	final String namespace;
	final Object prefs;
	Map<String, String[]> params = new LinkedHashMap<>(), renderParams = new LinkedHashMap<>();
	String phase, redirect;
	Object preq, pres;

	PortletCall(PortletEntry entry, HttpServletRequest raw, HttpServletResponse res, ThemeDisplay themeDisplay, int lifecycle) throws Exception {
		this.entry = entry;
		this.raw = raw;
		this.res = res;
		this.themeDisplay = themeDisplay;
		namespace = "_" + entry.id + "_";
		for (Map.Entry<String, String[]> p : raw.getParameterMap().entrySet()) {
			if (p.getKey().startsWith(namespace) && entry.id.equals(raw.getParameter("p_p_id"))) {
				params.put(p.getKey().substring(namespace.length()), p.getValue());
			}
		}
		hreq = new HttpServletRequestWrapper(raw) {

			public String getParameter(String n) {
				return first(params.get(n));
			}

			public Map<String, String[]> getParameterMap() {
				return params;
			}

			public java.util.Enumeration<String> getParameterNames() {
				return Collections.enumeration(params.keySet());
			}

			public String[] getParameterValues(String n) {
				return params.get(n);
			}

		};
		prefs = entry.prefs();
		themeDisplay.getPortletDisplay().setId(entry.id);
		themeDisplay.getPortletDisplay().setPortletName(entry.id);
		themeDisplay.getPortletDisplay().setNamespace(namespace);
		CURRENT.set(this);
		phase(new String[] {"RENDER_PHASE", "ACTION_PHASE", "RESOURCE_PHASE"}[lifecycle]);
	}

	void action(ConfigurationAction ca) throws Exception {
		if (ca != null) {
			ca.processAction(entry.config, (ActionRequest)preq, (ActionResponse)pres);
		}
		else {
			entry.portlet.processAction((ActionRequest)preq, (ActionResponse)pres);
		}
		params = renderParams;
		phase("RENDER_PHASE");
	}

	void include(String path) throws Exception {
		javax.servlet.RequestDispatcher rd = raw.getServletContext().getRequestDispatcher(path);
		if (phase.startsWith("RES")) {
			rd.forward(hreq, res);
		}
		else {
			rd.include(hreq, res);
		}
	}

	void render(String path) throws Exception {
		if (path != null) {
			include(path);
		}
		else {
			entry.portlet.render((RenderRequest)preq, (RenderResponse)pres);
		}
		SessionMessages.clear((PortletRequest)preq);
		SessionErrors.clear((PortletRequest)preq);
	}

	void serve() throws Exception {
		((ResourceServingPortlet)entry.portlet).serveResource((ResourceRequest)preq, (ResourceResponse)pres);
	}

	Object url(String id, String lifecycle) {
		Map<String, String[]> m = new LinkedHashMap<>();
		String base = raw.getRequestURI();
		String[] s = {id, lifecycle, null};
		return proxy((p, t, a) -> {
			switch (t.getName()) {
				case "setParameter":
					if (a[1] == null) {
						m.remove(a[0]);
					}
					else {
						m.put((String)a[0], a[1] instanceof String ? new String[] {(String)a[1]} : (String[])a[1]);
					}
					return null;
				case "setParameters":
					m.clear();
					m.putAll((Map<String, String[]>)a[0]);
					return null;
				case "getParameterMap":
					return m;
				case "getRenderParameters":
				case "getActionParameters":
				case "getResourceParameters":
					return mutableParameters(m, t.getName());
				case "getPortletId":
					return s[0];
				case "setPortletId":
					s[0] = (String)a[0];
					return null;
				case "getLifecycle":
					return s[1];
				case "setResourceID":
					s[2] = (String)a[0];
					return null;
				case "getResourceID":
					return s[2];
				// URLs here always report NORMAL and VIEW, and setWindowState and setPortletMode
				// below are dropped, whereas a real portlet URL keeps and returns the state and
				// mode set on it.
				case "getWindowState":
					return WindowState.NORMAL;
				case "getPortletMode":
					return PortletMode.VIEW;
				case "write":
					((Writer)a[0]).write(p.toString());
					return null;
				case "toString":
					StringBuilder sb = new StringBuilder(base + "?p_p_id=" + s[0] + "&p_p_lifecycle=" + (s[1].startsWith("A") ? 1 : s[1].startsWith("RES") ? 2 : 0));
					if (s[2] != null) {
						sb.append("&p_p_resource_id=" + urlEncode(s[2]));
					}
					for (Map.Entry<String, String[]> x : m.entrySet()) {
						for (String v : x.getValue()) {
							sb.append("&_" + s[0] + "_" + urlEncode(x.getKey()) + "=" + urlEncode(v));
						}
					}
					return sb.toString();
				case "setWindowState":
				case "setPortletMode":
				case "setSecure":
				case "addProperty":
				case "setProperty":
				case "setCacheability":
				case "setEscapeXml":
					return null;
			}
			return unsupported(t);
		}, LiferayPortletURL.class, ActionURL.class, RenderURL.class);
	}

	private void phase(String ph) throws Exception {
		phase = ph;
		String n = "javax.portlet." + ph.charAt(0) + ph.substring(1, ph.indexOf('_')).toLowerCase();
		preq = proxy(this::_req, Class.forName(n + "Request"), LiferayPortletRequest.class);
		pres = proxy(this::_res, Class.forName(n + "Response"), LiferayPortletResponse.class);
		raw.setAttribute(WebKeys.PORTLET_ID, entry.id);
		raw.setAttribute(JavaConstants.JAVAX_PORTLET_CONFIG, entry.config);
		raw.setAttribute(JavaConstants.JAVAX_PORTLET_REQUEST, preq);
		raw.setAttribute(JavaConstants.JAVAX_PORTLET_RESPONSE, pres);
		raw.setAttribute(PortletRequest.LIFECYCLE_PHASE, ph);
	}

	private Object _req(Object p, Method m, Object[] a) throws Throwable {
		switch (m.getName()) {
			case "getParameter":
				return first(params.get(a[0]));
			case "getParameterValues":
				return params.get(a[0]);
			case "getParameterMap":
				return params;
			case "getParameterNames":
				return Collections.enumeration(params.keySet());
			case "getRenderParameters":
			case "getActionParameters":
			case "getResourceParameters":
				return mutableParameters(params, m.getName());
			case "getPreferences":
				return prefs;
			case "getPortletSession":
				return _session();
			case "getPortletContext":
				return entry.context;
			// Always VIEW and NORMAL in this stub, where a real request reports the portlet's
			// current mode and window state.
			case "getPortletMode":
				return PortletMode.VIEW;
			case "getWindowState":
				return WindowState.NORMAL;
			case "getLocale":
				return themeDisplay.getLocale();
			// Only the display locale is given, where a real request lists the client's accepted
			// locales in order of preference.
			case "getLocales":
				return Collections.enumeration(List.of(themeDisplay.getLocale()));
			case "getWindowID":
			case "getPortletName":
				return entry.id;
			case "getPlid":
				return themeDisplay.getPlid();
			case "getPortlet":
				return entry.model;
			case "getHttpServletRequest":
				return hreq;
			case "getOriginalHttpServletRequest":
				return raw;
			case "getLifecycle":
				return phase;
			case "getResourceID":
				return raw.getParameter("p_p_resource_id");
			case "getPortletInputStream":
				return raw.getInputStream();
		}
		return delegate(hreq, m, a);
	}

	private Object _res(Object p, Method m, Object[] a) throws Throwable {
		String n = m.getName();
		switch (n) {
			case "getNamespace":
				return namespace;
			case "createRenderURL":
			case "createActionURL":
			case "createResourceURL":
				return url(entry.id, n.substring(6, n.length() - 3).toUpperCase() + "_PHASE");
			case "createLiferayPortletURL":
				return url(entry.id, (String)a[0]);
			case "setRenderParameter":
				renderParams.put((String)a[0], a[1] instanceof String ? new String[] {(String)a[1]} : (String[])a[1]);
				return null;
			case "getRenderParameters":
				return mutableParameters(renderParams, n);
			case "getRenderParameterMap":
				return renderParams;
			case "sendRedirect":
				redirect = (String)a[0];
				return null;
			case "getRedirectLocation":
				return redirect;
			case "getPortletOutputStream":
				return res.getOutputStream();
			case "getHttpServletResponse":
				return res;
			case "getLifecycle":
				return phase;
			case "setContentType":
				res.setContentType(a[0] + (((String)a[0]).startsWith("text") ? ";charset=UTF-8" : ""));
				return null;
			case "setTitle":
			case "setNextPossiblePortletModes":
			case "setProperty":
			case "addProperty":
				return null;
		}
		return delegate(res, m, a);
	}

	private Object _session() {
		HttpSession s = raw.getSession();
		String k = "javax.portlet.p." + entry.id + "?";
		return proxy((p, m, a) -> {
			String n = m.getName();
			Object key = (a == null) ? null : ((a.length == (n.startsWith("set") ? 3 : 2) && (int)a[a.length - 1] == PortletSession.APPLICATION_SCOPE) ? "" : k) + a[0];
			switch (n) {
				case "getAttribute":
					return s.getAttribute((String)key);
				case "setAttribute":
					s.setAttribute((String)key, a[1]);
					return null;
				case "removeAttribute":
					s.removeAttribute((String)key);
					return null;
				// The scope argument is ignored and only portlet-scope attributes are returned,
				// whereas under the portlet spec APPLICATION_SCOPE gives every session attribute.
				case "getAttributeMap":
					Map<String, Object> r = new HashMap<>();
					for (String x : Collections.list(s.getAttributeNames())) {
						if (x.startsWith(k)) {
							r.put(x.substring(k.length()), s.getAttribute(x));
						}
					}
					return r;
			}
			return delegate(s, m, a);
		}, PortletSession.class);
	}

	Object upload() {
		return proxy((p, m, a) -> {
			String n = m.getName();
			if (n.equals("getFile") || n.equals("getFileName")) {
				Part part;
				try {
					part = raw.getPart(namespace + a[0]);
				}
				catch (Exception x) {
					return null;
				}
				if (part == null || n.equals("getFileName")) {
					return (part == null) ? null : part.getSubmittedFileName();
				}
				File f = File.createTempFile("upload", null);
				Files.copy(part.getInputStream(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				return f;
			}
			return delegate(hreq, m, a);
		}, UploadPortletRequest.class);
	}

	static Object portal(Object p, Method m, Object[] a) throws Throwable {
		PortletCall c = CURRENT.get();
		switch (m.getName()) {
			case "getHttpServletRequest":
				return c.hreq;
			case "getHttpServletResponse":
				return c.res;
			case "getUploadPortletRequest":
				return c.upload();
			case "getLiferayPortletRequest":
			case "getLiferayPortletResponse":
			case "getOriginalServletRequest":
			// escapeRedirect hands the URL back untouched, without the redirect checks Liferay's
			// Portal applies.
			case "escapeRedirect":
				return a[0];
			case "getPortletId":
			case "getPortletTitle":
				return c.entry.id;
			case "copyRequestParameters":
				if (c.redirect == null) {
					c.params.forEach(c.renderParams::putIfAbsent);
				}
				return null;
			case "getCompanyId":
				return c.themeDisplay.getCompanyId();
			case "getUserId":
				return c.themeDisplay.getUserId();
			case "getUser":
				return c.themeDisplay.getUser();
			case "getScopeGroupId":
				return c.themeDisplay.getScopeGroupId();
			case "getLocale":
				return c.themeDisplay.getLocale();
			case "getDate":
				if (!Validator.isGregorianDate((int)a[0], (int)a[1], (int)a[2])) {
					throw (Throwable)((Class<?>)a[6]).getDeclaredConstructor().newInstance();
				}
				Calendar cal = Calendar.getInstance((TimeZone)a[5]);
				cal.clear();
				cal.set((int)a[2], (int)a[0], (int)a[1], Math.max(0, (int)a[3]), Math.max(0, (int)a[4]));
				return cal.getTime();
			case "getCurrentURL":
				String q = c.raw.getQueryString();
				return c.raw.getRequestURI() + (q == null ? "" : "?" + q);
			case "getPortalURL":
				return c.themeDisplay.getPortalURL();
			case "getLayoutURL":
			case "getLayoutFullURL":
				return c.themeDisplay.getPortalURL() + c.raw.getRequestURI();
			case "getPathMain":
				return "/c";
			case "getPathFriendlyURLPrivateGroup":
				return "/group";
			case "getPathFriendlyURLPrivateUser":
				return "/user";
			case "getPathFriendlyURLPublic":
				return "/web";
			case "getClassNameId":
				return ClassNameLocalServiceUtil.getClassNameId(a[0] instanceof Class ? ((Class<?>)a[0]).getName() : (String)a[0]);
			case "getPortletNamespace":
				return "_" + a[0] + "_";
		}
		return unsupported(m);
	}

	static Object mutableParameters(Map<String, String[]> m, String n) throws Exception {
		return proxy((p, t, a) -> {
			switch (t.getName()) {
				case "getNames":
					return new HashSet<>(m.keySet());
				case "getValue":
					return first(m.get(a[0]));
				case "getValues":
					return m.get(a[0]);
				// Always false here; a real container reports true for public render parameters.
				case "isPublic":
					return false;
				case "isEmpty":
					return m.isEmpty();
				case "size":
					return m.size();
				case "clone":
					return mutableParameters(new LinkedHashMap<>(m), n);
				case "setValue":
					return first(m.put((String)a[0], new String[] {(String)a[1]}));
				case "setValues":
					return m.put((String)a[0], (String[])a[1]);
				case "removeParameter":
					return m.remove(a[0]) != null;
				case "clear":
					m.clear();
					return null;
			}
			return unsupported(t);
		}, Class.forName("javax.portlet.Mutable" + n.substring(3)));
	}

	static String first(String[] v) {
		return (v == null || v.length == 0) ? null : v[0];
	}

	static String urlEncode(String s) {
		return URLEncoder.encode(s, java.nio.charset.StandardCharsets.UTF_8);
	}

	static Object delegate(Object t, Method m, Object[] a) throws Throwable {
		try {
			return t.getClass().getMethod(m.getName(), m.getParameterTypes()).invoke(t, a);
		}
		catch (NoSuchMethodException x) {
			return unsupported(m);
		}
		catch (InvocationTargetException x) {
			throw x.getCause();
		}
	}

	static Object unsupported(Method m) {
		if (m.getName().equals("toString")) {
			return m.getDeclaringClass().getName();
		}
		throw new UnsupportedOperationException(m.getDeclaringClass().getName() + "." + m.getName());
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(InvocationHandler h, Class<?>... cs) {
		return (T)Proxy.newProxyInstance(PortletCall.class.getClassLoader(), cs, (p, m, a) -> {
			if (m.getName().equals("hashCode")) {
				return System.identityHashCode(p);
			}
			if (m.getName().equals("equals")) {
				return p == a[0];
			}
			return h.invoke(p, m, a);
		});
	}

}
