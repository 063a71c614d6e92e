// Stands in for the portal's kernel wiring: database, OSGi framework, kernel facades and the small portal services.
package standin.portal.kernel;

import com.liferay.captcha.provider.CaptchaProvider;
import com.liferay.counter.kernel.model.Counter;
import com.liferay.counter.kernel.service.CounterLocalService;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.expando.kernel.util.ExpandoBridgeFactory;
import com.liferay.petra.function.UnsafeFunction;
import com.liferay.portal.kernel.captcha.Captcha;
import com.liferay.portal.kernel.exception.NoSuchCompanyException;
import com.liferay.portal.kernel.exception.NoSuchCountryException;
import com.liferay.portal.kernel.exception.NoSuchGroupException;
import com.liferay.portal.kernel.exception.NoSuchRoleException;
import com.liferay.portal.kernel.exception.NoSuchUserException;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.json.JSONArray;
import com.liferay.portal.kernel.json.JSONFactory;
import com.liferay.portal.kernel.json.JSONFactoryUtil;
import com.liferay.portal.kernel.json.JSONObject;
import com.liferay.portal.kernel.language.Language;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Country;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Role;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.module.util.SystemBundleProvider;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.security.permission.PermissionCheckerFactory;
import com.liferay.portal.kernel.security.permission.ResourceActions;
import com.liferay.portal.kernel.security.permission.ResourceActionsUtil;
import com.liferay.portal.kernel.security.xml.SecureXMLFactoryProvider;
import com.liferay.portal.kernel.security.xml.SecureXMLFactoryProviderUtil;
import com.liferay.portal.kernel.service.ClassNameLocalService;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.CompanyLocalService;
import com.liferay.portal.kernel.service.CompanyLocalServiceUtil;
import com.liferay.portal.kernel.service.CountryService;
import com.liferay.portal.kernel.service.CountryServiceUtil;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.service.RoleLocalService;
import com.liferay.portal.kernel.service.RoleLocalServiceUtil;
import com.liferay.portal.kernel.service.UserLocalService;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ArrayUtil;
import com.liferay.portal.kernel.util.ContentTypes;
import com.liferay.portal.kernel.util.FileUtil;
import com.liferay.portal.kernel.util.GetterUtil;
import com.liferay.portal.kernel.util.HtmlParser;
import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.InfrastructureUtil;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.FastDateFormatFactoryUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.MimeTypes;
import com.liferay.portal.kernel.util.PortalClassLoaderUtil;
import com.liferay.portal.kernel.util.PrefsProps;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.Props;
import com.liferay.portal.kernel.util.PropsUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.util.FastDateFormatFactoryImpl;
import com.liferay.portal.util.LocalizationImpl;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.portlet.PortletRequest;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;
import javax.xml.stream.XMLInputFactory;

import nl.captcha.servlet.CaptchaServletUtil;

