/**
 * Debug switch: the faded overlay over play. Off.
 */
public final class Flags
{

/**
 * Static and not final, so a debug build can switch it on.
 */
public static boolean debugOverlay = false;
}
