/*
 * Reflection helpers for ReflectUtilEval: conversions between the language's values (int, boolean
 * and String), getter lookup, construction of objects by class name and game-ID lookup. The
 * conversions are static, so they also work while a syntax check runs without an instance.
 */
package jalsarex.util;

import jalsarex.model.GameBase;
import jalsarex.model.GameSpace;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection utility.
 */
public class ReflectUtil {
   /** The instance whose failed lookups throw IllegalStateException with the reason. */
   public static final ReflectUtil errThrowC = new ReflectUtil();

   private ReflectUtil() {
   } // ReflectUtil

   /**
    * Converts a value to an Integer.
    * 
    * @param obj value
    * @return integer, 0 for null, null if not convertible
    */
   public static Integer convertInteger(Object obj) {
      if (obj == null)
         return 0;
      if (obj instanceof Integer)
         return (Integer) obj;
      if (obj instanceof Number)
         return ((Number) obj).intValue();
      if (obj instanceof Boolean)
         return (Boolean) obj ? 1 : 0;
      if (obj instanceof String) {
         try {
            return Integer.valueOf(((String) obj).trim());
         } catch (NumberFormatException nfe) {
            return null;
         }
      }
      return null;
   } // convertInteger

   /**
    * Converts a value to a boolean: null is false, a number is true when not zero, a string when
    * it says true, and any other object is true.
    * 
    * @param obj value
    * @return boolean
    */
   public static boolean convertBoolean(Object obj) {
      if (obj == null)
         return false;
      if (obj instanceof Boolean)
         return (Boolean) obj;
      if (obj instanceof Number)
         return ((Number) obj).intValue() != 0;
      if (obj instanceof String)
         return Boolean.parseBoolean((String) obj);
      return true;
   } // convertBoolean

   /**
    * Converts a value to a String: the name of a game object, otherwise its string value.
    * 
    * @param obj value
    * @return string
    */
   public static String convertString(Object obj) {
      if (obj instanceof GameBase)
         return ((GameBase) obj).getName();
      return String.valueOf(obj);
   } // convertString

   /**
    * @return whether values can be converted to the type
    */
   public boolean canConvert(Class<?> type) {
      return type == int.class || type == Integer.class || type == boolean.class
            || type == Boolean.class || type == String.class;
   } // canConvert

   /**
    * Converts a value to a type.
    * 
    * @param type wanted type
    * @param obj  value
    * @return converted value, null if not convertible
    */
   public Object convertObj(Class<?> type, Object obj) {
      if (obj == null || type.isInstance(obj))
         return obj;
      if (type == int.class || type == Integer.class)
         return convertInteger(obj);
      if (type == boolean.class || type == Boolean.class)
         return convertBoolean(obj);
      if (type == String.class)
         return convertString(obj);
      return null;
   } // convertObj

   /**
    * Finds the public no-argument method name or getName.
    * 
    * @param obj  object
    * @param name property name
    * @return getter
    * @throws IllegalStateException when there is none
    */
   public Method findGetter(Object obj, String name) {
      String getName = "get" + Character.toTitleCase(name.charAt(0)) + name.substring(1);
      for (String candidate : new String[] { name, getName }) {
         try {
            return obj.getClass().getMethod(candidate);
         } catch (NoSuchMethodException nsme) {
            // try the next name
         }
      }
      throw new IllegalStateException(
            "no method " + name + "() or " + getName + "() in " + obj.getClass().getName());
   } // findGetter

   /**
    * @return whether the class exists
    */
   public boolean exists(String className) {
      try {
         Class.forName(className);
         return true;
      } catch (ClassNotFoundException cnfe) {
         return false;
      }
   } // exists

   /**
    * Creates an object with the first public constructor whose parameters take the arguments,
    * converting them as needed.
    * 
    * @param className class name
    * @param args      constructor arguments
    * @return new object
    * @throws IllegalStateException when no constructor fits or construction fails
    */
   public Object instance(String className, Object[] args) {
      final Class<?> klass;
      try {
         klass = Class.forName(className);
      } catch (ClassNotFoundException cnfe) {
         throw new IllegalStateException("class " + className + " does not exist");
      }
      constructors: for (Constructor<?> constructor : klass.getConstructors()) {
         Class<?>[] types = constructor.getParameterTypes();
         if (types.length != args.length)
            continue;
         Object[] values = new Object[args.length];
         for (int index = 0; index < args.length; index++) {
            values[index] = convertObj(types[index], args[index]);
            if (values[index] == null && (args[index] != null || types[index].isPrimitive()))
               continue constructors;
         }
         try {
            return constructor.newInstance(values);
         } catch (InvocationTargetException ite) {
            throw new IllegalStateException("the constructor threw " + ite.getCause());
         } catch (ReflectiveOperationException roe) {
            throw new IllegalStateException(roe.toString());
         }
      }
      throw new IllegalStateException("no public constructor of " + className
            + " takes " + args.length + " such arguments");
   } // instance

   /**
    * Looks up a game object by ID.
    * 
    * @param id    game ID
    * @param space game space
    * @return object or null if none
    */
   public Object lookupId(String id, GameSpace space) {
      return space.lookupId(id);
   } // lookupId
} // class ReflectUtil

