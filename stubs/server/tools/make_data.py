#!/usr/bin/env python3
"""Writes the content server's made-up data set (the outputs under data/ are committed).
The JSON shapes follow the Gson models of com.jalmelia.libs.itineris (keys starting with '_' are
server-side only and are never sent). {{base}} is the server's own address, filled in when served.
Run: python3 stubs/server/tools/make_data.py (after make_media.py, whose audio sizes it reads)
"""
import json
import os
import time

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'data')
B = '{{base}}'
NOW = 1767225600  # 2026-01-01 00:00:00 UTC, the newest content's date (seconds)
BRAND_ID = 7

PLACES = ['Brindleford', 'Oakmere', 'Saltvale', 'Kessington', 'Larkholm', 'Fennick', 'Marrowby', 'Quillton', 'Dunmore Vale']
EVENTS = ['opens a new riverside market', 'repaints its old footbridge', 'plants two hundred trees',
          'hosts a chess evening', 'restores the clock tower', 'adds a night bus line', 'holds a bread festival',
          'opens a repair café', 'cleans up the canal banks', 'welcomes a travelling library']
CATEGORIES = {1: ('Local', 45), 2: ('Culture', 12), 3: ('Sport', 12), 4: ('Science', 8)}
CULTURE = ['A small theatre stages a play about lighthouses', 'The choir records its first album',
           'Painters fill the old station with murals', 'A puppet show tours the villages']
SPORT = ['The rowing club wins the spring regatta', 'A five-a-side league starts on Fridays',
         'The cycling loop gets new signposts', 'Young climbers train on the school wall']
SCIENCE = ['Students track swifts over the rooftops', 'A rain gauge network maps summer storms',
           'The observatory opens for a meteor night', 'Bees return to the allotments']
# The fixed ids and names that com.jalmelia.libs.itineris.demo asks the API for (its videos category "13",
# article 4961787, video 1041951, poll 1234 voted with answer 0, the podcast program and channel named below).
DEMO_VIDEO_CATEGORY = '13'
DEMO_ARTICLE = 4961787
DEMO_VIDEO = 1041951
DEMO_POLL = 1234
DEMO_PODCAST = 'Les Grandes Gueules'
IMAGES = ['article-blue-circle', 'article-green-square', 'article-red-triangle', 'article-grey-bar',
          'article-orange-circle', 'article-purple-square']


def img(name):
    return '%s/img/%s.png' % (B, name)


def image_detail(name, caption, w=320, h=180):
    return {'image_url': img(name), 'image_width': w, 'image_height': h,
            'image_copyright': 'Local content server', 'image_caption': caption}


