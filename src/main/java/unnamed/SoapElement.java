/*
 * Reads an XML document into a tree of these elements and writes a tree back out as XML. parse
 * keeps the text and a read position in fields while it runs, and readElement walks it
 * recursively, taking the attributes first and then each child until the matching closing tag.
 * Every read fault goes through fault, which turns the read position into a line number for
 * XmlParseException. toString walks the tree the other way, escaping attribute values so that
 * parse reads them back unchanged.
 */
package unnamed;

import java.util.Vector;

/**
 * One XML element: a tag, attributes in the order they were set, and child elements. Text
 * between elements is not kept.
 */
public final class SoapElement
{
    public String tag;

    /**
     * Parallel lists: the value of the name at index i is at index i in attributeValues, and only
     * setAttribute adds to them, always to both together.
     */
    private Vector attributeNames = new Vector();
    private Vector attributeValues = new Vector();
    /**
     * Children in the order they were read or added, which is also the order write emits them.
     */
    private Vector children = new Vector();

    // The document being read and the read position, only while parse runs.
    private String source;
    private int pos;

    /**
     * Setting a name again replaces its value. A null value is written as "null".
     */
    public final void setAttribute(String name, String value)
    {
        int index = attributeNames.indexOf(name);
        if (index < 0)
        {
            attributeNames.addElement(name);
            attributeValues.addElement(value);
        }
        else
        {
            attributeValues.setElementAt(value, index);
        }
    }

    /**
     * Returns null for an attribute that was never set.
     */
    public final String getAttribute(String name)
    {
        int index = attributeNames.indexOf(name);
        return index < 0 ? null : (String) attributeValues.elementAt(index);
    }

    public final void addChild(SoapElement child)
    {
        children.addElement(child);
    }

    public final Vector getChildren()
    {
        // Returns the vector itself, so adding to it or removing from it changes this element.
        return children;
    }

    /**
     * Fills this element from the root element of an XML document. The prolog, comments and
     * declarations are skipped.
     *
     * @throws XmlParseException with the line of the fault, for a document that is not well formed
     */
    public final void parse(String document)
    {
        source = document;
        pos = 0;
        try
        {
            skipMisc();
            // A document holding only white space and comments ends here.
            if (pos >= source.length())
            {
                throw fault(null, "no root element");
            }
            readElement(this);
            skipMisc();
            if (pos < source.length())
            {
                throw fault(null, "text after the root element");
            }
        }
        finally
        {
            // Cleared even when a fault is thrown, so the element does not keep the whole
            // document; pos is left as it was.
            source = null;
        }
    }

    private void readElement(SoapElement element)
    {
        expect('<', null);
        element.tag = readName(null);

        // Attributes, up to '>' or '/>'
        while (true)
        {
            skipSpace();
            // A '/' right after the attributes marks an empty element such as <a x='1'/>, which
            // has no content to read.
            char c = next(element.tag);
            if (c == '/')
            {
                expect('>', element.tag);
                return;
            }
            if (c == '>')
            {
                break;
            }
            // Steps back over the first character of the attribute name so readName sees it.
            pos--;
            String name = readName(element.tag);
            skipSpace();
            expect('=', element.tag);
            skipSpace();
            char quote = next(element.tag);
            if (quote != '"' && quote != '\'')
            {
                throw fault(element.tag, "the value of " + name + " is not quoted");
            }
            // The value runs to the next quote of the same kind, so <a t="it's"> keeps the
            // apostrophe.
            int end = source.indexOf(quote, pos);
            if (end < 0)
            {
                throw fault(element.tag, "the value of " + name + " is not closed");
            }
            String value = unescape(source.substring(pos, end), element.tag);
            pos = end + 1;
            // A name repeated in the tag keeps only its last value.
            element.setAttribute(name, value);
        }

        // Content: child elements up to the closing tag; text is skipped.
        while (true)
        {
            int open = source.indexOf('<', pos);
            if (open < 0)
            {
                // Moving pos to the end makes the reported line the document's last.
                pos = source.length();
                throw fault(element.tag, "no closing tag");
            }
            pos = open;
            if (source.startsWith("</", pos))
            {
                pos += 2;
                String name = readName(element.tag);
                skipSpace();
                expect('>', element.tag);
                // Names are compared exactly, so <a> closed by </A> is a fault.
                if (!name.equals(element.tag))
                {
                    throw fault(element.tag, "closed by </" + name + ">");
                }
                return;
            }
            // Comments and processing instructions inside the content are skipped before a child
            // is tried.
            if (!skipMarkup(element.tag))
            {
                SoapElement child = new SoapElement();
                readElement(child);
                element.addChild(child);
            }
        }
    }

    /**
     * Skips white space, comments, processing instructions and declarations outside the root.
     */
    private void skipMisc()
    {
        do
        {
            skipSpace();
        }
        while (pos < source.length() && skipMarkup(null));
    }

    /**
     * Skips a comment, processing instruction or declaration at pos; false when none is there.
     */
    private boolean skipMarkup(String tagName)
    {
        String end;
        // The comment test comes before the plain '<!' test; otherwise a '>' inside a comment
        // would end it early.
        if (source.startsWith("<!--", pos))
        {
            end = "-->";
        }
        else if (source.startsWith("<?", pos))
        {
            end = "?>";
        }
        else if (source.startsWith("<!", pos))
        {
            end = ">";
        }
        else
        {
            return false;
        }
        // The search starts after the two opening characters, so the '?' of '<?' cannot be read as
        // the start of '?>'.
        int close = source.indexOf(end, pos + 2);
        if (close < 0)
        {
            pos = source.length();
            throw fault(tagName, "a comment or declaration is not closed");
        }
        pos = close + end.length();
        return true;
    }

