/*
 * Public portlet through which visitors register for activities. The newInscription action runs
 * the inscription and document validators into one shared error map. If any error was recorded, it
 * shows the activity form again with the errors and the entered data. Otherwise it stores the
 * inscription under a counter-generated id, links and stores each uploaded document, mails the
 * administrator when one is configured and then the registrant, and redirects to a result page.
 * serveResource answers two resource ids from the pages: a captcha image and a provinces list for
 * a given region.
 */
package as.asac.activityinscription.web.portlet;

import as.asac.activityinscription.model.Activity;
import as.asac.activityinscription.model.DocumentEntry;
import as.asac.activityinscription.model.Inscription;
import as.asac.activityinscription.model.Place;
import as.asac.activityinscription.service.ActivityLocalServiceUtil;
import as.asac.activityinscription.service.DocumentEntryLocalServiceUtil;
import as.asac.activityinscription.service.InscriptionLocalServiceUtil;
import as.asac.activityinscription.service.PlaceLocalServiceUtil;
import as.asac.activityinscription.web.util.CSVUtil;
import as.asac.activityinscription.web.util.DocumentRepositoryUtil;
import as.asac.activityinscription.web.util.MailUtil;
import as.asac.activityinscription.web.validator.DocumentEntryValidator;
import as.asac.activityinscription.web.validator.InscriptionValidator;

import com.liferay.captcha.util.CaptchaUtil;
import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.petra.mail.MailEngine;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletURLFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.PrefsPropsUtil;
import com.liferay.portal.kernel.util.Validator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.InternetAddress;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletURL;
import javax.portlet.ProcessAction;
import javax.portlet.ResourceRequest;
import javax.portlet.ResourceResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;

@Component(
	immediate = true,
	property = {
			"com.liferay.portlet.display-category=root//Asac",
			"com.liferay.portlet.instanceable=false",
			"com.liferay.portlet.header-portlet-css=/css/main.css",
			"com.liferay.portlet.header-portlet-javascript=/js/main.js",
			"javax.portlet.display-name=Actividades",
			"javax.portlet.init-param.template-path=/html/form/",
			"javax.portlet.init-param.view-template=/html/form/place/list.jsp",
			"javax.portlet.name=activityinscriptionweb",
			"javax.portlet.resource-bundle=content.Language",
			"javax.portlet.security-role-ref=power-user,user"
	},
	service = Portlet.class
)
public class ActivityInscriptionWebPortlet extends MVCPortlet {
	
	private static final Log _log = LogFactoryUtil.getLog(ActivityInscriptionWebPortlet.class);
	
