/*
 * Holds one replaceable Object reference, letting anonymous classes such as AST visitors hand a
 * result back.
 */
package oracle.eclipse.tools.orm.internal.util;

public class
MutableObjectRef {

  public
  MutableObjectRef() {
  }

  public
  MutableObjectRef(Object obj) {
    mObject = obj;
  }

  public void
  setObject(Object obj) {
    mObject = obj;
  }

  public Object
  getObject() {
    return mObject;
  }

  private Object mObject;

}
