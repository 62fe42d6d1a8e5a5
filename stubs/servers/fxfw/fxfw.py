#!/usr/bin/python3
"""Stand-in for the outside analysis service ("图审引擎", project.fxfw.url and project.fxfw.url.calculate)
and for the document converter (project.fxfw.url.document), as GeoserverUtil calls them.

Start: /usr/bin/python3 stubs/servers/fxfw/fxfw.py   (listens on 127.0.0.1:18020; FXFW_PORT overrides the port)
Geometry by shapely and pyproj (Debian's python3-shapely, python3-pyproj, which load in /usr/bin/python3). It reads
the land-use layer tdlyxz.geojson beside it (lon/lat, CGCS2000, properties DLBM, DLMC) and, per request through psql,
the program's occupied ranges from the PostgreSQL database FXFW_DB on 127.0.0.1 (a database name or conninfo, user
postgres; default zbph); tasks are kept in memory.

Every JSON answer has the envelope {"StatusCode": 200|4xx|500, "Message": ..., "Results": ...}.
What it computes from what it is sent (blocks are {dk_id, wkt, wkid, attributes}; wkt may also be GeoJSON):
- areas: on the ellipsoid of the block's coordinate system (wkid) for lon/lat coordinates, plane areas for
  projected ones; square metres;
- POST /rest/dtsp/{service}/rule: a rule task, finished at once. Rules (ruleItem.type 2 = blocking):
  TXYX every block is a valid polygon; FWNX blocks lie inside the project range (the blocks whose
  attributes say xmdklx=xmq), when one is sent; TBCD blocks (other than the range) do not overlap.
  Task status 200, or 500 when no block could be read. Also the land-class area analysis (service DLGROUP).
- GET /rest/task/findTaskById?taskId, /rest/dtsp/result/rule/task/findResult?id (true when every blocking
  rule passed), /rest/dtsp/result/rule/{service}/findDetail?id[&type][&status], /rest/task/findSubTasks?taskId,
  /rest/dtsp/result/findResultByTaskId?id[&serviceId], /rest/dtsp/findByName?name.
- POST /rest/yzfx/{service}: service REPEAT_SERVICE reports the occupied ranges (tb_zbph_zgck_zyfw) that the
  blocks overlap ({DK_ID, F_XMID, F_DKBH}); any other service (land use, e.g. qdl) answers {DK_ID, DLBM, DLMC,
  YZMJ, KCXS}: a block's land class from its attributes (dlbm, dlmc) with its area, or else one row per class of
  the land-use layer it intersects with the intersected area; deduction rate from attributes.kcxs.
  /rest/yzfx/{s}/StatByResult sums YZMJ of analysisResult rows grouped by the statType field.
- POST /rest/tools/splitByRatio: cuts each block at a north-south line so that the western part has
  attributes.ratio (0..1) of its area, or attributes.area square metres; answers {DK_ID, WKT, MJ, WKT_REMAIN, MJ_REMAIN}.
- POST /rest/tools/{other}: ellipsoid area per block {DK_ID, DK_MJ} (terranArea).
- POST /convert/docxToPdf (multipart part docxFile): converts with LibreOffice (soffice --headless) and
  answers the PDF bytes.
"""
import json
import os
import re
import shutil
import subprocess
import sys
import tempfile
import threading
import time
import uuid
from email.parser import BytesParser
from email.policy import default as email_policy
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

from pyproj import CRS, Transformer
from pyproj.exceptions import CRSError
from shapely import wkt
from shapely.errors import ShapelyError
from shapely.geometry import GeometryCollection, MultiPolygon, box, shape
from shapely.geometry.polygon import orient
from shapely.ops import transform, unary_union
from shapely.validation import explain_validity, make_valid

PORT = int(os.environ.get("FXFW_PORT", "18020"))
REPEAT_SERVICE = "GDZBPH_CK_REPEAT"   # project.fxfw.service.blockVerifyZgck
DLGROUP = "GDZBPH_DLMJ_GROUP"         # project.fxfw.service.dlGroup
DB = os.environ.get("FXFW_DB", "zbph")
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "tdlyxz.geojson"), encoding="utf-8") as f:
    LAND_USE = [(shape(x["geometry"]), x["properties"]) for x in json.load(f)["features"]]

