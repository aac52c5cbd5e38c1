#!/usr/bin/env python3
"""Local stand-in for the servers the app talks to, none of which can be had here:
the app's backend (POST /api/<method>), its upgrade server (GET /upgrade), the
agreement page (GET /agree) and the location SDK's licence server (POST /lbs/auth,
which always refuses). The loan form comes from form.json beside this file.
State is kept in memory only and is lost when the server stops.

Run:  python3 stubs/server/server.py      (Python 3.7+, standard library only)
Settings (environment):
  HJC_PORT                 port on 127.0.0.1, default 8080 (R.string.host)
  HJC_SECRET               signing secret, default "hjc-local-secret" (AppConstants.signSecret)
  HJC_LATEST_VERSION_CODE  latest versionCode, default 2 (the app's own: no update)
  HJC_LATEST_VERSION_NAME  latest versionName, default "1.1"
  HJC_FORCE_UPDATE         1/true/yes makes the update forced, default off
"""
import hashlib, json, os, random, re, secrets, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(os.environ.get("HJC_PORT", "8080"))
SECRET = os.environ.get("HJC_SECRET", "hjc-local-secret")
LATEST_CODE = int(os.environ.get("HJC_LATEST_VERSION_CODE", "2"))
LATEST_NAME = os.environ.get("HJC_LATEST_VERSION_NAME", "1.1")
FORCE = os.environ.get("HJC_FORCE_UPDATE", "").lower() in ("1", "true", "yes", "on")
with open(os.path.join(HERE, "form.json"), encoding="utf-8") as f:
    STEPS = json.load(f)["steps"]
CODE_TTL = 300
BAD_SIGN, NOT_LOGGED_IN, BAD_PARAM, BAD_CODE, NOT_FOUND, NO_METHOD = 1001, 1002, 1003, 1004, 1005, 1006


class ApiError(Exception):
    def __init__(self, code, msg):
        super().__init__(msg)
        self.code, self.msg = code, msg


LOCK = threading.Lock()
codes = {}          # cellphone -> (code, expires)
profiles = {}       # cellphone -> profile
sessions = {}       # session_id -> {"cellphone", "current"}
apps = {}           # loan_application_id -> application
pushes = {}         # channel_id -> registration
events = []         # tracked events
next_app_id = [1]


def java_urlencode(s):
    """Same output as java.net.URLEncoder.encode(s, "UTF-8")."""
    out = []
    for ch in s:
        if ch.isascii() and (ch.isalnum() or ch in ".-*_"):
            out.append(ch)
        elif ch == " ":
            out.append("+")
        else:
            out.append("".join("%%%02X" % b for b in ch.encode("utf-8", "surrogatepass")))
    return "".join(out)


def md5(text):
    return hashlib.md5(text.encode("utf-8")).hexdigest()


def api_sign(params):
    """ApiClient: keys sorted (UTF-16 order), "k=v" URL-encoded, joined by "&", secret appended."""
    keys = sorted((k for k in params if k != "sn"), key=lambda k: k.encode("utf-16-be"))
    return md5("&".join(java_urlencode(k) + "=" + java_urlencode(params[k]) for k in keys) + SECRET)


def upgrade_sign(params):
    """UpgradeChecker: key+value concatenated in key order (raw), secret appended."""
    return md5("".join(k + params[k] for k in sorted(params) if k != "sn") + SECRET)


# ---- the loan form ----

def step_def(num):
    for s in STEPS:
        if s["step_num"] == num:
            return s
    raise ApiError(BAD_PARAM, "步骤不存在")


def fields_of(step):
    return [f for g in step["groups"] for f in g["fields"]]


def utf16_len(s):
    return len(s.encode("utf-16-le")) // 2


