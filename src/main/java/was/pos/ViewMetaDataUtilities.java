package was.pos;

import java.util.ArrayList;
import java.util.List;

/**
 * Zerlegt Parameter-Deklarationen der Form <code>(A (B C) D)</code>.
 */
final class ViewMetaDataUtilities {

    private ViewMetaDataUtilities() {
    }

    /**
     * Entfernt die äußeren Klammern und trennt an Leerraum der obersten Ebene; geklammerte Gruppen bleiben ganz,
     * z.B. <code>(T (A B) (CONST 5))</code> ergibt <code>[T, (A B), (CONST 5)]</code>.
     */
    static List<String> parseDeclaration(final String declaration) {
        String text = declaration.trim();
        if (text.startsWith("(") && text.endsWith(")")) {
            text = text.substring(1, text.length() - 1);
        }
        final List<String> tokens = new ArrayList<>();
        final StringBuilder token = new StringBuilder();
        int depth = 0;
        for (final char c : text.toCharArray()) {
            if (Character.isWhitespace(c) && depth == 0) {
                if (token.length() > 0) {
                    tokens.add(token.toString());
                    token.setLength(0);
                }
                continue;
            }
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            token.append(c);
        }
        if (token.length() > 0) {
            tokens.add(token.toString());
        }
        return tokens;
    }
}
