/*
 * Maps the hero's states to the action ids it plays, so code picks an action by state and place
 * rather than by a bare id.
 */
package unnamed;

/**
 * The hero's action ids by state: ACTIONS[state][i]. Ids the hero also uses as numbers stay
 * free here: 18 to 33 (ground and skill attacks), 34 to 41 (air attacks), 43 (crouch attack),
 * 57 (killed), 59 (awakening), 63 (skill start) and 64 (back-step). ACTIONS[9][5] to + 7 are the
 * crouch attacks of the eight weapon kinds.
 */
public interface ActionTable {
    /**
     * Rows are indexed by state and columns by the action's place in that state. Rows 1, 7 and 8
     * are empty, so those states have no action to pick here. Every entry of row 3 is 3, so any
     * index there gives the same action.
     */
    int[][] ACTIONS = {
        {0},                             // 0 idle
        {},
        {1, 2},                          // 2 walk, stop
        {3, 3, 3, 3},                    // 3 [3][3]: the air action that does not turn
        {4},                             // 4 death
        {5},                             // 5 knock-back
        {6, 7, 8, 9, 10, 11, 12, 8, 8, 13}, // 6 take-off, jump, fall, diagonal jump, its fall,
                                         //   air move jump, second jump, -, -, air recoil
        {},
        {},
        {14, 15, 16, 17, 42, 44},        // 9 crouch, stand up, crouch down, crouch step, guard,
                                         //   first crouch attack
        {52, 53},                        // 10 landing, hard landing
        {54},
        {55},
        {56},
        {58},                            // 14 hero switch
        {60}                             // 15 the other hero comes in
    };
}
