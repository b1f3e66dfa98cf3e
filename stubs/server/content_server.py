#!/usr/bin/env python3
# Local content server: stands in for the app's content servers, which cannot be reached here:
# - the Firebase Remote Config values the app fetches (GET /remote-config, a key -> string map);
# - the content API that com.jalmelia.libs.itineris calls through Retrofit (NimApiWebservice), under
#   /api/<api_client>/<api_token>/..., in the ApiResponse envelope and the JSON shapes of its models;
# - the direct studio message service (NimDirectStudioWebService), POST /directstudio/directMessage;
# - the podcast and radio news flash RSS feeds (NimPodcastsWebService), the live and episode audio
#   files, the placeholder images and the embed pages the content names;
# - the Brightcove Playback API catalog that the video players ask for a video's sources
#   (GET /brightcove/<videoId>, by a video's id_ext or a live video id of the configuration).
# Python 3 standard library only. Start: python3 stubs/server/content_server.py [--port N] [--data DIR]
# (port default: env CONTENT_SERVER_PORT, else 8765; data default: the data/ folder beside this file).
# Data files write {{base}} wherever they need this server's address; it is replaced by
# http://127.0.0.1:<port> when served.
import argparse
import base64
import json
import mimetypes
import os
import sys
import tempfile
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

TEXT_TYPES = ('.json', '.xml', '.html', '.txt', '.m3u8')


class NotFound(Exception):
    pass


class BadRequest(Exception):
    pass


def strip_private(obj):
    """Drops the keys that start with '_' (server-side data such as categories or vote counts)."""
    if isinstance(obj, dict):
        return {k: strip_private(v) for k, v in obj.items() if not k.startswith('_')}
    if isinstance(obj, list):
        return [strip_private(v) for v in obj]
    return obj


