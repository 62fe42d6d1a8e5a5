#!/usr/bin/env python3
"""Stand-in for the outside GTY gateway (field-check data platform) and its object storage, at gty.base.url,
as GtyGWApiUtil, AbstracGtyPushServiceImpl, GtyVerifyServiceImpl, AbstracGtyVerifyServiceImpl and
DcyServiceImpl call it.

Start: python3 stubs/servers/gty/gty.py   (listens on 127.0.0.1:18030; GTY_PORT overrides the port;
credentials GTY_AK / GTY_SK, default zbph-ak / zbph-sk, as gty.ak / gty.sk). Python 3 standard library only; state in memory.

Envelope {"status": true|false, "msg": ..., "data": ...}. Paths (the defaults of the gty.*.url keys):
- POST /mdc/v2/auth/tokenByKey (headers appKey, appSecret) -> {accessToken, expireTime (epoch ms)}; every
  other /mdc call needs a live token in header sysToken.
- POST /mdc/v2/storage/tempurl -> {writeUrl, readUrl}; PUT writeUrl stores the package, GET readUrl returns it.
- POST /mdc/v2/taskData/gty {bizId, filePath, fileName, hash, updateType} -> import id. The package is read
  from filePath, its MD5 checked against hash, unzipped, and the plots of its .dbf (field f_bsm, charset
  from the .cpg) recorded. GET /mdc/v2/taskData/import/log?id -> {state 3 done | 4 failed, remark,
  result {detailError, total}}.
- POST /mdc/v2/taskData/queryDataDetail2 (form bizId, bsm) -> {bsm, bizId, importId, attributes, medias[]}:
  the field-check results posted for that plot (serverpath, type 1 photo / 2 video, typetype, azimuth,
  lat, lon, username, time, metarecord).
- POST /mdc/v2/storage/signUrl (form url) -> the URL signed for an hour; GET /files/... checks the signature.
- POST /mdc/yn/cloudquery/add (form wkt) -> request id; POST /mdc/yn/cloudquery/getResult?requestId ->
  JSON text of the plots whose packages were imported, with the request's WKT.
- For tests, POST /test/fieldcheck {"bsm": "...", "medias": [{"name": "p1.jpg", "content": <base64>,
  "type": 1, "typetype": 1, "azimuth": 90, "lat": 39.1, "lon": 117.1, "username": "...", "time": <ms>,
  "metarecord": "..."}]} records a plot's field-check results (what the field app would upload).
"""
import base64
import hashlib
import hmac
import io
import json
import os
import struct
import sys
import threading
import time
import uuid
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlparse

PORT = int(os.environ.get("GTY_PORT", "18030"))
APP_KEY = os.environ.get("GTY_AK", "zbph-ak")
APP_SECRET = os.environ.get("GTY_SK", "zbph-sk")
BASE = "http://127.0.0.1:%d" % PORT
SECRET = uuid.uuid4().bytes
TOKEN_LIFE_MS = 2 * 3600 * 1000

TOKENS = {}
OBJECTS = {}      # storage id -> bytes (None until written)
FILES = {}        # /files path -> bytes
IMPORTS = {}      # import id -> record
PLOTS = {}        # bsm -> {bizId, importId, attributes, medias}
QUERIES = {}      # cloud query id -> wkt
LOCK = threading.Lock()


class GtyError(Exception):
    pass


def now_ms():
    return int(time.time() * 1000)


def sign(path, expires):
    return hmac.new(SECRET, ("%s|%d" % (path, expires)).encode(), hashlib.sha256).hexdigest()


def read_dbf(raw, charset):
    """The records of a dBase file as dicts (field names as written)."""
    count = struct.unpack_from("<I", raw, 4)[0]
    header_len, record_len = struct.unpack_from("<HH", raw, 8)
    fields, off = [], 32
    while off + 32 <= header_len and raw[off] != 0x0D:
        name = raw[off:off + 11].split(b"\0")[0].decode(charset, "replace").strip()
        fields.append((name, raw[off + 16]))
        off += 32
    rows = []
    for i in range(count):
        pos = header_len + i * record_len
        if pos + record_len > len(raw) or raw[pos:pos + 1] == b"*":
            continue
        pos += 1
        row = {}
        for name, length in fields:
            row[name] = raw[pos:pos + length].decode(charset, "replace").strip()
            pos += length
        rows.append(row)
    return rows


def shp_count(raw):
    pos, n = 100, 0
    while pos + 8 <= len(raw):
        pos += 8 + struct.unpack_from(">i", raw, pos + 4)[0] * 2
        n += 1
    return n


