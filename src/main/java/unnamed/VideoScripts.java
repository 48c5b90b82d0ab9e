/*
 * Builds JavaScript source strings for the host to run in a web page, so it can find and control
 * the page's main video. Most one-shot scripts get a shared helper block spliced in by string
 * replacement. That block finds the largest visible video, preferring a playing one, looking in
 * the fullscreen element, the document and then visible same-origin frames. Each of these scripts
 * returns a small value or changes that video. The bind script carries its own copy of the
 * helpers. It installs window.__VIA_VIDEO, tracks one active video through page events and posts
 * its state as JSON through window.via2, tagged with the caller's secret.
 */
package unnamed;

import android.content.Context;

/**
 * Only static builders; nothing is kept between calls, so any state these scripts need lives on
 * the page's window, such as __VIA_VIDEO or __VIA_HELD_VIDEO.
 */
public abstract class VideoScripts {

    // Helpers put in place of __GET_VIDEO_FUNCTION__ in the scripts below
    private static final String GET_VIDEO_FUNCTION =
        "function visibleArea(_)"
        + "{"
        + "    if(!_)return 0;"

        + "    var d=_.ownerDocument,w=d.defaultView;"
        + "    if(!d.documentElement||!d.documentElement.contains(_))return 0;"

        + "    var fs=d.fullscreenElement||d.webkitFullscreenElement;"
        + "    var r=_.getBoundingClientRect();"
        + "    var x1=Math.max(0,r.left),y1=Math.max(0,r.top);"
        + "    var x2=Math.min(w.innerWidth,r.right),y2=Math.min(w.innerHeight,r.bottom);"
        + "    var bb=_,b;"
        + "    for(var e=_;e;e=e.parentElement){"

        + "        var s=w.getComputedStyle(e);"
        + "        if(\"none\"===s.display||0===parseFloat(s.opacity))return 0;"
        + "        if(e===_&&(\"hidden\"===s.visibility||\"collapse\"===s.visibility))return 0;"

        + "        (b=e===bb)&&(bb=\"absolute\"===s.position||\"fixed\"===s.position?e.offsetParent:e.parentElement);"
        + "        if(e!==_&&b){"

        + "            var ox=\"visible\"!==s.overflowX,oy=\"visible\"!==s.overflowY;"
        + "            if(ox||oy){"
        + "                var br=e.getBoundingClientRect();"
        + "                if(ox){x1=Math.max(x1,br.left);x2=Math.min(x2,br.right)}"
        + "                if(oy){y1=Math.max(y1,br.top);y2=Math.min(y2,br.bottom)}"
        + "            }"
        + "        }"

        + "        if(x2<=x1||y2<=y1)return 0;"
        + "        if(e===fs)break;"
        + "    }"

        + "    return w.frameElement&&!visibleArea(w.frameElement)?0:(x2-x1)*(y2-y1)"
        + "}"

        + "function bestVideo(_,skip,running){"
        + "    var v=\"VIDEO\"===_.tagName?[_]:_.getElementsByTagName(\"video\"),bv=null,ba=0;"
        + "    for(var l=0;l<v.length;l++){"
        + "        var _v=v[l];"
        + "        if(/game/i.test(_v.className+\" \"+_v.id))continue;"
        + "        var va=visibleArea(_v);"
        + "        if(!va||running&&_v.paused)continue;"
        + "        if(_v===skip)return _v;"
        + "        if(!bv||(!_v.paused&&bv.paused)||_v.paused===bv.paused&&va>ba){bv=_v;ba=va}"
        + "    }"
        + "    return bv;"
        + "}"

        /* 0 = not in fullscreen, 1 = fullscreen element, 2 = descendant */
        + "function videoFullscreenType(_)"
        + "{"
        + "    for(var e=_;e;){"
        + "        var d=e.ownerDocument,fs=d.fullscreenElement||d.webkitFullscreenElement;"
        + "        if(fs&&fs.contains(e))return fs===_?1:2;"
        + "        try{e=d.defaultView.frameElement}catch(_){return 0}"
        + "    }"
        + "    return 0"
        + "}"

