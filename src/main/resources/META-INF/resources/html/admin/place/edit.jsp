<%@ include file="/html/init.jsp" %>
<c:set var="bean" value='<%= PlaceLocalServiceUtil.fetchPlace(ParamUtil.getLong(renderRequest, "placeId")) %>'/>
<portlet:renderURL var="backURL"><portlet:param name="mvcPath" value="/html/admin/view.jsp"/></portlet:renderURL>
<portlet:actionURL name="updatePlaceAction" var="saveURL"/>
<h2><a href="${backURL}">&laquo;</a> <fmt:message key="place"/></h2>
<c:set var="lf" value="name,description"/><c:set var="tf" value="placeExtId,phone,fax,mail,address,access,image:photoUuid,photoCaption,link,order"/><c:set var="bf" value="visible"/>
<%@ include file="/html/admin/edit-fields.jspf" %>
<input type="hidden" name="${ns}placeId" value="${bean.placeId}"/>
<button type="submit"><fmt:message key="save"/></button></form>
