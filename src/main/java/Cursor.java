/**
 * The sound slots, each loaded from "/" + name + ".mid": 0 the looping music, 1 level won, 2 the
 * retry prompt.
 */
public interface Cursor {
    String[] soundFiles = {"music", "won", "retry"};
}
