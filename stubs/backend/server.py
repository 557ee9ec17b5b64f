#!/usr/bin/env python3
"""Stands in for the app's REST backend (https://<host>:443/jyyServer/... and /appServer/... under the
*.example hosts of constants/Url.java, with the certificate that stubs/start.sh makes) and for AMap's
place search REST (http://restapi.amap.com/v3/place/around and /v3/place/text). Plain HTTP on port 80
serves AMap and the pictures alone. Standard library only. Its store is an sqlite file
(/tmp/ezj-backend.db); uploaded images are files (/tmp/ezj-backend-files) served back under /jyyServer/upload/.
Each user it registers gets an XMPP account on prosody (stubs/prosody, via prosodyctl); pushes
go to users as `admin` over the small XMPP client below, with Smack 3 packet properties.
Shops, shop types, gifts, ads, great parties and their notices, party labels, places and
recharge packages come from data.json beside this file."""
import base64, hashlib, json, math, os, queue, random, secrets, socket, sqlite3, ssl
import struct, subprocess, sys, threading, time, traceback, zlib
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlsplit, parse_qsl
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
DBPATH, FILES = '/tmp/ezj-backend.db', '/tmp/ezj-backend-files'
PCFG = os.path.join(HERE, '..', 'prosody', 'prosody.cfg.lua')
XDOM = 'server.example'
BASE = 'http://www.server.example'
UPBASE = 'http://www.publish-host.example:80'  # PublishActivity strips exactly this prefix
D = json.load(open(os.path.join(HERE, 'data.json'), encoding='utf-8'))
STATES = {1: '在家里', 2: '在聚会', 3: '在工作', 4: '隐身'}
SHOPTYPE = dict(D['shopTypes'])
LABELS, PTYPES = dict(D['checkBox']), dict(D['radioList'])
GIFTS = {g[0]: dict(id=g[0], name=g[1], price=g[2]) for g in D['gifts']}
SHOPS = {s['id']: s for s in D['shops']}
GP = {g['id']: g for g in D['greatParties']}
LOCK = threading.RLock()


def log(*a):
    print(time.strftime('%H:%M:%S'), *a, file=sys.stderr, flush=True)


class Err(Exception): pass


def now(): return int(time.time())
def it(v, d=0):
    try: return int(float(v))
    except (TypeError, ValueError): return d
def fl(v, d=None):
    try: return float(v)
    except (TypeError, ValueError): return d
def ok(r=''): return {'code': '0', 'errorMsg': '', 'result': r}
def q(sql, *a): return DB.execute(sql, a).fetchall()
def q1(sql, *a): return DB.execute(sql, a).fetchone()
def ex(sql, *a): return DB.execute(sql, a)


def dist(lng1, lat1, lng2, lat2):  # metres, haversine
    if None in (lng1, lat1, lng2, lat2): return 0
    f1, f2, dl = math.radians(lat1), math.radians(lat2), math.radians(lng2 - lng1)
    h = math.sin((f2 - f1) / 2) ** 2 + math.cos(f1) * math.cos(f2) * math.sin(dl / 2) ** 2
    return int(12742000 * math.asin(math.sqrt(h)))


def url(u):  # stored paths -> absolute URLs on this server
    if not u or u.startswith('http'): return u or ''
    return BASE + (u if u.startswith('/') else '/jyyServer/' + u)


def page(lst, p, ix='pageIndex', sz='pageSize', first=1):
    n = it(p.get(sz), 10) or 10
    i = max(it(p.get(ix), first), first) - first
    return lst[i * n:(i + 1) * n]


# ---------------------------------------------------------------- store
SCHEMA = '''
CREATE TABLE IF NOT EXISTS user(id INTEGER PRIMARY KEY, phone TEXT UNIQUE, password TEXT, nickname TEXT,
 sex INT DEFAULT 0, head TEXT DEFAULT '', birthday TEXT DEFAULT '', autograph TEXT DEFAULT '',
 job TEXT DEFAULT '', hobby TEXT DEFAULT '', state INT DEFAULT 1, lng REAL, lat REAL, gold INT DEFAULT 0, token TEXT);
CREATE TABLE IF NOT EXISTS sms(phone TEXT PRIMARY KEY, code INT, t INT);
CREATE TABLE IF NOT EXISTS friend(id INTEGER PRIMARY KEY, a INT, b INT, status INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS party(id INTEGER PRIMARY KEY, creator INT, title TEXT, address TEXT, t0 INT, t1 INT,
 type INT, labels TEXT, verify INT, num INT, lng REAL, lat REAL, price REAL, shop INT, img TEXT,
 isopen INT DEFAULT 0, cancelled INT DEFAULT 0, ended INT DEFAULT 0, great INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS member(party INT, user INT, PRIMARY KEY(party, user));
CREATE TABLE IF NOT EXISTS ask(id INTEGER PRIMARY KEY, party INT, user INT, kind INT, asker INT, status INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS star(id INTEGER PRIMARY KEY, party INT, user INT, partner INT, cnt INT, comment TEXT, t INT);
CREATE TABLE IF NOT EXISTS show(id INTEGER PRIMARY KEY, user INT, party TEXT, lng REAL, lat REAL, address TEXT,
 big TEXT, small TEXT, content TEXT, t INT);
CREATE TABLE IF NOT EXISTS liked(show INT, user INT, t INT, PRIMARY KEY(show, user));
CREATE TABLE IF NOT EXISTS comment(id INTEGER PRIMARY KEY, show INT, user INT, fu INT, fu_user INT, content TEXT, t INT);
CREATE TABLE IF NOT EXISTS photo(id INTEGER PRIMARY KEY, user INT, path TEXT);
CREATE TABLE IF NOT EXISTS given(id INTEGER PRIMARY KEY, giver INT, taker INT, gift INT, cnt INT);
CREATE TABLE IF NOT EXISTS orders(id TEXT PRIMARY KEY, user INT, gold INT, paid INT DEFAULT 0);
CREATE TABLE IF NOT EXISTS report(id INTEGER PRIMARY KEY, user INT, target INT, content TEXT);
CREATE TABLE IF NOT EXISTS push(id INTEGER PRIMARY KEY, user INT);  -- ids of the pushes
'''


def init_db():
    global DB
    DB = sqlite3.connect(DBPATH, check_same_thread=False)
    DB.row_factory = sqlite3.Row
    DB.executescript(SCHEMA)
    for m in D['managers']:  # shop managers are ordinary users, located at their first shop
        if not q1('SELECT id FROM user WHERE phone=?', m['phone']):
            s = next(s for s in D['shops'] if m['phone'] in s['managers'])
            uid = new_user(m['phone'], m['password'], m['nickname'], m['sex'], m['head'])
            ex('UPDATE user SET job=?, state=3, lng=?, lat=? WHERE id=?', m['job'], s['lng'], s['lat'], uid)
    day = (now() + 8 * 3600) // 86400 * 86400 - 8 * 3600  # today's midnight in China
    for g in D['greatParties']:  # each great party is a party (creator 0) people can apply to
        if not q1('SELECT id FROM party WHERE great=?', g['id']):
            t0 = day + g['day'] * 86400 + g['hour'] * 3600
            ex('INSERT INTO party(creator,title,address,t0,t1,type,labels,verify,num,lng,lat,price,shop,img,great)'
               ' VALUES(0,?,?,?,?,3,"",0,0,?,?,0,0,?,?)', g['name'], g['address'], t0, t0 + g['hours'] * 3600,
               g['lng'], g['lat'], g['headurl'], g['id'])
    DB.commit()


