/*
 * Builds JavaScript source strings that a browser runs inside a page to find, inspect and control
 * its videos. Most builders splice the shared helpers from getVideoFunction into a one-shot
 * function. That function picks the largest rendered video, preferring playing ones, and then
 * reads or changes it. The pause and resume builders instead walk every video and audio element
 * and mark the ones they paused. The bridge script is the long-lived alternative: it installs
 * listeners and a window.__VIA_VIDEO object that track one target video and report its state
 * through window.via2. The builders share no Java state; all state lives in the page, in window
 * properties and element attributes.
 */
package mark.via.browser;

import android.content.Context;

/**
 * JavaScript injected into pages to drive video playback from the browser layer.
 * Most scripts locate the page's "main" video and act on it.
 */
public abstract class VideoScripts {

    /**
     * Produces a javascript: URL whose body is an immediately invoked copy of
     * getVideoInfoFunction, so evaluating the URL yields the string that function returns.
     */
    public static String getVideoInfoScript(Context context) {
        // The outer parentheses make the function expression callable in place; a body "function()
        // {...}" becomes "javascript:(function() {...}())". The reported string reads
        // "duration,rate,width,height,fullscreenType", for example "120.5,1,1280,720,0" for a
        // windowed video, or "" when no rendered video exists. A live stream's duration prints as
        // Infinity, and a duration without loaded metadata prints as NaN.
        return "javascript:(" + getVideoInfoFunction(context) + "())";
    }

    /**
     * Returns the bridge installer with the caller's secret baked into every message it posts.
     * Once run, the page exposes window.__VIA_VIDEO with bind, lock(serial, value) and
     * command(serial, action, value), where serial is the target number from the latest message.
     * Both lock and command do nothing when the serial no longer matches; command then returns 0.
     * Actions are "seek" (relative seconds, clamped to 0 and any finite duration), "hold"
     * (temporary rate; only the rate before the first hold is saved), "release", "rate" and
     * "toggle". command returns 1 when the target ends paused, 2 when playing, and 0 on a stale
     * serial or an exception.
     */
    public static String getVideoBridgeScript(Context context, String secret) {
        // String.replace swaps every literal "__SECRET__" occurrence, which here is only the
        // secret field of the message object. Each message also carries target (the serial, or 0
        // without a target), priority, active (true only for a touch selection), fullscreen (0, 1
        // or 2), duration (-1 when not finite), rate, width, height and paused (0 for no target, 1
        // paused, 2 playing). Running the result again in the same window only calls bind. It does
        // nothing at all when window.via2 is absent.
        return getVideoBridgeFunction(context).replace("__SECRET__", secret);
    }

