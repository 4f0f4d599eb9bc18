#!/usr/bin/env python3
"""Stand-in for the app's PHP back end, for local runs (Python 3, standard library only).

Written from the app's callers (data/remote/ApiService.kt and its request/response classes). It
answers every *.php endpoint the app names (matched on the last path segment, so any base-URL
prefix works), keeps what is posted in SQLite under the data folder, saves uploads there and
serves them back under /files/<kind>/<name> with absolute URLs built from the Host header.
Password-reset codes go to this server's log (stand-in for mail). Admin calls need the
X-Admin-Token that admin_login.php returns. Binds 127.0.0.1 only.

    python3 stubs/server.py --port 8080 --data stubs/data --admin-user admin --admin-password secret [--api-key KEY]

With --api-key, every API call must send X-Api-Key: KEY (/files/ stays open: the app downloads
PDFs and images without it).
"""
import argparse
import datetime
import hashlib
import hmac
import json
import mimetypes
import os
import random
import re
import secrets
import sqlite3
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

SCHEMA = """
CREATE TABLE IF NOT EXISTS users(id INTEGER PRIMARY KEY AUTOINCREMENT, nom TEXT, prenom TEXT, email TEXT UNIQUE COLLATE NOCASE,
  id_neolife TEXT, pw TEXT, cree_le TEXT);
CREATE TABLE IF NOT EXISTS resets(email TEXT PRIMARY KEY COLLATE NOCASE, code TEXT, expires REAL);
CREATE TABLE IF NOT EXISTS products(code TEXT PRIMARY KEY, nom TEXT, variante TEXT, categorie TEXT, pv INTEGER,
  actif INTEGER DEFAULT 1, pos INTEGER);
CREATE TABLE IF NOT EXISTS orders(id INTEGER PRIMARY KEY AUTOINCREMENT, numero TEXT, pays TEXT, code_pays TEXT, distributeur_id TEXT,
  id_neolife TEXT, date_commande TEXT, nom TEXT, telephone TEXT, mode_paiement TEXT, reference_paiement TEXT,
  mode_reception TEXT, adresse TEXT, code_zone TEXT, total_montant REAL, statut TEXT, cree_le TEXT);
CREATE TABLE IF NOT EXISTS order_items(id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER, code_produit TEXT, nom_produit TEXT,
  pv_unite INTEGER, quantite INTEGER, prix_unitaire REAL);
CREATE TABLE IF NOT EXISTS inscriptions(id INTEGER PRIMARY KEY AUTOINCREMENT, numero TEXT, id_neolife TEXT, createur_id_neolife TEXT,
  nom TEXT, prenoms TEXT, kit TEXT, prix_kit REAL, pays1 TEXT, deja_inscrit INTEGER, data TEXT, cree_le TEXT);
CREATE TABLE IF NOT EXISTS events(id INTEGER PRIMARY KEY AUTOINCREMENT, id_neolife TEXT, event TEXT, detail TEXT, cree_le TEXT);
CREATE TABLE IF NOT EXISTS slides(id INTEGER PRIMARY KEY AUTOINCREMENT, titre TEXT, fichier TEXT, ordre INTEGER, cree_le TEXT);
CREATE TABLE IF NOT EXISTS documents(id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, pays TEXT, titre TEXT, description TEXT,
  fichier TEXT, cree_le TEXT);
CREATE TABLE IF NOT EXISTS announcements(id INTEGER PRIMARY KEY AUTOINCREMENT, titre TEXT, description TEXT, image TEXT,
  button_text TEXT, button_action TEXT, actif INTEGER DEFAULT 1, cree_le TEXT);
CREATE TABLE IF NOT EXISTS livres(id INTEGER PRIMARY KEY AUTOINCREMENT, titre TEXT, description TEXT, fichier_pdf TEXT,
  couverture TEXT, ordre INTEGER, cree_le TEXT);
CREATE TABLE IF NOT EXISTS notifications(id INTEGER PRIMARY KEY AUTOINCREMENT, titre TEXT, message TEXT, ts INTEGER, cree_le TEXT);
CREATE TABLE IF NOT EXISTS versions(id INTEGER PRIMARY KEY AUTOINCREMENT, version_code INTEGER, version_name TEXT, apk_url TEXT,
  min_version_code INTEGER, cree_le TEXT);
CREATE TABLE IF NOT EXISTS admin_tokens(token TEXT PRIMARY KEY);
"""