# ---------------------------------------------------------------- XMPP (prosody)
def xmpp_account(name, pw):  # create or reset the account name@server.example
    try:
        r = subprocess.run(['prosodyctl', '--config', PCFG, 'register', name, XDOM, pw],
                           capture_output=True, text=True, timeout=30)
        if r.returncode: log('prosodyctl register %s failed: %s' % (name, (r.stdout + r.stderr).strip()))
    except (OSError, subprocess.TimeoutExpired) as e:
        log('prosodyctl register %s failed: %s' % (name, e))


class Xmpp(threading.Thread):
    """admin@server.example: a minimal client (stream, SASL PLAIN, bind, session) that sends queued
    <message type="chat"> stanzas whose extra fields are Smack 3 packet properties."""
    def __init__(self):
        super().__init__(daemon=True)
        self.q, self.sock = queue.Queue(), None

    def connect(self):
        s = socket.create_connection(('127.0.0.1', 5222), 10)
        buf = [b'']
        def wait(*marks):
            while not any(m in buf[0] for m in marks):
                d = s.recv(65536)
                if not d: raise OSError('XMPP stream closed')
                buf[0] += d
            r, buf[0] = buf[0], b''
            return r
        opening = ("<?xml version='1.0'?><stream:stream to='%s' xmlns='jabber:client' "
                   "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>" % XDOM).encode()
        s.sendall(opening); wait(b'</stream:features>')
        cred = base64.b64encode(b'\0admin\0admin').decode()
        s.sendall(("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>%s</auth>" % cred).encode())
        if b'<success' not in wait(b'<success', b'<failure'): raise OSError('XMPP admin login refused')
        s.sendall(opening); wait(b'</stream:features>')
        s.sendall(b"<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>backend</resource></bind></iq>")
        wait(b"'b1'", b'"b1"')
        s.sendall(b"<iq type='set' id='s1'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>")
        wait(b"'s1'", b'"s1"')
        s.settimeout(None)
        threading.Thread(target=self.drain, args=(s,), daemon=True).start()
        self.sock = s
        log('XMPP: admin logged in')

    def drain(self, s):  # reads (and drops) what the server sends, notices a closed stream
        try:
            while s.recv(65536): pass
        except OSError: pass
        if self.sock is s: self.sock = None

    def run(self):
        while True:
            item = self.q.get()
            for attempt in range(3):
                try:
                    if not self.sock: self.connect()
                    self.sock.sendall(self.stanza(*item))
                    break
                except OSError as e:
                    log('XMPP send failed:', e)
                    self.sock = None
                    time.sleep(1)

    @staticmethod
    def stanza(to, body, props):
        pr = ''.join('<property><name>%s</name><value type="string">%s</value></property>' % (escape(k), escape(v))
                     for k, v in props.items())
        return ('<message to="%s@%s" type="chat" id="push%s"><body>%s</body><properties '
                'xmlns="http://www.jivesoftware.com/xmlns/xmpp/properties">%s</properties></message>'
                % (escape(to), XDOM, secrets.token_hex(4), escape(body), pr)).encode()


XMPP = Xmpp()


def push(uid, msgtype, obj, text):
    """Queues a push for the user; obj may be a function of the push id."""
    u = user(uid)
    if not u: return
    pid = ex('INSERT INTO push(user) VALUES(?)', uid).lastrowid
    js = json.dumps(obj(pid) if callable(obj) else obj, ensure_ascii=False)
    XMPP.q.put((u['phone'], text, {'msgtype': msgtype, 'jsondata': base64.b64encode(js.encode()).decode()}))


# ---------------------------------------------------------------- users
def user(uid): return q1('SELECT * FROM user WHERE id=?', it(uid))
def need_user(uid):
    u = user(uid)
    if not u: raise Err('用户不存在')
    return u
def star_of(uid): return round(q1('SELECT AVG(cnt) FROM star WHERE user=?', uid)[0] or 0.0, 1)
def isvip(uid): return 1 if q1('SELECT id FROM orders WHERE user=? AND paid=1', uid) else 0
def code_of(u): return 'JYY%06d' % u['id']


def new_user(phone, pw, nick, sex, head):
    uid = ex('INSERT INTO user(phone,password,nickname,sex,head,token) VALUES(?,?,?,?,?,?)',
             phone, pw, nick, sex, head, secrets.token_hex(16)).lastrowid
    xmpp_account(phone, pw)
    return uid


def user_json(u):  # models/User
    return dict(nickname=u['nickname'], headImgUrl=url(u['head']), name='', password=u['password'], phone=u['phone'],
                birthday=u['birthday'], code=code_of(u), id=u['id'], gold=u['gold'], starcount=star_of(u['id']), sex=u['sex'],
                autograph=u['autograph'], userstate=STATES[u['state']], token=u['token'], isvip=isvip(u['id']))


def info_json(u, me):  # models/UserInfo
    return dict(userId=u['id'], nickname=u['nickname'], phone=u['phone'], userstate=dict(id=u['state'], state=STATES[u['state']]),
                job=u['job'], hobby=u['hobby'], sex=u['sex'], starcount=star_of(u['id']), gold=u['gold'], addres='',
                birthday=u['birthday'], isvip=isvip(u['id']), code=code_of(u), name='',
                isFriend='1' if are_friends(me['id'], u['id']) else '0', headImgUrl=url(u['head']), autograph=u['autograph'])


def people_json(u):  # models/FriendInfo, also CardModel
    return dict(id=u['id'], phone=u['phone'], nickname=u['nickname'], sex=u['sex'], name='',
                birthday=u['birthday'], code=code_of(u), headImgUrl=url(u['head']))


API = {}
def api(name):
    def deco(f):
        API[name] = f
        return f
    return deco


def check_sms(phone, code):
    r = q1('SELECT code, t FROM sms WHERE phone=?', phone)
    if not r or str(r['code']) != str(code).strip() or now() - r['t'] > 1800: raise Err('验证码错误或已过期')
    ex('DELETE FROM sms WHERE phone=?', phone)


@api('userController/sendPhoneMsg')
def send_sms(p, me):
    phone = p.get('phone', '').strip()
    code = random.randint(100000, 999999)
    ex('INSERT OR REPLACE INTO sms VALUES(?,?,?)', phone, code, now())
    log('SMS code for %s: %d' % (phone, code))
    return ok(code)  # IdentifyCodeResponse: the app compares the typed code with it


@api('userController/register')
def register(p, me):
    phone, pw, nick = p.get('phone', '').strip(), p.get('password', ''), p.get('nickName', '').strip()
    if q1('SELECT id FROM user WHERE phone=?', phone): raise Err('该手机号已注册')
    check_sms(phone, p.get('checkCode'))
    new_user(phone, pw, nick, it(p.get('sex')), p.get('headImgUrl', ''))
    return ok('注册成功')


