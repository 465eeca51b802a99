tree grammar Reduce;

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
    private static boolean is(CommonTree n, double v) {
        return ((AbflussFormelLexer.CustomToken) n.getToken()).number.doubleValue() == v;
    }
}

// Neutrale Elemente entfernen: x+0, x-0, x*1, x/1
bottomup
    : ^('+' a=. b=NUMBER) { is($b, 0) }? -> $a
    | ^('-' a=. b=NUMBER) { is($b, 0) }? -> $a
    | ^('*' a=. b=NUMBER) { is($b, 1) }? -> $a
    | ^('/' a=. b=NUMBER) { is($b, 1) }? -> $a
    ;
