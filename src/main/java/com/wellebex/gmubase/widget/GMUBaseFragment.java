/*
 * Base fragment for GMU pages that carries out IGMUPage hide and close according to its host.
 * Inside FragmentWrapperActivity, the fragment is that activity's whole content, so the activity
 * itself is hidden or finished. Elsewhere, a fragment transaction hides or removes just this
 * fragment. Both do nothing when the fragment is not attached to an activity.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.gmubase.manager.IGMUPage;

/**
 * 
 * 描述：GMU中作为子页面的Fragment传入子页面的基类
 *
 */
public abstract class GMUBaseFragment extends PageBaseFragment implements IGMUPage{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return super.onCreateView(inflater, container, bundle);
    }

    @Override
    protected void onInitPage() {

    }

    @Override
    public void hideGmu() {
        Activity activity = getActivity();
        if(activity != null) {
            if (activity instanceof FragmentWrapperActivity) {
                activity.setVisible(false);
            } else {
                // hide keeps the fragment and its state in the manager, so a later show can reveal
                // it again.
                final FragmentManager fragmentManager = getFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.hide(this);
                transaction.commit();
            }
        }
    }

    @Override
    public void closeGmu() {
        Activity activity = getActivity();
        if(activity != null) {
            if(activity instanceof FragmentWrapperActivity) {
                activity.finish();
            } else {
                // remove takes the fragment out of the manager, unlike the hide used by hideGmu.
                final FragmentManager fragmentManager = activity.getFragmentManager();
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this);
                transaction.commit();
            }
        }
    }
}
