/*
 * Supplies the settings screen for the activityinscriptionweb portlet and saves what it submits.
 * The portlet container renders the JSP whose path getJspPath returns. On submit, processAction
 * first stores the two localized label preferences, formLabel and formAgentLabel. It then hands
 * the request to the default handling for the remaining fields.
 */
package as.asac.activityinscription.web.portlet.action;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.ConfigurationAction;
import com.liferay.portal.kernel.portlet.DefaultConfigurationAction;
import com.liferay.portal.kernel.util.LocalizationUtil;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;

@Component(immediate = true, property = "javax.portlet.name=activityinscriptionweb", service = ConfigurationAction.class)
public class ActivityInscriptionConfigurationActionImpl extends DefaultConfigurationAction {

	private static Log _log = LogFactoryUtil.getLog(ActivityInscriptionConfigurationActionImpl.class);

	@Override
	public String getJspPath(HttpServletRequest request) {
		return "/html/form/config.jsp";
	}

	@Override
	public void processAction(
			PortletConfig portletConfig, ActionRequest actionRequest,
			ActionResponse actionResponse)
		throws Exception {

		// Both localized labels are set on this preferences object before the superclass call, so
		// the default handling works with preferences that already hold them.
		PortletPreferences preferences = actionRequest.getPreferences();

		LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "formLabel");
		LocalizationUtil.setLocalizedPreferencesValues(actionRequest, preferences, "formAgentLabel");

		super.processAction(portletConfig, actionRequest, actionResponse);
	}
}
