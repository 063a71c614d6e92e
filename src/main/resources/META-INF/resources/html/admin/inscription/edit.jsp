<%@ include file="/html/init.jsp" %>
<%
Inscription i = InscriptionLocalServiceUtil.fetchInscription(ParamUtil.getLong(renderRequest, "inscriptionId"));
Activity activity = ActivityLocalServiceUtil.fetchActivity((i == null) ? ParamUtil.getLong(renderRequest, "activityId") : i.getActivityId());
%>
<c:set var="activity" value="<%= activity %>"/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/admin/inscription/list.jsp"/><portlet:param name="activityId" value="${activity.activityId}"/></portlet:renderURL>
<portlet:actionURL name="updateInscriptionAction" var="saveURL"/>
<h2><a href="${backURL}">&laquo;</a> ${fn:escapeXml(activity.getName(locale))}</h2>
<form method="post" enctype="multipart/form-data" action="${saveURL}"><input type="hidden" name="${ns}activityId" value="${activity.activityId}"/><input type="hidden" name="${ns}inscriptionId" value="<%= (i == null) ? 0 : i.getInscriptionId() %>"/>
<%@ include file="/html/common/inscription-fields.jspf" %>
<button type="submit"><fmt:message key="save"/></button></form>
