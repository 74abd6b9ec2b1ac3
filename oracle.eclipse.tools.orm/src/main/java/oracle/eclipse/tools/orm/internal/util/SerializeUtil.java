/*
 * Converts an object to Java serialization bytes and reads objects back from a stream.
 */
package oracle.eclipse.tools.orm.internal.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class
SerializeUtil {

  public static byte[]
  serialize(Object obj) throws IOException {
    // Null input gives null rather than an empty array.
    if(obj == null)
      return null;
    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
    try {
      ObjectOutputStream oos = new ObjectOutputStream(ostream);
      oos.writeObject(obj);
      // Flushing moves buffered object data into the byte stream before it is copied out.
      oos.flush();
      return ostream.toByteArray();
    } finally {
      ostream.close();
    }
  }

  public static Object
  deSerialize(ObjectInputStream ois) throws IOException {
    try {
      return ois.readObject();
    }
    catch(ClassNotFoundException ex) {
      // Only the message text of ClassNotFoundException is kept; the cause is not attached.
      throw new IOException(ex.toString());
    }
  }

}