        /* Searches the fullscreen element or the document, then
         * visible frames */
        + "function findVideoElement(){"
        + "    return function search(d){"
        + "        var root=d.fullscreenElement||d.webkitFullscreenElement||d.mozFullScreenElement||d.msFullscreenElement||d;"
        + "        var v=bestVideo(root);"
        + "        if(v)return v;"
        + "        for(var f=\"IFRAME\"===root.tagName?[root]:root.getElementsByTagName(\"iframe\"),i=0;i<f.length;i++){"
        + "            try{var cd=f[i].contentDocument;if(cd&&visibleArea(f[i])&&(v=search(cd)))return v}catch(_){}"
        + "        }"
        + "        return null"
        + "    }(document)"
        + "}";

    /**
     * The script yields "duration,rate,width,height,fullscreenType" for the found video, or an
     * empty string when none is found. For example, a 1280x720 clip of 120.5 s at normal speed,
     * not in fullscreen, gives "120.5,1,1280,720,0". Because the parts are joined as text, a
     * non-finite duration appears as "NaN" or "Infinity".
     */
    public static String getVideoInfoScript(Context context)
    {
        // The IIFE's return value is the script's result. The helpers are function declarations,
        // so they are hoisted and can be called after the placeholder line.
        String script = "javascript:(function(){"

            + "__GET_VIDEO_FUNCTION__;"

            + "var _=findVideoElement();"
            + "return _?\"VIDEO\"!=_.tagName?\"0,1,16,9\":_.duration+\",\"+_.playbackRate+\",\"+_.videoWidth+\",\"+_.videoHeight+\",\"+videoFullscreenType(_):\"\""

            + "})();";

        // After replacement, the ";" that follows the placeholder is just an empty statement after
        // the last helper.
        return script.replace("__GET_VIDEO_FUNCTION__", GET_VIDEO_FUNCTION);
    }