    /**
     * Inside the bridge, fullscreenScore and findMainVideo rank videos exactly as visibleArea and
     * bestVideo do. Priorities are 1 discovered, 2 touched and 3 fullscreen. setTarget restores a
     * held rate on the old target before replacing it, then bumps the serial, clears the lock and
     * re-arms the MutationObserver. The observer watches the document only while a target or a
     * fullscreen element exists. A call with an unchanged target, priority and fullscreen type
     * posts nothing unless active is set. rebind keeps a target that is still rendered inside any
     * fullscreen element, lowering priority 3 to 1 once fullscreen ends. Otherwise it searches
     * again, preferring the last touched video, and accepts only playing videos when there is
     * neither a fullscreen element nor a target.
     */
    private static String getVideoBridgeFunction(Context context) {
        // Events drive the same state. A captured pointer, mouse or touch press walks up from the
        // touched node toward body, stopping at the fullscreen element, and takes the first
        // subtree holding a rendered video with priority 2, or 3 in fullscreen. Presses outside
        // the fullscreen element are ignored. Outside fullscreen, a lock blocks presses unless a
        // rebind switches the target. Media events are captured on the document because they do
        // not bubble. Events from the target just repost its state. Outside fullscreen, a play
        // event elsewhere may replace a missing target, or an unlocked, paused priority-1 one,
        // with the best playing video. pagehide drops the target and the fullscreen listeners;
        // pageshow, resize and fullscreen changes rebind.
        return
                "(function() {\n" +
                        "  \"use strict\";\n" +
                        "\n" +
                        "  if (!window.via2) {\n" +
                        "    return;\n" +
                        "  }\n" +
                        "  if (window.__VIA_VIDEO) {\n" +
                        "    window.__VIA_VIDEO.bind();\n" +
                        "    return;\n" +
                        "  }\n" +
                        "\n" +
                        "  /* Current target video and its priority: 0 none, 1 discovered, 2 touched, 3 fullscreen */\n" +
                        "  var target = null;\n" +
                        "  var priority = 0;\n" +
                        "  /* Set through lock(); while set, touches and play events keep the current target */\n" +
                        "  var locked = false;\n" +
                        "  var bound = null;\n" +
                        "  var boundDocument = null;\n" +
                        "  /* Serial of the current target, bumped on every switch */\n" +
                        "  var targetSerial = 0;\n" +
                        "  var reportedFullscreen = 0;\n" +
                        "  var savedRate = null;\n" +
                        "  var fullscreenEvent = (\"onfullscreenchange\" in document) ?\n" +
                        "      \"fullscreenchange\" : \"webkitfullscreenchange\";\n" +
                        "  var usePointerEvents = typeof window.PointerEvent == \"function\";\n" +
                        "  var observer = new MutationObserver(function() {\n" +
                        "    /* Rebind when the target is missing, detached or outside the fullscreen element */\n" +
                        "    var scope = fullscreenElement();\n" +
                        "    if (!target || !document.documentElement || !document.documentElement.contains(target) ||\n" +
                        "        (scope && !scope.contains(target))) {\n" +
                        "      rebind();\n" +
                        "    }\n" +
                        "  });\n" +
                        "\n" +
                        "  function fullscreenScore(element) {\n" +
                        "    /* Rendered intersection area of the element and every ancestor */\n" +
                        "    if (!element) return 0;\n" +
                        "\n" +
                        "    var doc = element.ownerDocument;\n" +
                        "    var view = doc.defaultView;\n" +
                        "    if (!doc.documentElement || !doc.documentElement.contains(element)) return 0;\n" +
                        "\n" +
                        "    var fullscreen = doc.fullscreenElement || doc.webkitFullscreenElement;\n" +
                        "    var rect = element.getBoundingClientRect();\n" +
                        "    var left = Math.max(0, rect.left);\n" +
                        "    var top = Math.max(0, rect.top);\n" +
                        "    var right = Math.min(view.innerWidth, rect.right);\n" +
                        "    var bottom = Math.min(view.innerHeight, rect.bottom);\n" +
                        "    var containingBlock = element;\n" +
                        "\n" +
                        "    for (var cursor = element; cursor; cursor = cursor.parentElement) {\n" +
                        "      var style = view.getComputedStyle(cursor);\n" +
                        "      if (style.display === \"none\" || parseFloat(style.opacity) === 0) return 0;\n" +
                        "      if (cursor === element && (style.visibility === \"hidden\" || style.visibility === \"collapse\")) return 0;\n" +
                        "\n" +
                        "      var isContainingBlock = cursor === containingBlock;\n" +
                        "      if (isContainingBlock) {\n" +
                        "        containingBlock = (style.position === \"absolute\" || style.position === \"fixed\") ?\n" +
                        "            cursor.offsetParent : cursor.parentElement;\n" +
                        "      }\n" +
                        "      if (cursor !== element && isContainingBlock) {\n" +
                        "        var clipsX = style.overflowX !== \"visible\";\n" +
                        "        var clipsY = style.overflowY !== \"visible\";\n" +
                        "        if (clipsX || clipsY) {\n" +
                        "          var clip = cursor.getBoundingClientRect();\n" +
                        "          if (clipsX) {\n" +
                        "            left = Math.max(left, clip.left);\n" +
                        "            right = Math.min(right, clip.right);\n" +
                        "          }\n" +
                        "          if (clipsY) {\n" +
                        "            top = Math.max(top, clip.top);\n" +
                        "            bottom = Math.min(bottom, clip.bottom);\n" +
                        "          }\n" +
                        "        }\n" +
                        "      }\n" +
                        "      if (right <= left || bottom <= top) return 0;\n" +
                        "      if (cursor === fullscreen) break;\n" +
                        "    }\n" +
                        "\n" +
                        "    return view.frameElement && !fullscreenScore(view.frameElement) ? 0 :\n" +
                        "        (right - left) * (bottom - top);\n" +
                        "  }\n" +
                        "\n" +
                        "  function findMainVideo(root, hint, skipPaused) {\n" +
                        "    /* Choose the largest rendered video, playing ones first, returning the hint when it qualifies */\n" +
                        "    var candidates = root.tagName == \"VIDEO\" ? [root] : root.getElementsByTagName(\"video\");\n" +
                        "    var best = null;\n" +
                        "    var bestScore = 0;\n" +
                        "    for (var i = 0; i < candidates.length; i++) {\n" +
                        "      var video = candidates[i];\n" +
                        "      if (/game/i.test(video.className + \" \" + video.id)) continue;\n" +
                        "      var score = fullscreenScore(video);\n" +
                        "      if (!score || (skipPaused && video.paused)) continue;\n" +
                        "      if (video === hint) return video;\n" +
                        "      if (!best || (!video.paused && best.paused) || (video.paused === best.paused && score > bestScore)) {\n" +
                        "        best = video;\n" +
                        "        bestScore = score;\n" +
                        "      }\n" +
                        "    }\n" +
                        "    return best;\n" +
                        "  }\n" +
                        "\n" +
                        "  function fullscreenType(element) {\n" +
                        "    /* 1 when the target is exactly the fullscreen element, 2 when only an ancestor is */\n" +
                        "    for (var cursor = element; cursor;) {\n" +
                        "      var doc = cursor.ownerDocument;\n" +
                        "      var fullscreen = doc.fullscreenElement || doc.webkitFullscreenElement;\n" +
                        "      if (fullscreen && fullscreen.contains(cursor)) return fullscreen == element ? 1 : 2;\n" +
                        "      try {\n" +
                        "        cursor = doc.defaultView.frameElement;\n" +
                        "      } catch (e) {\n" +
                        "        return 0;\n" +
                        "      }\n" +
                        "    }\n" +
                        "    return 0;\n" +
                        "  }\n" +
                        "\n" +
                        "  function fullscreenElement() {\n" +
                        "    return document.fullscreenElement || document.webkitFullscreenElement;\n" +
                        "  }\n" +
                        "\n" +
                        "  function reobserve() {\n" +
                        "    observer.disconnect();\n" +
                        "    if (target || fullscreenElement()) {\n" +
                        "      observer.observe(document, { childList: true, subtree: true });\n" +
                        "    }\n" +
                        "  }\n" +
                        "\n" +
                        "  function setTarget(element, newPriority, active) {\n" +
                        "    /* Report only on a new target, a new priority or fullscreen state, or an active change */\n" +
                        "    if (!element) newPriority = 0;\n" +
                        "    if (target !== element) {\n" +
                        "      restoreHold();\n" +
                        "      target = element;\n" +
                        "      targetSerial++;\n" +
                        "      locked = false;\n" +
                        "      reobserve();\n" +
                        "    } else if (priority === newPriority && !active && reportedFullscreen === fullscreenType(element)) {\n" +
                        "      return;\n" +
                        "    }\n" +
                        "    priority = newPriority;\n" +
                        "    sendVideoInfo(active);\n" +
                        "  }\n" +
                        "\n" +
                        "  function sendVideoInfo(active) {\n" +
                        "    reportedFullscreen = fullscreenType(target);\n" +
                        "\n" +
                        "    /* Report the target's state to the browser */\n" +
                        "    via2.postMessage(JSON.stringify({\n" +
                        "      secret: \"__SECRET__\",\n" +
                        "      action: 116,\n" +
                        "      target: target ? targetSerial : 0,\n" +
                        "      priority: priority,\n" +
                        "      active: !!active,\n" +
                        "      fullscreen: reportedFullscreen,\n" +
                        "      duration: target && isFinite(target.duration) ? target.duration : -1,\n" +
                        "      rate: target ? target.playbackRate : 1,\n" +
                        "      width: target ? target.videoWidth : 0,\n" +
                        "      height: target ? target.videoHeight : 0,\n" +
                        "      paused: target ? (target.paused ? 1 : 2) : 0\n" +
                        "    }));\n" +
                        "  }\n" +
                        "\n" +
                        "  function restoreHold() {\n" +
                        "    /* Put back the rate saved by a hold command */\n" +
                        "    if (savedRate === null) return;\n" +
                        "    var held = target;\n" +
                        "    var originalRate = savedRate;\n" +
                        "    savedRate = null;\n" +
                        "    try { held.playbackRate = originalRate; } catch (e) {}\n" +
                        "  }\n" +
                        "\n" +
                        "  function command(targetId, action, value) {\n" +
                        "    /* Commands apply only to the target with the given serial */\n" +
                        "    if (!target || targetSerial !== targetId) return 0;\n" +
                        "    rebind();\n" +
                        "    if (!target || targetSerial !== targetId) return 0;\n" +
                        "    try {\n" +
                        "      if (action === \"seek\") {\n" +
                        "        var to = Math.max(0, target.currentTime + value);\n" +
                        "        if (isFinite(target.duration)) to = Math.min(to, target.duration);\n" +
                        "        target.currentTime = to;\n" +
                        "      } else if (action === \"hold\") {\n" +
                        "        if (savedRate === null) savedRate = target.playbackRate;\n" +
                        "        target.playbackRate = value;\n" +
                        "      } else if (action === \"release\") {\n" +
                        "        restoreHold();\n" +
                        "      } else if (action === \"rate\") {\n" +
                        "        target.playbackRate = value;\n" +
                        "      } else if (action === \"toggle\") {\n" +
                        "        if (target.paused) {\n" +
                        "          var attempt = target.play();\n" +
                        "          if (attempt && attempt.catch) attempt.catch(function() { sendVideoInfo(false); });\n" +
                        "        } else {\n" +
                        "          target.pause();\n" +
                        "        }\n" +
                        "      }\n" +
                        "      sendVideoInfo(false);\n" +
                        "      return target.paused ? 1 : 2;\n" +
                        "    } catch (e) {\n" +
                        "      sendVideoInfo(false);\n" +
                        "      return 0;\n" +
                        "    }\n" +
                        "  }\n" +
                        "\n" +
                        "  function rebind() {\n" +
                        "    var fullscreen = fullscreenElement();\n" +
                        "    /* Keep a rendered candidate, but only while it remains eligible */\n" +
                        "    if (!target || (fullscreen && !fullscreen.contains(target)) ||\n" +
                        "        !fullscreenScore(target)) {\n" +
                        "      /* Forget a touched video that is no longer visible */\n" +
                        "      if (bound && !fullscreenScore(bound)) bound = null;\n" +
                        "      /* Without a fullscreen element or a target, only playing videos are picked up */\n" +
                        "      setTarget(findMainVideo(fullscreen || document, bound,\n" +
                        "          !fullscreen && !target), fullscreen ? 3 : 1, false);\n" +
                        "    } else {\n" +
                        "      setTarget(target, fullscreen ? 3 : (priority == 3 ? 1 : priority), false);\n" +
                        "    }\n" +
                        "  }\n" +
                        "\n" +
                        "  function rememberTarget(event) {\n" +
                        "    var eventTarget = event.target;\n" +
                        "    if (eventTarget && eventTarget.tagName == \"VIDEO\") {\n" +
                        "      if (eventTarget === target) {\n" +
                        "        sendVideoInfo(false);\n" +
                        "      } else if (event.type == \"play\" &&\n" +
                        "          (!target || (!locked && priority < 2 && target.paused))) {\n" +
                        "        /* A playing video replaces a missing target or an unlocked, discovered and paused one */\n" +
                        "        var fullscreen = fullscreenElement();\n" +
                        "        if (fullscreen && target) {\n" +
                        "          /* In fullscreen an existing target is kept */\n" +
                        "        } else {\n" +
                        "          var candidate = findMainVideo(fullscreen || document, null, !fullscreen);\n" +
                        "          if (candidate) setTarget(candidate, fullscreen ? 3 : 1, false);\n" +
                        "        }\n" +
                        "      }\n" +
                        "    }\n" +
                        "  }\n" +
                        "\n" +
                        "  function pointerDown(event) {\n" +
                        "    /* A touch selects the nearest video around the touched element */\n" +
                        "    var current = event.target;\n" +
                        "    var fullscreen = fullscreenElement();\n" +
                        "    var candidate = null;\n" +
                        "    if (fullscreen && !fullscreen.contains(current)) return;\n" +
                        "    if (locked && !fullscreen) {\n" +
                        "      rebind();\n" +
                        "      if (locked) return;\n" +
                        "    }\n" +
                        "    while (!candidate && current && current !== document.body && current !== document.documentElement) {\n" +
                        "      candidate = findMainVideo(current, target);\n" +
                        "      if (current === fullscreen) break;\n" +
                        "      current = current.parentElement;\n" +
                        "    }\n" +
                        "    if (candidate) {\n" +
                        "      bound = candidate;\n" +
                        "      setTarget(candidate, fullscreen ? 3 : 2, true);\n" +
                        "    }\n" +
                        "  }\n" +
                        "\n" +
                        "  function documentChanged() {\n" +
                        "    listenFullscreen(true);\n" +
                        "    rebind();\n" +
                        "    reobserve();\n" +
                        "  }\n" +
                        "\n" +
                        "  function suspend() {\n" +
                        "    listenFullscreen(false);\n" +
                        "    bound = null;\n" +
                        "    setTarget(null, 0, false);\n" +
                        "    observer.disconnect();\n" +
                        "  }\n" +
                        "\n" +
                        "  function listen(active) {\n" +
                        "    var method = active ? \"addEventListener\" : \"removeEventListener\";\n" +
                        "    listenFullscreen(active);\n" +
                        "    if (usePointerEvents) {\n" +
                        "      document[method](\"pointerdown\", pointerDown, { capture: true, passive: true });\n" +
                        "    } else {\n" +
                        "      document[method](\"mousedown\", pointerDown, true);\n" +
                        "      document[method](\"touchstart\", pointerDown, true);\n" +
                        "    }\n" +
                        "\n" +
                        "    [\"play\", \"pause\", \"ended\", \"loadedmetadata\", \"durationchange\", \"ratechange\", \"resize\"]\n" +
                        "      .forEach(function(type) {\n" +
                        "        document[method](type, rememberTarget, true);\n" +
                        "    });\n" +
                        "\n" +
                        "    /* Drop the target when the page is hidden and pick one again when it is shown */\n" +
                        "    window[method](\"pagehide\", suspend);\n" +
                        "    window[method](\"pageshow\", documentChanged);\n" +
                        "    window[method](\"resize\", rebind);\n" +
                        "  }\n" +
                        "\n" +
                        "  function listenFullscreen(active) {\n" +
                        "    /* Listen in this document and in every accessible parent document */\n" +
                        "    var method = active ? \"addEventListener\" : \"removeEventListener\";\n" +
                        "    for (var doc = document; doc;) {\n" +
                        "      doc[method](fullscreenEvent, documentChanged, true);\n" +
                        "      try {\n" +
                        "        var parent = doc.defaultView.frameElement;\n" +
                        "        doc = parent ? parent.ownerDocument : null;\n" +
                        "      } catch (e) {\n" +
                        "        break;\n" +
                        "      }\n" +
                        "    }\n" +
                        "  }\n" +
                        "\n" +
                        "  function bind() {\n" +
                        "    if (boundDocument === document.documentElement) return;\n" +
                        "    if (boundDocument) listen(false);\n" +
                        "    boundDocument = document.documentElement;\n" +
                        "    bound = null;\n" +
                        "    setTarget(null, 0, false);\n" +
                        "    listen(true);\n" +
                        "    documentChanged();\n" +
                        "  }\n" +
                        "\n" +
                        "  window.__VIA_VIDEO = {\n" +
                        "    bind: bind,\n" +
                        "    lock: function(serial, value) {\n" +
                        "      /* Ignore locks meant for an earlier target */\n" +
                        "      if (!target || targetSerial !== serial) return;\n" +
                        "      locked = value;\n" +
                        "    },\n" +
                        "    command: command\n" +
                        "  };\n" +
                        "  bind();\n" +
                        "})();";
    }

