package xml.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Moves through an XML document with an XmlPullParser and answers questions about the current
 * event.
 */
public class XmlReader {

    /** How seekTo ended: at the start tag it looked for, or at the end of the document. */
    public enum Event {
        FOUND, END
    }

    private final XmlPullParser parser;

    public XmlReader(XmlPullParser parser) {
        this.parser = parser;
    }

    /** Reads on to the next start tag of that name. */
    public Event seekTo(String tagName) throws IOException, XmlPullParserException {
        // The current event is checked before moving, so a match at the current event is returned
        // without moving.
        while (!isEndDocument()) {
            if (isStartTag() && isTag(tagName)) {
                return Event.FOUND;
            }
            parser.next();
        }
        return Event.END;
    }

    public void next() throws IOException, XmlPullParserException {
        parser.next();
    }

    /** Reads on to the end tag that closes the current start tag, past all it holds. */
    public void skip() throws IOException, XmlPullParserException {
        // The depth of the current start tag; its end tag reports the same depth.
        int depth = parser.getDepth();
        // Stops on that end tag, not past it; the caller moves on with next.
        while (!isEndDocument() && !(isEndTag() && parser.getDepth() == depth)) {
            parser.next();
        }
    }

    public boolean isStartTag() throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG;
    }

    public boolean isEndTag() throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.END_TAG;
    }

    public boolean isEndDocument() throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.END_DOCUMENT;
    }

    public boolean isTag(String tagName) {
        // Written this way round so that an event with no name gives false.
        return tagName.equals(parser.getName());
    }

    public String getName() {
        return parser.getName();
    }

    /** The value of the current start tag's attribute, or null. */
    public String getAttribute(String name) {
        // With a null namespace, the attribute is looked up by its name.
        return parser.getAttributeValue(null, name);
    }

    /** The text that follows the current start tag. */
    public String nextText() throws IOException, XmlPullParserException {
        // Leaves the parser on the element's end tag, and throws if the element holds child tags.
        return parser.nextText();
    }
}
