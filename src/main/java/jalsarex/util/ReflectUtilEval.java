/*
 * Evaluates a small expression and statement language by recursive descent, computing values in
 * the same single pass that parses the text. eval and syntaxCheck reset a character cursor
 * (exprIdxM, icM, charEnM) and then descend through the or, and, equality, relational, additive,
 * multiplicative and unary levels down to terms. A term may be a literal, a variable, a braced
 * statement block, a built-in function, a new-expression, or a reflective path rooted at the game
 * space, a numbered argument or a game ID. Every level moves the shared cursor with next, rewinds
 * it with backTo to report or retry, and writes its value or fault into a Result passed down the
 * chain. A Result whose eval flag is off parses the same grammar without invoking methods or
 * looking anything up, which is how syntaxCheck and short-circuited operands work. Braced blocks
 * push a child ReflectUtilScope for declared variables, and reset starts each run with a new root
 * scope.
 */
package jalsarex.util;

import jalsarex.Debug;
import jalsarex.model.GameBase;
import jalsarex.model.GameSpace;
import jalsarex.model.chars.Actor;
import jalsarex.model.chars.Person;
import jalsarex.model.items.Container;
import jalsarex.model.items.Item;
import jalsarex.model.loc.Area;
import jalsarex.model.loc.Location;
import jalsarex.model.species.SpeciesList;
import jalsarex.model.species.SpeciesRef;
import jalsarex.text.util.Text;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Evaluator for reflective language expressions and statement blocks.
 */
public class ReflectUtilEval {
   /** Expression to evaluate. */
   private String exprM;

   /** Utility used to find and invoke methods. */
   private final ReflectUtil utilM;

   /** Current index into expression. */
   protected int exprIdxM;

   /** Current character index, -1 for done. */
   protected int icM;

   /** Character enum classification. */
   protected CharEn charEnM;

   /** Game Space for handling ID resolution and other operations. */
   protected GameSpace spaceM;

   /**
    * Args expressed with $<i>n</i> notation. Note this may be null.
    */
   private Object[] argsM;

   /** Current scope. */
   private ReflectUtilScope curScopeM;

   /**
    * Whether to allow the short form for setters meaning whether a '/' prefix
    * implies a "set" prefix for a setter method; the default is false.
    */
   private boolean shortSetM;

   /** Current work Result. */
   private Result workM;

   /** Result is available after a successful eval. */
   private boolean hasResultM;

   /** Result from most recent successful eval. */
   private Object resultM;

   /** Error message or null for none. */
   protected String errorM;

   /**
    * Initializes an evaluator.
    * 
    * @param expr   existing expression
    * @param util   utility object
    */
   public ReflectUtilEval(String expr, ReflectUtil util) {
      // trim throws on a null expr, so exprM can only be null after setExpr(null), which stores
      // its argument untrimmed.
      exprM = expr.trim();
      utilM = util;
   } // ReflectUtilEval

   /**
    * Evaluates the expression including the statements it might include.
    * 
    * @return whether a result is available
    */
   public boolean eval(Object[] args, GameSpace space) {
      if (Debug.isOnFor(this)) {
         if (args == null)
            Debug.debug(this, "eval(null, space) \"" + exprM + '"');
         else
            Debug.debug(this, "eval(args[" + args.length + "], space) \"" + exprM + '"');
      }

      // These early returns happen before args, space and the cursor are touched, so nothing from
      // this call is stored.
      if (exprM == null) {
         errorM = "Expr is null";
         return false;
      }
      if (exprM.isEmpty()) {
         errorM = "Expr is empty";
         return false;
      }
      // Stored before parsing because parseReflRoot reads argsM for '$n' roots and hands spaceM to
      // '/' roots and to utilM.lookupId for '[id]' roots.
      argsM = args;
      spaceM = space;

      // reset must come first: it rewinds the cursor to the first character, clears the previous
      // error and result, and starts a fresh root scope so variables declared by an earlier run
      // are gone.
      reset();
      // Kept in workM rather than a local so getResultBoolean can reread the final value later.
      workM = new Result();
      parseExpr(workM);
      // Parsing stops at the first character no level accepts; anything left over, such as the ')'
      // in "1 + 2)", becomes a syntax error here even though the value was already computed.
      if (!workM.isFault() && charEnM != CharEn.DONE) {
         workM.badSyntax("Trailing characters at the end.");
      }

      // setError formats the fault together with the unparsed remainder and nulls resultM;
      // setResult stores the value and is the only step that makes hasResult true.
      if (workM.isFault())
         setError(workM);
      else
         setResult(workM.objM);

      return hasResult();
   } // eval

   /**
    * Checks the syntax without evaluating. When there is an error message, use
    * {@link #getError()} to display it.
    * 
    * @return success
    */
   public boolean syntaxCheck() {
      if (Debug.isOnFor(this))
         Debug.debug(this, "syntaxCheck() \"" + exprM + '"');
      if (exprM == null) {
         errorM = "Expr is null";
         return false;
      }
      if (exprM.isEmpty()) {
         errorM = "Expr is empty";
         return false;
      }

      // Same parse as eval, but the Result has eval off, so no method is invoked, no game ID
      // looked up and no argument read; args and space are not needed. reset also clears
      // hasResultM, so a syntax check discards any earlier result.
      reset();
      Result result = new Result(false);
      parseExpr(result);
      if (!result.isFault() && charEnM != CharEn.DONE)
         result.badSyntax("Trailing characters at the end.");

      if (result.isFault())
         setError(result);

      // Success is read from errorM because setError is the only step here that can set it after
      // reset cleared it.
      return errorM == null;
   } // syntaxCheck

   public String getError() {
      return errorM;
   }

   /**
    * Returns the result of the evaluation.
    * 
    * @return result or null
    */
   public Object getResult() {
      // After reset and before a successful eval this holds Boolean false; after a failed eval
      // setError has made it null.
      return resultM;
   } // getResult

   /**
    * Returns the Boolean result of the previous evaluation or false if an error
    * occurred.
    */
   public boolean getResultBoolean() {
      boolean status = false;

      // Reads workM rather than resultM and goes through ReflectUtil.convertBoolean, so a
      // non-Boolean result is converted instead of failing.
      if (hasResult())
         status = workM.getBoolean();
      return status;
   } // getResultBoolean

   /**
    * @return work result, exposing details of the result of parsing and
    *         evaluation.
    */
   protected Result getWork() {
      return workM;
   } // getWork

   /**
    * Returns whether there is a current result.
    * 
    * @return result or not
    */
   public boolean hasResult() {
      return hasResultM;
   } // hasResult

   /**
    * Sets the args input to {@link #eval(Object[], GameSpace)}. Note that this can
    * be null.
    */
   protected void setArgs(Object[] args) {
      argsM = args;
   } // setArgs

   /**
    * Sets the expression input to {@link #eval(Object[], GameSpace)}.
    */
   protected void setExpr(String expr) {
      // Unlike the constructor, the expression is stored without trimming.
      exprM = expr;
   } // setExpr

   /**
    * Sets whether to allow the short form for setters meaning whether a '/' prefix
    * implies a "set" prefix for a setter method.
    * 
    * @param value true to allow, i.e. "/name=sue" becomes "/setName=sue" if a
    *              setter method called "setName" exists.
    */
   public void setShortSet(boolean value) {
      // Used by findMethod, which then also accepts "set" plus the capitalised name, and by
      // parseReflExpr and parseReflPath, which let '/' be followed directly by a name, so
      // "/name('sue')" can reach setName on the game space.
      shortSetM = value;
   } // setShortSet

   /**
    * Sets the work result.
    */
   protected void setWork(Result result) {
      workM = result;
   } // setWork