def load_package(url):
    path = urlparse(url).path
    if not path.startswith("/storage/"):
        raise GtyError("文件地址不是本平台的存储地址：" + url)
    with LOCK:
        data = OBJECTS.get(path[len("/storage/"):])
    if data is None:
        raise GtyError("存储中没有该文件：" + url)
    return data


def import_package(body):
    rec = {"id": uuid.uuid4().hex, "bizId": body.get("bizId"), "fileName": body.get("fileName"),
           "filePath": body.get("filePath"), "updateType": body.get("updateType"), "time": now_ms(),
           "state": 4, "remark": "", "total": 0}
    try:
        if not rec["bizId"]:
            raise GtyError("缺少业务标识bizId")
        data = load_package(rec["filePath"] or "")
        if (body.get("hash") or "").lower() != hashlib.md5(data).hexdigest():
            raise GtyError("文件校验值不一致")
        try:
            z = zipfile.ZipFile(io.BytesIO(data))
        except zipfile.BadZipFile:
            raise GtyError("数据包不是有效的压缩文件")
        names = {n.lower(): n for n in z.namelist()}
        dbf = next((n for low, n in names.items() if low.endswith(".dbf")), None)
        shp = next((n for low, n in names.items() if low.endswith(".shp")), None)
        if not dbf or not shp:
            raise GtyError("数据包中缺少shp或dbf文件")
        cpg = names.get(dbf.lower()[:-4] + ".cpg")
        charset = z.read(cpg).decode("ascii", "replace").strip() if cpg else "gbk"
        try:
            rows = read_dbf(z.read(dbf), charset)
        except LookupError:
            rows = read_dbf(z.read(dbf), "gbk")
        if shp_count(z.read(shp)) != len(rows):
            raise GtyError("shp图形数与dbf记录数不一致")
        if not rows or not any(k.lower() == "f_bsm" for k in rows[0]):
            raise GtyError("数据包中没有图斑或缺少标识码字段f_bsm")
        with LOCK:
            for row in rows:
                bsm = next(v for k, v in row.items() if k.lower() == "f_bsm")
                if not bsm:
                    raise GtyError("存在标识码为空的图斑")
                plot = PLOTS.setdefault(bsm, {"medias": []})
                plot.update(bizId=rec["bizId"], importId=rec["id"], attributes=row)
        rec.update(state=3, total=len(rows), remark="导入成功")
    except GtyError as e:
        rec["remark"] = str(e)
    with LOCK:
        IMPORTS[rec["id"]] = rec
    return rec["id"]


