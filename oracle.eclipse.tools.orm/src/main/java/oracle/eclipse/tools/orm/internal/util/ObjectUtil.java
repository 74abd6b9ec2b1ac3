/*
 * Null-tolerant helpers for splitting dotted class names, comparing and ordering objects, and
 * checking whether a date has passed.
 */
package oracle.eclipse.tools.orm.internal.util;

import java.util.Date;

public class
ObjectUtil {

  public static String
  getPackageName(String className) {
    if(className == null)
      return null;
    // Everything before the last dot is the package: "a.b.C" gives "a.b"; a name without a dot
    // gives null.
    int lastDotIndex = className.lastIndexOf('.');
    if(lastDotIndex < 0)
      return null;
    return className.substring(0, lastDotIndex);
  }

  public static String
  getClassName(String fullClassName) {
    if(fullClassName == null)
      return null;
    // "a.b.C" gives "C"; a name without a dot is returned unchanged, and "a." gives the empty
    // string.
    int lastDotIndex = fullClassName.lastIndexOf('.');
    if(lastDotIndex < 0)
      return fullClassName;
    return fullClassName.substring(lastDotIndex + 1);
  }

  public static boolean
  equalObjects(Object o1, Object o2) {
    return equalObjects(o1, o2, false);
  }
  
  public static boolean
  equalObjects(Object o1, Object o2, boolean ignoreCaseIfStr) {
    // The same reference, including two nulls, is equal; exactly one null is unequal.
    if(o1 == o2)
      return true;
    if(o1 == null || o2 == null)
      return false;
    boolean result;
    // Case is ignored only when the flag is set and both arguments are Strings.
    if (ignoreCaseIfStr && (o1 instanceof String) && (o2 instanceof String)) {
      result = ((String) o1).equalsIgnoreCase((String) o2);
    } else {
      result = o1.equals(o2);
    }
    return result;
  }

  public static int
  compareTo(Object o1, Object o2, boolean ignoreCaseIfStr) {
    if(o1 instanceof String && o2 instanceof String) {
      String s1 = (String)o1;
      String s2 = (String)o2;
      return ignoreCaseIfStr?
        s1.toLowerCase().compareTo(s2.toLowerCase()) : s1.compareTo(s2);
    }
    // Falls back to whichever argument is Comparable, negating when only o2 is: if
    // o2.compareTo(o1) is 3, the result is -3; neither being Comparable throws.
    if(o1 instanceof Comparable)
      return ((Comparable)o1).compareTo(o2);
    if(o2 instanceof Comparable)
      return -1 * ((Comparable)o2).compareTo(o1);
    throw new ClassCastException();
  }
  
  public static boolean
  isBeforeNow(Date d) {
    // A null date counts as not before now; otherwise the date must be strictly earlier than the
    // current time.
    if (d == null)
      return false;
    Date today = new Date();
    return today.after(d);
  }

}
