/* Stand-in for the puzzle (collage) library com.xiaopo.flying.puzzle, which no registry serves:
 * a layout divides the frame into N convex quads, written from the app's calls. */
package com.xiaopo.flying.puzzle;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayout {
  /**
   * Themes for each piece count 1..9. "r" splits the frame into rows, "c" into columns; each digit
   * is how many cells that row (or column) is split into.
   */
  static final String[][] THEMES = {
      {"r1"},
      {"r11", "c11"},
      {"r111", "c111", "r12", "r21", "c12", "c21"},
      {"r22", "r1111", "c1111", "r13", "r31", "c13"},
      {"r23", "r32", "c23", "c32", "r212", "c212"},
      {"r222", "r33", "c222", "c33", "r123", "r321"},
      {"r232", "r322", "r223", "c232", "r34", "r43"},
      {"r44", "c44", "r242", "r323", "c323", "r2222"},
      {"r333", "c333", "r234", "r432", "c234", "r324"},
  };

  private final int theme;

  /** Each area is 4 corners x0,y0 .. x3,y3 in frame units (0..1), going round the quad. */
  private final List<float[]> areas = new ArrayList<>();

  /**
   * Builds the areas of theme number theme for pieceCount pieces. With slant 0 every divider is
   * straight; otherwise the dividers lean by +/- slant (alternating), giving slanted quads.
   */
  protected PuzzleLayout(int pieceCount, int theme, float slant) {
    this.theme = theme;
    String spec = THEMES[pieceCount - 1][theme];
    boolean columns = spec.charAt(0) == 'c';
    int bands = spec.length() - 1;
    for (int i = 0; i < bands; i++) {
      // band divider lines y = a + b*x (in the rotated frame for columns)
      float[] top = divider(i, bands, slant);
      float[] bottom = divider(i + 1, bands, slant);
      int cells = spec.charAt(i + 1) - '0';
      for (int j = 0; j < cells; j++) {
        // cell divider lines x = c + d*y, leaning the other way in every other band
        float lean = i % 2 == 0 ? slant : -slant;
        float[] left = divider(j, cells, lean);
        float[] right = divider(j + 1, cells, lean);
        float[] q = new float[8];
        corner(q, 0, top, left);
        corner(q, 1, top, right);
        corner(q, 2, bottom, right);
        corner(q, 3, bottom, left);
        if (columns) {
          for (int k = 0; k < 8; k += 2) {
            float t = q[k];
            q[k] = q[k + 1];
            q[k + 1] = t;
          }
        }
        areas.add(q);
      }
    }
  }

  /**
   * Divider k of n as {a, b} for y = a + b*x (or x = a + b*y), running from k/n - s to k/n + s;
   * the lean alternates with k, and the frame edges (k = 0 or n) stay straight.
   */
  private static float[] divider(int k, int n, float s) {
    float pos = (float) k / n;
    if (k == 0 || k == n) s = 0;
    if ((k & 1) == 0) s = -s;
    return new float[] {pos - s, 2 * s};
  }

  /** Crossing of the row line y = a + b*x with the cell line x = c + d*y. */
  private static void corner(float[] q, int index, float[] row, float[] cell) {
    float x = (cell[0] + cell[1] * row[0]) / (1 - cell[1] * row[1]);
    q[index * 2] = x;
    q[index * 2 + 1] = row[0] + row[1] * x;
  }

  public int getTheme() {
    return theme;
  }

  public int getAreaCount() {
    return areas.size();
  }

  /** The corners of area i in frame units (0..1). */
  public float[] getArea(int index) {
    return areas.get(index);
  }
}