class ContentStore:
    """The data set, read once from the data folder, and what the server records (votes, messages)."""

    def __init__(self, data_dir):
        self.data_dir = os.path.abspath(data_dir)
        self.lock = threading.Lock()
        load = self.load_json
        self.remote_config = load('remote_config.json')
        self.settings = load('settings.json')
        self.page_size = int(self.settings.get('page_size', 20))
        self.articles = sorted(load('articles.json'), key=lambda a: -a.get('date', 0))
        self.articles_by_id = {a['article']: a for a in self.articles}
        self.videos = sorted(load('videos.json'), key=lambda v: -v.get('begin_date', 0))
        self.videos_by_id = {v['video']: v for v in self.videos}
        self.slideshows = load('slideshows.json')
        self.podcasts = load('podcasts.json')
        self.programs = load('programs.json')
        self.frequencies = load('frequencies.json')
        self.lives = load('lives.json')
        self.videos_by_ext_id = {v['id_ext']: v for v in self.videos if v.get('id_ext')}
        # The live video ids the configuration hands to the players (each Brightcove brand's live ids).
        self.live_video_ids = {brand[key] for brand in self.remote_config.get('brightcove_brands', [])
                               for key in ('live_video_identifier', 'live_video_vertical_identifier') if brand.get(key)}
        self.polls = {p['question_id']: p for p in load('polls.json')}
        # Votes per question id and answer id, seeded from the data's vote counts.
        self.votes = {qid: {a['answer_id']: int(a.get('_votes', 0)) for a in p['answers']}
                      for qid, p in self.polls.items()}
        self.pages_dir = os.path.join(self.data_dir, 'pages')
        self.messages = []
        self.messages_file = os.path.join(tempfile.gettempdir(), 'content_server_direct_studio_messages.jsonl')

    def load_json(self, name):
        with open(os.path.join(self.data_dir, name), encoding='utf-8') as f:
            return json.load(f)

    # ---- remote configuration ----
    def remote_config_values(self):
        values = {}
        for key, value in self.remote_config.items():
            if isinstance(value, str) and value.startswith('@file:'):
                value = self.load_json(value[len('@file:'):])
            if isinstance(value, bool):
                value = 'true' if value else 'false'
            elif isinstance(value, (int, float)):
                value = str(value)
            elif not isinstance(value, str):
                value = json.dumps(value, ensure_ascii=False, separators=(',', ':'))
            values[key] = value
        return values

    # ---- content API ----
    def page(self, name):
        if name is None:
            name = self.settings.get('default_page', 'home')
        path = os.path.join(self.pages_dir, os.path.basename(name) + '.json')
        if not name or not os.path.isfile(path):
            raise NotFound('no page named %r' % name)
        return self.load_json(os.path.join('pages', os.path.basename(name) + '.json'))

    def detailed_article(self, article_id):
        article = self.articles_by_id.get(parse_long(article_id, 'article'))
        if article is None:
            raise NotFound('no article %s' % article_id)
        return article

    def paged(self, items, page, what):
        page = parse_long(page, 'page')
        if page < 0:
            raise BadRequest('page starts at 1 (0 is taken as 1)')
        start = (max(page, 1) - 1) * self.page_size
        if start >= len(items):
            raise NotFound('no page %d of %s (%d items)' % (page, what, len(items)))
        return items[start:start + self.page_size]

    def articles_list(self, category, page):
        category = parse_long(category, 'category')
        if category == 0:
            items = self.articles
        else:
            items = [a for a in self.articles if a.get('_category') == category]
        listed = [{k: v for k, v in a.items() if k not in ('contents', 'author')} for a in items]
        return self.paged(listed, page, 'articles of category %d' % category)

    def videos_list(self, category, page):
        if category is None or category == '':
            raise BadRequest('category is required')
        if category == '0':
            items = self.videos
        else:
            items = [v for v in self.videos if str(v.get('_category')) == category]
        return self.paged(items, page, 'videos of category %s' % category)

    def video(self, video_id):
        video = self.videos_by_id.get(parse_long(video_id, 'idVideo'))
        if video is None:
            raise NotFound('no video %s' % video_id)
        return video

    def live(self, live_type):
        if live_type not in self.lives:
            raise NotFound('no live of type %r' % live_type)
        return self.lives[live_type]

    def catalog_video(self, video_id):
        """A video as the Brightcove catalog answers it: a VOD by its id_ext, or the live video stream."""
        if video_id in self.live_video_ids and self.lives.get('VIDEO'):
            live = self.lives['VIDEO'][0]
            name, duration, url = live.get('_name', 'Live'), 0, live['url']
        elif video_id in self.videos_by_ext_id:
            video = self.videos_by_ext_id[video_id]
            name, duration, url = video['title'], video.get('video_duration_ms', 0), video['video_url']
        else:
            raise NotFound('no catalog video %r' % video_id)
        mime = 'application/x-mpegURL' if urlsplit(url).path.endswith('.m3u8') else 'video/mp4'
        return {'id': video_id, 'name': name, 'duration': duration, 'sources': [{'src': url, 'type': mime}]}

    def poll_answers(self, question_id):
        qid = parse_long(question_id, 'QId')
        poll = self.polls.get(qid)
        if poll is None:
            raise NotFound('no poll question %s' % question_id)
        with self.lock:
            counts = dict(self.votes[qid])
        total = sum(counts.values())
        results = []
        for answer in poll['answers']:
            count = counts[answer['answer_id']]
            results.append({'answer_id': answer['answer_id'],
                            'percentage': int(round(100.0 * count / total)) if total else 0,
                            'value': answer['value']})
        return {'question_id': qid, 'question_string': poll['question_string'], 'resultat': results}

    def vote(self, question_id, answer_id):
        qid = parse_long(question_id, 'QId')
        aid = parse_long(answer_id, 'AId')
        if qid not in self.polls:
            raise NotFound('no poll question %s' % question_id)
        with self.lock:
            if aid not in self.votes[qid]:
                raise NotFound('no answer %s to question %s' % (answer_id, question_id))
            self.votes[qid][aid] += 1
        return self.poll_answers(question_id)

    # ---- direct studio ----
    def store_message(self, fields):
        record = dict(fields)
        record['received_at'] = int(time.time())
        with self.lock:
            self.messages.append(record)
            with open(self.messages_file, 'a', encoding='utf-8') as f:
                f.write(json.dumps(record, ensure_ascii=False) + '\n')


