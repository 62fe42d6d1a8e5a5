#!/usr/bin/env python3
"""Stand-in for the outside UIS user service (127.0.0.1:18010) and the SSO server (127.0.0.1:18011).

One process serves both ports from one list of users (users.json beside this file, or --users FILE;
--user 'JSON object' adds more). Both sign users in with user name and password, issue tokens, keep
them in memory with their lifetime, and answer who a token belongs to.

UIS (oauth.UISURL):
  POST /oauth2/access_token                       form appId, appSecret, grantType=password, username, password
  POST /manager/Oauth/accesstokenFromPlatform     form appkey, appsecret, grant_type=password|ca_sn, ...
  POST /rest/user/getUserInfo?appkey&timestamp&token   JSON {token[, userId]}; v2: JSON {token, appkey}
  POST /rest/user/getSimpleUserInfo, /rest/user/getUserList, /rest/user/modify,
       /rest/org/getOrgTree, /rest/org/getOrgInfo
  GET|POST /manager/Oauth/verifyToken/{token}
  POST /manager/Oauth/sessionLogout               form token, appkey
SSO (sso.server.url):
  POST /oauth2/access_token                       form appId, appSecret, grantType=password, username, password
  GET  /oauth2/query?accessToken=                 -> {code:1, data: RpcAccessToken}
  GET  /oauth2/refresh?appId=&refreshToken=       -> {code:1, data: RpcAccessToken}
Apps (key -> secret) come from --app KEY:SECRET (default zbph:zbph-secret).
"""
import argparse
import hashlib
import json
import os
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

TOKEN_LIFE = 7200
LOCK = threading.Lock()
USERS = {}       # username -> user dict
TOKENS = {}      # access token -> {"username", "expires", "refresh"}
REFRESH = {}     # refresh token -> username
APPS = {}        # app key -> secret


def public_user(u):
    return {k: v for k, v in u.items() if k not in ("password", "ca_sn")}


def issue(username):
    token, refresh = uuid.uuid4().hex, uuid.uuid4().hex
    with LOCK:
        TOKENS[token] = {"username": username, "expires": time.time() + TOKEN_LIFE, "refresh": refresh}
        REFRESH[refresh] = username
    return token, refresh


def user_of(token):
    with LOCK:
        t = TOKENS.get(token or "")
        if t is None or t["expires"] < time.time():
            return None
        return USERS.get(t["username"])


def revoke(token):
    with LOCK:
        t = TOKENS.pop(token or "", None)
        if t:
            REFRESH.pop(t["refresh"], None)
        return t is not None


def check_password(username, password):
    u = USERS.get(username or "")
    if u is None:
        return None
    stored = u["password"]
    # the password may come plain or as its MD5 (as /rest/user/modify stores it)
    if password in (stored, hashlib.md5(stored.encode("utf-8")).hexdigest()):
        return u
    return None


def rpc_token(token):
    t = TOKENS[token]
    u = USERS[t["username"]]
    return {"accessToken": token, "refreshToken": t["refresh"], "expiresIn": int(t["expires"] - time.time()),
            "user": {"id": str(u["id"]), "userid": str(u["id"]), "loginName": u["username"],
                     "userName": u.get("rname", u["username"]), "regionCode": u.get("regioncode", ""),
                     "token": token}}