    /**
     * Builds the body used by getVideoInfoScript: the shared helpers followed by a lookup that
     * serialises the chosen video, so the helper declarations stay local to this one function.
     */
    private static String getVideoInfoFunction(Context context) {
        // Values are joined with commas in the fixed order duration, playbackRate, videoWidth,
        // videoHeight and videoFullscreenType; width and height stay 0 until video data loads.
        // videoFullscreenType gives 1 when the video itself is fullscreen, 2 when it sits inside a
        // fullscreen element in its own or an accessible ancestor document, and 0 otherwise. With
        // no video found the function returns an empty string rather than null.
        return
                "function() {\n" + getVideoFunction(context) + "\n" +
                        "  var video = findVideoElement();\n" +
                        "  return video ? (video.tagName == \"VIDEO\" ? (video.duration + \",\" +\n" +
                        "    video.playbackRate + \",\" + video.videoWidth + \",\" + video.videoHeight + \",\" +\n" +
                        "    videoFullscreenType(video)) : \"0,1,16,9\") : \"\";\n" +
                        "}";
    }

    /**
     * Returns a javascript: URL that reports the play state of the video findVideoElement chooses,
     * using the same numbers as the bridge's paused field.
     */
    public static String getVideoPlayStateScript(Context context) {
        // The result is 0 when no video is found, 1 when it is paused and 2 when it is playing. No
        // metadata or fullscreen state is read here. A video that has not started yet reports 1,
        // since its paused flag starts true.
        return
                "javascript:(function() {\n" + getVideoFunction(context) + "\n" +
                        "  var video = findVideoElement();\n" +
                        "  return (video && video.tagName == \"VIDEO\") ? (video.paused ? 1 : 2) : 0;\n" +
                        "})();";
    }

