/*
 * Exercises GameApiClient and SoapElement without a network. Built request documents are compared
 * as exact strings. A game list reply with an XML declaration, a comment, line breaks and entities
 * is parsed into a flat Hashtable. Attribute escaping is round-tripped, and malformed input must
 * raise an XmlParseException whose message names the faulty tag or line.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;

import org.junit.Test;

/** GameApiClient's request documents and reply parsing, through SoapElement. */
public class SoapTest
{
    /**
     * The two constructor strings reappear in the download request as MobilePhone APP and PlayerId
     * PARTNER. buildDownloadRequest takes them from the client, while buildGetGameListRequest
     * takes them from its own arguments (AffiliateId, MobilePhone, PlayerId).
     */
    private final GameApiClient api = new GameApiClient("APP", "PARTNER");

    @Test
    public void requestDocuments()
    {
        assertEquals("<Basket><Nachos><Method Name=\"GetGameList\"><SID Value=\"00000000-0000-0000-0000-000000000000\"/>"
                + "<Params><PlayerId Value=\"P\"/><MobilePhone Value=\"M\"/><AffiliateId Value=\"1001\"/></Params>"
                + "<LogData Value=\"0\"/></Method></Nachos><MG/></Basket>",
                api.buildGetGameListRequest("1001", "M", "P"));
        // SelectedMobilePhone is the fixed prefix m21_ plus the phone number, so 44123 gives
        // m21_44123. LogData here has Value 1 and two text children, against Value 0 and no
        // children in the game list request.
        assertEquals("<Basket><Nachos><Method Name=\"DownloadProccess\"><SID Value=\"00000000-0000-0000-0000-000000000000\"/>"
                + "<Params><SelectedMobilePhone Value=\"m21_44123\"/><MobilePhoneNumber Value=\"44123\"/><GameId Value=\"7\"/>"
                + "<CountryCode Value=\"GB\"/><AffiliateId Value=\"1001\"/><PlayerId Value=\"PARTNER\"/><MobilePhone Value=\"APP\"/>"
                + "</Params><LogData Value=\"1\"><StrData1 Value=\"Download from downloader\"/><StrData2 Value=\"AffId = 1001\"/>"
                + "</LogData></Method></Nachos><MG/></Basket>",
                api.buildDownloadRequest("7", "44123", "GB", "1001"));
    }

    @Test
    public void replyWithRepeatedIdAndNameNumbersThemInOrder()
    {
        // The parser must skip the declaration, the comment and the line breaks between tags, and
        // accept the single-quoted Name attribute. It must also ignore the text inside Name and
        // expand &amp; and both numeric references, hex &#x41; to A and decimal &#66; to B.
        Hashtable reply = api.parseResponse("<?xml version=\"1.0\"?>\n<!-- list -->\n<Basket><Nachos>\n"
                + "<Method Name='GetGameList'><Success Value=\"1\"/>\n<Games Value=\"2\">"
                + "<Game><Id Value=\"7\"/><Name Value=\"Space Raiders\"/></Game>\n"
                + "<Game><Id Value=\"21\"/><Name Value=\"Snakes &amp; Ladders &#x41;&#66;\">text</Name></Game>"
                + "</Games></Method></Nachos></Basket>");
        assertEquals("GetGameList", reply.get("name"));
        assertEquals("1", reply.get("success"));
        // The Games count is stored under NumOfGames, and the Id and Name inside the nth Game
        // become GameIdn and GameNamen, counting from 0.
        assertEquals("2", reply.get("NumOfGames"));
        assertEquals("7", reply.get("GameId0"));
        assertEquals("21", reply.get("GameId1"));
        assertEquals("Space Raiders", reply.get("GameName0"));
        assertEquals("Snakes & Ladders AB", reply.get("GameName1"));
    }

    @Test
    public void attributeValuesAreEscapedAndReadBack()
    {
        SoapElement element = new SoapElement();
        element.tag = "Name";
        element.setAttribute("Value", "a&b <c> \"d\" 'e'");
        element.setAttribute("Empty", null);
        // All five characters & < > " ' are escaped on output, and a null value is written as the
        // text null rather than left out.
        assertEquals("<Name Value=\"a&amp;b &lt;c&gt; &quot;d&quot; &apos;e&apos;\" Empty=\"null\"/>", element.toString());

        SoapElement read = new SoapElement();
        read.parse(element.toString());
        assertEquals("Name", read.tag);
        assertEquals("a&b <c> \"d\" 'e'", read.getAttribute("Value"));
    }

    @Test
    public void malformedDocumentsRaiseXmlParseExceptionWithTheLine()
    {
        assertFault("<Basket>\n<Nachos>\n</Basket>", "a Nachos-tag at line 3");
        assertFault("<Basket>\n<Success Value=1/></Basket>", "a Success-tag at line 2");
        assertFault("<Basket><Name Value=\"&bad;\"/></Basket>", "unknown entity");
        assertFault("<Basket>\n\n<Method>", "at line 3: no closing tag");
        assertFault("", "the XML definition at line 1");
    }

    /**
     * A parse that returns normally fails the test. A thrown XmlParseException passes only if its
     * message contains the expected phrase, and that message is also shown when the check fails.
     */
    private static void assertFault(String document, String expected)
    {
        try
        {
            new SoapElement().parse(document);
            fail("parsed: " + document);
        }
        catch (XmlParseException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains(expected));
        }
    }
}
