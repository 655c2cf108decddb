#!/usr/bin/env python3
"""Stand-in fieldwork server for the FieldworkManagement app (a development stub, not the real service).

It serves, under /fm/, the REST calls, answer and attachment files, map pages and upgrade package
the app uses, working from the data in fieldwork_data.json (dates there are relative to the start).
Logins, status changes and internal comments are kept in memory while it runs.
Start: python3 stubs/fieldwork_server.py --port 8080 [--data FILE]   (listens on 127.0.0.1 only)
Python 3 standard library only.
"""
import argparse
import base64
import gzip
import io
import json
import mimetypes
import os
import re
import struct
import sys
import threading
import traceback
import uuid
import wave
import zipfile
import zlib
import xml.etree.ElementTree as ET
from datetime import datetime, timedelta, timezone
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

# JSON keys of FM_OperationData_Header, and the <Subject> attributes the app's Subjects loader reads
HEADER_KEYS = """SubjectID SurveyID SurveyName SurveyorName UserID LocationStoreID LocationID LocationName LocationNum
    SubmitTime UploadTime Status RoundID RoundName VisitStart VisitEnd ScenarioID ScenarioName ExtRefNum Test QAScore Score
    Latitude Longitude UserUnique Name SubSubjStoreID SubjStoreID SubjectData ExtUserID ClientData OrigUTCMins Attachments
    AttachmentsFullyUploaded FreeScenarioName Version ChildSubejctCount RunningIndex SID SurveyDeviceIndex DeviceIndex TaskID
    FilteredOut ReviewTime TimeStamp SurveyVersion DeviceID ClientSTGVersion ReviewerUserID ReviewerUserName ClientDuration
    DeviceIMEI QualityControlFlag QualityControlComment LastModifiedUserID LastModifiedTime SyncKey SupervisorState
    SupervisorComment SurveyLatestVersion BatteryLevel DeviceModel AttemptsPerCompletedInterview AdherenceToMethodology
    CustomData1 CustomData2 CustomData3 CustomData4 CustomData5 CustomData6 CustomDataInt1 CustomDataInt2 CustomDataInt3
    CustomDataInt4 CustomDataInt5 CustomDataInt6 CustomDataPII1 CustomDataPII2 CustomDataPII3 CustomDataPIIInt1
    CustomDataPIIInt2 CustomDataPIIInt3 InterviewStopComment FollowupSurveyID HasSilentRecordingAudio
    FlaggedByClockChangedComment FlaggedByRuntimeScriptErrorComment QualityControlFlagNew FlaggedByScriptComment
    FlaggedByReviewComment FlaggedByFakeGPSComment FlaggedByShortOpenEndedAnswerComment FlaggedByStraightLiningComment
    TrackedAnswerCodeNum TrackedAnswerCodePercent SimID WasManuallyCompletedOnClient WasEditedOnClient VersionChange FakeGPS
    WasStoppedWithoutSave WasUploadedByOtherSurveyor WasModifiedOnClient ClockChangedMidRun""".split()
SUBJECT_ATTRS = """SurveyID Status SurveyVersion Name LocationName LocationIsPII Latitude Longitude VisitStart VisitEnd
    SubmitTime UploadTime TimeStamp ClientDuration OrigUTCMins SID DeviceIndex SurveyDeviceIndex DeviceID ClientSTGVersion
    ExtRefNum DeviceIMEI SubjectData FreeScenarioName FilteredOut TaskID RoundID WasManuallyCompletedOnClient
    WasEditedOnClient WasModifiedOnClient WasStoppedWithoutSave WasUploadedByOtherSurveyor VersionChange FakeGPS
    ClockChangedMidRun ReviewerComment SurveyorComment QualityControlFlag QualityControlFlagNew QualityControlComment
    FlaggedByScriptComment FlaggedByReviewComment FlaggedByFakeGPSComment FlaggedByShortOpenEndedAnswerComment
    FlaggedByStraightLiningComment FlaggedByRuntimeScriptErrorComment FlaggedByClockChangedComment
    FlaggedByQuestionTakingTooLongComment FlaggedByGPSTimeDifferenceDateComment FlaggedByGPSTimeDifferenceStaleComment
    FlaggedByGPSAccuracyComment""".split()
DATE_KEYS = ("VisitStart", "VisitEnd", "SubmitTime", "UploadTime", "TimeStamp", "LastModifiedTime", "ReviewTime")
DATE_TYPES = {"upload": "UploadTime", "submit": "SubmitTime", "visitstart": "VisitStart", "visitend": "VisitEnd",
              "lastmodified": "LastModifiedTime"}