class Handler(BaseHTTPRequestHandler):
    sso = False

    def log_message(self, fmt, *args):
        pass

    def params(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        body = {}
        n = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(n).decode("utf-8") if n else ""
        if raw:
            if "json" in (self.headers.get("Content-Type") or "") or raw.lstrip().startswith("{"):
                try:
                    body = json.loads(raw)
                except ValueError:
                    body = {}
            else:
                body = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        return url.path, q, body

    def send(self, obj, code=200):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.dispatch()

    def do_POST(self):
        self.dispatch()

    def dispatch(self):
        path, q, body = self.params()
        p = dict(q)
        p.update(body if isinstance(body, dict) else {})
        try:
            self.send((self.sso_route if self.sso else self.uis_route)(path, q, body, p))
        except KeyError as e:
            self.send({"status": "ERROR", "errorCode": 404, "errorMessage": "未知接口：" + str(e)}, 404)

    # ---- UIS ----
    def uis_route(self, path, q, body, p):
        if path == "/oauth2/access_token":
            return self.password_grant(p, p.get("appId"), p.get("appSecret"))
        if path == "/manager/Oauth/accesstokenFromPlatform":
            if APPS.get(p.get("appkey")) != p.get("appsecret"):
                return {"status": "ERROR", "errorCode": "403", "errorMessage": "应用认证失败"}
            if p.get("grant_type") == "ca_sn":
                u = next((x for x in USERS.values() if x.get("ca_sn") and x.get("ca_sn") == p.get("ca_sn")), None)
            else:
                u = check_password(p.get("username"), p.get("password"))
            if u is None:
                return {"status": "ERROR", "errorCode": "401", "errorMessage": "用户名或密码错误"}
            token, _ = issue(u["username"])
            return {"status": "OK", "data": {"access_token": token, "expires_in": str(TOKEN_LIFE),
                                             "username": u["username"], "rname": u.get("rname", ""),
                                             "callback_url": p.get("callback_url", "")}}
        if path.startswith("/manager/Oauth/verifyToken/"):
            ok = user_of(path.rsplit("/", 1)[1]) is not None
            return {"status": "OK"} if ok else {"status": "ERROR", "errorCode": 401, "errorMessage": "token无效或已过期"}
        if path == "/manager/Oauth/sessionLogout":
            revoke(p.get("token"))
            return {"status": "OK"}
        if path.startswith("/rest/"):
            return self.rest(path, q, p)
        raise KeyError(path)

    def password_grant(self, p, app_id, app_secret):
        if APPS.get(app_id) != app_secret:
            return {"status": "ERROR", "code": 403, "message": "应用认证失败"}
        u = check_password(p.get("username"), p.get("password"))
        if u is None:
            return {"status": "ERROR", "code": 401, "message": "用户名或密码错误"}
        token, refresh = issue(u["username"])
        return {"status": "OK", "data": {"accessToken": token, "refreshToken": refresh, "expiresIn": TOKEN_LIFE,
                                         "user": {"id": str(u["id"]), "username": u["username"],
                                                  "rname": u.get("rname", "")}}}

    def rest(self, path, q, p):
        me = user_of(p.get("token"))
        if me is None:
            return {"status": "ERROR", "errorCode": 401, "errorMessage": "token无效或已过期"}
        v1 = "timestamp" in q
        if path == "/rest/user/getUserInfo":
            u = me
            if p.get("userId") not in (None, ""):
                u = next((x for x in USERS.values() if str(x["id"]) == str(p["userId"])), None)
                if u is None:
                    return {"status": "ERROR", "errorCode": 404, "errorMessage": "用户不存在"}
            return {"status": "OK", "data": [public_user(u)] if v1 else public_user(u)}
        if path == "/rest/user/getSimpleUserInfo":
            u = USERS.get(p.get("username") or "")
            if u is None:
                return {"status": "ERROR", "errorCode": 404, "errorMessage": "用户不存在"}
            return {"status": "OK", "data": [{"id": u["id"], "username": u["username"], "rname": u.get("rname")}]}
        if path == "/rest/user/getUserList":
            users = sorted(USERS.values(), key=lambda x: x["id"])
            size = int(p.get("pageSize") or len(users) or 1)
            start = (int(p.get("pageIndex") or 1) - 1) * size
            return {"status": "OK", "total": len(users), "data": [public_user(u) for u in users[start:start + size]]}
        if path == "/rest/user/modify":
            change = p.get("user") or {}
            u = next((x for x in USERS.values() if str(x["id"]) == str(change.get("id"))), None)
            if u is None or (me["id"] != u["id"] and me["username"] != "admin"):
                return {"status": "ERROR", "errorCode": 403, "errorMessage": "无权修改该用户"}
            with LOCK:
                if change.get("password"):
                    u["password"] = change["password"]
            return {"status": "OK", "data": public_user(u)}
        if path in ("/rest/org/getOrgTree", "/rest/org/getOrgInfo"):
            orgs = {}
            for u in USERS.values():
                for o in u.get("organizations", []):
                    orgs.setdefault(o["code"], dict(o, users=[]))["users"].append(u["username"])
            wanted = p.get("id") or p.get("pid")
            data = [o for c, o in sorted(orgs.items()) if not wanted or c == wanted]
            return {"status": "OK", "data": data}
        raise KeyError(path)

    # ---- SSO ----
    def sso_route(self, path, q, body, p):
        if path == "/oauth2/access_token":
            r = self.password_grant(p, p.get("appId"), p.get("appSecret"))
            if r["status"] != "OK":
                return {"code": 0, "message": r["message"]}
            return {"code": 1, "data": rpc_token(r["data"]["accessToken"])}
        if path == "/oauth2/query":
            token = p.get("accessToken")
            if user_of(token) is None:
                return {"code": 0, "message": "accessToken无效或已过期"}
            return {"code": 1, "data": rpc_token(token)}
        if path == "/oauth2/refresh":
            if p.get("appId") not in APPS:
                return {"code": 0, "message": "应用不存在"}
            with LOCK:
                username = REFRESH.get(p.get("refreshToken") or "")
                old = next((t for t, v in TOKENS.items() if v["refresh"] == p.get("refreshToken")), None)
            if username is None:
                return {"code": 0, "message": "refreshToken无效"}
            revoke(old)
            token, _ = issue(username)
            return {"code": 1, "data": rpc_token(token)}
        raise KeyError(path)


class SsoHandler(Handler):
    sso = True


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="UIS and SSO stand-ins")
    ap.add_argument("--users", default=os.path.join(here, "users.json"), help="JSON list of users")
    ap.add_argument("--user", action="append", default=[], help="one more user as a JSON object")
    ap.add_argument("--app", action="append", default=[], help="KEY:SECRET of an application")
    ap.add_argument("--uis-port", type=int, default=18010)
    ap.add_argument("--sso-port", type=int, default=18011)
    a = ap.parse_args()
    with open(a.users, encoding="utf-8") as f:
        users = json.load(f)
    users += [json.loads(u) for u in a.user]
    for u in users:
        USERS[u["username"]] = u
    for app in a.app or ["zbph:zbph-secret"]:
        key, _, secret = app.partition(":")
        APPS[key] = secret
    servers = [ThreadingHTTPServer(("127.0.0.1", a.uis_port), Handler),
               ThreadingHTTPServer(("127.0.0.1", a.sso_port), SsoHandler)]
    for s in servers[1:]:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("UIS on 127.0.0.1:%d, SSO on 127.0.0.1:%d, %d users" % (a.uis_port, a.sso_port, len(USERS)), flush=True)
    servers[0].serve_forever()


if __name__ == "__main__":
    main()