   /**
    * Parses the add or subtract expression.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseAddExpr(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseAddExpr(result) from " + remains());
      // The left operand is parsed first and each '+' or '-' folds one more multiplicative term
      // into result, so the operators associate to the left: "10 - 3 - 2" gives (10 - 3) - 2 = 5.
      if (!parseMultExpr(result))
         return false;

      skipWhiteSpace();
      boolean eval = result.isEval();
      Result term = null;
      for (boolean done = false; !done;)
         switch (charEnM) {
         case PLUS: // + locationExpr
            next();
            // term carries only the eval flag, so its allowNull setting is back to the default of
            // true.
            term = new Result(eval);
            if (!parseMultExpr(term)) {
               result.bubbleError(term);
               return false;
            }
            // '+' concatenates when the left value is a String, appending the right term's string
            // form, so 'n=' + 4 gives a string ending in the text of 4; any other left value makes
            // both sides go through getInt and adds integers.
            if (eval)
               if (result.objM instanceof String)
                  result.setStr(result.getStr() + term.getStr());
               else
                  result.setInt(result.getInt() + term.getInt());

            skipWhiteSpace();
            break;
         case MINUS: // - locationExpr
            next();
            term = new Result(eval);
            if (!parseMultExpr(term)) {
               result.bubbleError(term);
               return false;
            }
            // '-' is always integer subtraction, whatever the type of the left value.
            if (eval) {
               result.setInt(result.getInt() - term.getInt());
            }

            skipWhiteSpace();
            break;
         default:
            done = true;
         }
      return true;
   } // parseAddExpr

   /**
    * Parses the and expression.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseAndExpr(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseAndExpr(result) from " + remains());
      if (!parseEqExpr(result))
         return false;

      skipWhiteSpace();
      boolean eval = result.isEval();
      Result term = null;
      for (boolean done = false; !done;)
         switch (charEnM) {
         case AND: { // expr &&...
            // The left value is normalised to a Boolean before the operator is consumed, so the
            // value is a Boolean even when the right side is never evaluated.
            result.setBoolean(result.getBoolean());
            next();
            if (charEnM == CharEn.AND)
               next(); // skip the second & of &&
            // Short circuit: once the left side is false, eval turns off and the right operand is
            // only parsed for syntax, so "false && $9.check()" neither reads $9 nor calls check.
            // eval stays off for every later '&&' in the same chain.
            eval &= result.getBoolean();
            term = new Result(eval);
            if (!parseEqExpr(term)) {
               result.bubbleError(term);
               return false;
            }
            // When skipped, result keeps the false value set above.
            if (eval)
               result.setBoolean(result.getBoolean() && term.getBoolean());

            skipWhiteSpace();
            break;
         }
         default:
            done = true;
         }
      return true;
   } // parseAndExpr

   /**
    * Parses and evaluates an argument to a function or a method.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseArg(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseArg(result) from " + remains());
      // Each argument is a full or-level expression rather than a statement, though braces still
      // work because parseTerm accepts a block.
      if (!parseExpr(result)) {
         return false;
      }
      return true;
   } // parseArg

   /**
    * Parses an arg list. The arg list will not be evaluated if the eval flag on
    * the method result is false.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseArgList(Result result) {
      final boolean debug = Debug.isOnFor(this);

      if (debug)
         Debug.debugAlways(this, "parseArgList(result) from " + remains());

      // mark sits on the '(' so an unfinished list is reported from the opening bracket.
      int mark = exprIdxM;
      if (charEnM != CharEn.OPEN) {
         result.badSyntax("Arg list must begin with a '('");
         return false;
      }
      next();
      List<Object> args = new ArrayList<Object>();
      boolean done = false;
      boolean argFound = false;
      // One Result is reused for every argument and its value is copied into args straight after
      // each parse. It inherits eval and allowNull from result, so in syntax mode the list holds
      // values that were never computed.
      Result arg = new Result(result);

      // argFound enforces alternation of arguments and commas: "(1,,2)" fails at the second ',',
      // "(1 2)" fails at 2 as unseparated, and "(1,)" is accepted because ')' is tested before
      // argFound.
      while (!done)
         switch (charEnM) {
         case CLOSE:
            done = true;
            next();
            break;
         case COMMA:
            if (!argFound) {
               result.badSyntax("Arg must preceed ',' in arg-list");
               return false;
            }
            argFound = false;
            next();
            break;
         case DONE:
            backTo(mark);
            result.badSyntax("Unfinished arg list, ')' is needed");
            return false;
         case OTHER:
            result.badSyntax("Unexpected character '" + (char) icM
                  + "' in arg-list");
            return false;
         case WSPACE:
            next();
            break;
         default: // parse arg
            if (argFound) {
               result.badSyntax("Args in arg-list must be separated"
                     + " by ',' and ended with ')'");
               return false;
            }
            if (!parseArg(arg)) {
               result.bubbleError(arg);
               return false;
            }
            if (debug)
               Debug.debugAlways(this, "parseArgList: adding " + arg.getObj());
            args.add(arg.getObj());
            argFound = true;
         } // switch

      if (Debug.isOnFor(this))
         Debug.debug(this, "parseArgList: " + Text.listNouns(args));
      // Callers read the list from argListM; "()" gives an empty list.
      result.argListM = args;
      return true;
   } // parseArgList

   /**
    * Parses a parenthesised expression.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseBktExpr(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseBktExpr(result) from " + remains());
      // Only an or-expression may sit inside parentheses, and the ')' must be the next character
      // once the inner levels have consumed their trailing whitespace.
      skipWhiteSpace();
      int mark = exprIdxM;
      if (charEnM != CharEn.OPEN) {
         result.badSyntax("Expected '(' at the start of bracket-expression.");
         return false;
      }
      next();
      if (!parseOrExpr(result))
         return false;
      // At end of input the cursor is rewound to '(' so the message shows the whole unclosed
      // group; any other stray character is reported where the cursor stopped.
      if (charEnM == CharEn.DONE) {
         backTo(mark);
         result.badSyntax("Missing ')' at the end of bracket-expression.");
         return false;
      }
      if (charEnM != CharEn.CLOSE) {
         result.badSyntax("Missing ')' at the end of bracket-expression.");
         return false;
      }
      next();

      return true;
   } // parseBktExpr

   /**
    * Parses a braced block of statements.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseBlock(Result result) {
      final boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debugAlways(this, "parseBlock(result) from " + remains());

      if (charEnM != CharEn.CLOP) {
         result.badSyntax("Block of statements must start with '{'");
         return false;
      }

      next();
      // Each block pushes a child scope whose parent is restored at the closing '}', so a var
      // declared inside is not visible after the block; mark records where the block's content
      // starts for the unterminated-block message.
      curScopeM = new ReflectUtilScope(curScopeM, "block");
      int mark = exprIdxM;

      for (boolean done = false; !done;) {
         skipWhiteSpace();
         if (debug)
            Debug.debugAlways(this, "parseBlock: " + charEnM);
         // Every statement writes into the same result, so the block's value is whatever its last
         // statement left: "{var total = 2; total * 3}" gives 6. Extra ';' are skipped and "{}"
         // leaves result unchanged.
         switch (charEnM) {
         case CLCL: // } end of block
            next();
            done = true;
            break;
         case DONE: // ran out of string
            backTo(mark);
            result.badSyntax("Statement block not terminated with '}'");
            return false;
         case SEMI: // ;
            next();
            break;
         default: // parse statement
            if (!parseStatement(result))
               return false;
            // Some steps, such as parseFn catching a RuntimeException, record a bad eval yet
            // return true; this check stops the block on such faults as well.
            if (result.isBadEval())
               return false;
            break;
         } // switch
      } // for done
      curScopeM = curScopeM.getParent();

      return true;
   } // parseBlock

   /**
    * Parses the equality expression.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseEqExpr(Result result) {
      final boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debug(this, "parseEqExpr(result) from " + remains());
      if (!parseRelExpr(result))
         return false;

      skipWhiteSpace();
      boolean eval = result.isEval();

      Result term = null;
      // mark is taken before the operator so a lone '=' or a '!' not followed by '=' is reported
      // from the operator.
      int mark = exprIdxM;
      switch (charEnM) {
      // Only one equality operator is handled, so in "a == b == c" the second "==" is left for the
      // callers and ends up as trailing characters at top level. Comparison uses Result.equals,
      // which converts the right value to the class of the left one.
      case EQUAL: // ==
         next();
         if (charEnM != CharEn.EQUAL) {
            backTo(mark);
            result.badSyntax("Expected == for comparison");
            return false;
         }
         next(); // skip ==
         term = new Result(eval);
         if (!parseRelExpr(term)) {
            result.bubbleError(term);
            return false;
         }
         if (eval) {
            if (debug)
               Debug.debug(this, "parseEqExpr: " + result + " == " + term);
            result.setBoolean(result.equals(term));
            if (debug)
               Debug.debug(this, "parseEqExpr: " + result);
         }

         skipWhiteSpace();
         break;
      // parseUnary consumes a leading '!', so reaching this case means a '!' after a complete
      // operand, which must be followed by '='.
      case NOT: // !=
         next();
         if (charEnM != CharEn.EQUAL) {
            backTo(mark);
            result.badSyntax("Expected !=");
            return false;
         }
         next(); // skip =
         term = new Result(eval);
         if (!parseRelExpr(term)) {
            result.bubbleError(term);
            return false;
         }
         if (eval) {
            if (debug)
               Debug.debug(this, "parseEqExpr: " + result + " != " + term);
            result.setBoolean(!result.equals(term));
            if (debug)
               Debug.debug(this, "parseEqExpr: " + result);
         }

         skipWhiteSpace();
         break;
      } // switch
      return true;
   } // parseEqExpr

   /**
    * Parses an expression, starting from the or expression.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   protected boolean parseExpr(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseExpr(result) from " + remains());
      // The chain starts at '||', the lowest precedence, so "a || b && c" groups as a || (b && c).
      if (!parseOrExpr(result))
         return false;
      return true;
   } // parseExpr

   /**
    * Parses a function call.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseFn(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseFn(result) from " + remains());
      skipWhiteSpace();
      // mark lets errors point back at the function name. parseFnName accepts only alphas and
      // digits up to '(', so any other character after the name, whitespace included, fails, and
      // parseTerm then retries the word as an identifier.
      int mark = exprIdxM;
      if (!parseFnName(result))
         return false;
      // args copies eval and allowNull from result, so the arguments of a function that is not
      // being evaluated are parsed but not computed.
      Result args = new Result(result);
      if (!parseArgList(args)) {
         result.bubbleError(args);
         return false;
      }
      String fn = result.strM;
      List<Object> params = args.argListM;
      int paramCount = params.size();
      // Name and argument count are checked before any evaluation, so these checks also apply
      // under syntaxCheck. An unknown name is a syntax error, which parseTerm treats as "not a
      // function".
      switch (fn) {
      case "in":
      case "has":
      case "species":
         if (paramCount != 2) {
            backTo(mark);
            result.badSyntax("Two parameters required for function " + fn);
            return false;
         }
         break;
      case "isDead":
         if (paramCount != 1) {
            backTo(mark);
            result.badSyntax("One parameter required for function " + fn);
            return false;
         }
         break;
      default:
         backTo(mark);
         result.badSyntax("Unknown function " + fn);
         return false;
      }

      if (result.isEval()) {
         if (Debug.isOnFor(this))
            Debug.debug(this, "parseFn: " + fn + '(' + Text.listNouns(params) + ')');
         // A RuntimeException thrown by the game objects becomes a bad-eval fault on result. The
         // method then still returns true, so callers detect it through the fault fields, as eval
         // does with isFault.
         try {
            switch (fn) {
            case "in":
               return evalFnIn(params, result);
            case "isDead":
               return evalFnIsDead(params, result);
            case "has":
               return evalFnHas(params, result);
            case "species":
               return evalFnSpecies(params, result);
            default:
               break;
            }
         } catch (RuntimeException rte) {
            result.badEval("Caught " + rte.toString());
            Debug.debug(this, rte);
         }
      } // evaluating

      return true;
   } // parseFn

   /**
    * Parses a function or method name which must be followed by '('.
    * 
    * @return success
    */
   private boolean parseFnName(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseFnName(result) from " + remains());
      // Unlike parseMethodName, the name must run straight into '(' or the end of input. On any
      // other character the cursor is rewound to the name's start so the caller can parse the same
      // text another way.
      if (charEnM != CharEn.ALPHA) {
         result.badSyntax("Method name must begin with an alpha");
         return false;
      }

      StringBuilder sb = new StringBuilder();
      boolean done = false;
      int mark = exprIdxM;
      sb.append((char) icM);
      next();
      while (!done)
         switch (charEnM) {
         case ALPHA:
         case DIGIT:
            sb.append((char) icM);
            next();
            break;
         case OPEN:
         case DONE:
            done = true;
            break;
         default:
            char ch = (char) icM;
            backTo(mark);
            result.badSyntax("Illegal character '" + ch
                  + "' in function name, expecting '('");
            return false;
         } // switch
      result.strM = sb.toString();

      return true;
   } // parseFnName

