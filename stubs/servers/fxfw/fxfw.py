#!/usr/bin/env python3
"""Stand-in for the outside analysis service ("图审引擎", project.fxfw.url and project.fxfw.url.calculate)
and for the document converter (project.fxfw.url.document), as GeoserverUtil calls them.

Start: python3 stubs/servers/fxfw/fxfw.py   (listens on 127.0.0.1:18020; FXFW_PORT overrides the port)
Python 3 standard library only; everything is kept in memory.

Every JSON answer has the envelope {"StatusCode": 200|4xx|500, "Message": ..., "Results": ...}.
What it computes from what it is sent (blocks are {dk_id, wkt, wkid, attributes}; wkt may also be GeoJSON):
- areas: on the CGCS2000 ellipsoid (equal-area cylindrical mapping, then the shoelace sum) for lon/lat
  coordinates, plane areas for projected ones; square metres;
- POST /rest/dtsp/{service}/rule: a rule task, finished at once. Rules (ruleItem.type 2 = blocking):
  TXYX every block is a valid polygon; FWNX blocks lie inside the project range (the blocks whose
  attributes say xmdklx=xmq), when one is sent; TBCD blocks (other than the range) do not overlap.
  Task status 200, or 500 when no block could be read. Also the land-class area analysis (service DLGROUP).
- GET /rest/task/findTaskById?taskId, /rest/dtsp/result/rule/task/findResult?id (true when every blocking
  rule passed), /rest/dtsp/result/rule/{service}/findDetail?id[&type][&status], /rest/task/findSubTasks?taskId,
  /rest/dtsp/result/findResultByTaskId?id[&serviceId], /rest/dtsp/findByName?name.
- POST /rest/yzfx/{service}: service REPEAT_SERVICE reports the known plots that the blocks overlap
  ({DK_ID, F_XMID, F_DKBH}); any other service answers per block {DK_ID, DLBM, DLMC, YZMJ, KCXS}, land
  class and deduction rate taken from the block's attributes (dlbm, dlmc, kcxs). /rest/yzfx/{s}/StatByResult
  sums YZMJ of analysisResult rows grouped by the statType field.
  Known plots (the engine's layer of plots already in use): POST /rest/layer/add {"Blocks": [{wkt,
  attributes {xmid, dkbh}}]} adds them, POST /rest/layer/remove {"xmid": ...} drops a project's plots.
- POST /rest/tools/splitByRatio: cuts each block at a north-south line so that the western part has
  attributes.ratio (0..1) of its area, or attributes.area square metres; answers {DK_ID, WKT, MJ, WKT_REMAIN, MJ_REMAIN}.
- POST /rest/tools/{other}: ellipsoid area per block {DK_ID, DK_MJ} (terranArea).
- POST /convert/docxToPdf (multipart part docxFile): converts with LibreOffice (soffice --headless) and
  answers the PDF bytes.
"""
import json
import math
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

PORT = int(os.environ.get("FXFW_PORT", "18020"))
REPEAT_SERVICE = "GDZBPH_CK_REPEAT"   # project.fxfw.service.blockVerifyZgck
DLGROUP = "GDZBPH_DLMJ_GROUP"         # project.fxfw.service.dlGroup
GEOGRAPHIC_WKIDS = {"4490", "4326", "4610", "4214"}

TASKS = {}
KNOWN_PLOTS = {}
LOCK = threading.Lock()

# ---------------------------------------------------------------- geometry
A = 6378137.0
FL = 1 / 298.257222101
E2 = FL * (2 - FL)
E = math.sqrt(E2)


def parse_geometry(text):
    """WKT (POLYGON/MULTIPOLYGON, optional SRID=..; prefix, Z/M dropped) or GeoJSON -> list of polygons,
    each a list of rings of (x, y)."""
    if text is None:
        raise ValueError("图形为空")
    text = text.strip()
    if text.startswith("{"):
        return geojson_polygons(json.loads(text))
    if text.upper().startswith("SRID="):
        text = text.split(";", 1)[1]
    m = re.match(r"\s*([A-Za-z]+)\s*(?:ZM|Z|M)?\s*(.*)$", text, re.S)
    if not m:
        raise ValueError("无法识别的WKT")
    kind, rest = m.group(1).upper(), m.group(2).strip()
    if rest.upper() == "EMPTY":
        return []
    tree = nested(rest)
    if kind == "POLYGON":
        return [tree]
    if kind == "MULTIPOLYGON":
        return tree
    raise ValueError("不是面状图形：" + kind)


