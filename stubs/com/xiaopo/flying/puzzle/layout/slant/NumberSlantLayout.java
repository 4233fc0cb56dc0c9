/* Stand-in for the puzzle library's numbered slant layouts (com.xiaopo.flying.puzzle), which no
 * registry serves: N slanted quads in one of a few themes, written from the app's calls. */
package com.xiaopo.flying.puzzle.layout.slant;

import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout;

public class NumberSlantLayout extends SlantPuzzleLayout {
  public NumberSlantLayout(int pieceCount, int theme) {
    super(pieceCount, theme);
  }
}
