#!/usr/bin/env python3
"""Stand-in for the ministry's indicator sync API (部省联动接口, project.zbsync.url).

Serves on 127.0.0.1:18040 what the program calls: /auth/validate, /auth/updateUserInfo,
/auth/resetPassword and the /index/* paths. A login ({"data":{login, password: SM3 hex, appId,
appSecret}}) is checked against the account and answered with a session key, token and
authorization; every later request must carry Token-Auth and Authorization of a live session, and
its body is Base64(SM4-ECB-PKCS7(JSON)) under the session key, which is decrypted here. What is
sent is kept in memory (ceilings, ledger records, relations, zip uploads, project records, region
codes, carry-over figures) and the get* calls answer from it and from the start data in
seed.json (or --seed FILE). For tests, POST /test/operation {plain JSON: id, lsh, czlx, czrq,
cbzbxzqdm …} records an operation the ministry made on a region's indicators, which getAllzbczmx then
serves until it is confirmed (zbczmxSubmit). Python standard library only; SM3 (GB/T 32905) and SM4 (GB/T 32907)
are written out below.

Start: python3 stubs/servers/zbsync/zbsync.py [--port 18040] [--seed FILE]
"""
import argparse
import base64
import io
import json
import os
import secrets
import struct
import threading
import time
import urllib.parse
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

M32 = 0xFFFFFFFF


def rotl(x, n):
    n %= 32
    return ((x << n) | (x >> (32 - n))) & M32


# ---- SM3 (GB/T 32905-2016) ----
SM3_IV = [0x7380166F, 0x4914B2B9, 0x172442D7, 0xDA8A0600, 0xA96F30BC, 0x163138AA, 0xE38DEE4D, 0xB0FB0E4E]


def sm3_hex(data: bytes) -> str:
    n = len(data) * 8
    data += b"\x80" + b"\x00" * ((55 - len(data)) % 64) + struct.pack(">Q", n)
    v = SM3_IV[:]
    p0 = lambda x: x ^ rotl(x, 9) ^ rotl(x, 17)
    p1 = lambda x: x ^ rotl(x, 15) ^ rotl(x, 23)
    for off in range(0, len(data), 64):
        w = list(struct.unpack(">16I", data[off:off + 64]))
        for j in range(16, 68):
            w.append(p1(w[j - 16] ^ w[j - 9] ^ rotl(w[j - 3], 15)) ^ rotl(w[j - 13], 7) ^ w[j - 6])
        a, b, c, d, e, f, g, h = v
        for j in range(64):
            t = 0x79CC4519 if j < 16 else 0x7A879D8A
            ss1 = rotl((rotl(a, 12) + e + rotl(t, j)) & M32, 7)
            ss2 = ss1 ^ rotl(a, 12)
            if j < 16:
                ff, gg = a ^ b ^ c, e ^ f ^ g
            else:
                ff, gg = (a & b) | (a & c) | (b & c), (e & f) | (~e & g)
            tt1 = (ff + d + ss2 + (w[j] ^ w[j + 4])) & M32
            tt2 = (gg + h + ss1 + w[j]) & M32
            a, b, c, d, e, f, g, h = tt1, a, rotl(b, 9), c, p0(tt2), e, rotl(f, 19), g
        v = [x ^ y for x, y in zip(v, (a, b, c, d, e, f, g, h))]
    return "".join("%08x" % x for x in v)


# ---- SM4 (GB/T 32907-2016), ECB with PKCS#7 padding ----
SBOX = bytes.fromhex(
    "d690e9fecce13db716b614c228fb2c052b679a762abe04c3aa441326498606999c4250f491ef987a33540b43edcfac62"
    "e4b31ca9c908e89580df94fa758f3fa64707a7fcf37317ba83593c19e6854fa8686b81b27164da8bf8eb0f4b70569d35"
    "1e240e5e6358d1a225227c3b01217887d40046579fd327524c3602e7a0c4c89eeabf8ad240c738b5a3f7f2cef96115a1"
    "e0ae5da49b341a55ad933230f58cb1e31df6e22e8266ca60c02923ab0d534e6fd5db3745defd8e2f03ff6a726d6c5b51"
    "8d1baf92bbddbc7f11d95c411f105ad80ac13188a5cd7bbd2d74d012b8e5b4b08969974a0c96777e65b9f109c56ec684"
    "18f07dec3adc4d2079ee5f3ed7cb3948")
