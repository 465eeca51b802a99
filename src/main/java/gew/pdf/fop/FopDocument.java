/*
 * Streams an XSL-FO document to a Writer and tracks indentation so nested tags come out
 * pretty-printed. open writes the XML declaration, the root with the fo namespace and one A4
 * simple-page-master named "page". Callers then open a page sequence that refers to it, can add a
 * header, open the flow, write content and close everything in reverse order; close ends the root
 * and the writer. Every openTag needs a matching closeTag, because the shared indent counter must
 * return to zero. Header texts are templates whose {key} placeholders are filled from the
 * variables map.
 */
package gew.pdf.fop;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import xcnf.core.app.XCNFSettings;

public final class FopDocument implements AutoCloseable {

    /**
     * Encoding named in the XML declaration; the given Writer must encode with the same charset
     * for the declaration to hold.
     */
    public static final Charset FOP_CHARSET = StandardCharsets.ISO_8859_1;

    /**
     * Placeholder values for header templates; the key "p" inserts the FO page-number element.
     */
    private final Map<String, String> variables = new HashMap<>();
    private final Writer writer;
    /**
     * Current indentation in spaces, raised by 2 for each opened tag and lowered by 2 for each
     * closed tag.
     */
    private int indent;

    private static final double DINA4_HEIGHT = 29.7;
    private static final double DINA4_WIDTH = 21.0;

    public FopDocument(Writer writer) {
        this.writer = writer;
        variables.put("p", "<fo:page-number/>");

    }

    public void open() throws IOException {
        writer.write("<?xml version=\"1.0\" encoding=\"" + FOP_CHARSET.name() + "\"?>");
        openTag("root", "xmlns:fo=\"http://www.w3.org/1999/XSL/Format\" xmlns:xalan=\"http://xml.apache.org/xslt\"");
        openTag("layout-master-set", null);
        // A4 portrait page named "page": top margin 1.5, bottom 2, left and right 1, regions
        // 0.5/1/0.5, all in centimetres; openPageSequence refers to this name.
        simplePageMaster("page", DINA4_HEIGHT, DINA4_WIDTH, 1.5, 2, 1, 1, 0.5, 1, 0.5);
        closeTag("layout-master-set");
    }

    public void openPageSequence() throws IOException {
        openTag("page-sequence", "master-reference=\"page\"");
    }

    public void openFlow() throws IOException {
        openTag("flow", "flow-name=\"xsl-region-body\"");
    }

    public void closeFlow() throws IOException {
        closeTag("flow");
    }

    public void closePageSequence() throws IOException {
        closeTag("page-sequence");
    }

    @Override
    public void close() throws IOException {
        // The writer is closed even if writing the root end tag fails, e.g. on indent underflow
        // from unbalanced tags.
        try {
            closeTag("root");
        } finally {
            writer.close();
        }

    }

    private void simplePageMaster(String name, double height, double width, double top, double bottom, double left,
            double right, double regionBefore,
            double regionBody, double regionAfter) throws IOException {
        FopParams params = new FopParams();
        params.add("master-name",name);
        // Plain concatenation uses Double.toString, so 29.7 gives "29.7cm", and the integer
        // argument 2 arrives as 2.0 and gives "2.0cm".
        params.add("page-height", height + "cm");
        params.add("page-width", width + "cm");
        params.add("margin-top", top + "cm");
        params.add("margin-bottom", bottom + "cm");
        params.add("margin-left", left + "cm");
        params.add("margin-right", right + "cm");

        openTag("simple-page-master", params.toXml());
        selfClosingTag("region-before", "extent=\"" + XCNFSettings.getInstance().createUsDoubleFormat().format(regionBefore) + "cm\"");
        selfClosingTag("region-body", "margin-top=\"" + XCNFSettings.getInstance().createUsDoubleFormat().format(regionBody) + "cm\"");
        selfClosingTag("region-after", "extent=\"" + XCNFSettings.getInstance().createUsDoubleFormat().format(regionAfter) + "cm\"");
        closeTag("simple-page-master");
    }

    /**
     * Call this inside an open page sequence and before openFlow, since XSL-FO needs static
     * content ahead of the flow; null parts become empty cells.
     */
    public void setHeader(String left, String middle, String right) throws IOException {
        setResolvedHeader(resolve(left), resolve(middle), resolve(right));
    }