   /**
    * Parses a game object ID in the form '[' (alpha | digit | '.')* ']'. The ID
    * is left in the string value of the result.
    * 
    * @return success
    */
   private boolean parseGameId(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseGameId(result) from " + remains());
      // Reads '[' and then alphas, digits and dots up to ']', so "[room.hall2]" leaves
      // "room.hall2" in strM only; objM is left for parseReflRoot to fill by lookup. "[]" gives an
      // empty ID, and whitespace or the end of input inside the brackets is a syntax error.
      if (charEnM != CharEn.SQOP) {
         result.badSyntax("Game ID must begin with '['");
         return false;
      }
      next();

      StringBuilder sb = new StringBuilder();
      boolean done = false;
      while (!done)
         switch (charEnM) {
         case ALPHA:
         case DIGIT:
         case DOT:
            sb.append((char) icM);
            next();
            break;
         case SQCL:
            done = true;
            next();
            break;
         default:
            result.badSyntax("Game ID can only contain alphas, digits, and '.'"
                  + " (missing ']'?)");
            return false;
         } // switch
      result.strM = sb.toString();

      return true;
   } // parseGameId

   /**
    * Parses an id, which starts with an alpha followed by alphas, digits, or
    * dots.
    * 
    * @param result returned id
    * @return success or not
    */
   private boolean parseId(Result result) {
      final boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debugAlways(this, "parseId(result) from " + remains());

      StringBuilder sb = new StringBuilder();
      boolean done = false;
      // Like parseIdentifier but dots are allowed after the first character, so a qualified class
      // name such as "foo.Bar" is read whole for new-expressions. setStr puts the text into objM
      // as well as strM.
      switch (charEnM) {
      case ALPHA:
         sb.append((char) icM);
         next();

         while (!done)
            switch (charEnM) {
            case ALPHA:
            case DIGIT:
            case DOT:
               sb.append((char) icM);
               next();
               break;
            default:
               done = true;
            }
         result.setStr(sb.toString());
         if (debug)
            Debug.debugAlways(this, "parseId: " + result.strM);
         break;
      default:
         result.badSyntax("id must start with an alpha");
         return false;
      }
      return true;
   } // parseId

   /**
    * Parses an identifier, which starts with an alpha followed by alphas or
    * digits.
    * 
    * @param result returned identifier
    * @return success or not
    */
   private boolean parseIdentifier(Result result) {
      final boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debugAlways(this, "parseIdentifier(result) from " + remains());

      StringBuilder sb = new StringBuilder();
      boolean done = false;
      // Stops at the first character that is neither alpha nor digit, so "total.size()" yields
      // "total" and leaves the '.' for a method chain.
      switch (charEnM) {
      case ALPHA:
         sb.append((char) icM);
         next();

         while (!done)
            switch (charEnM) {
            case ALPHA:
            case DIGIT:
               sb.append((char) icM);
               next();
               break;
            default:
               done = true;
            }
         result.setStr(sb.toString());
         if (debug)
            Debug.debugAlways(this, "parseIdentifier: " + result.strM);
         break;
      default:
         result.badSyntax("identifier must start with an alpha");
         return false;
      }
      return true;
   } // parseIdentifier

   /**
    * Parse integer. An integer is a set of decimal integer digits.
    * 
    * @param result result
    */
   private boolean parseInt(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseInt(result) from " + remains());

      // Digits accumulate in base ten, for example "305" gives 3, then 30, then 305. A sign is
      // never read here because parseUnary handles '-'. There is no overflow check, so values
      // above Integer.MAX_VALUE wrap around.
      if (charEnM != CharEn.DIGIT) {
         result.badSyntax("Integer must begin with a digit");
         return false;
      }
      final int radix = 10;
      int acc = Character.digit(icM, radix);
      next();
      while (charEnM == CharEn.DIGIT) {
         acc = acc * radix + Character.digit(icM, radix);
         next();
      } // while digit
      result.setInt(acc);
      return true;
   } // parseInt

   /**
    * Parses a keyword.
    */
   private boolean parseKeyword(Result result) {
      final boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debugAlways(this, "parseKeyword(result) from " + remains());

      // A keyword is a run of lower-case letters. An upper-case letter inside it fails the parse,
      // a digit or symbol ends it, and a single following whitespace character is consumed, so
      // "var x" reads "var" and leaves the cursor on 'x'.
      if (charEnM == CharEn.ALPHA && Character.isLowerCase(icM)) {
         StringBuilder sb = new StringBuilder();
         sb.append((char) icM);
         next();
         boolean done = false;
         while (!done)
            switch (charEnM) {
            case ALPHA:
               if (!Character.isLowerCase(icM)) {
                  result.badSyntax("Keywords must be lower case.");
                  return false;
               }
               sb.append((char) icM);
               next();
               break;
            case WSPACE:
               next();
               done = true;
               break;
            default:
               done = true;
            } // switch
         String str = sb.toString();
         result.setStr(str);
         if (debug)
            Debug.debug(this, "parseKeyword: " + result);
      } else {
         result.badSyntax("Keyword must begin with a lower case alpha");
         return false;
      }

      return true;
   } // parseKeyword

   /**
    * Parse a literal Boolean value, true or false, a null, or an enum name.
    * 
    * @param result result
    * @return success
    */
   private boolean parseLitBoolEnum(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseLitBool(result) from " + remains());

      if (charEnM != CharEn.ALPHA) {
         result.badSyntax("Function/Boolean/Enum literal must begin with an alpha");
         return false;
      }
      StringBuilder sb = new StringBuilder();
      sb.append((char) icM);
      next();
      boolean done = false;
      while (!done)
         switch (charEnM) {
         case ALPHA:
         case DIGIT:
            sb.append((char) icM);
            next();
            break;
         default:
            done = true;
         } // switch

      String str = sb.toString();
      if (str.equals("true"))
         result.setBoolean(true);
      else if (str.equals("false"))
         result.setBoolean(false);
      else if (str.equals("null")) {
         if (!result.isAllowNull()) {
            result.badSyntax("Null not permitted here");
            return false;
         }
         result.objM = null;
      } else {
         result.setStr(str);
      }
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseLitBoolEnum: " + result);

      return true;
   } // parseLitBoolEnum

   /**
    * Parse a literal string value. If the string is terminated with a double quote
    * character, then any single quote character is normal, otherwise a single
    * quote must be escaped with a backslash, and a double quote is normal.
    * 
    * @param result result
    * @return success
    */
   private boolean parseLitStr(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseLitStr(result) from " + remains());

      if (charEnM != CharEn.SQUOTE && charEnM != CharEn.DQUOTE) {
         result.badSyntax("String literal must begin with ' or \"");
         return false;
      }
      // mark is on the opening quote so an unterminated literal is reported from its start.
      int mark = exprIdxM;
      CharEn delim = charEnM;
      next(); // skip initial quote

      boolean done = false;
      boolean escape = false;
      StringBuilder sb = new StringBuilder();
      // A backslash escapes the next character: "\\" gives one backslash and "\'" or "\"" keeps
      // the quote. Before any other character the backslash is dropped and the character kept, so
      // "\n" becomes n. A quote of the other kind than the opening one is ordinary, so 'say "hi"'
      // yields say "hi".
      while (!done)
         switch (charEnM) {
         case DONE: // ran out of string
            backTo(mark);
            result.badSyntax("String literal not terminated");
            return false;
         case ESCAPE: // escaped next character
            if (escape) {
               sb.append((char) icM);
               escape = false;
            } else
               escape = true;
            next();
            break;
         case SQUOTE:
         case DQUOTE: {
            if (escape || charEnM != delim)
               sb.append((char) icM);
            else
               done = true;
            escape = false;
            next();
            break;
         }
         default:
            sb.append((char) icM);
            escape = false;
            next();
         } // switch char class
      result.setStr(sb.toString());
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseLitStr: " + result.getObj());
      return true;
   } // parseLitStr

