<%@ include file="/html/init.jsp" %>
<%
long id = ParamUtil.getLong(renderRequest, "activityDocumentId");
ActivityDocument d = (id > 0) ? ActivityDocumentLocalServiceUtil.getActivityDocument(id) : null;
long activityId = (d == null) ? ParamUtil.getLong(renderRequest, "activityId") : d.getActivityId();
%>
<c:set var="bean" value="<%= d %>"/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/admin/activity/document/list.jsp"/><portlet:param name="activityId" value="<%= String.valueOf(activityId) %>"/></portlet:renderURL>
<portlet:actionURL name="updateActivityDocumentAction" var="saveURL"/>
<h2><a href="${backURL}">&laquo;</a> <fmt:message key="document"/></h2>
<c:set var="lf" value="label"/><c:set var="tf" value="fileTypes"/><c:set var="bf" value="visible,mandatory"/>
<%@ include file="/html/admin/edit-fields.jspf" %>
<input type="hidden" name="${ns}activityDocumentId" value="<%= id %>"/><input type="hidden" name="${ns}activityId" value="<%= activityId %>"/>
<button type="submit"><fmt:message key="save"/></button></form>
