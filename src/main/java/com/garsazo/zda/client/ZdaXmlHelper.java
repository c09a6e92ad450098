/*
 * Builds the XML requests that read, add and remove device attributes, and parses the replies for
 * the attributes helper. Entries travel as one comma-separated list inside deviceAttributeName.
 * For that reason commas inside an entry are replaced before sending, and reply text is split on
 * commas. The reply parsers compare result and status texts without regard to case and throw when
 * they are not "Success".
 */
package com.garsazo.zda.client;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ZdaXmlHelper {

    public String buildAddAttributesRequest(List addingList) {
        return "<request>\n" +
                "    <action>addattribute</action>\n" +
                "    <deviceAttributeName>" +
                buildAttributeList(addingList) +
                "</deviceAttributeName>\n" +
                "</request>";
    }

    /**
     * Joins entries with commas after replacing any comma inside an entry with ';', so the entries
     * "a=1,2" and "b" become "a=1;2,b". Both null and an empty list give "". Each element must be
     * a String, or the cast throws.
     */
    public String buildAttributeList(List list) {
        if (list == null) {
            return "";
        }

        StringBuilder b = new StringBuilder();

        for (Object t : list) {
            String v = (String) t;

            if (b.length() != 0) {
                b.append(',');
            }

            b.append(v.replace(',', ';'));
        }

        return b.toString();
    }

    public String buildGetAttributesRequest() {
        return "<request>\n" +
                "    <action>getattributes</action>\n" +
                "</request>";
    }

    public String buildRemoveAttributesRequest(List deletingList) {
        return "<request>\n" +
                "    <action>removeattribute</action>\n" +
                "    <deviceAttributeName>" +
                buildAttributeList(deletingList) +
                "</deviceAttributeName>\n" +
                "</request>";
    }

    /**
     * Throws unless the text of each result element is "Success", ignoring case; a reply with no
     * result element is accepted.
     */
    public void parseAddRemoveAttributesResult(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));

        int eventType = parser.getEventType();

        String name = null;
        String text = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.TEXT:
                    text = parser.getText();
                    break;

                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("result")) {
                        if (!text.equalsIgnoreCase("Success")) {
                            throw new Exception("Add/Remove attributes call failed");
                        }
                    }
                    break;
            }

            eventType = parser.next();
        }
    }

    /**
     * Returns the raw "key=value" strings from the deviceAttributeName text, split on commas; a
     * whitespace-only or empty element adds nothing. Throws when a result or deviceAttributeStatus
     * element is not "Success".
     */
    public List parseGetAttributesResult(String xml) throws Exception {
        List<String> result = new ArrayList<String>(10);

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));

        int eventType = parser.getEventType();

        String name = null;
        String text = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.TEXT:
                    text = parser.getText();
                    break;

                case XmlPullParser.START_TAG:
                    // Cleared at each opening tag so an empty deviceAttributeName does not pick up
                    // an earlier element's text.
                    text = null;
                    break;

                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("deviceAttributeName")) {
                        if (text != null && !text.trim().isEmpty()) {
                            String[] vals = text.split(",");
                            for (String v : vals) {
                                result.add(v);
                            }
                        }
                    } else if (name.equalsIgnoreCase("result")) {
                        if (!text.equalsIgnoreCase("Success")) {
                            throw new Exception("Get attributes call failed");
                        }
                    } else if (name.equalsIgnoreCase("deviceAttributeStatus")) {
                        if (!text.equalsIgnoreCase("Success")) {
                            throw new Exception("Get attributes call failed");
                        }
                    }
                    break;
            }

            eventType = parser.next();
        }

        return result;
    }
}
