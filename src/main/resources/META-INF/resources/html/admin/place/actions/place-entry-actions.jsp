<c:set var="acts" value="edit:place/edit,activities:activity/list"/><%@ include file="/html/admin/actions.jspf" %>
