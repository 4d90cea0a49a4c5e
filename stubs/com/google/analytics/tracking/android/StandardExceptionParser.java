// Stand-in for Google Analytics (v2) StandardExceptionParser: describes an exception by its root
// cause, the first stack frame in the app's packages, and the thread.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StandardExceptionParser {
  private final List<String> packages = new ArrayList<String>();

  public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    if (context != null) {
      packages.add(context.getApplicationContext().getPackageName());
    }
    if (additionalPackages != null) {
      packages.addAll(additionalPackages);
    }
  }

  public String getDescription(String threadName, Throwable t) {
    Throwable cause = t;
    while (cause.getCause() != null) {
      cause = cause.getCause();
    }
    StackTraceElement[] trace = cause.getStackTrace();
    StackTraceElement frame = trace.length > 0 ? trace[0] : null;
    search:
    for (StackTraceElement element : trace) {
      for (String name : packages) {
        if (element.getClassName().startsWith(name)) {
          frame = element;
          break search;
        }
      }
    }
    StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
    if (frame != null) {
      description.append(" (@").append(frame.getClassName()).append(':')
          .append(frame.getMethodName()).append(':').append(frame.getLineNumber()).append(')');
    }
    if (threadName != null) {
      description.append(" {").append(threadName).append('}');
    }
    return description.toString();
  }
}
