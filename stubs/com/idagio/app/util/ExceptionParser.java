// Stand-in for com.idagio.app.util.ExceptionParser (another app's helper class): turns a thread
// name and a throwable into a short description for analytics: the root cause's class, the first
// stack frame in the app's (or an extra) package, or else the first frame, and the thread name.
package com.idagio.app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExceptionParser {
    private final List<String> packages = new ArrayList<>();

    public ExceptionParser(Context context, Collection<String> additionalPackages) {
        packages.add(context.getPackageName());
        if (additionalPackages != null) packages.addAll(additionalPackages);
    }

    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
        StackTraceElement frame = null;
        for (StackTraceElement element : cause.getStackTrace()) {
            for (String p : packages) {
                if (element.getClassName().startsWith(p)) {
                    frame = element;
                    break;
                }
            }
            if (frame != null) break;
        }
        if (frame == null && cause.getStackTrace().length > 0) frame = cause.getStackTrace()[0];
        StringBuilder sb = new StringBuilder(cause.getClass().getSimpleName());
        if (frame != null) {
            sb.append(" (@").append(frame.getClassName()).append(':').append(frame.getMethodName())
                    .append(':').append(frame.getLineNumber()).append(')');
        }
        if (threadName != null) sb.append(" {").append(threadName).append('}');
        return sb.toString();
    }
}
