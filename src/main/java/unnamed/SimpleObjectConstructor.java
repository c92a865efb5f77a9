/*
 * Mixes several unrelated roles. Static helpers build an exception message, usually by appending
 * arguments to a prefix, and throw it. setupSurface backs a requested surface with a
 * SurfaceTexture sized to the request. construct creates an empty collection or map chosen by the
 * type byte. apply always returns null.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.io.EOFException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public final class SimpleObjectConstructor implements SurfaceProvider, ObjectConstructor, ObjectFunction {
    /**
     * Read only by construct: codes 19 to 26 pick specific classes, and any other value gives a
     * LinkedHashMap.
     */
    public final byte type;

    public SimpleObjectConstructor(byte type) {
        this.type = type;
    }

    /**
     * None of these helpers returns normally; each ends by throwing.
     */
    public static void throwConcurrentModification() { throw new ConcurrentModificationException(); }

    /**
     * With len 10 and remaining 3, the message reads "DEF length 10 object truncated by 3".
     */
    public static void throwEofException(int len, int remaining) throws EOFException { throw new EOFException("DEF length " + len + " object truncated by " + remaining); }

    /**
     * prefixLen only sets the builder's initial capacity and adds no text, so the message is arr
     * followed by index.
     */
    public static void throwIndexOutOfBounds(int prefixLen, int index, Object arr) { throw new IndexOutOfBoundsException(new StringBuilder(prefixLen).append(arr).append(index).toString()); }

    public static void throwAssertionError(Object obj) { throw new AssertionError(obj); }

    /**
     * msg comes first in the message and obj after it, the reverse of the parameter order.
     */
    public static void throwParseException(Object obj, String msg) throws MessageException { throw new MessageException(new StringBuilder(msg).append(obj).toString()); }

    public static void throwIllegalArgument(String msg) { throw new IllegalArgumentException(msg); }

    public static void throwIllegalStateWithTwo(String prefix, Object obj, Object obj2) { throw new IllegalStateException(new StringBuilder(prefix).append(obj).append(obj2).toString()); }

    public static void throwIllegalStateWithThree(String prefix, Object obj, Object obj2, Object obj3) { throw new IllegalStateException(new StringBuilder(prefix).append(obj).append(obj2).append(obj3).toString()); }

    /**
     * ch is appended as a character, so 65 adds "A" rather than "65".
     */
    public static void throwIllegalStateWithChar(String prefix, Object obj, Object obj2, Object obj3, int ch) { throw new IllegalStateException(new StringBuilder(prefix).append(obj).append(obj2).append(obj3).append((char) ch).toString()); }

    public static void throwIllegalArgumentWithFour(String prefix, Object obj, Object obj2, Object obj3, Object obj4) { throw new IllegalArgumentException(new StringBuilder(prefix).append(obj).append(obj2).append(obj3).append(obj4).toString()); }

    public static void throwIllegalStateFromBuilder(StringBuilder sb, Object obj) { throw new IllegalStateException(sb.append(obj).toString()); }

    /**
     * cause is passed on as the WrappedException's cause.
     */
    public static void throwWrappedException(Throwable cause, Object obj, String msg) { throw new WrappedException(new StringBuilder(msg).append(obj).toString(), cause); }

    /**
     * obj must be non-null, since toString is called on it directly.
     */
    public static void throwIllegalArgumentFromObject(Object obj) { throw new IllegalArgumentException(obj.toString()); }

    public static void throwRuntimeFromMessage(Object obj, String prefix) { throw new RuntimeMessageException(new StringBuilder(prefix).append(obj).toString()); }

    public static void throwNumberFormat(String s) { throw new NumberFormatException(s); }

    public static void throwAssertionWithMessage(Object obj, String prefix) { throw new AssertionError(new StringBuilder(prefix).append(obj).toString()); }

    public static void throwIndexOutOfBounds(String s) { throw new IndexOutOfBoundsException(s); }

    public static void throwIllegalState(String s) { throw new IllegalStateException(s); }

    public static void throwUnsupported(String s) { throw new UnsupportedOperationException(s); }

    @Override
    public void setupSurface(PendingSurface req) {
        SurfaceTexture tex = new SurfaceTexture(0);
        // The default buffer size follows the requested resolution, and the texture is then
        // detached from its GL context before a Surface wraps it.
        tex.setDefaultBufferSize(req.resolution.getWidth(), req.resolution.getHeight());
        tex.detachFromGLContext();
        Surface surface = new Surface(tex);
        // The request receives the surface, an executor, and a SurfaceCleanup that holds both the
        // surface and the texture.
        req.provideSurface(surface, ExecutorProvider.get(), new SurfaceCleanup(surface, tex, (byte) 0));
    }

    @Override
    public Object apply(Object obj) {
        // Every input, null included, maps to null.
        return null;
    }

    @Override
    public Object construct() {
        switch (type) {
            case 19: return new TreeMap();
            case 20: return new ConcurrentHashMap();
            case 21: return new ConcurrentSkipListMap();
            case 22: return new ArrayList();
            case 23: return new LinkedHashSet();
            case 24: return new TreeSet();
            case 25: return new ArrayDeque();
            // Code 26 is the only case whose object is not instantiated directly here.
            case 26: return ConstructorConstructor.c();
            // Codes outside 19 to 26, including negative bytes, fall back to LinkedHashMap.
            default: return new LinkedHashMap();
        }
    }
}
