/* Stand-in for the puzzle library's straight layouts (com.xiaopo.flying.puzzle), which no registry
 * serves: N rectangles in one of a few themes, written from the app's calls. */
package com.xiaopo.flying.puzzle.layout.straight;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public class NumberStraightLayout extends PuzzleLayout {
  public NumberStraightLayout(int pieceCount, int theme) {
    super(pieceCount, theme, 0);
  }
}
