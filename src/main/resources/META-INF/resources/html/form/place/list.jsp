<%@ include file="/html/init.jsp" %>
<h2><fmt:message key="places"/></h2>
<ul><c:forEach var="p" items='<%= PlaceLocalServiceUtil.getPlaces(themeDisplay.getScopeGroupId(), "order", "asc") %>'><c:if test="${p.visible}"><portlet:renderURL var="u"><portlet:param name="mvcPath" value="/html/form/place/detail.jsp"/><portlet:param name="placeId" value="${p.placeId}"/></portlet:renderURL><li><a href="${u}">${fn:escapeXml(p.getName(locale))}</a></li></c:if></c:forEach></ul>
