#!/usr/bin/env python3
"""Replacement for the chat portal's REST API (the real one can't be had), written from the app's
callers. Listens on http://localhost:8085/; values come from the query or a POST's form body. Users
and groups come from stubs/portal-data.json; at start the data is copied to
.servers/portal-state.json, where added and deleted groups are kept."""
import json, os, shutil, time
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlsplit, parse_qs

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
STATE = os.path.join(ROOT, '.servers', 'portal-state.json')


def user(data, q):
    for u in data['users']:
        if (u['partner_key'], u['username']) == (q.get('partner_key'), q.get('username')):
            return u


def login(data, q):
    u = user(data, q)
    if not u or u['password'] != q.get('pass'):
        return {'status': 'Failure'}
    groups = [{'groupjid': g['id'], 'groupname': g['name'], 'admin': g['admin'], 'taskId': g['taskid'],
               'enquiryId': g['enquiryid'], 'members': g['members']}
              for g in data['groups'] if u['xmpp_id'] in [m['jid'] for m in g['members']]]
    return {'status': 'Success', 'empname': u['name'], 'openfireid': u['xmpp_id'],
            'openfirepassword': u['xmpp_password'], 'cmid': u['cmid'], 'empid': u['empid'], 'groups': groups}


def forgot_password(data, q):
    if user(data, q):
        return {'message': 'Plese check your email to reset your password.'}
    return {'message': 'Invalid partner key or username.'}


def add_group(data, q):
    m = json.loads(q['group_mapping'])
    gid = 'group_%d' % (time.time() * 1000)
    data['groups'].append({'id': gid, 'name': m['group'], 'admin': m['jid'], 'taskid': m['taskid'],
                           'enquiryid': m['enquiryid'], 'members': m['members']})
    return {'status': 'Success', 'groupId': gid}


def delete_group(data, q):
    kept = [g for g in data['groups'] if g['id'] != q.get('groupId')]
    found = len(kept) < len(data['groups'])
    data['groups'] = kept
    return {'status': 'Success' if found else 'Failure'}


def get_new_group(data, q):
    for g in data['groups']:
        if g['id'] == q.get('group_id'):
            return {'status': 'success', 'group': {'id': g['id'], 'group': g['name'], 'memberlist': [
                {'name': m['name'], 'jId': m['jid']} for m in g['members']]}}
    return {'status': 'failure'}


PATHS = {'/login': login, '/forgot_password': forgot_password, '/add_group': add_group,
         '/delete_group': delete_group, '/get_new_group': get_new_group}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path not in PATHS:
            return self.send_error(404)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if self.command == 'POST':
            body = self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode()
            q.update({k: v[0] for k, v in parse_qs(body).items()})
        with open(STATE) as f:
            data = json.load(f)
        body = json.dumps(PATHS[url.path](data, q)).encode()
        with open(STATE, 'w') as f:
            json.dump(data, f, indent=1)
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    do_POST = do_GET


if __name__ == '__main__':
    shutil.copy(os.path.join(ROOT, 'stubs', 'portal-data.json'), STATE)
    HTTPServer(('localhost', 8085), Handler).serve_forever()
