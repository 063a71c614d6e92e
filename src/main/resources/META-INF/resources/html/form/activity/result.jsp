<%@ include file="/html/init.jsp" %>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/form/place/list.jsp"/></portlet:renderURL>
<p class="info"><fmt:message key="inscription-success"/></p>
<p><a href="${backURL}"><fmt:message key="back"/></a></p>
