/**
 * Debug switches for the console: memory and key logging, load failures. All off.
 */
public final class DebugFlags
{

public static boolean memory = false;

/**
 * These are static and not final, so a debug build can switch them before use.
 */
public static boolean load = false;

public static boolean keys = false;
}