FLAG_DATA_REMOVED, FLAG_SILENT_RECORDING = 1, 2  # eResultAttachmentFlags
STATUS_CANCELED, STATUS_EXPIRED, STATUS_LAST = 2, 3, 24  # eSubjectStatus codes
MODE_TEST = 1  # eProjectSurveyMode
COLORS = ("#d62728", "#1f77b4", "#2ca02c", "#ff7f0e", "#9467bd", "#8c564b")


class HttpError(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def parse_date(text):
    """ISO-8601 with Z or an offset (a '+' turned into a space by form decoding is put back); no zone means UTC."""
    text = text.strip()
    if " " in text[10:]:
        text = text[:10] + text[10:].replace(" ", "+")
    d = datetime.fromisoformat(text)
    return d.replace(tzinfo=timezone.utc) if d.tzinfo is None else d.astimezone(timezone.utc)


def iso(d):
    return d.strftime("%Y-%m-%dT%H:%M:%SZ")


def num(v):
    return "%.10g" % v


def xml_value(v):
    return ("true" if v else "false") if isinstance(v, bool) else num(v) if isinstance(v, float) else str(v)


def xml_text(root):
    return ET.tostring(root, encoding="unicode")


def version_tuple(text):
    return tuple(int(p) for p in re.findall(r"\d+", str(text)))


def choice(v):
    """The single decimal of a choice or numeric answer, None for text, GPS and missing answers."""
    return v if isinstance(v, (int, float)) and not isinstance(v, bool) else None


def make_png(name):
    """A small striped picture whose colour comes from the file name."""
    c = zlib.crc32(name.encode())
    rgb, light = bytes((c & 255, c >> 8 & 255, c >> 16 & 255)), bytes((230, 230, 230))
    w, h = 64, 48
    raw = b"".join(b"\x00" + (rgb if (y // 8) % 2 else light) * w for y in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def make_silence():
    """Two seconds of silent 8 kHz 8-bit mono audio."""
    buf = io.BytesIO()
    with wave.open(buf, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(8000)
        w.writeframes(b"\x80" * 16000)
    return buf.getvalue()


def make_package(version, start):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("README.txt", "Stand-in package for FieldworkManagement %s, made by the fieldwork stub at %s.\n"
                   % (version, iso(start)))
    return buf.getvalue()


class Store:
    """The data file, resolved at start, plus what the requests change."""

    def __init__(self, data, start):
        self.start, self.lock, self.sessions = start, threading.Lock(), set()
        self.versions = data["ClientVersions"]
        self.orgs = {o["OrgName"].lower(): o for o in data["Organizations"]}
        self.users = {u["UserName"].lower(): u for u in data["Users"]}
        self.by_id = {u["UserID"]: u for u in data["Users"]}
        self.groups = {g["GroupID"]: g for g in data["Groups"]}
        self.customers = {c["CustomerID"]: c for c in data["Customers"]}
        self.projects = {p["ProjectID"]: p for p in data["Projects"]}
        self.surveys = {s["SurveyID"].lower(): s for s in data["Surveys"]}
        self.subjects, self.files = {}, {}
        for s in data["Surveys"]:
            if isinstance(s["Definition"], str):
                s["Definition"] = self.surveys[s["Definition"].lower()]["Definition"]
            s["TimeCreated"], s["TimeModified"] = self.when(s["TimeCreated"]), self.when(s["TimeModified"])
            for rec in s["Interviews"]:
                rec["Survey"], rec["UserID"] = s, self.users[rec.pop("User")]["UserID"]
                for k in DATE_KEYS:
                    if k in rec:
                        rec[k] = self.when(rec[k])
                rec.setdefault("TimeStamp", rec["VisitStart"])
                if "VisitEnd" in rec:
                    rec.setdefault("SubmitTime", rec["VisitEnd"])
                rec.setdefault("LastModifiedTime", rec["UploadTime"])
                for a in rec.get("Attachments", []):
                    a["Created"] = self.when(a["Created"])
                    if not a.get("Flags", 0) & FLAG_DATA_REMOVED:
                        self.files[a["File"]] = make_png(a["File"]) if a["File"].endswith(".png") else make_silence()
                self.subjects[rec["SubjectID"]] = rec
        # running numbers: per device (one per surveyor), per surveyor and survey, per survey
        counters = {}
        for r in sorted(self.subjects.values(), key=lambda r: r["VisitStart"]):
            for key, field in ((r["UserID"], "DeviceIndex"), ((r["UserID"], id(r["Survey"])), "SurveyDeviceIndex"),
                               (id(r["Survey"]), "RunningIndex")):
                counters[key] = r[field] = counters.get(key, 0) + 1
        self.fixes = []
        for t in data["GpsTracks"]:
            first, step = self.when(t["Start"]), self.when("+" + t["Every"]) - start
            for i, (lat, lon) in enumerate(t["Points"]):
                self.fixes.append({"Time": first + i * step, "UserID": self.users[t["User"]]["UserID"],
                                   "ProjectID": t["ProjectID"], "Lat": lat, "Lon": lon})
        self.fixes.sort(key=lambda f: f["Time"])
        self.package = make_package(self.versions["Newest"], start)

    def when(self, text):
        """"-3d2h30m" style offsets from the start, or an ISO date."""
        m = re.fullmatch(r"([+-])(?:(\d+)d)?(?:(\d+)h)?(?:(\d+)m)?", text)
        if m and any(m.groups()[1:]):
            delta = timedelta(days=int(m[2] or 0), hours=int(m[3] or 0), minutes=int(m[4] or 0))
            return self.start - delta if m[1] == "-" else self.start + delta
        return parse_date(text)

    # --- who may see what ---
    def login(self, body, host):
        user = self.users.get(str(body.get("UserName", "")).lower())
        if (not user or user["Password"] != body.get("Password")
                or user["OrgName"].lower() != str(body.get("OrgName", "")).lower()):
            raise HttpError(403, "Unknown user name, password or organization")
        with self.lock:
            self.sessions.add(user["UserID"])
        org, version = self.orgs[user["OrgName"].lower()], version_tuple(body.get("ClientVersion", ""))
        return {"UserID": user["UserID"], "OrgID": org["OrgID"], "UserName": user["UserName"],
                "FirstName": user["FirstName"], "LastName": user["LastName"], "UserType": user["UserType"],
                "OrgPropsRights": org["OrgPropsRights"], "OrgPropsFlags": org["OrgPropsFlags"],
                "OrgPropsFlags2": org["OrgPropsFlags2"],
                "HasUpgrade": version < version_tuple(self.versions["Newest"]),
                "MustUpgrade": version < version_tuple(self.versions["OldestAllowed"]),
                "GMapURL": "http://%s/fm/GMap" % host, "UpgradeURL": "http://%s/fm/Upgrade/FieldworkManagement.apk" % host}

    def authorize(self, header):
        """Basic "UserID:password" of a user who has logged in since the start."""
        user_id, password = None, None
        if header.startswith("Basic "):
            try:
                user_id, _, password = base64.b64decode(header[6:].strip()).decode("utf-8").partition(":")
            except ValueError:
                pass
        user = self.by_id.get(user_id)
        if not user or user["Password"] != password or user_id not in self.sessions:
            raise HttpError(401, "Not authorized")
        return user

    def map_user(self, hdr):
        """Map queries carry the login in their <Header> instead of an Authorization header."""
        hdr = {} if hdr is None else hdr.attrib
        user = self.users.get(hdr.get("UserName", "").lower())
        if (not user or user["Password"] != hdr.get("Password") or user["UserID"] not in self.sessions
                or user["OrgName"].lower() != hdr.get("OrgName", "").lower()):
            raise HttpError(401, "Not authorized")
        return user

    def visible(self, project, user):
        return self.customers[project["CustomerID"]]["OrgName"] == user["OrgName"]

    def project(self, project_id, user):
        p = self.projects.get(project_id)
        if not p or not self.visible(p, user):
            raise HttpError(404, "No project %s" % project_id)
        return p

    def survey(self, survey_id, user):
        s = self.surveys.get(str(survey_id).strip("{}").lower())
        if not s:
            raise HttpError(404, "No survey %s" % survey_id)
        self.project(s["ProjectID"], user)
        return s

    def visible_subjects(self, ids_text, user, survey=None):
        """The known interviews of a "1,2,3" list that the user's organization owns (and of the survey, if given)."""
        recs = [self.subjects.get(int(x)) for x in str(ids_text).split(",") if x.strip()]
        return [r for r in recs if r and self.visible(self.projects[r["Survey"]["ProjectID"]], user)
                and (survey is None or r["Survey"] is survey)]

    def project_users(self, project, flatten=True):
        names = list(project["Users"])
        for gid in project["Groups"] if flatten else ():
            names += [m for m in self.groups[gid]["Members"] if m not in names]
        return [self.users[n] for n in names]

    def members(self, group_ids):
        return {self.users[m]["UserID"] for g in group_ids if int(g) in self.groups
                for m in self.groups[int(g)]["Members"]}

    # --- what the calls answer ---
    def fields(self, rec):
        """Every field of an interview as the wire writes it (dates as text)."""
        s, u = rec["Survey"], self.by_id[rec["UserID"]]
        f = dict(u.get("Device", {}))
        with self.lock:  # a status change may be adding fields meanwhile
            f.update((k, v) for k, v in rec.items()
                     if k not in ("Survey", "Answers", "Attachments", "Custom", "InternalComment"))
        f.update(rec.get("Custom", {}))
        atts = rec.get("Attachments", [])
        codes = [v for v in map(choice, rec["Answers"].values()) if v is not None]
        tracked = sum(v == s["Definition"]["Attrs"]["FlagByAnswerCodeCode"] for v in codes)
        f.update(SurveyID=s["SurveyID"], SurveyName=s["SurveyName"], SurveyLatestVersion=s["Version"],
                 SurveyorName="%s %s" % (u["FirstName"], u["LastName"]), UserUnique=u["UserName"],
                 Test=s["Mode"] == MODE_TEST or rec.get("Test", False), Attachments=len(atts),
                 AttachmentsFullyUploaded=True,
                 HasSilentRecordingAudio=any(a.get("Flags", 0) & FLAG_SILENT_RECORDING for a in atts),
                 SyncKey=str(uuid.uuid5(uuid.NAMESPACE_URL, "fieldwork-subject/%d" % rec["SubjectID"])),
                 TrackedAnswerCodeNum=tracked,
                 TrackedAnswerCodePercent=round(100.0 * tracked / len(codes), 1) if codes else 0.0)
        for k, v in (("Version", 1), ("QualityControlFlag", 0), ("QualityControlFlagNew", 0), ("SupervisorState", 0)):
            f.setdefault(k, v)
        if "VisitEnd" in rec:
            f.setdefault("ClientDuration", int((rec["VisitEnd"] - rec["VisitStart"]).total_seconds()))
        for k in DATE_KEYS:
            if k in f:
                f[k] = iso(f[k])
        return f

    def location_is_pii(self, rec):
        return rec.get("LocationIsPII", False) or rec["Survey"]["Definition"]["Attrs"]["GDPRSubjectLocationIsPII"]

    def header(self, rec, user):
        f = self.fields(rec)
        if not user.get("AllowPII"):
            f = {k: v for k, v in f.items() if not k.startswith("CustomDataPII")}
            if self.location_is_pii(rec):
                for k in ("Latitude", "Longitude"):
                    f.pop(k, None)
        return {k: f[k] for k in HEADER_KEYS if k in f}

    def subject_xml(self, rec, parent):
        f = self.fields(rec)
        e = ET.SubElement(parent, "Subject", ID=str(rec["SubjectID"]))
        for k in SUBJECT_ATTRS:
            if k in f:
                e.set(k, xml_value(f[k]))
        if rec.get("InternalComment"):
            ET.SubElement(e, "InternalComment").text = rec["InternalComment"]
        for k, v in rec.get("Custom", {}).items():
            ET.SubElement(e, "Custom", Field=k).text = str(v)

    def answers_xml(self, rec):
        root = ET.Element("Answers", SubjectID=str(rec["SubjectID"]))
        for qid, v in rec["Answers"].items():
            a = ET.SubElement(root, "Answer", QuestionID=qid)
            if isinstance(v, str):
                a.set("Text", v)
            elif isinstance(v, list) and v and isinstance(v[0], list):
                a.set("MultiDec", ";".join(",".join(map(num, p)) for p in v))
            else:
                a.set("Dec", ",".join(map(num, v if isinstance(v, list) else [v])))
        return '<?xml version="1.0" encoding="utf-8"?>\n' + xml_text(root)

    def survey_header(self, s):
        return {"SurveyID": s["SurveyID"], "SurveyName": s["SurveyName"], "TimeCreated": iso(s["TimeCreated"]),
                "TimeModified": iso(s["TimeModified"]), "Version": s["Version"], "Mode": s["Mode"]}

    def survey_xml(self, s):
        d = s["Definition"]
        root = ET.Element("Survey", ID=s["SurveyID"], Version=str(s["Version"]), Name=s["SurveyName"])
        for k, v in d["Attrs"].items():
            root.set(k, xml_value(v))
        for k, v in d["Props"].items():
            ET.SubElement(root, "Prop", Name=k, Value=xml_value(v))
        for k, v in d["Texts"].items():
            ET.SubElement(root, "Text", Part=k).text = v
        for c in d["Chapters"]:
            ce = ET.SubElement(root, "Chapter", ID=str(c["ID"]))
            if "Iterations" in c:
                ce.set("Iterations", c["Iterations"])
            for q in c["Questions"]:
                ET.SubElement(ce, "Question", ID=str(q["ID"]), Type=q["Type"], PII=xml_value(q.get("PII", False)),
                              MultipleGps=xml_value(q.get("MultipleGps", False))).text = q["Text"]
        return '<?xml version="1.0" encoding="utf-8"?>\n' + xml_text(root)

    def buckets_of(self, rec):
        quotas = rec["Survey"].get("Quotas")
        return [b["BucketID"] for b in quotas["Buckets"]
                if all(choice(rec["Answers"].get(q)) == v for q, v in b["When"].items())] if quotas else []

    def interview_ids(self, q, user):
        project = self.project(q["projectid"], user)
        lo, hi, key = parse_date(q["datestart"]), parse_date(q["dateend"]), DATE_TYPES[q.get("datetype", "upload").lower()]
        statuses = {int(x) for x in q["statuses"].split(",") if x} if q.get("statuses") else None
        who = set(q["userids"].split(",")) if q.get("userids") else set()
        who |= self.members(q["groupids"].split(",")) if q.get("groupids") else set()
        out = []
        for rec in self.subjects.values():
            d, s = rec.get(key), rec["Survey"]
            if s["ProjectID"] != project["ProjectID"] or d is None or not lo <= d <= hi:
                continue
            tests = [("testmode", s["Mode"] == MODE_TEST or rec.get("Test", False)), ("completed", "SubmitTime" in rec),
                     ("filtered", rec.get("FilteredOut", -1) > -1)]
            if any(name in q and (q[name].lower() == "true") != value for name, value in tests):
                continue
            if (statuses is not None and rec["Status"] not in statuses) or (("userids" in q or "groupids" in q)
                                                                             and rec["UserID"] not in who):
                continue
            out.append(rec["SubjectID"])
        return sorted(out)

    def body(self, user, survey, recs, host):
        root = ET.Element("Subjects")
        for rec in recs:
            self.subject_xml(rec, root)
        return {"AllowPII": bool(user.get("AllowPII")), "XML": xml_text(root),
                "SADataURLs": [{"SubjectID": r["SubjectID"],
                                "DataURL": "http://%s/fm/Files/answers/%d.xml" % (host, r["SubjectID"]),
                                "SubjectVersionPlusOne": r.get("Version", 1) + 1} for r in recs if r["Answers"]],
                "Buckets": [{"BucketID": b, "SubjectID": r["SubjectID"]} for r in recs for b in self.buckets_of(r)]}

    def attachments(self, recs, host):
        out = []
        for rec in recs:
            seen = {}
            for a in rec.get("Attachments", []):
                qid, removed = a.get("QuestionID", -1), a.get("Flags", 0) & FLAG_DATA_REMOVED
                seen[qid] = seen.get(qid, -1) + 1
                out.append({"SurveyID": rec["Survey"]["SurveyID"], "SubjectID": rec["SubjectID"], "AttachID": a["AttachID"],
                            "QuestionID": qid, "Idx": seen[qid], "Name": a["File"], "Description": a.get("Description", ""),
                            "Size": 0 if removed else len(self.files[a["File"]]),
                            "ImageUrl": "" if removed else "http://%s/fm/Files/attachments/%s" % (host, a["File"]),
                            "MimeType": mimetypes.guess_type(a["File"])[0] or "application/octet-stream",
                            "Flags": a.get("Flags", 0), "IterationValue": a.get("IterationValue", ""),
                            "CreatedDate": iso(a["Created"])})
        return out

    def change_status(self, body, user):
        status = int(body["Status"])
        if not 0 <= status <= STATUS_LAST:
            raise HttpError(400, "Unknown status %d" % status)
        now = datetime.now(timezone.utc).replace(microsecond=0)
        with self.lock:
            recs = self.visible_subjects(body.get("SubjectIDs", ""), user)
            for rec in recs:
                rec.update(Status=status, LastModifiedTime=now, LastModifiedUserID=user["UserID"], ReviewTime=now,
                           ReviewerUserID=user["UserID"], ReviewerUserName=user["UserName"])
        return len(recs)

    def add_comment(self, body, user):
        survey = self.survey(body.get("SurveyID", ""), user)
        with self.lock:
            recs = self.visible_subjects(body.get("SubjectID", ""), user, survey)
            if not recs:
                raise HttpError(404, "No interview %s in survey %s" % (body.get("SubjectID"), survey["SurveyID"]))
            recs[0].update(InternalComment=str(body.get("Comment", "")), LastModifiedUserID=user["UserID"],
                           LastModifiedTime=datetime.now(timezone.utc).replace(microsecond=0))
        return 1

    def quota_structure(self, s):
        def column(c, first, quota_start):
            kids, leaf = [], first
            for k in c.get("Children", []):
                kids.append(column(k, leaf, quota_start))
                leaf += kids[-1]["Span"]
            return {"Name": c["Name"], "Span": leaf - first if kids else 1, "IsQuota": first >= quota_start,
                    "Children": kids}
        sheets = []
        for sh in s.get("Quotas", {}).get("Sheets", []):
            cols, leaf = [], 0
            for c in sh["Columns"]:
                cols.append(column(c, leaf, sh["QuotaStartColumn"]))
                leaf += cols[-1]["Span"]
            sheets.append({"Name": sh["Name"], "ColumnCount": leaf, "QuotaStartColumn": sh["QuotaStartColumn"],
                           "Columns": cols, "Rows": sh["Rows"]})
        return {"SurveyID": s["SurveyID"], "SurveyName": s["SurveyName"], "SurveyVersion": s["Version"], "Sheets": sheets}

    def quota_status(self, s):
        """Per surveyor of the project and bucket; canceled and expired interviews do not count."""
        if not s.get("Quotas"):
            return []
        counted = [(r["UserID"], self.buckets_of(r)) for r in s["Interviews"]
                   if r["Status"] not in (STATUS_CANCELED, STATUS_EXPIRED)]
        return [{"UserName": u["UserName"], "BucketName": b["Name"], "BucketID": b["BucketID"],
                 "Target": b.get("UserTargets", {}).get(u["UserName"], b["Target"]),
                 "Current": sum(uid == u["UserID"] and b["BucketID"] in bs for uid, bs in counted)}
                for b in s["Quotas"]["Buckets"] for u in self.project_users(self.projects[s["ProjectID"]])]

    def gmap(self, text):
        root = ET.fromstring(text)
        user = self.map_user(root.find("Header"))
        kind = (root.findtext("QueryType") or "GetLatestLocations").strip()
        tz = int(root.findtext("TimeDifference") or 0)
        name = lambda uid: "%s %s" % (self.by_id[uid]["FirstName"], self.by_id[uid]["LastName"])
        if kind == "SubjectPoints":
            survey = self.survey(root.findtext("SurveyID"), user)
            recs = self.visible_subjects(root.findtext("SubjectID"), user, survey)
            if not recs:
                raise HttpError(404, "No interview %s in survey %s" % (root.findtext("SubjectID"), survey["SurveyID"]))
            # The points are the interview's GPS answers that the app posts.
            pts = [(None, float(p.get("Lat")), float(p.get("Lon"))) for p in root.iter("Point")]
            return map_page("Interview %d - %s" % (recs[0]["SubjectID"], recs[0]["Name"]),
                            [("Interview %d" % recs[0]["SubjectID"], pts)] if pts else [], False, tz)
        if kind == "GetRoute":
            info = root.find("RouteInfo")
            project = self.project(info.get("ProjectID"), user)
            lo, hi = parse_date(info.get("RouteBeginTime")), parse_date(info.get("RouteEndTime"))
            who = {e.text for e in info.findall("UserId")} | self.members(e.text for e in info.findall("GroupId"))
            series = {}
            for f in self.fixes:  # already ordered by time
                if f["ProjectID"] == project["ProjectID"] and f["UserID"] in who and lo <= f["Time"] <= hi:
                    series.setdefault(f["UserID"], []).append((f["Time"], f["Lat"], f["Lon"]))
            return map_page("Route - " + project["ProjectName"], [(name(u), p) for u, p in series.items()], True, tz)
        info = root.find("LatestLocationsInfo")
        project = self.project(info.get("ProjectID"), user)
        lo, hi = parse_date(info.get("MinTime")), parse_date(info.get("MaxTime"))
        search = info.get("SearchBy", "All")
        who = ({info.get("UserID")} if search == "UserId" else self.members([info.get("GroupID")]) if search == "GroupId"
               else {u["UserID"] for u in self.project_users(project)})
        latest = {}
        for f in self.fixes:
            if f["ProjectID"] == project["ProjectID"] and f["UserID"] in who and lo <= f["Time"] <= hi:
                latest[f["UserID"]] = f
        return map_page("Latest locations - " + project["ProjectName"],
                        [(name(u), [(f["Time"], f["Lat"], f["Lon"])]) for u, f in latest.items()], False, tz)


def map_page(title, series, lines, tz):
    """An HTML page plotting the series of (time or None, lat, lon) points on a plain grid, with a table of them."""
    pts = [p for _, ps in series for p in ps]
    zone = "UTC%s%02d:%02d" % ("+" if tz >= 0 else "-", abs(tz) // 60, abs(tz) % 60)
    local = lambda t: (t + timedelta(minutes=tz)).strftime("%Y-%m-%d %H:%M") if t else ""
    svg, rows = [], []
    if pts:
        lat0, lat1 = min(p[1] for p in pts), max(p[1] for p in pts)
        lon0, lon1 = min(p[2] for p in pts), max(p[2] for p in pts)
        xy = lambda lat, lon: (20 + (lon - lon0) / max(lon1 - lon0, 1e-4) * 360,
                               20 + (lat1 - lat) / max(lat1 - lat0, 1e-4) * 240)
        for i, (label, ps) in enumerate(series):
            color, coords = COLORS[i % len(COLORS)], [xy(p[1], p[2]) for p in ps]
            if lines and len(coords) > 1:
                svg.append('<polyline fill="none" stroke="%s" stroke-width="2" points="%s"/>'
                           % (color, " ".join("%.1f,%.1f" % c for c in coords)))
            for (x, y), p in zip(coords, ps):
                svg.append('<circle cx="%.1f" cy="%.1f" r="5" fill="%s"><title>%s %s</title></circle>'
                           % (x, y, color, escape(label), local(p[0])))
                rows.append('<tr><td style="color:%s">&#9679; %s</td><td>%s</td><td>%s</td><td>%s</td></tr>'
                            % (color, escape(label), local(p[0]), num(p[1]), num(p[2])))
    summary = ("%d point(s) in %d series, times in %s" % (len(pts), len(series), zone) if pts
               else "No GPS points match this query.")
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">'
            '<title>%s</title><style>body{font-family:sans-serif;margin:8px}svg{width:100%%;max-width:600px;'
            'background:#eef4f7;border:1px solid #bcd}td,th{padding:2px 8px;text-align:left}</style></head><body>'
            '<h3>%s</h3><p>%s</p><svg viewBox="0 0 400 280">%s</svg><table><tr><th>Who / what</th><th>Time</th>'
            '<th>Latitude</th><th>Longitude</th></tr>%s</table></body></html>'
            % (escape(title), escape(title), summary, "".join(svg), "".join(rows)))


class Handler(BaseHTTPRequestHandler):
    server_version = "FieldworkStub/1.0"

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def handle_call(self, method):
        url = urlsplit(self.path)
        q = {k.lower(): v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        try:
            status, kind, data = 200, *self.route(method, unquote(url.path), q)
        except HttpError as ex:
            status, kind, data = ex.code, "text/plain; charset=utf-8", str(ex)
        except (KeyError, ValueError, TypeError, ET.ParseError) as ex:
            status, kind, data = 400, "text/plain; charset=utf-8", "Bad request: %r" % ex
        except Exception:
            traceback.print_exc()
            status, kind, data = 500, "text/plain; charset=utf-8", "Server error"
        if not isinstance(data, bytes):
            data = (data if isinstance(data, str) else json.dumps(data)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind)
        if status == 401:
            self.send_header("WWW-Authenticate", 'Basic realm="fieldwork"')
        if "gzip" in self.headers.get("Accept-Encoding", ""):
            data = gzip.compress(data)
            self.send_header("Content-Encoding", "gzip")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def route(self, method, path, q):
        """Returns (content type, str/bytes/JSON-able answer) for one call."""
        store, host, js = self.server.store, self.headers.get("Host", "127.0.0.1"), "application/json; charset=utf-8"
        if not path.startswith("/fm/"):
            raise HttpError(404, "Not found")
        path = path[4:]
        if method == "POST" and path == "Login":
            return js, store.login(json.loads(self.read_body() or b"{}"), host)
        if method == "POST" and path == "GMap":
            return "text/html; charset=utf-8", store.gmap(self.read_body())
        if method == "GET" and path == "Upgrade/FieldworkManagement.apk":
            return "application/vnd.android.package-archive", store.package
        if method == "GET" and path.startswith("Files/answers/") and path.endswith(".xml"):
            rec = store.subjects.get(int(path[14:-4]))
            if not rec:
                raise HttpError(404, "No answers file %s" % path)
            return "text/xml; charset=utf-8", store.answers_xml(rec)
        if method == "GET" and path.startswith("Files/attachments/"):
            if path[18:] not in store.files:
                raise HttpError(404, "No attachment file %s" % path)
            return mimetypes.guess_type(path)[0] or "application/octet-stream", store.files[path[18:]]
        user = store.authorize(self.headers.get("Authorization", ""))
        parts = path.split("/")
        if method == "POST":
            body = json.loads(self.read_body() or b"{}")
            if path == "OperationData/ChangeStatus":
                return "text/plain; charset=utf-8", str(store.change_status(body, user))
            if path == "OperationData/AddInternalComment":
                return "text/plain; charset=utf-8", str(store.add_comment(body, user))
        elif path == "Test":
            return js, {"UserName": user["UserName"], "ServerTime": iso(datetime.now(timezone.utc))}
        elif path == "Customers":
            return js, [{"CustomerID": c["CustomerID"], "CustomerName": c["CustomerName"]}
                        for c in store.customers.values() if c["OrgName"] == user["OrgName"]]
        elif parts[0] == "CustomerProjects" and len(parts) == 2:
            c = store.customers.get(parts[1])
            if not c or c["OrgName"] != user["OrgName"]:
                raise HttpError(404, "No customer %s" % parts[1])
            return js, [{"CustomerID": p["CustomerID"], "ProjectID": p["ProjectID"], "ProjectName": p["ProjectName"]}
                        for p in store.projects.values() if p["CustomerID"] == c["CustomerID"]]
        elif parts[0] == "ProjectSurveys" and len(parts) == 2:
            store.project(parts[1], user)
            return js, [store.survey_header(s) for s in store.surveys.values() if s["ProjectID"] == parts[1]]
        elif path == "Users/GetProjectSurveyorUsers":
            p = store.project(q["projectid"], user)
            return js, ([{"ID": u["UserID"], "Name": "%s %s" % (u["FirstName"], u["LastName"]), "IsGroup": False}
                         for u in store.project_users(p, q.get("flattenusers", "").lower() == "true")]
                        + [{"ID": str(g), "Name": store.groups[g]["Name"], "IsGroup": True} for g in p["Groups"]])
        elif path == "SurveyInterviewIDs":
            return js, store.interview_ids(q, user)
        elif path == "OperationData/Header":
            return js, [store.header(r, user) for r in store.visible_subjects(q["subjectids"], user)]
        elif path == "OperationData/Body":
            s = store.survey(q["surveyid"], user)
            return js, store.body(user, s, store.visible_subjects(q["subjectids"], user, s), host)
        elif path == "Attachments":
            s = store.survey(q["surveyid"], user)
            return js, store.attachments(store.visible_subjects(q["subjectids"], user, s), host)
        elif path == "Quotas/GetSurveyQuotasStructure":
            return js, store.quota_structure(store.survey(q["surveyid"], user))
        elif path == "Quotas/GetSurveyQuotasStatus":
            return js, store.quota_status(store.survey(q["surveyid"], user))
        elif path == "Surveys/GetSurveyXML":
            s = store.survey(q["surveyid"], user)
            # The app keeps its own copy when it already holds this version: the XML is then empty.
            same = q.get("existingversion") == str(s["Version"])
            return js, {"Header": store.survey_header(s), "XML": "" if same else store.survey_xml(s)}
        raise HttpError(404, "No call %s %s" % (method, path))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in fieldwork server for the FieldworkManagement app.")
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--data", default=os.path.join(here, "fieldwork_data.json"))
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as f:
        store = Store(json.load(f), datetime.now(timezone.utc).replace(microsecond=0))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.store = store
    print("Fieldwork stub: http://127.0.0.1:%d/fm/ (data %s)" % (args.port, args.data), file=sys.stderr)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
