/* Stand-in for the puzzle library's slant layouts (com.xiaopo.flying.puzzle), which no registry
 * serves: layouts whose dividers lean, so the areas are slanted quads; written from the app's calls. */
package com.xiaopo.flying.puzzle.slant;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class SlantPuzzleLayout extends PuzzleLayout {
  /** How far (in frame units) each divider end leans away from its straight position. */
  protected static final float SLANT = 0.06f;

  protected SlantPuzzleLayout(int pieceCount, int theme) {
    super(pieceCount, theme, SLANT);
  }
}
