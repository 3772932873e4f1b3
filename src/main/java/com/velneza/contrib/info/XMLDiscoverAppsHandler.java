package com.velneza.contrib.info;

import com.velneza.contrib.info.discover.DBHelper;
import com.velneza.contrib.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class handles loading and parsing of the rss feeds while 
 * also interacting with the database helper to add the feeds found.
 * Background processing is managed by the async "mTask" object.
 * 
 */
public class XMLDiscoverAppsHandler extends DefaultHandler {
    /** Ignore/discard everything after this limit is reached */
    private static final int FEEDS_LIMIT = 0;
    
    /** The logging "Tag" included in each LogCat message */
    private static final String TAG = "XMLDiscoverAppsHandler";

    /** Local variable to the databaseHelper */
    private DBHelper mDbHelper;
    
    /** State variables that track the position while parsing the RSS feeds */
    private boolean inFeeds = false;
    private boolean inTitle = false, inLink = false, inDescription = false;
    private boolean inImage = false, inUrl = false, inAppType = false;

    /** Holds the current XML feed item for entry into the database */
    private final AppItem currentApp = new AppItem();
    
    /** Monitors the number of feeds added to the database */
    private int appsAdded = 0;
    
    /** Retain a local reference to the async task */
    private final DiscoverApps.DownloadAndParseXMLAppTask mTask;
    
    /**
     * Class constructor
     */
    public XMLDiscoverAppsHandler(final DiscoverApps.DownloadAndParseXMLAppTask downloadAndParseXMLAppTask) {
        mTask = downloadAndParseXMLAppTask;
    }

    @Override
    public void startElement(final String uri, final String name, final String qName, final Attributes atts) {        
        // Only these seven element names set state, compared by the trimmed local name; any other
        // element is ignored.
        if (name.trim().equals("title")) {
            inTitle = true;
        } else if (name.trim().equals("link")) {
            inLink = true;
        } else if (name.trim().equals("description")) {
            inDescription = true;
        } else if (name.trim().equals("image")) {
            inImage = true;
        } else if (name.trim().equals("url")) {
            inUrl = true;
        } else if (name.trim().equals("feeds")) {
            inFeeds = true;
        } else if (name.trim().equals("appType")) {
            inAppType = true;
        }
    }

    /**
     *  EndElement Interface
     *  
     *  If we've reached the end of feed item then add it to the database
     */
    @Override
    public void endElement(final String uri, final String name, final String qName) throws SAXException {
        // A cancelled task is noticed at every closing tag; the thrown SAXException ends xr.parse
        // and is caught in createFeed.
        cancelled();
        
        // Verify the current state and update accordingly
        if (name.trim().equals("title")) {
            inTitle = false;
        } else if (name.trim().equals("link")) {
            inLink = false;
        } else if (name.trim().equals("description")) {
            inDescription = false;
        } else if (name.trim().equals("image")) {
            inImage = false;
        } else if (name.trim().equals("url")) {
            inUrl = false;
        } else if (name.trim().equals("feeds")) {
            inFeeds = false;
        } else if (name.trim().equals("appType")) {
            inAppType = false;
        }
        
        // Detect if we've reached the closing tag of a feed item
        if (currentApp.url != null && currentApp.title != null && currentApp.imageUrl != null && currentApp.description != null && currentApp.appType != null) {
            try {
                // add feeds until we've reached the limit
                if (FEEDS_LIMIT == 0 || appsAdded < FEEDS_LIMIT) {
                    // mDbHelper is set in createFeed before parsing starts. A malformed image URL
                    // throws here, so only this item is skipped.
                    mDbHelper.insertApp(currentApp.title, currentApp.description, new URL(currentApp.imageUrl), currentApp.url, currentApp.appType);
                    appsAdded++;
                }
            } catch (final MalformedURLException e) {
                Utils.DLog.e(TAG, e.toString());
            }
            
            // The fields are reset whether the item was stored, skipped or over the limit.
            // Otherwise the next item's text would be appended to them.
            currentApp.title = null;
            currentApp.url = null;
            currentApp.imageUrl = null;
            currentApp.description = null;
            currentApp.appType = null;
            
            Utils.DLog.i(TAG, "Number of feeds: " + appsAdded);
        }
    }