FK = (0xA3B1BAC6, 0x56AA3350, 0x677D9197, 0xB27022DC)
CK = [int.from_bytes(bytes(((4 * i + j) * 7) % 256 for j in range(4)), "big") for i in range(32)]


def tau(x):
    return int.from_bytes(bytes(SBOX[b] for b in x.to_bytes(4, "big")), "big")


def sm4_round_keys(key: bytes):
    k = [x ^ f for x, f in zip(struct.unpack(">4I", key), FK)]
    for i in range(32):
        b = tau(k[i + 1] ^ k[i + 2] ^ k[i + 3] ^ CK[i])
        k.append(k[i] ^ b ^ rotl(b, 13) ^ rotl(b, 23))
    return k[4:]


def sm4_block(block: bytes, rk) -> bytes:
    x = list(struct.unpack(">4I", block))
    for r in rk:
        b = tau(x[1] ^ x[2] ^ x[3] ^ r)
        x = x[1:] + [x[0] ^ b ^ rotl(b, 2) ^ rotl(b, 10) ^ rotl(b, 18) ^ rotl(b, 24)]
    return struct.pack(">4I", *reversed(x))


def sm4_ecb_decrypt(key: bytes, data: bytes) -> bytes:
    if len(key) != 16 or not data or len(data) % 16:
        raise ValueError("bad key or cipher length")
    rk = sm4_round_keys(key)[::-1]
    out = b"".join(sm4_block(data[i:i + 16], rk) for i in range(0, len(data), 16))
    pad = out[-1]
    if not 1 <= pad <= 16 or out[-pad:] != bytes([pad]) * pad:
        raise ValueError("bad padding")
    return out[:-pad]


def sm4_ecb_encrypt(key: bytes, data: bytes) -> bytes:
    rk = sm4_round_keys(key)
    pad = 16 - len(data) % 16
    data += bytes([pad]) * pad
    return b"".join(sm4_block(data[i:i + 16], rk) for i in range(0, len(data), 16))


# ---- kept state ----
class State:
    def __init__(self, seed):
        self.lock = threading.Lock()
        acc = seed.get("account", {})
        self.account = {"login": acc.get("login", "zbph"), "password": sm3_hex(acc.get("password", "zbph").encode()),
                        "appId": acc.get("appId", "zbph"), "appSecret": acc.get("appSecret", "zbph"),
                        "phone": acc.get("phone", ""), "email": acc.get("email", "")}
        self.expire = int(seed.get("expire", 3600))
        self.sessions = {}                                  # token -> {key, authorization, until}
        self.regions = dict(seed.get("regions", {}))        # code -> name
        self.ceilings = {}                                  # (xzqdm, zbnd) -> ceiling row
        for c in seed.get("ceilings", []):
            self.ceilings[(c["xzqdm"], str(c["zbnd"]))] = dict(c, xdsj=now())
        self.carryover = {r["id"]: dict(r) for r in seed.get("carryover", [])}
        self.converted = {}                                 # xzqdm -> last syncJzzbbZsh row
        self.czmx = [dict(r, created=now(), submitted=False) for r in seed.get("operations", [])]
        self.ledger = {}                                    # lsh -> operation record sent by the province
        self.summaries = {}                                 # xzqdm -> last syncJczbkXfs summary
        self.relations = {}                                 # bcgdqrdbh -> hook record
        self.approvals = dict(seed.get("approvals", {}))    # bcgdqrdbh or xmmc -> land-use approval
        self.zips = []                                      # {path, fileName, entries, size}
        self.projects = {}                                  # xmbh -> project record
        self.issuance = {}                                  # (xzqdm, zbnd) -> feedback time


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def ok(data=None, code=10000, msg="成功"):
    r = {"code": code, "msg": msg}
    if data is not None:
        r["data"] = data
    return r