@api('userController/login')
def login(p, me):
    u = q1('SELECT * FROM user WHERE phone=?', p.get('phone', '').strip())
    if not u or u['password'] != p.get('pwd'): raise Err('手机号或密码错误')
    return ok(user_json(u))


@api('userController/thirdParty')
def third_party(p, me):
    phone = p.get('phone', '').strip().lower()
    if not q1('SELECT id FROM user WHERE phone=?', phone):
        new_user(phone, secrets.token_hex(4), p.get('nickName') or phone, it(p.get('sex')), p.get('headImgUrl', ''))
    return ok(user_json(q1('SELECT * FROM user WHERE phone=?', phone)))


@api('userController/recoverPassword')
def recover(p, me):
    phone, pw = p.get('phone', '').strip(), p.get('pwd', '')
    u = q1('SELECT * FROM user WHERE phone=?', phone)
    if not u: raise Err('该手机号未注册')
    check_sms(phone, p.get('checkCode'))
    ex('UPDATE user SET password=?, token=? WHERE id=?', pw, secrets.token_hex(16), u['id'])
    xmpp_account(phone, pw)
    return ok('更改成功')


@api('userController/setUserState')
def set_state(p, me):
    ex('UPDATE user SET state=? WHERE id=?', it(p.get('stateId')), me['id'])
    return ok()


@api('userController/setUserLoaction')
def set_location(p, me):
    ex('UPDATE user SET lng=?, lat=? WHERE id=?', fl(p.get('longitude')), fl(p.get('latitude')), me['id'])
    return ok()


@api('userController/getOtherPepleUserInfo')
def other_info(p, me): return ok(info_json(need_user(p.get('userId')), me))


@api('userController/refinedInfo')
def refine(p, me):
    cols = dict(nickName='nickname', job='job', hobby='hobby', autograph='autograph', birthday='birthday', headImgUrl='head')
    for k, c in cols.items():
        v = p.get(k, '')
        if v: ex('UPDATE user SET %s=? WHERE id=?' % c, v.strip(), me['id'])  # " " clears the field
    return ok(info_json(user(me['id']), me))


@api('userController/selectUserByLike')
def search_user(p, me):
    s = p.get('lickStr', '').strip()
    if not s: return ok([])
    return ok([people_json(u) for u in q('SELECT * FROM user WHERE id<>? AND (nickname LIKE ? OR phone LIKE ?) '
                                         'ORDER BY id LIMIT 50', me['id'], '%' + s + '%', s + '%')])


@api('userController/getUserByPhone')
def by_phone(p, me):  # UserInfoListResponse: which phone numbers of the address book are users
    res = []
    for ph in dict.fromkeys(x.strip() for x in p.get('phone', '').split(',') if x.strip()):
        u = q1('SELECT * FROM user WHERE phone=?', ph)
        if u: res.append(dict(id=u['id'], phone=u['phone'], nickname=u['nickname'], headImgUrl=url(u['head'])))
    return ok(res)


def near_people(p, me):  # others with a location, not invisible, of the asked sex, nearest first
    lng, lat, sex = fl(p.get('lng'), me['lng']), fl(p.get('lat'), me['lat']), it(p.get('sex'), 2)
    rows = [(dist(lng, lat, u['lng'], u['lat']), u) for u in
            q('SELECT * FROM user WHERE id<>? AND state<>4 AND lng IS NOT NULL', me['id']) if sex not in (0, 1) or u['sex'] == sex]
    return sorted(rows, key=lambda r: (r[0], r[1]['id']))


@api('userController/getPeoplebyParty')
def near_people_api(p, me): return ok([people_json(u) for d, u in page(near_people(p, me), p)])


@api('userController/radarScan')
def radar(p, me):
    st = p.get('status', '').strip()
    return ok([dict(id=u['id'], nickname=u['nickname'], headImgUrl=url(u['head']), status=STATES[u['state']], sex=u['sex'])
               for d, u in near_people(p, me) if d <= 5000 and (not st or STATES[u['state']] == st)][:20])


@api('adminRecommendTalentController/getRecommendTalentList')
def recommend(p, me):  # best rated organisers first, then the most active
    rows = q('SELECT u.id, u.nickname, u.head, (SELECT AVG(cnt) FROM star WHERE user=u.id) s, '
             '(SELECT COUNT(*) FROM party WHERE creator=u.id) n FROM user u WHERE state<>4 '
             'ORDER BY s IS NULL, s DESC, n DESC, u.id')
    return {'result': [dict(userId=r['id'], userNickName=r['nickname'], headImgUrl=url(r['head']))
                       for r in page(rows, p, 'pageNo')]}  # RecommendResponse: no envelope


@api('userController/giveStarComment')
def give_star(p, me):
    pt, partner = need_party(p.get('partyId')), need_user(p.get('partnerId'))
    c = need_user(pt['creator'])
    if partner['id'] == c['id'] or not is_member(pt['id'], partner['id']): raise Err('你没有参加这个组局')
    if q1('SELECT id FROM star WHERE party=? AND partner=?', pt['id'], partner['id']): raise Err('你已经评价过了')
    n = min(5, max(1, it(p.get('count'), 5)))
    ex('INSERT INTO star(party,user,partner,cnt,comment,t) VALUES(?,?,?,?,?,?)', pt['id'], c['id'], partner['id'],
       n, p.get('comment', ''), now())
    ex('UPDATE user SET gold=gold+? WHERE id=?', n * 10, c['id'])  # the organiser is rewarded
    msg = '%s给你的组局“%s”评了%d星，奖励你%d金币' % (partner['nickname'], pt['title'], n, n * 10)
    push(c['id'], 'rewardcreater', dict(userPhone=c['phone'], msg=msg), msg)
    return ok('评论成功')


@api('userController/getMyStar')
def my_star(p, me):
    return ok([dict(id=r['id'], partyname=r['title'], time=str(r['t']), ptnernickname=r['nickname'],
                    ptnerheadimg=url(r['head']), count=r['cnt'], comment=r['comment'])
               for r in q('SELECT s.*, p.title, u.nickname, u.head FROM star s JOIN party p ON p.id=s.party '
                          'JOIN user u ON u.id=s.partner WHERE s.user=? ORDER BY s.id DESC', it(p.get('userId')))])


# ---------------------------------------------------------------- friends
def are_friends(a, b):
    return q1('SELECT id FROM friend WHERE status=1 AND ((a=? AND b=?) OR (a=? AND b=?))', a, b, b, a) is not None


def friend_push(to, r, child, who, msg):  # models/AddFriendReceive (ParentTypeId 2)
    push(to['id'], 'notifymsg', dict(id=r, requestUserPhone=who['phone'], requestUserHead=url(who['head']),
                                     requestUserName=who['nickname'], userPhone=to['phone'], msg=msg,
                                     ParentTypeId=2, ChildrenTypeId=child), msg)


@api('userFriendsController/addFriends')
def add_friend(p, me):
    to = need_user(p.get('addUserId'))
    if to['id'] == me['id']: raise Err('不能添加自己为好友')
    if are_friends(me['id'], to['id']): raise Err('你们已经是好友了')
    r = ex('INSERT INTO friend(a,b) VALUES(?,?)', me['id'], to['id']).lastrowid
    friend_push(to, r, 2, me, '%s请求添加你为好友' % me['nickname'])
    return ok('发送请求成功')