    private void setResolvedHeader(String left, String middle, String right) throws IOException {
        openTag("static-content", "flow-name=\"xsl-region-before\"");

        openTag("table", "table-layout=\"fixed\"");

        // The fixed widths 6 + 7 + 6 = 19 cm match the A4 width of 21 cm minus the 1 cm left and
        // right margins.
        selfClosingTag("table-column", "column-width=\"6cm\"");
        selfClosingTag("table-column", "column-width=\"7cm\"");
        selfClosingTag("table-column", "column-width=\"6cm\"");

        openTag("table-body", null);
        openTag("table-row", null);

        setHeaderCell(left != null ? left : "", "left");
        setHeaderCell(middle != null ? middle : "", "center");
        setHeaderCell(right != null ? right : "", "right");

        closeTag("table-row");
        closeTag("table-body");

        closeTag("table");

        closeTag("static-content");
    }

    private void setHeaderCell(String text, String align) throws IOException {
        openTag("table-cell", null);

        FopParams params = new FopParams();
        params.add("line-height", "10pt");
        params.add("text-align", align);
        params.add("font-size", "10pt");
        openTag("block", params.toXml());

        // Written raw because resolve has already escaped the literal text, and the inserted
        // page-number markup must stay intact.
        writeRaw(text);

        closeTag("block", false);

        closeTag("table-cell");
    }

    private void pushIndent() {
        indent += 2;
    }

    private void popIndent() {
        indent -= 2;
        // Unbalanced closeTag calls show up here instead of producing misindented output.
        if (indent < 0) {
            throw new IllegalStateException("indent underflow");
        }
    }

    private void writeIndent() throws IOException {
        for (int i = 0; i < indent; i++) {
            writer.write(' ');
        }
    }

    public void openTag(String tag, String params) throws IOException {
        writer.write('\n');
        writeIndent();

        writer.write("<fo:");
        writer.write(tag);

        if (params != null) {
            writer.write(' ');
            writer.write(params);
        }

        writer.write('>');

        pushIndent();
    }

    public void closeTag(String tag) throws IOException {
        closeTag(tag, true);
    }

    public void closeTag(String tag, boolean newline) throws IOException {
        // The indent drops before the newline so the closing tag lines up with its opening tag.
        popIndent();

        if (newline) {
            writer.write('\n');
            writeIndent();
        }

        writer.write("</fo:");
        writer.write(tag);

        writer.write('>');
    }

    public void selfClosingTag(String tag, String params) throws IOException {
        writer.write('\n');
        writeIndent();

        writer.write("<fo:");
        writer.write(tag);

        if (params != null) {
            writer.write(' ');
            writer.write(params);
        }

        writer.write("/>");

    }

    public void write(String value) throws IOException {
        // Escapes only &, < and >, which is enough for element content; text passed to writeRaw is
        // not escaped.
        writer.write(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    public void writeRaw(String value) throws IOException {
        writer.write(value);
    }

    /**
     * Adds an empty block whose space-after.optimum takes the given length as it stands, e.g.
     * "5mm".
     */
    public void space(String value) throws IOException {
        selfClosingTag("block", "space-after.optimum=\"" + value + "\"");
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private String resolve(@Nullable String template) {
        if (template == null) {
            return null;
        }

        String remainingTemplateToParse = template;
        StringBuilder result = new StringBuilder();

        // Scans for {key} pairs. For "{x}{p} & co", the unknown key x makes the search go on from
        // its closing brace and finds {p} at index 3; the escaped prefix "{x}" is appended, then
        // the page-number element, and finally " &amp; co".
        int start = remainingTemplateToParse.indexOf('{');
        while (start != -1) {
            int end = remainingTemplateToParse.indexOf('}', start);
            if (end == -1) {
                // An opening brace with no closing one ends the scan, and the rest is appended
                // escaped as plain text.
                break;
            }

            String key = remainingTemplateToParse.substring(start + 1, end);
            String value = variables.get(key);
            if (value != null) {
                result.append(escape(remainingTemplateToParse.substring(0, start)));
                result.append(value);

                // Search next in remaining part of the string
                remainingTemplateToParse = remainingTemplateToParse.substring(end + 1);

                start = remainingTemplateToParse.indexOf('{');
            } else {
                // Search next in remaining part of the string
                start = remainingTemplateToParse.indexOf('{', end);
            }
        }

        // remaining string (also if no tag was found)
        result.append(escape(remainingTemplateToParse));

        return result.toString();
    }

}
