grammar AbflussFormel;

options {
    output = AST;
    ASTLabelType = CommonTree;
}

tokens {
    BETWEEN; FLOAT; NUMBER; Q; RANGE; RULES; TRUE;
}

@header {
package raltanor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
}

@lexer::header {
package raltanor;

import java.util.ArrayList;
import java.util.List;
}

@lexer::members {
    /** Token mit dem Zahlenwert einer Zahl. */
    public static class CustomToken extends CommonToken {
        private static final long serialVersionUID = 1L;

        public Number number;

        public CustomToken(Token token, int type, Number number) {
            super(token);
            setType(type);
            this.number = number;
        }
    }

    private final List<String> errorsEncountered = new ArrayList<>();

    @Override
    public void emitErrorMessage(String msg) {
        errorsEncountered.add(msg);
    }

    public boolean errorsEncountered() {
        return !errorsEncountered.isEmpty();
    }

    public List<String> getErrorsEncountered() {
        return errorsEncountered;
    }
}

@members {
    private Set<Long> qs;

    private final List<String> errorsEncountered = new ArrayList<>();

    public AbflussFormelParser(TokenStream input, Set<Long> qs) {
        this(input);
        this.qs = qs;
    }

    @Override
    public void emitErrorMessage(String msg) {
        errorsEncountered.add(msg);
    }

    public boolean errorsEncountered() {
        return !errorsEncountered.isEmpty();
    }

    public List<String> getErrorsEncountered() {
        return errorsEncountered;
    }

    /** Ein in der Fehlerbehandlung erfundenes INT liest sich als 0: der Fehler ist schon gemeldet. */
    @Override
    protected Object getMissingSymbol(IntStream input, RecognitionException e, int expectedTokenType, BitSet follow) {
        CommonToken t = (CommonToken) super.getMissingSymbol(input, e, expectedTokenType, follow);
        if (expectedTokenType == INT) {
            t.setText("0");
        }
        return t;
    }

    private CommonTree number(Token i, Token f) {
        Number n = f == null ? (Number) Long.valueOf(i.getText()) : (Number) Double.valueOf(i.getText() + '.' + f.getText());
        return new CommonTree(new AbflussFormelLexer.CustomToken(i, NUMBER, n));
    }
}

derivation : rule (';' rule)* ';'? EOF -> ^(RULES rule+) ;

rule : cond ':' expr -> ^(':' cond expr)
     | ':' expr -> ^(':' TRUE expr)
     ;

cond : e=expr ( '<' n=number -> ^('<' $e $n)
              | '>' n=number -> ^('>' $e $n)
              | lo=number '-' hi=number -> ^(BETWEEN $e ^(RANGE $lo $hi))
              ) ;

expr : term (('+'^ | '-'^) term)* ;

term : atom (('*'^ | '/'^) atom)* ;

atom : number
     | ('Q' | 'q') '[' INT ']' { if (qs != null) qs.add(Long.valueOf($INT.text)); } -> ^(Q INT)
     | '('! expr ')'!
     ;

number : i=INT ('.' f=INT)? -> { number($i, $f) } ;

INT : '0'..'9'+ ;

WS : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;
