#!/usr/bin/env python3
r"""Stand-in for the app's message server, which can't be had here.

A small HTTPS server written from the app's own calls (Utilities.kt: saveSetting,
getMessageById, getLastMessages, saveMessagesToDb). It answers the three paths the app
posts to, under https://api.example and https://api-test.example alike:

  POST /OKF_VESZ2A/device/registration              stores the device in memory
  POST /OKF_VESZ2A/device/getLastMessagesWithUpdate newest `number` main messages + updates
  POST /OKF_VESZ2A/device/getMessageByMainId        one main message

Request body: `data=<json>`. The app sends the JSON raw after "data=" (not url-encoded);
url-encoded bodies are read too. Every answer is JSON with an integer errorCode (0 = ok,
1 = body unreadable or not a JSON object, 2 = no deviceId, 3 = no or unknown mainId,
4 = number not an integer, 5 = messages file unreadable or lacking a field).

Messages file (re-read on every request, so a test may rewrite it): a JSON list of main
messages, each one
  {"id": 5001, "createDate": "-2h", "expireDate": "+6h",
   "category": "TRA", "areaCode": ["BUD", "PST1"], "title": "...", "lead": "...",
   "content": "...", "radius": 1500, "latitude": 47.5, "longitude": 19.0, "link1": null,
   "updates": [{"id": 6001, "number": 1, "createDate": "-1h", "title": "...", ...}]}
The main message's id is also its mainId; ids must be unique over main messages and updates
(they are the app's primary key). An update may give "updateId" (default: its id) and
"number" (default: its place in the list, from 1); any content field it leaves out
(category, areaCode, radius, ...) is taken from its main message. areaCode is served as a
JSON array whatever the file holds (an array, or a string '["BUD"]' or 'BUD,PST1'). Keep
texts on one line: the app deletes every \n and \r escape from the answer before parsing.

getLastMessagesWithUpdate with filterOn 1 keeps the main messages that fit the device's
registration: category in its messageTypes or ALL there; and STW among its areas or the
message's, or one of the message's codes (or its updates' codes) starting with one of the
device's (BUD takes BUD7), as the app's push filter does.

Dates are UTC in the app's form YYYY-MM-DDTHH:MM (what its SQL compares with
strftime('%Y-%m-%dT%H:%M', datetime('now'))). A date may also be relative to now:
"now", or a sign, a whole number and one unit, m (minutes), h (hours) or d (days), e.g.
"+2d", "-3h", "-90m"; it is resolved on each request.

Each request is logged to stderr with the Host it was sent to and its body.

Usage: message_server.py --messages FILE --cert CERT.pem --key KEY.pem
                         [--port 443] [--host 127.0.0.1]
"""
import argparse
import json
import re
import signal
import ssl
import sys
import threading
import urllib.parse
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PREFIX = "/OKF_VESZ2A/device/"
DATE_FORMAT = "%Y-%m-%dT%H:%M"
RELATIVE = re.compile(r"^([+-])(\d+)([mhd])$")
UNITS = {"m": "minutes", "h": "hours", "d": "days"}
CONTENT_FIELDS = ("category", "areaCode", "title", "lead", "content",
                  "radius", "latitude", "longitude", "link1")

devices = {}                      # deviceId -> the registration body as sent
devices_lock = threading.Lock()


class ApiError(Exception):
    def __init__(self, code, text):
        super().__init__(text)
        self.code = code


def resolve_date(value):
    now = datetime.now(timezone.utc)
    if value == "now":
        return now.strftime(DATE_FORMAT)
    match = RELATIVE.match(value or "")
    if not match:
        return value
    sign, amount, unit = match.groups()
    delta = timedelta(**{UNITS[unit]: int(amount)})
    return (now + delta if sign == "+" else now - delta).strftime(DATE_FORMAT)


def code_list(value):
    """Area or category codes, from a JSON array or from a string such as '["BUD"]' or 'BUD,PST1'."""
    if isinstance(value, str):
        text = value.strip()
        value = json.loads(text) if text.startswith("[") else text.split(",")
    return [str(code).strip() for code in (value or []) if str(code).strip()]


def element(record, main, header):
    """One list element in the shape saveMessagesToDb reads."""
    content = {field: record.get(field, main.get(field)) for field in CONTENT_FIELDS}
    # A real JSON array, as in the pushes (getJSONArray there): Android's org.json getString
    # gives its text, ["BUD","PST1"], which the list, map and details screens split.
    content["areaCode"] = code_list(content["areaCode"])
    return {"id": record["id"], "mainId": main["id"],
            "message": {"header": header, "content": content}}


def main_element(main):
    return element(main, main, {"createDate": resolve_date(main["createDate"]),
                                "expireDate": resolve_date(main["expireDate"])})


def update_elements(main):
    result = []
    for place, update in enumerate(main.get("updates", []), start=1):
        result.append(element(update, main, {
            "createDate": resolve_date(update["createDate"]),
            "updateId": update.get("updateId", update["id"]),
            "number": update.get("number", place)}))
    return result


