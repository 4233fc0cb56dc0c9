/* Stand-in for the puzzle library's PuzzleUtils (com.xiaopo.flying.puzzle), which no registry
 * serves: looks layouts up by type, piece count and theme; written from the app's calls. */
package com.xiaopo.flying.puzzle;

import com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout;
import com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout;

import java.util.ArrayList;
import java.util.List;

public class PuzzleUtils {
  /** type 0 is a slant layout, anything else a straight one (as JigsawModelActivity sends it). */
  public static PuzzleLayout getPuzzleLayout(int type, int pieceCount, int theme) {
    if (type == 0) {
      return new NumberSlantLayout(pieceCount, theme);
    }
    return new NumberStraightLayout(pieceCount, theme);
  }

  /** Every template for the template screen: for 1..9 pieces each straight theme, then (from 2 pieces) each slant theme. */
  public static List<PuzzleLayout> getAllPuzzleLayouts() {
    List<PuzzleLayout> list = new ArrayList<>();
    for (int count = 1; count <= PuzzleLayout.THEMES.length; count++) {
      for (int theme = 0; theme < PuzzleLayout.THEMES[count - 1].length; theme++) {
        list.add(new NumberStraightLayout(count, theme));
      }
      for (int theme = 0; count > 1 && theme < PuzzleLayout.THEMES[count - 1].length; theme++) {
        list.add(new NumberSlantLayout(count, theme));
      }
    }
    return list;
  }
}
