<%@ include file="/html/init.jsp" %>
<% PlaceAdminViewMagementToolbarDisplayContext dc = new PlaceAdminViewMagementToolbarDisplayContext(PortalUtil.getLiferayPortletRequest(renderRequest), PortalUtil.getLiferayPortletResponse(renderResponse), request, locale); %>
<h2><fmt:message key="places"/></h2>
<portlet:actionURL name="removePlaceAction" var="removeURL"/>
<c:set var="idName" value="placeId"/><c:set var="cols" value="nameMap,order,visible"/>
<%@ include file="/html/admin/list-top.jspf" %>
<c:forEach var="row" items="<%= PlaceLocalServiceUtil.getPlaces(themeDisplay.getScopeGroupId(), dc.getOrderByCol(), dc.getOrderByType()) %>"><%@ include file="/html/admin/row.jspf" %><%@ include file="/html/admin/place/actions/place-entry-actions.jsp" %></c:forEach></table></form>