    /**
     * The script does nothing unless window.via2 exists. A second run only calls bind(), which
     * re-registers listeners just when document.documentElement has changed. So injecting it again
     * on the same page is cheap and keeps the active video. The host must pass back the target
     * number from the last posted message to lock() or command(); a stale number makes them
     * no-ops.
     */
    public static String getVideoBindScript(Context context, String secret)
    {
        // Flow: page events call videoChangedEventHandler, videoPlayEventHandler or
        // mouseEventHandler, which choose a video and call resetVideo. resetVideo bumps
        // activeVersion when the element changes, then posts action 116 unless nothing changed.
        // command() first revalidates the active video, then re-checks the version, because
        // revalidation may switch videos. Seek clamps to [0, duration]: at 55 s of 60 s, +10 gives
        // 60; at 10 s, -15 gives 0. Hold saves the rate only once, so hold(2) then hold(3) still
        // releases back to the original rate. Changing videos also releases a held rate first.
        String script =
            "(function(){"

            + "\"use strict\";"

            + "if (!window.via2) return;"
            + "if (window.__VIA_VIDEO) { window.__VIA_VIDEO.bind(); return; }"

            /* video element that is currently in "active" state or
             * null, if none. */
            + "var activeVideo=null;"
            /* number that changes each time the active video element
             * changes */
            + "var activeVersion=0;"
            /* 0 = no active video, 1 = picked automatically, 2 = picked
             * by a touch, 3 = inside a fullscreen element.  While it is
             * 2 or more, other videos starting to play don't take over. */
            + "var activePriority=0;"
            + "var activeFullscreen=0;"
            /* Set through lock(); while set, other videos starting to
             * play and touches outside fullscreen don't switch the
             * active video. */
            + "var activeLocked=false;"
            + "var activeSavedRate=null;"
            /* video element last picked by a touch */
            + "var activeBest=null;"
            + "var activeRoot=null;"
            + "var usePointerEvents=typeof window.PointerEvent==\"function\";"
            + "var fullscreenEventName='onfullscreenchange' in document ? 'fullscreenchange' : 'webkitfullscreenchange';"

            + "var fsObserver=new MutationObserver(function(){"
            + "    var fs=getFullscreenElement();"
            + "    if(activeVideo&&document.documentElement&&document.documentElement.contains(activeVideo)&&(!fs||fs.contains(activeVideo)))return;"
            + "    videoChangedEventHandler();"
            + "});"

            + "window.__VIA_VIDEO={"
            + "    bind:initialize,"
            + "    lock:function(root,locked){"
            + "        if(activeVideo&&activeVersion===root)activeLocked=locked;"
            + "    },"
            + "    command:function(root,action,value){"
            + "        if(!activeVideo||activeVersion!==root)return 0;"
            + "        videoChangedEventHandler();"
            + "        if(!activeVideo||activeVersion!==root)return 0;"
            + "        try{"
            + "            if(action===\"seek\"){"
            + "                var time=Math.max(0,activeVideo.currentTime+value);"
            + "                if(isFinite(activeVideo.duration))time=Math.min(time,activeVideo.duration);"
            + "                activeVideo.currentTime=time;"
            + "            }else if(action===\"hold\"){"
            + "                if(activeSavedRate===null)activeSavedRate=activeVideo.playbackRate;"
            + "                activeVideo.playbackRate=value;"
            + "            }else if(action===\"release\"){"
            + "                releaseHeldPlaybackRate();"
            + "            }else if(action===\"rate\"){"
            + "                activeVideo.playbackRate=value;"
            + "            }else if(action===\"toggle\"){"
            + "                if(activeVideo.paused){"
            + "                    var promise=activeVideo.play();"
            + "                    if(promise&&promise.catch)promise.catch(function(){sendActiveVideoState(false);});"
            + "                }else{"
            + "                    activeVideo.pause();"
            + "                }"
            + "            }"
            + "            sendActiveVideoState(false);"
            + "            return activeVideo.paused?1:2;"
            + "        }catch(_){"
            + "            sendActiveVideoState(false);"
            + "            return 0;"
            + "        }"
            + "    }"
            + "};"

            + "initialize();"

            + "function initialize() {"
            + "    if (activeRoot !== document.documentElement) {"
            + "        if (activeRoot) observeEvents(false);"
            + "        activeRoot = document.documentElement;"
            + "        activeBest = null;"
            + "        resetVideo(null,0,false);"
            + "        observeEvents(true);"
            + "        fullscreenChangedEventHandler();"
            + "    }"
            + "}"

            + "function visibleArea(_)"
            + "{"
            + "    if(!_)return 0;"

            + "    var d=_.ownerDocument,w=d.defaultView;"
            + "    if(!d.documentElement||!d.documentElement.contains(_))return 0;"

            + "    var fs=d.fullscreenElement||d.webkitFullscreenElement;"
            + "    var r=_.getBoundingClientRect();"
            + "    var x1=Math.max(0,r.left),y1=Math.max(0,r.top);"
            + "    var x2=Math.min(w.innerWidth,r.right),y2=Math.min(w.innerHeight,r.bottom);"
            + "    var bb=_,b;"
            + "    for(var e=_;e;e=e.parentElement){"

            + "        var s=w.getComputedStyle(e);"
            + "        if(\"none\"===s.display||0===parseFloat(s.opacity))return 0;"
            + "        if(e===_&&(\"hidden\"===s.visibility||\"collapse\"===s.visibility))return 0;"

            + "        (b=e===bb)&&(bb=\"absolute\"===s.position||\"fixed\"===s.position?e.offsetParent:e.parentElement);"
            + "        if(e!==_&&b){"

            + "            var ox=\"visible\"!==s.overflowX,oy=\"visible\"!==s.overflowY;"
            + "            if(ox||oy){"
            + "                var br=e.getBoundingClientRect();"
            + "                if(ox){x1=Math.max(x1,br.left);x2=Math.min(x2,br.right)}"
            + "                if(oy){y1=Math.max(y1,br.top);y2=Math.min(y2,br.bottom)}"
            + "            }"
            + "        }"

            + "        if(x2<=x1||y2<=y1)return 0;"
            + "        if(e===fs)break;"
            + "    }"

            + "    return w.frameElement&&!visibleArea(w.frameElement)?0:(x2-x1)*(y2-y1)"
            + "}"

            + "function bestVideo(_,skip,running){"
            + "    var v=\"VIDEO\"===_.tagName?[_]:_.getElementsByTagName(\"video\"),bv=null,ba=0;"
            + "    for(var l=0;l<v.length;l++){"
            + "        var _v=v[l];"
            + "        if(/game/i.test(_v.className+\" \"+_v.id))continue;"
            + "        var va=visibleArea(_v);"
            + "        if(!va||running&&_v.paused)continue;"
            + "        if(_v===skip)return _v;"
            + "        if(!bv||(!_v.paused&&bv.paused)||_v.paused===bv.paused&&va>ba){bv=_v;ba=va}"
            + "    }"
            + "    return bv;"
            + "}"

            /* 0 = not in fullscreen, 1 = fullscreen element, 2 = descendant */
            + "function videoFullscreenType(_)"
            + "{"
            + "    for(var e=_;e;){"
            + "        var d=e.ownerDocument,fs=d.fullscreenElement||d.webkitFullscreenElement;"
            + "        if(fs&&fs.contains(e))return fs===_?1:2;"
            + "        try{e=d.defaultView.frameElement}catch(_){return 0}"
            + "    }"
            + "    return 0"
            + "}"

            + "function getFullscreenElement(){"
            + "    return document.fullscreenElement||document.webkitFullscreenElement;"
            + "}"

            + "function updateFullscreenObserver(){"
            + "    fsObserver.disconnect();"
            + "    (activeVideo||getFullscreenElement())&&fsObserver.observe(document,{childList:true,subtree:true});"
            + "}"

            + "function sendActiveVideoState(active){"
            + "    activeFullscreen=videoFullscreenType(activeVideo);"
            + "    via2.postMessage(JSON.stringify({secret:\"__SECRET__\","
            + "        action:116,target:activeVideo?activeVersion:0,priority:activePriority,"
            + "        active:!!active,fullscreen:activeFullscreen,"
            + "        duration:activeVideo&&isFinite(activeVideo.duration)?activeVideo.duration:-1,"
            + "        rate:activeVideo?activeVideo.playbackRate:1,"
            + "        width:activeVideo?activeVideo.videoWidth:0,"
            + "        height:activeVideo?activeVideo.videoHeight:0,"
            + "        paused:activeVideo?(activeVideo.paused?1:2):0"
            + "    }));"
            + "}"

            + "function releaseHeldPlaybackRate(){"
            + "    if(activeSavedRate!==null){"
            + "        var rate=activeSavedRate;"
            + "        activeSavedRate=null;"
            + "        try{activeVideo.playbackRate=rate}catch(_){}"
            + "    }"
            + "}"

            + "function resetVideo(_,priority,active) {"
            + "    if (!_) priority=0;"
            + "    if (activeVideo !== _) {"
            + "        releaseHeldPlaybackRate();"
            + "        activeVideo = _;"
            + "        activeVersion++;"
            + "        activeLocked = false;"
            + "        updateFullscreenObserver();"
            + "    } else {"
            + "        if(activePriority === priority && !active && activeFullscreen === videoFullscreenType(_))return;"
            + "    }"
            + "    activePriority = priority;"
            + "    sendActiveVideoState(active);"
            + "}"

            + "function videoChangedEventHandler()"
            + "{"
            + "    var fs=getFullscreenElement();"
            + "    if(!activeVideo||(fs&&!fs.contains(activeVideo))||!visibleArea(activeVideo)){"
            + "        if (activeBest&&!visibleArea(activeBest)) activeBest=null;"
            + "        var _=bestVideo(fs||document,activeBest,!fs&&!activeVideo);"
            + "        resetVideo(_,fs?3:1,false)"
            + "    }else resetVideo(activeVideo,fs?3:(3===activePriority?1:activePriority),false)"
            + "}"

            + "function videoPlayEventHandler(__event)"
            + "{"
            + "	var _=__event.target;"
            + " if(_&&\"VIDEO\"===_.tagName){"
            + "     if(_===activeVideo)sendActiveVideoState(false);"
            + "     else if(__event.type===\"play\"){"
            + "         if(!activeVideo || (!activeLocked && activePriority < 2 && activeVideo.paused)){"

            + "             var fs=getFullscreenElement();"
            + " if(fs&&activeVideo)return;"

             /* outside fullscreen, only a playing video is picked */

            + "             var best = bestVideo(fs||document,null,!fs);"
            + "             if (best) resetVideo(best, fs ? 3 : 1, false);"
            + "         }"
            + "     }"
            + "	}"
            + "}"

            + "function mouseEventHandler(_)"
            + "{"
            + "    var _t=_.target,fs=getFullscreenElement(),best=null;"
            + "    if(!fs||fs.contains(_t)){" // not clicked on some other fullscreen element
            + "        if(activeLocked&&!fs){videoChangedEventHandler();if(activeLocked)return}"
            + "        for(;!best&&_t&&_t!==document.body&&_t!==document.documentElement;_t=_t.parentElement){"
            + "            best=bestVideo(_t, activeVideo);"
            + "            if(_t===fs)break"
            + "        }"
            + "        if(best){"
            + "            activeBest=best;"
            + "            resetVideo(best,fs?3:2,true)"
            + "        }"
            + "    }"
            + "}"

            + "function fullscreenChangedEventHandler()"
            + "{"
            + "    observeFullscreenEvents(true);"
            + "    videoChangedEventHandler();"
            + "    updateFullscreenObserver();"
            + "}"

            + "function disposeVideoObserver(){"
            + "    observeFullscreenEvents(false);"
            + "    activeBest=null;"
            + "    resetVideo(null,0,false);"
            + "    fsObserver.disconnect();"
            + "}"

            + "function observeFullscreenEvents(bind){"
            + "	bind=bind?'addEventListener':'removeEventListener';"
            + "	var _=document;"
            + "	while(_){"
            + "     _[bind](fullscreenEventName, fullscreenChangedEventHandler, true);"
            + "     try{_=_.defaultView.frameElement}catch(__){_=null}"
            + "     _=_?_.ownerDocument:null"
            + "	}"
            + "}"

            + "function observeEvents(bind)"
            + "{"
            + "	var method=bind?'addEventListener':'removeEventListener';"
            + "	observeFullscreenEvents(bind);"

            + "	if(usePointerEvents)document[method](\"pointerdown\",mouseEventHandler,{capture:true,passive:true});"
            + "	else{"
            + "         document[method](\"mousedown\",mouseEventHandler,true);"
            + "         document[method](\"touchstart\",mouseEventHandler,true);"
            + "	}"

            + "	var evs=[\"play\",\"pause\",\"ended\",\"loadedmetadata\",\"durationchange\",\"ratechange\",\"resize\"];"

            + "	for(var vid=0;vid<evs.length;vid++)document[method](evs[vid],videoPlayEventHandler,true);"

            + "	window[method](\"pagehide\",disposeVideoObserver);"
            + "	window[method](\"pageshow\",fullscreenChangedEventHandler);"
            + "	window[method](\"resize\",videoChangedEventHandler);"
            + "}"

            + "})();";

        // The placeholder sits inside a quoted JSON field of the posted message, so the secret
        // ends up as a string literal in every message.
        script = script.replace("__SECRET__", secret);
        return script;
    }

