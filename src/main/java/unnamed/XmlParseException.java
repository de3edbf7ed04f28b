/*
 * Unchecked exception whose message names the tag, or the XML definition when none, plus line and
 * description.
 */
package unnamed;

public final class XmlParseException extends RuntimeException {
    public XmlParseException(String message, int line, String description) {
        super("XML Parse Exception during parsing of "
              + ( message == null ? "the XML definition" : "a " + message + "-tag" )
                + " at line "+line+": "+ description);
    }
}