    /**
     * Pauses every playing video and audio element in the document the script runs in, without
     * searching iframes. Each paused element is tagged with via-data-playing="true" so that
     * resumeAllMediaScript can restart exactly those. Unlike the javascript: builders, the result
     * is plain script text with no URL prefix.
     */
    public static String pauseAllMediaScript(Context context) {
        // Only elements whose paused flag is false are touched, so media that was already paused
        // stays unmarked and is not resumed later. A second run finds nothing playing and leaves
        // the existing marks in place. An element removed from the document between pause and
        // resume keeps its mark but is never found again.
        return "(function() {\n" +
                "var elements = document.querySelectorAll('video, audio');\n" +
                "var element = null;\n" +
                "for (var i = 0; i < elements.length; i ++) {\n" +
                "  element = elements[i];\n" +
                "  if (!element.paused) {" +
                "    element.pause();\n" +
                "    element.setAttribute(\"via-data-playing\", \"true\");\n" +
                "  }\n" +
                "}\n" +
                "})();";
    }

    /**
     * Restarts the media that pauseAllMediaScript marked and clears each mark, leaving media it
     * did not pause alone.
     */
    public static String resumeAllMediaScript(Context context) {
        // The attribute selector matches only the exact value "true" on video and audio elements.
        // The mark is removed right after play() is requested, before its promise settles. A
        // play() rejected by the page's autoplay rules therefore leaves the element paused and
        // unmarked, and a second resume does nothing for it.
        return "(function() {\n" +
                "var elements = document.querySelectorAll('video[via-data-playing=\"true\"], audio[via-data-playing=\"true\"]');\n" +
                "var element = null;\n" +
                "for (var i = 0; i < elements.length; i ++) {\n" +
                "  element = elements[i];\n" +
                "  element.play();\n" +
                "  element.removeAttribute(\"via-data-playing\");\n" +
                "}\n" +
                "})();";
    }

