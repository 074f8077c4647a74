/*
 * Tests ReflectUtilEval, which parses an expression string and evaluates it against positional
 * arguments ($0, $1, ...) and a GameSpace, where [id] finds objects. The outcome is either a
 * result or an error message that starts "Syntax error:" or "Eval error:". The helpers run one
 * evaluation each: result requires that no error occurred, error requires that no result exists,
 * and syntax only parses.
 */
package jalsarex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalsarex.model.GameSpace;
import jalsarex.model.chars.Person;

import org.junit.jupiter.api.Test;

/**
 * Tests of the expression evaluator.
 */
class ReflectUtilEvalTest {
   private final GameSpace space = new GameSpace();

   private ReflectUtilEval eval(String expr, Object... args) {
      // Every evaluation here shares the same space, so objects added to it, such as ann, can be
      // found by id.
      ReflectUtilEval eval = new ReflectUtilEval(expr, ReflectUtil.errThrowC);
      eval.eval(args, space);
      return eval;
   } // eval

   private Object result(String expr, Object... args) {
      ReflectUtilEval eval = eval(expr, args);
      assertNull(eval.getError(), expr);
      return eval.getResult();
   } // result

   private String error(String expr, Object... args) {
      ReflectUtilEval eval = eval(expr, args);
      assertFalse(eval.hasResult(), expr);
      return eval.getError();
   } // error

   private boolean syntax(String expr) {
      // Passes null as the second argument and calls syntaxCheck, which parses without evaluating.
      return new ReflectUtilEval(expr, null).syntaxCheck();
   } // syntax

   @Test
   void evaluatesExpressionsOnGameObjects() {
      Person ann = new Person();
      ann.setSpace(space);
      ann.setId("ann");
      ann.setName("Ann");
      // Multiplication binds tighter than addition: 2 * 3 = 6, plus 1 gives 7.
      assertEquals(7, result("1 + 2 * 3"));
      assertEquals("n=4", result("'n=' + 4"));
      assertEquals(true, result("$0.name == 'Ann' && $0.level >= 1", ann));
      // [ann] finds Person ann in the space by id; the added 2000 experience puts her at level 3.
      assertEquals(true, result("[ann].addExp(2000)"));
      assertEquals(3, result("$0.level", ann));
      assertEquals(0, result("new java.util.ArrayList().size()"));
      // The syntax check accepts [orc] even though no such object exists, because it does not
      // evaluate.
      assertTrue(syntax("[orc].level * 2 > 3"));
   } // evaluatesExpressionsOnGameObjects

   @Test
   void operatorsTakeTheirWhitespaceAndPrecedence() {
      // Same-precedence operators run left to right, giving 7 % 4 = 3, then 3 * 2 = 6. In the next
      // case integer division gives 7 / 4 = 1, then 1 * 2 = 2.
      assertEquals(6, result("7 % 4 * 2"));
      assertEquals(2, result("7 / 4 * 2"));
      assertEquals(5, result("10 - 3 - 2"));
      // The remainder takes the sign of the dividend, as in Java: -7 % 2 is -1.
      assertEquals(-1, result("-7 % 2"));
      assertEquals(true, result("true || false && false"));
      assertEquals(false, result("!true"));
      assertEquals(true, result("3 <= 3 && 'abc' < 'abd' && 2 != 3"));
      // A number and a string of the same digits compare equal.
      assertEquals(true, result("5 == '5'"));
   } // operatorsTakeTheirWhitespaceAndPrecedence

   @Test
   void shortCircuitSkipsTheRightOperand() {
      // The right operands refer to $9 with no args at all, so these results show that they were
      // never evaluated.
      assertEquals(false, result("false && $9.check()"));
      assertEquals(true, result("true || x.y()"));
      assertEquals(0, result("0 * $9.count()"));
      assertEquals(false, result("true && false"));
      // false || must evaluate its right side, so the missing argument turns into an error.
      assertTrue(error("false || $9.check()").startsWith("Eval error: Arg reference beyond end"));
   } // shortCircuitSkipsTheRightOperand

