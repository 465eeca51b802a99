/*
 * Callback interface through which Gen turns each tree node into a string: one method per rule,
 * condition, arithmetic operator, Q reference and number literal, each receiving its children's
 * already translated strings.
 */
package raltanor;

public interface Generator
{
   public String translateUnconditionalRule(String expr);

   public String translateConditionalRule(String cond, String expr);

   public String translateGreaterCond(String expr, String literal);

   public String translateLowerCond(String expr, String literal);

   public String translateBetweenCond(String expr, String lower, String upper);

   public String translateAdd(String a, String b);

   public String translateSub(String a, String b);

   public String translateMul(String a, String b);

   public String translateDiv(String a, String b);

   public String translateQ(Integer raltanor);

   public String translateNumber(Number number);
}
