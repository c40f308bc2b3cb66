#!/usr/bin/env python3
"""Replacement for Amazon S3 (a small local stand-in) answering over HTTPS on 127.0.0.1:443 for
chat-file-attachments.s3.amazonaws.com, s3.amazonaws.com and
chat-file-attachments.s3-us-west-1.amazonaws.com (where the SDK asks for the bucket's region):
HEAD bucket (region us-east-1, this server's), PUT object, PUT ?acl, GET object.
Objects are kept under .servers/s3/<bucket>/<key>. Signatures are not checked."""
import hashlib, mimetypes, os, ssl
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, unquote

S = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), '.servers')


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def target(self):
        url = urlsplit(self.path)
        host = self.headers.get('Host', '').split(':')[0]
        path = unquote(url.path)[1:]
        if not host.startswith('s3'):
            path = host.split('.s3')[0] + '/' + path
        return os.path.join(S, 's3', path), url.query

    def reply(self, code, body=b'', headers=()):
        self.send_response(code)
        for k, v in headers:
            self.send_header(k, v)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def missing(self):
        self.reply(404, b'<Error><Code>NoSuchKey</Code></Error>', [('Content-Type', 'application/xml')])

    def body(self):
        if self.headers.get('Transfer-Encoding', '').lower() == 'chunked':
            data, n = b'', 1
            while n:
                n = int(self.rfile.readline().split(b';')[0], 16)
                data += self.rfile.read(n)
                self.rfile.readline()
        else:
            data = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        if self.headers.get('x-amz-content-sha256', '').startswith('STREAMING-'):
            out, i, n = b'', 0, 1  # aws-chunked: "<hex size>;chunk-signature=...\r\n<data>\r\n"
            while n:
                j = data.index(b'\r\n', i)
                n = int(data[i:j].split(b';')[0], 16)
                out += data[j + 2:j + 2 + n]
                i = j + 4 + n
            data = out
        return data

    def do_HEAD(self):
        self.reply(200, headers=[('x-amz-bucket-region', 'us-east-1')])

    def do_PUT(self):
        file, query = self.target()
        data = self.body()
        if query.startswith('acl'):
            return self.reply(200) if os.path.isfile(file) else self.missing()
        os.makedirs(os.path.dirname(file), exist_ok=True)
        with open(file, 'wb') as f:
            f.write(data)
        self.reply(200, headers=[('ETag', '"%s"' % hashlib.md5(data).hexdigest())])

    def do_GET(self):
        file = self.target()[0]
        if not os.path.isfile(file):
            return self.missing()
        with open(file, 'rb') as f:
            data = f.read()
        self.reply(200, data, [('Content-Type', mimetypes.guess_type(file)[0] or 'application/octet-stream'),
                               ('ETag', '"%s"' % hashlib.md5(data).hexdigest())])


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(os.path.join(S, 'server.crt'), os.path.join(S, 'server.key'))
    server.socket = ctx.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
