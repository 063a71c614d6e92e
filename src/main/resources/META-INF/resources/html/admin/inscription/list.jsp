<%@ include file="/html/init.jsp" %>
<% InscriptionAdminViewMagementToolbarDisplayContext dc = new InscriptionAdminViewMagementToolbarDisplayContext(PortalUtil.getLiferayPortletRequest(renderRequest), PortalUtil.getLiferayPortletResponse(renderResponse), request, locale); %>
<c:set var="a" value='<%= ActivityLocalServiceUtil.getActivity(ParamUtil.getLong(renderRequest, "activityId")) %>'/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/admin/activity/list.jsp"/><portlet:param name="placeId" value="${a.placeId}"/></portlet:renderURL>
<h2><a href="${backURL}">&laquo;</a> ${fn:escapeXml(a.getName(locale))}: <fmt:message key="inscriptions"/></h2>
<portlet:actionURL name="removeInscriptionAction" var="removeURL"/>
<c:set var="idName" value="inscriptionId"/><c:set var="cols" value="name,firstSurName,dni,otherDocument,mail,createDate"/>
<%@ include file="/html/admin/list-top.jspf" %>
<c:forEach var="row" items='<%= InscriptionLocalServiceUtil.getInscriptions(ParamUtil.getLong(renderRequest, "activityId"), dc.getOrderByCol(), dc.getOrderByType()) %>'><%@ include file="/html/admin/row.jspf" %><%@ include file="/html/admin/inscription/actions/inscription-entry-actions.jsp" %></c:forEach></table></form>
