/*
 * Converts an object graph to bytes with Java serialization and back. serialize needs every
 * reachable object to be Serializable, or it throws NotSerializableException. deserialize needs
 * every class named in the stream to be loadable, or it throws ClassNotFoundException.
 */
package app.ui.helpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class ObjectSerializer {
    public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream b = new ByteArrayInputStream(bytes);
        ObjectInput in = new ObjectInputStream(b);
        Object deserialized = in.readObject();
        in.close();

        return deserialized;
    }

    public static byte[] serialize(Object o) throws IOException {

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutput out = new ObjectOutputStream(b);
        out.writeObject(o);
        // flush pushes the data held in ObjectOutputStream's buffer into b before the bytes are
        // taken.
        out.flush();
        byte[] bytes = b.toByteArray();
        b.close();

        return bytes;
    }

}
