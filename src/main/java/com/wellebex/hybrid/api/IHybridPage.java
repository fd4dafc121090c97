package com.wellebex.hybrid.api;

import android.app.Activity;
import android.view.View;

/**
 * Contract for one hybrid page. A page has a string id, a cached flag and its host activity. It
 * takes clicks from two left buttons, two right buttons and a back button. It answers onMessage
 * with an arbitrary object, or null. It says whether transitions animate, and it may supply
 * callbacks for create, show, hide and destroy.
 */
public interface IHybridPage
{
    
    /**
     * Sets page id.
     *
     * @param pageId the page id
     */
    void setPageId(String pageId);
    
    /**
     * Gets page id.
     *
     * @return the page id
     */
    String getPageId();

    /**
     * Sets cached.
     *
     * @param cached the cached
     */
    void setCached(boolean cached);

    /**
     * Is cached boolean.
     *
     * @return the boolean
     */
    boolean isCached();

    /**
     * Gets activity.
     *
     * @return the activity
     */
    Activity getActivity();
    
    /**
     * On left 1 button clicked.
     *
     * @param view the view
     */
    void onLeft1ButtonClicked(View view);

    /**
     * On left 2 button clicked.
     *
     * @param view the view
     */
    void onLeft2ButtonClicked(View view);
    
    /**
     * On right 1 button clicked.
     *
     * @param view the view
     */
    void onRight1ButtonClicked(View view);

    /**
     * On right 2 button clicked.
     *
     * @param view the view
     */
    void onRight2ButtonClicked(View view);

    /**
     * On back button clicked.
     *
     * @param view the view
     */
    void onBackButtonClicked(View view);
    
    /**
     * Close.
     */
    void close();

    /**
     * On message object.
     *
     * @param id   the id
     * @param data the data
     * @return the object
     */
    Object onMessage(String id, Object data);
    
    /**
     * Is enable animation boolean.
     *
     * @return the boolean
     */
    boolean isEnableAnimation();
    
    /**
     * Gets page lifecycle callbacks.
     *
     * @return the page lifecycle callbacks
     */
    IPageLifecycleCallbacks getPageLifecycleCallbacks();
    
    /**
     * The interface Page lifecycle callbacks.
     */
    interface IPageLifecycleCallbacks
    {
        /**
         * On page created.
         *
         * @param page the page
         */
        void onPageCreated(IHybridPage page);
        
        /**
         * On page show.
         *
         * @param page the page
         */
        void onPageShow(IHybridPage page);
        
        /**
         * On page hidden.
         *
         * @param page the page
         */
        void onPageHidden(IHybridPage page);

        /**
         * On page destroyed.
         *
         * @param page the page
         */
        void onPageDestroyed(IHybridPage page);

    }
    
}
