<%@ include file="/html/init.jsp" %>
<%
Inscription i = InscriptionLocalServiceUtil.getInscription(ParamUtil.getLong(renderRequest, "inscriptionId"));
Activity activity = ActivityLocalServiceUtil.getActivity(i.getActivityId());
pageContext.setAttribute("currentURL", PortletURLUtil.getCurrent(renderRequest, renderResponse).toString());
%>
<c:set var="i" value="<%= i %>"/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/admin/inscription/list.jsp"/><portlet:param name="activityId" value="${i.activityId}"/></portlet:renderURL>
<portlet:actionURL name="addDocumentEntryAction" var="saveURL"/>
<h2><a href="${backURL}">&laquo;</a> ${fn:escapeXml(i.name)} ${fn:escapeXml(i.firstSurName)}: <fmt:message key="files"/></h2>
<table><c:forEach var="de" items="<%= DocumentEntryLocalServiceUtil.getDocumentEntries(ClassNameLocalServiceUtil.getClassNameId(Inscription.class), i.getInscriptionId()) %>"><portlet:resourceURL var="dl"><portlet:param name="mvcPath" value="/html/admin/inscription/download.jsp"/><portlet:param name="documentEntryId" value="${de.documentEntryId}"/></portlet:resourceURL><portlet:actionURL name="removeDocumentEntryAction" var="rm"><portlet:param name="documentEntryId" value="${de.documentEntryId}"/><portlet:param name="backURL" value="${currentURL}"/></portlet:actionURL>
<tr><td><a href="${dl}">${fn:escapeXml(de.name)}</a></td><td><%= DocumentRepositoryUtil.readableFileSize(DocumentRepositoryUtil.getDocumentEntryFileSize((DocumentEntry)pageContext.getAttribute("de"))) %></td><td><form method="post" action="${rm}"><button type="submit"><fmt:message key="delete"/></button></form></td></tr></c:forEach></table>
<form method="post" enctype="multipart/form-data" action="${saveURL}"><input type="hidden" name="${ns}inscriptionId" value="${i.inscriptionId}"/><input type="hidden" name="${ns}activityId" value="${i.activityId}"/><input type="hidden" name="${ns}backURL" value="${currentURL}"/>
<%@ include file="/html/common/files.jspf" %>
<button type="submit"><fmt:message key="save"/></button></form>