def nested(s):
    tokens = re.findall(r"\(|\)|,|[^\s(),]+", s)
    pos = 0

    def node():
        nonlocal pos
        if tokens[pos] != "(":
            raise ValueError("WKT括号不匹配")
        pos += 1
        items = []
        while True:
            if tokens[pos] == "(":
                items.append(node())
            else:
                coord = []
                while tokens[pos] not in (",", ")"):
                    coord.append(float(tokens[pos]))
                    pos += 1
                if len(coord) < 2:
                    raise ValueError("坐标不完整")
                items.append((coord[0], coord[1]))
            t = tokens[pos]
            pos += 1
            if t == ")":
                return items

    try:
        return node()
    except IndexError:
        raise ValueError("WKT不完整")


def geojson_polygons(g):
    t = g.get("type")
    if t == "Feature":
        return geojson_polygons(g["geometry"])
    if t == "FeatureCollection":
        return [p for f in g["features"] for p in geojson_polygons(f)]
    if t == "GeometryCollection":
        return [p for x in g["geometries"] for p in geojson_polygons(x)]
    if t == "Polygon":
        return [[[tuple(c[:2]) for c in ring] for ring in g["coordinates"]]]
    if t == "MultiPolygon":
        return [[[tuple(c[:2]) for c in ring] for ring in poly] for poly in g["coordinates"]]
    raise ValueError("不是面状图形：" + str(t))


def to_wkt(polys):
    def ring(r):
        return "(" + ", ".join("%r %r" % (x, y) for x, y in r) + ")"
    return "MULTIPOLYGON (" + ", ".join("(" + ", ".join(ring(r) for r in p) + ")" for p in polys) + ")"


def is_geographic(polys, wkid):
    if wkid not in (None, ""):
        return str(wkid) in GEOGRAPHIC_WKIDS
    return all(abs(x) <= 180 and abs(y) <= 90 for p in polys for r in p for x, y in r)


def shoelace(pts):
    s = 0.0
    for i in range(len(pts) - 1):
        s += pts[i][0] * pts[i + 1][1] - pts[i + 1][0] * pts[i][1]
    return s / 2


def authalic(x, y):
    """Equal-area cylindrical mapping of the ellipsoid (Snyder): areas are kept, in square metres."""
    s = math.sin(math.radians(y))
    q = (1 - E2) * (s / (1 - E2 * s * s) - math.log((1 - E * s) / (1 + E * s)) / (2 * E))
    return A * math.radians(x), A * q / 2


def ring_area(ring, geographic):
    pts = [authalic(x, y) for x, y in ring] if geographic else list(ring)
    if pts and pts[0] != pts[-1]:
        pts.append(pts[0])
    return abs(shoelace(pts))


def area(polys, geographic):
    return sum(max(0.0, ring_area(p[0], geographic) - sum(ring_area(h, geographic) for h in p[1:]))
               for p in polys if p)


def orient(a, b, c):
    v = (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0])
    return 0 if abs(v) < 1e-18 else (1 if v > 0 else -1)


def on_segment(a, b, p):
    return (orient(a, b, p) == 0 and min(a[0], b[0]) <= p[0] <= max(a[0], b[0])
            and min(a[1], b[1]) <= p[1] <= max(a[1], b[1]))


def crosses(a, b, c, d):
    """True when the segments cross at a point inside both (a proper crossing)."""
    o1, o2, o3, o4 = orient(a, b, c), orient(a, b, d), orient(c, d, a), orient(c, d, b)
    return o1 * o2 < 0 and o3 * o4 < 0


def touches(a, b, c, d):
    return crosses(a, b, c, d) or on_segment(a, b, c) or on_segment(a, b, d) or on_segment(c, d, a) or on_segment(c, d, b)


def edges(ring):
    return [(ring[i], ring[i + 1]) for i in range(len(ring) - 1)]


def in_ring(p, ring):
    """1 inside, 0 on the boundary, -1 outside."""
    inside = False
    for a, b in edges(ring):
        if on_segment(a, b, p):
            return 0
        if (a[1] > p[1]) != (b[1] > p[1]) and p[0] < a[0] + (p[1] - a[1]) * (b[0] - a[0]) / (b[1] - a[1]):
            inside = not inside
    return 1 if inside else -1


def in_polygon(p, poly):
    s = in_ring(p, poly[0])
    if s <= 0:
        return s
    for h in poly[1:]:
        t = in_ring(p, h)
        if t >= 0:
            return -t
    return 1


