package com.wellebex.hybrid;

/**
 * Shared string keys and markers for the hybrid layer. Pages are opened by URLs that start with
 * PROTOCOL_SCHEMA, and arguments follow PROTOCOL_ARGUMENT_PREFIX. The HYBRID_EVENT_ values are
 * document event names in the web page. The JSON_KEY_ values name fields in page descriptions, and
 * the BUNDLE_KEY_ values name Intent or Bundle extras. Changing a value stops code that still uses
 * the old string from finding its data. JSON_KEY_FRAGMENT_LAYOUT and BUNDLE_KEY_FRAGMENT_LAYOUT
 * hold the same string, so a value stored under one can be read with the other.
 */
public class Constants
{
    
    /** The constant PROTOCOL_SCHEMA. */
    public static final String PROTOCOL_SCHEMA = "hsopenpage://";
    
    /** The constant PROTOCOL_ARGUMENT_PREFIX. */
    public static final String PROTOCOL_ARGUMENT_PREFIX = "?args=";
    
    
    /** The constant HYBRID_EVENT_DEVICEREADY. */
    public static final String HYBRID_EVENT_DEVICEREADY = "deviceready";
    
    /** The constant HYBRID_EVENT_PAUSE. */
    public static final String HYBRID_EVENT_PAUSE = "pause";
    
    /** The constant HYBRID_EVENT_RESUME. */
    public static final String HYBRID_EVENT_RESUME = "resume";
    
    
    /** The constant KEY_FRAGMENT_WRAPPER. */
    public static final String KEY_FRAGMENT_WRAPPER = "fragment_wrapper";
    
    /** The constant HYBRID_FIRST_RUN. */
    public static final String HYBRID_FIRST_RUN = "hybrid_first_run";
    
    
    /** The constant JSON_KEY_PAGE_URL. */
    public static final String JSON_KEY_PAGE_URL = "startpage";
    
    /** The constant JSON_KEY_ARGUMENTS. */
    public static final String JSON_KEY_ARGUMENTS = "args";
    
    /** The constant JSON_KEY_PAGE_ID. */
    public static final String JSON_KEY_PAGE_ID = "pageid";
    
    /** The constant JSON_KEY_TEMPLATE. */
    public static final String JSON_KEY_TEMPLATE = "template";
    
    /** The constant JSON_KEY_FRAGMENT_LAYOUT. */
    public static final String JSON_KEY_FRAGMENT_LAYOUT = "hl_key_fragment_layout";
    
    /** The constant JSON_KEY_FRAGMENT_CONTAINER_ID. */
    public static final String JSON_KEY_FRAGMENT_CONTAINER_ID = "hl_key_fragment_container_id";
    
    
    /** The constant BUNDLE_KEY_TEMPLATE_NAME. */
    public static final String BUNDLE_KEY_TEMPLATE_NAME = "hl_key_template_name";
    
    /** The constant BUNDLE_KEY_HEADER. */
    public static final String BUNDLE_KEY_HEADER = "hl_key_header";
    
    /** The constant BUNDLE_KEY_FOOTER. */
    public static final String BUNDLE_KEY_FOOTER = "hl_key_footer";
    
    /** The constant BUNDLE_KEY_ARGUMENT. */
    public static final String BUNDLE_KEY_ARGUMENT = "hl_key_argument";
    
    /** The constant BUNDLE_KEY_URL. */
    public static final String BUNDLE_KEY_URL = "hl_key_url";
    
    /** The constant BUNDLE_KEY_TAG. */
    public static final String BUNDLE_KEY_TAG = "hl_key_tag";
    
    /** The constant BUNDLE_KEY_REQUEST_CODE. */
    public static final String BUNDLE_KEY_REQUEST_CODE = "hl_key_request_code";
    
    /** The constant BUNDLE_KEY_ANIM_IN. */
    public static final String BUNDLE_KEY_ANIM_IN = "hl_key_anim_in";
    
    /** The constant BUNDLE_KEY_ANIM_OUT. */
    public static final String BUNDLE_KEY_ANIM_OUT = "hl_key_anim_out";
    
    /** The constant BUNDLE_KEY_FRAGMENT_CACHED. */
    public static final String BUNDLE_KEY_FRAGMENT_CACHED = "hl_key_fragment_cached";
    
    /** The constant BUNDLE_KEY_FRAGMENT_CLASS. */
    public static final String BUNDLE_KEY_FRAGMENT_CLASS = "bundle_key_fragment_class";
    
    /** The constant BUNDLE_KEY_FRAGMENT_TAG. */
    public static final String BUNDLE_KEY_FRAGMENT_TAG = "hl_key_fragment_tag";
    
    /** The constant BUNDLE_KEY_FRAGMENT_LAYOUT. */
    public static final String BUNDLE_KEY_FRAGMENT_LAYOUT = "hl_key_fragment_layout";
    
    /** The constant BUNDLE_KEY_FRAGMENT_CONTAINER_ID. */
    public static final String BUNDLE_KEY_FRAGMENT_CONTAINER_ID = "intent_key_fragment_container_id";
    
    
    /** The constant EVENT_CALLBACK. */
    public static final String EVENT_CALLBACK = "Hybrid$EVENT$CALLBACK";
    
    
}
