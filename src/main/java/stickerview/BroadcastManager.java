/*
 * Wraps LocalBroadcastManager and remembers each registered receiver in a map keyed by its action
 * string, so receivers can be released later. getInstance lazily creates one shared instance, and
 * every caller in this package goes through it. sendBroadcast builds an Intent for the action and
 * attaches the optional Bundle.
 */
package stickerview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BroadcastManager {
    public static BroadcastManager broadcastManger;
    private Map<String, BroadcastReceiver> receiverManager;

    public BroadcastManager() {
        receiverManager = new HashMap<>();
    }

    public static BroadcastManager getInstance() {
        if (broadcastManger == null) {
            broadcastManger = new BroadcastManager();
        }
        return broadcastManger;
    }

    public void register(Context context, String filter, BroadcastReceiver callback) {
        LocalBroadcastManager.getInstance(context).registerReceiver(callback, new IntentFilter(filter));
        // A second register call with the same action replaces the map entry, although both
        // receivers stay registered with LocalBroadcastManager.
        receiverManager.put(filter, callback);
    }

    public void unregister(Context ctx, BroadcastReceiver receiver) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(ctx);
        // Failures while unregistering are printed and swallowed, so the map cleanup below still
        // runs.
        try {
            instance.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes every entry whose value is this receiver, whatever action it was stored under.
        receiverManager.values().removeAll(Collections.singleton(receiver));

    }

    public void unregisterAll(Context context) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        if (receiverManager == null) return;
        // Entries stay in the map after this loop; only the LocalBroadcastManager registrations
        // are dropped.
        for (Map.Entry<String, BroadcastReceiver> entry : receiverManager.entrySet()) {
            instance.unregisterReceiver(entry.getValue());
        }
    }

    public void sendBroadcast(Context ctx, String filter, Bundle bundle) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(ctx);
        Intent intent = new Intent(filter);
        // With a null bundle the intent carries only the action.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        instance.sendBroadcast(intent);
    }
}
