/*
 * Walks a tree of formula rules with ANTLR's TreeParser and turns it into strings by calling back
 * into a Generator. derivation is the entry point: it stores the Generator in a field and expects
 * a RULES node with one or more ':' children, each holding a condition and an expression. rule,
 * cond, expr and literal descend recursively and call the matching translate method only after
 * their children are done, so the Generator receives operands already translated, in post-order.
 * Recognition errors are reported and recovered inside each method, which then returns null.
 */
package raltanor;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;

public class Gen extends TreeParser {
    /**
     * Display names indexed by token type; entries 13 to 27 are the quoted single-character tokens
     * whose types appear as plain numbers in the switches below, so index 20 is ':' and 23 is '>'.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "BETWEEN", "FLOAT", "INT", "NUMBER", "Q", "RANGE", "RULES", "TRUE", "WS", "'('", "')'", "'*'", "'+'", "'-'", "'.'", "'/'", "':'", "';'", "'<'", "'>'", "'Q'", "'['", "']'", "'q'"
    };
    /**
     * Each constant's value equals the position of its name in tokenNames, so T__20 and type 20
     * both mean ':'.
     */
    public static final int EOF=-1;
    public static final int T__13=13;
    public static final int T__14=14;
    public static final int T__15=15;
    public static final int T__16=16;
    public static final int T__17=17;
    public static final int T__18=18;
    public static final int T__19=19;
    public static final int T__20=20;
    public static final int T__21=21;
    public static final int T__22=22;
    public static final int T__23=23;
    public static final int T__24=24;
    public static final int T__25=25;
    public static final int T__26=26;
    public static final int T__27=27;
    public static final int BETWEEN=4;
    public static final int FLOAT=5;
    public static final int INT=6;
    public static final int NUMBER=7;
    public static final int Q=8;
    public static final int RANGE=9;
    public static final int RULES=10;
    public static final int TRUE=11;
    public static final int WS=12;

    // delegates
    public TreeParser[] getDelegates() {
        // This parser delegates to no other tree parsers.
        return new TreeParser[] {};
    }


    public Gen(TreeNodeStream input) {
        // Starts with a fresh recognizer state, which holds the follow stack used by pushFollow.
        this(input, new RecognizerSharedState());
    }
    public Gen(TreeNodeStream input, RecognizerSharedState state) {
        super(input, state);

    }

    /**
     * The runtime uses these names when it formats error messages.
     */
    public String[] getTokenNames() { return Gen.tokenNames; }
    public String getGrammarFileName() { return "E:\\bamboo-home\\local-working-dir\\WFIS-WFIS112X-JOB1\\wfis\\src\\main\\antlr\\pegel\\Gen.g"; }


    /**
     * Set on each derivation call and read by every translate callback; calling rule, cond, expr
     * or literal directly before any derivation leaves it null.
     */
    Generator generator;

    // ^( RULES rule+ )
    public final List<String> derivation(Generator g) throws RecognitionException {
            this.generator = g;
            List<String> derived = null;

            String r = null;


            // Collects one translated string per ':' child, in tree order.
            List<String> rules = new ArrayList<String>();

        try {
            {
            // The root must be a RULES node; the DOWN and UP matches enter and leave its children.
            match(input,RULES,FOLLOW_RULES_in_derivation72); 

            match(input, Token.DOWN, null); 
            int cnt1=0;
            loop1:
            do {
                int alt1=2;
                // One token of lookahead decides the loop: another ':' node (type 20) means
                // another rule follows, anything else ends the list.
                int LA1_0 = input.LA(1);

                if ( (LA1_0==20) ) {
                    alt1=1;
                }


                switch (alt1) {
            	case 1 :
            	    {
            	    // pushFollow records what may follow the sub-rule for error recovery and
            	    // _fsp-- pops it after the call returns; every sub-rule call below is wrapped
            	    // the same way.
            	    pushFollow(FOLLOW_rule_in_derivation77);
            	    r=rule();

            	    state._fsp--;


            	     rules.add(r); 

            	    }
            	    break;

            	default :
            	    // Leaving needs at least one rule; a RULES node without ':' children raises
            	    // EarlyExitException, which the catch turns into a null result.
            	    if ( cnt1 >= 1 ) break loop1;
                        EarlyExitException eee =
                            new EarlyExitException(1, input);
                        throw eee;
                }
                cnt1++;
            } while (true);


            match(input, Token.UP, null); 

            }


             // Assigned only once the whole tree matched, so a recognition error returns null
             // rather than a partial list.
             derived = rules;

        }
        catch (RecognitionException re) {
            // The error is reported and the input resynchronised; it is not rethrown.
            reportError(re);
            recover(input,re);
        }
        return derived;
    }