	@ProcessAction(name = "newInscription")
	public void newInscription(ActionRequest request, ActionResponse response) 
			throws PortalException, SystemException {
		
		// Wraps the action request as a multipart request, so the validators can read uploaded
		// files along with the form fields.
		UploadPortletRequest uploadRequest = PortalUtil.getUploadPortletRequest(request);
		PortletConfig portletConfig = (PortletConfig)request.getAttribute("javax.portlet.config");
		// The theme display supplies the company id and the locale used for the mail settings and
		// subjects below.
		ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute("LIFERAY_SHARED_THEME_DISPLAY");
		
		Map<String,String> errors = new HashMap<>();
		
		Inscription inscription;
		
		// Validate inscription data
		inscription = InscriptionValidator.validatePublicForm(errors, uploadRequest, request);
		// The activity is looked up before the error check; it is used later for the place lookup
		// and for both mail texts.
		Activity activity = ActivityLocalServiceUtil.fetchActivity(inscription.getActivityId());
		
		// Validate associated documents
		List<DocumentEntry> documentEntries = DocumentEntryValidator.validatePublic(errors, uploadRequest, request, response);
		
		_log.debug("documentEntries: " + documentEntries);
		
		// If there are errors return to form.jsp
		if (!errors.isEmpty()) {
			_log.debug("Errors: " + errors);
			request.setAttribute("formErrors", errors);
			request.setAttribute("inscription", inscription);
			
			// The render parameters select the form JSP again and the activity it shows, while the
			// attributes set just above carry the errors and the entered values into that render.
			response.setRenderParameter("activityId", String.valueOf(inscription.getActivityId()));
			response.setRenderParameter("mvcPath", "/html/form/activity/form.jsp");
			
			return;
		}
		
		try {
			// The id has to be assigned before the documents are processed, because each
			// document's classPK is set to it.
			inscription.setInscriptionId(CounterLocalServiceUtil.increment(Inscription.class.getName()));
			InscriptionLocalServiceUtil.updateInscription(inscription);
			
			// One service context, built for the DocumentEntry class from this request, is shared
			// by the add, store and update calls for every document.
			ServiceContext documentEntryServiceContext = ServiceContextFactory.getInstance(DocumentEntry.class.getName(), request);
			for (DocumentEntry documentEntry : documentEntries) {
				
				long inscriptionClassNameId = ClassNameLocalServiceUtil.getClassNameId(Inscription.class);
				
				// Establecer clave primaria e ID de clase
				documentEntry.setClassNameId(inscriptionClassNameId);
				// The classNameId and classPK pair links the document to this inscription.
				documentEntry.setClassPK(inscription.getInscriptionId());
				
				// The entry is added before its files are stored and updated afterwards, so the
				// record exists when storeDocuments runs and whatever that call sets on the entry
				// is written back.
				DocumentEntry documentEntryBBDD = 
						DocumentEntryLocalServiceUtil.addDocumentEntry(documentEntry, documentEntryServiceContext);
				DocumentRepositoryUtil.storeDocuments(documentEntryBBDD, documentEntryServiceContext);
				documentEntryBBDD = DocumentEntryLocalServiceUtil.updateDocumentEntry(documentEntryBBDD, documentEntryServiceContext);
				_log.debug("documentEntryBBDD: " + documentEntryBBDD);
			}
 			
			_log.debug("Inscripcion aÃ±adida");
			
			_log.debug("obteniendo configuracion de email");
			// Configurar envio de correos
			PortletPreferences prefs = request.getPreferences();
			// An empty emailAdmin preference skips the administrator mail; when emailFrom is
			// unset, the sender falls back to the company's admin.email.from.address setting.
			String mailAdmin = prefs.getValue("emailAdmin", "");
			String emailFrom = prefs.getValue("emailFrom",PrefsPropsUtil.getString(themeDisplay.getCompanyId(), "admin.email.from.address"));
			String subject = LanguageUtil.get(getResourceBundle(themeDisplay.getLocale()), "email-subject-client");
			String subjectAdmin = LanguageUtil.get(getResourceBundle(themeDisplay.getLocale()), "email-subject-admin");
			// The activity's place is fetched once and passed to both mail texts.
			Place socialCenter = PlaceLocalServiceUtil.fetchPlace(activity.getPlaceId()); 					
		
			_log.debug("Enviando correo al administrador");
			if (Validator.isNotNull(mailAdmin))
				MailEngine.send(
					new InternetAddress(emailFrom), 
					new InternetAddress(mailAdmin),
					subjectAdmin, 
					MailUtil.getAdminMailText(socialCenter, activity, inscription, request), true);
			
			_log.debug("Enviando correo al cliente");
			// The registrant mail is sent whenever this point is reached, to the address entered
			// in the form; a send failure ends in the catch below, after the inscription and its
			// documents are already stored.
			MailEngine.send(
					new InternetAddress(emailFrom),
					new InternetAddress(inscription.getMail()), 
					subject,
					MailUtil.getClientMailText(socialCenter, activity, inscription, request), true);
			
			
			request.setAttribute("activity", activity);
			request.setAttribute("inscription", inscription);
			// Builds a render-phase URL for this portlet with mvcPath set to the result JSP, and
			// the browser is redirected to it.
			PortletURL portletURL = PortletURLFactoryUtil.create(request, (String)request.getAttribute("PORTLET_ID"), "RENDER_PHASE");
			portletURL.setParameter("mvcPath", "/html/form/activity/result.jsp");
			response.sendRedirect(portletURL.toString());
			
			if (_log.isDebugEnabled()) {
				for (String key : SessionErrors.keySet(request)) {
					_log.debug("Error key: " + key);
				}
			}
		
		} catch (Exception e) {
			// Any failure after validation, in persistence, document storage, mail or the
			// redirect, is logged and the error view is requested through the view render
			// parameter.
			_log.error(e);
			response.setRenderParameter("view", "error");
			
		}
	}
	
	@Override
	public void serveResource(ResourceRequest resourceRequest, ResourceResponse resourceResponse) throws IOException {
		// Resource ids other than the two handled here leave the response empty.
		String resourceId = resourceRequest.getResourceID();
		if ("captchaURL".equals(resourceId)) {
			try {
				HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(resourceRequest);
				HttpServletResponse httpServletResponse = PortalUtil.getHttpServletResponse(resourceResponse);
				CaptchaUtil.serveImage(httpServletRequest, httpServletResponse);
			} catch (Exception e) {				
				// A captcha failure is only logged, so the response carries no image.
				_log.error(e);
			}
		} else if ("provinces".equals(resourceId)) {
			resourceResponse.setContentType("text/html");
			// regionId falls back to an empty string when absent, and the provinces text from
			// CSVUtil is written as-is with a text/html content type.
			String regionId = ParamUtil.get(resourceRequest, "regionId", "");
			PrintWriter writer = resourceResponse.getWriter();
			String provinces = CSVUtil.getProvinces(regionId);
			writer.print(provinces);
		}
	}
}
