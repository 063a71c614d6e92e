<%@ include file="/html/init.jsp" %>
<%
Activity activity = ActivityLocalServiceUtil.fetchActivity(ParamUtil.getLong(renderRequest, "activityId"));
String languageId = LocaleUtil.toLanguageId(locale);
if (activity == null) {
%><p class="error"><fmt:message key="inscription-error-socialcenteractivity"/></p><%
	return;
}
%>
<c:set var="activity" value="<%= activity %>"/>
<c:set var="formLabel" value='<%= LocalizationUtil.getPreferencesValue(portletPreferences, "formLabel", languageId) %>'/>
<c:set var="formAgentLabel" value='<%= LocalizationUtil.getPreferencesValue(portletPreferences, "formAgentLabel", languageId) %>'/>
<portlet:resourceURL id="provinces" var="provincesURL"/>
<portlet:actionURL name="newInscription" var="saveURL"/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/form/activity/detail.jsp"/><portlet:param name="activityId" value="${activity.activityId}"/></portlet:renderURL>
<h2><a href="${backURL}">&laquo;</a> ${fn:escapeXml(activity.getName(locale))}</h2>
<form method="post" enctype="multipart/form-data" action="${saveURL}"><input type="hidden" name="${ns}activityId" value="${activity.activityId}"/>
<%@ include file="/html/common/inscription-fields.jspf" %>
<%@ include file="/html/common/files.jspf" %>
<p><img src="<portlet:resourceURL id="captchaURL"/>" alt="captcha"/></p>
<button type="submit"><fmt:message key="send"/></button></form>