def write(name, obj):
    path = os.path.join(DATA, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        json.dump(obj, f, ensure_ascii=False, indent=1)
        f.write('\n')


# ---------------------------------------------------------------- videos
def video_item(vid, cat, section, i, begin_date):
    place = PLACES[(vid + i) % len(PLACES)]
    return {'video': vid, 'id_ext': 'ref-%d' % vid, 'brand_id': BRAND_ID,
            'title': '%s video %d: %s' % (section, i + 1, place),
            'title_mobile': '%s: %s %d' % (section, place, i + 1),
            'description': 'A short made-up clip filmed in %s for the local content server.' % place,
            'author': 'Video desk', 'keywords': '%s,%s,video' % (section.lower(), place.lower()),
            'section': section, 'section_id': int(cat),
            'video_duration_ms': 30000 + 1000 * (i % 40), 'begin_date': begin_date,
            'image': img('video-teal-triangle' if vid % 2 else 'video-navy-circle'),
            'long_url': '%s/embed/article.html?video=%d' % (B, vid),
            'video_url': '%s/video/clip.m3u8' % B, 'diffusion_mode': 'vod',
            'frame_width': 640, 'frame_height': 360, '_category': cat}


def make_videos():
    videos = []
    spec = [('10', 'News', 25), ('11', 'Sport', 13), ('12', 'Replay', 12)]
    vid = 5001
    for cat, section, count in spec:
        for i in range(count):
            videos.append(video_item(vid, cat, section, i, NOW - (vid - 5001) * 5400))
            vid += 1
    # Category "13" Talk: the demo's videos list and its video DEMO_VIDEO, older than the others.
    for i, vid in enumerate(range(DEMO_VIDEO - 2, DEMO_VIDEO + 1)):
        videos.append(video_item(vid, DEMO_VIDEO_CATEGORY, 'Talk', i, NOW - (50 + i) * 5400))
    # One video comes without keywords, as the service may send one.
    next(v for v in videos if v['video'] == 5030)['keywords'] = None
    return videos


# ---------------------------------------------------------------- slideshows
def make_slideshows():
    shows = []
    slides = ['slide-yellow-square', 'slide-cyan-circle', 'slide-pink-triangle']
    for n, place in enumerate(PLACES[:4]):
        sid = 7001 + n
        shows.append({
            'slideshow': sid, 'title': 'Pictures of %s' % place, 'title_alt': '%s in pictures' % place,
            'title_mobile': '%s: the photos' % place,
            'description': 'Three plain pictures from %s.' % place,
            'long_url': '%s/embed/article.html?slideshow=%d' % (B, sid),
            'date': NOW - n * 86400, 'update_date': NOW - n * 86400 + 600,
            'image_url': img(slides[n % 3]), 'image': image_detail(slides[n % 3], 'Cover of slideshow %d' % sid, 320, 240),
            'items': [{'image': img(s), 'title': 'Picture %d of %s' % (k + 1, place),
                       'description': 'A solid shape on a plain background, number %d.' % (k + 1),
                       'copyrights': 'Local content server', 'url': '%s/embed/article.html?slide=%d-%d' % (B, sid, k + 1)}
                      for k, s in enumerate(slides)]})
    return shows


# ---------------------------------------------------------------- articles
def article_title(cat, i):
    if cat == 1:
        return '%s %s' % (PLACES[i % len(PLACES)], EVENTS[(i // len(PLACES) + i) % len(EVENTS)])
    pool = {2: CULTURE, 3: SPORT, 4: SCIENCE}[cat]
    return '%s (%d)' % (pool[i % len(pool)], i + 1)


def simple_contents(title, place):
    return [
        {'type': 'chapo', 'element': 'In short: %s.' % title.lower()},
        {'type': 'paragraphe', 'element': '<p>Residents of %s gathered on Saturday morning. Nobody here is real and '
                                          'neither is the town: this text only fills the page.</p>' % place},
        {'type': 'paragraphe', 'element': '<p>The organisers plan to meet again next month and will publish the '
                                          'dates in the town hall window.</p>'},
    ]


def article_item(aid, cat, section, title, place, date):
    image = IMAGES[aid % len(IMAGES)]
    return {'article': aid, 'type': 'simple', 'title': title, 'title_mobile': title,
            'chapo': 'In short: %s.' % title.lower(), 'section': section, 'subsection': place,
            'keywords': '%s,%s' % (section.lower(), place.lower()),
            'tags': 'alert,%s' % section.lower() if aid % 10 == 3 else section.lower(),
            'date': date, 'edit_date': date + 900,
            'image': image_detail(image, 'Illustration for article %d' % aid),
            'long_url': '%s/embed/article.html?article=%d' % (B, aid), 'author': 'Newsroom',
            'contents': simple_contents(title, place), '_category': cat}


def make_articles(videos, slideshows):
    articles = []
    aid = 1001
    for cat, (section, count) in CATEGORIES.items():
        for i in range(count):
            articles.append(article_item(aid, cat, section, article_title(cat, i), PLACES[i % len(PLACES)],
                                         NOW - (aid - 1001) * 3600))
            aid += 1
    # DEMO_ARTICLE, the article the demo reads, alone in category 13 Talk and older than the others.
    articles.append(article_item(DEMO_ARTICLE, 13, 'Talk', 'Listeners argue about the night bus timetable',
                                 'Fennick', NOW - 80 * 3600))
    by_id = {a['article']: a for a in articles}
    video = {v['video']: v for v in videos}

    def payload(v):
        return {k: val for k, val in v.items() if not k.startswith('_')}

    # 1001: a rich article with every block type the app shows.
    a = by_id[1001]
    a['title'] = 'Brindleford opens a new riverside market'
    a['title_mobile'] = a['title']
    a['author'] = 'Ada Fenwick'
    a['contents'] = [
        {'type': 'chapo', 'element': 'Forty stalls along the river, every Sunday from eight until one.'},
        {'type': 'paragraphe', 'element': '<p>The market opened at dawn with bread, cheese and seedlings. '
                                          'Stallholders came from the three nearest villages.</p>'},
        {'type': 'poll', 'element': '9001'},
        {'type': 'intertitre', 'element': 'A place on the water'},
        {'type': 'paragraphe', 'element': '<p>The town moved the benches to make room and added two water '
                                          'fountains near the bridge.</p>'},
        {'type': 'image', 'element': image_detail('article-orange-circle', 'The stalls near the bridge')},
        {'type': 'encadre', 'element': {'title': 'Practical details', 'text': 'Sundays, 8:00 to 13:00. Bicycles '
                                        'can be left at the station racks. Questions to &lt;market@brindleford.example&gt;.',
                                        'image': {'type': 'image', 'data': image_detail('article-grey-bar', 'Map of the stalls')}}},
        {'type': 'slideshow', 'element': slideshows[0]},
        {'type': 'video', 'element': 5001, 'payload': payload(video[5001])},
        {'type': 'video', 'element': 5002},
        {'type': 'embed', 'element': '<iframe src="%s/embed/datawrapper-chart.html" width="600" height="400" '
                                     'frameborder="0"></iframe>' % B},
        {'type': 'external_video', 'element': '%s/embed/youtube.com-clip.html' % B},
        {'type': 'paragraphe', 'element': '<p>The next market day is announced on the town hall board.</p>'},
    ]
    # 1002: a media article whose main video comes with its payload.
    a = by_id[1002]
    a['type'] = 'media'
    a['contents'] = [{'type': 'video', 'element': 5003, 'payload': payload(video[5003])}] + simple_contents(a['title'], 'Oakmere')
    # 1003: a slideshow article.
    a = by_id[1003]
    a['type'] = 'diaporama'
    a['contents'] = [{'type': 'slideshow', 'element': slideshows[1]}] + simple_contents(a['title'], 'Saltvale')
    # 1004: a web view article (its long_url is the page to show).
    by_id[1004]['type'] = 'webview'
    # 1005: a media article whose main video is given by its id only.
    a = by_id[1005]
    a['type'] = 'media'
    a['contents'] = [{'type': 'video', 'element': 5004}] + simple_contents(a['title'], 'Larkholm')
    # 9003: the live poll's article, which its Vote button opens (pages/article-direct-studio.json); in no category.
    a = article_item(9003, None, 'Live', 'What should the morning show talk about tomorrow?', 'Brindleford', NOW)
    del a['_category']
    a['chapo'] = 'Choose the subject of tomorrow morning\'s show.'
    a['contents'] = [{'type': 'chapo', 'element': a['chapo']}, {'type': 'poll', 'element': '9003'}]
    articles.append(a)
    return articles


# ---------------------------------------------------------------- pages
def item_from_article(a, item_type=None, **extra):
    item = {'type': item_type or {'media': 'media', 'webview': 'webview', 'diaporama': 'diaporama'}.get(a['type'], 'article'),
            'article': a['article'], 'title': a['title'], 'title_mobile': a['title_mobile'],
            'chapo': a['chapo'], 'section': a['section'], 'keywords': a['keywords'], 'tags': a['tags'],
            'date': a['date'], 'edit_date': a['edit_date'], 'image': {'image_url': a['image']['image_url']},
            'long_url': a['long_url']}
    item.update(extra)
    return item


def item_from_video(v):
    return {'type': 'video', 'video': v['video'], 'id_ext': v['id_ext'], 'brand_id': v['brand_id'],
            'title': v['title'], 'description': v['description'], 'section': v['section'],
            'keywords': v['keywords'], 'begin_date': v['begin_date'], 'video_duration_ms': v['video_duration_ms'],
            'image_url': v['image'], 'long_url': v['long_url']}


def item_from_slideshow(s):
    return {'type': 'diaporama', 'slideshow': s['slideshow'], 'title': s['title'], 'titre_alt': s['title_alt'],
            'description': s['description'], 'date': s['date'], 'edit_date': s['update_date'],
            'image_url': s['image_url'], 'long_url': s['long_url']}


def content(title, template, *elements):
    return {'title': title, 'template': template, 'elements': list(elements)}


def element(type_, items):
    return {'type': type_, 'items': items}


def make_pages(articles, videos, slideshows):
    a = {x['article']: x for x in articles}
    v = {x['video']: x for x in videos}
    art = lambda *ids: [item_from_article(a[i]) for i in ids]
    vid = lambda *ids: [item_from_video(v[i]) for i in ids]
    poll_item = lambda qid, question: {'type': 'opinion', 'article': qid, 'title': question}
    replay = lambda cat, title, image: {'categories': cat, 'title': title, 'image_url': img(image),
                                        'description': 'Every episode of %s.' % title}
    home = {'contents': [
        content('', 'liveVideo'),
        content('Headlines', 'slider', element('article', art(1001, 1002, 1003, 1004))),
        content('Top stories', 'default', element('article', art(1005, 1006, 1007)),
                element('article_live', [item_from_article(a[1008], 'live')])),
        content('Side by side', 'paire', element('article', art(1009, 1010, 1011, 1012) + [
            {'type': 'ad', 'article': 0}, {'type': 'inFeed', 'article': 0}])),
        content('News feed', 'filinfo', element('article', art(1013, 1014, 1015, 1016, 1017))),
        content('Event', 'event', element('article', art(1046, 1047)),
                element('article_opinion', [poll_item(9002, 'Which new bus stop should open first?')]),
                element('video', vid(5005, 5006))),
        content('Big event', 'superevent', element('video', vid(5007, 5008, 5009))),
        content('In brief', 'simple', element('article', art(1058, 1059, 1060))),
        content('Quote of the day', 'citation', element('article', [item_from_article(
            a[1061], title_citation='"We simply wanted a place to meet on Sundays."')])),
        content('Pictures', 'image', element('diaporama', [item_from_slideshow(s) for s in slideshows])),
        content('', 'ad', element('article', [{'type': 'ad', 'article': 0}])),
        content('', 'inFeed', element('article', [{'type': 'inFeed', 'article': 0}])),
        content('Replays', 'default', element('emission_detail_bloc', [
            replay('12', 'City Debate', 'show-thumb-circle'), replay('11', 'Sport round-up', 'show-thumb-square')])),
        content('Latest videos', 'default', element('video', vid(5010, 5011, 5012))),
    ]}
    culture = {'contents': [
        content('Culture', 'slider', element('article', art(1046, 1047, 1048))),
        content('On stage', 'image', element('article', art(1049, 1050, 1051, 1052))),
        content('Science', 'paire', element('article', art(1070, 1071, 1072, 1073))),
    ]}
    studio_poll = {'contents': [content('Live poll', 'default', element('article_opinion', [
        poll_item(9003, 'What should the morning show talk about tomorrow?')]))]}
    live = {'contents': [content('', 'liveVideo'), content('Live', 'default', element('video', vid(5001, 5002)))]}
    return {'home': home, 'culture': culture, 'article-direct-studio': studio_poll, 'live': live}


POLLS = [
    {'question_id': 9001, 'question_string': 'Should the riverside market also open on Saturdays?',
     'answers': [{'answer_id': 90011, 'value': 'Yes', '_votes': 12}, {'answer_id': 90012, 'value': 'No', '_votes': 6},
                 {'answer_id': 90013, 'value': 'No opinion', '_votes': 2}]},
    {'question_id': 9002, 'question_string': 'Which new bus stop should open first?',
     'answers': [{'answer_id': 90021, 'value': 'The station', '_votes': 3}, {'answer_id': 90022, 'value': 'The hospital', '_votes': 1}]},
    {'question_id': 9003, 'question_string': 'What should the morning show talk about tomorrow?',
     'answers': [{'answer_id': 90031, 'value': 'Gardening', '_votes': 0}, {'answer_id': 90032, 'value': 'Local sport', '_votes': 0},
                 {'answer_id': 90033, 'value': 'Music', '_votes': 0}]},
    {'question_id': DEMO_POLL, 'question_string': 'Should the studio take callers every morning?',
     'answers': [{'answer_id': 0, 'value': 'Yes', '_votes': 4}, {'answer_id': 1, 'value': 'No', '_votes': 1}]},
]

# ---------------------------------------------------------------- podcasts and RSS
PODCASTS = [
    ('Morning Notes', 'podcast-brown-circle', 'The morning show, every weekday.', [
        ('Morning Notes', 'morning-notes', [('The bakery that never sleeps', 'episode-1'), ('Fog on the canal', 'episode-2'),
                                            ('A bus driver retires', 'episode-3')])]),
    ('Garden Hour', 'podcast-olive-square', 'Advice for small gardens and balconies.', [
        ('Garden Hour - Weekly', 'garden-weekly', [('Tomatoes on a balcony', 'episode-4'), ('Compost for beginners', 'episode-5')]),
        ('Garden Hour - Questions', 'garden-questions', [('Your questions about roses', 'episode-6'), ('A quick tone test', 'tone')])]),
    ('Night Science', 'podcast-indigo-triangle', 'Stars, weather and small experiments.', [
        ('Night Science', 'night-science', [('Counting meteors', 'episode-2'), ('Why the sky is dark', 'episode-5'),
                                            ('The swift census', 'episode-1')])]),
    (DEMO_PODCAST, 'podcast-brown-circle', 'Listeners call in and argue about the news of the day.', [
        (DEMO_PODCAST, 'les-grandes-gueules', [('Who pays for the night buses?', 'episode-3'),
                                               ('Is the market too early?', 'episode-4')])]),
    ('Harbour Stories', 'podcast-olive-square', 'Boats, docks and the people who work there.', [
        ('Harbour Stories - Boats', 'harbour-boats', [('The last ferry', 'episode-1'), ('Painting a hull', 'episode-6')]),
        ('Harbour Stories - People', 'harbour-people', [('The harbour master', 'episode-3'), ('Night shift at the docks', 'episode-5')])]),
]
FLASHES = [('Morning flash', 'flash-morning', 'flash-1'), ('Noon flash', 'flash-noon', 'flash-2'),
           ('Evening flash', 'flash-evening', 'flash-3')]


def audio_info(name):
    ext = '.wav' if name == 'tone' else '.mp3'
    path = os.path.join(DATA, 'audio', name + ext)
    size = os.path.getsize(path)
    seconds = 2 if name == 'tone' else int(round((size // 104) * 1152 / 44100.0))
    return '%s/audio/%s%s' % (B, name, ext), size, seconds, 'audio/wav' if ext == '.wav' else 'audio/mpeg'


def rss(slug, title, summary, image, episodes, start):
    items = []
    for n, (ep_title, audio) in enumerate(episodes):
        url, size, seconds, mime = audio_info(audio)
        date = time.strftime('%a, %d %b %Y %H:%M:%S +0000', time.gmtime(start - n * 86400))
        # feeds give minutes:seconds; the first episode of the harbour people gives hours too
        duration = ('%d:%02d:%02d' % (seconds // 3600, seconds // 60 % 60, seconds % 60) if (slug, n) == ('harbour-people', 0)
                    else '%d:%02d' % (seconds // 60, seconds % 60))
        items.append('''  <item>
   <title>%s</title>
   <guid>%s-%d</guid>
   <description>%s</description>
   <link>%s/embed/article.html?episode=%s-%d</link>
   <pubDate>%s</pubDate>
   <enclosure url="%s" length="%d" type="%s"/>
   <itunes:duration>%s</itunes:duration>
  </item>''' % (ep_title, slug, n + 1, 'An episode of %s: %s.' % (title, ep_title.lower()),
                B, slug, n + 1, date, url, size, mime, duration))
    return '''<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0" xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd">
 <channel>
  <title>%s</title>
  <description>%s</description>
  <link>%s/embed/about.html</link>
  <image>
   <url>%s</url>
   <title>%s</title>
  </image>
%s
 </channel>
</rss>
''' % (title, summary, B, img(image), title, '\n'.join(items))


def make_podcasts():
    programs = []
    for title, image, summary, channels in PODCASTS:
        chans = []
        for ch_title, slug, episodes in channels:
            ch_summary = '%s. %s' % (ch_title, summary)
            with open(os.path.join(DATA, 'rss', slug + '.xml'), 'w', encoding='utf-8') as f:
                f.write(rss(slug, ch_title, ch_summary, image, episodes, NOW))
            chans.append({'title': ch_title, 'url': '%s/rss/%s.xml' % (B, slug), 'image_url': img(image), 'summary': ch_summary})
        programs.append({'title': title, 'image_url': img(image), 'summary': summary, 'podcasts': chans})
    for name, slug, audio in FLASHES:
        with open(os.path.join(DATA, 'rss', slug + '.xml'), 'w', encoding='utf-8') as f:
            f.write(rss(slug, name, 'The %s news flash.' % name.lower(), 'flash-red-bar', [('%s headlines' % name, audio)], NOW))
    return programs


PROGRAMS = [('Night Owls', '000000', '055959', 'music'), ('Morning Notes', '060000', '085959', 'news'),
            ('City Debate', '090000', '115959', 'debate'), ('Midday News', '120000', '135959', 'news'),
            ('Garden Hour', '140000', '165959', 'magazine'), ('Evening Drive', '170000', '195959', 'music'),
            ('Late Show', '200000', '235959', 'talk')]

SHOWS = [
    {'id': 1, 'program_title': 'Morning Notes', 'thumbnail_image': img('show-thumb-circle'), 'detail_image': img('show-detail-bar'),
     'title_icon': img('program-dark-circle'), 'presenters': ['Ada Fenwick', 'Tom Ashby'], 'schedule': 'Weekdays 6:00 - 9:00',
     'fb_url': B + '/embed/about.html?social=fb', 'twitter_url': B + '/embed/about.html?social=tw',
     'articles_category': '2', 'videos_category': '12', 'has_podcasts': True, 'is_sas_enabled': False, 'is_infeed_enabled': False},
    {'id': 2, 'program_title': 'Garden Hour', 'thumbnail_image': img('show-thumb-square'), 'detail_image': img('show-detail-bar'),
     'title_icon': img('program-light-square'), 'presenters': ['Mira Holt'], 'schedule': 'Weekdays 14:00 - 17:00',
     'fb_url': B + '/embed/about.html?social=fb', 'twitter_url': None,
     'articles_category': '4', 'videos_category': '11', 'has_podcasts': True, 'is_sas_enabled': False, 'is_infeed_enabled': False},
    {'id': 3, 'program_title': 'City Debate', 'thumbnail_image': img('show-thumb-circle'), 'detail_image': img('show-detail-bar'),
     'title_icon': None, 'presenters': ['Noor Caldwell', 'Pim Varga'], 'schedule': 'Weekdays 9:00 - 12:00',
     'fb_url': None, 'twitter_url': None,
     'articles_category': '1', 'videos_category': '10', 'has_podcasts': False, 'is_sas_enabled': False, 'is_infeed_enabled': False},
]

FREQUENCIES = [('Brindleford', 48.8566, 2.3522, '98.4'), ('Oakmere', 45.764, 4.8357, '101.2'), ('Saltvale', 43.2965, 5.3698, '93.7'),
               ('Kessington', 50.6292, 3.0573, '104.9'), ('Larkholm', 47.2184, -1.5536, '88.1'), ('Fennick', 44.8378, -0.5792, '96.6'),
               ('Marrowby', 48.5734, 7.7521, '102.3')]


def menu_item(id_, type_, title, **extra):
    item = {'id': id_, 'type': type_, 'menu_title': title, 'home_title': title}
    item.update(extra)
    return item


def remote_config():
    culture = menu_item('culture', 'ARTICLES', 'Culture', categoryId=2)
    sport = menu_item('sport', 'ARTICLES', 'Sport', categoryId=3)
    menu = [
        menu_item('section-news', 'SECTION', 'News'),
        menu_item('home', 'DYNAMIC-HOME', 'Home', url='getPage?pagename=home', sas_enabled=True, infeed_enabled=True),
        menu_item('local', 'ARTICLES', 'Local', categoryId=1, sas_enabled=True),
        culture, sport,
        menu_item('science', 'ARTICLES', 'Science', categoryId=4),
        menu_item('culture-page', 'DYNAMIC-HOME', 'Culture page', url='getPage?pagename=culture', page_header='Culture'),
        menu_item('videos', 'VIDEOS', 'Latest videos', categoryId=0),
        menu_item('news-videos', 'VIDEOS', 'News videos', categoryId=10),
        menu_item('section-radio', 'SECTION', 'Radio'),
        menu_item('live-radio', 'LIVEAUDIO', 'Live radio', feature_id='live_audio'),
        menu_item('radio', 'RADIO', 'Radio and flashes', feature_id='radio'),
        menu_item('podcasts', 'PODCASTS', 'Podcasts', feature_id='podcasts'),
        menu_item('replay', 'REPLAY', 'Replay', categoryId=12, feature_id='replay'),
        menu_item('live-video', 'LIVEVIDEO', 'Live video', url='getPage?pagename=live', live_video_provider='BRIGHTCOVE',
                  feature_id='live_video'),
        menu_item('live-video-dailymotion', 'LIVEVIDEO', 'Live video on Dailymotion', live_video_provider='DAILYMOTION',
                  feature_id='live_video'),
        menu_item('studio', 'DIRECT-STUDIO', 'Write to the studio'),
        menu_item('frequencies', 'FREQUENCIES', 'Frequencies'),
        menu_item('section-more', 'SECTION', 'More'),
        menu_item('dual', 'MULTI-PANE', 'Culture and sport', sub_items=[culture, sport]),
        menu_item('about', 'WEBVIEW', 'About the station', url=B + '/embed/about.html'),
        menu_item('settings', 'PARAMS', 'Settings'),
    ]
    bottom = [
        menu_item('tab-home', 'DYNAMIC-HOME', 'Home', url='getPage?pagename=home', icon='ic_tab_home',
                  is_default_selected_tab=True, sas_enabled=True, infeed_enabled=True),
        menu_item('tab-local', 'ARTICLES', 'Local', categoryId=1, icon='ic_tab_articles'),
        menu_item('tab-live', 'LIVEAUDIO', 'Live', icon='ic_tab_live', feature_id='live_audio'),
        menu_item('tab-podcasts', 'PODCASTS', 'Podcasts', icon='ic_tab_podcasts', feature_id='podcasts'),
        menu_item('tab-menu', 'MENU', 'Menu', icon='ic_tab_menu'),
    ]
    sas = {'site_id': 1001, 'splash_screen_format_id': 2001, 'general_page_id': 3001, 'home_page_id': 3002,
           'sas_url': B + '/ads', 'home_target': 'home', 'replay_target': 'replay',
           'general_list_ads': [{'format_id': 4001, 'after_position': 3}],
           'home_list_ads': [{'format_id': 4002, 'after_position': 2}, {'format_id': 4003, 'after_position': 6}]}
    outbrain = {'article_recommandations_enabled': False, 'article_widget_id': 'local-article-widget',
                'infeed_home_list': [{'widget_id': 'local-home-feed', 'after_position': 4}],
                'infeed_general_list': [{'widget_id': 'local-list-feed', 'after_position': 6}]}
    values = {
        'api_client': 'localclient', 'api_token': 'local-token',
        'api_url_prod': B + '/api/', 'api_url_preprod': B + '/api/', 'api_url_prod_cleo': B + '/api/',
        'api_url_staging_cleo': B + '/api/', 'api_url_testing_cleo': B + '/api/', 'api_url_recette': B + '/api/',
        'direct_studio_url': B + '/directstudio/',
        'and_store_ext_url': B + '/embed/about.html?store=1', 'and_store_intent_url': 'market://details?id=com.garberia',
        'brand_web_url': B + '/embed/about.html',
        'cache_expiration': 3600,
        'enable_xiti': True, 'enable_melsadex': False, 'enable_smartad': False, 'enable_outbrain': False,
        'enable_one_next': True, 'enable_batch': True, 'enable_adjust': True, 'enable_freewheel': False,
        'enable_video_autoplay': False,
        'enable_feature_podcasts': True, 'enable_feature_radio': True, 'enable_feature_live_audio': True,
        'enable_feature_live_video': True, 'enable_feature_live_daily_motion': True, 'enable_feature_vertical_live': True,
        'enable_feature_replay': True, 'enable_feature_custom_notification_sound': True,
        # The videos' brand, and 5: the app's own brand ("rmc"), whose live and vertical live the live screens play.
        'brightcove_brands': [{'brand_identifier': brand, 'client_identifier': 'local-account',
                               'live_video_identifier': 'local-live', 'live_video_vertical_identifier': 'local-live-vertical',
                               'live_player_policy_key': 'local-live-policy', 'vod_player_policy_key': 'local-vod-policy'}
                              for brand in (BRAND_ID, 5)],
        'shows_slider': '@file:shows.json',
        'program_list': '@file:programs.json',
        'tab_menu_items': menu, 'mob_menu_items': menu,
        'tab_bottom_bar_items': bottom, 'mob_bottom_bar_items': bottom,
        'radio': {'flashs': [{'name': n, 'url': '%s/rss/%s.xml' % (B, s), 'image_fallback_url': img('flash-red-bar')}
                             for n, s, _ in FLASHES]},
        'and_force_update_versions': {'blocking': False, 'current_min_sdk': 21, 'from_version': -2, 'to_version': -1,
                                      'specific_versions': []},
        'and_tab_sas_data': sas, 'and_mob_sas_data': sas,
        'and_tab_outbrain_data': outbrain, 'and_mob_outbrain_data': outbrain,
        'dailymotion_data': {'live_id': 'local-dm-live', 'live_title': 'Live', 'live_subtitle': 'The studio camera'},
    }
    for name in ['instagram', 'twitter', 'tmz', 'openstreetmap', 'spotify', 'googlemaps', 'googlespreadsheet', 'facebook',
                 'waze', 'youtube', 'dailymotion', 'vimeo', 'playbuzz', 'giphy', 'qualifio', 'soundcloud', 'juxtapose',
                 'storymap', 'datawrapper', 'flourish', 'youscribe', 'slideshare']:
        values['android_embed_%s_enabled' % name] = name in ('youtube', 'datawrapper', 'flourish')
    return values


def main():
    os.makedirs(os.path.join(DATA, 'rss'), exist_ok=True)
    videos = make_videos()
    slideshows = make_slideshows()
    articles = make_articles(videos, slideshows)
    write('videos.json', videos)
    write('slideshows.json', slideshows)
    write('articles.json', articles)
    for name, page in make_pages(articles, videos, slideshows).items():
        write('pages/%s.json' % name, page)
    write('polls.json', POLLS)
    write('podcasts.json', make_podcasts())
    write('programs.json', [{'title': t, 'image': img('program-dark-circle' if n % 2 else 'program-light-square'),
                             'start_time': s, 'end_time': e, 'theme': th} for n, (t, s, e, th) in enumerate(PROGRAMS)])
    write('shows.json', SHOWS)
    write('frequencies.json', [{'freqVille': t, 'latitude': la, 'longitude': lo, 'freqValeur': f} for t, la, lo, f in FREQUENCIES])
    write('lives.json', {'AUDIO': [{'url': B + '/audio/live.mp3'}], 'VIDEO': [{'url': B + '/video/live.m3u8', '_name': 'Live video'}]})
    write('remote_config.json', remote_config())
    write('settings.json', {'default_page': 'home', 'page_size': 20,
                            'direct_studio': {'credentials': ['studio:studio'],
                                              'required_fields': ['pseudo', 'email', 'message', 'idToken'],
                                              'max_message_length': 500}})


if __name__ == '__main__':
    main()