    // $ANTLR start "rule"
    // ^( ':' c= cond e= expr )
    public final String rule() throws RecognitionException {
        // Matches one ':' node (type 20) whose first child is a condition and whose second child
        // is an expression.
        String rule = null;

        String c = null;

        String e = null;


        try {
            {
            match(input,20,FOLLOW_20_in_rule107); 

            match(input, Token.DOWN, null); 
            pushFollow(FOLLOW_cond_in_rule111);
            c=cond();

            state._fsp--;


            pushFollow(FOLLOW_expr_in_rule115);
            e=expr();

            state._fsp--;


            match(input, Token.UP, null); 


             // A null condition, which cond returns for TRUE, selects the unconditional form; ^(
             // ':' TRUE ^( '+' ^( Q 3 ) NUMBER ) ) yields
             // translateUnconditionalRule(translateAdd(translateQ(3), translateNumber(n))).
             rule = c == null ? generator.translateUnconditionalRule(e) : generator.translateConditionalRule(c, e); 

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return rule;
    }
    // $ANTLR end "rule"


    // $ANTLR start "cond"
    // TRUE | ^( '>' e= expr l= literal ) | ^( '<' e= expr l= literal ) | ^( BETWEEN e= expr ^( RANGE l= literal u= literal ) )
    public final String cond() throws RecognitionException {
        // Picks one of four condition shapes from the next token type alone: TRUE, '>' (23), '<'
        // (22) or BETWEEN; any other type throws NoViableAltException, which the catch handles,
        // and null is returned.
        String cond = null;

        String e = null;

        String l = null;

        String u = null;


        try {
            int alt2=4;
            switch ( input.LA(1) ) {
            case TRUE:
                {
                alt2=1;
                }
                break;
            case 23:
                {
                alt2=2;
                }
                break;
            case 22:
                {
                alt2=3;
                }
                break;
            case BETWEEN:
                {
                alt2=4;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 2, 0, input);

                throw nvae;
            }

            switch (alt2) {
                case 1 :
                    {
                    match(input,TRUE,FOLLOW_TRUE_in_cond139); 


                     // TRUE yields null rather than a string, and rule relies on that null to
                     // choose the unconditional translation.
                     cond = null; 

                    }
                    break;
                case 2 :
                    {
                    match(input,23,FOLLOW_23_in_cond152); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expr_in_cond156);
                    e=expr();

                    state._fsp--;


                    pushFollow(FOLLOW_literal_in_cond160);
                    l=literal();

                    state._fsp--;


                    match(input, Token.UP, null); 


                     // The expression is the left side and the literal the bound, so ^( '>' ^( Q 1
                     // ) NUMBER ) becomes translateGreaterCond(translateQ(1), translateNumber(n)).
                     cond = generator.translateGreaterCond(e, l); 

                    }
                    break;
                case 3 :
                    {
                    match(input,22,FOLLOW_22_in_cond174); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expr_in_cond178);
                    e=expr();

                    state._fsp--;


                    pushFollow(FOLLOW_literal_in_cond182);
                    l=literal();

                    state._fsp--;


                    match(input, Token.UP, null); 


                     cond = generator.translateLowerCond(e, l); 

                    }
                    break;
                case 4 :
                    {
                    match(input,BETWEEN,FOLLOW_BETWEEN_in_cond201); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expr_in_cond205);
                    e=expr();

                    state._fsp--;


                    // BETWEEN nests a RANGE node holding the lower and then the upper literal, so
                    // the two UP matches close RANGE and then BETWEEN.
                    match(input,RANGE,FOLLOW_RANGE_in_cond212); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_literal_in_cond216);
                    l=literal();

                    state._fsp--;


                    pushFollow(FOLLOW_literal_in_cond220);
                    u=literal();

                    state._fsp--;


                    match(input, Token.UP, null); 

                    match(input, Token.UP, null); 


                     // The first literal is passed as the lower bound and the second as the upper;
                     // their order is not checked here.
                     cond = generator.translateBetweenCond(e, l, u); 

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return cond;
    }
    // $ANTLR end "cond"


    // $ANTLR start "expr"
    // ^( '+' a= expr b= expr ) | ^( '-' a= expr b= expr ) | ^( '*' a= expr b= expr ) | ^( '/' a= expr b= expr ) | l= literal | ^( Q INT )
    public final String expr() throws RecognitionException {
        // Dispatches on the next token type: 16 '+', 17 '-', 15 '*' and 19 '/' are binary nodes
        // whose two children are translated recursively, left first; NUMBER is a bare literal and
        // Q a node holding one INT. Nesting depth is unbounded, and so is the recursion.
        String expr = null;

        CommonTree INT1=null;
        String a = null;

        String b = null;

        String l = null;


        try {
            int alt3=6;
            switch ( input.LA(1) ) {
            case 16:
                {
                alt3=1;
                }
                break;
            case 17:
                {
                alt3=2;
                }
                break;
            case 15:
                {
                alt3=3;
                }
                break;
            case 19:
                {
                alt3=4;
                }
                break;
            case NUMBER:
                {
                alt3=5;
                }
                break;
            case Q:
                {
                alt3=6;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 3, 0, input);

                throw nvae;
            }

            switch (alt3) {
                case 1 :
                    {
                    match(input,16,FOLLOW_16_in_expr250); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expr_in_expr254);
                    a=expr();

                    state._fsp--;


                    pushFollow(FOLLOW_expr_in_expr258);
                    b=expr();

                    state._fsp--;


                    match(input, Token.UP, null); 


                     expr = generator.translateAdd(a, b); 

                    }
                    break;
                case 2 :
                    {
                    match(input,17,FOLLOW_17_in_expr272); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expr_in_expr276);
                    a=expr();

                    state._fsp--;


                    pushFollow(FOLLOW_expr_in_expr280);
                    b=expr();

                    state._fsp--;


                    match(input, Token.UP, null); 


                     // a is the left child and b the right, so for ^( '-' x y ) the Generator
                     // receives x first; the same holds for '/'.
                     expr = generator.translateSub(a, b); 

                    }
                    break;
                case 3 :
                    {
                    match(input,15,FOLLOW_15_in_expr294); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expr_in_expr298);
                    a=expr();

                    state._fsp--;


                    pushFollow(FOLLOW_expr_in_expr302);
                    b=expr();

                    state._fsp--;


                    match(input, Token.UP, null); 


                     expr = generator.translateMul(a, b); 

                    }
                    break;
                case 4 :
                    {
                    match(input,19,FOLLOW_19_in_expr316); 

                    match(input, Token.DOWN, null); 
                    pushFollow(FOLLOW_expr_in_expr320);
                    a=expr();

                    state._fsp--;


                    pushFollow(FOLLOW_expr_in_expr324);
                    b=expr();

                    state._fsp--;


                    match(input, Token.UP, null); 


                     expr = generator.translateDiv(a, b); 

                    }
                    break;
                case 5 :
                    {
                    pushFollow(FOLLOW_literal_in_expr339);
                    l=literal();

                    state._fsp--;


                     // A bare literal passes through unchanged, without a further Generator call.
                     expr = l; 

                    }
                    break;
                case 6 :
                    {
                    match(input,Q,FOLLOW_Q_in_expr354); 

                    match(input, Token.DOWN, null); 
                    // match returns the matched INT node, whose text is the number inside the Q
                    // node.
                    INT1=(CommonTree)match(input,INT,FOLLOW_INT_in_expr356); 

                    match(input, Token.UP, null); 


                     // The INT text is parsed as an int, so ^( Q 12 ) calls translateQ(12); text
                     // beyond int range makes Integer.valueOf throw NumberFormatException, which
                     // is not a RecognitionException and leaves the method.
                     expr = generator.translateQ(INT1 != null ? Integer.valueOf(INT1.getText()) : 0); 

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return expr;
    }
    // $ANTLR end "expr"


    // $ANTLR start "literal"
    // NUMBER
    public final String literal() throws RecognitionException {
        // Matches one NUMBER node and hands the value stored on its token, not the token text, to
        // translateNumber.
        String literal = null;

        CommonTree NUMBER2=null;

        try {
            {
            NUMBER2=(CommonTree)match(input,NUMBER,FOLLOW_NUMBER_in_literal384); 


             // The token must be an AbflussFormelLexer.CustomToken; any other token class makes
             // this cast throw ClassCastException.
             literal = generator.translateNumber(((AbflussFormelLexer.CustomToken) NUMBER2.getToken()).number); 

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return literal;
    }
    // $ANTLR end "literal"


    public static final BitSet FOLLOW_RULES_in_derivation72 = new BitSet(new long[]{0x0000000000000004L});
    /**
     * Like the one above, each FOLLOW_ constant is the follow set for the element and position in
     * its name; match and pushFollow consult them only when recovering from an error.
     */
    public static final BitSet FOLLOW_rule_in_derivation77 = new BitSet(new long[]{0x0000000000100008L});
    public static final BitSet FOLLOW_20_in_rule107 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_cond_in_rule111 = new BitSet(new long[]{0x00000000000B8180L});
    public static final BitSet FOLLOW_expr_in_rule115 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_TRUE_in_cond139 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_23_in_cond152 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_expr_in_cond156 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_literal_in_cond160 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_22_in_cond174 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_expr_in_cond178 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_literal_in_cond182 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_BETWEEN_in_cond201 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_expr_in_cond205 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_RANGE_in_cond212 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_literal_in_cond216 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_literal_in_cond220 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_16_in_expr250 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_expr_in_expr254 = new BitSet(new long[]{0x00000000000B8180L});
    public static final BitSet FOLLOW_expr_in_expr258 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_17_in_expr272 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_expr_in_expr276 = new BitSet(new long[]{0x00000000000B8180L});
    public static final BitSet FOLLOW_expr_in_expr280 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_15_in_expr294 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_expr_in_expr298 = new BitSet(new long[]{0x00000000000B8180L});
    public static final BitSet FOLLOW_expr_in_expr302 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_19_in_expr316 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_expr_in_expr320 = new BitSet(new long[]{0x00000000000B8180L});
    public static final BitSet FOLLOW_expr_in_expr324 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_literal_in_expr339 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_Q_in_expr354 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_INT_in_expr356 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_NUMBER_in_literal384 = new BitSet(new long[]{0x0000000000000002L});

}
