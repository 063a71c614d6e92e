/*
 * Reads the current user, site, page, portlet and locale out of a portlet request, mostly through
 * the ThemeDisplay that the portal stores as a request attribute. It also builds render URLs,
 * effective portlet preferences and dates from request parameters. Callers use the single enum
 * constant INSTANCE, and the helper keeps no per-request state, so one instance serves every
 * thread. The date methods chain: the parameter-based overload reads five integers and the user's
 * time zone and hands them to the validating overload, which returns null instead of throwing.
 */
package as.asac.activityinscription.web.util;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;

import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;

public enum ControllerHelper {
	INSTANCE;

	private static Log log = LogFactoryUtil.getLog(ControllerHelper.class);

	public long getLiferayUserId(PortletRequest request) {
		return getThemeDisplay(request).getUserId();
	}

	public String getLiferayUserName(PortletRequest request) {
		return getThemeDisplay(request).getUser().getScreenName();
	}

	public long getLiferayCompanyId(PortletRequest request) {
		return getThemeDisplay(request).getCompanyId();
	}

	public long getLiferayScopeGroupId(PortletRequest request) {
		return getThemeDisplay(request).getScopeGroupId();
	}

	/**
	 * Every getter here goes through this lookup, so when the request has no attribute under
	 * WebKeys.THEME_DISPLAY this returns null and the chained getters throw NullPointerException.
	 */
	public ThemeDisplay getThemeDisplay(PortletRequest request) {
		ThemeDisplay themedisplay = (ThemeDisplay) request
				.getAttribute(WebKeys.THEME_DISPLAY);
		return themedisplay;
	}

	public String getRemoteIp(PortletRequest request) {
		return PortalUtil.getHttpServletRequest(request).getRemoteAddr();
	}

	public TimeZone getUserTimeZone(PortletRequest request) {
		return getThemeDisplay(request).getUser().getTimeZone();
	}

	public Locale getLocale(PortletRequest request) {
		return getThemeDisplay(request).getLocale();
	}

	public String getPortletName(PortletRequest request) {
		return getThemeDisplay(request).getPortletDisplay().getPortletName();
	}

	public Long getLayoutPlid(PortletRequest request) {
		return getThemeDisplay(request).getLayout().getPlid();
	}

	public String getPortletId(PortletRequest request) {
		return getThemeDisplay(request).getPortletDisplay().getId();
	}

	/**
	 * When a portletResource parameter is present, the preferences of that named portlet are
	 * returned instead of the requesting portlet's own; if loading them fails the error is logged
	 * at debug level and the request's own preferences are kept.
	 */
	public PortletPreferences getPortletPreferences(PortletRequest request) {
		PortletPreferences preferences = request.getPreferences();

		String portletResource = ParamUtil.getString(request,
				"portletResource");

		if (Validator.isNotNull(portletResource)) {
			try {
				preferences = PortletPreferencesFactoryUtil.getPortletSetup(
						request, portletResource);
			} catch (PortalException e) {
				log.debug(e);
			} catch (SystemException e) {
				log.debug(e);
			}
		}

		return preferences;
	}

	public String getRedirectURL(PortletRequest request,
			Map<String, String> params) {
		// The portlet id comes from the PORTLET_ID request attribute; if that attribute is absent,
		// a null id is passed on unchanged.
		String portletName = (String) request.getAttribute("PORTLET_ID");
		return getRedirectURL(portletName, request, params);
	}

	public String getRedirectURL(String portletId, PortletRequest request,
			Map<String, String> params) {
		// Builds a render-phase URL on the current page (its plid) and copies each map entry in as
		// a URL parameter; an empty map yields a bare render URL.
		PortletURL redirectURL = PortletURLFactoryUtil.create(
				PortalUtil.getHttpServletRequest(request), portletId,
				getThemeDisplay(request).getLayout().getPlid(),
				"RENDER_PHASE");
		for (Entry<String, String> entry : params.entrySet()) {
			redirectURL.setParameter(entry.getKey(), entry.getValue());
		}
		return redirectURL.toString();
	}

	public Date getDateFromParams(int month, int day, int year, int hour,
			int minutes, TimeZone timeZone) {
		Date date;

		// Impossible combinations such as day 31 in a 30-day month give null here, before the
		// portal conversion runs.
		if (Validator.isDate(month, day, year)) {

			try {
				date = PortalUtil.getDate(month, day, year, hour, minutes,
						timeZone, PortalException.class);
			} catch (PortalException e) {
				date = null;
			}
		} else {
			date = null;
		}

		return date;
	}

	public Date getDateFromParams(int month, int day, int year,
			TimeZone timeZone) {
		// Date-only form: hour and minute are fixed at 0, so the result is midnight in the given
		// time zone.
		return getDateFromParams(month, day, year, 0, 0, timeZone);
	}

	public Date getDateFromParams(final String paramName, PortletRequest request) {
		// Parameters are read as paramName plus a suffix, e.g. paramName startDate reads
		// startDateDay, startDateMonth and so on; a missing or non-numeric parameter reads as 0.
		int dateDay = ParamUtil.getInteger(request, paramName + "Day");
		int dateMonth = ParamUtil.getInteger(request, paramName + "Month");
		int dateYear = ParamUtil.getInteger(request, paramName + "Year");
		int dateHour = ParamUtil.getInteger(request, paramName + "Hour");
		int dateMinute = ParamUtil.getInteger(request, paramName + "Minute");

		return getDateFromParams(dateMonth, dateDay, dateYear, dateHour,
				dateMinute, getUserTimeZone(request));
	}
}