TASKS = {}
LOCK = threading.Lock()

# ---------------------------------------------------------------- geometry (shapely, pyproj)
def parse_geometry(text):
    """WKT (optional SRID=..; prefix) or GeoJSON (geometry, Feature or FeatureCollection) -> a (multi)polygon."""
    if text is None:
        raise ValueError("图形为空")
    text = text.strip()
    if text.startswith("{"):
        g = json.loads(text)
        items = g["features"] if g.get("type") == "FeatureCollection" else [g]
        g = GeometryCollection([shape(f["geometry"] if f.get("type") == "Feature" else f) for f in items])
    else:
        g = wkt.loads(text.split(";", 1)[1] if text.upper().startswith("SRID=") else text)
    polys = pieces(g)
    if any(p.geom_type != "Polygon" for p in polys):
        raise ValueError("不是面状图形：" + g.geom_type)
    return polys[0] if len(polys) == 1 else MultiPolygon(polys)


def pieces(g):
    return [q for p in getattr(g, "geoms", [g]) for q in getattr(p, "geoms", [p]) if not q.is_empty]


def is_geographic(g, wkid):
    if wkid not in (None, ""):
        return CRS.from_user_input(int(wkid)).is_geographic
    x0, y0, x1, y1 = g.bounds if not g.is_empty else (0, 0, 0, 0)
    return -180 <= x0 and x1 <= 180 and -90 <= y0 and y1 <= 90


def area(g, geographic, wkid=None):
    """Square metres: on the ellipsoid of the coordinate system for lon/lat, in the plane for projected ones."""
    if not geographic:
        return g.area
    geod = CRS.from_user_input(int(wkid or 4490)).get_geod()
    return sum(geod.geometry_area_perimeter(orient(p))[0] for p in pieces(g) if p.geom_type == "Polygon")


def lonlat(b):
    """The block in lon/lat (CGCS2000), made valid, to be laid over the layers."""
    g = b["geom"]
    if not b["geographic"]:
        g = transform(Transformer.from_crs(int(b["wkid"]), 4490, always_xy=True).transform, g)
    return make_valid(g)


def overlap(a, b):
    return a.intersects(b) and not a.touches(b)


def multi_wkt(g):
    return MultiPolygon([p for p in pieces(g) if p.geom_type == "Polygon"]).wkt


def used_plots():
    """The program's occupied ranges (tb_zbph_zgck_zyfw, lon/lat) in the database FXFW_DB: [(xmid, dkbh, geometry)]."""
    r = subprocess.run(["psql", "-h", "127.0.0.1", "-U", "postgres", "-d", DB, "-XAt", "-F", "\t", "-c",
                        "select f_xmid, f_dkbh, st_astext(f_shape) from tb_zbph_zgck_zyfw where f_shape is not null"],
                       capture_output=True, text=True)
    if r.returncode:
        raise RuntimeError("读取已用地块图层失败：" + r.stderr.strip())
    return [(x, d, wkt.loads(w)) for x, d, w in (line.split("\t") for line in r.stdout.splitlines())]


# ---------------------------------------------------------------- blocks and tasks
def attr(attrs, *names):
    if not isinstance(attrs, dict):
        return None
    low = {str(k).lower(): v for k, v in attrs.items()}
    for n in names:
        if low.get(n) not in (None, ""):
            return low[n]
    return None


def read_blocks(blocks):
    out = []
    for i, b in enumerate(blocks or []):
        item = {"dk_id": b.get("dk_id", b.get("DK_ID", str(i + 1))), "attributes": b.get("attributes") or {},
                "wkid": b.get("wkid"), "geom": None, "error": None, "area": None}
        try:
            g = parse_geometry(b.get("wkt", b.get("WKT")))
            geo = is_geographic(g, item["wkid"])
            item.update(geom=g, geographic=geo, area=area(g, geo, item["wkid"]))
        except (ValueError, KeyError, TypeError, ShapelyError, CRSError) as e:
            item["error"] = "图形无法解析：" + str(e)
        out.append(item)
    return out