CATALOG = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "java", "com", "talvizo",
                       "data", "catalog", "ProductCatalog.kt")
KINDS = ("slides", "documents", "announcements", "livres")
RESET_TTL = 15 * 60
DL = "event LIKE 'download%'"  # a usage event that counts as a download (download_order_pdf ...)
IMAGES = (".jpg", ".png", ".gif", ".webp")
PDF = (".pdf",)


SIGNATURES = {b"%PDF": ".pdf", b"\xff\xd8\xff": ".jpg", b"\x89PNG": ".png", b"GIF8": ".gif"}


def sniff(data):
    """File type from its first bytes."""
    if data[:4] == b"RIFF" and data[8:12] == b"WEBP":
        return ".webp"
    return next((ext for sig, ext in SIGNATURES.items() if data.startswith(sig)), "")


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status, self.message = status, message


def now_str():
    return datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def log(msg):
    print(f"[{now_str()}] {msg}", file=sys.stderr, flush=True)


def hash_pw(pw, salt=None):
    salt = salt or secrets.token_hex(16)
    digest = hashlib.pbkdf2_hmac("sha256", pw.encode(), bytes.fromhex(salt), 100_000).hex()
    return f"pbkdf2_sha256${salt}${digest}"


def check_pw(pw, stored):
    try:
        _, salt, _ = stored.split("$")
    except (AttributeError, ValueError):
        return False
    return hmac.compare_digest(hash_pw(pw, salt), stored)


def s(d, key):
    """d[key] as a stripped string ("" when absent or null)."""
    v = d.get(key)
    return "" if v is None else str(v).strip()


def need(d, *keys):
    """The stripped values of keys; 400 naming the first one missing or blank."""
    for k in keys:
        if not s(d, k):
            raise ApiError(400, f"Champ obligatoire manquant : {k}")
    return {k: s(d, k) for k in keys}


def num(v, default=0, cast=int):
    """v as cast (int or float), default when unreadable."""
    try:
        return cast(float(v))
    except (TypeError, ValueError):
        return default


def parse_multipart(body, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype or "")
    if not m:
        raise ApiError(400, "Requête multipart invalide")
    fields, files = {}, {}
    for chunk in body.split(b"--" + m.group(1).encode())[1:]:
        if chunk.startswith(b"--"):
            break
        head, _, data = chunk[2:].partition(b"\r\n\r\n")
        if data.endswith(b"\r\n"):
            data = data[:-2]
        h = head.decode("utf-8", "replace")
        name = re.search(r';\s*name="([^"]*)"', h)
        fname = re.search(r';\s*filename="([^"]*)"', h)
        if not name:
            continue
        if fname is not None:
            files[name.group(1)] = (fname.group(1), data)
        else:
            fields[name.group(1)] = data.decode("utf-8", "replace")
    return fields, files


class Store:
    def __init__(self, folder):
        self.folder = os.path.abspath(folder)
        for k in KINDS:
            os.makedirs(os.path.join(self.folder, "files", k), exist_ok=True)
        self.db = sqlite3.connect(os.path.join(self.folder, "app.db"), check_same_thread=False)
        self.db.row_factory = sqlite3.Row
        self.db.executescript(SCHEMA)
        self.lock = threading.Lock()
        if not self.one("SELECT COUNT(*) n FROM products")["n"]:
            self.seed_products()

    def seed_products(self):
        """Seeds the product table from the app's own catalogue (ProductCatalog.kt), at first start."""
        try:
            with open(CATALOG, encoding="utf-8") as f:
                src = f.read()
        except OSError:
            log("ProductCatalog.kt introuvable : table products vide (l'app garde son catalogue embarqué)")
            return
        rows = re.findall(r'Product\(\s*"([^"]*)",\s*"([^"]*)",\s*"([^"]*)",\s*"([^"]*)",\s*(\d+)', src)
        for pos, (code, nom, var, cat, pv) in enumerate(rows):
            self.db.execute("INSERT OR IGNORE INTO products(code,nom,variante,categorie,pv,actif,pos) VALUES(?,?,?,?,?,1,?)",
                            (code, nom, var, cat, int(pv), pos))
        self.db.commit()
        log(f"{len(rows)} produits importés depuis ProductCatalog.kt")

    def q(self, sql, args=()):
        return [dict(r) for r in self.db.execute(sql, args).fetchall()]

    def one(self, sql, args=()):
        r = self.db.execute(sql, args).fetchone()
        return dict(r) if r else None

    def run(self, sql, args=()):
        cur = self.db.execute(sql, args)
        self.db.commit()
        return cur

    def save_file(self, kind, upload, allowed):
        """Saves an uploaded file after checking its content (not its name) is one of allowed."""
        fname, data = upload
        ext = sniff(data)
        if ext not in allowed:
            raise ApiError(400, f"Fichier refusé : {'PDF' if allowed == PDF else 'image JPEG, PNG, GIF ou WebP'} attendu")
        stem = re.sub(r"[^A-Za-z0-9_-]", "", os.path.splitext(os.path.basename(fname or ""))[0].replace(" ", "_"))[:60]
        name = f"{int(time.time())}_{secrets.token_hex(4)}_{stem or kind}{ext}"
        with open(os.path.join(self.folder, "files", kind, name), "wb") as f:
            f.write(data)
        return name

    def drop_file(self, kind, name):
        if name:
            try:
                os.remove(os.path.join(self.folder, "files", kind, os.path.basename(name)))
            except OSError:
                pass


