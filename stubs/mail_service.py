#!/usr/bin/env python3
"""Stand-in for the mail web service that the app's APIInterface.sendEmail posts to; the real one
can't be had here. It takes POST /sendEmail with JSON {"email", "imei": [...], "os"}, checks it,
writes the mail it would send to outbox/ beside this file (and to its output), and answers
{"message": ...}. An invalid address or an empty list gets status 400 with a message.
Usage: python3 stubs/mail_service.py [port]   (default 8080, the app's default base URL)"""
import json, os, re, sys, time
from http.server import BaseHTTPRequestHandler, HTTPServer

OUTBOX = os.path.join(os.path.dirname(os.path.abspath(__file__)), "outbox")
EMAIL = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")


class MailService(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/sendEmail":
            return self.answer(404, "Unknown path " + self.path)
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            email, imeis = request.get("email"), request.get("imei")
        except (ValueError, AttributeError):
            return self.answer(400, "The body is not a JSON object")
        if not isinstance(email, str) or not EMAIL.match(email):
            return self.answer(400, "A valid email address is needed")
        if not isinstance(imeis, list) or not imeis:
            return self.answer(400, "At least one IMEI is needed")
        mail = "To: %s\nSubject: IMEI list (%s)\n\n%s\n" % (
            email, request.get("os", ""), "\n".join(str(imei) for imei in imeis))
        os.makedirs(OUTBOX, exist_ok=True)
        with open(os.path.join(OUTBOX, "%d.eml" % time.time_ns()), "w") as f:
            f.write(mail)
        print(mail, flush=True)
        self.answer(200, "%d IMEI(s) sent to %s" % (len(imeis), email))

    def answer(self, status, message):
        body = json.dumps({"message": message}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    HTTPServer(("localhost", port), MailService).serve_forever()
