<%@ include file="/html/init.jsp" %>
<% ActivityDocumentAdminViewMagementToolbarDisplayContext dc = new ActivityDocumentAdminViewMagementToolbarDisplayContext(PortalUtil.getLiferayPortletRequest(renderRequest), PortalUtil.getLiferayPortletResponse(renderResponse), request, locale); %>
<c:set var="a" value='<%= ActivityLocalServiceUtil.getActivity(ParamUtil.getLong(renderRequest, "activityId")) %>'/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/admin/activity/list.jsp"/><portlet:param name="placeId" value="${a.placeId}"/></portlet:renderURL>
<h2><a href="${backURL}">&laquo;</a> ${fn:escapeXml(a.getName(locale))}: <fmt:message key="documents"/></h2>
<portlet:actionURL name="removeActivityDocumentAction" var="removeURL"/>
<c:set var="idName" value="activityDocumentId"/><c:set var="cols" value="labelMap,fileTypes,visible,mandatory"/>
<%@ include file="/html/admin/list-top.jspf" %>
<c:forEach var="row" items='<%= ActivityDocumentLocalServiceUtil.getActivityDocuments(ParamUtil.getLong(renderRequest, "activityId"), dc.getOrderByCol(), dc.getOrderByType()) %>'><%@ include file="/html/admin/row.jspf" %><%@ include file="/html/admin/activity/document/actions/document-entry-actions.jsp" %></c:forEach></table></form>