def check_field(f, raw):
    """Returns the stored value, or raises with the message the app shows for the field."""
    rules, label, kind = f.get("validation") or {}, f["field_label"], f["input_type"]
    required = rules.get("required", False)
    if kind in (1, 2):
        allowed = [v["value"] for v in f["values"] if kind == 1 or v["value"] > 0]
        value = int(raw) if raw is not None and re.fullmatch(r"-?\d+", raw) else 0
        if value in allowed:
            return value
        if required or raw not in (None, "", "0"):
            raise ApiError(BAD_PARAM, "请选择" + label)
        return None
    text = raw or ""
    if not text:
        if required:
            raise ApiError(BAD_PARAM, "请输入正确的" + label)
        return ""
    ok = True
    if "min" in rules or "max" in rules:
        num = int(text) if re.fullmatch(r"[+-]?\d+", text, re.ASCII) else None
        ok = num is not None and -2**31 <= num < 2**31 \
            and num >= rules.get("min", num) and num <= rules.get("max", num)
    n = utf16_len(text)
    ok = ok and n >= rules.get("minlength", 0) and n <= rules.get("maxlength", n)
    if ok and rules.get("pattern"):
        ok = re.fullmatch(rules["pattern"], text, re.ASCII) is not None
    if not ok:
        raise ApiError(BAD_PARAM, "请输入正确的" + label)
    return text


def option_label(f, value):
    for v in f.get("values", []):
        if v["value"] == value:
            return v["value_label"]
    return "" if value is None else str(value)


def is_complete(app):
    return all(s["step_num"] in app["values"] for s in STEPS)


def step_form(app, num):
    s = step_def(num)
    return {"loan_application_id": app["id"],
            "steps": [{"step_num": x["step_num"], "step_label": x["step_label"]} for x in STEPS],
            "selected_step": {"step_num": s["step_num"], "suite": s["suite"], "action_label": s["action_label"]},
            "groups": s["groups"], "values": app["values"].get(num, {})}


def first_open_step(app):
    return next((s["step_num"] for s in STEPS if s["step_num"] not in app["values"]), STEPS[0]["step_num"])


def summary(app):
    amount = app["values"].get(3, {}).get("amount")
    return {"loan_application_id": app["id"], "can_edit": True,
            "main": [{"key": "申请状态", "value": "审核中" if is_complete(app) else "填写中"},
                     {"key": "借款金额", "value": amount + "元" if amount else "未填写"},
                     {"key": "申请时间", "value": time.strftime("%Y-%m-%d %H:%M", time.localtime(app["created"]))}]}


def user_apps(cellphone):
    return sorted((a for a in apps.values() if a["cellphone"] == cellphone), key=lambda a: -a["id"])


# ---- API methods: each takes (params, session or None) and returns data ----

def need_session(p):
    s = sessions.get(p.get("session_id", ""))
    if s is None:
        raise ApiError(NOT_LOGGED_IN, "请先登录")
    return s


def own_app(p, s):
    app_id = p.get("loan_application_id") or str(s.get("current") or "")
    app = apps.get(int(app_id)) if app_id.isdigit() else None
    if app is None or app["cellphone"] != s["cellphone"]:
        raise ApiError(NOT_FOUND, "借款申请不存在")
    return app


def m_sms(p):
    phone = p.get("cellphone", "")
    if not re.fullmatch(r"1\d{10}", phone):
        raise ApiError(BAD_PARAM, "请输入正确的手机号")
    code = "%06d" % random.randint(0, 999999)
    codes[phone] = (code, time.time() + CODE_TTL)
    print("[sms] to %s: 【ExampleApp】您的验证码是%s，5分钟内有效。" % (phone, code), flush=True)
    return {}


def m_login(p):
    phone, sms_code = p.get("cellphone", ""), p.get("sms_code", "")
    code, expires = codes.get(phone, (None, 0))
    if code is None or sms_code != code or time.time() > expires:
        raise ApiError(BAD_CODE, "验证码错误或已过期")
    if not p.get("name") or not p.get("city") or p.get("sex") not in ("1", "2"):
        raise ApiError(BAD_PARAM, "请填写完整的个人信息")
    del codes[phone]
    profiles[phone] = {"name": p["name"], "cellphone": phone, "sex": int(p["sex"]),
                       "city": p["city"], "channel": p.get("channel", "")}
    sid = secrets.token_hex(16)
    sessions[sid] = {"cellphone": phone, "current": None}
    mine = user_apps(phone)
    return {"session_id": sid, "loan_application": summary(mine[0]) if mine else None,
            "header": {"title": "极速借款", "sub_title": "最高可借50万元，最快当天放款", "image": "/static/header.png"}}