   /**
    * Parses a method invocation.
    * 
    * @param result previous result
    * @return success
    */
   private boolean parseMethodInvocation(Result result) {
      final boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debugAlways(this, "parseMethodInvocation(result) from " + remains());

      // Handles one ".name(args)" step after a term. Unlike parseReflMethod it demands an argument
      // list, so "x.size" fails while "x.size()" calls the method.
      int mark = exprIdxM;
      Result methodName = new Result(result);
      Result argList = new Result(result);
      if (!parseFnName(methodName)) {
         result.bubbleError(methodName);
         return false;
      }
      if (!parseArgList(argList)) {
         result.bubbleError(argList);
         return false;
      }
      // The call targets result's current value and its return value replaces it, so each step of
      // a chain acts on the previous step's value.
      if (result.isEval()) {
         Object obj = result.objM;

         String name = methodName.strM;
         List<Object> params = argList.argListM;
         Method method = findMethod(obj, name, params);
         if (method == null) {
            backTo(mark);
            result.badEval("Method " + methodName.strM + " does not exist for parameters ("
                  + Text.listNouns(params) + ')');
            return false;
         }
         // invokeMethod has already recorded the fault; rewinding to the method name and
         // refreshing remainsM makes the message point at the failing call.
         if (!invokeMethod(obj, method, params, result)) {
            backTo(mark);
            result.remainsM = remains();
            return false;
         }
      }
      return true;
   } // parseMethodInvocation

   /**
    * Parses several method invocations.
    * 
    * @param result previous result
    * @return success
    */
   private boolean parseMethodInvocations(Result result) {
      final boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debugAlways(this, "parseMethodInvocations(result) from " + remains());

      // Entered from parseTerm when a '.' follows a term. Each pass consumes one '.' and one call,
      // so "'ab'.concat('c').length()" calls concat on "ab" and then length on "abc".
      while (charEnM == CharEn.DOT) {
         next();
         if (!parseMethodInvocation(result))
            return false;
      } // while dot

      return true;
   } // parseMethodInvocations

   /**
    * Parses a method or field name.
    * 
    * @param result returned name
    * @return success
    */
   private boolean parseMethodName(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseMethodName(result) from " + remains());
      // The name ends at the first character that is not an alpha or digit, whatever it is; the
      // caller looks at that character, treating '(' as a method call and anything else as a
      // getter.
      if (charEnM != CharEn.ALPHA) {
         result.badSyntax("Method name must begin with an alpha");
         return false;
      }

      StringBuilder sb = new StringBuilder();
      boolean done = false;
      sb.append((char) icM);
      next();
      while (!done)
         switch (charEnM) {
         case ALPHA:
         case DIGIT:
            sb.append((char) icM);
            next();
            break;
         case DONE:
         case OPEN:
         case DOT:
            done = true;
            break;
         default:
            done = true;
         } // switch
      result.strM = sb.toString();

      return true;
   } // parseMethodName

   /**
    * Parses the mult expression.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseMultExpr(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseMultExpr(result) from " + remains());
      // '*', '/' and '%' bind tighter than '+' and '-' because parseAddExpr calls this method for
      // each of its operands.
      if (!parseUnary(result))
         return false;

      skipWhiteSpace();
      boolean eval = result.isEval();
      Result term = null;
      for (boolean done = false; !done;)
         switch (charEnM) {
         case MOD: { // %
            int mark = exprIdxM;
            next();
            // When the left value is zero, the right operand is only parsed for syntax and the
            // result stays zero, so "0 * $0.count()" never calls count.
            eval &= result.getInt() != 0;
            term = new Result(eval);
            if (!parseUnary(term)) {
               result.bubbleError(term);
               return false;
            }
            if (eval) {
               int divisor = term.getInt();
               // A zero divisor is a bad eval, reported from the operator because mark was taken
               // before next.
               if (divisor == 0) {
                  backTo(mark);
                  result.badEval("Division by zero");
                  return false;
               }
               // Java int division and remainder truncate toward zero: -7 / 2 gives -3 and -7 % 2
               // gives -1.
               result.setInt(result.getInt() % divisor);
            }

            skipWhiteSpace();
            break;
         }
         case DIV: { // /
            int mark = exprIdxM;
            next();
            eval &= result.getInt() != 0;
            term = new Result(eval);
            if (!parseUnary(term)) {
               result.bubbleError(term);
               return false;
            }
            if (eval) {
               int divisor = term.getInt();
               if (divisor == 0) {
                  backTo(mark);
                  result.badEval("Division by zero");
                  return false;
               }
               result.setInt(result.getInt() / divisor);
            }

            skipWhiteSpace();
            break;
         }
         case MUL: // *
            next();
            eval &= result.getInt() != 0;
            term = new Result(eval);
            if (!parseUnary(term)) {
               result.bubbleError(term);
               return false;
            }
            if (eval)
               result.setInt(result.getInt() * term.getInt());

            skipWhiteSpace();
            break;
         default:
            done = true;
         }
      return true;
   } // parseMultExpr

   /**
    * Parses a new expression.
    * 
    * @param result previous result
    * @return success
    */
   private boolean parseNewExpr(Result result) {
      final boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debug(this, "parseNewExpr(result) from " + remains());
      String klassName;
      skipWhiteSpace();
      // The class name may contain dots and must be followed directly by '(', so whitespace
      // between the name and the argument list is rejected.
      if (!parseId(result))
         return false;
      if (charEnM != CharEn.OPEN) {
         result.badSyntax("new " + result.strM + " must have an arg list");
         return false;
      }
      Result argList = new Result(result);
      if (!parseArgList(argList)) {
         result.bubbleError(argList);
         return false;
      }
      // utilM.exists is asked first so that a missing class gets its own message. utilM.instance
      // then receives the arguments as an array, and a null instance or an IllegalStateException
      // both become bad-eval faults naming the attempted call.
      if (result.isEval()) {
         klassName = result.strM;
         List<Object> params = argList.argListM;
         if (debug)
            Debug.debugAlways(this,
                  "parseNewExpr: new " + klassName + '(' + Text.listNouns(params) + ')');
         if (!utilM.exists(klassName)) {
            result.badEval("Class " + klassName + " does not exist");
            return false;
         }
         try {
            Object instance = utilM.instance(klassName, params.toArray());
            if (instance == null) {
               StringBuilder sb = new StringBuilder();
               sb.append("new ").append(klassName).append('(')
                     .append(Text.listNouns(params)).append(')')
                     .append(" could not be created");
               result.badEval(sb.toString());
               return false;
            }
            // The new object becomes result's value while strM still holds the class name.
            result.objM = instance;
         } catch (IllegalStateException ise) {
            StringBuilder sb = new StringBuilder();
            sb.append("new ").append(klassName).append('(')
                  .append(Text.listNouns(params)).append(')')
                  .append(" could not be created because ").append(ise.getMessage());
            result.badEval(sb.toString());
            return false;
         }
      }
      return true;
   } // parseNewExpr

   /**
    * Parses the or expression.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseOrExpr(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseOrExpr(result) from " + remains());
      if (!parseAndExpr(result))
         return false;

      skipWhiteSpace();
      boolean eval = result.isEval();
      Result term = null;
      for (boolean done = false; !done;)
         switch (charEnM) {
         case OR: { // expr ||...
            // Mirror of parseAndExpr: the left value is made Boolean, and once it is true eval
            // turns off, so in "true || $0.check()" the right side is only parsed. Later '||'
            // operands are skipped too.
            result.setBoolean(result.getBoolean());
            next();
            if (charEnM == CharEn.OR)
               next(); // skip the second | of ||
            eval &= !result.getBoolean();
            term = new Result(eval);
            if (!parseAndExpr(term)) {
               result.bubbleError(term);
               return false;
            }
            if (eval)
               result.setBoolean(result.getBoolean() || term.getBoolean());

            skipWhiteSpace();
            break;
         }
         default:
            done = true;
         }

      return true;
   } // parseOrExpr

   /**
    * Parses a reflection expression.
    * 
    * @param result the result of the reflection, or the root when no methods
    *               invoked
    * @return true if ok
    */
   private boolean parseReflExpr(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseReflExpr(result) from " + remains());

      // The root alone is a complete value. A path follows only after a '.', or directly after '/'
      // when the short setter form is on and the root is the game space.
      if (!parseReflRoot(result))
         return false;

      boolean isSpace = shortSetM && (result.getObj() == spaceM);

      if (charEnM == CharEn.DONE)
         return true; // just the root
      if (isSpace || charEnM == CharEn.DOT)
         return parseReflPath(result.objM, result);
      return true; // just the root
   } // parseReflExpr

   /**
    * Parses a reflection method or value.
    * 
    * @param start  starting object
    * @param result previous result
    * @return true if ok
    */
   private boolean parseReflMethod(Object start, Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseReflMethod(" + start + ", result) from " + remains());

      // A null target is an error only while evaluating; in syntax mode no value was computed, so
      // start may be null while the name and arguments are still parsed.
      if (result.isEvalM && start == null) {
         result.badEval("Input object to reflect-method is null");
         return false;
      }
      int mark = exprIdxM;
      Result methodName = new Result(result);
      if (!parseMethodName(methodName)) {
         result.bubbleError(methodName);
         return false;
      }
      // A '(' right after the name selects a method call; anything else reads a property through
      // the getter that utilM.findGetter finds.
      if (charEnM == CharEn.OPEN) { // method
         Result argList = new Result(result);
         if (!parseArgList(argList)) {
            result.bubbleError(argList);
            return false;
         }
         if (result.isEval()) {
            String name = methodName.strM;
            List<Object> params = argList.argListM;
            Method method = findMethod(start, name, params);
            if (method == null) {
               backTo(mark);
               result.badEval(
                     "Method " + methodName.strM + " does not exist for parameters ("
                           + Text.listNouns(params) + ')');
               return false;
            }
            if (!invokeMethod(start, method, params, result)) {
               backTo(mark);
               result.remainsM = remains();
               return false;
            }
         }
      } else {
         // field
         if (result.isEval()) {
            final Method method;
            try {
               // findGetter reports failure with IllegalStateException. The message then names
               // both the bare name and its get-prefixed form (e.g. "size" and "getSize") and
               // identifies the object by debugId for game objects, otherwise by class name.
               method = utilM.findGetter(start, methodName.strM);
            } catch (IllegalStateException ise) {
               backTo(mark);
               StringBuilder sb = new StringBuilder();
               String name = methodName.strM;
               String getName = "get" + Character.toTitleCase(name.charAt(0))
                     + name.substring(1);
               sb.append("Object ");
               if (start instanceof GameBase)
                  sb.append(((GameBase) start).debugId());
               else
                  sb.append(start.getClass().getName());
               sb.append(" has no method ").append(name).append(" or ")
                     .append(getName);
               result.badEval(sb.toString());
               return false;
            }
            if (method == null) {
               backTo(mark);
               result.badEval("Method " + methodName.strM + " does not exist");
               return false;
            }
            // invokeGet stores the getter's return value, possibly null, in result.objM, which
            // becomes the next segment's target.
            if (!invokeGet(start, method, result)) {
               backTo(mark);
               result.remainsM = remains();
               return false;
            }
         }
      } // field access

      return true;
   } // parseReflMethod

