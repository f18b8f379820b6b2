/*
 * Rebuilds an Android Bundle from bytes in a simple stream layout: an entry count, then a UTF key
 * and a Java-serialized value for each entry. deserializeBundle wraps the bytes in an
 * ObjectInputStream and hands it to a private Externalizable wrapper. The wrapper fills its own
 * Bundle and sets a failure flag on stream errors, and the caller returns null when that flag is
 * set. The wrapper's writeExternal produces the same layout and skips keys whose getSerializable
 * value is null.
 */
package co.midalor.sdk.internal.util;

import android.os.Bundle;
import android.util.Pair;

import co.midalor.util.logger.RaveLog;

import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BundleUtils {

    private static final String TAG = BundleUtils.class.getSimpleName();

    /**
     * Deserialize Bundle object. Inverse to {@link BundleWrapper#writeExternal(java.io.ObjectOutput)}
     *
     * @param serializedData byte array with serialized data
     * @return deserialized bundle
     */
    public static Bundle deserializeBundle(byte[] serializedData) {
        if (serializedData == null) {
            return null;
        }

        BundleWrapper bundleWrapper = new BundleWrapper();
        try {
            // The ObjectInputStream constructor reads and checks the stream header, so an empty or
            // headerless array fails here and null is returned.
            bundleWrapper.readExternal(new ObjectInputStream(new ByteArrayInputStream(serializedData)));
        } catch (IOException e) {
            RaveLog.e(TAG, e.getMessage(), e);
            return null;
        }

        // An IO error part way through yields null rather than a partly filled bundle.
        return bundleWrapper.readFailed ? null : bundleWrapper.bundle;
    }

    private static class BundleWrapper implements Externalizable {
        private final Bundle bundle;
        private boolean readFailed;

        public BundleWrapper() {
            this.bundle = new Bundle();
        }

        /**
         * Bundle is saved as: [bundle size: int][key1: String][value1: Serialized object][key2: String][value2: Serialized object][...]
         */
        @Override
        public void readExternal(ObjectInput objectInput) {
            int size = 0;
            try {
                size = objectInput.readInt();
            } catch (IOException e) {
                RaveLog.e(TAG, e.getMessage(), e);
                readFailed = true;
                return;
            }

            // The bundle is cleared before filling, so a reused wrapper does not keep entries from
            // an earlier read.
            bundle.clear();
            // A count of zero or less leaves the bundle empty, and bytes after the counted entries
            // are not read.
            for (int i = 0; i < size; i++) {
                String key = null;
                Object value = null;

                try {
                    key = objectInput.readUTF();
                } catch (IOException e) {
                    RaveLog.e(TAG, e.getMessage(), e);
                    readFailed = true;
                    return;
                }

                try {
                    value = objectInput.readObject();
                } catch (ClassNotFoundException e) {
                    RaveLog.e(TAG, e.getMessage(), e);
                } catch (IOException ee) {
                    RaveLog.e(TAG, ee.getMessage(), ee);
                    readFailed = true;
                    return;
                }

                // Only Serializable values are stored, so a written null is skipped too. For
                // example, a count of 2 where one value has an unknown class gives a one-entry
                // bundle.
                if (value instanceof Serializable && key != null) {
                    bundle.putSerializable(key, (Serializable) value);
                }
            }
        }

        @Override
        public void writeExternal(ObjectOutput objectOutput) {
            Set<String> keys = bundle.keySet();
            List<Pair<String, Serializable>> list = new ArrayList<>(keys.size());
            for (String key : keys) {
                Serializable value = bundle.getSerializable(key);

                if (value != null) {
                    list.add(new Pair<>(key, value));
                }
            }

            // If the count cannot be written, no entries follow it.
            try {
                objectOutput.writeInt(list.size());
            } catch (IOException e) {
                return;
            }
            for (Pair<String, Serializable> pair : list) {
                try {
                    // Each pair is written as key then object, in the order readExternal reads
                    // them back.
                    objectOutput.writeUTF(pair.first);
                    objectOutput.writeObject(pair.second);
                } catch (IOException e) {
                }
            }
        }
    }
}
