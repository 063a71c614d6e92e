<c:set var="acts" value="edit:inscription/edit,files:inscription/add_document"/><%@ include file="/html/admin/actions.jspf" %>