class Api:
    """Endpoint handlers. Each takes the Request and returns the JSON object to send (status 200)."""

    def __init__(self, store, admin_user, admin_password):
        self.st, self.admin_user, self.admin_password = store, admin_user, admin_password

    # ── helpers ───────────────────────────────────────────────
    def _url(self, req, kind, name):
        return f"http://{req.host}/files/{kind}/{name}" if name else ""

    def _user_json(self, u):
        return {"id": u["id"], "nom": u["nom"], "prenom": u["prenom"], "email": u["email"],
                "id_neolife": u["id_neolife"], "is_admin": u["email"].lower() == self.admin_user.lower()}

    def _admin(self, req):
        token = req.headers.get("X-Admin-Token", "")
        if not token or not self.st.one("SELECT token FROM admin_tokens WHERE token=?", (token,)):
            raise ApiError(401, "Session administrateur invalide ou expirée. Reconnectez-vous.")

    # ── catalogue ─────────────────────────────────────────────
    def products(self, req):
        rows = self.st.q("SELECT code,nom,variante,categorie,pv,actif FROM products WHERE actif=1 ORDER BY pos, code")
        for r in rows:
            r["actif"] = bool(r["actif"])
        return {"success": True, "products": rows}

    # ── comptes ───────────────────────────────────────────────
    def register(self, req):
        d = req.json
        f = need(d, "nom", "prenom", "email", "id_neolife")
        pw = str(d.get("mot_de_passe") or "")
        if not pw:
            raise ApiError(400, "Champ obligatoire manquant : mot_de_passe")
        if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", f["email"]):
            raise ApiError(400, "Adresse email invalide")
        if self.st.one("SELECT id FROM users WHERE email=?", (f["email"],)):
            raise ApiError(409, "Un compte existe déjà avec cet email.")
        cur = self.st.run("INSERT INTO users(nom,prenom,email,id_neolife,pw,cree_le) VALUES(?,?,?,?,?,?)",
                          (f["nom"], f["prenom"], f["email"], f["id_neolife"], hash_pw(pw), now_str()))
        log(f"compte créé : {f['email']} (id {cur.lastrowid})")
        return {"success": True, "user": self._user_json(self.st.one("SELECT * FROM users WHERE id=?", (cur.lastrowid,)))}

    def login(self, req):
        d = req.json
        email = s(d, "email")
        pw = str(d.get("mot_de_passe") or "")
        if not email or not pw:
            raise ApiError(400, "Email et mot de passe requis")
        u = self.st.one("SELECT * FROM users WHERE email=?", (email,))
        if not u or not check_pw(pw, u["pw"]):
            raise ApiError(401, "Email ou mot de passe incorrect")
        return {"success": True, "user": self._user_json(u)}

    def request_password_reset(self, req):
        email = s(req.json, "email")
        if not email:
            raise ApiError(400, "Email requis")
        if not self.st.one("SELECT id FROM users WHERE email=?", (email,)):
            raise ApiError(404, "Aucun compte n'est associé à cet email.")
        code = f"{random.SystemRandom().randint(0, 999999):06d}"
        self.st.run("INSERT OR REPLACE INTO resets(email,code,expires) VALUES(?,?,?)", (email, code, time.time() + RESET_TTL))
        log(f"[mail] À : {email} — Code de réinitialisation du mot de passe : {code} (valable 15 minutes)")
        return {"success": True}

    def _check_code(self, d):
        email, code = s(d, "email"), s(d, "code")
        if not email or not code:
            raise ApiError(400, "Email et code requis")
        r = self.st.one("SELECT code, expires FROM resets WHERE email=?", (email,))
        if not r or not hmac.compare_digest(r["code"], code):
            raise ApiError(400, "Code invalide.")
        if r["expires"] < time.time():
            raise ApiError(400, "Code expiré. Demandez un nouveau code.")
        return email

    def verify_reset_code(self, req):
        self._check_code(req.json)
        return {"success": True}

    def reset_password(self, req):
        email = self._check_code(req.json)
        pw = str(req.json.get("mot_de_passe") or "")
        if not pw:
            raise ApiError(400, "Nouveau mot de passe requis")
        self.st.run("UPDATE users SET pw=? WHERE email=?", (hash_pw(pw), email))
        self.st.run("DELETE FROM resets WHERE email=?", (email,))
        log(f"mot de passe réinitialisé : {email}")
        return {"success": True}

    # ── commandes / inscriptions / stats ──────────────────────
    def orders(self, req):
        d = req.json
        f = need(d, "nom", "id_neolife")
        items = d.get("items")
        if not isinstance(items, list) or not items:
            raise ApiError(400, "La commande ne contient aucun article")
        lines = [(s(i, "code_produit"), s(i, "nom_produit"), num(i.get("pv_unite")),
                  num(i.get("quantite")), num(i.get("prix_unitaire"), 0.0, float)) for i in items]
        if any(q <= 0 for _, _, _, q, _ in lines):
            raise ApiError(400, "Quantité invalide")
        total = round(sum(q * p for _, _, _, q, p in lines), 2)
        created = now_str()
        cur = self.st.run(
            "INSERT INTO orders(pays,code_pays,distributeur_id,id_neolife,date_commande,nom,telephone,mode_paiement,"
            "reference_paiement,mode_reception,adresse,code_zone,total_montant,statut,cree_le) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            (s(d, "pays"), s(d, "code_pays"), s(d, "distributeur_id"), f["id_neolife"],
             s(d, "date_commande") or created[:10], f["nom"], s(d, "telephone"),
             s(d, "mode_paiement"), d.get("reference_paiement"),
             s(d, "mode_reception"), d.get("adresse"), d.get("code_zone"), total, "En attente", created))
        oid = cur.lastrowid
        numero = f"CMD-{created[:10].replace('-', '')}-{oid:05d}"
        self.st.run("UPDATE orders SET numero=? WHERE id=?", (numero, oid))
        for line in lines:
            self.st.run("INSERT INTO order_items(order_id,code_produit,nom_produit,pv_unite,quantite,prix_unitaire) "
                        "VALUES(?,?,?,?,?,?)", (oid,) + line)
        log(f"commande {numero} : {len(lines)} article(s), total {total}")
        return {"success": True, "order_id": oid, "numero": numero}

    def get_orders(self, req):
        idn = req.arg("id_neolife", required=True)
        rows = self.st.q("SELECT numero,date_commande,nom,mode_paiement,id_neolife,pays,total_montant,statut FROM orders "
                         "WHERE id_neolife=? ORDER BY id DESC LIMIT ?", (idn, num(req.arg("limit"), 20)))
        return {"success": True, "orders": rows}

    def inscription(self, req):
        d = req.json
        f = need(d, "nom", "prenoms", "email", "kit")
        created = now_str()
        cur = self.st.run(
            "INSERT INTO inscriptions(id_neolife,createur_id_neolife,nom,prenoms,kit,prix_kit,pays1,deja_inscrit,data,cree_le)"
            " VALUES(?,?,?,?,?,?,?,?,?,?)",
            (d.get("id_neolife"), d.get("createur_id_neolife"), f["nom"], f["prenoms"],
             f["kit"], num(d.get("prix_kit"), 0.0, float), s(d, "premier_pays"),
             1 if d.get("deja_inscrit") in (True, 1, "1", "true") else 0, json.dumps(d, ensure_ascii=False), created))
        iid = cur.lastrowid
        numero = f"INS-{created[:10].replace('-', '')}-{iid:05d}"
        self.st.run("UPDATE inscriptions SET numero=? WHERE id=?", (numero, iid))
        log(f"inscription {numero} : {f['prenoms']} {f['nom']}")
        return {"success": True, "inscription_id": iid, "numero": numero}

    def get_inscriptions(self, req):
        idn = req.arg("id_neolife", required=True)
        rows = self.st.q("SELECT numero,cree_le,nom,prenoms,kit,prix_kit,pays1,deja_inscrit FROM inscriptions "
                         "WHERE id_neolife=? ORDER BY id DESC LIMIT ?", (idn, num(req.arg("limit"), 20)))
        return {"success": True, "inscriptions": rows}

    def stats(self, req):
        idn = req.arg("id_neolife", required=True)
        c = self.st.one("SELECT COUNT(*) n FROM orders WHERE id_neolife=?", (idn,))["n"]
        i = self.st.one("SELECT COUNT(*) n FROM inscriptions WHERE id_neolife=?", (idn,))["n"]
        return {"success": True, "commandes": c, "inscriptions": i}

    def track(self, req):
        d = req.json
        f = need(d, "id_neolife", "event")
        self.st.run("INSERT INTO events(id_neolife,event,detail,cree_le) VALUES(?,?,?,?)",
                    (f["id_neolife"], f["event"], d.get("detail"), now_str()))
        return {"success": True}

    # ── contenus publics ──────────────────────────────────────
    def slides(self, req):
        rows = self.st.q("SELECT id,titre,fichier,ordre FROM slides ORDER BY ordre, id")
        return {"success": True, "slides": [dict(r, url=self._url(req, "slides", r["fichier"])) for r in rows]}

    def get_announcements(self, req):
        out = [{"id": r["id"], "titre": r["titre"], "description": r["description"],
                "image_url": self._url(req, "announcements", r["image"]), "button_text": r["button_text"],
                "button_action": r["button_action"], "actif": r["actif"], "cree_le": r["cree_le"]}
               for r in self.st.q("SELECT * FROM announcements WHERE actif=1 ORDER BY id DESC")]
        return {"success": True, "announcements": out}

    def documents(self, req):
        t = req.arg("type")
        rows = self.st.q("SELECT * FROM documents WHERE (?='' OR type=?) ORDER BY pays, id DESC", (t, t))
        for r in rows:
            r["pays"] = r["pays"] or None
            r["url"] = self._url(req, "documents", r["fichier"])
        return {"success": True, "documents": rows}

    def get_livres(self, req):
        out = [{"id": r["id"], "titre": r["titre"], "description": r["description"], "fichier_pdf": r["fichier_pdf"],
                "couverture": r["couverture"] or "", "url_pdf": self._url(req, "livres", r["fichier_pdf"]),
                "url_couverture": self._url(req, "livres", r["couverture"]), "cree_le": r["cree_le"]}
               for r in self.st.q("SELECT * FROM livres ORDER BY ordre, id")]
        return {"success": True, "livres": out}

    def notifications(self, req):
        since, since_date = num(req.arg("since")), num(req.arg("since_date"))
        rows = self.st.q("SELECT id,titre,message,cree_le FROM notifications WHERE id>? AND ts>=? ORDER BY id",
                         (since, since_date))
        return {"success": True, "notifications": rows}

    def check_update(self, req):
        r = self.st.one("SELECT * FROM versions ORDER BY version_code DESC, id DESC LIMIT 1")
        if not r:
            return {"success": True, "update": None}
        return {"success": True, "update": {k: r[k] for k in ("version_code", "version_name", "min_version_code", "apk_url")}}

    # ── admin ─────────────────────────────────────────────────
    def admin_login(self, req):
        d = req.json
        email = s(d, "email")
        pw = str(d.get("mot_de_passe") or "")
        ok_user = hmac.compare_digest(email.lower().encode(), self.admin_user.lower().encode())
        if not (ok_user & hmac.compare_digest(pw.encode(), self.admin_password.encode())):
            raise ApiError(401, "Identifiants administrateur incorrects")
        token = secrets.token_hex(24)
        self.st.run("INSERT INTO admin_tokens(token) VALUES(?)", (token,))
        log(f"connexion admin : {email}")
        return {"success": True, "token": token}

    def admin_stats(self, req):
        self._admin(req)
        one = lambda sql, a=(): self.st.one(sql, a)["n"]
        month = now_str()[:7]
        since = (datetime.date.today() - datetime.timedelta(days=29)).isoformat()
        by_day = [{"label": r["d"], "count": r["n"], "date": r["d"]} for r in self.st.q(
            f"SELECT substr(cree_le,1,10) d, COUNT(*) n FROM events WHERE {DL} AND cree_le>=? GROUP BY d ORDER BY d", (since,))]
        by_doc = [{"label": r["l"], "count": r["n"]} for r in self.st.q(
            f"SELECT COALESCE(NULLIF(detail,''), event) l, COUNT(*) n FROM events WHERE {DL} GROUP BY l ORDER BY n DESC LIMIT 10")]
        feats = [{"label": r["event"], "count": r["n"]} for r in self.st.q(
            "SELECT event, COUNT(*) n FROM events GROUP BY event ORDER BY n DESC, event LIMIT 10")]
        tops = []
        for r in self.st.q(f"SELECT id_neolife, COUNT(*) n, SUM({DL}) dn FROM events GROUP BY id_neolife ORDER BY n DESC LIMIT 10"):
            u = self.st.one("SELECT prenom, nom FROM users WHERE id_neolife=? ORDER BY id LIMIT 1", (r["id_neolife"],))
            tops.append({"user_id": r["id_neolife"], "name": f"{u['prenom']} {u['nom']}" if u else r["id_neolife"],
                         "events": r["n"], "downloads": r["dn"] or 0})
        return {"success": True, "stats": {
            "total_downloads": one(f"SELECT COUNT(*) n FROM events WHERE {DL}"),
            "total_orders": one("SELECT COUNT(*) n FROM orders"),
            "total_inscriptions": one("SELECT COUNT(*) n FROM inscriptions"),
            "total_users": one("SELECT COUNT(*) n FROM users"),
            "orders_this_month": one("SELECT COUNT(*) n FROM orders WHERE substr(cree_le,1,7)=?", (month,)),
            "inscriptions_this_month": one("SELECT COUNT(*) n FROM inscriptions WHERE substr(cree_le,1,7)=?", (month,)),
            "downloads_by_day": by_day, "downloads_by_document": by_doc, "top_features": feats, "top_users": tops}}

    def _admin_user_json(self, u):
        ev = self.st.one(f"SELECT COUNT(*) n, SUM({DL}) dn, MAX(cree_le) last FROM events WHERE id_neolife=?", (u["id_neolife"],))
        return {"user_id": u["id_neolife"], "name": f"{u['prenom']} {u['nom']}", "email": u["email"],
                "events": ev["n"], "downloads": ev["dn"] or 0, "last_seen": ev["last"] or ""}

    def admin_users(self, req):
        self._admin(req)
        return {"success": True, "users": [self._admin_user_json(u) for u in self.st.q("SELECT * FROM users ORDER BY id DESC")]}

    def admin_user_events(self, req):
        self._admin(req)
        key = req.arg("user_id", required=True)
        u = self.st.one("SELECT * FROM users WHERE id_neolife=? ORDER BY id LIMIT 1", (key,))
        events = self.st.q("SELECT event,detail,cree_le FROM events WHERE id_neolife=? ORDER BY id DESC LIMIT 500", (key,))
        if not u and not events:
            raise ApiError(404, "Utilisateur introuvable")
        return {"success": True, "user": self._admin_user_json(u) if u else None, "events": events}

    def admin_upload_slide(self, req):
        self._admin(req)
        up = req.file("fichier", "image", "slide")
        name = self.st.save_file("slides", up, IMAGES)
        cur = self.st.run("INSERT INTO slides(titre,fichier,ordre,cree_le) VALUES(?,?,?,?)",
                          (req.form.get("titre", "").strip(), name, num(req.form.get("ordre")), now_str()))
        return {"success": True, "id": cur.lastrowid}

    def admin_upload_document(self, req):
        self._admin(req)
        t = need(req.form, "type")["type"]
        pays = req.form.get("pays", "").strip()
        if t == "prix" and not pays:
            raise ApiError(400, "Le pays est obligatoire pour une liste de prix")
        up = req.file("fichier", "document", "pdf")
        name = self.st.save_file("documents", up, PDF)
        # One document per (type, pays): the new upload replaces the previous one.
        for old in self.st.q("SELECT id,fichier FROM documents WHERE type=? AND COALESCE(pays,'')=?", (t, pays)):
            self.st.drop_file("documents", old["fichier"])
            self.st.run("DELETE FROM documents WHERE id=?", (old["id"],))
        titre = req.form.get("titre", "").strip() or os.path.splitext(os.path.basename(up[0] or t))[0]
        cur = self.st.run("INSERT INTO documents(type,pays,titre,description,fichier,cree_le) VALUES(?,?,?,?,?,?)",
                          (t, pays or None, titre, req.form.get("description", ""), name, now_str()))
        return {"success": True, "id": cur.lastrowid}

    def admin_upload_announcement(self, req):
        self._admin(req)
        f = req.form
        titre = need(f, "titre")["titre"]
        aid = num(f.get("id"))
        up = req.file("image", "fichier", kind=IMAGES, required=False)
        image = self.st.save_file("announcements", up, IMAGES) if up else None
        vals = (titre, f.get("description", "").strip(), f.get("button_text", "").strip() or "En savoir plus",
                f.get("button_action", "").strip())
        if aid > 0:
            old = self.st.one("SELECT image FROM announcements WHERE id=?", (aid,))
            if not old:
                raise ApiError(404, "Annonce introuvable")
            if image:
                self.st.drop_file("announcements", old["image"])
            self.st.run("UPDATE announcements SET titre=?,description=?,button_text=?,button_action=?,image=? WHERE id=?",
                        vals + (image or old["image"], aid))
            return {"success": True, "id": aid}
        cur = self.st.run("INSERT INTO announcements(titre,description,button_text,button_action,image,actif,cree_le) "
                          "VALUES(?,?,?,?,?,1,?)", vals + (image, now_str()))
        return {"success": True, "id": cur.lastrowid}

    def admin_upload_livre(self, req):
        self._admin(req)
        titre = need(req.form, "titre")["titre"]
        pdf = req.file("fichier", "pdf", "livre", kind=PDF)
        cover = req.file("couverture", "cover", "image", kind=IMAGES, required=False)
        name = self.st.save_file("livres", pdf, PDF)
        cname = self.st.save_file("livres", cover, IMAGES) if cover else ""
        ordre = self.st.one("SELECT COALESCE(MAX(ordre),0)+1 n FROM livres")["n"]
        cur = self.st.run("INSERT INTO livres(titre,description,fichier_pdf,couverture,ordre,cree_le) VALUES(?,?,?,?,?,?)",
                          (titre, req.form.get("description", "").strip(), name, cname, ordre, now_str()))
        return {"success": True, "id": cur.lastrowid}

    def admin_send_notification(self, req):
        self._admin(req)
        f = need(req.json, "titre", "message")
        cur = self.st.run("INSERT INTO notifications(titre,message,ts,cree_le) VALUES(?,?,?,?)",
                          (f["titre"], f["message"], int(time.time()), now_str()))
        return {"success": True, "id": cur.lastrowid}

    def admin_add_version(self, req):
        self._admin(req)
        d = req.json
        code = num(d.get("version_code"))
        name = s(d, "version_name")
        apk = s(d, "apk_url")
        if code <= 0 or not name or not apk:
            raise ApiError(400, "version_code (> 0), version_name et apk_url sont obligatoires")
        latest = self.st.one("SELECT MAX(version_code) n FROM versions")["n"] or 0
        if code < latest:
            raise ApiError(409, f"Une version plus récente ({latest}) est déjà publiée")
        minc = min(num(d.get("min_version_code")), code)
        cur = self.st.run("INSERT INTO versions(version_code,version_name,apk_url,min_version_code,cree_le) VALUES(?,?,?,?,?)",
                          (code, name, apk, minc, now_str()))
        log(f"version publiée : {name} ({code}), minimum {minc}")
        return {"success": True, "id": cur.lastrowid}

    def _delete(self, req, table, kind, cols, label):
        self._admin(req)
        rid = num(req.json.get("id"))
        row = self.st.one(f"SELECT {cols} FROM {table} WHERE id=?", (rid,))
        if not row:
            raise ApiError(404, f"{label} introuvable")
        for v in row.values():
            self.st.drop_file(kind, v)
        self.st.run(f"DELETE FROM {table} WHERE id=?", (rid,))
        return {"success": True}

    def admin_delete_slide(self, req):
        return self._delete(req, "slides", "slides", "fichier", "Slide")

    def admin_delete_document(self, req):
        return self._delete(req, "documents", "documents", "fichier", "Document")

    def admin_delete_announcement(self, req):
        return self._delete(req, "announcements", "announcements", "image", "Annonce")

    def admin_delete_livre(self, req):
        return self._delete(req, "livres", "livres", "fichier_pdf, couverture", "Livre")

    def admin_move_livre(self, req):
        self._admin(req)
        rid = num(req.json.get("id"))
        direction = s(req.json, "direction").lower()
        if direction not in ("up", "down", "haut", "bas"):
            raise ApiError(400, "direction doit valoir up ou down")
        rows = self.st.q("SELECT id FROM livres ORDER BY ordre, id")
        ids = [r["id"] for r in rows]
        if rid not in ids:
            raise ApiError(404, "Livre introuvable")
        i = ids.index(rid)
        j = i - 1 if direction in ("up", "haut") else i + 1
        if 0 <= j < len(ids):
            ids[i], ids[j] = ids[j], ids[i]
            for pos, lid in enumerate(ids, 1):
                self.st.run("UPDATE livres SET ordre=? WHERE id=?", (pos, lid))
        return {"success": True}


