// Stand-in for the xcnf host framework's SqlSplitter (not the maker's code): splits a SELECT into its top-level
// clauses (select, from, where, group by, having, order by); quotes and brackets are skipped.
package xcnf.core.parser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SqlSplitter {

    private static final Pattern KEYWORD = Pattern.compile(
            "\\b(select|from|where|group\\s+by|having|order\\s+by)\\b", Pattern.CASE_INSENSITIVE);

    private final Map<String, String> clauses = new HashMap<>();

    public void parseSql(String sql) {
        clauses.clear();
        String masked = mask(sql);
        Matcher m = KEYWORD.matcher(masked);
        String key = null;
        int start = 0;
        while (m.find()) {
            if (key != null) {
                clauses.putIfAbsent(key, sql.substring(start, m.start()).trim());
            }
            key = m.group(1).toLowerCase().replaceAll("\\s+", " ");
            start = m.end();
        }
        if (key != null) {
            clauses.putIfAbsent(key, sql.substring(start).trim());
        }
    }

    /** withKeyword: "select ..."; the text ends with a blank. */
    public String getSelect(boolean withKeyword) {
        return clause("select", withKeyword);
    }

    public String getFrom(boolean withKeyword) {
        return clause("from", withKeyword);
    }

    public String getWhere(boolean withKeyword) {
        return clause("where", withKeyword);
    }

    private String clause(String key, boolean withKeyword) {
        String c = clauses.get(key);
        if (c == null) {
            return "";
        }
        return (withKeyword ? key + " " : "") + c + " ";
    }

    /** Blanks out quoted text and bracketed parts so that only top-level keywords are found. */
    private static String mask(String sql) {
        StringBuilder sb = new StringBuilder(sql);
        int depth = 0;
        char quote = 0;
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
                sb.setCharAt(i, ' ');
            } else if (c == '\'' || c == '"') {
                quote = c;
                sb.setCharAt(i, ' ');
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth > 0) {
                sb.setCharAt(i, ' ');
            }
        }
        return sb.toString();
    }
}