   /**
    * Parses a reflection path. This includes any combination of fields and
    * methods.
    * 
    * @param start  starting object
    * @param result final result
    * @return true if ok
    */
   private boolean parseReflPath(Object start, Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseReflPath(" + start + ", result) from " + remains());

      // With the short form on, a path from the game space may omit the leading '.'; a path from
      // any other start must begin with one.
      boolean isSpace = shortSetM && (start == spaceM);
      if (charEnM != CharEn.DOT) {
         if (!isSpace) {
            result.badSyntax("Reflection path must begin with a '.'");
            return false;
         }
      } else
         next();

      // Each segment's value becomes start for the next, so "$0.owner.name" reads owner from
      // argument 0 and then name from that owner. A null value partway through is a bad eval at
      // the next segment.
      for (boolean done = false; !done;) {
         if (!parseReflMethod(start, result))
            return false;
         start = result.objM;
         if (charEnM == CharEn.DOT)
            next(); // next part of path
         else
            done = true;
      } // for done

      return true;
   } // parseReflPath

   /**
    * Parses a reflection root.
    * 
    * @param result result
    * @return true if ok
    */
   private boolean parseReflRoot(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseReflRoot(result) from " + remains());
      int mark = exprIdxM;
      switch (charEnM) {
      // '/' stands for the space passed to eval; in syntax mode objM is left unset.
      case DIV: // /
         if (result.isEval())
            result.objM = spaceM;
         next();
         break;
      case DOLLAR: // $
         // '$' must be followed by digits giving a zero-based index into the eval args, so "$1"
         // with two args picks the second. Null args, or an index at or beyond the length, is a
         // bad eval reported from the '$'.
         next();
         // arg value
         if (!parseInt(result)) {
            // Replaces parseInt's generic message with one naming the '$' form.
            result.badSyntax("Arg reference '$' should be followed by an integer");
            return false;
         }
         if (result.isEval()) {
            if (argsM == null) {
               backTo(mark);
               result.badEval("Args[] array was null");
               return false;
            }
            if (result.intM >= argsM.length) {
               backTo(mark);
               result.badEval(
                     "Arg reference beyond end of args[" + argsM.length + "] array");
               return false;
            }
            result.objM = argsM[result.intM];
         }
         break;
      case SQOP: // [
         if (!parseGameId(result))
            return false;
         if (result.isEval()) {
            // lookupId resolves the bracketed ID against the space. A missing object is an error
            // only when the Result disallows null; otherwise the root evaluates to null.
            Object gameObj = utilM.lookupId(result.strM, spaceM);
            if (gameObj == null && Debug.isOnFor(this))
               Debug.debug(this,
                     "parseReflRoot: Game object \"" + result.strM + "\" does not exist");
            if (gameObj == null && !result.isAllowNull()) {
               backTo(mark);
               result.badEval("Game object \"" + result.strM + "\" does not exist");
               return false;
            }
            result.objM = gameObj;
         }
         break;
      default:
         backTo(mark);
         result.badSyntax("Relection root should begin with '/', '$', or '['");
         return false;
      } // switch

      return true;
   } // parseReflRoot

   /**
    * Parse the relation expression.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseRelExpr(Result result) {
      final boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debug(this, "parseRelExpr(result) from " + remains());
      if (!parseAddExpr(result))
         return false;

      skipWhiteSpace();
      boolean eval = result.isEval();
      boolean eql = false;
      Result term = null;
      // As with equality, at most one relational operator is handled, so "a < b < c" is not
      // chained.
      switch (charEnM) {
      case LESS: { // <
         next();
         String lop = " < ";
         if (charEnM == CharEn.EQUAL) {
            eql = true;
            lop = " <= ";
            next(); // <=
         }
         term = new Result(eval);
         if (!parseAddExpr(term)) {
            result.bubbleError(term);
            return false;
         }
         if (eval) {
            if (debug)
               Debug.debug(this, "parseRelExpr: " + result + lop + term);
            // "compareTo < 1" is the same as "compareTo <= 0", so one test serves both operators:
            // for 3 <= 3 the Integer comparison gives 0 and 0 < 1 is true, while for 3 < 3 the
            // bound is 0 and 0 < 0 is false.
            result.setBoolean(result.compareTo(term) < (eql ? 1 : 0));
            if (debug)
               Debug.debug(this, "parseRelExpr: " + result);
         }

         skipWhiteSpace();
         break;
      }
      case MORE: { // >
         next();
         String mop = " > ";
         if (charEnM == CharEn.EQUAL) {
            eql = true;
            mop = " >= ";
            next();
         }
         term = new Result(eval);
         if (!parseAddExpr(term)) {
            result.bubbleError(term);
            return false;
         }
         if (eval) {
            if (debug)
               Debug.debug(this, "parseRelExpr: " + result + mop + term);
            // "compareTo > -1" means "compareTo >= 0", and for a plain '>' the bound is 0. The
            // left value's type decides the ordering: Strings lexically, Integers numerically,
            // game objects by ID.
            result.setBoolean(result.compareTo(term) > (eql ? -1 : 0));
            if (debug)
               Debug.debug(this, "parseRelExpr: " + result);
         }

         skipWhiteSpace();
         break;
      } // case >
      } // switch
      return true;
   } // parseRelExpr

   /**
    * Parses a statement.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseStatement(Result result) {
      boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debugAlways(this, "parseStatement(result) from " + remains());

      // A statement must begin with a letter (a keyword such as var, or an expression starting
      // with a name) or with '{' for a nested block. Statements starting with a digit, quote, '('
      // or a reflection root are rejected here, though the same text is accepted as an expression
      // term.
      skipWhiteSpace();
      switch (charEnM) {
      case ALPHA:
         if (debug)
            Debug.debugAlways(this, "parseStatement: ALPHA trying parseStatementKeyword");
         if (!parseStatementKeyword(result))
            return false;
         if (result.isBadEval())
            return false;
         break;
      case CLOP: // {
         if (!parseBlock(result))
            return false;
         break;
      default:
         result.badSyntax("Unexpected character " + ((char) icM) + " in statement");
         return false;
      } // switch

      return true;
   } // parseStatement

   /**
    * Parses a statement starting with a keyword. A statement that does not start
    * with a known keyword is parsed as an expression.
    * 
    * @param result previous result
    * @return success, false for bad
    */
   private boolean parseStatementKeyword(Result result) {
      boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debugAlways(this, "parseStatementKeyword(result) from " + remains());

      Result keyword = new Result(result);
      int mark = exprIdxM;
      // parseKeyword reads the leading lower-case word. If that word is not a statement keyword,
      // the cursor returns to its start and the whole statement is parsed as an expression, such
      // as "total * 3".
      if (!parseKeyword(keyword)) {
         backTo(mark);
         result.bubbleError(keyword);
         return false;
      }
      ReflectUtilKeywordEn keyEn = ReflectUtilKeywordEn.classify(keyword.strM);
      if (debug)
         Debug.debugAlways(this, "parseStatementKeyword: " + keyEn);
      switch (keyEn) {
      case VAR:
         if (!parseStatementVar(result))
            return false;
         break;
      case UNKNOWN:
         backTo(mark);
         if (!parseExpr(result))
            return false;
         if (result.isBadEval())
            return false;
         break;
      // Other known keywords, such as true or new at the start of a statement, are rejected.
      default:
         backTo(mark);
         result.badSyntax("Keyword " + keyword.strM + " not permitted here");
         return false;
      } // switch

      return true;
   } // parseStatementKeyword

   /**
    * Parses a variable declaration statement with an optional initial value.
    * 
    * @param result previous result, should not contain a value
    * @return success, false for bad
    */
   private boolean parseStatementVar(Result result) {
      boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debugAlways(this, "parseStatementVar(result) from " + remains());

      Result varName = new Result(result);
      int mark = exprIdxM;
      // parseIdentifier is used, so variable names are alphas and digits without dots.
      if (!parseIdentifier(varName)) {
         backTo(mark);
         result.badSyntax("Illegal variable name " + varName.strM);
         return false;
      }
      String name = varName.strM;
      ReflectUtilKeywordEn key = ReflectUtilKeywordEn.classify(name);
      if (key != ReflectUtilKeywordEn.UNKNOWN) {
         backTo(mark);
         result.badSyntax("Keyword " + name + " cannot be used as a variable name");
         return false;
      }
      // A name already declared in the current scope is rejected.
      if (curScopeM.hasLocal(name)) {
         backTo(mark);
         result.badSyntax("Variable " + name + " is already defined");
         return false;
      }
      // The variable gets its own Result, registered before the initializer is parsed. The
      // initializer writes into it, and copyValue then gives result the same value, so the
      // statement's value is the initial value. Without '=' the variable keeps an empty value and
      // result is untouched.
      Result var = new Result(result);
      curScopeM.add(varName.strM, var);
      skipWhiteSpace();

      if (charEnM == CharEn.EQUAL) {
         next();
         if (!parseOrExpr(var)) {
            result.bubbleError(var);
            return false;
         }
         result.copyValue(var);
      }

      return true;
   } // parseStatementVar

