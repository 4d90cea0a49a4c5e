// Stand-in for the wearable network of Google Play services, behind Wearable.NodeApi and
// Wearable.MessageApi, in one process. Each WearableListenerService the manifest declares
// (action BIND_LISTENER) is one node (the phone's and the watch's), its id the package of that
// service; a client belongs to the node whose package is nearest the class of the client's
// context, and the other nodes whose listener service is enabled are its connected peers. A
// message sent to a peer is delivered on the main looper to the peer's listener service, made and
// attached to the application the first time, as the system does for a bound service.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Node ids here are the package names of listener services, not the opaque device ids the real
 * network gives.
 */
final class MessageBus implements NodeApi, MessageApi {
    private static final Map<String, Service> services = new HashMap<String, Service>();

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<Node>();
        if (client.isConnected()) {
            // Being connected here only means the peer's listener service is enabled, not that a
            // device link exists.
            for (ComponentName peer : peers(client.getContext())) {
                nodes.add(new BusNode(peer.getPackageName()));
            }
        }
        return new PendingResult<GetConnectedNodesResult>(
                new BusResult(client.isConnected() ? Status.SUCCESS : Status.ERROR, nodes));
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
            String path, byte[] data) {
        int code = Status.ERROR;
        if (client.isConnected()) {
            code = Status.TARGET_NODE_NOT_CONNECTED;
            Context context = client.getContext();
            for (ComponentName peer : peers(context)) {
                if (peer.getPackageName().equals(nodeId)) {
                    post(context.getApplicationContext(), peer.getClassName(),
                            new BusEvent(path, nodeOf(context).getPackageName(), data));
                    code = Status.SUCCESS;
                }
            }
        }
        return new PendingResult<SendMessageResult>(new BusResult(code, null));
    }

    /** The listener services of all nodes, each named by its package and class. */
    private static List<ComponentName> nodes(Context context) {
        List<ComponentName> nodes = new ArrayList<ComponentName>();
        Intent intent = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION)
                .setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent,
                PackageManager.MATCH_DISABLED_COMPONENTS)) {
            String name = info.serviceInfo.name;
            nodes.add(new ComponentName(name.substring(0, name.lastIndexOf('.')), name));
        }
        return nodes;
    }

    private static ComponentName nodeOf(Context context) {
        String name = context.getClass().getName();
        ComponentName best = null;
        int bestLength = -1;
        for (ComponentName node : nodes(context)) {
            int length = 0;
            String id = node.getPackageName() + ".";
            while (length < id.length() && length < name.length()
                    && id.charAt(length) == name.charAt(length)) {
                length++;
            }
            if (length > bestLength) {
                best = node;
                bestLength = length;
            }
        }
        return best;
    }

    private static List<ComponentName> peers(Context context) {
        ComponentName self = nodeOf(context);
        PackageManager packageManager = context.getPackageManager();
        List<ComponentName> peers = new ArrayList<ComponentName>();
        for (ComponentName node : nodes(context)) {
            ComponentName component = new ComponentName(context.getPackageName(), node.getClassName());
            if (!node.equals(self) && packageManager.getComponentEnabledSetting(component)
                    != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                peers.add(node);
            }
        }
        return peers;
    }

    private static void post(final Context app, final String serviceClass, final BusEvent event) {
        // Delivered on the main thread, whereas the real service gets its callbacks on a
        // background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(app, serviceClass, event);
            }
        });
    }

    private static void deliver(Context app, String serviceClass, BusEvent event) {
        Service service = services.get(serviceClass);
        try {
            if (service == null || service.getApplicationContext() != app) {
                service = (Service) Class.forName(serviceClass).newInstance();
                Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                attach.setAccessible(true);
                attach.invoke(service, app);
                // The service is made without binding, so onBind never runs; onCreate runs but
                // onDestroy never does, and the instance stays in the static map until a different
                // application context replaces it.
                service.onCreate();
                services.put(serviceClass, service);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot start " + serviceClass, e);
        }
        ((WearableListenerService) service).onMessageReceived(event);
    }

    private static final class BusNode implements Node {
        private final String id;

        BusNode(String id) {
            this.id = id;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    private static final class BusResult implements GetConnectedNodesResult, SendMessageResult {
        private final Status status;
        private final List<Node> nodes;

        BusResult(int statusCode, List<Node> nodes) {
            this.status = new Status(statusCode);
            this.nodes = nodes;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public List<Node> getNodes() {
            return nodes;
        }
    }

    private static final class BusEvent implements MessageEvent, j_2 {
        private final String path;
        private final String sourceNodeId;
        private final byte[] data;

        BusEvent(String path, String sourceNodeId, byte[] data) {
            this.path = path;
            this.sourceNodeId = sourceNodeId;
            this.data = data;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public String getSourceNodeId() {
            return sourceNodeId;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public String a() {
            return path;
        }

        @Override
        public String b() {
            return sourceNodeId;
        }
    }
}
