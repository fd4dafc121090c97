/*
 * Two delivery paths for named events carrying JSON data: sendHybridBroadcast sends the event as a
 * local broadcast and also calls the in-process listeners registered for that name. Each
 * HybridBroadcastReceiver, created and registered by a HybridView, turns a received broadcast into
 * a Cordova document event in its web view. Listeners are grouped by event name and indexed by a
 * generated id, so removal needs only the id returned at registration. getLocalBroadcastManager
 * must run before any send, because it sets the static manager that sendHybridBroadcast uses.
 */
package com.wellebex.hybrid.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.LinkedList;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridBroadCast
{
    /**
     * Created on the first getInstance call; the listener maps belong to this shared instance.
     */
    private static HybridBroadCast mInstance = null;
    /** The constant HYBRID_BROADCAST_ACTION. */
    public static final String HYBRID_BROADCAST_ACTION = "com.wellebex.hybrid.web.broadcast";

    /** The constant HYBRID_BROADCAST_ACTION_EVENT_DATA. */
    public static final String HYBRID_BROADCAST_ACTION_EVENT_DATA = "event_data";

    /** The constant HYBRID_BROADCAST_ACTION_EVENT_NAME. */
    public static final String HYBRID_BROADCAST_ACTION_EVENT_NAME = "event_name";

    /**
     * Assigned only in getLocalBroadcastManager, which HybridView.registerBroadcast calls with the
     * application context when a view is attached.
     */
    private static LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Maps an event name to its listeners in registration order; a listener added twice appears
     * twice and is called twice.
     */
    private HashMap<String, LinkedList<IHybridBroadcastListener>> mIHybridBroadcastListenerContainers;

    /**
     * Maps each returned id to its listener, so removal can find the exact instance without a
     * reference to it.
     */
    private HashMap<String, IHybridBroadcastListener> mIHybridBroadcastListenerMaps;

    /**
     * One counter across all event names, so ids stay distinct even when different events share a
     * name prefix.
     */
    private static long sEventId = 0;

    /**
     * Get instance hybrid broad cast.
     *
     * @return the hybrid broad cast
     */
    public static HybridBroadCast getInstance()
    {
        if (mInstance == null)
            mInstance = new HybridBroadCast();
        return mInstance;
    }

    /**
     * Gets local broadcast manager.
     *
     * @param context the context
     * @return the local broadcast manager
     */
    public static LocalBroadcastManager getLocalBroadcastManager(Context context)
    {
        if (mLocalBroadcastManager == null)
        {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        }
        return mLocalBroadcastManager;
    }

    private static long generateEventId()
    {
        // Post-increment: the first call returns 0 and each later call returns the next number.
        return sEventId++;
    }

    /**
     * Sender hybrid.
     *
     * @param eventName the event name
     * @param params    params
     */
    public void sendHybridBroadcast(String eventName, JSONObject params)
    {
        // A null or empty name is dropped without broadcasting or calling any listener.
        if (eventName == null || eventName.isEmpty())
            return;

        JSONObject args;
        if (params == null)
        {
            args = new JSONObject();
        } else
        {
            args = params;
        }
        Intent dataIntent = new Intent(HYBRID_BROADCAST_ACTION);
        // The data travels as text in the Intent extra; the receiver parses it back into a new
        // JSONObject.
        dataIntent.putExtra(HYBRID_BROADCAST_ACTION_EVENT_DATA, args.toString());
        dataIntent.putExtra(HYBRID_BROADCAST_ACTION_EVENT_NAME, eventName);

        mLocalBroadcastManager.sendBroadcast(dataIntent);

        // In-process listeners are called directly on the calling thread and receive the same
        // JSONObject instance, so a change made by one listener is seen by the ones after it.
        if (mIHybridBroadcastListenerContainers != null)
        {
            LinkedList<IHybridBroadcastListener> iHybridBroadcastListeners = mIHybridBroadcastListenerContainers.get(eventName);
            if (iHybridBroadcastListeners != null && !iHybridBroadcastListeners.isEmpty())
            {
                for (IHybridBroadcastListener l : iHybridBroadcastListeners)
                {
                    l.onMessage(eventName, args);
                }
            }
        }
    }

    /**
     * Add hybrid broadcast listener string.
     *
     * @param eventName      the event name
     * @param iHybridBroadcastListener the i hybrid broadcast listener
     * @return the string
     */
    public String addHybridBroadcastListener(String eventName, IHybridBroadcastListener iHybridBroadcastListener)
    {
        String id = null;
        // A null or empty name or a null listener registers nothing and returns null.
        if (eventName != null && !eventName.isEmpty() && iHybridBroadcastListener != null)
        {
            if (mIHybridBroadcastListenerContainers == null)
            {
                mIHybridBroadcastListenerContainers = new HashMap<>();
            }
            if (mIHybridBroadcastListenerMaps == null)
            {
                mIHybridBroadcastListenerMaps = new HashMap<>();
            }
            LinkedList<IHybridBroadcastListener> iHybridBroadcastListeners = mIHybridBroadcastListenerContainers.get(eventName);
            if (iHybridBroadcastListeners == null)
            {
                iHybridBroadcastListeners = new LinkedList<>();
                mIHybridBroadcastListenerContainers.put(eventName, iHybridBroadcastListeners);
            }
            iHybridBroadcastListeners.add(iHybridBroadcastListener);
            // For example the first registration for "resume" gets the id "resume_0", and the next
            // for any event gets suffix 1.
            id = String.format("%s_%d", eventName,  generateEventId());
            mIHybridBroadcastListenerMaps.put(id, iHybridBroadcastListener);
        }
        return id;
    }

    /**
     * Remove hybrid broadcast listener.
     *
     * @param id the id
     */
    public void removeHybridBroadcastListener(String id)
    {
        // Ids without an underscore, or calls made before any registration, do nothing.
        if (id != null && !id.isEmpty() && id.contains("_") && mIHybridBroadcastListenerContainers != null && mIHybridBroadcastListenerMaps != null)
        {
            // Cutting at the last underscore keeps names that contain underscores intact:
            // "page_ready_3" gives "page_ready".
            String eventName = id.substring(0, id.lastIndexOf("_"));
            IHybridBroadcastListener iHybridBroadcastListener = mIHybridBroadcastListenerMaps.remove(id);
            if (iHybridBroadcastListener != null)
            {
                LinkedList<IHybridBroadcastListener> iHybridBroadcastListeners = mIHybridBroadcastListenerContainers.get(eventName);
                // Removes only the first occurrence, so a listener registered twice stays once in
                // the list.
                if (iHybridBroadcastListeners != null && iHybridBroadcastListeners.contains(iHybridBroadcastListener))
                    iHybridBroadcastListeners.remove(iHybridBroadcastListener);
            }
        }
    }

    /**
     * The interface Hybrid broadcast listener.
     */
    public interface IHybridBroadcastListener
    {
        /**
         * On message.
         *
         * @param eventName the event name
         * @param data      the data
         */
        void onMessage(String eventName, JSONObject data);
    }
    
    /**
     * The type Hybrid broadcast receiver.
     */
    public static class HybridBroadcastReceiver extends BroadcastReceiver
    {
        private CordovaWebView mWebView = null;
        
        /**
         * Instantiates a new Hybrid broadcast receiver.
         *
         * @param webView the web view
         */
        public HybridBroadcastReceiver(CordovaWebView webView)
        {
            mWebView = webView;
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(HybridBroadCast.HYBRID_BROADCAST_ACTION))
            {
                Bundle bundle = intent.getExtras();
                JSONObject args = null;
                if (bundle != null && bundle.containsKey(HYBRID_BROADCAST_ACTION_EVENT_DATA))
                {
                    try
                    {
                        // On a parse failure args stays null and is replaced by an empty object
                        // below.
                        args = new JSONObject(bundle.getString(HYBRID_BROADCAST_ACTION_EVENT_DATA));
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                String eventName = intent.getStringExtra(HYBRID_BROADCAST_ACTION_EVENT_NAME);
                if (eventName != null && !eventName.isEmpty())
                {
                    if (args == null)
                    {
                        args = new JSONObject();
                    }
                    
                    if (mWebView != null)
                    {
                        // JSONObject.quote turns the name into a JavaScript string literal and the
                        // data is inserted as an object literal; the script's try/catch discards
                        // any error, such as cordova not yet being defined.
                        mWebView.loadUrl("javascript:try{cordova.fireDocumentEvent(" + JSONObject.quote(eventName) + "," + args.toString() + ");}catch(e){}");
                    }
                }
            }
        }
    }
}