   /**
    * Parse Term. A term is composed of:
    * <table>
    * <tbody>
    * <tr>
    * <td>{@code term}</td>
    * <td>{@code boolLit | id | intLit | eNew}</td>
    * </tr>
    * <tr>
    * </tbody>
    * </table>
    * 
    * @param result result
    * @return success, false for bad
    */
   protected boolean parseTerm(Result result) {
      boolean debug = Debug.isOnFor(this);
      if (debug)
         Debug.debugAlways(this, "parseTerm(result) from " + remains());

      skipWhiteSpace();
      int mark = exprIdxM;
      switch (charEnM) {
      case DONE: // ran out of string
         result.badSyntax("End of expression reached while looking for a term");
         return false;
      case OPEN: // (
         if (!parseBktExpr(result))
            return false;
         break;
      case CLOP: // {
         if (!parseBlock(result))
            return false;
         break;
      case SQUOTE:
      case DQUOTE:
         if (!parseLitStr(result))
            return false;
         break;
      case DIGIT: {
         // The method returns directly, so the '.' check at the end is skipped and no method chain
         // can follow an integer literal.
         return parseInt(result);
      }
      case ALPHA:
         // Function syntax is tried first. A syntax failure (an unknown name or no '(') rewinds
         // and clears the error so the word is read again as an identifier, whereas an evaluation
         // fault from a known function is final.
         if (parseFn(result))
            return true; // function
         if (result.isBadEval())
            return false;
         backTo(mark);
         result.clearError();
         if (!parseIdentifier(result))
            return false;
         ReflectUtilKeywordEn keyword = ReflectUtilKeywordEn.classify(result.strM);
         switch (keyword) {
         // A name declared as a variable anywhere in the scope chain copies that variable's value.
         // Any other bare word stays as a String holding its own text, so it can be passed as a
         // name, for example to the species function.
         case UNKNOWN: { // variable
            Result var = curScopeM.get(result.strM);
            if (var != null) {
               if (debug)
                  Debug.debug(this, "parseTerm: copy var " + var);
               result.copyValue(var);
            } else {
               // identifer
               if (debug)
                  Debug.debug(this, "parseTerm: keep id " + result);
            }
            break;
         }
         case TRUE:
            result.setBoolean(true);
            break;
         case FALSE:
            result.setBoolean(false);
            break;
         case NULL:
            if (!result.isAllowNull()) {
               result.badSyntax("Null not permitted here");
               return false;
            }
            result.objM = null;
            break;
         // parseNewExpr skips the whitespace after "new" before reading the class name.
         case NEW:
            if (debug)
               Debug.debugAlways(this, "parseTerm: new expr");
            if (!parseNewExpr(result))
               return false;
            if (result.isBadEval())
               return false;
            break;
         default:
            backTo(mark);
            result.badSyntax("Keyword " + result.strM + " cannot be used here");
            return false;
         } // switch
         break;
      // The three reflection roots share parseReflExpr, which switches on the same character
      // again.
      case SQOP: // [
         if (!parseReflExpr(result))
            return false;
         break;
      case DIV: // /
         if (!parseReflExpr(result))
            return false;
         break;
      case DOLLAR: // $
         if (!parseReflExpr(result))
            return false;
         break;
      default:
         result.badSyntax("Unexpected character '" + ((char) icM) + "' in term");
         return false;
      } // switch
      // The value of any term except an integer literal may be followed by ".name(args)" calls.
      if (charEnM == CharEn.DOT)
         return parseMethodInvocations(result);
      if (debug)
         Debug.debugAlways(this, "parseTerm: " + result);
      return true;
   } // parseTerm

