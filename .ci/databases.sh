#!/usr/bin/env bash
# Creates the user and database "zalrino" (password "zalrino") that the tests use, in MariaDB and PostgreSQL.
set -e
mysql -uroot -e "CREATE DATABASE IF NOT EXISTS zalrino;
  CREATE USER IF NOT EXISTS 'zalrino'@'localhost' IDENTIFIED BY 'zalrino';
  CREATE USER IF NOT EXISTS 'zalrino'@'127.0.0.1' IDENTIFIED BY 'zalrino';
  GRANT ALL ON zalrino.* TO 'zalrino'@'localhost';
  GRANT ALL ON zalrino.* TO 'zalrino'@'127.0.0.1';"
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='zalrino'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"CREATE USER zalrino PASSWORD 'zalrino'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='zalrino'\"" | grep -q 1 \
  || su postgres -c "createdb -O zalrino zalrino"
