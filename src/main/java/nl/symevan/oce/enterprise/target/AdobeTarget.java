package nl.symevan.oce.enterprise.target;

import android.app.Activity;

import com.adobe.marketing.mobile.AdobeCallback;

/*
Interface class for initializing Adobe Marketing Cloud and retrieving business content from Target.
 */
public interface AdobeTarget {


    /*
    Returns the current status of the Adobe Target integration
     */
    boolean isInitialized();

    /*
    Adobe helper method for initializing Adobe Target helper with the details of the given activity
     */
    void initializeScreenParams(Activity currentActivity);

    /*
   Adobe helper method for retrieving content for a given location name
    */
    void retrieveLocationContent(final String locationName, final String defaultContent, final AdobeCallback<String> callback);
}
