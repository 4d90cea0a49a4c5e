// Stand-in for the GCM client library's broadcast receiver (see the class comment).
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * Stand-in for the GCM client library's receiver: passes each push intent (message or
 * registration) on to the app's service named GCMIntentService, as the library does by naming
 * convention. The service is looked up among the services the manifest declares.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    String className = getGCMIntentServiceClassName(context);
    if (className == null) {
      return;
    }
    Intent serviceIntent = new Intent(intent);
    serviceIntent.setComponent(new ComponentName(context.getPackageName(), className));
    context.startService(serviceIntent);
    if (isOrderedBroadcast()) {
      setResult(-1, null, null);
    }
  }

  protected String getGCMIntentServiceClassName(Context context) {
    try {
      PackageInfo info = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
      if (info.services != null) {
        for (ServiceInfo service : info.services) {
          // This stub starts the first declared service whose name ends in ".GCMIntentService",
          // with no wake lock. The GCM library names the package's own GCMIntentService without
          // looking it up.
          if (service.name.endsWith(".GCMIntentService")) {
            return service.name;
          }
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      // No package info: nothing to hand the intent to.
    }
    return null;
  }
}
