<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="pg" uri="http://syverix.com/navigation/pager" %>
<html>
<body>
<h1><spring:message code="example.title"/></h1>
<p>site: ${_properties['example.name']}</p>
<p>pager: first=${pager.first} max=${pager.max}</p>
<pg:pager url="list" maxPageItems="${pager.max}">
<ul>
<% for (Object item : (java.util.List<?>) request.getAttribute("items")) { %>
<pg:item><li><%= item %></li></pg:item>
<% } %>
</ul>
<pg:first><a href="${pageUrl}">first page (${pageNumber})</a></pg:first>
<pg:last><a href="${pageUrl}">last page (${pageNumber})</a></pg:last>
</pg:pager>
<p><spring:message code="example.footer"/></p>
</body>
</html>
