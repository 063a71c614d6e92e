<%@ include file="/html/init.jsp" %>
<% ActivityAdminViewMagementToolbarDisplayContext dc = new ActivityAdminViewMagementToolbarDisplayContext(PortalUtil.getLiferayPortletRequest(renderRequest), PortalUtil.getLiferayPortletResponse(renderResponse), request, locale); %>
<c:set var="place" value='<%= PlaceLocalServiceUtil.getPlace(ParamUtil.getLong(renderRequest, "placeId")) %>'/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/admin/view.jsp"/></portlet:renderURL>
<h2><a href="${backURL}">&laquo;</a> ${fn:escapeXml(place.getName(locale))}: <fmt:message key="activities"/></h2>
<portlet:actionURL name="removeActivityAction" var="removeURL"/>
<c:set var="idName" value="activityId"/><c:set var="cols" value="nameMap,beginDate,endDate,seats,visible"/>
<%@ include file="/html/admin/list-top.jspf" %>
<c:forEach var="row" items='<%= ActivityLocalServiceUtil.getActivities(ParamUtil.getLong(renderRequest, "placeId"), dc.getOrderByCol(), dc.getOrderByType()) %>'><%@ include file="/html/admin/row.jspf" %><%@ include file="/html/admin/activity/actions/activity-entry-actions.jsp" %></c:forEach></table></form>