def add_field_results(body):
    bsm = body.get("bsm")
    if not bsm:
        raise GtyError("缺少标识码bsm")
    added = []
    for m in body.get("medias") or []:
        name = os.path.basename(m.get("name") or "media.bin")
        path = "/files/%s/%s" % (uuid.uuid4().hex, quote(name))
        with LOCK:
            FILES[path] = base64.b64decode(m.get("content") or "")
        media = {k: m.get(k) for k in ("type", "typetype", "azimuth", "lat", "lon", "username", "metarecord")}
        media.update(serverpath=BASE + path, time=m.get("time") or now_ms(), name=name)
        added.append(media)
    with LOCK:
        PLOTS.setdefault(bsm, {"medias": [], "attributes": {}})["medias"].extend(added)
    return len(added)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("gty %s\n" % (fmt % args))

    def send(self, code, raw, ctype="application/json;charset=UTF-8"):
        if not isinstance(raw, bytes):
            raw = json.dumps(raw, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def ok(self, data):
        self.send(200, {"status": True, "msg": "成功", "data": data})

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def do_GET(self):
        self.route("GET", b"")

    def do_POST(self):
        self.route("POST", self.body())

    def do_PUT(self):
        self.route("PUT", self.body())

    def form(self, raw, q):
        params = {k: v[0] for k, v in q.items()}
        if raw:
            text = raw.decode("utf-8")
            try:
                params.update(json.loads(text))
            except ValueError:
                params.update({k: v[0] for k, v in parse_qs(text).items()})
        return params

    def check_token(self):
        token = self.headers.get("sysToken")
        with LOCK:
            expire = TOKENS.get(token)
        if expire is None or expire < now_ms():
            raise GtyError("token无效或已过期")

    def route(self, method, raw):
        u = urlparse(self.path)
        path, q = u.path, parse_qs(u.query)
        try:
            if path.startswith("/storage/"):
                oid = path[len("/storage/"):]
                with LOCK:
                    known = oid in OBJECTS
                    if known and method == "PUT":
                        if q.get("sig", [""])[0] != sign(path, 0):
                            return self.send(403, b"bad signature", "text/plain")
                        OBJECTS[oid] = raw
                        return self.send(200, b"", "text/plain")
                    data = OBJECTS.get(oid) if method == "GET" else None
                if data is None:
                    return self.send(404, b"not found", "text/plain")
                return self.send(200, data, "application/octet-stream")
            if path.startswith("/files/") and method == "GET":
                with LOCK:
                    data = FILES.get(path)
                if data is None:
                    return self.send(404, b"not found", "text/plain")
                if "signature" in q:
                    expires = int(q.get("expires", ["0"])[0])
                    if expires < now_ms() or q["signature"][0] != sign(path, expires):
                        return self.send(403, b"signature expired or invalid", "text/plain")
                return self.send(200, data, "application/octet-stream")
            p = self.form(raw, q)
            if method == "POST" and path == "/test/fieldcheck":
                return self.ok(add_field_results(p))
            if method == "POST" and path == "/mdc/v2/auth/tokenByKey":
                if self.headers.get("appKey") != APP_KEY or self.headers.get("appSecret") != APP_SECRET:
                    raise GtyError("appKey或appSecret错误")
                token, expire = uuid.uuid4().hex, now_ms() + TOKEN_LIFE_MS
                with LOCK:
                    TOKENS[token] = expire
                return self.ok({"accessToken": token, "expireTime": expire})
            if not path.startswith("/mdc/"):
                return self.send(404, {"status": False, "msg": "未知接口：" + path, "data": None})
            self.check_token()
            if method == "POST" and path == "/mdc/v2/storage/tempurl":
                oid = uuid.uuid4().hex
                with LOCK:
                    OBJECTS[oid] = None
                spath = "/storage/" + oid
                return self.ok({"writeUrl": BASE + spath + "?sig=" + sign(spath, 0), "readUrl": BASE + spath})
            if method == "POST" and path == "/mdc/v2/taskData/gty":
                return self.ok(import_package(p))
            if path == "/mdc/v2/taskData/import/log":
                with LOCK:
                    rec = IMPORTS.get(p.get("id"))
                if rec is None:
                    raise GtyError("导入记录不存在：" + str(p.get("id")))
                detail = "" if rec["state"] == 3 else rec["remark"]
                return self.ok({"id": rec["id"], "state": rec["state"], "remark": rec["remark"],
                                "result": {"detailError": detail, "total": rec["total"]}})
            if method == "POST" and path == "/mdc/v2/taskData/queryDataDetail2":
                with LOCK:
                    plot = PLOTS.get(p.get("bsm"))
                    plot = json.loads(json.dumps(plot)) if plot else None
                if plot is None:
                    raise GtyError("未找到标识码为" + str(p.get("bsm")) + "的图斑")
                plot.update(bsm=p.get("bsm"), queryBizId=p.get("bizId"))
                return self.ok(plot)
            if method == "POST" and path == "/mdc/v2/storage/signUrl":
                target = urlparse(p.get("url") or "")
                if not target.path.startswith("/files/") or target.path not in FILES:
                    raise GtyError("无法签名该地址：" + str(p.get("url")))
                expires = now_ms() + 3600 * 1000
                return self.ok("%s%s?expires=%d&signature=%s" % (BASE, target.path, expires, sign(target.path, expires)))
            if method == "POST" and path == "/mdc/yn/cloudquery/add":
                if not p.get("wkt"):
                    raise GtyError("缺少wkt")
                rid = uuid.uuid4().hex
                with LOCK:
                    QUERIES[rid] = p["wkt"]
                return self.ok(rid)
            if method == "POST" and path == "/mdc/yn/cloudquery/getResult":
                with LOCK:
                    wkt = QUERIES.get(p.get("requestId"))
                    plots = [{"bsm": b, "attributes": v.get("attributes"), "medias": len(v["medias"])}
                             for b, v in PLOTS.items()]
                if wkt is None:
                    raise GtyError("查询请求不存在")
                return self.ok(json.dumps({"requestId": p.get("requestId"), "wkt": wkt, "plots": plots},
                                          ensure_ascii=False))
            self.send(404, {"status": False, "msg": "未知接口：" + path, "data": None})
        except GtyError as e:
            self.send(200, {"status": False, "msg": str(e), "data": None})
        except Exception as e:
            self.send(500, {"status": False, "msg": "服务异常：" + str(e), "data": None})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("gty stand-in on 127.0.0.1:%d" % PORT, flush=True)
    server.serve_forever()
