/**
 * The hero or an object of a scene: type is its row in the state table, state the action its
 * animation shows; x is its place in the level and y the line its feet stand on.
 */
public final class Actor
{

int type;

int x;

int y;

int state;

/**
 * Hit points, taken from slotFlags when the actor's scene comes into view. A shot that brings them
 * to 0 removes the actor.
 */
int hp;

/**
 * True when the actor faces left. The frame is drawn mirrored, and a shot leaves to the left.
 */
boolean mirrored;

Actor(int type, int x, int y)
{
    this.type = type;
    this.x = x;
    this.y = y;
}

public final void setState(int action)
{
    state = action;
}
}
