package xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class XmlResponseParserTest {

    /** Reads the names of the channels in a list, as "id:name". */
    static final class ChannelsParser extends XmlResponseParser<List<String>> {
        private final List<String> channels = new ArrayList<>();
        private String id;

        ChannelsParser(XmlReader reader) {
            super(reader);
        }

        @Override
        protected List<String> readResult() {
            return channels;
        }

        @Override
        protected XmlNode createRootNode() {
            return new XmlNode("channels", reader -> { },
                    new XmlNode("channel", reader -> id = reader.getAttribute("id"),
                            new XmlNode("name", reader -> channels.add(id + ":" + reader.nextText()))));
        }
    }

    private static XmlReader reader(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        return new XmlReader(parser);
    }

    @Test
    public void theSubtreeUnderTheRootIsParsedOnce() throws Exception {
        ChannelsParser parser = new ChannelsParser(reader("<reply><skip><name>no</name></skip><channels>"
                + "<channel id=\"1\"><name>Первый</name><logo/></channel>"
                + "<other><name>no</name><channel id=\"3\"><name>no</name></channel><channels/></other>"
                + "<channel id=\"2\"><name>Второй</name></channel></channels><name>after</name></reply>"));
        List<String> channels = parser.parse();
        assertEquals(List.of("1:Первый", "2:Второй"), channels);
        assertEquals("a second parse returns the result", channels, parser.parse());
        assertEquals(2, parser.parse().size());
    }

    @Test
    public void aMissingRootOrAnUnclosedOneFails() throws Exception {
        try {
            new ChannelsParser(reader("<reply><channel id=\"1\"/></reply>")).parse();
            fail();
        } catch (XmlPullParserException expected) {
            assertEquals(true, expected.getMessage().startsWith("channels tag has not found."));
        }
        try {
            new ChannelsParser(reader("<channels><channel id=\"1\"><name>x</name>")).parse();
            fail();
        } catch (XmlPullParserException expected) {
            // the document ends inside the root
        }
    }
}