@api('userFriendsController/isadopt')
def adopt(p, me):
    r, dopt = q1('SELECT * FROM friend WHERE id=? AND b=?', it(p.get('friendsId')), me['id']), it(p.get('dopt'))
    if not r: raise Err('好友请求不存在')
    if r['status']: raise Err('该请求已处理过了')
    ex('UPDATE friend SET status=? WHERE id=?', dopt, r['id'])
    friend_push(need_user(r['a']), r['id'], dopt + 2, me, '%s%s了你的好友请求' % (me['nickname'], '同意' if dopt == 1 else '拒绝'))
    return ok('已同意' if dopt == 1 else '已拒绝')


@api('userFriendsController/deleteUserFriends')
def del_friend(p, me):
    o = it(p.get('deleteUserId'))
    if not are_friends(me['id'], o): raise Err('你们还不是好友')
    ex('DELETE FROM friend WHERE (a=? AND b=?) OR (a=? AND b=?)', me['id'], o, o, me['id'])
    return ok('删除好友成功')


@api('userFriendsController/getMyFriends')
def my_friends(p, me):
    return ok([people_json(u) for u in q('SELECT * FROM user WHERE id IN (SELECT b FROM friend WHERE status=1 AND a=? '
                                         'UNION SELECT a FROM friend WHERE status=1 AND b=?) ORDER BY nickname', me['id'], me['id'])])


# ---------------------------------------------------------------- parties
def need_party(pid):
    pt = q1('SELECT * FROM party WHERE id=?', it(pid))
    if not pt: raise Err('该组局不存在')
    return pt
def pend(pt): return pt['t1'] or pt['t0'] + 86400  # without an end time a party lasts a day
def pstate(pt):
    if pt['cancelled']: return 3, '已取消'
    n = now()
    return (0, '报名中') if n < pt['t0'] else (1, '进行中') if n < pend(pt) else (2, '已结束')
def is_member(pid, uid): return q1('SELECT 1 FROM member WHERE party=? AND user=?', pid, uid) is not None
def members(pid): return q('SELECT u.* FROM member m JOIN user u ON u.id=m.user WHERE m.party=? ORDER BY m.rowid', pid)


def people(pt):  # models/PartyPeople, the organiser first
    ppl = [dict(userId=u['id'], userName=u['nickname'], phone=u['phone'], userHeadImgUrl=url(u['head'])) for u in members(pt['id'])]
    if pt['great']:
        ppl.insert(0, dict(userId=0, userName=GP[pt['great']]['organiser'], phone='', userHeadImgUrl=url(pt['img'])))
    return ppl


def party_json(pt, me, p):  # models/MyParty
    c, lng, lat = user(pt['creator']), fl(p.get('lng')), fl(p.get('lat'))
    st, name = pstate(pt)
    return dict(id=pt['id'], title=pt['title'], addres=pt['address'], creator=pt['creator'],
                isbaoming=1 if me and is_member(pt['id'], me['id']) else 0, lat=pt['lat'], lot=pt['lng'],
                startTime=str(pt['t0']), endTime=str(pend(pt)),
                distance='' if lng is None or lat is None else str(dist(lng, lat, pt['lng'], pt['lat'])),
                headImgUrl=url(pt['img'] or (c['head'] if c else '')), state=name, isopen=pt['isopen'],
                partyPeople=people(pt), CheckboxLable=[LABELS[i] for i in map(it, pt['labels'].split(',')) if i in LABELS],
                radioLable=PTYPES.get(pt['type'], ''), starcount=star_of(pt['creator']), partyState=str(st),
                price=pt['price'], isCheck=pt['verify'])


def party_push(uid, pt, child, msg, join, author, head):  # models/ReceiveMessage (parentTypeId set)
    push(uid, 'notifymsg', lambda i: dict(userPhone=user(uid)['phone'], id=str(i), partyName=pt['title'], partyId=str(pt['id']),
                                          msg=msg, joinUserId=str(join), authorUserId=str(author), headImgUrl=url(head),
                                          parentTypeId='1', ChildrenTypeId=str(child)), msg)


def open_party(pid, msg='该组局已结束'):
    pt = need_party(pid)
    if pstate(pt)[0] >= 2: raise Err(msg)
    return pt


def add_member(pt, uid):
    if pt['num'] > 0 and len(members(pt['id'])) - (0 if pt['great'] else 1) >= pt['num']: raise Err('组局人数已满')
    ex('INSERT OR IGNORE INTO member(party,user) VALUES(?,?)', pt['id'], uid)


@api('partyController/addGroup')
def add_group(p, me):
    t0, t1 = it(p.get('startTime')), it(p.get('endTime'))
    if t1 and t1 <= t0: raise Err('结束时间要晚于开始时间')
    pid = ex('INSERT INTO party(creator,title,address,t0,t1,type,labels,verify,num,lng,lat,price,shop,img) '
             'VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)', me['id'], p.get('title', ''), p.get('address', ''), t0, t1, it(p.get('type')),
             p.get('lable', ''), it(p.get('isVerify')), it(p.get('userNum')), fl(p.get('longitude')), fl(p.get('latitude')),
             fl(p.get('pirces'), 0.0), it(p.get('shopId')), p.get('img', '')).lastrowid
    ex('INSERT INTO member(party,user) VALUES(?,?)', pid, me['id'])
    return ok({'partyId': str(pid)})


@api('partyController/editParty')
def edit_party(p, me):
    pt = need_party(p.get('partyId'))
    if pt['creator'] != me['id']: raise Err('只有组局者可以修改组局')
    t0, t1 = it(p.get('startTime')) or pt['t0'], it(p.get('endTime')) or pt['t1']
    if t1 and t1 <= t0: raise Err('结束时间要晚于开始时间')
    ex('UPDATE party SET address=?, t0=?, t1=?, lng=?, lat=?, verify=?, isopen=? WHERE id=?', p.get('address') or pt['address'],
       t0, t1, fl(p.get('longitude'), pt['lng']), fl(p.get('latitude'), pt['lat']), it(p.get('isCheck'), pt['verify']),
       it(p.get('isopen'), pt['isopen']), pt['id'])
    return ok('修改成功')


@api('partyController/getPartyById')
def party_by_id(p, me): return ok(party_json(need_party(p.get('partyId')), me, p))


def nearby_parties(p, me, filters):
    lng, lat = fl(p.get('lng'), me['lng']), fl(p.get('lat'), me['lat'])
    rows = [r for r in q('SELECT * FROM party WHERE great=0 AND cancelled=0 AND isopen=0') if pstate(r)[0] < 2]
    d = lambda r: math.inf if r['lng'] is None or r['lat'] is None else dist(lng, lat, r['lng'], r['lat'])  # no place: last
    key = lambda r: (d(r), r['id'])
    if filters:
        if it(p.get('typeid')): rows = [r for r in rows if r['type'] == it(p.get('typeid'))]
        if p.get('bystar') == '1': key = lambda r: (-star_of(r['creator']), d(r))
        elif p.get('order') == 'asc': key = lambda r: (r['price'], d(r))
    return ok([party_json(r, me, p) for r in page(sorted(rows, key=key), p)])