    /**
     * Characters Interface
     * 
     * Extracts the feed information associated with each tag
     */
    @Override
    public void characters(final char ch[], final int start, final int length) {
        // Notify the mTask that we're making continued progress
        mTask.pubProgress(new Integer(1));
        
        // Retrieve and concatenate the current feed item
        String chars = (new String(ch).substring(start, start + length));
            // Text outside the feeds element is dropped. SAX may split one text node into several
            // calls, so each field appends.
            if (inFeeds) {
                if (inLink) {
                    if (currentApp.url == null) {
                        currentApp.url = chars;
                    } else {
                        currentApp.url += chars;
                    }
                } else if (inTitle) {
                    if (currentApp.title == null) {
                        currentApp.title = chars;
                    } else {
                        currentApp.title += chars;
                    }
                } else if (inDescription) {
                    if (currentApp.description == null) {
                        currentApp.description = chars;
                    } else {
                        currentApp.description += chars;
                    }
                } else if (inImage && inUrl) {
                    if (currentApp.imageUrl == null) {
                        currentApp.imageUrl = chars;
                    } else {
                        currentApp.imageUrl += chars;
                    }
                } else if (inAppType) {
                    if (currentApp.appType == null) {
                        currentApp.appType = chars;
                    } else {
                        currentApp.appType += chars;
                    }
                }
            }
    }
    
    /**
     * Downloads and parses the xml feed document from the server
     */
    public void createFeed(DBHelper dbHelper, URL url) {
        
    InputStream stream = null;
    try {            
        // This must be assigned before parse, because endElement inserts through it.
        mDbHelper = dbHelper;
        
        // Retrieve a new SaxParser instance; namespace-aware, so the callbacks get local names
        final SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        final SAXParser sp = spf.newSAXParser();

        // Retrieve an XML reader
        final XMLReader xr = sp.getXMLReader();
        // Don't resolve external entities from the downloaded document
        try {
            // A parser that lacks these features throws; the error is logged and parsing goes
            // ahead with the parser's defaults.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (final SAXException e) {
            Utils.DLog.e(TAG, e.toString());
        }
        // Apply this object as the handler to further SAX processing 
        xr.setContentHandler(this);
        // This check runs before the stream is opened, so a task cancelled during setup opens no
        // connection.
        cancelled();
        
        // New progress notification object
        mTask.pubProgress(new Integer(0));
        
        // This parse runs synchronously and drives the callbacks above. On error or cancellation,
        // items already inserted stay in the database.
        stream = url.openStream();
        xr.parse(new InputSource(stream));
        cancelled();

    } catch (final IOException e) {
        // Every failure is only logged; the caller gets no result or exception.
        Utils.DLog.e(TAG, e.toString());
    } catch (final SAXException e) {
        Utils.DLog.e(TAG, e.toString());
    } catch (final ParserConfigurationException e) {
        Utils.DLog.e(TAG, e.toString());
    } finally {
        // The download's connection is given back however the parse ended.
        if (stream != null) {
            try {
                stream.close();
            } catch (final IOException e) {
                Utils.DLog.e(TAG, e.toString());
            }
        }
    }
    }
    
    /**
     * Convenience method for reporting the async task's status and exiting
     * @throws SAXException
     */
    private void cancelled() throws SAXException {
        // Throwing is the only way to stop a SAX parse from inside a callback.
        if (mTask.isCancelled()) {
            Utils.DLog.i(TAG, "Cancelled called and retrieved with isCancelled(). Stop operation.");
            throw new SAXException();
        }
    }
}
