-- Stands in for the app's XMPP server (Url.SERVER_HOST_XMPP "server.example", port 5222): Debian's
-- prosody 0.12, loopback only, no TLS, PLAIN auth allowed (Smack 3.2.1), plain-text account store.
-- Accounts: created by the backend (prosodyctl register); `admin` sends the backend's pushes.
local data = "/tmp/ezj-prosody"
run_as_root = true
data_path = data
pidfile = data .. "/prosody.pid"
certificates = data
log = { info = "/tmp/ezj-prosody.log" }
plugin_paths = { (ENV_PROSODY_CFG or ""):match("^(.*)/") } -- this directory (set by stubs/start.sh)
modules_enabled = { "roster", "saslauth", "disco", "ping", "posix", "offline", "conflict_stream_error" }
modules_disabled = { "s2s", "s2s_auth_certs" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
c2s_stanza_size_limit = 10 * 1024 * 1024 -- chat pictures and voice travel as Base64 in the body
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
VirtualHost "server.example"