def fail(msg, code=10001):
    return {"code": code, "msg": msg}


def under(code, prefix):
    """True when region code lies under prefix (a province 500000 covers 5001xx, 5002xx …)."""
    p = (prefix or "").rstrip("0") or ""
    return bool(code) and code.startswith(p)


def need(d, *names):
    miss = [n for n in names if d.get(n) in (None, "")]
    if miss:
        raise ValueError("缺少参数:" + ",".join(miss))


# ---- /index/* handlers: (state, payload) -> reply ----
def get_zbsx(s, p):
    need(p, "xzqdm", "zbnd")
    c = s.ceilings.get((p["xzqdm"], str(p["zbnd"])))
    return ok(c) if c else fail("未下达该行政区%s年度指标上限" % p["zbnd"])


def update_issuance(s, p):
    need(p, "xzqdm", "zbnd")
    key = (p["xzqdm"], str(p["zbnd"]))
    if key not in s.ceilings:
        return fail("指标上限不存在")
    s.ceilings[key]["fksj"] = s.issuance[key] = now()
    return ok({"xzqdm": key[0], "zbnd": key[1], "fksj": s.issuance[key]})


def upload_sxzbsx(s, p):
    need(p, "xzqdm", "zbnd")
    kids = p.get("children") or []
    for c in kids:
        need(c, "xzqdm", "zbbbrksx")
        s.ceilings[(c["xzqdm"], str(p["zbnd"]))] = {"xzqdm": c["xzqdm"], "xzqmc": c.get("xzqmc"), "zbnd": str(p["zbnd"]),
                                                  "zbbbrksx": float(c["zbbbrksx"]), "xdsj": c.get("gxsj") or now()}
    return ok({"count": len(kids)})


def sync_jczbk(s, p):
    need(p, "xzqdm", "zbnd")
    mx = p.get("mxData") or []
    if not mx:
        return fail("mxData为空")
    for m in mx:
        need(m, "lsh", "czlx", "zblx", "czrq")
    summary = {k: v for k, v in p.items() if k != "mxData"}
    s.summaries[p["xzqdm"]] = summary
    for m in mx:
        s.ledger[m["lsh"]] = dict(m, xzqdm=p["xzqdm"], jssj=now())
    return ok({"count": len(mx)})


def sync_zbgx(s, p):
    need(p, "bcgdqrdbh", "xmmc")
    s.relations[p["bcgdqrdbh"]] = dict(p, ggzt="挂钩", jssj=now())
    return ok({"bcgdqrdbh": p["bcgdqrdbh"]})


def cxgg_zbgx(s, p):
    need(p, "bcgdqrdbh")
    r = s.relations.get(p["bcgdqrdbh"])
    if not r:
        return fail("占补关系不存在:" + p["bcgdqrdbh"])
    r.update(ggzt="解挂", jgsj=now(), jgbz=p.get("bz"))
    return ok({"bcgdqrdbh": p["bcgdqrdbh"]})


def hx_zbgx(s, p):
    need(p, "bcgdqrdbh")
    r = s.relations.get(p["bcgdqrdbh"])
    a = s.approvals.get(p["bcgdqrdbh"]) or (r and s.approvals.get(r.get("xmmc")))
    if not r or r["ggzt"] != "挂钩" or not a:
        return ok({"bcgdqrdbh": p["bcgdqrdbh"], "hxbs": "否"})
    return ok(dict(a, bcgdqrdbh=p["bcgdqrdbh"], hxbs="是", hxsj=a.get("hxsj") or r["jssj"]))


def get_allzb(s, p):
    """Balance the ministry holds for the region: what the province's ledger records put in (czlx 1…)
    less what they took out, as gdmj / stmj / cnzb."""
    need(p, "xzqdm")
    x = p["xzqdm"]
    row = {"xzqdm": x, "xzqmc": s.regions.get(x), "zbnd": str(p.get("zbnd") or time.strftime("%Y"))}
    recs = [m for m in s.ledger.values() if (m.get("cbzbxzqdm") or m["xzqdm"]) == x]
    for out, src in (("gdmj", "zbgm"), ("stmj", "stgm"), ("cnzb", "lscn")):
        row[out] = round(sum(float(m.get(src) or 0) * (1 if str(m["czlx"]).startswith("1") else -1) for m in recs), 4)
    return ok(row)