class Request:
    def __init__(self, handler, body):
        self.headers = handler.headers
        self.host = handler.headers.get("Host") or f"127.0.0.1:{handler.server.server_port}"
        self.query = {k: v[-1] for k, v in parse_qs(urlparse(handler.path).query).items()}
        self.json, self.form, self.files = {}, {}, {}
        ctype = handler.headers.get("Content-Type", "")
        if body and ctype.startswith("multipart/"):
            self.form, self.files = parse_multipart(body, ctype)
        elif body:
            try:
                self.json = json.loads(body.decode("utf-8"))
            except ValueError:
                raise ApiError(400, "Corps JSON invalide")
            if not isinstance(self.json, dict):
                raise ApiError(400, "Corps JSON invalide")

    def arg(self, name, required=False):
        v = self.query.get(name, "").strip()
        if required and not v:
            raise ApiError(400, f"Paramètre obligatoire manquant : {name}")
        return v

    def file(self, *names, kind=None, required=True):
        """The file part under one of names, else the first file part whose content is of kind."""
        for n in names:
            if n in self.files:
                return self.files[n]
        for fname, data in self.files.values():
            if kind is None or sniff(data) in kind:
                return fname, data
        if required:
            raise ApiError(400, f"Fichier manquant : {names[0]}")
        return None


