/*
 * A single static map, shared by every screen that reads or sets locks.
 */
package app;

import java.util.HashMap;
import java.util.Map;

/**
 * Parental locks by category name: 0 unlocked, any other value locked.
 */
public class LockRegistry {
    public static Map<String, Integer> locks = new HashMap<>();
}