def ring_problem(ring):
    if len(ring) < 4 or ring[0] != ring[-1]:
        return "环未封闭或点数不足"
    pts = [p for k, p in enumerate(ring) if k == 0 or p != ring[k - 1]]
    es = edges(pts)
    n = len(es)
    if n < 3:
        return "环点数不足"
    for i in range(n):
        a, b = es[i]
        c = es[(i + 1) % n][1]
        if orient(a, b, c) == 0 and (b[0] - a[0]) * (c[0] - b[0]) + (b[1] - a[1]) * (c[1] - b[1]) < 0:
            return "存在折返的边"
        for j in range(i + 2, n):
            if i == 0 and j == n - 1:
                continue
            if touches(a, b, es[j][0], es[j][1]):
                return "图形自相交"
    return None


def polygon_problem(polys, geographic):
    if not polys:
        return "图形为空"
    for p in polys:
        for r in p:
            msg = ring_problem(r)
            if msg:
                return msg
        for h in p[1:]:
            if any(in_ring(pt, p[0]) < 0 for pt in h):
                return "内环不在外环内"
            for a, b in edges(h):
                if any(crosses(a, b, c, d) for c, d in edges(p[0])):
                    return "内环与外环相交"
        if ring_area(p[0], geographic) <= 0:
            return "面积为零"
    return None


def interior_point(poly):
    ring = poly[0]
    for k in range(2, len(ring) - 2):
        p = ((ring[0][0] + ring[k][0]) / 2, (ring[0][1] + ring[k][1]) / 2)
        if in_polygon(p, poly) == 1:
            return p
    for (a, b), (c, d) in zip(edges(ring), edges(ring)[1:]):
        p = ((a[0] + b[0] + d[0]) / 3, (a[1] + b[1] + d[1]) / 3)
        if in_polygon(p, poly) == 1:
            return p
    return None


def bbox(polys):
    xs = [x for p in polys for r in p for x, _ in r]
    ys = [y for p in polys for r in p for _, y in r]
    return min(xs), min(ys), max(xs), max(ys)


def polygons_overlap(p, q):
    for r1 in p:
        for a, b in edges(r1):
            for r2 in q:
                if any(crosses(a, b, c, d) for c, d in edges(r2)):
                    return True
    if any(in_polygon(pt, q) == 1 for pt in p[0]) or any(in_polygon(pt, p) == 1 for pt in q[0]):
        return True
    ip = interior_point(p)
    return ip is not None and in_polygon(ip, q) == 1


def overlap(g1, g2):
    b1, b2 = bbox(g1), bbox(g2)
    if b1[2] < b2[0] or b2[2] < b1[0] or b1[3] < b2[1] or b2[3] < b1[1]:
        return False
    return any(polygons_overlap(p, q) for p in g1 for q in g2)


def within(g, container):
    """Every vertex inside or on the container and no edge crossing its boundary."""
    for p in g:
        for r in p:
            if any(max(in_polygon(pt, c) for c in container) < 0 for pt in r):
                return False
            for a, b in edges(r):
                for c in container:
                    for cr in c:
                        if any(crosses(a, b, x, y) for x, y in edges(cr)):
                            return False
    return True


def clip_west(polys, cut):
    """The part of the polygons with x <= cut (Sutherland-Hodgman against a half-plane, ring by ring)."""
    out = []
    for p in polys:
        rings = []
        for r in p:
            res = []
            for a, b in edges(r):
                ina, inb = a[0] <= cut, b[0] <= cut
                if ina:
                    res.append(a)
                if ina != inb:
                    t = (cut - a[0]) / (b[0] - a[0])
                    res.append((cut, a[1] + t * (b[1] - a[1])))
            if len(res) >= 3:
                rings.append(res + [res[0]])
            elif not rings:
                break
        if rings and len(rings[0]) >= 4:
            out.append(rings)
    return out


def mirror(polys):
    return [[[(-x, y) for x, y in r] for r in p] for p in polys]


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
                "wkid": b.get("wkid"), "polys": None, "error": None, "area": None}
        try:
            polys = parse_geometry(b.get("wkt", b.get("WKT")))
            geo = is_geographic(polys, item["wkid"]) if polys else True
            item.update(polys=polys, geographic=geo, area=area(polys, geo))
        except (ValueError, KeyError, TypeError, json.JSONDecodeError) as e:
            item["error"] = "图形无法解析：" + str(e)
        out.append(item)
    return out


