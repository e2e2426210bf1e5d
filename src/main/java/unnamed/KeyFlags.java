/*
 * Tracks seven input flags in shared static arrays: setKeyState maps a key code to a slot, records
 * whether it is held and latches any press, while consumeKeyPress reads a slot and clears its
 * latch. reset clears both arrays.
 */
package unnamed;

public final class KeyFlags {
    private static boolean[] pressed = new boolean[7];
    // Remembers a press until it is consumed, even after release.
    private static boolean[] latched = new boolean[7];

    public static void setKeyState(boolean down, int key) {
        int index = -1;
        // Map key codes to flag slots.
        switch (key) {
            case -7:
                index = 6;
                break;
            case -6:
                index = 5;
                break;
            case 1:
                index = 0;
                break;
            case 2:
                index = 3;
                break;
            case 5:
                index = 1;
                break;
            case 6:
                index = 2;
                break;
            case 8:
                index = 4;
                break;
        }
        // Codes outside the seven mapped ones change no state.
        if (index < 0) return;
        pressed[index] = down;
        if (down) {
            latched[index] = true;
        }
    }

    public static boolean consumeKeyPress(int slot, boolean allowLatch) {
        if (slot <= -1 || slot >= pressed.length || slot >= latched.length) return false;
        // A held key reports true whatever allowLatch is.
        if (pressed[slot]) {
            latched[slot] = false;
            return true;
        }
        if (latched[slot] && allowLatch) {
            latched[slot] = false;
            return true;
        }
        // With allowLatch false, a press already released is dropped. For example, key 5 pressed
        // then released leaves slot 1 latched, and consumeKeyPress(1, false) returns false and
        // clears it.
        latched[slot] = false;
        return false;
    }

    public static void reset() {
        for (int i = 0; i < pressed.length; ++i) {
            latched[i] = false;
            pressed[i] = false;
        }
    }
}