import org.apache.felix.framework.FrameworkFactory;
import org.hsqldb.jdbc.JDBCPool;
import org.eclipse.jetty.util.ajax.JSON;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class KernelServices implements SystemBundleProvider {

	public static synchronized void install(File dataDir) {
		if (_dataDir != null) {
			return;
		}

		try {
			_install(dataDir.getAbsoluteFile());
		}
		catch (Exception exception) {
			throw new IllegalStateException(exception);
		}
	}

	@Override
	public Bundle getSystemBundle() {
		return _framework();
	}

	static <T> T bean(Class<T> clazz, Map<String, Object> map) {
		return proxy(clazz, new Bean(map));
	}

	static <T> T query(String sql, Object... args) throws Exception {
		try (Connection connection = _dataSource.getConnection();
			PreparedStatement ps = connection.prepareStatement(sql)) {

			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}

			if (!ps.execute()) {
				return (T)Integer.valueOf(ps.getUpdateCount());
			}

			List<Map<String, Object>> rows = new ArrayList<>();
			ResultSet rs = ps.getResultSet();
			ResultSetMetaData rsmd = rs.getMetaData();

			while (rs.next()) {
				Map<String, Object> row = new TreeMap<>(
					String.CASE_INSENSITIVE_ORDER);

				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					row.put(
						rsmd.getColumnLabel(i).replace("_", ""),
						rs.getObject(i));
				}

				rows.add(row);
			}

			return (T)rows;
		}
	}

	/**
	 * The CounterLocalService proxy routes every call here with only the name. So increment(name,
	 * size) hands out one id rather than reserving size ids as the portal counter does.
	 */
	static synchronized long increment(String name) throws Exception {
		int count = query(
			"UPDATE SI_Counter SET currentId = currentId + 1 WHERE name = ?",
			name);

		if (count == 0) {
			query("INSERT INTO SI_Counter VALUES (?, 1)", name);
		}

		List<Map<String, Object>> rows = query(
			"SELECT currentId FROM SI_Counter WHERE name = ?", name);

		return (Long)rows.get(0).get("currentId");
	}

	static <T> T proxy(Class<T> clazz, InvocationHandler invocationHandler) {
		return (T)Proxy.newProxyInstance(
			KernelServices.class.getClassLoader(), new Class<?>[] {clazz},
			invocationHandler);
	}

	static File dataDir() {
		return _dataDir;
	}

	private static <T> T _bean(Class<T> clazz, Object... keyValues) {
		Map<String, Object> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String)keyValues[i], keyValues[i + 1]);
		}

		return bean(clazz, map);
	}

	private static synchronized long _classNameId(String value)
		throws Exception {

		List<Map<String, Object>> rows = query(
			"SELECT classNameId FROM SI_ClassName WHERE value_ = ?", value);

		if (!rows.isEmpty()) {
			return (Long)rows.get(0).get("classNameId");
		}

		long classNameId = increment(Counter.class.getName());

		query("INSERT INTO SI_ClassName VALUES (?, ?)", value, classNameId);

		return classNameId;
	}

	private static synchronized Framework _framework() {
		if (_framework == null) {
			Map<String, String> map = new HashMap<>();

			map.put(
				Constants.FRAMEWORK_STORAGE,
				new File(
					(_dataDir == null) ?
						new File(System.getProperty("java.io.tmpdir")) :
							_dataDir,
					"osgi").getPath());
			map.put(
				Constants.FRAMEWORK_STORAGE_CLEAN,
				Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);

			_framework = new FrameworkFactory().newFramework(map);

			try {
				_framework.start();
			}
			catch (Exception exception) {
				throw new IllegalStateException(exception);
			}
		}

		return _framework;
	}

	private static void _install(File dataDir) throws Exception {
		_dataDir = dataDir;

		new File(dataDir, "document_library").mkdirs();

		System.setProperty("java.awt.headless", "true");

		Properties properties = new Properties();

		properties.load(
			KernelServices.class.getResourceAsStream("/portal.properties"));
		properties.load(
			new StringReader(
				"admin.email.from.address=test@liferay.com\n" +
					"locales=es_ES,en_US\nlocales.enabled=es_ES,en_US\n" +
						"upload.servlet.request.max.size=104857600"));

		PropsUtil.setProps(
			proxy(
				Props.class,
				(p, m, a) -> {
					String value = properties.getProperty((String)a[0]);

					if (m.getName().equals("getArray")) {
						return StringUtil.split(value);
					}

					if (m.getReturnType() == boolean.class) {
						return value != null;
					}

					return value;
				}));

		// Looks only in the loaded properties, skipping a leading companyId or PortletPreferences
		// argument, and converts only long results. The portal's PrefsProps consults stored
		// preferences first.
		new PrefsPropsUtil().setPrefsProps(
			proxy(
				PrefsProps.class,
				(p, m, a) -> {
					String value = properties.getProperty(
						(String)a[(a[0] instanceof String) ? 0 : 1]);

					if (m.getReturnType() == long.class) {
						return GetterUtil.getLong(value);
					}

					return value;
				}));

		LocaleUtil.setDefault("es", "ES", "");

		JDBCPool jdbcPool = new JDBCPool();

		jdbcPool.setUrl(
			"jdbc:hsqldb:file:" + new File(dataDir, "db/portal") +
				";shutdown=true;hsqldb.write_delay=false");
		jdbcPool.setUser("SA");
		jdbcPool.setPassword("");

		_dataSource = jdbcPool;

		InfrastructureUtil.setDataSource(jdbcPool);

		for (String sql : _SQL) {
			query("CREATE TABLE IF NOT EXISTS " + sql);
		}

		Runtime runtime = Runtime.getRuntime();

		runtime.addShutdownHook(
			new Thread(
				() -> {
					try {
						query("SHUTDOWN");
					}
					catch (Exception exception) {
					}
				}));

		// Facades

		Set<Locale> locales = new LinkedHashSet<>(
			Arrays.asList(LocaleUtil.SPAIN, LocaleUtil.US));

		// Every group gets the same two locales. get reads only content.Language bundles on the
		// context class loader before falling back to its last argument, and other Language
		// methods throw UnsupportedOperationException.
		new LanguageUtil().setLanguage(
			proxy(
				Language.class,
				(p, m, a) -> {
					switch (m.getName()) {
						case "get":
							return _get(a[0], (String)a[1], a[a.length - 1]);
						case "getAvailableLocales":
							return locales;
						case "getLanguageId":
							return LocaleUtil.toLanguageId(_getLocale(a[0]));
						case "isAvailableLocale":
							Object locale = a[a.length - 1];

							return locales.contains(
								(locale instanceof String) ?
									LocaleUtil.fromLanguageId((String)locale) :
										locale);
						case "isDuplicateLanguageCode":
							Stream<Locale> stream = locales.stream();

							return stream.filter(
								availableLocale -> a[0].equals(
									availableLocale.getLanguage())
							).count() > 1;
					}

					throw new UnsupportedOperationException(m.toString());
				}));

		PortalClassLoaderUtil.setClassLoader(
			KernelServices.class.getClassLoader());

		// Every method of this provider returns an XMLInputFactory with DTDs off, whatever factory
		// type it is declared to return.
		new SecureXMLFactoryProviderUtil().setSecureXMLFactoryProvider(
			proxy(
				SecureXMLFactoryProvider.class,
				(p, m, a) -> {
					XMLInputFactory xmlInputFactory =
						XMLInputFactory.newInstance();

					xmlInputFactory.setProperty(
						XMLInputFactory.SUPPORT_DTD, false);

					return xmlInputFactory;
				}));

		new LocalizationUtil().setLocalization(new LocalizationImpl());
		new FastDateFormatFactoryUtil().setFastDateFormatFactory(new FastDateFormatFactoryImpl());

		// Only createTempFile, getBytes and getExtension are implemented; unlike the portal, any
		// other FileUtil call throws UnsupportedOperationException.
		new FileUtil().setFile(
			proxy(
				com.liferay.portal.kernel.util.File.class,
				(p, m, a) -> {
					switch (m.getName()) {
						case "createTempFile":
							File file = File.createTempFile("standin", null);

							Files.copy(
								(InputStream)a[0], file.toPath(),
								StandardCopyOption.REPLACE_EXISTING);

							return file;
						case "getBytes":
							return Files.readAllBytes(((File)a[0]).toPath());
						case "getExtension":
							String fileName = (String)a[0];

							if (fileName == null) {
								return null;
							}

							int pos = fileName.lastIndexOf('.');

							if (pos > 0) {
								return StringUtil.toLowerCase(
									fileName.substring(pos + 1));
							}

							return "";
					}

					throw new UnsupportedOperationException(m.toString());
				}));

		// Every method other than createJSONArray returns a new empty JSONObject, so
		// createJSONObject(String) does not parse its argument as the portal does.
		new JSONFactoryUtil().setJSONFactory(
			proxy(
				JSONFactory.class,
				(p, m, a) -> {
					if (m.getName().equals("createJSONArray")) {
						return proxy(
							JSONArray.class, new Json(new ArrayList<>()));
					}

					return proxy(
						JSONObject.class, new Json(new LinkedHashMap<>()));
				}));

		// Every ResourceActions method returns an empty list.
		new ResourceActionsUtil().setResourceActions(
			proxy(ResourceActions.class, (p, m, a) -> new ArrayList<>()));

		register(
			HtmlParser.class,
			(p, m, a) -> HtmlUtil.unescape(
				HtmlUtil.stripHtml((String)a[0])
			).replaceAll(
				"\\s+", " "
			).trim());

		// The content type is guessed from the file name alone; the portal also inspects the file
		// content.
		register(
			MimeTypes.class,
			(p, m, a) -> {
				Object object = a[a.length - 1];

				String contentType = URLConnection.guessContentTypeFromName(
					(object instanceof File) ? ((File)object).getName() :
						(String)object);

				if (contentType == null) {
					return ContentTypes.APPLICATION_OCTET_STREAM;
				}

				return contentType;
			});

		// Every call returns null, where the portal's factory returns an ExpandoBridge.
		register(ExpandoBridgeFactory.class, (p, m, a) -> null);

		// Every Captcha method draws a new image and stores its answer in the session, casting its
		// arguments to a servlet request and response. That includes the check methods, which in
		// the portal validate the submitted text instead.
		Captcha captcha = proxy(
			Captcha.class,
			(p, m, a) -> {
				nl.captcha.Captcha.Builder builder =
					new nl.captcha.Captcha.Builder(150, 50);

				nl.captcha.Captcha simpleCaptcha = builder.addText(
				).addNoise(
				).addBorder(
				).build();

				HttpServletRequest httpServletRequest =
					(HttpServletRequest)a[0];

				HttpSession httpSession = httpServletRequest.getSession();

				httpSession.setAttribute(
					WebKeys.CAPTCHA_TEXT, simpleCaptcha.getAnswer());

				HttpServletResponse httpServletResponse =
					(HttpServletResponse)a[1];

				httpServletResponse.setContentType(ContentTypes.IMAGE_PNG);

				CaptchaServletUtil.writeImage(
					httpServletResponse.getOutputStream(),
					simpleCaptcha.getImage());

				return null;
			});

		register(CaptchaProvider.class, (p, m, a) -> captcha);

		// Services

		CounterLocalServiceUtil.setService(
			proxy(
				CounterLocalService.class,
				(p, m, a) -> increment(
					(a == null) ? Counter.class.getName() : (String)a[0])));

		// Every ClassNameLocalService method returns the numeric id for the class or name,
		// creating one on first use, rather than a ClassName model.
		ClassNameLocalServiceUtil.setService(
			proxy(
				ClassNameLocalService.class,
				(p, m, a) -> _classNameId(
					(a[0] instanceof Class) ? ((Class<?>)a[0]).getName() :
						(String)a[0])));

		// Only these 19 countries exist, found by countryId or two-letter code.
		List<Object> countries = new ArrayList<>();
		String[] a2s = {
			"CA", "CN", "FR", "DE", "HK", "HU", "IL", "IT", "JP", "KR", "NL",
			"PT", "RU", "SG", "ES", "TR", "VN", "GB", "US"
		};

		for (int i = 0; i < a2s.length; i++) {
			Locale locale = new Locale("", a2s[i]);
			UnsafeFunction<Object, Object, Exception> unsafeFunction =
				object -> locale.getDisplayCountry(
					(object == null) ? LocaleUtil.getDefault() :
						(Locale)object);
			Country country = _bean(
				Country.class, "countryId", i + 1L, "a2", a2s[i], "name",
				unsafeFunction);

			countries.addAll(Arrays.asList(i + 1L, country, a2s[i], country));
		}

		CountryServiceUtil.setService(
			proxy(
				CountryService.class,
				_lookup(NoSuchCountryException::new, countries.toArray())));

		CompanyLocalServiceUtil.setService(
			proxy(
				CompanyLocalService.class,
				_lookup(
					NoSuchCompanyException::new, 20100L,
					_bean(
						Company.class, "companyId", 20100L, "webId",
						"liferay.com"))));

		Group group = _bean(
			Group.class, "groupId", 20121L, "companyId", 20100L, "name",
			"Guest", "friendlyURL", "/guest");

		GroupLocalServiceUtil.setService(
			proxy(
				GroupLocalService.class,
				_lookup(
					NoSuchGroupException::new, 20121L, group, "Guest",
					group)));

		Role role = _bean(
			Role.class, "roleId", 20108L, "companyId", 20100L, "name",
			"Administrator");

		RoleLocalServiceUtil.setService(
			proxy(
				RoleLocalService.class,
				_lookup(
					NoSuchRoleException::new, 20108L, role, "Administrator",
					role)));

		User admin = _user(
			20124L, "test", "test@liferay.com", "Test Test",
			new long[] {20108L});
		User guest = _user(
			20105L, "guest", "default@liferay.com", "", new long[0]);

		List<User> users = Arrays.asList(admin, guest);
		InvocationHandler usersInvocationHandler = _lookup(
			NoSuchUserException::new, 20124L, admin, "test", admin,
			"test@liferay.com", admin, 20105L, guest);

		UserLocalServiceUtil.setService(
			proxy(
				UserLocalService.class,
				(p, m, a) -> {
					switch (m.getName()) {
						case "getDefaultUser":
						case "getGuestUser":
							return guest;
						case "getRoleUsers":
							return users.stream(
							).filter(
								user -> ArrayUtil.contains(
									user.getRoleIds(), (long)a[0])
							).collect(
								Collectors.toList()
							);
					}

					return usersInvocationHandler.invoke(p, m, a);
				}));

		register(
			PermissionCheckerFactory.class,
			(p, m, a) -> _permissionChecker((User)a[0]));

		DocumentLibrary.install();
	}

	private static Object _get(Object object, String key, Object defaultValue) {
		try {
			ResourceBundle resourceBundle;

			if (object instanceof ResourceBundle) {
				resourceBundle = (ResourceBundle)object;
			}
			else {
				Thread thread = Thread.currentThread();

				resourceBundle = ResourceBundle.getBundle(
					"content.Language", _getLocale(object),
					thread.getContextClassLoader(),
					ResourceBundle.Control.getNoFallbackControl(
						ResourceBundle.Control.FORMAT_PROPERTIES));
			}

			if (resourceBundle.containsKey(key)) {
				return resourceBundle.getString(key);
			}
		}
		catch (Exception exception) {
		}

		return defaultValue;
	}

	private static Locale _getLocale(Object object) {
		if (object instanceof Locale) {
			return (Locale)object;
		}

		Object themeDisplay;

		if (object instanceof PortletRequest) {
			themeDisplay = ((PortletRequest)object).getAttribute(
				WebKeys.THEME_DISPLAY);
		}
		else {
			themeDisplay = ((ServletRequest)object).getAttribute(
				WebKeys.THEME_DISPLAY);
		}

		if (themeDisplay == null) {
			return LocaleUtil.getDefault();
		}

		return ((ThemeDisplay)themeDisplay).getLocale();
	}

	/**
	 * Only the last argument is used as the key, so a companyId or groupId before it is ignored.
	 * List-returning methods give every distinct value. get methods throw the given exception when
	 * nothing matches, and other methods return null.
	 */
	private static InvocationHandler _lookup(
		Function<String, PortalException> function, Object... keyValues) {

		Map<Object, Object> map = new LinkedHashMap<>();

		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}

		return (p, m, a) -> {
			if (m.getReturnType() == List.class) {
				return new ArrayList<>(new LinkedHashSet<>(map.values()));
			}

			Object value = map.get(a[a.length - 1]);

			if ((value == null) && m.getName().startsWith("get")) {
				throw function.apply(String.valueOf(a[a.length - 1]));
			}

			return value;
		};
	}

	/**
	 * Every boolean check other than isSignedIn returns whether the user holds role 20108,
	 * ignoring the resource and action. The portal instead checks stored permissions.
	 */
	private static PermissionChecker _permissionChecker(User user) {
		boolean admin = ArrayUtil.contains(user.getRoleIds(), 20108L);
		Map<Object, Object> permissionChecksMap = new ConcurrentHashMap<>();

		return proxy(
			PermissionChecker.class,
			(p, m, a) -> {
				switch (m.getName()) {
					case "getCompanyId":
						return user.getCompanyId();
					case "getPermissionChecksMap":
						return permissionChecksMap;
					case "getUser":
						return user;
					case "getUserId":
						return user.getUserId();
					case "isSignedIn":
						return !user.isGuestUser();
				}

				if (m.getReturnType() == boolean.class) {
					return admin;
				}

				throw new UnsupportedOperationException(m.toString());
			});
	}

	static <T> void register(
		Class<T> clazz, InvocationHandler invocationHandler) {

		Bundle bundle = _framework();

		bundle.getBundleContext(
		).registerService(
			clazz, proxy(clazz, invocationHandler), null
		);
	}

	private static User _user(
		long userId, String screenName, String emailAddress, String fullName,
		long[] roleIds) {

		return _bean(
			User.class, "userId", userId, "companyId", 20100L, "screenName",
			screenName, "emailAddress", emailAddress, "fullName", fullName,
			"guestUser", roleIds.length == 0, "timeZone",
			TimeZone.getTimeZone("UTC"), "locale", LocaleUtil.SPAIN,
			"languageId", "es_ES", "roleIds", roleIds);
	}

	private static final String[] _SQL = {
		"SI_Counter (name VARCHAR(255) PRIMARY KEY, currentId BIGINT)",
		"SI_ClassName (value_ VARCHAR(255) PRIMARY KEY, classNameId BIGINT)",
		"SI_DL (id_ BIGINT PRIMARY KEY, type_ INT, groupId BIGINT, " +
			"repositoryId BIGINT, parentId BIGINT, uuid_ VARCHAR(75), " +
				"name VARCHAR(255), title VARCHAR(255), mimeType VARCHAR(255), " +
					"size_ BIGINT, version VARCHAR(75), userId BIGINT, " +
						"createDate TIMESTAMP)"
	};

	private static File _dataDir;
	private static DataSource _dataSource;
	private static Framework _framework;

	private static class Bean implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

			String name = method.getName();

			// Equality is by proxy identity, unlike portal models, whose equals compares primary
			// keys.
			if (name.equals("equals")) {
				return proxy == args[0];
			}

			if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			}

			if (name.startsWith("set") && (args != null) &&
				(args.length == 1)) {

				_map.put(name.substring(3), args[0]);

				return null;
			}

			Object value = _map.get(name.replaceFirst("^(get|is)", ""));

			if (value instanceof UnsafeFunction) {
				value = ((UnsafeFunction<Object, Object, Exception>)value).apply(
					(args == null) ? null : args[0]);
			}

			if (name.equals("toString")) {
				return _map.toString();
			}

			Class<?> type = method.getReturnType();

			if ((value == null) && type.isPrimitive() && (type != void.class)) {
				return Array.get(Array.newInstance(type, 1), 0);
			}

			return value;
		}

		private Bean(Map<String, Object> map) {
			_map = map;
		}

		private final Map<String, Object> _map;

	}

	private static class Json implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();

			if (name.equals("put")) {
				Object value = args[args.length - 1];

				if (value instanceof Proxy) {
					value = ((Json)Proxy.getInvocationHandler(value))._object;
				}

				if (args.length == 2) {
					((Map<Object, Object>)_object).put(args[0], value);
				}
				else {
					((List<Object>)_object).add(value);
				}

				return proxy;
			}

			return JSON.toString(_object);
		}

		private Json(Object object) {
			_object = object;
		}

		private final Object _object;

	}

}
