/*
 * Builds a map from page name to TemplateItem out of the app's "template" XML resource, once, in
 * the constructor, and then answers lookups from it. Each "page" element that has both a name and
 * a class attribute, and whose class loads, becomes an entry. The "init-param" elements after it
 * write string values into that entry's bundle. addDefaultTemplate only adds names the XML did not
 * define, so it fills gaps after construction without overriding parsed entries.
 */
package com.wellebex.hybrid.manager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class TemplateParser {
    public static final String TAG = TemplateParser.class.getName();
    /**
     * Keyed by page name, so a later page element with the same name replaces the earlier entry.
     */
    private Map<String, TemplateItem> templates;

    public TemplateParser( Context context ) {
        templates = new HashMap<String, TemplateItem>();
        parse( context );
    }

    public TemplateItem getTemplate( String name ) {
        return templates.get( name );
    }
    
    /**
     * Returns a new list of the map's values, so changing the list leaves the map alone; the order
     * follows HashMap iteration and is not stable.
     */
    public ArrayList<TemplateItem> getAllTemplates(){
    	ArrayList<TemplateItem> result = new ArrayList<TemplateItem>();
    	result.addAll( templates.values() );
    	return result;
    }

    private void parse( Context context ) {
        if ( context == null ) {
            LogUtils
                    .i( TAG, "There is no activity. Is this on the lock screen?" );
        } else {
            Resources resources = context.getResources();
            // First looks up the resource under the package of the context's class, which can
            // differ from the application package when the Context subclass is declared in another
            // package.
            int id = resources.getIdentifier( "template", "xml", context
                    .getClass().getPackage().getName() );
            if(id == 0){
            	// Falls back to the application package name when the class-package lookup found
            	// nothing.
            	id = resources.getIdentifier( "template", "xml", context
                        .getPackageName());
            	LogUtils.i( TAG, "template.xml missing. hybrid replace ...");
            }

            if ( id == 0 ) {
            	LogUtils.d( TAG, "template.xml missing...." );
            } else {
                XmlResourceParser parser = resources.getXml( id );

                // Starts at -1, which matches no parser event, so the first pass skips the tag
                // check and only advances the parser.
                int eventType = -1;
                String name;
                String clazzPath;
                String paramName;
                String paramValue;
                // Holds the most recent page entry for the init-param elements that follow it. It
                // is reset to null at every page start, so params after a page that failed to load
                // are dropped instead of landing on the previous page.
                TemplateItem templateItem = null;

                while ( eventType != XmlResourceParser.END_DOCUMENT ) {
                    if ( eventType == XmlResourceParser.START_TAG ) {
                    	name = parser.getName();
                    	if(name.equals( "page" )){
                    		templateItem = null;
                    		name = parser.getAttributeValue( null, "name" );
                    		clazzPath = parser.getAttributeValue( null, "class" );
                    		// A page missing either attribute is skipped without logging.
                    		if ( name != null && clazzPath != null ) {
                    			try {
                    				Class<?> clazz = Class.forName( clazzPath );
                    				templateItem = new TemplateItem( name );
                    				templateItem.setClazz( clazz );
                    				templates.put( templateItem.getName(), templateItem );
                    			} catch ( ClassNotFoundException e ) {
                    				LogUtils.d( TAG, "ClassNotFoundException: %s", clazzPath );
                    			}
                    		}
                    	}else if(name.equals( "init-param" )){
                    		paramName = parser.getAttributeValue( null, "name" );
                    		paramValue = parser.getAttributeValue( null, "value" );
                    		if(templateItem != null){
                    			// Example: init-param name="header" value="x" stores "x" under
                    			// Constants.BUNDLE_KEY_HEADER; a null name passes through
                    			// checkParamName unchanged.
                    			templateItem.getBundle().putString( checkParamName(paramName), paramValue );
                    		}
                    	}
                    }
                    // If next() throws, the exception is printed, eventType keeps its previous
                    // value and the loop calls next() again.
                    try {
                        eventType = parser.next();
                    } catch ( XmlPullParserException e ) {
                        e.printStackTrace();
                    } catch ( IOException e ) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    public void addDefaultTemplate(String name, String clazzPath){
    	// Names already parsed from the XML win; a default is only added for an absent name.
    	if ( !templates.containsKey( name ) ) {
			TemplateItem templateItem;
			try {
				// The item is created before the class is loaded; on ClassNotFoundException
				// nothing is put into the map.
				templateItem = new TemplateItem( name );
				Class<?> clazz = Class.forName( clazzPath );
				templateItem.setClazz( clazz );
				templates.put( templateItem.getName(), templateItem );
			} catch ( ClassNotFoundException e ) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Maps the XML names "header" and "footer" to the framework's bundle keys; any other name,
     * including null, is returned unchanged.
     */
    private String checkParamName(String paramName){
    	if("header".equals( paramName )){
    		paramName = Constants.BUNDLE_KEY_HEADER;
    	}else if("footer".equals( paramName )){
    		paramName = Constants.BUNDLE_KEY_FOOTER;
    	}
    	return paramName;
    }

}