class Handler(BaseHTTPRequestHandler):
    server_version = "LocalBackend/1.0"
    api = None
    api_key = ""

    def send_json(self, status, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def serve_file(self, kind, name):
        path = os.path.join(self.api.st.folder, "files", kind, os.path.basename(name))
        if not os.path.isfile(path):
            return self.send_json(404, {"success": False, "error": "Fichier introuvable"})
        with open(path, "rb") as f:
            data = f.read()
        self.send_response(200)
        self.send_header("Content-Type", mimetypes.guess_type(path)[0] or "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def handle_any(self):
        path = unquote(urlparse(self.path).path)
        m = re.search(r"/files/(" + "|".join(KINDS) + r")/([^/]+)$", path)
        if m and self.command in ("GET", "HEAD"):
            return self.serve_file(m.group(1), m.group(2))
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        if self.api_key and not hmac.compare_digest(self.headers.get("X-Api-Key", "").encode(), self.api_key.encode()):
            return self.send_json(401, {"success": False, "error": "Clé d'API manquante ou invalide"})
        m = re.search(r"/([a-z_]+)\.php$", path)
        # Every public method of Api is an endpoint; helpers start with "_".
        fn = getattr(self.api, m.group(1), None) if m and not m.group(1).startswith("_") else None
        if fn is None:
            return self.send_json(404, {"success": False, "error": f"Service introuvable : {path}"})
        try:
            req = Request(self, body)
            with self.api.st.lock:
                out = fn(req)
            self.send_json(200, out)
        except ApiError as e:
            self.send_json(e.status, {"success": False, "error": e.message})
        except Exception as e:  # noqa: BLE001 - any fault becomes a JSON 500 the app can read
            log(f"erreur interne sur {path} : {e!r}")
            self.send_json(500, {"success": False, "error": "Erreur interne du serveur"})

    do_GET = do_POST = do_HEAD = handle_any

    def log_message(self, fmt, *args):
        log(f"{self.address_string()} {fmt % args}")


def main():
    p = argparse.ArgumentParser(description="Local stand-in for the app's PHP back end")
    p.add_argument("--port", type=int, default=8080)
    p.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data"),
                   help="folder for the SQLite database and uploaded files")
    p.add_argument("--admin-user", default="admin", help="admin login (the email field of admin_login.php)")
    p.add_argument("--admin-password", required=True)
    p.add_argument("--api-key", default="", help="when set, every API call must send X-Api-Key with this value")
    a = p.parse_args()
    Handler.api = Api(Store(a.data), a.admin_user, a.admin_password)
    Handler.api_key = a.api_key
    srv = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    log(f"back end local sur http://127.0.0.1:{a.port}/ (données : {Handler.api.st.folder})")
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