    /**
     * Returns 0 when no video is found, 1 when it is paused and 2 when it is playing. This is the
     * same coding the bind script's messages use for "paused".
     */
    public static String getPlayStateScript(Context context) {
        // The replacement is applied to the whole concatenated string, so the parentheses are
        // needed.
        return
            ("javascript:(function() {"

            + "__GET_VIDEO_FUNCTION__;"

            + "var _=findVideoElement();"

            + "return _&&\"VIDEO\"==_.tagName?(_.paused?1:2):0"
                + "})();").replace("__GET_VIDEO_FUNCTION__", GET_VIDEO_FUNCTION);
    }

    /**
     * Pauses every playing video and audio element in the top document; elements inside frames are
     * not reached by this query. Each paused element is marked with via-data-playing so that the
     * resume script restarts only what this one stopped. Already paused media stay unmarked.
     */
    public static String pauseAllMediaScript(Context context)
    {
        // There is no "javascript:" prefix and no shared helper block here; the script returns
        // nothing.
        return
            "(function() {"
            + "    for (var _,a=document.querySelectorAll(\"video, audio\"),i=0;i<a.length;i++)"
            + "        (_=a[i]).paused || (_.pause(), _.setAttribute(\"via-data-playing\",\"true\"))"
            + "})();";
    }

