// Part of the stand-in for the sdljava SDL binding (its own helper, not sdljava API): maps AWT key
// codes to SDL 1.2 key syms.
package sdljava.internal;

import static java.awt.event.KeyEvent.*;

/**
 * Maps an AWT key code and location to an SDL 1.2 key sym: letters become lowercase ASCII (VK_A 65
 * gives 97), digits and listed punctuation keep their code, the location picks right or keypad
 * variants, and anything else gives 0.
 */
public final class KeyMap {
    private KeyMap() {
    }

    /** The SDL 1.2 sym (SDLK_*) of an AWT key code and key location, or 0 (SDLK_UNKNOWN). */
    public static int sym(int vk, int location) {
        boolean right = location == KEY_LOCATION_RIGHT, pad = location == KEY_LOCATION_NUMPAD;
        if (vk >= VK_A && vk <= VK_Z) return vk + 32;
        if (vk >= VK_0 && vk <= VK_9) return vk;
        if (vk >= VK_NUMPAD0 && vk <= VK_NUMPAD9) return 256 + vk - VK_NUMPAD0;
        if (vk >= VK_F1 && vk <= VK_F12) return 282 + vk - VK_F1;
        if (vk >= VK_F13 && vk <= VK_F15) return 294 + vk - VK_F13;
        return switch (vk) {
            case VK_SPACE -> 32;
            case VK_ENTER -> pad ? 271 : 13;
            case VK_ESCAPE -> 27;
            case VK_BACK_SPACE -> 8;
            case VK_TAB -> 9;
            case VK_DELETE -> 127;
            case VK_PAUSE -> 19;
            case VK_CLEAR -> 12;
            case VK_UP, VK_KP_UP -> 273;
            case VK_DOWN, VK_KP_DOWN -> 274;
            case VK_RIGHT, VK_KP_RIGHT -> 275;
            case VK_LEFT, VK_KP_LEFT -> 276;
            case VK_INSERT -> 277;
            case VK_HOME -> 278;
            case VK_END -> 279;
            case VK_PAGE_UP -> 280;
            case VK_PAGE_DOWN -> 281;
            case VK_NUM_LOCK -> 300;
            case VK_CAPS_LOCK -> 301;
            case VK_SCROLL_LOCK -> 302;
            case VK_SHIFT -> right ? 303 : 304;
            case VK_CONTROL -> right ? 305 : 306;
            case VK_ALT -> right ? 307 : 308;
            case VK_META -> right ? 309 : 310;
            case VK_WINDOWS -> right ? 312 : 311;
            case VK_ALT_GRAPH -> 313;
            case VK_HELP -> 315;
            case VK_PRINTSCREEN -> 316;
            case VK_CONTEXT_MENU -> 319;
            case VK_DECIMAL -> 266;
            case VK_DIVIDE -> 267;
            case VK_MULTIPLY -> 268;
            case VK_SUBTRACT -> 269;
            case VK_ADD -> 270;
            case VK_EQUALS -> pad ? 272 : 61;
            case VK_COMMA, VK_MINUS, VK_PERIOD, VK_SLASH, VK_SEMICOLON,
                 VK_OPEN_BRACKET, VK_BACK_SLASH, VK_CLOSE_BRACKET -> vk;
            case VK_QUOTE -> 39;
            case VK_BACK_QUOTE -> 96;
            default -> 0;
        };
    }
}