   /**
    * Parse the unary pre-level.
    * 
    * @param result result
    * @return success, false for bad
    */
   private boolean parseUnary(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "parseUnary(result) from " + remains());
      skipWhiteSpace();
      Result term = null;
      // A prefix '-' or '!' applies to a single term, not to another unary, so "--3" fails and "-a
      // * b" is (-a) * b.
      switch (charEnM) {
      case MINUS: // -
         next();
         // term copies eval and allowNull from result, so a skipped operand stays unevaluated
         // inside the unary too.
         term = new Result(result);
         if (!parseTerm(term)) {
            result.bubbleError(term);
            return false;
         }
         if (result.isEval())
            result.setInt(-term.getInt());
         break;
      case NOT:
         next();
         term = new Result(result);
         if (!parseTerm(term)) {
            result.bubbleError(term);
            return false;
         }
         if (result.isEval())
            result.setBoolean(!term.getBoolean());
         break;
      default:
         return parseTerm(result);
      } // switch
      return true;
   } // parseUnary

   /**
    * Checks if the item (second parameter) is deeply in the area or container
    * (first parameter).
    * 
    * @param params arguments
    * @param result results
    * @return true, false for bad evaluation
    */
   private boolean evalFnIn(List<Object> params, Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "evalFnIn(" + Text.listNouns(params) + ", result)");
      // parseFn guarantees exactly two entries. A null on either side answers false instead of
      // failing.
      Object obj1 = params.get(0);
      Object obj2 = params.get(1);
      if (obj1 == null || obj2 == null) {
         result.setBoolean(false);
         return true;
      }
      if (!(obj2 instanceof Item)) {
         result.badEval("Function in needs an Item as the second parameter.");
         return false;
      }
      Item item = (Item) obj2;
      // Areas are searched through their sub-areas and locations, and containers through nested
      // containers, by the two private in methods.
      if (obj1 instanceof Area) {
         result.setBoolean(in((Area) obj1, item));
      } else if (obj1 instanceof Container) {
         result.setBoolean(in((Container) obj1, item));
      } else {
         result.badEval("Function in needs an Area or Container as the"
               + " first parameter.");
         return false;
      }
      return true;
   } // evalFnIn

   /**
    * Checks if the given actor is dead.
    * 
    * @param params arguments
    * @param result results
    * @return true, false for bad evaluation
    */
   private boolean evalFnIsDead(List<Object> params, Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "evalIsDead(" + Text.listNouns(params) + ", result)");
      Object obj = params.get(0);
      // A null argument counts as dead, so the function answers true instead of failing.
      if (obj == null) {
         result.setBoolean(true);
         return true;
      }
      if (!(obj instanceof Actor)) {
         result.badEval("Function isDead needs an Actor as a parameter.");
         return false;
      }
      Actor actor = (Actor) obj;
      result.setBoolean(actor.isDead());
      return true;
   } // evalFnIsDead
   
   /**
    * Tests whether a container has an item.
    * 
    * @param params arguments
    * @param result results
    * @return true, false for bad evaluation
    */
   private boolean evalFnHas(List<Object> params, Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "evalFnHas(" + Text.listNouns(params) + ", result)");

      // Either argument null answers false. The item is checked before the container, so when both
      // are wrong the item is reported. Only a single Container.has call is made, whereas in also
      // walks nested containers.
      Object obj1 = params.get(0);
      Object obj2 = params.get(1);
      if (obj1 == null || obj2 == null) {
         result.setBoolean(false);
         return true;
      }
      if (!(obj2 instanceof Item)) {
         result.badEval("Function has needs an Item as the second parameter.");
         return false;
      }
      final Item item = (Item) obj2;

      if (!(obj1 instanceof Container)) {
         result.badEval("Function has needs a Container as the first parameter.");
         return false;
      }
      final Container container = (Container) obj1;
      result.setBoolean(container.has(item));
                  
      return true;
   } // evalFnHas
   
   /**
    * Checks if the person is a given species. This species parameter is passed as
    * the name of the species rather than an actual species object.
    * 
    * @param params arguments
    * @param result results
    * @return true, false for bad evaluation
    */
   private boolean evalFnSpecies(List<Object> params, Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "evalFnSpecies(" + Text.listNouns(params) + ", result)");

      // The species name is looked up before the person is examined, so an unknown name is an eval
      // error even when the person argument is null; a null person with a known species answers
      // false.
      Object obj1 = params.get(0);
      Object obj2 = params.get(1);
      if (!(obj1 instanceof String)) {
         result.badEval("Function species needs a String as the first parameter.");
         return false;
      }
      String specName = (String) obj1;
      SpeciesRef specRef = SpeciesList.lookup(specName);
      if (specRef == null) {
         result.badEval(
               "Species " + specName + " is not a known species in function species .");
         return false;
      }
      if (obj2 == null)
         result.setBoolean(false);
      else if (obj2 instanceof Person) {
         Person person = (Person) obj2;
         result
               .setBoolean(person.getBody().getSpecies().sameSpecies(specRef));
      } else {
         result.badEval("Function species needs a Person as the"
               + " second parameter.");
         return false;
      }
      return true;
   } // evalFnSpecies

   /**
    * Finds a method in the object which can accept a particular set of arguments.
    * Null arguments are accepted for any type, other arguments must be instances
    * of the parameter type or convertible to it. When the short form is enabled,
    * the name prefixed by "set" is also considered. The name comparison is case
    * sensitive.
    * 
    * @param start  object being evaluated
    * @param name   method name
    * @param params method parameters
    * @return null for not found
    */
   public Method findMethod(Object start, String name, List<Object> params) {
      if (Debug.isOnFor(this))
         Debug.debug(this,
               "findMethod(" + debugIdOf(start) + ", " + name + ", ["
                     + Text.listNouns(params) + "])");

      // With the short setter form, "name" also matches "setName"; only the first letter is
      // title-cased, so "hp" becomes "setHp". Parsed names always start with an alpha, so
      // charAt(0) exists.
      String setName = null;
      if (shortSetM)
         // e.g. setFoo
         setName = "set" + Character.toTitleCase(name.charAt(0)) + name.substring(1);

      // getMethods returns public methods, inherited ones included, in no particular order, so
      // when several overloads with the same argument count all fit, which one is returned is not
      // fixed.
      for (Method method : start.getClass().getMethods()) {
         if (method.getName().equals(name) || method.getName().equals(setName)) {
            // methods match
            final Class[] types = method.getParameterTypes();
            if (types.length == params.size()) {
               boolean convertible = true;
               for (int index = 0; index < types.length; index++) {
                  final Class type = types[index];
                  // A null argument fits any parameter, and a non-null argument of the wrong class
                  // fits only if utilM can convert to the parameter type. Primitive parameter
                  // types never pass isInstance, so an Integer for an int parameter depends on
                  // canConvert. Only the type is asked here; whether the actual value converts is
                  // found out in invokeMethod.
                  final Object arg = params.get(index);
                  if (arg != null && !type.isInstance(arg))
                     convertible &= utilM.canConvert(type);
               }
               if (convertible) {
                  if (Debug.isOnFor(this))
                     Debug.debug(this, "findMethod: found " + method);
                  return method;
               }

               if (Debug.isOnFor(this))
                  Debug.debug(this, "findMethod: skipping " + method.getName()
                        + " as cannot convert types");
            }
         }
      } // for all methods
      if (Debug.isOnFor(this))
         Debug.debug(this, "findMethod: cannot find setter " + name + " or " + setName
               + " with right parameters");

      return null;
   } // findMethod

   /**
    * Invokes a getter method to an object.
    * 
    * @param obj    object to invoke method on
    * @param method method to invoke
    * @param result returned value
    * @return true if OK, false if error information is set
    */
   public boolean invokeGet(Object obj, Method method, Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "invokeGet(" + debugIdOf(obj) + ", " + method + ", result)");
      // Getters are invoked with an empty argument array, and the return value replaces
      // result.objM.
      Object[] params = new Object[0];
      try {
         result.objM = method.invoke(obj, params);
      } catch (IllegalAccessException iae) {
         result.badEval("Method " + method.getName() + " is not public");
         return false;
      } catch (IllegalArgumentException iae) {
      } catch (InvocationTargetException ite) {
         // The getter's own exception arrives wrapped, so its cause goes into the message.
         Debug.debug(this, ite);
         result.badEval("Use of " + method.getName() + " threw " + ite.getCause());
         return false;
      }

      return true;
   } // invokeGet

   /**
    * Invokes an accessible method to an object.
    * 
    * @param obj    object to invoke method on
    * @param method method to invoke
    * @param params method arguments
    * @param result returned value
    * @return true if OK, false if error information is set
    */
   public boolean invokeMethod(Object obj, Method method, List<Object> params,
         Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "invokeMethod(" + debugIdOf(obj) + ", " + method + ", ["
               + Text.listNouns(params) + "]" + ')');

      // Arguments are matched to the declared parameter types by position; findMethod's
      // equal-count check keeps params and types the same length.
      Class<?>[] types = method.getParameterTypes();
      int nargs = types.length;
      Object[] args = new Object[nargs];
      // loop through parameter types defined
      for (int index = 0; index < nargs; index++) {
         Class type = types[index];
         Object value = params.get(index);
         Object arg;
         // A value already of the parameter's class is passed unchanged; otherwise
         // utilM.convertObj must produce a non-null value. A primitive parameter never passes
         // isInstance, so even a matching wrapper goes through convertObj, and a null argument
         // fails here unless convertObj returns something for it.
         if (type.isInstance(value))
            arg = value;
         else {
            arg = utilM.convertObj(type, value);
            if (arg == null) {
               Debug.debug(this,
                     "invokeMethod: cannot convert value to a " + type.getName());
               result.badEval("cannot convert value \"" + value + "\" to a "
                     + type.getName());
               return false;
            }
         } // convert arg
         args[index] = arg;
      } // for parameter types

      // invoke method
      try {
         // The return value replaces result.objM; a void method returns null from Method.invoke,
         // so it leaves null.
         result.objM = method.invoke(obj, args);
      } catch (IllegalAccessException iae) {
         result.badEval("Method " + method.getName() + " is not public");
         return false;
      } catch (IllegalArgumentException iae) {
         Debug.debug(this, iae);
         result.badEval("Method " + method.getName() + " had an illegal argument and threw "
               + iae.getCause());
         return false;
      } catch (InvocationTargetException ite) {
         // Exceptions thrown inside the invoked method arrive wrapped, so the message reports the
         // wrapped cause.
         Debug.debug(this, ite);
         result.badEval("Use of " + method.getName() + " threw " + ite.getCause());
         return false;
      } catch (ExceptionInInitializerError eiir) {
         Debug.debug(this, eiir);
         result.badEval("Method " + method.getName()
               + " has caused a static initialization error (how?) and threw "
               + eiir.getCause());
         return false;
      }
      if (Debug.isOnFor(this))
         Debug.debug(this, "invokeMethod: result=" + result.getObj());

      return true;
   } // invokeMethod

   /**
    * Within the scope of the parser, moves to a previous location in the
    * expression.
    * 
    * @param index new expression index
    */
   protected void backTo(int index) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "backTo(" + index + ')');
      // Only the index and classification change; values already written into Results and scope
      // entries made since the mark are not undone.
      exprIdxM = index;
      classify();
   } // backTo

   /**
    * Classify current character.
    */
   private void classify() {
      // At or past the end, icM becomes -1 and the class DONE, which every parse loop treats as
      // end of input.
      if (exprIdxM >= exprM.length()) {
         icM = -1;
         charEnM = CharEn.DONE;
      } else {
         icM = exprM.charAt(exprIdxM);
         charEnM = CharEn.classify(icM);
      }
   } // classify

   /**
    * Returns a short string representing an object for debugging purposes.
    * 
    * @param obj object
    * @return label
    */
   protected String debugIdOf(Object obj) {
      // Game objects are labelled with debugId and anything else with its simple class name; obj
      // must not be null because getClass is called on it.
      if (obj instanceof GameBase) {
         GameBase base = (GameBase) obj;
         return base.debugId();
      }
      return obj.getClass().getSimpleName();
   } // debugIdOf

   /**
    * Checks whether an item is deeply in an area, including its sub-areas and
    * locations.
    * 
    * @param area area
    * @param item item perhaps in area
    * @return true = is in
    */
   private boolean in(final Area area, final Item item) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "in(" + area.debugId() + ", " + item.debugId() + ')');
      // A Location item counts as inside when it is listed directly among the area's locations.
      // Otherwise the sub-areas are searched first and then each location, depth first, stopping
      // at the first hit.
      if (item instanceof Location && area.getLocations().contains(item))
         return true;
      for (Area sub : area.getAreas()) {
         if (in(sub, item))
            return true;
      }
      for (Location loc : area.getLocations())
         if (in(loc, item))
            return true;

      return false;
   } // in

   /**
    * Checks whether an item is deeply in a container, including nested
    * containers.
    * 
    * @param container container
    * @param item      item perhaps in container
    * @return true = is in
    */
   private boolean in(final Container container, final Item item) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "in(" + container.debugId() + ", " + item.debugId() + ')');
      // Direct membership is tried first, then each contained Container is searched recursively,
      // so an item in a box inside a bag counts as in the bag.
      if (container.has(item))
         return true;
      final List<Item> containers = container.itemsOfType(Container.class);
      for (Item sub : containers) {
         if (in((Container) sub, item))
            return true;
      }

      return false;
   } // in

   /**
    * Move to next character in the expression.
    */
   protected void next() {
      // classify keeps icM and charEnM in step with the new index.
      exprIdxM++;
      classify();
   } // next

   /**
    * Returns the remaining unprocessed part of the expression.
    * 
    * @return expression remains
    */
   protected String remains() {
      // Empty at end of input, which setError turns into "at end of".
      return exprM.substring(exprIdxM);
   } // remains

   /**
    * Resets the expression state. Does not reset the input parameters.
    */
   protected void reset() {
      curScopeM = new ReflectUtilScope();
      // resultM starts as Boolean false rather than null; hasResultM false marks that no result is
      // available yet.
      resultM = false;
      errorM = null;
      hasResultM = false;
      exprIdxM = 0;
      classify();
   } // reset

   /**
    * Sets the error message from a fault in the parsing or evaluation.
    * 
    * @param result fault details
    */
   protected void setError(Result result) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "setError(" + result + ')');
      // Without a fault nothing changes, and errorM keeps its value.
      if (!result.isFault())
         return;

      // For the input "1 +" this builds: Syntax error: End of expression reached while looking for
      // a term at end of "1 +". A non-empty remainder is quoted instead and followed by "in" and
      // the whole expression. When both fault flags are set, the eval prefix wins.
      StringBuilder sb = new StringBuilder();
      if (result.badEvalM)
         sb.append("Eval error: ");
      else if (result.badSyntaxM)
         sb.append("Syntax error: ");
      else
         sb.append("Error: ");
      sb.append(result.faultM).append(" at ");

      if (result.remainsM.isEmpty())
         sb.append("end of ");
      else
         sb.append('"').append(result.remainsM).append("\" in ");
      sb.append('"').append(exprM).append("\".");
      errorM = sb.toString();
      if (Debug.isOnFor(this))
         Debug.debug(this, "setError: " + errorM);
      resultM = null;
   } // setError

   /**
    * Sets a result. This is normally done when parsing is finished.
    * 
    * @param obj result
    */
   protected void setResult(Object obj) {
      if (Debug.isOnFor(this))
         Debug.debug(this, "setResult(" + obj + ')');
      // The only place hasResultM becomes true.
      resultM = obj;
      hasResultM = true;
   } // setResult

   /**
    * Skips over whitespace characters.
    */
   protected void skipWhiteSpace() {
      while (charEnM == CharEn.WSPACE) {
         next();
      }
   } // skipWhiteSpace

   /**
    * Working result, may include fault information. Should allow Boolean, Integer,
    * String, or Species.
    */
   public class Result implements Comparable<Result> {
      /** Evaluating or checking syntax. */
      private boolean isEvalM = true;

      /**
       * Whether to allow a null value, i.e. from literals or attributes.
       */
      private boolean allowNullM = true;

      /** Error fault message or null for no error. */
      String faultM;

      /** Fault was an evaluation failure. */
      boolean badEvalM;

      /** Fault was a syntax failure. */
      boolean badSyntaxM;

      /** Remaining part of expression following error or blank if at the end. */
      String remainsM;

      /** Working result including allowed Boolean, Integer, String, null. */
      Object objM;

      /** Working string; same value as in {@link #objM}. */
      String strM;

      /** Working integer; same value as in {@link #objM}. */
      int intM;

      /** Parsed arg list, not used for final result. */
      List<Object> argListM;

      /**
       * Constructs a result with evaluation enabled.
       */
      public Result() {
         // The class is inner, so getInt and the conversions in equals and compareTo use the
         // enclosing evaluator's utilM.
         isEvalM = true;
      } // Result

      /**
       * Constructs a result.
       * 
       * @param eval evaluating or checking syntax
       */
      public Result(boolean eval) {
         // With eval false every parse step checks syntax only; short-circuiting operators create
         // their skipped operands this way.
         isEvalM = eval;
      } // Result

      /**
       * Constructs a result attached to another one.
       * 
       * @param master result to copy settings from
       */
      public Result(Result master) {
         // Only the eval and allowNull settings are copied, not the value or any fault, so a child
         // Result starts empty.
         isEvalM = master.isEvalM;
         allowNullM = master.allowNullM;
      } // Result

      /**
       * Set a bad evaluation message.
       * 
       * @param msg message
       */
      public void badEval(final String msg) {
         // remainsM is taken from the current cursor, which is why callers rewind with backTo
         // first when the error should point at an earlier token.
         badEvalM = true;
         faultM = msg;
         remainsM = remains();
      } // badEval

      /**
       * Sets a bad syntax fault message.
       * 
       * @param msg message
       */
      public void badSyntax(final String msg) {
         badSyntaxM = true;
         faultM = msg;
         remainsM = remains();
      } // badSyntax

      /**
       * Copies error information from another result.
       * 
       * @param result other result to bubble error from
       */
      public void bubbleError(Result result) {
         // Moves a child Result's fault to its parent without touching the parent's value; with a
         // fault-free child this clears faultM.
         badEvalM = result.badEvalM;
         badSyntaxM = result.badSyntaxM;
         faultM = result.faultM;
         remainsM = result.remainsM;
      } // bubbleError

      /**
       * Clears the error state of the result.
       */
      public void clearError() {
         // remainsM is left as it was; the next fault overwrites it.
         badEvalM = false;
         badSyntaxM = false;
         faultM = null;
      } // clearError

      /**
       * Copies the value of the given right-hand-side result. This does not copy
       * {@link #isEvalM} but is better than just assigning the reference for proper
       * variable behaviour.
       * 
       * @param rhs result to copy
       */
      public void copyValue(Result rhs) {
         // Used when reading a variable: its fields are copied into the reader's Result, so later
         // changes to the reader do not alter the variable. The reader's own fault is cleared;
         // argListM is shared, not copied.
         clearError();
         objM = rhs.objM;
         strM = rhs.strM;
         intM = rhs.intM;
         argListM = rhs.argListM;
      } // copyValue

      /**
       * Returns the current value.
       * 
       * @return value
       */
      public Object getObj() {
         return objM;
      } // getObj

      /**
       * Returns a boolean representation of the current result.
       * 
       * @return result as a boolean
       */
      public boolean getBoolean() {
         // ReflectUtil.convertBoolean decides the truth of non-Boolean values, as used by &&, ||
         // and !.
         return ReflectUtil.convertBoolean(objM);
      } // getBoolean

      /**
       * Gets the integer representation of the value. Uses
       * {@link ReflectUtil#convertInteger(Object)}.
       * 
       * @return integer representation
       * @throws NumberFormatException conversion is not possible
       */
      public int getInt() {
         // utilM.convertInteger does the conversion; when it yields null a NumberFormatException
         // is thrown, which the arithmetic levels do not catch.
         Integer intObj = utilM.convertInteger(objM);
         if (intObj == null)
            throw new NumberFormatException(
                  "Cannot convert " + objM.toString() + " to an integer");

         return intObj;
      } // getInt

      /**
       * Returns the string representation of the value.
       * 
       * @return string representation
       */
      public String getStr() {
         return ReflectUtil.convertString(objM);
      } // getStr

      /**
       * @return whether the evaluator allows null values
       */
      public boolean isAllowNull() {
         return allowNullM;
      } // isAllowNull

      /**
       * @return fault was an evaluation failure
       */
      public boolean isBadEval() {
         return badEvalM;
      } // isBadEval

      /**
       * Returns evaluating or checking syntax.
       * 
       * @return eval status
       */
      public boolean isEval() {
         return isEvalM;
      } // isEval

      /**
       * Returns whether there is a fault.
       * 
       * @return fault exists
       */
      public boolean isFault() {
         return faultM != null;
      } // isFault

      /**
       * Sets whether the evaluator allows null values.
       * 
       * @param value true to allow
       */
      public void setAllowNull(boolean value) {
         allowNullM = value;
      } // setAllowNull

      /**
       * Set working Boolean status.
       * 
       * @param value Boolean value
       */
      public void setBoolean(boolean value) {
         // Only objM changes; strM and intM keep older values, so values should be read through
         // getObj, getStr or getInt.
         objM = value;
      } // setBoolean

      /**
       * Sets eval.
       * 
       * @param eval eval status
       */
      public void setEval(boolean eval) {
         isEvalM = eval;
      } // setEval

      /**
       * Set working value and int value.
       * 
       * @param val working value
       */
      public void setInt(int val) {
         // Keeps intM and objM in step, but a later direct write to objM does not: for a '$' root,
         // parseInt sets both to the index and then objM is replaced by the argument while intM
         // still holds the index.
         intM = val;
         objM = val;
      } // setInt

      /**
       * Set working value and string value.
       * 
       * @param val working value
       */
      public void setStr(String val) {
         strM = val;
         objM = val;
      } // setStr

      @Override
      public boolean equals(Object obj) {
         // A Result with a fault is never equal to anything, not even to itself.
         if (!(obj instanceof Result))
            return false;
         Result rhs = (Result) obj;
         if (isFault() || rhs.isFault())
            return false;
         // Two null values are equal. Otherwise the right value is converted to the left value's
         // class, so the test is asymmetric: a == b converts b, while b == a converts a.
         if (objM == null)
            return rhs.objM == null;
         // use lhs type to convert RHS
         Object other = utilM.convertObj(objM.getClass(), rhs.objM);
         return objM.equals(other);
      } // equals

      @Override
      public int compareTo(Result rhs) {
         // Order: faults sort before sound values, and null before any value.
         if (isFault() && !rhs.isFault())
            return -1;
         if (!isFault() && rhs.isFault())
            return 1;
         if (isFault() && rhs.isFault())
            return faultM.compareTo(rhs.faultM);
         if (objM == null) {
            if (rhs.objM == null)
               return 0;
            // null is always less than something
            return -1;
         }
         if (rhs.objM == null)
            return 1;

         // String, Integer and Boolean left values convert the right side through getStr, getInt
         // or getBoolean, e.g. 'abc' < 'abd' is true by String comparison. Game objects compare by
         // ID, other Comparable values compare after convertObj, and failing all that the
         // difference of hash codes decides.
         if (objM instanceof String)
            return ((String) objM).compareTo(rhs.getStr());
         if (objM instanceof Integer)
            return ((Integer) objM).compareTo(rhs.getInt());
         if (objM instanceof Boolean)
            return ((Boolean) objM).compareTo(rhs.getBoolean());
         if (objM instanceof GameBase)
            return ((GameBase) objM).getId().compareTo(((GameBase) rhs.objM).getId());

         // use lhs type to convert RHS
         Object other = utilM.convertObj(objM.getClass(), rhs.objM);
         if (objM instanceof Comparable) {
            if (other != null)
               return ((Comparable) objM).compareTo(other);
         }
         return objM.hashCode() - rhs.objM.hashCode();
      } // compareTo

      @Override
      public int hashCode() {
         // Based on objM alone.
         return Objects.hashCode(objM);
      } // hashCode

      @Override
      public String toString() {
         // Used in debug output, e.g. Result[obj='5' Integer] for a fault-free value, or the fault
         // message, remainder and badEval flag otherwise.
         StringBuilder sb = new StringBuilder();
         sb.append("Result[");
         if (faultM == null) {
            sb.append("obj='").append(objM).append("'");
            if (objM != null)
               sb.append(' ').append(objM.getClass().getSimpleName());
            sb.append(']');
         } else {
            sb.append("fault=\"").append(faultM).append("\" remains=\"")
                  .append(remainsM).append(" badEval=").append(badEvalM).append("\"]");
         }
         return sb.toString();
      } // toString
   } // class Result

} // class ReflectUtilEval
