package com.lorsabex.hcmobile.util;

import com.lorsabex.hcmobile.center.model.EventExcuteJSString;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app-wide event streams.
 */
public class ConstObservable {
    /** JavaScript for a page to run, with the screen it is meant for. */
    public static final Subject<EventExcuteJSString> jsBridge = PublishSubject.<EventExcuteJSString>create().toSerialized();
}
