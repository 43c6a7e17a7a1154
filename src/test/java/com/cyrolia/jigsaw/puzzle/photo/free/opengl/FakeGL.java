/*
 * Builds a java.lang.reflect.Proxy that is both GL10 and GL11ExtensionPack, so the renderer can be
 * driven from a JVM test with no GPU. One invocation handler answers the calls the renderer reads
 * back: integer queries, the framebuffer completeness check, and framebuffer generation and
 * binding. The caller's bound array is state shared with the test, which can read it after a
 * frame.
 */
package com.cyrolia.jigsaw.puzzle.photo.free.opengl;

import android.opengl.GLES11Ext;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/** Test GL context for driving MySurfaceView's renderer by hand: answers the queries it makes, ignores the rest. */
public final class FakeGL {

    private FakeGL() {}

    /** A GL10 that is also a GL11ExtensionPack and reports {@code textureUnits} texture units. */
    public static GL10 create(int textureUnits) {
        // By default every completeness check answers complete, and the bound array is local, so
        // the last binding cannot be read back.
        return create(textureUnits, GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES, new int[1]);
    }

    /** As above, answering {@code framebufferStatus} to the completeness check; {@code bound[0]} is the framebuffer bound last (new ones are 1). */
    public static GL10 create(int textureUnits, int framebufferStatus, int[] bound) {
        return (GL10) Proxy.newProxyInstance(FakeGL.class.getClassLoader(),
                new Class<?>[]{GL10.class, GL11ExtensionPack.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glGetIntegerv":
                            // Every integer query gets textureUnits, whatever name is asked for;
                            // the IntBuffer form writes at absolute index 0, and the array form
                            // writes at the given offset.
                            if (args[1] instanceof IntBuffer) ((IntBuffer) args[1]).put(0, textureUnits);
                            else ((int[]) args[1])[(int) args[2]] = textureUnits;
                            return null;
                        case "glCheckFramebufferStatusOES":
                            return framebufferStatus;
                        // Only the slot at the offset is filled, with id 1, so any generated
                        // framebuffer is 1 even when n asks for more.
                        case "glGenFramebuffersOES":
                            ((int[]) args[1])[(int) args[2]] = 1;
                            return null;
                        case "glBindFramebufferOES":
                            bound[0] = (int) args[1];
                            return null;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            // All other methods are ignored and return false, 0 or null by their
                            // return type, so glGetError reports 0, GL_NO_ERROR.
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) return false;
                            if (type == int.class) return 0;
                            return null;
                    }
                });
    }
}
