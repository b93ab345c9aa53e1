-- Prosody settings for a local XMPP server for the chat client (talveto) and its test:
-- on 127.0.0.1 only, port 15222, plain passwords without TLS (Smack 3.2.1 has no SCRAM).
-- Start it as user prosody from a folder that user can read (see README.md).
data_path = "/tmp/momo-prosody/data"
interfaces = { "127.0.0.1" }
c2s_ports = { 15222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
log = { info = "*console" }

VirtualHost "localhost"
