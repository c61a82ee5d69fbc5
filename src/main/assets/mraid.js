/*
 * A small MRAID 2.0 bridge for MraidView. The creative calls the mraid object; the app sets its
 * state, sizes and supports through JavaScriptInjector. The commands open, close, playVideo and
 * expand leave the page as mraid://<command>?url=<url> navigations, which MraidView intercepts.
 */
(function () {
    var state = "loading";
    var placementType = "inline";
    var viewable = false;
    var supports = {};
    var listeners = {};
    var screenSize = {width: 0, height: 0};
    var maxSize = {width: 0, height: 0};
    var defaultPosition = {x: 0, y: 0, width: 0, height: 0};
    var currentPosition = {x: 0, y: 0, width: 0, height: 0};
    var expandProperties = {width: 0, height: 0, useCustomClose: false, isModal: true};
    var orientationProperties = {allowOrientationChange: true, forceOrientation: "none"};

    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            list[i].apply(null, args);
        }
    }

    function command(name, url) {
        window.location.href = "mraid://" + name + (url ? "?url=" + encodeURIComponent(url) : "");
    }

    var mraid = window.mraid = {
        LogLevelEnum: {DEBUG: 0, INFO: 1, WARNING: 2, ERROR: 3, NONE: 4},
        logLevel: 3,

        // --- called by the creative ---
        getVersion: function () { return "2.0"; },
        getState: function () { return state; },
        getPlacementType: function () { return placementType; },
        isViewable: function () { return viewable; },
        supports: function (feature) { return supports[feature] === true; },
        getScreenSize: function () { return screenSize; },
        getMaxSize: function () { return maxSize; },
        getDefaultPosition: function () { return defaultPosition; },
        getCurrentPosition: function () { return currentPosition; },
        getExpandProperties: function () { return expandProperties; },
        setExpandProperties: function (properties) {
            for (var key in properties) { expandProperties[key] = properties[key]; }
        },
        getOrientationProperties: function () { return orientationProperties; },
        useCustomClose: function (useCustomClose) { expandProperties.useCustomClose = useCustomClose; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            listeners[event] = listener ? list.filter(function (l) { return l !== listener; }) : [];
        },
        open: function (url) {
            if (url) {
                command("open", url);
            } else {
                error("open needs a URL", "open");
            }
        },
        close: function () { command("close"); },
        expand: function (url) { command("expand", url); },
        playVideo: function (url) { command("playVideo", url); },

        // --- called by the app through JavaScriptInjector ---
        setPlacementType: function (type) { placementType = type; },
        setSupports: function (feature, supported) { supports[feature] = supported; },
        setScreenSize: function (width, height) { screenSize = {width: width, height: height}; },
        setMaxSize: function (width, height) { maxSize = {width: width, height: height}; },
        setExpandSize: function (width, height) {
            expandProperties.width = width;
            expandProperties.height = height;
        },
        setDefaultPosition: function (x, y, width, height) {
            defaultPosition = {x: x, y: y, width: width, height: height};
        },
        setCurrentPosition: function (x, y, width, height) {
            var resized = width !== currentPosition.width || height !== currentPosition.height;
            currentPosition = {x: x, y: y, width: width, height: height};
            if (resized) { fire("sizeChange", [width, height]); }
        },
        setOrientationProperties: function (properties) {
            for (var key in properties) { orientationProperties[key] = properties[key]; }
        },
        fireStateChangeEvent: function (newState) {
            if (state !== newState) {
                state = newState;
                fire("stateChange", [state]);
            }
        },
        fireReadyEvent: function () { fire("ready", []); },
        fireViewableChangeEvent: function (isViewable) {
            if (viewable !== isViewable) {
                viewable = isViewable;
                fire("viewableChange", [viewable]);
            }
        }
    };

    function error(message, action) {
        if (mraid.logLevel <= mraid.LogLevelEnum.ERROR && window.console) {
            console.log("mraid: " + action + ": " + message);
        }
        fire("error", [message, action]);
    }
})();