def learn(blocks):
    """Adds blocks carrying attributes xmid and dkbh to the known plots; answers how many were added."""
    n = 0
    with LOCK:
        for b in blocks:
            xmid = attr(b["attributes"], "xmid", "f_xmid")
            dkbh = attr(b["attributes"], "dkbh", "f_dkbh")
            if b["polys"] and xmid is not None and dkbh is not None:
                KNOWN_PLOTS[(str(xmid), str(dkbh))] = b["polys"]
                n += 1
    return n


def rule_rows(blocks):
    rows = []

    def row(b, code, name, ok, msg):
        rows.append({"id": uuid.uuid4().hex, "dk_id": b["dk_id"], "mj": b["area"],
                     "ruleItem": {"code": code, "name": name, "type": 2},
                     "ruleInfo": {"result": ok, "msg": msg}})

    good = [b for b in blocks if b["polys"] is not None]
    for b in blocks:
        problem = b["error"] or polygon_problem(b["polys"], b["geographic"])
        b["valid"] = problem is None
        row(b, "TXYX", "图形有效性检查", problem is None, problem or "通过")
    ranges = [b for b in good if b["valid"] and attr(b["attributes"], "xmdklx") == "xmq"]
    parts = [b for b in good if b["valid"] and attr(b["attributes"], "xmdklx") != "xmq"]
    container = [p for b in ranges for p in b["polys"]]
    for b in parts:
        if container:
            ok = within(b["polys"], container)
            row(b, "FWNX", "图斑位于项目范围内检查", ok, "通过" if ok else "图斑超出项目范围")
        hits = [o["dk_id"] for o in parts if o is not b and overlap(b["polys"], o["polys"])]
        row(b, "TBCD", "图斑重叠检查", not hits, "通过" if not hits else "与图斑" + "、".join(map(str, hits)) + "重叠")
    return rows


def dl_rows(blocks):
    rows = []
    for b in blocks:
        if b["polys"] is None:
            continue
        kcxs = attr(b["attributes"], "kcxs")
        rows.append({"DK_ID": b["dk_id"], "DLBM": attr(b["attributes"], "dlbm") or "",
                     "DLMC": attr(b["attributes"], "dlmc") or "", "YZMJ": round(b["area"], 4),
                     "KCXS": float(kcxs) if kcxs is not None else 0.0})
    return rows


def create_task(service, body):
    blocks = read_blocks(body.get("Blocks"))
    rows = rule_rows(blocks)
    unreadable = [b for b in blocks if b["polys"] is None]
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
    bad = [b for b in blocks if b["polys"] is None]
    if bad:
        raise ValueError("；".join(str(b["dk_id"]) + b["error"] for b in bad))
    if service == REPEAT_SERVICE:
        with LOCK:
            plots = list(KNOWN_PLOTS.items())
        return [{"DK_ID": b["dk_id"], "F_XMID": xmid, "F_DKBH": dkbh}
                for b in blocks for (xmid, dkbh), polys in plots if overlap(b["polys"], polys)]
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
        if b["polys"] is None:
            raise ValueError(str(b["dk_id"]) + b["error"])
        total = b["area"]
        ratio = attr(b["attributes"], "ratio")
        target = float(ratio) * total if ratio is not None else float(attr(b["attributes"], "area", "mj") or total)
        polys, geo = b["polys"], b["geographic"]
        if target >= total:
            west, east = polys, []
        else:
            lo, hi = bbox(polys)[0], bbox(polys)[2]
            for _ in range(60):
                mid = (lo + hi) / 2
                if area(clip_west(polys, mid), geo) < target:
                    lo = mid
                else:
                    hi = mid
            west = clip_west(polys, hi)
            east = mirror(clip_west(mirror(polys), -hi))
        res.append({"DK_ID": b["dk_id"], "WKT": to_wkt(west), "MJ": round(area(west, geo), 4),
                    "WKT_REMAIN": to_wkt(east) if east else None, "MJ_REMAIN": round(area(east, geo), 4)})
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
            if method == "POST" and path == "/rest/layer/add":
                return self.ok(learn(read_blocks(data.get("Blocks"))))
            if method == "POST" and path == "/rest/layer/remove":
                with LOCK:
                    gone = [k for k in KNOWN_PLOTS if k[0] == str(data.get("xmid"))]
                    for k in gone:
                        del KNOWN_PLOTS[k]
                return self.ok(len(gone))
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
                    if b["polys"] is None:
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