def m_logout(p):
    need_session(p)
    del sessions[p["session_id"]]
    return {}


def m_borrower(p):
    return profiles[need_session(p)["cellphone"]]


def m_loan_start(p):
    s = need_session(p)
    app = next((a for a in user_apps(s["cellphone"]) if not is_complete(a)), None)
    if app is None:  # an unfinished application is resumed rather than duplicated
        app = {"id": next_app_id[0], "cellphone": s["cellphone"], "created": time.time(), "values": {}}
        apps[app["id"]] = app
        next_app_id[0] += 1
    s["current"] = app["id"]
    return step_form(app, first_open_step(app))


def m_loan_load(p):
    s = need_session(p)
    app = own_app(p, s)
    s["current"] = app["id"]
    num = p.get("step_num", "")
    return step_form(app, int(num) if num.isdigit() else first_open_step(app))


def m_loan_submit(p):
    s = need_session(p)
    app = own_app(p, s)
    num = p.get("step_num", "")
    step = step_def(int(num) if num.isdigit() else 0)
    if p.get("suite") != str(step["suite"]):
        raise ApiError(BAD_PARAM, "表单已更新，请重新填写")
    values = {}
    for f in fields_of(step):
        v = check_field(f, p.get(f["name"]))
        if v is not None:
            values[f["name"]] = v
    app["values"][step["step_num"]] = values
    later = [x["step_num"] for x in STEPS if x["step_num"] > step["step_num"]]
    if later:
        return step_form(app, later[0])
    return {"is_complete": True} if is_complete(app) else step_form(app, first_open_step(app))


def m_loan_list(p):
    return [summary(a) for a in user_apps(need_session(p)["cellphone"])]


def m_loan_detail(p):
    app = own_app(p, need_session(p))
    steps = []
    for s in STEPS:
        vals = app["values"].get(s["step_num"], {})
        steps.append({"step_label": s["step_label"], "fields": [
            {"field_label": f["field_label"],
             "value": option_label(f, vals.get(f["name"])) if f["input_type"] in (1, 2) else vals.get(f["name"], "")}
            for f in fields_of(s)]})
    return {"can_edit": True, "can_delete": True, "steps": steps}


def m_loan_delete(p):
    s = need_session(p)
    app = own_app(p, s)
    del apps[app["id"]]
    for other in sessions.values():
        if other["current"] == app["id"]:
            other["current"] = None
    return {}


def m_push_register(p):
    if not p.get("channel_id"):
        raise ApiError(BAD_PARAM, "缺少channel_id")
    phone = need_session(p)["cellphone"] if p.get("session_id") else None
    pushes[p["channel_id"]] = {"channel_id": p["channel_id"], "channel_type": p.get("channel_type", ""),
                               "device_guid": p.get("device_guid", ""), "cellphone": phone, "time": time.time()}
    return {}


def m_push_unregister(p):
    if not p.get("channel_id") and not p.get("device_guid"):
        raise ApiError(BAD_PARAM, "缺少channel_id或device_guid")
    keys = [k for k, r in pushes.items() if k == p.get("channel_id")
            or (p.get("device_guid") and r["device_guid"] == p["device_guid"])]
    for k in keys:
        del pushes[k]
    return {"removed": len(keys)}


def m_st(p):
    event = {k: v for k, v in p.items() if k not in ("sn", "app", "version_code")}
    events.append(event)
    print("[track] #%d %s" % (len(events), json.dumps(event, ensure_ascii=False)), flush=True)
    return {}


