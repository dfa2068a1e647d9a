#!/bin/bash
# Stand-in for the WebDriver server and the web application under test, for local runs and CI:
# Debian's Chromium under Xvfb, driven by chromedriver on localhost:9515, and the pages of
# stubs/site served on localhost:8000. Chromium refuses to run as root with its sandbox, so
# chromedriver runs as the unprivileged user "webdriver". Run as root; safe to run twice.
cd "$(dirname "$0")"
id webdriver >/dev/null 2>&1 || useradd -m webdriver
pgrep -x Xvfb >/dev/null || (Xvfb :99 -ac -screen 0 1280x1024x24 >/dev/null 2>&1 &)
pgrep -x chromedriver >/dev/null || (DISPLAY=:99 runuser -u webdriver -- chromedriver --port=9515 >/dev/null 2>&1 &)
pgrep -f "http.server 8000" >/dev/null || (python3 -m http.server 8000 --bind 127.0.0.1 --directory site >/dev/null 2>&1 &)
for i in $(seq 1 50); do
    [ -S /tmp/.X11-unix/X99 ] && curl -s http://localhost:9515/status >/dev/null && curl -s http://localhost:8000/ >/dev/null && exit 0
    sleep 0.2
done
echo "Xvfb, the WebDriver server or the site did not start" >&2
exit 1