    /**
     * Plays only the elements marked by the pause script and removes the mark. Running it twice
     * therefore has no effect the second time. The promise from play() is not awaited, so a
     * rejected play leaves that element paused with its mark gone.
     */
    public static String resumeAllMediaScript(Context context)
    {
        return
            "(function() {"
            + "    for (var _,a=document.querySelectorAll('video[via-data-playing=\"true\"], audio[via-data-playing=\"true\"]'),i=0;i<a.length;i++)"
            + "        (_=a[i]).play(), _.removeAttribute(\"via-data-playing\")"
            + "})();";
    }

    /**
     * The argument s is a relative offset in seconds, written into the script as an integer
     * literal. The new time is clamped to [0, duration]: at 5 s, s = -10 gives 0. When duration is
     * NaN, the "r>e" test is false, so only the lower bound applies. Any exception from the video
     * is swallowed.
     */
    public static String getSeekScript(Context context, int s) {
        // This script returns no value, so the host gets no result whether or not a video was
        // found.
        String script =
            "javascript:(function(){"

            + "__GET_VIDEO_FUNCTION__;"

            + "var _=findVideoElement();"
            + "if(_)try{"
            + "var r=__DELTA__+_.currentTime,e=_.duration;"
            + "0>r?r=0:r>e&&(r=e);"
            + "_.currentTime=r"
            + "}catch(_){}"

            + "})();";
        // __DELTA__ is replaced after the helpers are spliced in. The helper text contains no such
        // placeholder, so the order does not change the output.
        return script.replace("__GET_VIDEO_FUNCTION__", GET_VIDEO_FUNCTION).replace("__DELTA__", String.valueOf(s));
    }

