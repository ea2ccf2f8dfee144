"""Stand-in for Facebook's Graph API (graph.facebook.com, and api-read.facebook.com for FQL), which
no machine here reaches. It listens on 127.0.0.1 as an HTTPS proxy: the JVM settings
https.proxyHost/https.proxyPort send the app's https calls here, it answers CONNECT, then speaks TLS
with a certificate for those host names (javax.net.ssl.trustStore makes the JVM trust it). So RestFB
and Helper.sendFileToServer reach it unchanged. It keeps albums, photos and feed posts in memory,
per access token, and answers only what the app calls.

    python3 stubs/graph.py PORT CERT.pem KEY.pem

It stops on Ctrl-C, or when its standard input is a pipe that closes (as when a test starts it).
"""
import email.parser, itertools, json, os, re, ssl, stat, struct, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

albums, photos, feeds, ids = {}, {}, {}, itertools.count(100001)
ERROR = {"error": {"message": "An active access token must be used", "type": "OAuthException", "code": 2500}}


def size(data):
	"""Width and height of a PNG or JPEG image."""
	if data[:8] == b"\x89PNG\r\n\x1a\n":
		return struct.unpack(">II", data[16:24])
	i = 2
	while i + 9 < len(data):
		marker, length = data[i + 1], struct.unpack(">H", data[i + 2:i + 4])[0]
		if 0xC0 <= marker <= 0xCF and marker not in (0xC4, 0xC8, 0xCC):
			height, width = struct.unpack(">HH", data[i + 5:i + 9])
			return width, height
		i += 2 + length
	return 0, 0


class Graph(BaseHTTPRequestHandler):
	protocol_version = "HTTP/1.1"

	def do_CONNECT(self):
		self.send_response(200)
		self.end_headers()
		self.request = self.connection = tls.wrap_socket(self.connection, server_side=True)
		self.setup()
		self.close_connection = False

	def do_GET(self):
		self.answer({})

	def do_POST(self):
		body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
		kind = self.headers.get("Content-Type", "")
		if kind.startswith("multipart/"):
			message = email.parser.BytesParser().parsebytes(b"Content-Type: " + kind.encode() + b"\r\n\r\n" + body)
			form = {part.get_param("name", header="content-disposition"): part.get_payload(decode=True) for part in message.get_payload()}
		else:
			form = {k: v[0] for k, v in parse_qs(body.decode()).items()}
		self.answer(form)

	def answer(self, form):
		url = urlsplit(self.path)
		args = {k: v[0] for k, v in parse_qs(url.query).items()}
		args.update(form)
		path, token, post = url.path.strip("/").split("/"), args.get("access_token"), self.command == "POST"
		if path[0] == "photo" and path[1] in photos:
			return self.send(200, photos[path[1]], "image/*")
		if not token:
			return self.send(400, ERROR)
		if path == ["method", "fql.query"]:
			album = albums.get(re.search(r"album_object_id=(\d+)", args["query"]).group(1), {"photos": []})
			rows = [{"src_big": "https://graph.facebook.com/photo/" + pid, "pid": pid, "src_big_width": width, "src_big_height": height} for pid in reversed(album["photos"]) for width, height in [size(photos[pid])]]
			return self.send(200, rows)
		if path == ["me", "albums"] and post:
			key = str(next(ids))
			albums[key] = {"token": token, "name": args["name"], "photos": []}
			return self.send(200, {"id": key})
		if path == ["me", "albums"]:
			return self.send(200, {"data": [{"id": key, "name": a["name"]} for key, a in albums.items() if a["token"] == token]})
		if path[1:] == ["photos"] and post and albums.get(path[0], {}).get("token") == token and "source" in args:
			pid = str(next(ids))
			photos[pid] = args["source"]
			albums[path[0]]["photos"].append(pid)
			return self.send(200, "true", "text/plain")
		if path == ["me", "feed"] and post:
			feeds.setdefault(token, []).append({"id": str(next(ids)), "message": args.get("message"), "picture": args.get("picture")})
			return self.send(200, {"id": feeds[token][-1]["id"]})
		if path == ["me", "feed"]:
			return self.send(200, {"data": feeds.get(token, [])})
		self.send(400, {"error": {"message": "Unknown path " + url.path, "type": "GraphMethodException", "code": 100}})

	def send(self, status, body, kind="application/json"):
		body = body if isinstance(body, bytes) else (body if isinstance(body, str) else json.dumps(body)).encode()
		self.send_response(status)
		self.send_header("Content-Type", kind)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)


if __name__ == "__main__":
	tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	tls.load_cert_chain(sys.argv[2], sys.argv[3])
	if stat.S_ISFIFO(os.fstat(0).st_mode):
		threading.Thread(target=lambda: (sys.stdin.read(), os._exit(0)), daemon=True).start()
	server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Graph)
	print("listening", flush=True)
	server.serve_forever()
