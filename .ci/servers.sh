#!/usr/bin/env bash
# Starts the Debian servers that the remote-server tests and runs use (as root), once each, on this
# machine only; installs them when missing:
#  - samba: smbd on 127.0.0.1:445, SMB1 allowed (jcifs speaks SMB1), share "public" (guests may write)
#    and share "home" (user feuser, password fepass), both the folder /tmp/fe-samba/share;
#  - apache2 with mod_dav: WebDAV on 127.0.0.1:8089, user alice, password secret, the folder
#    /tmp/fe-webdav/share.
set -e
if ! command -v smbd >/dev/null || ! command -v apache2 >/dev/null; then
  apt-get update
  apt-get install -y --no-install-recommends samba apache2
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
wait_up() {
  for i in $(seq 50); do up $1 && return 0; sleep 0.2; done
  echo "no server on port $1; see $2" >&2
  exit 1
}

S=/tmp/fe-samba
if ! up 445; then
  mkdir -p $S/private $S/lock $S/state $S/cache $S/pid $S/share
  chmod 777 $S/share
  id feuser >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin feuser
  cat > $S/smb.conf <<CONF
[global]
  interfaces = 127.0.0.1
  bind interfaces only = yes
  smb ports = 445
  disable netbios = yes
  server min protocol = NT1
  ntlm auth = yes
  map to guest = Bad User
  guest account = nobody
  private dir = $S/private
  lock directory = $S/lock
  state directory = $S/state
  cache directory = $S/cache
  pid directory = $S/pid
  ncalrpc dir = $S/ncalrpc
  log file = $S/log.%m
  passdb backend = tdbsam:$S/private/passdb.tdb
  load printers = no
  printing = bsd
  printcap name = /dev/null
[public]
  path = $S/share
  guest ok = yes
  read only = no
  force user = root
[home]
  path = $S/share
  valid users = feuser
  read only = no
  force user = root
CONF
  printf 'fepass\nfepass\n' | smbpasswd -c $S/smb.conf -s -a feuser >/dev/null
  smbd -D -s $S/smb.conf
  wait_up 445 $S/log.smbd
fi

W=/tmp/fe-webdav
M=/usr/lib/apache2/modules
if ! up 8089; then
  mkdir -p $W/share $W/lock
  chmod 777 $W/share $W/lock
  htpasswd -bc $W/users alice secret 2>/dev/null
  cat > $W/httpd.conf <<CONF
ServerRoot $W
ServerName 127.0.0.1
Listen 127.0.0.1:8089
PidFile $W/httpd.pid
ErrorLog $W/error.log
User www-data
Group www-data
LoadModule mpm_event_module $M/mod_mpm_event.so
LoadModule authz_core_module $M/mod_authz_core.so
LoadModule authz_user_module $M/mod_authz_user.so
LoadModule authn_core_module $M/mod_authn_core.so
LoadModule authn_file_module $M/mod_authn_file.so
LoadModule auth_basic_module $M/mod_auth_basic.so
LoadModule dav_module $M/mod_dav.so
LoadModule dav_fs_module $M/mod_dav_fs.so
DavLockDB $W/lock/davlock
DocumentRoot $W/share
<Directory $W/share>
  Dav On
  AuthType Basic
  AuthName webdav
  AuthUserFile $W/users
  Require valid-user
</Directory>
CONF
  apache2 -f $W/httpd.conf -k start
  wait_up 8089 $W/error.log
fi
