/* Stand-in for the puzzle library's PuzzleView (com.xiaopo.flying.puzzle), which no registry
 * serves: lays bitmaps in the areas of a PuzzleLayout and draws them centre-cropped, clipped and
 * rounded, with lines between them in the background colour; a tap selects a piece, which can be
 * replaced, rotated and flipped. Written from the app's calls. */
package com.xiaopo.flying.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class PuzzleView extends View {
  /** One picture placed in one area, with its own rotation and flips. */
  public static class PuzzlePiece {
    Bitmap bitmap;
    float rotation;
    boolean flipHorizontal;
    boolean flipVertical;

    PuzzlePiece(Bitmap bitmap) {
      this.bitmap = bitmap;
    }
  }

  private PuzzleLayout layout;
  private PuzzlePiece[] pieces = new PuzzlePiece[0];
  private PuzzlePiece handlingPiece;

  private int lineSize = 4;
  private boolean needDrawLine = true;
  private boolean needDrawOuterLine = true;
  private float pieceRadian;

  private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
  private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public PuzzleView(Context context) {
    this(context, null);
  }

  public PuzzleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    emptyPaint.setColor(Color.LTGRAY);
    selectPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
    selectPaint.setStyle(Paint.Style.STROKE);
    selectPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
  }

  public void setPuzzleLayout(PuzzleLayout layout) {
    this.layout = layout;
    pieces = new PuzzlePiece[layout.getAreaCount()];
    handlingPiece = null;
    invalidate();
  }

  /** Puts the bitmaps into the areas in order. */
  public void addPieces(List<Bitmap> bitmaps) {
    for (int i = 0; i < bitmaps.size() && i < pieces.length; i++) {
      pieces[i] = new PuzzlePiece(bitmaps.get(i));
    }
    invalidate();
  }

  /** Puts a new picture in place of the selected piece, unrotated and unflipped. */
  public void replace(Bitmap bitmap, String path) {
    for (int i = 0; i < pieces.length; i++) {
      if (pieces[i] != null && pieces[i] == handlingPiece) {
        pieces[i] = new PuzzlePiece(bitmap);
        handlingPiece = pieces[i];
      }
    }
    invalidate();
  }

  public PuzzlePiece getHandlingPiece() {
    return handlingPiece;
  }

  public void clearHandling() {
    handlingPiece = null;
    invalidate();
  }

  public void rotate(float degrees) {
    if (handlingPiece != null) {
      handlingPiece.rotation = (handlingPiece.rotation + degrees) % 360;
      invalidate();
    }
  }

  public void flipHorizontally() {
    if (handlingPiece != null) {
      handlingPiece.flipHorizontal = !handlingPiece.flipHorizontal;
      invalidate();
    }
  }

  public void flipVertically() {
    if (handlingPiece != null) {
      handlingPiece.flipVertical = !handlingPiece.flipVertical;
      invalidate();
    }
  }

  public float getLineSize() {
    return lineSize;
  }

  /** Width in pixels of the lines between the pieces (and of the outer border). */
  public void setLineSize(int lineSize) {
    this.lineSize = lineSize;
    invalidate();
  }

  public void setNeedDrawLine(boolean needDrawLine) {
    this.needDrawLine = needDrawLine;
    invalidate();
  }

  public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
    this.needDrawOuterLine = needDrawOuterLine;
    invalidate();
  }

  public float getPieceRadian() {
    return pieceRadian;
  }

  /** Corner radius in pixels of every piece. */
  public void setPieceRadian(float pieceRadian) {
    this.pieceRadian = pieceRadian;
    invalidate();
  }

  /**
   * Draws each area inset by the lines, so the view's background colour shows through as the
   * lines. Pieces are drawn through a bitmap shader, which clips them to the (rounded) area.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    if (layout == null) return;
    CornerPathEffect corners = pieceRadian > 0 ? new CornerPathEffect(pieceRadian) : null;
    piecePaint.setPathEffect(corners);
    emptyPaint.setPathEffect(corners);
    selectPaint.setPathEffect(corners);
    for (int i = 0; i < pieces.length; i++) {
      float[] quad = insetArea(i);
      Path path = new Path();
      path.moveTo(quad[0], quad[1]);
      for (int k = 2; k < 8; k += 2) path.lineTo(quad[k], quad[k + 1]);
      path.close();
      PuzzlePiece piece = pieces[i];
      if (piece == null) {
        canvas.drawPath(path, emptyPaint);
        continue;
      }
      RectF bounds = new RectF(quad[0], quad[1], quad[0], quad[1]);
      for (int k = 2; k < 8; k += 2) bounds.union(quad[k], quad[k + 1]);
      BitmapShader shader = new BitmapShader(piece.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      shader.setLocalMatrix(pieceMatrix(piece, bounds));
      piecePaint.setShader(shader);
      canvas.drawPath(path, piecePaint);
      if (piece == handlingPiece) canvas.drawPath(path, selectPaint);
    }
  }

  /**
   * Maps the bitmap so that, after flips and rotation, it is centred on the area and scaled just
   * enough to cover the area's bounding box (a centre crop).
   */
  private static Matrix pieceMatrix(PuzzlePiece piece, RectF area) {
    float w = piece.bitmap.getWidth();
    float h = piece.bitmap.getHeight();
    double radians = Math.toRadians(piece.rotation);
    float cos = (float) Math.abs(Math.cos(radians));
    float sin = (float) Math.abs(Math.sin(radians));
    // the area seen in the bitmap's own (unrotated) frame must fit inside the scaled bitmap
    float scale = Math.max((area.width() * cos + area.height() * sin) / w,
        (area.width() * sin + area.height() * cos) / h);
    Matrix matrix = new Matrix();
    matrix.postTranslate(-w / 2, -h / 2);
    matrix.postScale(piece.flipHorizontal ? -scale : scale, piece.flipVertical ? -scale : scale);
    matrix.postRotate(piece.rotation);
    matrix.postTranslate(area.centerX(), area.centerY());
    return matrix;
  }

  /**
   * Corners of area i in pixels, each edge moved inwards: half the line size on inner edges and the
   * whole line size on the frame's edges, when those lines are drawn.
   */
  private float[] insetArea(int index) {
    float[] unit = layout.getArea(index);
    float[] p = new float[8];
    float cx = 0;
    float cy = 0;
    for (int k = 0; k < 8; k += 2) {
      p[k] = unit[k] * getWidth();
      p[k + 1] = unit[k + 1] * getHeight();
      cx += p[k] / 4;
      cy += p[k + 1] / 4;
    }
    // each edge k (corner k to corner k+1) as a point and a direction, moved along its inward normal
    float[] lines = new float[16];
    for (int k = 0; k < 4; k++) {
      int n = (k + 1) % 4;
      float x0 = p[k * 2];
      float y0 = p[k * 2 + 1];
      float dx = p[n * 2] - x0;
      float dy = p[n * 2 + 1] - y0;
      float len = (float) Math.hypot(dx, dy);
      float nx = -dy / len;
      float ny = dx / len;
      if (nx * (cx - x0) + ny * (cy - y0) < 0) {
        nx = -nx;
        ny = -ny;
      }
      boolean outer = onFrameEdge(unit[k * 2], unit[n * 2]) || onFrameEdge(unit[k * 2 + 1], unit[n * 2 + 1]);
      float inset = outer ? (needDrawOuterLine ? lineSize : 0) : (needDrawLine ? lineSize / 2f : 0);
      lines[k * 4] = x0 + nx * inset;
      lines[k * 4 + 1] = y0 + ny * inset;
      lines[k * 4 + 2] = dx;
      lines[k * 4 + 3] = dy;
    }
    // new corner k is where the moved edges k-1 and k cross
    float[] quad = new float[8];
    for (int k = 0; k < 4; k++) {
      int a = ((k + 3) % 4) * 4;
      int b = k * 4;
      float cross = lines[a + 2] * lines[b + 3] - lines[a + 3] * lines[b + 2];
      float t = ((lines[b] - lines[a]) * lines[b + 3] - (lines[b + 1] - lines[a + 1]) * lines[b + 2]) / cross;
      quad[k * 2] = lines[a] + t * lines[a + 2];
      quad[k * 2 + 1] = lines[a + 1] + t * lines[a + 3];
    }
    return quad;
  }

  /** Whether both ends of an edge lie on the same side of the frame (coordinate 0 or 1). */
  private static boolean onFrameEdge(float a, float b) {
    return (a < 0.0001f && b < 0.0001f) || (a > 0.9999f && b > 0.9999f);
  }

  /**
   * A tap inside an area selects its piece; a tap outside every piece clears the selection.
   * Touches pass through while no piece has been added, e.g. in template previews.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean hasPiece = false;
    for (PuzzlePiece piece : pieces) hasPiece |= piece != null;
    if (!hasPiece) return super.onTouchEvent(event);
    // Only taps are handled here; the library's PuzzleView also lets pieces be dragged and
    // pinch-zoomed.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      handlingPiece = null;
      for (int i = 0; i < pieces.length; i++) {
        if (contains(layout.getArea(i), event.getX() / getWidth(), event.getY() / getHeight())) {
          handlingPiece = pieces[i];
        }
      }
      invalidate();
    }
    return true;
  }

  /** Crossing-number test of a point against a quad in frame units. */
  private static boolean contains(float[] q, float x, float y) {
    boolean inside = false;
    for (int k = 0, j = 3; k < 4; j = k++) {
      if ((q[k * 2 + 1] > y) != (q[j * 2 + 1] > y)
          && x < (q[j * 2] - q[k * 2]) * (y - q[k * 2 + 1]) / (q[j * 2 + 1] - q[k * 2 + 1]) + q[k * 2]) {
        inside = !inside;
      }
    }
    return inside;
  }
}