    private void skipSpace()
    {
        // Every character up to and including the space, control characters among them, counts as
        // white space.
        while (pos < source.length() && source.charAt(pos) <= ' ')
        {
            pos++;
        }
    }

    private char next(String tagName)
    {
        if (pos >= source.length())
        {
            throw fault(tagName, "unexpected end of data");
        }
        return source.charAt(pos++);
    }

    private void expect(char wanted, String tagName)
    {
        char c = next(tagName);
        if (c != wanted)
        {
            // Steps back so the fault's line is counted up to the unexpected character, not past
            // it.
            pos--;
            throw fault(tagName, "'" + wanted + "' expected, found '" + c + "'");
        }
    }

    private String readName(String tagName)
    {
        int start = pos;
        while (pos < source.length())
        {
            char c = source.charAt(pos);
            if (!(Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)
                    || c == '_' || c == ':' || c == '-' || c == '.'))
            {
                break;
            }
            pos++;
        }
        // An empty name, for example after '<' in '<>' or '< a>', is a fault.
        if (pos == start)
        {
            throw fault(tagName, "a name expected");
        }
        return source.substring(start, pos);
    }

    /**
     * Replaces the five named entities and numeric character references.
     */
    private String unescape(String text, String tagName)
    {
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < text.length())
        {
            char c = text.charAt(i);
            // A raw '<' is refused; a raw '>' is kept.
            if (c == '<')
            {
                throw fault(tagName, "'<' in an attribute value");
            }
            if (c != '&')
            {
                out.append(c);
                i++;
                continue;
            }
            int semicolon = text.indexOf(';', i);
            if (semicolon < 0)
            {
                throw fault(tagName, "an entity is not closed");
            }
            String entity = text.substring(i + 1, semicolon);
            if (entity.equals("amp"))
            {
                out.append('&');
            }
            else if (entity.equals("lt"))
            {
                out.append('<');
            }
            else if (entity.equals("gt"))
            {
                out.append('>');
            }
            else if (entity.equals("quot"))
            {
                out.append('"');
            }
            else if (entity.equals("apos"))
            {
                out.append('\'');
            }
            else if (entity.startsWith("#"))
            {
                try
                {
                    // For example &#x41; gives entity #x41, parsed in base 16 to 65, 'A'; &#65;
                    // gives the same. Only a lower-case x marks hex: &#X41; fails to parse and is
                    // a fault.
                    out.append((char) (entity.startsWith("#x") ? Integer.parseInt(entity.substring(2), 16)
                            : Integer.parseInt(entity.substring(1))));
                }
                catch (NumberFormatException e)
                {
                    throw fault(tagName, "bad character reference &" + entity + ";");
                }
            }
            else
            {
                throw fault(tagName, "unknown entity &" + entity + ";");
            }
            i = semicolon + 1;
        }
        return out.toString();
    }

    /**
     * The fault at the read position, with its line counted from 1.
     */
    private XmlParseException fault(String tagName, String description)
    {
        // The line is the number of newlines before pos plus one: with pos just after the second
        // newline the line is 3. The bound on the length covers pos moved to the end.
        int line = 1;
        for (int i = 0; i < pos && i < source.length(); i++)
        {
            if (source.charAt(i) == '\n')
            {
                line++;
            }
        }
        return new XmlParseException(tagName, line, description);
    }

    /**
     * The element as XML, with no line breaks: {@code <Tag A="v"/>} when it has no children.
     */
    public final String toString()
    {
        StringBuilderWriter buffer = new StringBuilderWriter();
        write(new QuietWriter(buffer));
        return buffer.toString();
    }

    private void write(QuietWriter out)
    {
        out.writeChar('<');
        // Tag and attribute names are written as they are; only values are escaped.
        out.writeText(tag);
        for (int i = 0; i < attributeNames.size(); i++)
        {
            out.writeChar(' ');
            out.writeText((String) attributeNames.elementAt(i));
            out.writeText("=\"");
            writeEscaped(out, (String) attributeValues.elementAt(i));
            out.writeChar('"');
        }
        // A childless element is closed with '/>', even one that was read as <a></a>.
        if (children.isEmpty())
        {
            out.writeText("/>");
            return;
        }
        out.writeChar('>');
        for (int i = 0; i < children.size(); i++)
        {
            ((SoapElement) children.elementAt(i)).write(out);
        }
        out.writeText("</");
        out.writeText(tag);
        out.writeChar('>');
    }

    /**
     * All five characters that unescape decodes by name are written as entities, so for example
     * a<"b becomes a&lt;&quot;b.
     */
    private static void writeEscaped(QuietWriter out, String value)
    {
        if (value == null)
        {
            out.writeText(null);
            return;
        }
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&':
                    out.writeText("&amp;");
                    break;
                case '<':
                    out.writeText("&lt;");
                    break;
                case '>':
                    out.writeText("&gt;");
                    break;
                case '"':
                    out.writeText("&quot;");
                    break;
                case '\'':
                    out.writeText("&apos;");
                    break;
                default:
                    out.writeChar(c);
            }
        }
    }
}
