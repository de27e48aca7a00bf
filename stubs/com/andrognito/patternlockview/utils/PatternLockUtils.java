// Stand-in for the pattern-lock view library, which no registry here serves:
// makes random patterns a player can draw by dragging from dot to neighbouring dot.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class PatternLockUtils {

    /** Search steps allowed from one start dot before trying another start. */
    private static final int STEP_BUDGET = 20000;

    private PatternLockUtils() {
    }

    /**
     * Returns a random pattern of distinct dots on the view's own n x n grid
     * (n = view.getDotCount()), of length min(patternSize, n * n); each dot after
     * the first is one of the up to 8 neighbours of the dot before it.
     * A patternSize below 1 gives an empty list.
     *
     * @param dotsNumber  not used: the grid is always the view's own
     * @param dotsToCount not used: the grid is always the view's own
     */
    public static List<PatternLockView.Dot> generateRandomPatternLock(
            PatternLockView view, int patternSize, int dotsNumber, int dotsToCount) {
        int n = view.getDotCount();
        int[] cells = randomWalk(n, patternSize, ThreadLocalRandom.current());
        List<PatternLockView.Dot> result = new ArrayList<>(cells.length);
        for (int cell : cells) {
            result.add(new PatternLockView.Dot(cell / n, cell % n));
        }
        return result;
    }

    /**
     * The search behind generateRandomPatternLock: cells (row * n + column) of a
     * king-move path of distinct cells, of length min(length, n * n) (empty if length < 1).
     * Randomised depth-first search with backtracking, trying the neighbours with the
     * fewest free onward neighbours first.
     */
    static int[] randomWalk(int n, int length, Random random) {
        int len = Math.max(0, Math.min(length, n * n));
        int[] path = new int[len];
        if (len == 0) {
            return path;
        }
        while (true) {
            boolean[] used = new boolean[n * n];
            path[0] = random.nextInt(n * n);
            used[path[0]] = true;
            int[] budget = {STEP_BUDGET};
            if (extend(n, path, 1, used, random, budget)) {
                return path;
            }
        }
    }

    private static boolean extend(int n, int[] path, int depth, boolean[] used, Random random, int[] budget) {
        if (depth == path.length) {
            return true;
        }
        if (--budget[0] < 0) {
            return false;
        }
        List<Integer> next = freeNeighbours(n, path[depth - 1], used);
        Collections.shuffle(next, random);
        // Stable sort keeps the random order among equally constrained cells.
        next.sort((a, b) -> freeNeighbours(n, a, used).size() - freeNeighbours(n, b, used).size());
        for (int cell : next) {
            used[cell] = true;
            path[depth] = cell;
            if (extend(n, path, depth + 1, used, random, budget)) {
                return true;
            }
            used[cell] = false;
            if (budget[0] < 0) {
                return false;
            }
        }
        return false;
    }

    private static List<Integer> freeNeighbours(int n, int cell, boolean[] used) {
        List<Integer> result = new ArrayList<>(8);
        int row = cell / n;
        int column = cell % n;
        for (int r = row - 1; r <= row + 1; r++) {
            for (int c = column - 1; c <= column + 1; c++) {
                if (r >= 0 && r < n && c >= 0 && c < n && (r != row || c != column) && !used[r * n + c]) {
                    result.add(r * n + c);
                }
            }
        }
        return result;
    }
}
