/*
 * Builds the XML requests for receiving and acknowledging messages and parses the service's
 * replies to them. The receive reply becomes Message objects, each holding a GUID, subject, body
 * and UTC timestamp in seconds. The acknowledge request is built from those same objects, using
 * their GUIDs. Both parsers use an Android pull parser with namespace processing off and act on
 * the last text seen before each closing tag.
 */
package com.garsazo.zda.client;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ZdaMessagesXml {
    /**
     * Message record with no setters. The date/time constructor turns the two strings into seconds
     * since the epoch in UTC.
     */
    public static class Message {
        private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

        private String guid;
        private long utcTimestamp;
        private String subject;
        private String body;

        public Message(String guid, long utcTimestamp, String subject, String body) {
            this.guid = guid;
            this.utcTimestamp = utcTimestamp;
            this.subject = subject;
            this.body = body;
        }

        public Message(String guid, String date, String time, String subject, String body) {
            this.guid = guid;
            this.utcTimestamp = parseDateTime(date, time);
            this.subject = subject;
            this.body = body;
        }

        /**
         * Joins the date and time with a space, parses the result against yyyy-MM-dd HH:mm:ss in
         * UTC, and divides the milliseconds by 1000 to get whole seconds. A pair that fails to
         * parse gives 0.
         */
        private long parseDateTime(String dateStr, String timeStr) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_FORMAT);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = sdf.parse(dateStr + " " + timeStr);
                return date.getTime() / 1000L;
            } catch (ParseException e) {
                // unparseable date/time yields a zero timestamp
            }

            return 0;
        }

        public String getBody() {
            return body;
        }

        public String getGuid() {
            return guid;
        }

        public String getSubject() {
            return subject;
        }

        public long getUtcTimestamp() {
            return utcTimestamp;
        }
    }

    /**
     * Lists each message's GUID inside a GUIDS element, in list order; an empty list still
     * produces an empty GUIDS element.
     */
    public String buildAckMessagesRequest(List<Message> messages) {
        StringBuilder b = new StringBuilder();

        b
                .append("<request>\n")
                .append("  <action>ack</action>\n")
                .append("  <GUIDS>\n");
        for (Message m : messages) {
            b.append("    <GUID>");
            b.append(m.getGuid());
            b.append("</GUID>\n");
        }
        b
                .append("  </GUIDS>\n")
                .append("</request>");

        return b.toString();
    }

    public String buildReceiveMessagesRequest() {
        StringBuilder b = new StringBuilder();

        b
                .append("<request>\n")
                .append("    <action>receive</action>\n")
                .append("</request>");

        return b.toString();
    }

    /**
     * Throws when the text before a closing result tag is not exactly "Success". The check is
     * case-sensitive, unlike the attribute parser in ZdaXmlHelper. A reply with no result element
     * passes without error.
     */
    public void parseAckMessagesResult(String xml) throws Exception {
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
                    if (name.equals("result")) {
                        if (!text.equals("Success")) {
                            throw new Exception("Ack messages call failed");
                        }
                    }
                    break;
            }

            eventType = parser.next();
        }
    }

    /**
     * Collects one Message for each message element that contains GUID, date, time, title and note
     * children; title becomes the subject and note the body. An element missing any of the five is
     * skipped and is not reported.
     */
    public List<Message> parseReceiveMessagesResult(String xml) throws IOException, XmlPullParserException {
        List<Message> result = new ArrayList<Message>(10);

        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));

        int eventType = parser.getEventType();

        String name = null;
        String text = null;

        String guid = null;
        String date = null;
        String time = null;
        String subject = null;
        String body = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Text is reset at every opening tag, so an empty child such as an empty title
                    // records "" and does not pick up the previous element's text.
                    text = "";
                    if (parser.getName().equals("message")) {
                        // Fields are cleared for each message so values left over from the
                        // previous message cannot fill gaps in this one.
                        guid = date = time = subject = body = null;
                    }
                    break;

                case XmlPullParser.TEXT:
                    text = parser.getText();
                    break;

                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equals("message")) {
                        if (guid != null && date != null && time != null && subject != null && body != null) {
                            result.add(new Message(guid, date, time, subject, body));
                        }
                    } else if (parser.getName().equals("GUID")) {
                        guid = text;
                    } else if (parser.getName().equals("date")) {
                        date = text;
                    } else if (parser.getName().equals("time")) {
                        time = text;
                    } else if (parser.getName().equals("title")) {
                        subject = text;
                    } else if (parser.getName().equals("note")) {
                        body = text;
                    }
                    break;
            }

            eventType = parser.next();
        }

        return result;
    }
}