def get_allzbczmx(s, p):
    need(p, "xzqdm")
    start = p.get("startTime") or ""
    rows = [{k: v for k, v in r.items() if k not in ("created", "submitted")} for r in s.czmx
            if not r["submitted"] and under(r.get("cbzbxzqdm") or r.get("czxzqdm"), p["xzqdm"])
            and (not start or r["created"] >= start)]
    return ok(rows)


def add_operation(s, p):
    need(p, "id", "lsh", "czlx", "czrq")
    if any(r["id"] == p["id"] for r in s.czmx):
        return fail("操作明细已存在:" + p["id"])
    s.czmx.append(dict(p, created=now(), submitted=False))
    return ok({"id": p["id"]})


def zbczmx_submit(s, p):
    ids = [i for i in str(p.get("ids") or "").split(",") if i]
    if not ids:
        return fail("ids为空", 500)
    hit = [r for r in s.czmx if r["id"] in ids]
    for r in hit:
        r["submitted"] = True
    return ok({"count": len(hit)}, 200)


def get_history(s, p):
    need(p, "xzqdm")
    rows = [{"id": m["lsh"], "xzqdm": m["xzqdm"], "xzqmc": s.regions.get(m["xzqdm"]), "lsh": m["lsh"],
             "czlx": m["czlx"], "zblx": m["zblx"], "zbgm": m.get("zbgm"), "stgm": m.get("stgm"),
             "lscn": m.get("lscn"), "zy": m.get("zy"), "czrq": m["czrq"]}
            for m in s.ledger.values() if under(m["xzqdm"], p["xzqdm"])]
    return ok(sorted(rows, key=lambda r: r["czrq"]))


def get_carryover(s, p):
    need(p, "xzqdm")
    return ok([r for r in s.carryover.values() if under(r["xzqdm"], p["xzqdm"])])


def sync_jzzbb_zsh(s, p):
    if not isinstance(p, list) or not p:
        return fail("折算后指标为空")
    for r in p:
        need(r, "xzqdm", "jzsd")
        s.converted[r["xzqdm"]] = dict(r, jssj=now())
    return ok({"count": len(p)})


def read_zip(kind):
    def h(s, p):
        need(p, "fileName", "file")
        raw = base64.b64decode(urllib.parse.unquote(p["file"]))
        try:
            names = zipfile.ZipFile(io.BytesIO(raw)).namelist()
        except zipfile.BadZipFile:
            return fail("文件不是zip压缩包")
        s.zips.append({"path": kind, "fileName": p["fileName"], "entries": names, "size": len(raw), "jssj": now()})
        return ok({"fileName": p["fileName"], "entries": names})
    return h


def save_xm(s, p):
    if not isinstance(p, list) or not p:
        return fail("项目信息为空")
    for x in p:
        need(x, "xmbh", "xzqdm")
        s.projects[x["xmbh"]] = dict(s.projects.get(x["xmbh"], {}), **x)
    return ok({"count": len(p)})


def check_insert(s, p):
    need(p, "regionCode", "regionName")
    old = s.regions.get(p["regionCode"])
    s.regions[p["regionCode"]] = p["regionName"]
    return ok({"regionCode": p["regionCode"], "regionName": p["regionName"]}, 200, "修改成功" if old else "新增成功")


def delete_codes(s, p):
    codes = [c for c in str(p.get("codes") or "").split(",") if c]
    if not codes:
        return fail("codes为空", 500)
    gone = [c for c in codes if s.regions.pop(c, None) is not None]
    return ok({"deleted": gone}, 200)