def rule_rows(blocks):
    rows = []

    def row(b, code, name, ok, msg):
        rows.append({"id": uuid.uuid4().hex, "dk_id": b["dk_id"], "mj": b["area"],
                     "ruleItem": {"code": code, "name": name, "type": 2},
                     "ruleInfo": {"result": ok, "msg": msg}})

    good = [b for b in blocks if b["geom"] is not None]
    for b in blocks:
        g = b["geom"]
        problem = b["error"] or ("图形为空" if g.is_empty else None if g.is_valid else "图形无效：" + explain_validity(g))
        b["valid"] = problem is None
        row(b, "TXYX", "图形有效性检查", problem is None, problem or "通过")
    ranges = [b for b in good if b["valid"] and attr(b["attributes"], "xmdklx") == "xmq"]
    parts = [b for b in good if b["valid"] and attr(b["attributes"], "xmdklx") != "xmq"]
    container = unary_union([b["geom"] for b in ranges])
    for b in parts:
        if ranges:
            ok = b["geom"].covered_by(container)
            row(b, "FWNX", "图斑位于项目范围内检查", ok, "通过" if ok else "图斑超出项目范围")
        hits = [o["dk_id"] for o in parts if o is not b and overlap(b["geom"], o["geom"])]
        row(b, "TBCD", "图斑重叠检查", not hits, "通过" if not hits else "与图斑" + "、".join(map(str, hits)) + "重叠")
    return rows


def dl_rows(blocks):
    """Per block its land class (attributes dlbm, dlmc) and area; a block without one is laid over the land-use
    layer: one row per land class it intersects, with the intersected area."""
    rows = []
    for b in blocks:
        if b["geom"] is None:
            continue
        kcxs = attr(b["attributes"], "kcxs")
        kcxs = float(kcxs) if kcxs is not None else 0.0
        if attr(b["attributes"], "dlbm") is not None:
            rows.append({"DK_ID": b["dk_id"], "DLBM": attr(b["attributes"], "dlbm"),
                         "DLMC": attr(b["attributes"], "dlmc") or "", "YZMJ": round(b["area"], 4), "KCXS": kcxs})
            continue
        g = lonlat(b)
        for land, props in LAND_USE:
            mj = area(g.intersection(land), True)
            if mj > 0:
                rows.append({"DK_ID": b["dk_id"], "DLBM": props["DLBM"], "DLMC": props["DLMC"], "YZMJ": round(mj, 4),
                             "KCXS": kcxs})
    return rows


def create_task(service, body):
    blocks = read_blocks(body.get("Blocks"))
    rows = rule_rows(blocks)
    unreadable = [b for b in blocks if b["geom"] is None]
    failed = not blocks or len(unreadable) == len(blocks)
    msg = "没有地块" if not blocks else "；".join(str(b["dk_id"]) + b["error"] for b in unreadable)
    task = {
        "id": uuid.uuid4().hex, "service": service, "analysisId": body.get("AnalysisID"),
        "areaType": body.get("areaType"), "filter": body.get("filter"), "created": int(time.time() * 1000),
        "status": 500 if failed else 200, "rows": rows, "dl": dl_rows(blocks),
        "passed": not failed and all(r["ruleInfo"]["result"] for r in rows if r["ruleItem"]["type"] == 2),
    }
    task["subTasks"] = [
        {"id": task["id"] + "-1", "serviceName": service, "status": task["status"], "msg": msg or "完成"},
        {"id": task["id"] + "-2", "serviceName": DLGROUP, "status": task["status"], "msg": msg or "完成"},
    ]
    with LOCK:
        TASKS[task["id"]] = task
    return task


def task_of(q, key):
    tid = (q.get(key) or [""])[0]
    with LOCK:
        task = TASKS.get(tid)
    if task is None:
        raise LookupError("任务不存在：" + tid)
    return task