    /**
     * Seeks the chosen video by a relative number of seconds, negative to rewind, inlined into the
     * script as an integer literal.
     */
    public static String seekVideoByScript(Context context, int seconds) {
        // The compact expression clamps the new time. With seconds 10, currentTime 95 and duration
        // 100, t becomes 105, exceeds d and is set to 100. With seconds -30 at currentTime 12, t
        // is -18 and becomes 0. When duration is NaN or Infinity the t > d test is false, so only
        // the lower bound applies. Any exception from setting currentTime is swallowed and the
        // script yields undefined.
        return
                "javascript:(function() {\n" + getVideoFunction(context) + "\n" +
                        "  var video = findVideoElement();\n" +
                        "  if (video) {\n" +
                        "    try {" +
                        "      var t = " + seconds + " + video.currentTime, d = video.duration;\n" +
                        "      0 > t ? t = 0 : t > d && (t = d), video.currentTime = t;\n" +
                        "    } catch(e) {}\n" +
                        "  }\n" +
                        "})();";
    }

    /**
     * Toggles the chosen video between playing and paused and reports the state it moved toward.
     */
    public static String toggleVideoPlayScript(Context context) {
        // p records whether the video was playing before the call. A result of 1 means pause() was
        // called, 2 means play() was requested, and 0 means no video or an exception. play() can
        // still fail later through its returned promise, which this script does not observe, so 2
        // reflects a request rather than a confirmed state.
        return
                "javascript:(function() {\n" + getVideoFunction(context) + "\n" +
                        "  var video = findVideoElement();\n" +
                        "  if (video) {\n" +
                        "    try { var p = !video.paused;\n" +
                        "      p ? video.pause() : video.play();\n" +
                        "      return p ? 1 : 2;\n" +
                        "    } catch(e) {}\n" +
                        "  }\n" +
                        "  return 0;\n" +
                        "})();";
    }

