/*
 * Holds one puzzle's id, flags and per-level progress in six PieceState slots, one for each level
 * 0 to 5. Super-sized puzzles use slot 0 for every level, and every getter and setter routes
 * through that same rule, so callers may pass any level for them. loadState restores one slot from
 * a split CSV row as written by CollectionState.toPieceCsv.
 */
package app.puzzle.data;

public class Puzzle {
    public boolean free = false;
    /**
     * One slot for each level 0 to 5; the constructor fills all six, so none starts null.
     */
    public final PieceState[] pieceStates = new PieceState[6];
    public String puzzleId;
    public boolean superSize = false;
    public int sizeIndex;

    /**
     * The level is at [1], followed by score, moves, lastPlacement, hints and a completed flag at
     * [2] to [6]; [0], the id, is not read. Any completed value other than 0 counts as true, and a
     * level above 5 on a normal puzzle throws.
     */
    public void loadState(String[] strArr) {
        setScore(Integer.parseInt(strArr[2]), Integer.parseInt(strArr[1]));
        setMoves(Integer.parseInt(strArr[3]), Integer.parseInt(strArr[1]));
        int lastPlacement = Integer.parseInt(strArr[4]);
        int level = Integer.parseInt(strArr[1]);
        // The slot is chosen directly here, with the same super-size rule the setters use.
        int slot = this.superSize ? 0 : level;
        this.pieceStates[slot].lastPlacement = lastPlacement;
        setHints(Integer.parseInt(strArr[5]), Integer.parseInt(strArr[1]));
        if (Integer.parseInt(strArr[6]) == 0) {
            setCompleted(false, Integer.parseInt(strArr[1]));
        } else {
            setCompleted(true, Integer.parseInt(strArr[1]));
        }
    }

    public Puzzle() {
        for (int i = 0; i < 6; i++) {
            this.pieceStates[i] = new PieceState();
            this.pieceStates[i].score = 0;
            this.pieceStates[i].moves = 0;
            // -1 marks a level that never had a placement; toPieceCsv uses it, together with zero
            // moves, to skip untouched levels.
            this.pieceStates[i].lastPlacement = -1;
            this.pieceStates[i].hints = 0;
            this.pieceStates[i].completed = false;
        }
        this.sizeIndex = 0;
    }

    public String getPuzzleId() {
        return this.puzzleId;
    }

    public int getScore(int i) {
        return this.pieceStates[this.superSize ? 0 : i].score;
    }

    /**
     * For normal levels the label equals rows times columns from getGridSize, e.g. level 3 is
     * 11×11 = 121, and any other level gives "400". A super-sized puzzle whose sizeIndex is
     * outside 0 to 3 falls back to the level table.
     */
    public String getPieceCountLabel(int i) {
        if (this.superSize) {
            int i2 = this.sizeIndex;
            if (i2 == 0) {
                return "750";
            }
            if (i2 == 1) {
                return "1000";
            }
            if (i2 == 2) {
                return "1500";
            }
            if (i2 == 3) {
                return "2000";
            }
        }
        if (i == 0) {
            return "9";
        }
        if (i == 1) {
            return "25";
        }
        if (i == 2) {
            return "64";
        }
        if (i == 3) {
            return "121";
        }
        if (i == 4) {
            return "256";
        }
        return "400";
    }

    public int getHints(int i) {
        return this.pieceStates[this.superSize ? 0 : i].hints;
    }

    public int getLastPlacement(int i) {
        return this.pieceStates[this.superSize ? 0 : i].lastPlacement;
    }

    /**
     * Returns {rows, columns}, always square; an unknown level gives {0, 0}.
     */
    public int[] getGridSize(int i) {
        if (this.superSize) {
            int i2 = this.sizeIndex;
            if (i2 == 0) {
                return new int[]{27, 27};
            }
            if (i2 == 1) {
                return new int[]{32, 32};
            }
            if (i2 == 2) {
                return new int[]{39, 39};
            }
            if (i2 == 3) {
                return new int[]{45, 45};
            }
        }
        if (i == 0) {
            return new int[]{3, 3};
        }
        if (i == 1) {
            return new int[]{5, 5};
        }
        if (i == 2) {
            return new int[]{8, 8};
        }
        if (i == 3) {
            return new int[]{11, 11};
        }
        if (i == 4) {
            return new int[]{16, 16};
        }
        if (i == 5) {
            return new int[]{20, 20};
        }
        return new int[]{0, 0};
    }

    public boolean isCompleted(int i) {
        return this.pieceStates[this.superSize ? 0 : i].completed;
    }

    public int getMoves(int i) {
        return this.pieceStates[this.superSize ? 0 : i].moves;
    }

    public void setScore(int i, int i2) {
        this.pieceStates[this.superSize ? 0 : i2].score = i;
    }

    public void setHints(int i, int i2) {
        this.pieceStates[this.superSize ? 0 : i2].hints = i;
    }

    public void setCompleted(boolean z, int i) {
        this.pieceStates[this.superSize ? 0 : i].completed = z;
    }

    public void setMoves(int i, int i2) {
        this.pieceStates[this.superSize ? 0 : i2].moves = i;
    }
}
