/*
 * Gives each package one disk-cache key built from its installed version code, so the key differs
 * whenever the version code differs. getSignature reads a shared concurrent map and computes only
 * on a miss. If the package lookup fails, computeSignature uses a random UUID instead, and that
 * key matches nothing from another run.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches, per package, a signature derived from the app's version code.
 */
public final class SignatureCache {
    private static final ConcurrentHashMap<String, Key> signatures
            = new ConcurrentHashMap<String, Key>();

    public static Key getSignature(Context context) {
        final String packageName = context.getPackageName();
        Key result = signatures.get(packageName);

        if (result == null) {
            result = computeSignature(context);
            // Two threads may both miss and compute; putIfAbsent keeps the first stored key and
            // both callers return it.
            final Key previousValue = signatures.putIfAbsent(packageName, result);
            result = previousValue == null ? result : previousValue;
        }

        return result;
    }

    private static Key computeSignature(Context context) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final String identifier = packageInfo != null
                ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
        return new Signature(identifier);
    }
}