@api('partyController/getPartyListByCondition')
def parties_by_condition(p, me): return nearby_parties(p, me, True)


@api('partyController/findAllPart')
def parties_near(p, me): return nearby_parties(p, me, False)


@api('partyController/getMyPart')
def my_parties(p, me):
    return ok([party_json(r, me, p) for r in q('SELECT * FROM party WHERE creator=? AND cancelled=0 ORDER BY t0', me['id'])
               if pstate(r)[0] < 2])


@api('partyController/joinParty')
def joined_parties(p, me):
    joined = q('SELECT p.* FROM party p JOIN member m ON m.party=p.id WHERE m.user=? AND p.creator<>? AND p.cancelled=0 '
               'ORDER BY m.rowid', me['id'], me['id'])
    waiting = q('SELECT * FROM party WHERE cancelled=0 AND id IN (SELECT party FROM ask WHERE status=0 AND user=?) '
                'ORDER BY id', me['id'])
    return ok(dict(myJoinList=[party_json(r, me, p) for r in joined], myNotJoinList=[party_json(r, me, p) for r in waiting]))


@api('showController/getMyGroupBureau')
def party_records(p, me):
    return ok([party_json(r, me, p) for r in q('SELECT p.* FROM party p JOIN member m ON m.party=p.id WHERE m.user=? '
                                               'ORDER BY p.t0 DESC', me['id'])])


@api('partyController/invitationPeoPle')
def invite(p, me):
    pt, to = open_party(p.get('partyId')), need_user(p.get('invitationUserId'))
    if not is_member(pt['id'], me['id']): raise Err('你不在这个组局中')
    if is_member(pt['id'], to['id']): raise Err('TA已经在组局中了')
    if q1('SELECT id FROM ask WHERE party=? AND user=? AND kind=7 AND asker=? AND status=0', pt['id'], to['id'], me['id']):
        raise Err('您已经邀请过TA了')
    ex('INSERT INTO ask(party,user,kind,asker) VALUES(?,?,7,?)', pt['id'], to['id'], me['id'])
    party_push(to['id'], pt, 7, '%s邀请你参加组局“%s”' % (me['nickname'], pt['title']), to['id'], me['id'], me['head'])
    return ok('邀请成功')


@api('partyController/agreeInvitationPeoPle')
def answer_invite(p, me):
    pt, yes = open_party(p.get('partyId')), it(p.get('isAgree'), 1) == 0
    asks = q('SELECT * FROM ask WHERE party=? AND user=? AND kind=7 AND status=0', pt['id'], me['id'])
    if not asks: raise Err('没有待处理的邀请')
    if yes: add_member(pt, me['id'])
    ex('UPDATE ask SET status=? WHERE party=? AND user=? AND kind=7 AND status=0', 1 if yes else 2, pt['id'], me['id'])
    for a in {a['asker'] for a in asks}:
        party_push(a, pt, 5 if yes else 6, '%s%s了你的组局邀请“%s”' % (me['nickname'], '接受' if yes else '拒绝', pt['title']),
                   me['id'], a, me['head'])
    return ok('已接受邀请' if yes else '已拒绝邀请')


@api('partyPeopleController/addPartyPeople')
def apply_party(p, me):  # APPLY_TO_PARTY
    pt = open_party(p.get('partyId'), '该局已经结束')
    if is_member(pt['id'], me['id']): raise Err('你已经在组局中了')
    if pt['verify']:
        if q1('SELECT id FROM ask WHERE party=? AND user=? AND kind=1 AND status=0', pt['id'], me['id']):
            raise Err('你已经申请过了，请等待组局者同意')
        ex('INSERT INTO ask(party,user,kind,asker) VALUES(?,?,1,?)', pt['id'], me['id'], me['id'])
        party_push(pt['creator'], pt, 1, '%s申请加入你的组局“%s”' % (me['nickname'], pt['title']), me['id'], pt['creator'], me['head'])
        return ok('申请已提交，请等待组局者同意')
    add_member(pt, me['id'])
    party_push(pt['creator'], pt, 2, '%s加入了你的组局“%s”' % (me['nickname'], pt['title']), me['id'], pt['creator'], me['head'])
    return ok('报名成功')


@api('partyPeopleController/addPeopleForParty')
def answer_apply(p, me):
    pt, who, yes = open_party(p.get('partyId'), '该局已经结束'), need_user(p.get('applyUserId')), it(p.get('isRefuse'), 1) == 0
    if pt['creator'] != me['id']: raise Err('只有组局者可以处理申请')
    if not q1('SELECT id FROM ask WHERE party=? AND user=? AND kind=1 AND status=0', pt['id'], who['id']): raise Err('该申请已处理过了')
    if yes: add_member(pt, who['id'])
    ex('UPDATE ask SET status=? WHERE party=? AND user=? AND kind=1 AND status=0', 1 if yes else 2, pt['id'], who['id'])
    party_push(who['id'], pt, 3 if yes else 4, '%s%s了你加入组局“%s”的申请' % (me['nickname'], '同意' if yes else '拒绝', pt['title']),
               who['id'], me['id'], me['head'])
    return ok('已同意' if yes else '已拒绝')


@api('partyPeopleController/exitParty')
def exit_party(p, me):  # EXIT_PARTY
    pt = need_party(p.get('partyId'))
    if pt['creator'] == me['id']: raise Err('组局者不能退出，可以取消组局')
    if not is_member(pt['id'], me['id']): raise Err('你不在这个组局中')
    ex('DELETE FROM member WHERE party=? AND user=?', pt['id'], me['id'])
    party_push(pt['creator'], pt, 8, '%s退出了你的组局“%s”' % (me['nickname'], pt['title']), me['id'], pt['creator'], me['head'])
    return ok('已退出组局')


@api('partyPeopleController/kickParty')
def kick(p, me):
    pt, who = need_party(p.get('partyId')), need_user(p.get('kickUserId'))
    if pt['creator'] != me['id']: raise Err('只有组局者可以移除成员')
    if who['id'] == me['id'] or not is_member(pt['id'], who['id']): raise Err('TA不在这个组局中')
    ex('DELETE FROM member WHERE party=? AND user=?', pt['id'], who['id'])
    party_push(who['id'], pt, 9, '你已被移出组局“%s”' % pt['title'], who['id'], me['id'], me['head'])
    return ok('已移出')


@api('partyPeopleController/cancelParty')
def cancel_party(p, me):
    pt = need_party(p.get('partyId'))
    if pt['creator'] != me['id']: raise Err('只有组局者可以取消组局')
    if pt['cancelled']: raise Err('该组局已取消')
    ex('UPDATE party SET cancelled=1 WHERE id=?', pt['id'])
    for u in members(pt['id']):
        if u['id'] != me['id']:
            party_push(u['id'], pt, 10, '组局“%s”已被组局者取消' % pt['title'], u['id'], me['id'], me['head'])
    return ok('已取消组局')


@api('partyController/getLab')
def labels(p, me):  # Lab: no envelope
    return dict(checkBox=[dict(id=i, labelName=n) for i, n in LABELS.items()],
                radioList=[dict(id=i, labelNmae=n) for i, n in PTYPES.items()])


