<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<body>
<p>page ${count}</p>
<p>fragment: <jsp:include page="/fragment/part"/></p>
</body>
</html>
