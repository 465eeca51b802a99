/*
 * Collects name="value" pairs, separated by single spaces, into one attribute string. Each value
 * has &, < and double quotes escaped.
 */
package gew.pdf.fop;

/**
 * Attributliste eines FO-Elements, z.B. <code>font-size="8pt" text-align="left"</code>.
 */
public final class FopParams {

    private final StringBuilder xml = new StringBuilder();

    public void add(String name, String value) {
        if (xml.length() > 0) {
            xml.append(' ');
        }
        // & is replaced first, so the entities added by the later replacements are not escaped
        // twice.
        xml.append(name).append("=\"")
            .append(value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
    }

    public String toXml() {
        return xml.toString();
    }
}