    /**
     * Sets a lasting playback rate on the chosen video. The float is inlined in Java's decimal
     * form, so 1.5f becomes 1.5 and 2f becomes 2.0, both valid JavaScript numbers.
     */
    public static String setVideoRateScript(Context context, float rate) {
        // A rate the element rejects makes the playbackRate assignment throw, for example NaN or
        // infinity, which Java prints as NaN and Infinity. The catch block then leaves the old
        // rate in place. Nothing is returned either way, so the result does not show whether the
        // rate was applied.
        return
                "javascript:(function() {\n" + getVideoFunction(context) + "\n" +
                        "  var video = findVideoElement();\n" +
                        "  if (video) {\n" +
                        "    try {" +
                        "      video.playbackRate = " + rate + ";\n" +
                        "    } catch(e) {}\n" +
                        "  }\n" +
                        "})();";
    }

    /**
     * Each call first undoes any earlier hold stored in window.__VIA_HELD_VIDEO and removes its
     * pagehide listener. Then, for a rate above zero, it saves the chosen video's current rate in
     * a restore closure and applies the new rate; 0 or a negative rate acts as a release only.
     * Example: hold(2.0) on a video at 1.0 saves 1.0 and sets 2.0. A later hold(3.0) on the same
     * video restores 1.0 before saving it again, so a chain of holds keeps the original rate. NaN
     * passes the !(rate <= 0) test, but its assignment throws and the catch restores at once.
     */
    public static String holdVideoRateScript(Context context, float rate) {
        /* Restores the previously held video on the next call or on pagehide */
        return
                "(function() {\n" + getVideoFunction(context) + "\n" +
                        "  var held = window.__VIA_HELD_VIDEO;\n" +
                        "  if (held) {\n" +
                        "    window.__VIA_HELD_VIDEO = null;\n" +
                        "    window.removeEventListener(\"pagehide\", held.restore);\n" +
                        "    held.restore();\n" +
                        "  }\n" +
                        "  if (!(" + rate + " <= 0)) {\n" +
                        "    var video = findVideoElement();\n" +
                        "    if (video) {\n" +
                        "      var original = video.playbackRate;\n" +
                        "      held = {\n" +
                        "        restore: function() {\n" +
                        "          try { video.playbackRate = original; } catch(e) {}\n" +
                        "        }\n" +
                        "      };\n" +
                        "      window.__VIA_HELD_VIDEO = held;\n" +
                        "      window.addEventListener(\"pagehide\", held.restore);\n" +
                        "      try { video.playbackRate = " + rate + "; } catch(e) {\n" +
                        "        held.restore();\n" +
                        "      }\n" +
                        "    }\n" +
                        "  }\n" +
                        "})();";
    }

