<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>MPI Listener</title></head>
<body>
<h1>MPI Listener</h1>
<form method="post" action="mpiListenerAdmin">
  <input type="submit" name="actionToPerform" value="Start">
  <input type="submit" name="actionToPerform" value="Stop">
  <input type="submit" name="actionToPerform" value="Refresh">
</form>
</body>
</html>
