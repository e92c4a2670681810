#!/usr/bin/env python3
"""Stand-in for the error report server that ErrorReporter posts to (<base>error.php).

It receives the form post (fields url and errmsg) on this machine and prints each report.
Start it before the app: python3 stubs/report_server.py [PORT] (default 8080, the port of the
report_url string resource).
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs


class Reports(BaseHTTPRequestHandler):
    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = parse_qs(self.rfile.read(length).decode("utf-8"))
        print("error report at %s" % self.path, flush=True)
        for key in ("url", "errmsg"):
            print("  %s: %s" % (key, form.get(key, [""])[0]), flush=True)
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.end_headers()
        self.wfile.write(b"OK")

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    HTTPServer(("127.0.0.1", port), Reports).serve_forever()