    /**
     * Returns 1 when it paused a playing video and 2 when it called play() on a paused one. This
     * follows the 1 = paused, 2 = playing coding of the new state. It returns 0 when no video is
     * found or the call threw. A play() that is later rejected still reports 2.
     */
    public static String getTogglePlayScript(Context context) {
        // The returned value comes from the video's state before the toggle, through r, not from
        // reading paused afterwards.
        String script =
            "javascript:(function(){"

                + "__GET_VIDEO_FUNCTION__;"

                + "var _=findVideoElement();"
                + "if(_)"
                + "try{"
                + "var r=!_.paused;"
                + "r?_.pause():_.play();"
                + "return r?1:2"
                + "}catch(_){}"
                + "return 0"

                + "})();";
        // Only the helper placeholder is replaced; this script takes no other parameter.
        return script.replace("__GET_VIDEO_FUNCTION__", GET_VIDEO_FUNCTION);
    }

    /**
     * The float is written with String.valueOf, so 1.5f becomes the literal 1.5 and 2f becomes
     * 2.0; both are valid JavaScript numbers. The rate is set on whichever video findVideoElement
     * picks at that moment, and nothing restores it later.
     */
    public static String getSetRateScript(Context context, float rate) {
        // Errors from setting playbackRate, such as an unsupported value, are caught and ignored;
        // the script returns nothing.
        String script =
            "javascript:(function(){"

            + "__GET_VIDEO_FUNCTION__;"
            + "var _=findVideoElement();"
            + "if(_)try{_.playbackRate=__RATE__}catch(_){}"
            + "})();";
        // __RATE__ is replaced in the same way as __DELTA__ in the seek script, after the helper
        // block is in place.
        return script.replace("__GET_VIDEO_FUNCTION__", GET_VIDEO_FUNCTION).replace("__RATE__",String.valueOf(rate));
    }

    /**
     * A temporary rate change that can be undone. Each run first restores the video from the
     * previous hold and removes its pagehide listener, so at most one hold is ever in effect. A
     * rate of 0 or less only performs that release. Otherwise the current rate is saved in a
     * closure, and restore is registered for pagehide. For example, hold(2) on a 1x video and then
     * hold(0) returns it to 1x.
     */
    public static String getHoldRateScript(Context context, float rate) {
        // If setting the new rate throws, restore() runs at once. The saved record stays in
        // __VIA_HELD_VIDEO, so the next run restores it again harmlessly.
        String script =
            "(function(){"
            + "__GET_VIDEO_FUNCTION__;"
            + "var e=window.__VIA_HELD_VIDEO;if(e){window.__VIA_HELD_VIDEO=null;window.removeEventListener(\"pagehide\",e.restore);e.restore()}"
            + "if(__RATE__<=0)return;"
            + "var _=findVideoElement();"
            + "if(_){"
            + "var r=_.playbackRate;"
            + "e={restore:function(){try{_.playbackRate=r}catch(e){}}};"
            + "window.__VIA_HELD_VIDEO=e;window.addEventListener(\"pagehide\",e.restore);"
            + "try{_.playbackRate=__RATE__}catch(_){e.restore()}"
            + "}"
            + "})();";
        // __RATE__ appears twice, in the release test and in the assignment; String.replace swaps
        // every occurrence.
        return script.replace("__GET_VIDEO_FUNCTION__", GET_VIDEO_FUNCTION).replace("__RATE__", String.valueOf(rate));
    }

}