    /**
     * Returns four helper declarations that the info, play-state, seek, toggle, rate and hold
     * scripts splice in ahead of their own code. findVideoElement is the entry point. It searches
     * the fullscreen element if there is one, checking vendor-prefixed properties as well, or else
     * the whole document. Only when that yields no rendered video does it descend into iframes,
     * depth first. It skips frames with no visible area and frames whose document cannot be read.
     */
    private static String getVideoFunction(Context context) {
        // visibleArea clips the element's box to the viewport and then to each containing-block
        // ancestor whose overflow is not visible. It returns 0 when the element or any ancestor up
        // to the fullscreen element is undisplayed or has opacity 0, or the element itself is
        // hidden. Inside a frame, the frame must be visible too. Example, 360×640 viewport: a
        // video spanning left -20, top 100, right 300, bottom 280 scores 300×180 = 54000, and an
        // overflow:hidden parent with top 150 cuts that to 39000. bestVideo skips class or id
        // containing "game", prefers playing over paused and then larger area, keeps the earlier
        // video on ties, and returns a qualifying preferred video at once.
        return
                "function visibleArea(element) {\n" +
                        "  if (!element) return 0;\n" +
                        "  var doc = element.ownerDocument, view = doc.defaultView;\n" +
                        "  if (!doc.documentElement || !doc.documentElement.contains(element)) return 0;\n" +
                        "  var fullscreenElement = doc.fullscreenElement || doc.webkitFullscreenElement;\n" +
                        "  var rect = element.getBoundingClientRect();\n" +
                        "  var left = Math.max(0, rect.left), top = Math.max(0, rect.top);\n" +
                        "  var right = Math.min(view.innerWidth, rect.right), bottom = Math.min(view.innerHeight, rect.bottom);\n" +
                        "  var containingBlock = element;\n" +
                        "  for (var current = element; current; current = current.parentElement) {\n" +
                        "    var style = view.getComputedStyle(current);\n" +
                        "    if (style.display === \"none\" || parseFloat(style.opacity) === 0) return 0;\n" +
                        "    if (current === element && (style.visibility === \"hidden\" || style.visibility === \"collapse\")) return 0;\n" +
                        "    var containedByBlock = current === containingBlock;\n" +
                        "    if (containedByBlock) {\n" +
                        "      containingBlock = (style.position === \"absolute\" || style.position === \"fixed\") ?\n" +
                        "          current.offsetParent : current.parentElement;\n" +
                        "    }\n" +
                        "    if (current !== element && containedByBlock) {\n" +
                        "      var clipX = style.overflowX !== \"visible\", clipY = style.overflowY !== \"visible\";\n" +
                        "      if (clipX || clipY) {\n" +
                        "        var clip = current.getBoundingClientRect();\n" +
                        "        if (clipX) { left = Math.max(left, clip.left); right = Math.min(right, clip.right); }\n" +
                        "        if (clipY) { top = Math.max(top, clip.top); bottom = Math.min(bottom, clip.bottom); }\n" +
                        "      }\n" +
                        "    }\n" +
                        "    if (right <= left || bottom <= top) return 0;\n" +
                        "    if (current === fullscreenElement) break;\n" +
                        "  }\n" +
                        "  return view.frameElement && !visibleArea(view.frameElement) ? 0 :\n" +
                        "      (right - left) * (bottom - top);\n" +
                        "}\n" +
                        "function bestVideo(root, preferred, requireActive) {\n" +
                        "  var videos = root.tagName == \"VIDEO\" ? [root] : root.getElementsByTagName(\"video\");\n" +
                        "  var best = null, bestArea = 0;\n" +
                        "  for (var i = 0; i < videos.length; i ++) {\n" +
                        "    var video = videos[i];\n" +
                        "    if (/game/i.test(video.className + \" \" + video.id)) continue;\n" +
                        "    var area = visibleArea(video);\n" +
                        "    if (!area || (requireActive && video.paused)) continue;\n" +
                        "    if (video === preferred) return video;\n" +
                        "    if (best && ((video.paused && !best.paused) || (video.paused === best.paused && area <= bestArea))) continue;\n" +
                        "    best = video;\n" +
                        "    bestArea = area;\n" +
                        "  }\n" +
                        "  return best;\n" +
                        "}\n" +
                        "function videoFullscreenType(element) {\n" +
                        "  for (var current = element; current;) {\n" +
                        "    var doc = current.ownerDocument;\n" +
                        "    var fullscreen = doc.fullscreenElement || doc.webkitFullscreenElement;\n" +
                        "    if (fullscreen && fullscreen.contains(current)) return fullscreen == element ? 1 : 2;\n" +
                        "    try {\n" +
                        "      current = doc.defaultView.frameElement;\n" +
                        "    } catch (e) {\n" +
                        "      return 0;\n" +
                        "    }\n" +
                        "  }\n" +
                        "  return 0;\n" +
                        "}\n" +
                        "function findVideoElement() {\n" +
                        "  function findInDocument(document) {\n" +
                        "    var element = document.fullscreenElement || document.webkitFullscreenElement ||\n" +
                        "        document.mozFullScreenElement || document.msFullscreenElement || document;\n" +
                        "    var video = bestVideo(element);\n" +
                        "    if (video) return video;\n" +
                        "    var frames = element.tagName == \"IFRAME\" ? [element] : element.getElementsByTagName(\"iframe\");\n" +
                        "    for (var i = 0; i < frames.length; i ++) {\n" +
                        "      try {\n" +
                        "        var doc = frames[i].contentDocument;\n" +
                        "        if (doc && visibleArea(frames[i]) && (video = findInDocument(doc))) return video;\n" +
                        "      } catch (e) {}\n" +
                        "    }\n" +
                        "    return null;\n" +
                        "  }\n" +
                        "  return findInDocument(document);\n" +
                        "}";
    }
}
