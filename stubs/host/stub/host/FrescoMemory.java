/*
 * Stand-in for Fresco's native memory library (libmemchunk, shipped for the phone's ABIs only), which the JVM that
 * hosts Robolectric cannot load: the native methods of Fresco 0.9.0's NativeMemoryChunk, kept in Java byte arrays
 * (registered as a shadow in robolectric.properties). With it Fresco's pipeline reads local and downloaded images,
 * decodes them and reports them set, as on a phone. Addresses are a chunk's base plus an offset into it.
 */
package stub.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk")
public class FrescoMemory {
    private static final TreeMap<Long, byte[]> CHUNKS = new TreeMap<>();
    private static long next = 1 << 16;

    /** No library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        next += size + 16;
        CHUNKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        CHUNKS.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(address);
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long dst, long src, int count) {
        Map.Entry<Long, byte[]> to = CHUNKS.floorEntry(dst), from = CHUNKS.floorEntry(src);
        System.arraycopy(from.getValue(), (int) (src - from.getKey()), to.getValue(), (int) (dst - to.getKey()), count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = CHUNKS.floorEntry(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }
}
