/**
 * The last anchor point read with Animation.getOffset: {dx, dy} from the sprite's anchor.
 */
public final class Anchor
{

/**
 * Each getOffset call returns a new array, and the caller stores it here.
 */
public static int offset[] = new int[2];
}
