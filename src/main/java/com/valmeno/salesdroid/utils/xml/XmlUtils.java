/*
 * Returns the text of the first element with a given tag name in a compiled XML resource, walking
 * pull-parser events and logging each one. The parser is closed on both exits, and the method
 * returns "" when no element matches.
 */
package com.valmeno.salesdroid.utils.xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {
    private static final String TAG = "XmlUtils";
    /**
     * Example: for <name>Bob</name> with text_name "name", the TEXT event inside the element
     * returns "Bob".
     */
    public static String readXml(Context ctx, int xml_resource, String text_name) {
        XmlResourceParser xmlResourceParser = ctx.getResources().getXml(xml_resource);
        int eventType = 0;
        try {
            // If this throws, eventType stays 0, which is START_DOCUMENT, so the walk still
            // begins.
            eventType = xmlResourceParser.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        // Text events carry no name, so remember the enclosing start tag
        String tag = null;
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlResourceParser.START_DOCUMENT:
                    Log.i("XmlPullParser", "Start document");
                    break;
                case XmlResourceParser.START_TAG:
                    Log.i("XmlPullParser", "Start tag " + xmlResourceParser.getName());
                    tag = xmlResourceParser.getName();
                    break;
                case XmlResourceParser.END_TAG:
                    Log.i("XmlPullParser", "End tag " + xmlResourceParser.getName());
                    break;
                case XmlResourceParser.TEXT:
                    Log.i("XmlPullParser", "Text " + xmlResourceParser.getText());
                    if (tag != null && tag.equals(text_name)) {
                        String text = xmlResourceParser.getText();
                        xmlResourceParser.close();
                        return text;
                    }
                    break;
                default:
                    Log.e("XmlPullParser", "Unexpected eventType = "+ eventType);
            }
            try {
                eventType = xmlResourceParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        xmlResourceParser.close();
        return "";
    }
}
