/*
 * Adds an entry to the site-apps category of site administration that opens the
 * activityinscriptionadminweb portlet. The portlet is injected by matching that name, and isShow
 * limits the entry to company administrators of the group's company.
 */
package as.asac.activityinscription.web.portlet.panel;

import com.liferay.application.list.BasePanelApp;
import com.liferay.application.list.PanelApp;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.security.permission.PermissionChecker;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
	immediate = true,
	property = {
		"panel.app.order:Integer=999",
		"panel.category.key=site_administration.site-apps"
	},
	service = PanelApp.class
)
public class ActivityInscriptionPanelApp extends BasePanelApp {

	@Reference(
		target = "(javax.portlet.name=" + "activityinscriptionadminweb" + ")",
		unbind = "-"
	)
	private Portlet _portlet;

	// The group is used only for its company id, so for a given user every site of the same
	// company gets the same answer.
	@Override
	public boolean isShow(PermissionChecker permissionChecker, Group group)
		throws PortalException {
		return permissionChecker.isCompanyAdmin(group.getCompanyId());
	}

	@Override
	public String getPortletId() {
		return "activityinscriptionadminweb";
	}

	@Override
	public Portlet getPortlet() {
		return _portlet;
	}
}
