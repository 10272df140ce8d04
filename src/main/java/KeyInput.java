/**
 * Key state as bits: keys holds the keys down now; a press counts for the frame after it, even
 * when the key is released before that frame.
 */
public final class KeyInput
{

public static int keys;

/**
 * The keys held at the last update. A bit counts as new only when it was clear here.
 */
private static int lastKeys;

/**
 * Bits are OR-ed in, so a press and release between polls still counts.
 */
private static int newPresses;

private static int framePresses;

/**
 * Bits: 1 up, 2 down, 4 left, 8 right, 4096 left soft key, 8192 right soft key, 16384 fire;
 * digits 0-9 from 0x8000 up, then '*', '#' and any other key, each a bit of its own.
 */
public static int mask(int keyCode)
{
    switch(keyCode)
    {
    case -1:
        return 1;

    case -2:
        return 2;

    case -3:
        return 4;

    case -4:
        return 8;

    case -5:
        return 16384;

    case -6:
        return 4096;

    case -7:
        return 8192;

    case '*':
        // 0x8000 is bit 15, so digit 9 is bit 24, '*' bit 25, '#' bit 26 and any other key bit 27.
        return 0x8000 << 10;

    case '#':
        return 0x8000 << 11;
    }
    if('0' <= keyCode && keyCode <= '9')
        return 0x8000 << (keyCode - '0');
    return 0x8000 << 12;
}

public static void update(int held)
{
    // For example, held 5 after 4 adds only 1, up.
    newPresses |= held & ~lastKeys;
    lastKeys = held;
}

/**
 * Called once a frame: the presses since the last poll become this frame's.
 */
public static void poll()
{
    framePresses = newPresses;
    newPresses = 0;
}

public static boolean pressed(int mask)
{
    return (framePresses & mask) != 0;
}

public static boolean pressed()
{
    return framePresses != 0;
}

/**
 * Drops presses not yet polled as well.
 */
public static void reset()
{
    keys = 0;
    lastKeys = 0;
    newPresses = 0;
    framePresses = 0;
}
}
