<%@ include file="/html/init.jsp" %>
<% Place place = PlaceLocalServiceUtil.getPlace(ParamUtil.getLong(renderRequest, "placeId")); %>
<c:set var="place" value="<%= place %>"/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/form/place/list.jsp"/></portlet:renderURL>
<h2><a href="${backURL}">&laquo;</a> ${fn:escapeXml(place.getName(locale))}</h2>
<p>${fn:escapeXml(place.getDescription(locale))}</p>
<c:forTokens var="f" items="address,phone,fax,mail,access,link" delims=","><c:if test="${not empty place[f]}"><p><b><fmt:message key="${f}"/>:</b> ${fn:escapeXml(place[f])}</p></c:if></c:forTokens>
<%@ include file="/html/form/activity/list.jsp" %>
