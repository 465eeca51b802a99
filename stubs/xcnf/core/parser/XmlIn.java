// Stand-in for the xcnf host framework's XmlIn (not the maker's code): reads simple "<tag>contents</tag>..."
// parameter strings, the end tags may be left out ("<tag>contents<tag2>..."): checkStartTag / nextStartTag find a
// start tag, readContents returns its text.
package xcnf.core.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class XmlIn {

    private static final Pattern START = Pattern.compile("<([A-Za-z_][\\w.\\-]*)[^>/]*>");

    private final String text;
    private int pos;
    private String tag;

    public XmlIn(String text) {
        this.text = text == null ? "" : text;
    }

    /** True if the next start tag is tag. */
    public boolean checkStartTag(String expected) {
        int old = pos;
        String found = nextStartTag();
        if (expected.equals(found)) {
            return true;
        }
        pos = old;
        return false;
    }

    /** The name of the next start tag, null at the end. */
    public String nextStartTag() {
        Matcher m = START.matcher(text);
        if (!m.find(pos)) {
            tag = null;
            return null;
        }
        tag = m.group(1);
        pos = m.end();
        return tag;
    }

    /** The text up to the next tag (entities decoded); moves behind the current start tag's end tag if it is next. */
    public String readContents() {
        String end = "</" + tag + ">";
        int i = text.indexOf('<', pos);
        String contents = text.substring(pos, i < 0 ? text.length() : i);
        pos = i < 0 ? text.length() : text.startsWith(end, i) ? i + end.length() : i;
        return contents.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&").trim();
    }
}