def analysis_results(task):
    return [
        {"serviceId": task["service"], "serviceName": task["service"], "status": 1,
         "result": json.dumps({"Results": task["rows"], "passed": task["passed"]}, ensure_ascii=False)},
        {"serviceId": DLGROUP, "serviceName": DLGROUP, "status": 1,
         "result": json.dumps({"Results": task["dl"]}, ensure_ascii=False)},
    ]


def chart_data(service):
    fields = ["DK_ID", "DLBM", "DLMC", "YZMJ", "KCXS"] if service == DLGROUP else ["dk_id", "ruleItem.name", "ruleInfo.result", "ruleInfo.msg"]
    return json.dumps({"type": "table", "fields": fields}, ensure_ascii=False)


def yzfx(service, body):
    blocks = read_blocks(body.get("Blocks"))
    bad = [b for b in blocks if b["geom"] is None]
    if bad:
        raise ValueError("；".join(str(b["dk_id"]) + b["error"] for b in bad))
    if service == REPEAT_SERVICE:
        plots = used_plots()
        return [{"DK_ID": b["dk_id"], "F_XMID": xmid, "F_DKBH": dkbh}
                for b in blocks for g in [lonlat(b)] for xmid, dkbh, used in plots if overlap(g, used)]
    return dl_rows(blocks)


def stat(body):
    rows = body.get("analysisResult") or []
    if isinstance(rows, str):
        rows = json.loads(rows)
    key = body.get("statType") or "DLBM"
    out = {}
    for r in rows:
        k = str(r.get(key, ""))
        out[k] = round(out.get(k, 0.0) + float(r.get("YZMJ") or 0), 4)
    return out


def split(body):
    res = []
    for b in read_blocks(body.get("Blocks")):
        if b["geom"] is None:
            raise ValueError(str(b["dk_id"]) + b["error"])
        total = b["area"]
        ratio = attr(b["attributes"], "ratio")
        target = float(ratio) * total if ratio is not None else float(attr(b["attributes"], "area", "mj") or total)
        g, geo, wkid = b["geom"], b["geographic"], b["wkid"]
        if target >= total:
            west, east = g, MultiPolygon([])
        else:
            x0, y0, x1, y1 = g.bounds
            lo, hi = x0, x1
            for _ in range(60):
                mid = (lo + hi) / 2
                if area(g.intersection(box(x0, y0, mid, y1)), geo, wkid) < target:
                    lo = mid
                else:
                    hi = mid
            west, east = g.intersection(box(x0, y0, hi, y1)), g.intersection(box(hi, y0, x1, y1))
        res.append({"DK_ID": b["dk_id"], "WKT": multi_wkt(west), "MJ": round(area(west, geo, wkid), 4),
                    "WKT_REMAIN": None if east.is_empty else multi_wkt(east), "MJ_REMAIN": round(area(east, geo, wkid), 4)})
    return res


# ---------------------------------------------------------------- document conversion
def docx_to_pdf(content_type, body):
    msg = BytesParser(policy=email_policy).parsebytes(
        b"Content-Type: " + content_type.encode() + b"\r\nMIME-Version: 1.0\r\n\r\n" + body)
    part = next((p for p in msg.iter_parts() if p.get_param("name", header="content-disposition") == "docxFile"), None)
    if part is None:
        raise ValueError("缺少docxFile")
    work = tempfile.mkdtemp(prefix="fxfw-doc-")
    try:
        name = os.path.basename(part.get_filename() or "document.docx")
        src = os.path.join(work, name)
        with open(src, "wb") as f:
            f.write(part.get_payload(decode=True))
        profile = "file://" + os.path.join(work, "profile")
        subprocess.run([shutil.which("soffice") or "soffice", "-env:UserInstallation=" + profile, "--headless",
                        "--convert-to", "pdf", "--outdir", work, src],
                       check=True, timeout=180, stdout=subprocess.DEVNULL, stderr=subprocess.PIPE)
        with open(os.path.splitext(src)[0] + ".pdf", "rb") as f:
            return f.read()
    finally:
        shutil.rmtree(work, ignore_errors=True)