# path -> (handler, unwrap "data")
INDEX = {
    "/index/getZbsx": (get_zbsx, True), "/index/updateIndicatorIssuance": (update_issuance, True),
    "/index/uploadSxzbsx": (upload_sxzbsx, True), "/index/syncJczbkXfs": (sync_jczbk, True),
    "/index/syncZbgxXfs": (sync_zbgx, True), "/index/cxggZbgx": (cxgg_zbgx, True), "/index/hxZbgx": (hx_zbgx, True),
    "/index/getAllzb": (get_allzb, True), "/index/getAllzbczmx": (get_allzbczmx, True),
    "/index/zbczmxSubmit": (zbczmx_submit, True), "/index/getHistoryDetails": (get_history, True),
    "/index/getCarryoverIndex": (get_carryover, True), "/index/syncJzzbbZsh": (sync_jzzbb_zsh, True),
    "/index/readZip": (read_zip("readZip"), True), "/index/reduceLandZip": (read_zip("reduceLandZip"), True),
    "/index/saveOrUpdateXm": (save_xm, True), "/index/checkAndInsert": (check_insert, False),
    "/index/deleteByCodes": (delete_codes, False),
}


def update_user(s, p):
    need(p, "phone", "email")
    if not str(p["phone"]).isdigit() or "@" not in str(p["email"]):
        return fail("手机号或邮箱格式不正确")
    s.account.update(phone=p["phone"], email=p["email"])
    return ok({"login": s.account["login"], "phone": p["phone"], "email": p["email"]}, msg="修改成功")


def reset_password(s, p):
    need(p, "oldPassword", "newPassword")
    if p["oldPassword"].lower() != s.account["password"]:
        return fail("原密码错误", 10002)
    s.account["password"] = p["newPassword"].lower()
    return ok(msg="密码修改成功")


AUTH = {"/auth/updateUserInfo": update_user, "/auth/resetPassword": reset_password}


class Handler(BaseHTTPRequestHandler):
    state = None

    def reply(self, obj, status=200):
        body = json.dumps(obj, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        path = urllib.parse.urlparse(self.path).path
        s = self.state
        with s.lock:
            try:
                if path == "/auth/validate":
                    return self.reply(self.login(json.loads(raw or b"{}").get("data") or {}))
                if path == "/test/operation":
                    return self.reply(add_operation(s, json.loads(raw or b"{}")))
                if path not in INDEX and path not in AUTH:
                    return self.reply(fail("接口不存在:" + path, 404), 404)
                sess = s.sessions.get(self.headers.get("Token-Auth") or "")
                if not sess or sess["until"] < time.time() or sess["authorization"] != self.headers.get("Authorization"):
                    return self.reply(fail("登录已失效，请重新获取用户验证信息", 401))
                try:
                    plain = sm4_ecb_decrypt(sess["key"].encode(), base64.b64decode(raw.strip(), validate=True))
                    body = json.loads(plain.decode("utf-8"))
                except Exception:
                    return self.reply(fail("请求数据解密失败", 10003))
                if path in AUTH:
                    return self.reply(AUTH[path](s, (body or {}).get("data") or {}))
                handler, unwrap = INDEX[path]
                return self.reply(handler(s, body.get("data") if unwrap else body))
            except ValueError as e:
                return self.reply(fail(str(e)))

    def login(self, d):
        s, a = self.state, self.state.account
        if d.get("login") != a["login"] or str(d.get("password", "")).lower() != a["password"]:
            return fail("用户名或密码错误")
        if d.get("appId") != a["appId"] or d.get("appSecret") != a["appSecret"]:
            return fail("应用标识或密钥错误")
        sess = {"key": secrets.token_hex(8), "token": secrets.token_hex(16),
                "authorization": "Bearer " + secrets.token_hex(16), "until": time.time() + s.expire}
        s.sessions[sess["token"]] = sess
        return ok({"key": sess["key"], "token": sess["token"], "authorization": sess["authorization"],
                   "expire": s.expire, "login": a["login"]}, msg="验证成功")

    def log_message(self, fmt, *args):
        pass


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=18040)
    ap.add_argument("--seed", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"))
    args = ap.parse_args()
    with open(args.seed, encoding="utf-8") as f:
        Handler.state = State(json.load(f))
    srv = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("ministry sync stand-in on 127.0.0.1:%d" % args.port, flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