def jp_json(pt):  # models/JPModel
    g = GP[pt['great']]
    return dict(id=g['id'], partyName=pt['title'], partyAddress=pt['address'], partyStartTime=str(pt['t0']),
                partEndTime=str(pend(pt)), partyState=pstate(pt)[1], indexurl=url(g['indexurl']), detail=g['detail'],
                partyId=pt['id'], latitude=str(pt['lat']), longitude=str(pt['lng']), partyPeople=people(pt))


@api('partyController/getAllGreatParty')
def great_parties(p, me):
    rows = sorted(q('SELECT * FROM party WHERE great>0 AND cancelled=0'), key=lambda r: (pstate(r)[0] >= 2, r['t0']))
    return ok([jp_json(r) for r in page(rows, p)])


@api('partyController/getGreatPartyById')
def great_party(p, me):
    return ok(jp_json(q1('SELECT * FROM party WHERE great=?', it(p.get('greatPartyId')))))


@api('partyController/getGreatPartyNotice')
def notices(p, me):  # ScrollResponse: no envelope
    return {'result': [dict(id=r['great'], name=GP[r['great']]['notice'])
                       for r in q('SELECT * FROM party WHERE great>0 AND cancelled=0 ORDER BY t0') if pstate(r)[0] < 2]}


def sweep():  # parties that end: members are asked to rate the organiser (cmtcreater)
    while True:
        time.sleep(10)
        with LOCK:
            try:
                for pt in q('SELECT * FROM party WHERE ended=0 AND cancelled=0 AND great=0'):
                    if pend(pt) > now(): continue
                    ex('UPDATE party SET ended=1 WHERE id=?', pt['id'])
                    c = user(pt['creator'])
                    for u in members(pt['id']):
                        if u['id'] != c['id']:
                            push(u['id'], 'cmtcreater', dict(partnerid=u['id'], partyid=pt['id'], partyname=pt['title'],
                                 creaternickname=c['nickname'], createrid=c['id'],
                                 createrhdimgurl=url(c['head'])), '组局“%s”已结束，给组局者评个星吧' % pt['title'])
                DB.commit()
            except Exception:
                DB.rollback()
                log(traceback.format_exc())


# ---------------------------------------------------------------- posts (XYX), photos, uploads
def save_image(b64):
    raw = base64.b64decode(b64)
    name = '%s.%s' % (secrets.token_hex(8), 'jpg' if raw[:2] == b'\xff\xd8' else 'png')
    with open(os.path.join(FILES, name), 'wb') as f: f.write(raw)
    return '/jyyServer/upload/' + name


@api('uploadController/upload')
def upload(p, me):  # UploadPicResponse: fileName beside code, no result
    return {'code': '0', 'errorMsg': '', 'fileName': UPBASE + save_image(p.get('base64', ''))}


def pics(s): return ','.join(url(x) for x in (s or '').split(',') if x)


def show_json(s):  # models/XYXModel
    u, pt = user(s['user']), q1('SELECT * FROM party WHERE id=?', it(s['party'])) if it(s['party']) else None
    likes = q('SELECT u.* FROM liked l JOIN user u ON u.id=l.user WHERE l.show=? ORDER BY l.t', s['id'])
    cmts = q('SELECT c.*, u.nickname, u.head, f.nickname fname FROM comment c JOIN user u ON u.id=c.user '
             'LEFT JOIN user f ON f.id=c.fu_user WHERE c.show=? ORDER BY c.id', s['id'])
    return dict(id=s['id'], partyId=str(pt['id']) if pt else '', userId=u['id'], userName=u['nickname'], sex=u['sex'],
                address=s['address'], content=s['content'], showBigPic=pics(s['big']), showSmallPic=pics(s['small']),
                showPartyHeadImg=url(pt['img'] or (user(pt['creator']) or {'head': ''})['head']) if pt else '',
                showPartyTitle=pt['title'] if pt else '', showPartyTime=str(pt['t0']) if pt else '',
                showUserHeadImg=url(u['head']), showTime=str(s['t']),
                likedList=[dict(userId=l['id'], userName=l['nickname'], imgUrl=url(l['head'])) for l in likes],
                commentList=[dict(id=c['id'], showId=s['id'], userId=c['user'], userName=c['nickname'], fuId=c['fu'],
                                  ofuserName=c['fname'] or '', content=c['content'], contentTime=str(c['t']),
                                  imgUrl=url(c['head'])) for c in cmts])


def need_show(sid):
    s = q1('SELECT * FROM show WHERE id=?', it(sid))
    if not s: raise Err('该动态不存在')
    return s


@api('showController/addShow')
def add_show(p, me):
    big = p.get('bigPic', p.get('showImgUrl', ''))
    ex('INSERT INTO show(user,party,lng,lat,address,big,small,content,t) VALUES(?,?,?,?,?,?,?,?,?)', me['id'],
       str(it(p.get('partyId')) or ''), fl(p.get('longitude')), fl(p.get('latitude')), p.get('address', ''), big,
       p.get('smallPic', big), p.get('showContent', ''), now())
    return ok('发布成功')


@api('showController/showList')
def show_list(p, me):
    kind = it(p.get('type'))  # 0 all, 1 my friends' and mine, 2 mine
    who = {me['id']} | ({r[0] for r in q('SELECT b FROM friend WHERE status=1 AND a=? UNION SELECT a FROM friend '
                                         'WHERE status=1 AND b=?', me['id'], me['id'])} if kind == 1 else set())
    rows = [r for r in q('SELECT * FROM show ORDER BY id DESC') if kind not in (1, 2) or r['user'] in who]
    return ok([show_json(r) for r in page(rows, p)])


@api('showController/getShowByShowId')
def show_by_id(p, me): return ok(show_json(need_show(p.get('showId'))))


@api('showController/deleteShow')
def delete_show(p, me):
    s = need_show(p.get('showId'))
    if s['user'] != me['id']: raise Err('只能删除自己的动态')
    for t in ('liked', 'comment'): ex('DELETE FROM %s WHERE show=?' % t, s['id'])
    ex('DELETE FROM show WHERE id=?', s['id'])
    return ok('删除成功')


def show_push(to, s, me, msg, content=''):  # db/XYXPushTable
    push(to['id'], 'notifymsg', dict(msg=msg, showName=s['content'], showSmallPic=pics(s['small']).split(',')[0],
                                     content=content, showdynamicId=s['id'], userPhone=to['phone'],
                                     addLikedUserPhone=me['phone'], addLikedUserName=me['nickname'],
                                     addLikedUserHead=url(me['head']), addLikeUserId=me['id']), msg)


@api('likedController/addLiked')
def like(p, me):
    s = need_show(p.get('showId'))
    if q1('SELECT 1 FROM liked WHERE show=? AND user=?', s['id'], me['id']): raise Err('你已经赞过了')
    ex('INSERT INTO liked VALUES(?,?,?)', s['id'], me['id'], now())
    if s['user'] != me['id']: show_push(user(s['user']), s, me, '%s已赞了你的动态' % me['nickname'])
    return ok('点赞成功')