# ---------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("fxfw %s\n" % (fmt % args))

    def send(self, code, data, ctype="application/json;charset=UTF-8"):
        raw = data if isinstance(data, bytes) else json.dumps(data, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def ok(self, results, **extra):
        self.send(200, dict({"StatusCode": 200, "Message": "ok", "Results": results}, **extra))

    def body(self):
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def do_GET(self):
        self.route("GET", b"")

    def do_POST(self):
        self.route("POST", self.body())

    def route(self, method, raw):
        u = urlparse(self.path)
        path, q = u.path.rstrip("/"), parse_qs(u.query)
        try:
            if method == "POST" and path == "/convert/docxToPdf":
                return self.send(200, docx_to_pdf(self.headers.get("Content-Type", ""), raw), "application/pdf")
            data = {}
            if raw:
                try:
                    data = json.loads(raw.decode("utf-8"))
                except ValueError:
                    data = {k: v[0] for k, v in parse_qs(raw.decode("utf-8")).items()}
            m = re.fullmatch(r"/rest/dtsp/([^/]+)/rule", path)
            if method == "POST" and m:
                task = create_task(m.group(1), data)
                return self.ok({"UniqueTaskID": task["id"]}, UniqueTaskID=task["id"])
            if path == "/rest/task/findTaskById":
                t = task_of(q, "taskId")
                return self.ok({"id": t["id"], "status": t["status"], "serviceName": t["service"], "progress": 100})
            if path == "/rest/dtsp/result/rule/task/findResult":
                return self.ok(task_of(q, "id")["passed"])
            m = re.fullmatch(r"/rest/dtsp/result/rule/([^/]+)/findDetail", path)
            if m:
                rows = task_of(q, "id")["rows"]
                typ, status = (q.get("type") or [""])[0], (q.get("status") or [""])[0]
                if typ:
                    rows = [r for r in rows if str(r["ruleItem"]["type"]) == typ]
                if status:
                    rows = [r for r in rows if r["ruleInfo"]["result"] == (status.lower() == "true")]
                return self.ok(rows)
            if path == "/rest/task/findSubTasks":
                return self.ok(task_of(q, "taskId")["subTasks"])
            if path == "/rest/dtsp/result/findResultByTaskId":
                res = analysis_results(task_of(q, "id"))
                sid = (q.get("serviceId") or [""])[0]
                return self.ok([r for r in res if not sid or r["serviceId"] == sid])
            if path == "/rest/dtsp/findByName":
                name = (q.get("name") or [""])[0]
                services = [{"serviceId": s, "serviceName": s, "chartData": chart_data(s)} for s in (name, DLGROUP)]
                return self.ok([{"name": name, "services": services}])
            m = re.fullmatch(r"/rest/yzfx/([^/]+)/StatByResult", path)
            if method == "POST" and m:
                return self.ok(stat(data))
            m = re.fullmatch(r"/rest/yzfx/([^/]+)", path)
            if method == "POST" and m:
                return self.ok(yzfx(m.group(1), data), AnalysisID=data.get("AnalysisID"))
            if method == "POST" and path == "/rest/tools/splitByRatio":
                return self.ok(split(data))
            m = re.fullmatch(r"/rest/tools/([^/]+)", path)
            if method == "POST" and m and m.group(1) != "kjcc":
                out = []
                for b in read_blocks(data.get("Blocks")):
                    if b["geom"] is None:
                        raise ValueError(str(b["dk_id"]) + b["error"])
                    out.append({"DK_ID": b["dk_id"], "DK_MJ": round(b["area"], 4)})
                return self.ok(out)
            self.send(404, {"StatusCode": 404, "Message": "未知接口：" + method + " " + path})
        except LookupError as e:
            self.send(200, {"StatusCode": 404, "Message": str(e)})
        except subprocess.CalledProcessError as e:
            self.send(500, {"StatusCode": 500, "Message": "转换失败：" + (e.stderr or b"").decode("utf-8", "replace")})
        except Exception as e:  # the caller reads Message
            self.send(200, {"StatusCode": 500, "Message": str(e)})


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    print("fxfw stand-in on 127.0.0.1:%d" % PORT, flush=True)
    server.serve_forever()