def parse_long(value, name):
    try:
        return int(value)
    except (TypeError, ValueError):
        raise BadRequest('%s must be a number, got %r' % (name, value))


class Handler(BaseHTTPRequestHandler):
    server_version = 'ContentServer/1.0'
    protocol_version = 'HTTP/1.1'

    @property
    def store(self):
        return self.server.store

    @property
    def base(self):
        return 'http://127.0.0.1:%d' % self.server.server_address[1]

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (time.strftime('%H:%M:%S'), fmt % args))

    # ---- answers ----
    def send_body(self, status, body, content_type, extra_headers=None):
        self.send_response(status)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(body)))
        for key, value in (extra_headers or {}).items():
            self.send_header(key, value)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def send_json(self, status, obj):
        text = json.dumps(strip_private(obj), ensure_ascii=False).replace('{{base}}', self.base)
        self.send_body(status, text.encode('utf-8'), 'application/json; charset=utf-8')

    def send_envelope(self, key, entity):
        self.send_json(200, {key: entity})

    def send_api_error(self, status, message):
        # The ApiResponse envelope with no entity: the client's extractEntity fails with an IOException.
        self.send_json(status, {'error': 'not found' if status == 404 else 'bad request', 'message': message})

    # ---- routing ----
    def do_GET(self):
        self.route('GET')

    def do_HEAD(self):
        self.route('GET')

    def do_POST(self):
        self.route('POST')

    def route(self, method):
        url = urlsplit(self.path)
        path = unquote(url.path)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        body = b''
        length = int(self.headers.get('Content-Length') or 0)
        if length:
            body = self.rfile.read(length)
        parts = [p for p in path.split('/') if p]
        try:
            if path == '/remote-config' and method == 'GET':
                values = self.store.remote_config_values()
                self.send_json(200, {k: v.replace('{{base}}', self.base) for k, v in values.items()})
            elif parts[:1] == ['api'] and len(parts) == 4:
                self.api(method, parts[2], parts[3], query)
            elif parts[:1] == ['brightcove'] and len(parts) == 2 and method == 'GET':
                self.send_json(200, self.store.catalog_video(parts[1]))
            elif parts == ['directstudio', 'directMessage'] and method == 'POST':
                self.direct_studio(body)
            elif parts == ['directstudio', 'messages'] and method == 'GET':
                with self.store.lock:
                    self.send_json(200, {'messages': list(self.store.messages)})
            elif method == 'GET' and parts and parts[0] in ('rss', 'audio', 'img', 'embed', 'video'):
                self.static(parts)
            else:
                self.send_api_error(404, 'no such endpoint: %s %s' % (method, path))
        except NotFound as e:
            self.send_api_error(404, str(e))
        except BadRequest as e:
            self.send_api_error(400, str(e))

    def api(self, method, token, endpoint, query):
        expected = self.store.remote_config.get('api_token')
        if expected and token != expected:
            self.send_json(403, {'error': 'forbidden', 'message': 'unknown api token %r' % token})
            return
        s = self.store
        if method == 'GET':
            if endpoint == 'getPage':
                self.send_envelope('page', s.page(query.get('pagename')))
            elif endpoint == 'getDetailedArticle':
                self.send_envelope('detailedArticle', s.detailed_article(query.get('article')))
            elif endpoint == 'getArticlesList':
                self.send_envelope('articles', s.articles_list(query.get('category'), query.get('page')))
            elif endpoint == 'getPodcastsList':
                self.send_envelope('programs', s.podcasts)
            elif endpoint == 'getProgramsList':
                self.send_envelope('programs', s.programs)
            elif endpoint == 'getLive':
                self.send_envelope('lives', s.live(query.get('type')))
            elif endpoint == 'getFrequencies':
                self.send_envelope('frequences', s.frequencies)
            elif endpoint == 'getLastVideosList':
                self.send_envelope('videos', s.videos_list('0', query.get('page')))
            elif endpoint == 'getVideo':
                self.send_envelope('video', s.video(query.get('idVideo')))
            elif endpoint == 'getVideosList':
                self.send_envelope('videos', s.videos_list(query.get('category'), query.get('page')))
            elif endpoint == 'getLastSlideshowsList':
                self.send_envelope('slideshows', s.slideshows)
            elif endpoint == 'answerPoll':
                self.send_envelope('qa', s.poll_answers(query.get('QId')))
            else:
                raise NotFound('no endpoint %s' % endpoint)
        elif method == 'POST' and endpoint == 'answerPoll':
            self.send_envelope('qa', s.vote(query.get('QId'), query.get('AId')))
        else:
            raise NotFound('no endpoint %s %s' % (method, endpoint))

    def direct_studio(self, body):
        # The client sends pseudo=..&email=..&message=..&telephone=..&idToken=.. URL-encoded, as its
        # Content-Type (application/x-www-form-urlencoded) says.
        fields = {k: v[0] for k, v in parse_qs(body.decode('utf-8', errors='replace'), keep_blank_values=True).items()}
        settings = self.store.settings.get('direct_studio', {})
        auth = self.headers.get('Authorization', '')
        credentials = None
        if auth.startswith('Basic '):
            try:
                credentials = base64.b64decode(auth[len('Basic '):], validate=True).decode('utf-8')
            except ValueError:
                credentials = None
        if credentials is None or credentials not in settings.get('credentials', []):
            self.send_json(200, {'error': 'DM02'})
            return
        for name in settings.get('required_fields', ['pseudo', 'email', 'message', 'idToken']):
            if not fields.get(name):
                self.send_json(200, {'error': 'DM01'})
                return
        if len(fields['message']) > int(settings.get('max_message_length', 500)):
            self.send_json(200, {'error': 'DM04'})
            return
        self.store.store_message(fields)
        self.send_json(200, {})

    def static(self, parts):
        path = os.path.join(self.store.data_dir, *parts)
        real = os.path.realpath(path)
        folder = os.path.join(self.store.data_dir, parts[0]) + os.sep
        if '..' in parts or not real.startswith(folder) or not os.path.isfile(real):
            raise NotFound('no file /%s' % '/'.join(parts))
        with open(real, 'rb') as f:
            data = f.read()
        ext = os.path.splitext(real)[1].lower()
        content_type = {'.xml': 'application/rss+xml; charset=utf-8', '.mp3': 'audio/mpeg',
                        '.m3u8': 'application/vnd.apple.mpegurl'}.get(ext) \
            or mimetypes.guess_type(real)[0] or 'application/octet-stream'
        if ext in TEXT_TYPES:
            data = data.replace(b'{{base}}', self.base.encode('ascii'))
            if content_type.startswith('text/html'):
                content_type = 'text/html; charset=utf-8'
        # Byte ranges, as players ask for them when they seek.
        rng = self.headers.get('Range', '')
        if rng.startswith('bytes=') and ',' not in rng:
            first, _, last = rng[len('bytes='):].partition('-')
            try:
                if first == '':
                    start, end = max(len(data) - int(last), 0), len(data) - 1
                else:
                    start, end = int(first), (int(last) if last else len(data) - 1)
            except ValueError:
                start, end = 0, len(data) - 1
            end = min(end, len(data) - 1)
            if start >= len(data) or start > end:
                self.send_body(416, b'', content_type, {'Content-Range': 'bytes */%d' % len(data)})
                return
            self.send_body(206, data[start:end + 1], content_type,
                           {'Content-Range': 'bytes %d-%d/%d' % (start, end, len(data)), 'Accept-Ranges': 'bytes'})
            return
        self.send_body(200, data, content_type, {'Accept-Ranges': 'bytes'})


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description='Local content server (stands in for the app content servers).')
    parser.add_argument('--port', type=int, default=int(os.environ.get('CONTENT_SERVER_PORT', '8765')))
    parser.add_argument('--data', default=os.path.join(here, 'data'))
    args = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.daemon_threads = True
    server.store = ContentStore(args.data)
    print('content server on http://127.0.0.1:%d' % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == '__main__':
    main()
