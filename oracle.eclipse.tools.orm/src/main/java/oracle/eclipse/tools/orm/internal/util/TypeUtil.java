package oracle.eclipse.tools.orm.internal.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class
TypeUtil {

  public static boolean
  isPrimitive(String typeName) {
    // Only the eight primitive keywords match; "void" and boxed names give false.
    if(primitiveToClass(typeName) != null)
      return true;
    return false;
  }

  public static boolean
  isEnumerableClass(Class cl) {
    if(Collection.class.isAssignableFrom(cl) ||
       Enumeration.class.isAssignableFrom(cl) ||
       Iterator.class.isAssignableFrom(cl) ||
       Map.class.isAssignableFrom(cl))
      return true;
    return false;
  }

  /* 
   * Returns the Java class name for a particular Java primitive
   * type. If a primitive type is passed into this function, it is
   * mapped to a class name that represents primitive type (ex,
   * int -> java.lang.Integer). If the passed in value is not a
   * primitive type, return null.
   *
   * Primitive types in Java are:
   *   boolean
   *   char
   *   byte
   *   short
   *   int
   *   long
   *   float
   *   double
   *
   * If you are using Java 5.0 or up, it may be interesting to
   * know that autoboxing usually allows you to pass in the
   * primitive type where a Class is required and the Class it
   * represents will be created for you. i.e.
   *
   * public void foo(Integer)
   * ...
   * int i = 5;
   * foo(i);
   */
  public static String
  primitiveToClass(String typeName) {
    // Lazily built without synchronization, like the other static maps here.
    if(mPrimitiveToClassMap == null) {
      mPrimitiveToClassMap = new HashMap<String, String>(8);
      mPrimitiveToClassMap.put(int.class.getName(), Integer.class.getName());
      mPrimitiveToClassMap.put(boolean.class.getName(), Boolean.class.getName());
      mPrimitiveToClassMap.put(char.class.getName(), Character.class.getName());
      mPrimitiveToClassMap.put(float.class.getName(), Float.class.getName());
      mPrimitiveToClassMap.put(double.class.getName(), Double.class.getName());
      mPrimitiveToClassMap.put(byte.class.getName(), Byte.class.getName());
      mPrimitiveToClassMap.put(short.class.getName(), Short.class.getName());
      mPrimitiveToClassMap.put(long.class.getName(), Long.class.getName());
    }
    return (String)mPrimitiveToClassMap.get(typeName);
  }

  /**
   * Given a possible unqualified class name, return the qualified
   * name. If the name is already qualified, the qualified name is returned.
   */
  public static String
  qualify(String className) {
    // Only the fixed set of java.lang names in the map is qualified; anything else, qualified or
    // not, returns unchanged.
    String qt = (String)getQualifiedMap().get(className);
    if(qt == null)
      qt = className;
    return qt;
  }

  /**
   * Given a class name that potentially has a prefix of java.lang,
   * return the name with that prefix removed. java.lang.Integer ->
   * Integer.
   */
  public static String
  unQualifyImplicit(String className) {
    /*
     * We only unqualify names that come from java.lang.  This is because
     * these classes can be implicitly included within the context of a
     * compilation unit. 
     */
    String stdPrefix = "java.lang.";
    // Nested packages are also stripped: "java.lang.reflect.Method" becomes "reflect.Method".
    if(className.startsWith(stdPrefix))
      className = className.substring(stdPrefix.length());
    return className;
  }

  /**
   * Returns a map that qualifies some unqualified java.lang class
   * names -> Integer -> java.lang.Integer.
   */
  private static Map
  getQualifiedMap() {
    if(mQualifiedMap == null) {
      mQualifiedMap = new HashMap<String, String>(12);
      mQualifiedMap.put("Integer", Integer.class.getName());
      mQualifiedMap.put("Boolean", Boolean.class.getName());
      mQualifiedMap.put("Character", Character.class.getName());
      mQualifiedMap.put("Float", Float.class.getName());
      mQualifiedMap.put("Double", Double.class.getName());
      mQualifiedMap.put("Byte", Byte.class.getName());
      mQualifiedMap.put("Short", Short.class.getName());
      mQualifiedMap.put("Long", Long.class.getName());
      mQualifiedMap.put("Number", Number.class.getName());
      mQualifiedMap.put("String", String.class.getName());
      mQualifiedMap.put("StringBuffer", StringBuffer.class.getName());
      mQualifiedMap.put("Object", Object.class.getName());
    }
    return mQualifiedMap;
  }
    
  /**
   * Return a Java "JNI" class for an array name
   * java.lang.String[] -> [Ljava.lang.String;
   */
  public static String
  signatureToJniName(String typeName) {
    // Only the first "[]" is seen, so "int[][]" becomes "[I" and a multidimensional array loses
    // dimensions. A leading "[]" or none returns the input.
    int index = typeName.indexOf("[]"); //$NON-NLS-1$
    if(index <= 0)
      return typeName;
    String componentTypeName = typeName.substring(0, index);
    if(componentTypeName.equals("boolean"))
      return "[Z";
    if(componentTypeName.equals("byte"))
      return "[B";    
    if(componentTypeName.equals("char"))
      return "[C";      
    if(componentTypeName.equals("double"))
      return "[D";      
    if(componentTypeName.equals("float"))
      return "[F";   
    if(componentTypeName.equals("int"))
      return "[I";
    if(componentTypeName.equals("long"))
      return "[J";
    if(componentTypeName.equals("short"))
      return "[S";
    return new StringBuilder("[L")
               .append(componentTypeName)
               .append(';')
               .toString();
  }

  /**
   * Converts a Java "JNI" class to a regular signature class:
   * [Ljava.lang.String; -> java.lang.String[]
   */
  public static String
  jniToSignatureName(String typeName) {
    int len = typeName.length();
    // Throws on an empty string.
    if(typeName.charAt(0) != '[')
      return typeName;
    /* We change whatever we can change, otherwise, we return the
     * original value.
     */
    String componentTypeName = null;
    if(typeName.charAt(len - 1) == ';') {
      /* Want to get "java.lang.String" from "[Ljava.lang.String;" */
      if(len > 3 && typeName.charAt(1) == 'L')
        componentTypeName = typeName.substring(2, len - 1);
    }
    else {
      /* Primitive component types */
      if(len == 2) {
        switch(typeName.charAt(1)) {
          case 'B': componentTypeName = "byte"; break;
          case 'C': componentTypeName = "char"; break;
          case 'D': componentTypeName = "double"; break;
          case 'F': componentTypeName = "float"; break;
          case 'I': componentTypeName = "int"; break;
          case 'J': componentTypeName = "long"; break;
          case 'S': componentTypeName = "short"; break;
          case 'Z': componentTypeName = "boolean"; break;
        }
      }
    }
    if(componentTypeName == null)
      return typeName;
    return componentTypeName + "[]";
  }

  public static String
  displayName(String typeName) {
    return unQualifyImplicit(typeName);
  }

  private static Map mQualifiedMap;
  private static Map mPrimitiveToClassMap;

}