   @Test
   void variablesLiveInTheirBlock() {
      // A block's value is that of its last expression: 2 * 3 = 6.
      assertEquals(6, result("{var total = 2; total * 3}"));
      assertEquals(5, result("{var a = 2; {var b = a + 3; b}}"));
      // After the inner block closes, b is no longer a variable, and the bare word evaluates to
      // the string "b".
      assertEquals("b", result("{var a = 1; {var b = 2;}; b}"));
      assertTrue(error("{var a = 1; var a = 2}").contains("Variable a is already defined"));
      assertTrue(error("{var new = 1}").contains("Keyword new cannot be used as a variable name"));
      assertTrue(error("{var a = 1").contains("Statement block not terminated with '}'"));
   } // variablesLiveInTheirBlock

   @Test
   void stringLiteralsHonourEscapesAndQuotes() {
      // In Java source "\\'" becomes backslash-quote, so the evaluator sees an escaped quote
      // inside single quotes.
      assertEquals("a'b", result("'a\\'b'"));
      assertEquals("a\\b", result("'a\\\\b'"));
      assertEquals("say \"hi\"", result("'say \"hi\"'"));
      // Double quotes also delimit strings, so a single quote inside needs no escape.
      assertEquals("it's", result("\"it's\""));
      assertEquals(3, result("'ab'.concat('c').length()"));
      assertTrue(error("'open").contains("String literal not terminated"));
   } // stringLiteralsHonourEscapesAndQuotes

   @Test
   void argumentListsNeedCommasAndAClose() {
      // One trailing comma before the close is accepted.
      assertEquals("ab", result("'a'.concat('b',)"));
      assertTrue(error("'a'.concat('b',,'c')").contains("Arg must preceed ','"));
      assertTrue(error("'a'.concat('b' 'c')").contains("must be separated by ','"));
      assertTrue(error("'a'.concat('b'").contains("Unfinished arg list"));
      assertTrue(error("has(1)").startsWith("Syntax error:"));
   } // argumentListsNeedCommasAndAClose

   @Test
   void evaluationFaultsAreNamed() {
      // The message quotes the failing operator with its operand and the whole expression.
      assertEquals("Eval error: Division by zero at \"/ 0\" in \"10 / 0\".", error("10 / 0"));
      assertTrue(error("10 % 0").startsWith("Eval error: Division by zero"));
      // Two args allow only $0 and $1.
      assertTrue(error("$2", 1, 2).contains("Arg reference beyond end of args[2] array"));
      assertTrue(error("$0.nosuch()", "x").startsWith("Eval error: Method nosuch does not exist"));
      // A property name is looked up both as a method and as its getter form.
      assertTrue(error("$0.zork", "x").contains("has no method zork or getZork"));
      assertTrue(error("$0.substring('x')", "abc").contains("cannot convert value \"x\" to a int"));
      assertTrue(error("new no.Such()").contains("Class no.Such does not exist"));
      // Two arguments match no ArrayList constructor, so creating the object fails.
      assertTrue(error("new java.util.ArrayList(1, 2)").contains("could not be created because"));
      assertEquals(
            "Syntax error: End of expression reached while looking for a term at end of \"1 +\".",
            error("1 +"));
      assertTrue(error("1 + 2)").contains("Trailing characters at the end."));
   } // evaluationFaultsAreNamed

   @Test
   void syntaxCheckParsesWithoutEvaluating() {
      // An unclosed parenthesis fails the parse, while the longer mixed expression below parses
      // without being run.
      assertFalse(syntax("(1 + 2"));
      assertTrue(syntax("$5.foo(1, 'a') && [x].y || {var v = 1; v % 2}"));
      assertFalse(syntax("a == = b"));
   } // syntaxCheckParsesWithoutEvaluating
} // class ReflectUtilEvalTest
