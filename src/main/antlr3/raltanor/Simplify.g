tree grammar Simplify;

options {
    tokenVocab = AbflussFormel;
    ASTLabelType = CommonTree;
    output = AST;
    filter = true;
}

@header {
package raltanor;
}

@members {
    private static Number value(CommonTree n) {
        return ((AbflussFormelLexer.CustomToken) n.getToken()).number;
    }

    /** Rechnet eine Operation auf zwei Zahlen aus. */
    private static CommonTree fold(CommonTree op, CommonTree a, CommonTree b) {
        Number x = value(a);
        Number y = value(b);
        Number r;
        boolean exact = x instanceof Long && y instanceof Long;
        switch (op.getText()) {
        case "+": r = exact ? (Number) (x.longValue() + y.longValue()) : (Number) (x.doubleValue() + y.doubleValue()); break;
        case "-": r = exact ? (Number) (x.longValue() - y.longValue()) : (Number) (x.doubleValue() - y.doubleValue()); break;
        case "*": r = exact ? (Number) (x.longValue() * y.longValue()) : (Number) (x.doubleValue() * y.doubleValue()); break;
        default: r = x.doubleValue() / y.doubleValue();
        }
        AbflussFormelLexer.CustomToken t = new AbflussFormelLexer.CustomToken(a.getToken(), NUMBER, r);
        t.setText(r.toString());
        return new CommonTree(t);
    }
}

// Konstante Teilausdruecke ausrechnen (ausser Division durch 0)
bottomup
    : ^(op=('+' | '-' | '*') a=NUMBER b=NUMBER) -> { fold($op, $a, $b) }
    | ^(op='/' a=NUMBER b=NUMBER) { value($b).doubleValue() != 0 }? -> { fold($op, $a, $b) }
    ;
