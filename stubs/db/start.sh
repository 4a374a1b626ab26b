#!/usr/bin/env bash
# Stand-in for the bank's Oracle database: a MariaDB 10.11 server in its Oracle mode, on 127.0.0.1
# only, with a data folder of its own. Idempotent: installs the package when missing, initialises
# the data folder once, starts the server when it is not running, creates the database and its
# login user, and (re)loads every schema file beside this script.
# Settings (the same names the program reads as system properties, see README): PDOC_DB_PORT,
# PDOC_DB_NAME, PDOC_DB_USER, PDOC_DB_PASSWORD, PDOC_DB_DIR.
set -euo pipefail
shopt -s nullglob
here=$(cd "$(dirname "$0")" && pwd)
PORT=${PDOC_DB_PORT:-3306}
NAME=${PDOC_DB_NAME:-xxi}
USER_NAME=${PDOC_DB_USER:-xxi}
PASSWORD=${PDOC_DB_PASSWORD:-xxi}
DIR=${PDOC_DB_DIR:-/tmp/pdoc-db}
SOCK=$DIR/mysqld.sock

if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
if [ ! -d "$DIR/data/mysql" ]; then
  mkdir -p "$DIR/data"
  mariadb-install-db --user=root --datadir="$DIR/data" --lower-case-table-names=1 \
    --auth-root-authentication-method=normal --skip-test-db >"$DIR/install.log" 2>&1
fi
if ! mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1; then
  mariadbd --user=root --datadir="$DIR/data" --socket="$SOCK" --pid-file="$DIR/mysqld.pid" \
    --bind-address=127.0.0.1 --port="$PORT" --sql-mode=ORACLE --lower-case-table-names=1 \
    --transaction-isolation=READ-COMMITTED --lock-wait-timeout=5 \
    --character-set-server=utf8mb4 --collation-server=utf8mb4_bin --log-error="$DIR/error.log" >>"$DIR/error.log" 2>&1 &
  for _ in $(seq 60); do
    mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break
    sleep 1
  done
  mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1 || { tail -n 20 "$DIR/error.log"; exit 1; }
fi
mariadb --socket="$SOCK" -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$NAME\` CHARACTER SET utf8mb4 COLLATE utf8mb4_bin;
CREATE USER IF NOT EXISTS '$USER_NAME'@'127.0.0.1' IDENTIFIED BY '$PASSWORD';
CREATE USER IF NOT EXISTS '$USER_NAME'@'localhost' IDENTIFIED BY '$PASSWORD';
GRANT ALL ON \`$NAME\`.* TO '$USER_NAME'@'127.0.0.1';
GRANT ALL ON \`$NAME\`.* TO '$USER_NAME'@'localhost';
SQL
# the framework's objects first, since the programs' files use them; then the rest by name
first="data forms biutil biaction bicontrol lovvalid modules common shared control"
for f in $first; do
  mariadb --socket="$SOCK" -uroot --default-character-set=utf8mb4 "$NAME" <"$here/$f.sql"
done
for f in "$here"/*.sql; do
  case " $first " in *" $(basename "$f" .sql) "*) continue ;; esac
  mariadb --socket="$SOCK" -uroot --default-character-set=utf8mb4 "$NAME" <"$f"
done
echo "database stand-in ready on 127.0.0.1:$PORT/$NAME"
