#!/usr/bin/env python3
"""Stand-in for the congregation's server, on 127.0.0.1 only.

Usage: server.py PORT [DATA_FILE]   (DATA_FILE defaults to data.json beside this file)

app.json.php answers the congregation data of DATA_FILE ("{base}" in it becomes this server's
URL), with loggedIn and account from the member session cookie; action=push, beacon_hit and
push_read are recorded. members/my-account.php logs a member of DATA_FILE in (POST username,
password) and sets the session cookie; logout.php ends the session. Every request is logged to
standard output as one JSON line.
"""
import json, os, sys, uuid
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

COOKIE = "SCSESSION"
sessions = {}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.handle_request()

    def do_POST(self):
        self.handle_request()

    def handle_request(self):
        url = urlsplit(self.path)
        params = dict(parse_qsl(url.query))
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            params.update(parse_qsl(self.rfile.read(length).decode()))
        cookies = SimpleCookie(self.headers.get("Cookie") or "")
        session = cookies[COOKIE].value if COOKIE in cookies else None
        print(json.dumps({"method": self.command, "path": url.path, "params": params,
                          "session": session}), flush=True)
        member = sessions.get(session)
        path = url.path.lstrip("/")
        if path == "app.json.php":
            self.api(params, member)
        elif path == "members/my-account.php":
            if self.command == "POST":
                member = next((m for m in DATA["members"] if m["username"] == params.get("username")
                               and m["password"] == params.get("password")), None)
                if member:
                    session = uuid.uuid4().hex
                    sessions[session] = member
                    return self.page("My Account", "Welcome " + member["username"],
                                     "%s=%s; Path=/" % (COOKIE, session))
            if member:
                self.page("My Account", "Welcome " + member["username"])
            else:
                self.page("My Account", '<form method="post"><input name="username">'
                                        '<input name="password" type="password"></form>')
        elif path == "logout.php":
            sessions.pop(session, None)
            self.page("Logged out", "You are logged out.", COOKIE + "=; Path=/; Max-Age=0")
        else:
            self.page(path or "Home", "Page " + path)

    def api(self, params, member):
        action = params.get("action")
        if action is None:
            base = "http://%s/" % self.headers.get("Host")
            data = json.loads(json.dumps(DATA["data"]).replace("{base}", base))
            data["loggedIn"] = member is not None
            data["account"] = member["account"] if member else ""
            answer = {"status": "ok", "data": data}
        elif action == "push" and not params.get("pushToken"):
            answer = {"error": "No push token"}
        elif action in ("push", "beacon_hit", "push_read"):
            answer = {"status": "ok"}
        else:
            answer = {"error": "Unknown action"}
        self.send(200, "application/json", json.dumps(answer))

    def page(self, title, body, cookie=None):
        self.send(200, "text/html", "<html><head><title>%s</title></head><body>%s</body></html>"
                  % (title, body), cookie)

    def send(self, code, content_type, body, cookie=None):
        data = body.encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        if cookie:
            self.send_header("Set-Cookie", cookie)
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1])
    data_file = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "data.json")
    with open(data_file) as f:
        DATA = json.load(f)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
