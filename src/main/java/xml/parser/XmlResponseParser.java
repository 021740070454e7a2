package xml.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses the subtree under the root node's tag and caches the outcome. Later parse calls return
 * readResult without reading again.
 */
abstract class XmlResponseParser<R> {

    private final XmlReader parser;
    private final XmlNode rootNode;
    private boolean parsed = false;

    public XmlResponseParser(final XmlReader parser) {
        java.util.Objects.requireNonNull(parser, "XmlPullParser");
        this.parser = parser;
        // createRootNode is abstract and runs here, before subclass field initialisers have run.
        this.rootNode = createRootNode();
    }

    protected abstract R readResult();

    protected abstract XmlNode createRootNode();

    public final R parse() throws IOException, XmlPullParserException {
        if (parsed) {
            return readResult();
        }

        final String startTag = rootNode.getTagName();
        // If the root tag never appears, the reader reaches the end and parsing fails.
        XmlReader.Event result = parser.seekTo(startTag);
        if (XmlReader.Event.END.equals(result)) {
            throw new XmlPullParserException(startTag + " tag has not found.");
        }

        parseChildren(rootNode);

        parsed = true;
        return readResult();
    }

    /**
     * Runs the node's handler at its start tag, then descends into child tags that the node knows.
     * Tags it does not know are skipped with all they hold.
     */
    private void parseChildren(final XmlNode root) throws IOException, XmlPullParserException {
        root.getHandler().handle(parser);
        while(!parser.isEndDocument()) {
            // Checked before next(), so the caller resumes with this end tag still current and
            // moves past it itself.
            if (parser.isEndTag() && parser.isTag(root.getTagName())) {
                return;
            }

            parser.next();

            if (parser.isStartTag()) {
                final XmlNode node = root.getChild(parser.getName());
                if (node != null) {
                    parseChildren(node);
                } else {
                    parser.skip();
                }
            }
        }
        // The document ended before the closing tag of this node
        throw new XmlPullParserException("XML document is invalid.");
    }

}