def load_messages():
    try:
        with open(ARGS.messages, encoding="utf-8") as handle:
            return json.load(handle)
    except (OSError, ValueError) as error:
        raise ApiError(5, "messages file unreadable: %s" % error)


def matches(main, device):
    """The device's filter, as the app's push filter has it (MyFirebaseMessagingService)."""
    categories = code_list(device.get("messageTypes"))
    if "ALL" not in categories and main.get("category") not in categories:
        return False
    device_areas = code_list(device.get("area"))
    # The push filter tests an update's own areaCode, so an update's areas count here too.
    message_areas = code_list(main.get("areaCode"))
    for update in main.get("updates", []):
        message_areas += code_list(update.get("areaCode", []))
    if "STW" in device_areas or "STW" in message_areas:
        return True
    # Prefix test, the same as the push filter's substring test for these codes: "BUD" takes
    # "BUD" and "BUD7"; "PST1" takes "PST1" and also "PST10".."PST18".
    return any(area.startswith(wanted) for wanted in device_areas for area in message_areas)


def registration(body):
    device_id = body.get("deviceId")
    if device_id in (None, ""):
        raise ApiError(2, "no deviceId")
    with devices_lock:
        devices[str(device_id)] = body
    return {"errorCode": 0}


def last_messages(body):
    try:
        number = int(body.get("number", 10))
    except (TypeError, ValueError):
        raise ApiError(4, "number is not an integer")
    mains = load_messages()
    if str(body.get("filterOn", 0)) == "1":
        with devices_lock:
            device = devices.get(str(body.get("deviceId")))
        # An unregistered device has no filter to apply, so it gets every message.
        if device is not None:
            mains = [main for main in mains if matches(main, device)]
    mains = sorted(mains, key=lambda main: (resolve_date(main["createDate"]), main["id"]),
                   reverse=True)[:max(number, 0)]
    result = []
    for main in mains:
        result.append(main_element(main))
        result.extend(update_elements(main))
    return {"errorCode": 0, "messages": result}


def message_by_main_id(body):
    wanted = str(body.get("mainId", ""))
    for main in load_messages():
        if str(main["id"]) == wanted:
            return {"errorCode": 0, "messages": main_element(main)}
    raise ApiError(3, "unknown mainId %r" % wanted)


ROUTES = {PREFIX + "registration": registration,
          PREFIX + "getLastMessagesWithUpdate": last_messages,
          PREFIX + "getMessageByMainId": message_by_main_id}


def parse_body(text):
    if text.startswith("data="):
        try:
            return json.loads(text[len("data="):])          # as the app sends it: raw JSON
        except ValueError:
            pass
    return json.loads(urllib.parse.parse_qs(text)["data"][0])  # url-encoded


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, payload):
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        route = ROUTES.get(urllib.parse.urlsplit(self.path).path)
        length = int(self.headers.get("Content-Length") or 0)
        text = self.rfile.read(length).decode("utf-8", "replace")
        # The Host asked for (api.example, or api-test.example in the app's test mode) and the
        # body, so that the log shows what the app sent where.
        self.log_message("%s %s %s", self.headers.get("Host"), self.path, text)
        if route is None:
            return self.answer(404, {"errorCode": 404})
        try:
            try:
                body = parse_body(text)
            except (KeyError, ValueError):
                raise ApiError(1, "body unreadable")
            if not isinstance(body, dict):
                raise ApiError(1, "body is not a JSON object")
            try:
                result = route(body)
            except (KeyError, TypeError, ValueError) as error:
                raise ApiError(5, "messages file lacks a field: %s" % error)
            self.answer(200, result)
        except ApiError as error:
            self.log_message("errorCode %d: %s", error.code, error)
            self.answer(200, {"errorCode": error.code, "errorMessage": str(error)})

    def do_GET(self):
        self.answer(405, {"errorCode": 405})


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        sys.stderr.write("connection from %s failed: %s\n" % (client_address[0], sys.exc_info()[1]))


def stop(signum, frame):
    raise SystemExit(0)


def main():
    global ARGS
    parser = argparse.ArgumentParser(description="Stand-in for the app's message server.")
    parser.add_argument("--messages", required=True)
    parser.add_argument("--cert", required=True)
    parser.add_argument("--key", required=True)
    parser.add_argument("--port", type=int, default=443)
    parser.add_argument("--host", default="127.0.0.1")
    ARGS = parser.parse_args()

    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(ARGS.cert, ARGS.key)
    server = Server((ARGS.host, ARGS.port), Handler)
    # The TLS handshake runs on first read, in the request's own thread.
    server.socket = context.wrap_socket(server.socket, server_side=True,
                                        do_handshake_on_connect=False)
    signal.signal(signal.SIGTERM, stop)
    print("listening on https://%s:%d" % (ARGS.host, ARGS.port), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
