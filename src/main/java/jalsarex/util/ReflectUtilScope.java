/*
 * A scope of variables for ReflectUtilEval. Each braced block opens a child scope; a name is
 * looked up in this scope and then in its parents.
 */
package jalsarex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Variables declared in one scope.
 */
public class ReflectUtilScope {
   /** Enclosing scope, null for the root. */
   private final ReflectUtilScope parentM;

   /** Name of the scope. */
   private final String nameM;

   /** Variables declared here. */
   private final Map<String, ReflectUtilEval.Result> varsM = new HashMap<>();

   /**
    * Creates a root scope.
    */
   public ReflectUtilScope() {
      this(null, "root");
   } // ReflectUtilScope

   /**
    * Creates a child scope.
    * 
    * @param parent enclosing scope
    * @param name   scope name
    */
   public ReflectUtilScope(ReflectUtilScope parent, String name) {
      parentM = parent;
      nameM = name;
   } // ReflectUtilScope

   public ReflectUtilScope getParent() {
      return parentM;
   } // getParent

   /**
    * @return whether the name is declared in this scope itself
    */
   public boolean hasLocal(String name) {
      return varsM.containsKey(name);
   } // hasLocal

   public void add(String name, ReflectUtilEval.Result var) {
      varsM.put(name, var);
   } // add

   /**
    * Finds a variable in this scope or its parents.
    * 
    * @param name variable name
    * @return variable or null if none
    */
   public ReflectUtilEval.Result get(String name) {
      for (ReflectUtilScope scope = this; scope != null; scope = scope.parentM) {
         ReflectUtilEval.Result var = scope.varsM.get(name);
         if (var != null)
            return var;
      }
      return null;
   } // get
} // class ReflectUtilScope
