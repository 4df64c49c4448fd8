/*
 * Base fragment that listens for local broadcasts the same way as the feedback activities:
 * onCreate asks shouldRegister to fill the filter, every received intent goes to handleBroadcast,
 * and onDestroy unregisters. It also gives subclasses a shared Gson instance and a Handler.
 */
package com.dratetia.module.feedback.base.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

public abstract class BaseFragment extends Fragment {

    private IntentFilter filter = new IntentFilter();

    protected LocalBroadcastManager localBroadcastManager;

    protected Gson gson = new Gson();

    /**
     * The no-argument constructor binds the handler to the looper of the thread that creates the
     * fragment.
     */
    protected Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses getActivity(), so the fragment must already be attached when onCreate runs.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // 检查是否注册广播
        if (shouldRegister(filter)) {
            localBroadcastManager.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters even when shouldRegister returned false and nothing was registered.
        localBroadcastManager.unregisterReceiver(receiver);
    }

    protected boolean shouldRegister(IntentFilter filter) {
        return false;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcast(intent);
        }
    };

    protected void handleBroadcast(Intent intent) {
    }
}