@api('likedController/deleteLiked')
def unlike(p, me):
    s = need_show(p.get('showId'))
    if not ex('DELETE FROM liked WHERE show=? AND user=?', s['id'], me['id']).rowcount: raise Err('你还没有赞过')
    return ok('已取消')


@api('showCommentController/addShowComment')
def add_comment(p, me):
    s, fu, text = need_show(p.get('showId')), it(p.get('fuId')), p.get('content', '')
    # fuId: the comment answered (post detail) or the user answered (likes and comments page)
    c = q1('SELECT user FROM comment WHERE id=? AND show=?', fu, s['id']) if fu else None
    to = user(c['user'] if c else fu) if fu else None
    ex('INSERT INTO comment(show,user,fu,fu_user,content,t) VALUES(?,?,?,?,?,?)', s['id'], me['id'], fu,
       to['id'] if to else 0, text, now())
    if to and to['id'] != me['id']: show_push(to, s, me, '%s回复了你' % me['nickname'], text)
    if s['user'] != me['id'] and (not to or to['id'] != s['user']):
        show_push(user(s['user']), s, me, '%s评论了你的动态' % me['nickname'], text)
    return ok('评论成功')


@api('showController/showReport')
def report(p, me):
    ex('INSERT INTO report(user,target,content) VALUES(?,?,?)', me['id'], it(p.get('bereportedId')), p.get('content'))
    return ok('提交成功')


def photo_json(r):  # models/PhotoWallModel
    return dict(id=str(r['id']), bigPic=url(r['path']), smallPic=url(r['path']), userId=str(r['user']))


@api('photoWallController/uploadPhoto')
def upload_photo(p, me):
    path = save_image(p.get('img', ''))
    return ok(photo_json(q1('SELECT * FROM photo WHERE id=?', ex('INSERT INTO photo(user,path) VALUES(?,?)',
                                                                   me['id'], path).lastrowid)))


@api('photoWallController/getMyPhotoWall')
def photo_wall(p, me): return ok([photo_json(r) for r in q('SELECT * FROM photo WHERE user=? ORDER BY id', it(p.get('userId')))])


@api('photoWallController/deletePhoto')
def delete_photo(p, me):
    for i in {it(x) for x in p.get('photoId', '').split(',') if it(x)}:
        r = q1('SELECT * FROM photo WHERE id=?', i)
        if r:
            ex('DELETE FROM photo WHERE id=?', i)
            try: os.remove(os.path.join(FILES, os.path.basename(r['path'])))
            except OSError: pass
    return ok('删除成功')


# ---------------------------------------------------------------- gifts, gold, recharge
@api('giftController/getGiftList')
def gift_list(p, me):
    return ok([dict(pic=url('img/gift%d.png' % g['id']), giftName=g['name'], giftId=g['id'], price=g['price']) for g in GIFTS.values()])


@api('giftController/giveGift')
def give_gift(p, me):
    to, g, n = need_user(p.get('touserId')), GIFTS[it(p.get('giftId'))], max(1, it(p.get('giftcount'), 1))
    if to['id'] == me['id']: raise Err('不能送礼物给自己')
    cost = g['price'] * n
    if me['gold'] < cost: raise Err('金币不足，请先充值')
    ex('UPDATE user SET gold=gold-? WHERE id=?', cost, me['id'])
    ex('UPDATE user SET gold=gold+? WHERE id=?', cost, to['id'])
    ex('INSERT INTO given(giver,taker,gift,cnt) VALUES(?,?,?,?)', me['id'], to['id'], g['id'], n)
    msg = '%s送给你%d个%s，你获得了%d金币' % (me['nickname'], n, g['name'], cost)
    push(to['id'], 'notifymsg', dict(userPhone=to['phone'], msg=msg), msg)  # models/AddGoldToastModel
    return ok('赠送成功')


@api('giftController/getGiftByUserId')
def gifts_of(p, me):
    return ok([dict(giftId=r['gift'], giftName=GIFTS[r['gift']]['name'], giftPic=url('img/gift%d.png' % r['gift']), count=r['cnt'])
               for r in q('SELECT * FROM given WHERE taker=? ORDER BY id DESC', it(p.get('userId')))])


@api('giftController/getMoneyByUserId')
def wealth(p, me):
    gl = [dict(id=r['gift'], giftname=GIFTS[r['gift']]['name'], pic=url('img/gift%d.png' % r['gift']),
               price=GIFTS[r['gift']]['price'], count=r['n'])
          for r in q('SELECT gift, SUM(cnt) n FROM given WHERE taker=? GROUP BY gift ORDER BY gift', me['id'])]
    return ok(dict(userId=me['id'], userName=me['nickname'], gold=me['gold'], giftList=gl))


def new_order(p, me):  # a recharge package of GetGoldActivity, by its price (account) in yuan
    acc = it(p.get('account'))
    pk = next(r for r in D['recharge'] if r[0] == acc)
    no = 'EZJ%d%s' % (now(), secrets.token_hex(3))
    ex('INSERT INTO orders(id,user,gold) VALUES(?,?,?)', no, me['id'], pk[1] + pk[2])
    return no, acc, pk[1] + pk[2]


@api('payController/getOrder')
def ali_order(p, me):  # GetOrderResponse.result: the order string for the Alipay SDK
    no, acc, gold = new_order(p, me)
    return ok('app_id=ezhuanjiao&method=alipay.trade.app.pay&biz_content=' + json.dumps(
        dict(out_trade_no=no, total_amount='%d.00' % acc, subject='%d金币' % gold), ensure_ascii=False))


@api('payController/wechatGetOrder')
def wechat_order(p, me):  # WechatPayResponse.result: the fields of the WeChat SDK's PayReq
    no = new_order(p, me)[0]
    r = dict(appid='ezhuanjiao', partnerid='ezhuanjiao', prepayid=no, package='Sign=WXPay',
             noncestr=secrets.token_hex(8), timestamp=str(now()))
    r['sign'] = hashlib.md5('&'.join('%s=%s' % kv for kv in sorted(r.items())).encode()).hexdigest().upper()
    return ok(r)


def finish(p, me, paid):  # ThirdPayResponse (code is an int); unpaid until the SDK reports success
    o = q1('SELECT * FROM orders WHERE id=? AND user=?', p.get('orderNo', ''), me['id'])
    if not o: raise Err('订单不存在')
    if not o['paid']:
        if not paid: return dict(code=1, errorMsg='订单未支付')
        ex('UPDATE orders SET paid=1 WHERE id=?', o['id'])
        ex('UPDATE user SET gold=gold+? WHERE id=?', o['gold'], me['id'])
    return dict(code=0, errorMsg='', gold=user(me['id'])['gold'])


@api('payController/payFinished')
def ali_done(p, me): return finish(p, me, p.get('resultStatus') == '9000')


@api('payController/wechatCheckResult')
def wechat_done(p, me): return finish(p, me, False)  # the app sends no result: WeChat's answer is not known here


# ---------------------------------------------------------------- shops, ads
def managers(s): return [q1('SELECT * FROM user WHERE phone=?', ph) for ph in s['managers']]


