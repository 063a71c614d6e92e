/*
 * Builds the data for a management toolbar over a list of places: an order-by filter menu, a link
 * that flips the sort direction, and a creation menu whose add entry opens the place edit page.
 * Every sorting link starts from a clone of the render URL captured in the constructor, with the
 * pagination parameter reset. A change of sort order therefore keeps the other current request
 * parameters but leaves the current page position behind.
 */
package as.asac.activityinscription.web.context;

import com.liferay.frontend.taglib.clay.servlet.taglib.util.CreationMenu;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownGroupItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItem;
import com.liferay.frontend.taglib.clay.servlet.taglib.util.DropdownItemList;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.LiferayPortletRequest;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.PortletURLUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.portlet.PortletException;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;

public class PlaceAdminViewMagementToolbarDisplayContext {
	

	private static Log _log = LogFactoryUtil.getLog(PlaceAdminViewMagementToolbarDisplayContext.class);
	/**
	 * Current render URL, captured once at construction; it is never changed in place, only cloned
	 * by _getCurrentSortingURL.
	 */
	private final PortletURL _currentURLObj;

	private final LiferayPortletRequest _liferayPortletRequest;
	private final LiferayPortletResponse _liferayPortletResponse;	
	private final HttpServletRequest _request;
	private final Locale _locale;
	
	public PlaceAdminViewMagementToolbarDisplayContext(
			LiferayPortletRequest liferayPortletRequest,
			LiferayPortletResponse liferayPortletResponse,
			HttpServletRequest request,
			Locale locale
			) {
		
		_liferayPortletRequest = liferayPortletRequest;
		_liferayPortletResponse = liferayPortletResponse;		
		_request = request;
		_locale = locale;
		_currentURLObj = PortletURLUtil.getCurrent(_liferayPortletRequest, _liferayPortletResponse);
	}
	
	/**
	 * A single group holds the order-by items, labelled through the localized "order-by" key for
	 * the request's language.
	 */
	public List<DropdownItem> getFilterDropdownItems() throws PortletException {
		return new DropdownItemList() {{
			addGroup(dropdownGroupItem -> {
						dropdownGroupItem.setDropdownItems(_getOrderByDropdownItems());
						dropdownGroupItem.setLabel(LanguageUtil.get(_request, "order-by"));
					});
		}};
	}

	/**
	 * Render URL that points the MVC portlet at the place edit JSP; this method sets no other
	 * parameter on it.
	 */
	public String getAddButtonURL() {
		
		PortletURL addEntryURL = _liferayPortletResponse.createRenderURL();
		addEntryURL.setParameter("jspPage", "/html/admin/place/edit.jsp");
		return addEntryURL.toString();
	}
	
	/**
	 * Defaults to createDate when the request has no orderByCol, which makes the date item the
	 * active one in the order-by menu.
	 */
	public String getOrderByCol() {
		return ParamUtil.getString(_request, "orderByCol", "createDate");
	}

	/**
	 * Defaults to desc, so with the createDate default a first visit lists places by creation date
	 * in descending order.
	 */
	public String getOrderByType() {
		return ParamUtil.getString(_request, "orderByType", "desc");
	}

	public PortletURL getSortingURL() throws PortletException {
		PortletURL sortingURL = _getCurrentSortingURL();

		// The link flips the direction: asc gives desc, while desc or any other value, including
		// the default, gives asc.
		String orderByType = getOrderByType();
		sortingURL.setParameter(
				"orderByType", Objects.equals(orderByType, "asc") ? "desc" : "asc");

		return sortingURL;
	}
	
	/**
	 * Each item is marked active when its column equals getOrderByCol(), and it links to a fresh
	 * clone of the current URL with orderByCol set to that column.
	 */
	private List<DropdownItem> _getOrderByDropdownItems() {
		return new DropdownItemList() {{
			add(dropdownItem -> {
					dropdownItem.setActive(Objects.equals(getOrderByCol(), "placeId"));
					dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "placeId");
					dropdownItem.setLabel(LanguageUtil.get(_request, "id"));
				});
			add(dropdownItem -> {
					dropdownItem.setActive(Objects.equals(getOrderByCol(), "createDate"));
					dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "createDate");
					dropdownItem.setLabel(LanguageUtil.get(_request, "date"));
				});
			add(dropdownItem -> {
					dropdownItem.setActive(Objects.equals(getOrderByCol(), "name"));
					dropdownItem.setHref(_getCurrentSortingURL(), "orderByCol", "name");
					dropdownItem.setLabel(LanguageUtil.get(_request, "name"));
				});				
		}};
	}
	
	/**
	 * The add entry is included only when checkAddResource is true; otherwise the menu is returned
	 * with no items, so the caller supplies the permission result.
	 */
	public CreationMenu getCreationMenu(boolean checkAddResource) throws PortletException {
		
		return new CreationMenu() {{
			
			if (checkAddResource) {
				addPrimaryDropdownItem(
						dropdownItem -> {
							dropdownItem.setHref(getAddButtonURL());
							dropdownItem.setLabel(
								LanguageUtil.get(_request, "add"));
						});
			}
		}};
	}

	/**
	 * Clones instead of editing _currentURLObj, so each link gets its own parameters without
	 * touching the others; the checked PortletException is wrapped so callers need not declare it.
	 */
	private PortletURL _getCurrentSortingURL() {
		PortletURL sortingURL;
		
		try {
			sortingURL = PortletURLUtil.clone(_currentURLObj, _liferayPortletResponse);
		}
		catch (PortletException portletException) {
			throw new RuntimeException(portletException);
		}
		// Setting cur to 0 drops the current page position, so a list sorted by a new column or
		// direction does not open on the old page number.
		sortingURL.setParameter("cur", "0");

		return sortingURL;
		
	}	
}