METHODS = {"sms": m_sms, "b/login": m_login, "b/logout": m_logout, "borrower": m_borrower,
           "loan/start": m_loan_start, "loan/load": m_loan_load, "loan/submit": m_loan_submit,
           "loan/list": m_loan_list, "loan/detail": m_loan_detail, "loan/delete": m_loan_delete,
           "push/register": m_push_register, "push/unregister": m_push_unregister, "st": m_st}

AGREEMENT = """<!DOCTYPE html><html><head><meta charset="utf-8"><title>借款服务协议</title></head>
<body><h3>借款服务协议</h3><p>应用：%s</p>
<p>一、借款人应如实填写个人信息，并对所填信息的真实性负责。</p>
<p>二、平台仅对借款申请进行信息审核，审核结果以平台通知为准。</p>
<p>三、借款人应按约定的期限和金额按时还款。</p>
<p>四、平台对借款人的个人信息予以保密，不向无关第三方披露。</p></body></html>"""


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, status, body, ctype="application/json; charset=utf-8", note=""):
        if isinstance(body, (dict, list)):
            note = note or ("status=%s" % body["status"] if "status" in body else "return_code=%s" % body["return_code"])
            body = json.dumps(body, ensure_ascii=False)
        data = body.encode("utf-8") if isinstance(body, str) else body
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        print("%s %s %s -> %d %s" % (time.strftime("%H:%M:%S"), self.command, self.path.split("?")[0],
                                     status, note), flush=True)

    def form(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        return dict(parse_qsl(body, keep_blank_values=True))

    def do_POST(self):
        path = urlsplit(self.path).path
        if path == "/lbs/auth":
            return self.send(200, {"status": 101, "message": "licence refused (stand-in)"},
                             note="refused %s" % sorted(self.form()))
        if not path.startswith("/api/"):
            return self.send(404, {"return_code": NO_METHOD, "return_msg": "not found"})
        p, method = self.form(), path[len("/api/"):]
        try:
            if p.get("sn") != api_sign(p):
                raise ApiError(BAD_SIGN, "签名错误")
            if method not in METHODS:
                raise ApiError(NO_METHOD, "未知方法: " + method)
            with LOCK:
                answer = {"return_code": 0, "data": METHODS[method](p)}
        except ApiError as e:
            answer = {"return_code": e.code, "return_msg": e.msg}
        self.send(200, answer, note="return_code=%d %s" % (answer["return_code"], answer.get("return_msg", "")))

    def do_GET(self):
        url = urlsplit(self.path)
        q = dict(parse_qsl(url.query, keep_blank_values=True))
        if url.path == "/upgrade":
            if q.get("sn") != upgrade_sign(q):
                return self.send(200, {"return_code": BAD_SIGN, "return_msg": "签名错误"})
            if not q.get("version_code", "").isdigit():
                return self.send(200, {"return_code": BAD_PARAM, "return_msg": "缺少version_code"})
            need = int(q["version_code"]) < LATEST_CODE
            return self.send(200, {"return_code": 0, "data": {
                "need_update": need, "force_update": need and FORCE,
                "app_link": "http://localhost:%d/static/app.apk" % PORT,
                "description": "版本%s（%d）\n修复已知问题，提升稳定性" % (LATEST_NAME, LATEST_CODE)}},
                note="need_update=%s" % need)
        if url.path == "/static/app.apk":  # an empty zip archive: just enough bytes to download
            return self.send(200, b"PK\x05\x06" + bytes(18), "application/vnd.android.package-archive")
        if url.path == "/static/header.png":
            with open(os.path.join(HERE, "header.png"), "rb") as f:
                return self.send(200, f.read(), "image/png")
        if url.path == "/agree":
            app = q.get("app", "").replace("&", "&amp;").replace("<", "&lt;")
            return self.send(200, AGREEMENT % app, "text/html; charset=utf-8")
        self.send(404, "not found", "text/plain; charset=utf-8")


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("stand-in server on http://127.0.0.1:%d (latest version %d, force %s)" % (PORT, LATEST_CODE, FORCE), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