def shop_json(s, p):  # models/ZDFModel, the fields the list shows
    return dict(id=s['id'], name=s['name'], price=float(s['price']), address=s['address'], shophdurl=url('img/shop%dh.png' % s['id']),
                distance=str(by_dist(p)(s)), isparter=s['partner'], shopType=dict(typeName=SHOPTYPE[s['type']]),
                mnrList=[dict(id=u['id'], managerheadurl=url(u['head'])) for u in managers(s)])


def shop_page(rows, p, key):
    return ok([shop_json(s, p) for s in page(sorted(rows, key=key), p)])


def by_dist(p): return lambda s: dist(fl(p.get('lng'), 0.0), fl(p.get('lat'), 0.0), s['lng'], s['lat'])


@api('shopController/getAllShop')
def all_shops(p, me):
    t, o, bp = it(p.get('type')), p.get('ordertype', ''), p.get('byprice', '')
    rows = [s for s in SHOPS.values() if (t not in SHOPTYPE or s['type'] == t) and
            (o != 'ptr' or s['partner']) and (o != 'rcmt' or s['recommend'])]
    key = by_dist(p) if bp not in ('asc', 'desc') else (lambda s: s['price'] if bp == 'asc' else -s['price'])
    return shop_page(rows, p, key)


@api('shopController/searchShop')
def search_shops(p, me):
    k = p.get('keyword', '').strip()
    return shop_page([s for s in SHOPS.values() if k and (k in s['name'] or k in s['address'] or k in SHOPTYPE[s['type']])],
                     p, by_dist(p))


@api('shopController/getParterShop')
def partner_shops(p, me):
    return ok([dict(id=s['id'], name=s['name'], shopHeadUrl=url('img/shop%dh.png' % s['id']))
               for s in page([s for s in SHOPS.values() if s['partner']], p, 'page', 'rows', 0)])


@api('shopController/getShopType')
def shop_types(p, me): return ok([dict(id=i, typeName=n) for i, n in SHOPTYPE.items()])


@api('shopController/getShopById')
def shop_detail(p, me):  # GET_SHOP_DETAIL -> models/ShopDetail, the fields ZDFListDetail, Member and CreateParty read
    s = SHOPS[it(p.get('shopId'))]
    return ok(dict(id=s['id'], name=s['name'], price=s['price'], picpath=url('img/shop%d.png' % s['id']), telephone=s['tel'],
                   longitude=s['lng'], latitude=s['lat'], address=s['address'], distance=str(by_dist(p)(s)),
                   shopPartyCount=q1('SELECT COUNT(*) FROM party WHERE shop=? AND cancelled=0', s['id'])[0],
                   shopType=dict(typeName=SHOPTYPE[s['type']]),
                   mnrList=[dict(userid=u['id'], name=u['nickname'], headImgUrl=url(u['head'])) for u in managers(s)],
                   cardList=[dict(info=c['info'], frontpic=url(c['frontpic']), reversepic=url(c['reversepic'])) for c in s['cards']]))


@api('hpAdsController/getList')
def ads(p, me): return ok([dict(url=url(a['url']), shopid=a['shopid']) for a in D['ads']])


# ---------------------------------------------------------------- AMap place search
def amap(kind, p):
    A, kw, ty = D['placeArea'], p.get('keywords', '').strip(), p.get('types', '')
    rows = [r for r in D['places'] if (not kw or kw in r[1] or kw in r[2] or kw in r[4]) and ty in r[2]]
    if kind == 'around':
        lng, lat = map(float, p['location'].split(','))
        rad, dd = it(p.get('radius'), 3000) or 3000, lambda r: dist(lng, lat, *map(float, r[5].split(',')))
        rows = sorted((r for r in rows if dd(r) <= rad), key=dd)
    n, pg = it(p.get('offset'), 20) or 20, max(1, it(p.get('page'), 1))
    pois = [dict(id=r[0], name=r[1], type=r[2], typecode=r[3], address=r[4], location=r[5], pname=A['pname'],
                 cityname=A['cityname'], adname=A['adname']) for r in rows[(pg - 1) * n:pg * n]]
    return dict(status='1', count=str(len(rows)), info='OK', infocode='10000', pois=pois)


# ---------------------------------------------------------------- HTTP
def placeholder_png(name, w=96, h=96):  # the data file's img/* pictures: a plain colour per name
    c = zlib.crc32(name.encode())
    rgb = bytes(0x60 + ((c >> s) & 0x7f) for s in (0, 8, 16))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) +
            chunk(b'IDAT', zlib.compress(b''.join(b'\0' + rgb * w for _ in range(h)))) + chunk(b'IEND', b''))


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *a): log('%s %s' % (self.command, self.path[:160]))

    def send(self, code, body, ctype='application/json;charset=UTF-8'):
        if isinstance(body, dict): body = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self): self.go()
    def do_POST(self): self.go()

    def go(self):
        u = urlsplit(self.path)
        p = dict(parse_qsl(u.query, keep_blank_values=True))
        p.update(parse_qsl(self.rfile.read(int(self.headers.get('Content-Length') or 0)).decode(), keep_blank_values=True))
        parts = u.path.strip('/').split('/')
        if parts[:2] == ['v3', 'place'] and parts[2:] in (['around'], ['text']): return self.send(200, amap(parts[2], p))
        if len(parts) != 3 or parts[0] not in ('jyyServer', 'appServer'):
            return self.send(404, {'code': '404', 'errorMsg': '没有这个接口'})
        if parts[1] == 'upload':
            f = os.path.join(FILES, os.path.basename(parts[2]))
            if not os.path.isfile(f): return self.send(404, b'', 'text/plain')
            with open(f, 'rb') as fh: return self.send(200, fh.read(), 'image/jpeg' if f.endswith('.jpg') else 'image/png')
        if parts[1] == 'img': return self.send(200, placeholder_png(parts[2]), 'image/png')
        fn = API.get(parts[1] + '/' + parts[2])
        if not isinstance(self.connection, ssl.SSLSocket): return self.send(403, {'code': '403', 'errorMsg': '请使用HTTPS'})
        if not fn: return self.send(404, {'code': '404', 'errorMsg': '没有这个接口'})
        with LOCK:
            try:
                me = q1('SELECT * FROM user WHERE token=?', p['token']) if p.get('token') else None
                if p.get('token') and not me: raise Err('登录已失效，请重新登录')
                res = fn(p, me)
                DB.commit()
            except Err as e:
                DB.rollback()
                res = {'code': '1', 'errorMsg': str(e)}
            except Exception:
                DB.rollback()
                log(traceback.format_exc())
                res = {'code': '500', 'errorMsg': '服务器出现异常'}
        self.send(200, res)


def main():
    os.makedirs(FILES, exist_ok=True)
    init_db()
    XMPP.start()
    threading.Thread(target=sweep, daemon=True).start()
    srv = ThreadingHTTPServer(('127.0.0.1', 80), Handler)
    tls = ThreadingHTTPServer(('127.0.0.1', 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(sys.argv[1], sys.argv[2])
    tls.socket = ctx.wrap_socket(tls.socket, server_side=True, do_handshake_on_connect=False)
    srv.daemon_threads = tls.daemon_threads = True
    log('backend on 127.0.0.1:80 and :443 (TLS), store %s' % DBPATH)
    threading.Thread(target=tls.serve_forever, daemon=True).start()
    srv.serve_forever()


if __name__ == '__main__':
    main()
