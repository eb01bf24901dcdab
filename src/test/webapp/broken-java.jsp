<html>
<% int x = "s"; %>
</html>
