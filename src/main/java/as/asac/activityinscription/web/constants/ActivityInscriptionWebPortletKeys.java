/*
 * Holds the string constants that the activity inscription portlet's Java classes and views share.
 * They cover a panel category key, view and tab identifiers, admin action names, JSP paths under
 * /html, and the classpath location of a provinces CSV file. Every value is a plain string, so it
 * must match exactly wherever it is compared or opened as a path.
 */
package as.asac.activityinscription.web.constants;

public class ActivityInscriptionWebPortletKeys {
	/**
	 * Panel category key in Liferay's dotted form, naming the site administration section and its
	 * site-apps group.
	 */
	public static final String PANEL_CATEGORY = "site_administration.site-apps";

	/**
	 * View identifiers for the public flow, grouped as social centers, then activity search and
	 * display, then the inscription form and its outcome.
	 */
	public static final String SHOW_SOCIAL_CENTERS = "showSocialCenters";
	public static final String SHOW_SOCIAL_CENTER = "showSocialCenter";

	public static final String SEARCH_ACTIVITIES = "searchActivities";
	public static final String SEARCH_ACTIVITIES_BY_CATEGORY= "searchActivitiesByCategory";
	public static final String SHOW_ACTIVITIES = "showActivities";
	public static final String SHOW_ACTIVITY = "showActivity";
	
	public static final String ACTIVITY_INSCRIPTION = "activityInscription";
	public static final String ACTIVITY_INSCRIPTION_RESULT = "activityInscriptionResult";
	public static final String ACTIVITY_INSCRIPTION_ERROR = "activityInscriptionError";
	public static final String ERROR = "error";

	
	/**
	 * Tab keys, one for each admin entity type: places, activities and inscriptions.
	 */
	public static final String TAB_PLACE = "place";
	public static final String TAB_ACTIVITY = "activity";
	public static final String TAB_INSCRIPTION = "inscription";

	/**
	 * Action names come in remove/update pairs for each entity, with an add/remove pair for
	 * document entries. They are matched as strings, so a renamed value must be renamed wherever
	 * the action is declared.
	 */
	public static final String ACTION_REMOVE_PLACE = "removePlaceAction";
	public static final String ACTION_UPDATE_PLACE = "updatePlaceAction";
	public static final String ACTION_REMOVE_ACTIVITY = "removeActivityAction";
	public static final String ACTION_UPDATE_ACTIVITY = "updateActivityAction";
	public static final String ACTION_REMOVE_INSCRIPTION = "removeInscriptionAction";
	public static final String ACTION_UPDATE_INSCRIPTION = "updateInscriptionAction";
	public static final String ACTION_REMOVE_ACTIVITY_DOCUMENT = "removeActivityDocumentAction";
	public static final String ACTION_UPDATE_ACTIVITY_DOCUMENT = "updateActivityDocumentAction";
	public static final String ACTION_REMOVE_DOCUMENT_ENTRY = "removeDocumentEntryAction";
	public static final String ACTION_ADD_DOCUMENT_ENTRY = "addDocumentEntryAction";
	
	public static final String ACTION_FORM_NEW_INSCRIPTION = "newInscription";

	
	/**
	 * View paths relative to the bundle's web root. The toolbar display contexts pass them as the
	 * jspPage render parameter; for example, ADMIN_ACTIVITY_EDIT_JSP is the target of the activity
	 * add button.
	 */
	public static final String ERRORS_JSP = "/html/common/errors.jsp";
	public static final String ADMIN_PLACE_LIST_JSP="/html/admin/place/list.jsp";
	public static final String ADMIN_PLACE_EDIT_JSP="/html/admin/place/edit.jsp";
	public static final String ADMIN_PLACE_ACTIONS_JSP="/html/admin/place/actions/place-entry-actions.jsp";
	
	public static final String ADMIN_ACTIVITY_LIST_JSP="/html/admin/activity/list.jsp";
	public static final String ADMIN_ACTIVITY_EDIT_JSP="/html/admin/activity/edit.jsp";
	public static final String ADMIN_ACTIVITY_ACTIONS_JSP="/html/admin/activity/actions/activity-entry-actions.jsp";
	public static final String ADMIN_ACTIVITY_DOCUMENT_LIST_JSP="/html/admin/activity/document/list.jsp";
	public static final String ADMIN_ACTIVITY_DOCUMENT_EDIT_JSP="/html/admin/activity/document/edit.jsp";
	public static final String ADMIN_ACTIVITY_DOCUMENT_ACTIONS_JSP="/html/admin/activity/document/actions/document-entry-actions.jsp";
	
	
	public static final String ADMIN_INSCRIPTION_LIST_JSP="/html/admin/inscription/list.jsp";
	public static final String ADMIN_INSCRIPTION_EDIT_JSP="/html/admin/inscription/edit.jsp";
	public static final String ADMIN_INSCRIPTION_ACTIONS_JSP="/html/admin/inscription/actions/inscription-entry-actions.jsp";
	public static final String ADMIN_DOCUMENT_ENTRY_ADD__JSP="/html/admin/inscription/add_document.jsp";
	
	/**
	 * Public views follow the admin layout under /html/form, with list, detail, form and result
	 * pages in place of edit and actions pages.
	 */
	public static final String FORM_PLACE_LIST_JSP="/html/form/place/list.jsp";
	public static final String FORM_PLACE_DETAIL_JSP="/html/form/place/detail.jsp";
	public static final String FORM_ACTIVITY_LIST_JSP="/html/form/activity/list.jsp";
	public static final String FORM_ACTIVITY_DETAIL_JSP="/html/form/activity/detail.jsp";
	public static final String FORM_ACTIVITY_FORM_JSP="/html/form/activity/form.jsp";
	public static final String FORM_ACTIVITY_RESULT_JSP="/html/form/activity/result.jsp";
	
	/**
	 * A relative path with no leading slash, so it resolves against whatever root or class loader
	 * opens it.
	 */
	public static final String PROVINCES_CSV_PATH="META-INF/resources/provincias.csv";
}
