// Stand-in of Liferay's portlet registration: one portlet's config, context, model and stored preferences.
package standin.portal;

import com.liferay.portal.kernel.model.PortletApp;
import com.liferay.portal.kernel.portlet.LiferayPortletConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequestDispatcher;
import javax.servlet.ServletContext;

public class PortletEntry {

	final String id;
	final Portlet portlet;
	final Map<String, Object> props;
	final PortletConfig config;
	final Object context, model;
	private final File _file;
	private Map<String, String[]> _stored = new HashMap<>();

	@SuppressWarnings("unchecked")
	PortletEntry(Portlet portlet, Map<String, Object> props, ServletContext sc, File dataDir) throws Exception {
		this.portlet = portlet;
		this.props = props;
		id = (String)props.get("javax.portlet.name");
		_file = new File(dataDir, id + ".prefs");
		if (_file.exists()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(_file))) {
				_stored = (Map<String, String[]>)in.readObject();
			}
		}
		Object app = PortletCall.proxy((p, m, a) -> {
			switch (m.getName()) {
				case "getServletContextName":
					return id;
				case "getSpecMajorVersion":
					return 2;
				case "isWARFile":
					return false;
				case "getServletContext":
					return sc;
			}
			return PortletCall.unsupported(m);
		}, PortletApp.class);
		model = PortletCall.proxy((p, m, a) -> {
			switch (m.getName()) {
				case "getPortletId":
				case "getRootPortletId":
				case "getPortletName":
					return id;
				case "getPortletApp":
					return app;
				case "isUndeployedPortlet":
					return false;
				case "isActive":
					return true;
				case "getMvccVersion":
					return 0L;
			}
			return PortletCall.unsupported(m);
		}, com.liferay.portal.kernel.model.Portlet.class);
		context = PortletCall.proxy((p, m, a) -> {
			switch (m.getName()) {
				case "getRequestDispatcher":
					return PortletCall.proxy((q, n, b) -> {
						PortletCall.CURRENT.get().include((String)a[0]);
						return null;
					}, PortletRequestDispatcher.class);
				case "getPortletContextName":
					// Fixed for every portlet in this stub, where Liferay returns the name of the
					// web application that deployed the portlet.
					return "activityinscription-web";
			}
			return PortletCall.delegate(sc, m, a);
		}, PortletContext.class);
		config = PortletCall.proxy((p, m, a) -> {
			switch (m.getName()) {
				case "getPortletName":
				case "getPortletId":
					return id;
				case "getInitParameter":
					return props.get("javax.portlet.init-param." + a[0]);
				case "getResourceBundle":
					return ResourceBundle.getBundle((String)props.get("javax.portlet.resource-bundle"), (Locale)a[0], portlet.getClass().getClassLoader(), ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
				case "getPortletContext":
					return context;
				case "getPortlet":
					return model;
				case "getContainerRuntimeOptions":
					return Collections.singletonMap("javax.portlet.escapeXml", new String[] {"false"});
			}
			return PortletCall.unsupported(m);
		}, LiferayPortletConfig.class);
	}

	PortletPreferences prefs() {
		Map<String, String[]> m = new HashMap<>(_stored);
		return PortletCall.proxy((p, t, a) -> {
			String[] v = (a == null) ? null : m.get(a[0]);
			switch (t.getName()) {
				case "getValue":
					return (v == null || v.length == 0) ? a[1] : v[0];
				case "getValues":
					return (v == null) ? a[1] : v;
				case "setValue":
					m.put((String)a[0], new String[] {(String)a[1]});
					return null;
				case "setValues":
					m.put((String)a[0], (String[])a[1]);
					return null;
				case "getMap":
					return m;
				case "getNames":
					return Collections.enumeration(m.keySet());
				case "reset":
					m.remove(a[0]);
					return null;
				// Always false here, while a real container reports true for preferences declared
				// read-only.
				case "isReadOnly":
					return false;
				case "store":
					_store(m);
					return null;
			}
			return PortletCall.unsupported(t);
		}, PortletPreferences.class);
	}

	/**
	 * Preferences persist by serializing the map to an id.prefs file in the data directory, where
	 * Liferay keeps them in its database.
	 */
	private synchronized void _store(Map<String, String[]> m) throws Exception {
		_stored = new HashMap<>(m);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(_file))) {
			out.writeObject(_stored);
		}
	}

}
