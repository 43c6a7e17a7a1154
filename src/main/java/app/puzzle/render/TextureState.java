/*
 * Caches, for four texture units given by the values 33984 to 33987, which texture is bound and
 * which enable and client-array states are on. A GL call is issued only when a requested state
 * differs from the cached one. Each method first switches the active or client unit if it changed,
 * then compares and updates that unit's flag. The cache reflects only calls made through this
 * object.
 */
package app.puzzle.render;

import android.opengl.GLES10;

import java.util.ArrayList;

/**
 * Manages OpenGL ES 1.x texture unit state to avoid redundant GL calls.
 */
public final class TextureState {
    /**
     * Holds the last texture name bound per unit. Because these start at 0, a first request to
     * bind name 0 on a unit issues no GL call.
     */
    public int texture0 = 0;
    public int texture1 = 0;
    public int texture2 = 0;
    public int texture3 = 0;
    public boolean texture0Enabled = false;
    public boolean texture1Enabled = false;
    public boolean texture2Enabled = false;
    public boolean texture3Enabled = false;
    public boolean clientArray0Enabled = false;
    public boolean clientArray1Enabled = false;
    public boolean clientArray2Enabled = false;
    public boolean clientArray3Enabled = false;
    /**
     * Both start at 0, which is none of the four unit values, so the first call of each kind
     * always switches the unit.
     */
    public int activeUnit = 0;
    public int clientUnit = 0;
    public int lastSyncedA = -1;
    public int lastSyncedB = -1;
    public final ArrayList<TextureSource> loaded = new ArrayList<>();
    public final ArrayList<TextureSource> pending = new ArrayList<>();

    /**
     * Any other unit value still switches the client unit but changes no flag and no client state.
     */
    public void setClientArrayState(int unit, boolean enabled) {
        if (unit != clientUnit) {
            clientUnit = unit;
            GLES10.glClientActiveTexture(unit);
        }
        if (unit == 33984) {
            // State 32888 is toggled only on a change. For example, enabling unit 33985 twice
            // calls glEnableClientState once.
            if (!clientArray0Enabled && enabled) {
                GLES10.glEnableClientState(32888);
            } else if (clientArray0Enabled && !enabled) {
                GLES10.glDisableClientState(32888);
            }
            clientArray0Enabled = enabled;
        } else if (unit == 33985) {
            if (!clientArray1Enabled && enabled) {
                GLES10.glEnableClientState(32888);
            } else if (clientArray1Enabled && !enabled) {
                GLES10.glDisableClientState(32888);
            }
            clientArray1Enabled = enabled;
        } else if (unit == 33986) {
            if (!clientArray2Enabled && enabled) {
                GLES10.glEnableClientState(32888);
            } else if (clientArray2Enabled && !enabled) {
                GLES10.glDisableClientState(32888);
            }
            clientArray2Enabled = enabled;
        } else if (unit == 33987) {
            if (!clientArray3Enabled && enabled) {
                GLES10.glEnableClientState(32888);
            } else if (clientArray3Enabled && !enabled) {
                GLES10.glDisableClientState(32888);
            }
            clientArray3Enabled = enabled;
        }
    }

    public void setTextureEnabled(int unit, boolean enabled) {
        if (unit != activeUnit) {
            activeUnit = unit;
            GLES10.glActiveTexture(unit);
        }
        if (unit == 33984) {
            if (!texture0Enabled && enabled) {
                GLES10.glEnable(3553);
            } else if (texture0Enabled && !enabled) {
                GLES10.glDisable(3553);
            }
            texture0Enabled = enabled;
        } else if (unit == 33985) {
            if (!texture1Enabled && enabled) {
                GLES10.glEnable(3553);
            } else if (texture1Enabled && !enabled) {
                GLES10.glDisable(3553);
            }
            texture1Enabled = enabled;
        } else if (unit == 33986) {
            if (!texture2Enabled && enabled) {
                GLES10.glEnable(3553);
            } else if (texture2Enabled && !enabled) {
                GLES10.glDisable(3553);
            }
            texture2Enabled = enabled;
        } else if (unit == 33987) {
            if (!texture3Enabled && enabled) {
                GLES10.glEnable(3553);
            } else if (texture3Enabled && !enabled) {
                GLES10.glDisable(3553);
            }
            texture3Enabled = enabled;
        }
    }

    /**
     * Enables the unit first, then skips glBindTexture when the unit already holds textureId. An
     * unknown unit becomes active but returns before anything is bound.
     */
    public void bindTexture(int unit, int textureId) {
        setTextureEnabled(unit, true);
        // Testing unit here and activeUnit below agree, since setTextureEnabled has just set
        // activeUnit to unit.
        if (unit == 33984) {
            if (texture0 == textureId) return;
            texture0 = textureId;
        } else if (activeUnit == 33985) {
            if (texture1 == textureId) return;
            texture1 = textureId;
        } else if (activeUnit == 33986) {
            if (texture2 == textureId) return;
            texture2 = textureId;
        } else {
            if (activeUnit != 33987 || texture3 == textureId) return;
            texture3 = textureId;
        }
        GLES10.glBindTexture(3553, textureId);
    }
}
