package xml.parser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A tag that XmlResponseParser knows: its name, the handler run at its start tag, and the tags it
 * knows inside it.
 */
public class XmlNode {

    /** Reads what it needs at the node's start tag. */
    public interface Handler {
        void handle(XmlReader reader) throws IOException, XmlPullParserException;
    }

    private final String tagName;
    private final Handler handler;
    /**
     * Keyed by tag name, so of two children with the same name only the last is kept.
     */
    private final Map<String, XmlNode> children = new HashMap<>();

    public XmlNode(String tagName, Handler handler, XmlNode... children) {
        this.tagName = tagName;
        this.handler = handler;
        for (XmlNode child : children) {
            this.children.put(child.getTagName(), child);
        }
    }

    public String getTagName() {
        return tagName;
    }

    public Handler getHandler() {
        return handler;
    }

    public XmlNode getChild(String tagName) {
        // Null for a tag this node does not know.
        return children.get(tagName);
    }
}
