/*
 * Builds a collage from pictures passed in by the launching intent, lets the user edit the pieces,
 * and exports the result. initView checks the extras, chooses a PuzzleLayout from type, piece size
 * and theme, and posts the load of every picture into the PuzzleView; setupListeners then wires
 * the toolbar buttons and both color pickers. One DegreeSeekBar is shared by the line-width and
 * corner-radius modes, and the selection state of the option buttons decides which value it
 * changes. Saving goes save button, permission request, onStoragePermissionGranted, onAdClosed,
 * then saveJigsawBitmap, which draws the view into a bitmap and opens PsSaveActivity; a RESULT_OK
 * from there closes this screen.
 */
package com.valdania.picture.edit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.valdania.picture.edit.ResourceIds;
import com.valdania.picture.edit.ads.BaseAdActivity;
import com.valdania.picture.edit.entity.MediaModel;
import com.valdania.picture.edit.entity.PickerMediaParameter;
import com.valdania.picture.edit.entity.PickerMediaResult;
import com.valdania.picture.edit.net.PermissionHelper;
import com.valdania.picture.edit.net.ThisUtils;
import com.valdania.picture.edit.view.ColorPickerView;
import com.valdania.picture.edit.view.PickerMediaContract;
import com.xiaopo.flying.puzzle.DegreeSeekBar;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.PuzzleUtils;
import com.xiaopo.flying.puzzle.PuzzleView;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.TuplesKt;

/**
 * 功能描述:快速拼图
 */
public final class JigsawActivity extends BaseAdActivity implements View.OnClickListener {
  /**
   * Cyan, used both as the first puzzle background and as the middle swatch of color_list, so the
   * two start out matching.
   */
  private final int backgroundColor = Color.rgb(0, 255, 255);

  /**
   * Registered in initView only when the extras are valid; button 1 uses it to pick a replacement
   * for the handled piece.
   */
  private ActivityResultLauncher<PickerMediaParameter> pickPictureLauncher;
  /**
   * Set in setupListeners and used by saveJigsawBitmap, so a save can only start after initView
   * has taken its valid branch.
   */
  private ActivityResultLauncher<Intent> saveLauncher;

  /**
   * Raw map from boxed view id to the view found for it, created lazily by getView.
   */
  private HashMap viewCache;

  /**
   * Stays null unless initView got all four extras; it is then the layout built from them and
   * handed to the PuzzleView.
   */
  private PuzzleLayout puzzleLayout;

  /**
   * Single shared instance, because the private constructor stops callers from creating their own.
   */
  public static final IntentLauncher launcher = new IntentLauncher();

  public static final class IntentLauncher {
    private IntentLauncher() { }

    /**
     * A null context starts nothing. The extra keys must match the ones read back in initView.
     */
    public final void start(Context context, int type, int pieceSize, int themeId, ArrayList<MediaModel> model) {
      // The four values travel as intent extras built from Kotlin pairs; initView later reads each
      // int with a default of -1.
      if (context != null)
        AnkoInternals.internalStartActivity(context, JigsawActivity.class
            , new Pair[] {TuplesKt.to("Type", type), TuplesKt.to("PieceSize", pieceSize), TuplesKt.to("ThemeId", themeId), TuplesKt.to("MediaModel", model)});
    }
  }

  /**
   * Static accessor for the private layout field, for code outside the instance.
   */
  public static final PuzzleLayout getPuzzleLayout(JigsawActivity activity) {
    return activity.puzzleLayout;
  }

  /**
   * Static bridge that lets the runnable posted in initView reach the private loader.
   */
  public static final void runLoadPictures(JigsawActivity activity, ArrayList list) {
    activity.addPicturesToPuzzle(list);
  }

  /**
   * Static bridge used by the runnable posted in onAdClosed.
   */
  public static final void runSaveJigsaw(JigsawActivity activity) {
    activity.saveJigsawBitmap();
  }

  // Saving continues in onAdClosed once the ad has been shown.
  public static final void onStoragePermissionGranted(JigsawActivity activity) {
    activity.exitWithAd();
  }


  /**
   * Wires the seven option buttons to onClick, links the free color picker to the swatch list, and
   * sets the first background; initView calls it last, inside its valid branch.
   */
  private void setupListeners() {
    // Launchers must be registered before the activity reaches STARTED, so this runs during
    // initView.
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
      public final void onActivityResult(ActivityResult it) {
        // A completed save closes this screen as well.
        if (it.getResultCode() == RESULT_OK) {
          finish();
        }

      }
    });
    this.saveLauncher = resultLauncher;
    ((QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle1)).setOnClickListener(this);
    ((QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle2)).setOnClickListener(this);
    ((QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle3)).setOnClickListener(this);
    ((QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle4)).setOnClickListener(this);
    ((QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle5)).setOnClickListener(this);
    ((QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle6)).setOnClickListener(this);
    ((QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle7)).setOnClickListener(this);
    ((ColorPickerView)this.getView(ResourceIds.color_picker)).setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
      public void onColorChanged(ColorPickerView picker, int color) {
        ((ColorPickerView)JigsawActivity.this.getView(ResourceIds.color_list)).setColors(Color.BLACK, color, Color.WHITE);
        PuzzleView puzzleView = (PuzzleView)JigsawActivity.this.getView(ResourceIds.puzzle_view);
        ColorPickerView colorList = (ColorPickerView)JigsawActivity.this.getView(ResourceIds.color_list);
        // The background then takes whatever color color_list reports after the rebuild, not the
        // raw picked value.
        puzzleView.setBackgroundColor(colorList.getColor());
      }

      public void onStartTrackingTouch(ColorPickerView picker) {
      }

      public void onStopTrackingTouch(ColorPickerView picker) {
      }
    });
    ((PuzzleView)this.getView(ResourceIds.puzzle_view)).setBackgroundColor(this.backgroundColor);
    ((ColorPickerView)this.getView(ResourceIds.color_list)).setColors(Color.BLACK, this.backgroundColor, Color.WHITE);
    ((ColorPickerView)this.getView(ResourceIds.color_list)).setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
      // Choosing a swatch sets the background directly, without changing the list.
      public void onColorChanged(ColorPickerView picker, int color) {
        ((PuzzleView)JigsawActivity.this.getView(ResourceIds.puzzle_view)).setBackgroundColor(color);
      }

      public void onStartTrackingTouch(ColorPickerView picker) {
      }

      public void onStopTrackingTouch(ColorPickerView picker) {
      }
    });
  }

  /**
   * Loads every picked file with Glide and hands the bitmaps to the puzzle view in one batch.
   * Loads finish in any order; each bitmap goes to its model's slot, so pieces keep the order of
   * mediaModels. The pieces are added once every slot is filled, one model per layout area.
   */
  private final void addPicturesToPuzzle(final ArrayList<MediaModel> mediaModels) {
    this.showLoading("正在加载图片...");
    // Filled with nulls ahead of time so set(index, …) is valid for every slot and a remaining
    // null marks a load still pending.
    final ArrayList bitmaps = new ArrayList(Collections.nCopies(mediaModels.size(), null));
    Iterator iterator = mediaModels.iterator();
    int position = 0;

    while(iterator.hasNext()) {
      final MediaModel model = (MediaModel)iterator.next();
      // Index captured per model, so a callback writes to its own slot whatever order the loads
      // finish in.
      final int index = position++;
      RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
      requestBuilder.load(((MediaModel)model).getPath());
      requestBuilder.into(new CustomTarget<Bitmap>() {
        public void onLoadFailed(Drawable errorDrawable) {
          super.onLoadFailed(errorDrawable);
          // A failed load still adds the error image, so one unreadable file does not stop the
          // batch from filling every slot.
          bitmaps.set(index, BitmapFactory.decodeResource(JigsawActivity.this.getResources(), com.valdania.picture.edit.R.mipmap.ic_picture_error));
          // Only the callback that fills the last null slot passes this test, so addPieces runs
          // once per batch.
          if (!bitmaps.contains(null)) {
            JigsawActivity.this.hideLoading();
            ((PuzzleView)JigsawActivity.this.getView(ResourceIds.puzzle_view)).addPieces(bitmaps);
          }

        }

        public void onLoadCleared(Drawable placeholder) {
        }

        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
          bitmaps.set(index, resource);
          // Example with three models: if the third finishes first the list is [null, null, b3]
          // and nothing happens; the call that fills the last empty slot hides the loading dialog
          // and adds all three.
          if (!bitmaps.contains(null)) {
            JigsawActivity.this.hideLoading();
            ((PuzzleView)JigsawActivity.this.getView(ResourceIds.puzzle_view)).addPieces(bitmaps);
          }

        }
      });
    }

  }

  /**
   * Clears the handled piece and invalidates first, so the snapshot is taken with nothing
   * selected; it then renders the whole PuzzleView at its current size.
   */
  private final void saveJigsawBitmap() {
    ((PuzzleView)this.getView(ResourceIds.puzzle_view)).clearHandling();
    ((PuzzleView)this.getView(ResourceIds.puzzle_view)).invalidate();
    PuzzleView puzzleView = (PuzzleView)this.getView(ResourceIds.puzzle_view);
    int width = puzzleView.getWidth();
    puzzleView = (PuzzleView)this.getView(ResourceIds.puzzle_view);
    // Uses the view's laid-out width and height; Bitmap.createBitmap throws
    // IllegalArgumentException if either is zero.
    Bitmap bitmap = Bitmap.createBitmap(width, puzzleView.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    ((PuzzleView)this.getView(ResourceIds.puzzle_view)).draw(canvas);
    // Passed to the save screen through a static field on ThisUtils rather than through the
    // intent.
    ThisUtils.secondBitmap = bitmap;
    ActivityResultLauncher<Intent> saveLauncher = this.saveLauncher;

    Intent intent = new Intent((Context)this, PsSaveActivity.class);
    // The result comes back to the callback registered in setupListeners, which finishes this
    // activity on RESULT_OK.
    saveLauncher.launch(intent);
  }

  /**
   * Does all setup. When an extra is missing or the media list is null or empty, it finishes at
   * once and registers nothing.
   */
  @Override
  protected void initView() {
    ((QMUITopBarLayout)this.getView(ResourceIds.top_bar)).setTitle("快速拼图");
    ((QMUITopBarLayout)this.getView(ResourceIds.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
      public final void onClick(View it) {
        JigsawActivity.this.finish();
      }
    });
    QMUIAlphaImageButton saveButton = ((QMUITopBarLayout)this.getView(ResourceIds.top_bar)).addRightImageButton(com.valdania.picture.edit.R.mipmap.ic_ps_save, com.valdania.picture.edit.R.id.top_bar_right_image);
    saveButton.setOnClickListener(new View.OnClickListener() {
      public final void onClick(View it) {
        // The snapshot begins only in the granted callback; if the permission is refused, nothing
        // is saved.
        PermissionHelper.requestPermission((Context)JigsawActivity.this, new PermissionHelper.PermissionCallback() {
          public final void onGranted() {
            JigsawActivity.onStoragePermissionGranted(JigsawActivity.this);
          }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
      }
    });
    // -1 is the sentinel for a missing extra, so a real value of -1 for any of these is also
    // treated as missing.
    int type = this.getIntent().getIntExtra("Type", -1);
    int pieceSize = this.getIntent().getIntExtra("PieceSize", -1);
    int themeId = this.getIntent().getIntExtra("ThemeId", -1);
    final ArrayList mediaModels = this.getIntent().getParcelableArrayListExtra("MediaModel");
    if (mediaModels != null && !mediaModels.isEmpty() && type != -1 && pieceSize != -1 && themeId != -1) {
      this.showBannerAd((FrameLayout)this.getView(ResourceIds.banner_container));
      // Handles the result of button 1: only the first picked item is loaded, and it replaces the
      // handled piece in place.
      ActivityResultLauncher<PickerMediaParameter> resultLauncher = registerForActivityResult(new PickerMediaContract(), new ActivityResultCallback<PickerMediaResult>() {
        public final void onActivityResult(PickerMediaResult it) {
          if (it.isPicker()) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(JigsawActivity.this).asBitmap();
            Object selected = it.getResultData().get(0);
            requestBuilder.load(((MediaModel)selected).getPath());
            requestBuilder.into(new CustomTarget<Bitmap>() {
              public void onLoadCleared(Drawable placeholder) {
              }

              // No failure handler is given here, so a replacement that fails to load leaves the
              // piece unchanged.
              public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ((PuzzleView)JigsawActivity.this.getView(ResourceIds.puzzle_view)).replace(resource, "");
              }
            });
          }

        }
      });
      this.pickPictureLauncher = resultLauncher;
      // The three extras together select the layout; the pieces are added to it later, in the
      // posted runnable.
      PuzzleLayout loadedLayout = PuzzleUtils.getPuzzleLayout(type, pieceSize, themeId);
      this.puzzleLayout = loadedLayout;
      PuzzleView puzzle_view = (PuzzleView)this.getView(ResourceIds.puzzle_view);
      PuzzleLayout layout = this.puzzleLayout;

      // The layout is set before the post, so the bitmaps are added to a view that already has its
      // layout.
      puzzle_view.setPuzzleLayout(layout);
      ((PuzzleView)this.getView(ResourceIds.puzzle_view)).post(new Runnable() {
        public final void run() {
          JigsawActivity.runLoadPictures(JigsawActivity.this, mediaModels);
        }
      });
      DegreeSeekBar bar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
      puzzle_view = (PuzzleView)this.getView(ResourceIds.puzzle_view);
      // The bar starts at the view's current line size, truncated to an int; the range is set
      // right after, to 0–30.
      bar.setCurrentDegrees((int)puzzle_view.getLineSize());
      ((DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar)).setDegreeRange(0, 30);
      ((DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar)).setScrollingListener(new DegreeSeekBar.ScrollingListener() {
        public void onScrollStart() {
        }

        // One bar drives two settings: line size while button 5 is selected and corner radius
        // while button 6 is selected. onClick keeps the two from being selected together.
        public void onScroll(int degree) {
          boolean needDrawLine = false;
          int value = degree;
          // Negative readings are clamped to 0. For example, -5 becomes 0, which turns line
          // drawing off and sets size 0.
          if (degree < 0) {
            value = 0;
          }

          QMUIAlphaTextView option = (QMUIAlphaTextView)JigsawActivity.this.getView(ResourceIds.qtv_puzzle5);
          if (option.isSelected()) {
            // Inner and outer lines are drawn only for a width above zero; for example, 12 draws
            // both at size 12.
            if (value > 0) {
              needDrawLine = true;
            }

            PuzzleView puzzleView = (PuzzleView)JigsawActivity.this.getView(ResourceIds.puzzle_view);
            puzzleView.setNeedDrawLine(needDrawLine);
            puzzleView = (PuzzleView)JigsawActivity.this.getView(ResourceIds.puzzle_view);
            puzzleView.setNeedDrawOuterLine(needDrawLine);
            puzzleView = (PuzzleView)JigsawActivity.this.getView(ResourceIds.puzzle_view);
            puzzleView.setLineSize(value);
          }

          option = (QMUIAlphaTextView)JigsawActivity.this.getView(ResourceIds.qtv_puzzle6);
          // The same clamped value becomes the piece radian; the bar range for this mode is 0–100.
          if (option.isSelected()) {
            PuzzleView puzzleView = (PuzzleView)JigsawActivity.this.getView(ResourceIds.puzzle_view);
            puzzleView.setPieceRadian((float)value);
          }
        }

        public void onScrollEnd() {
        }
      });
      this.setupListeners();
    } else {
      this.finish();
    }
  }

  @Override
  protected void onAdClosed() {
    // The save is posted to the top bar's queue, so it runs on the main thread after this callback
    // returns.
    super.onAdClosed();
    ((QMUITopBarLayout)this.getView(ResourceIds.top_bar)).post(new Runnable() {
      public final void run() {
        JigsawActivity.runSaveJigsaw(JigsawActivity.this);
      }
    });
  }

  /**
   * Looks a view up once and then serves it from viewCache. A null from findViewById is stored but
   * reads back as null, so the lookup repeats on the next call.
   */
  public View getView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  /**
   * Buttons 1 to 4 act on the selected piece (replace, rotate by 90 degrees, mirror, flip
   * vertically) and show a tip when nothing is selected. Buttons 5 to 7 switch between mutually
   * exclusive panels.
   */
  @Override
  public void onClick(View clicked) {
    // Buttons 1–4 fall through to the shared tip at the end with a message and anchor set; buttons
    // 5–7 return early.
    QMUIAlphaTextView sameButton;
    int tipAnchorId;
    String tipMessage;
    if (clicked == (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle1)) {
      PuzzleView puzzleView = (PuzzleView)this.getView(ResourceIds.puzzle_view);
      // Launches the picker only when a piece is handled; the tip reads "please select the picture
      // to replace first".
      if (puzzleView.getHandlingPiece() != null) {
        ActivityResultLauncher<PickerMediaParameter> pickerLauncher = this.pickPictureLauncher;

        PickerMediaParameter parameter = (new PickerMediaParameter()).picture();
        pickerLauncher.launch(parameter);
        return;
      }

      tipMessage = "请先选中要替换的图片";
      tipAnchorId = ResourceIds.top_bar;
    } else if (clicked == (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle2)) {
      PuzzleView puzzleView = (PuzzleView)this.getView(ResourceIds.puzzle_view);
      if (puzzleView.getHandlingPiece() != null) {
        ((PuzzleView)this.getView(ResourceIds.puzzle_view)).rotate(90.0F);
        return;
      }

      tipMessage = "请先选中要旋转的图片";
      tipAnchorId = ResourceIds.top_bar;
    } else if (clicked == (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle3)) {
      PuzzleView puzzleView = (PuzzleView)this.getView(ResourceIds.puzzle_view);
      if (puzzleView.getHandlingPiece() != null) {
        ((PuzzleView)this.getView(ResourceIds.puzzle_view)).flipHorizontally();
        return;
      }

      tipMessage = "请先选中要镜像的图片";
      tipAnchorId = ResourceIds.top_bar;
    } else {
      // Anything other than button 4 is a panel button (5, 6 or 7); a view matching none of them
      // reaches only the return inside the 6/7 branch.
      if (clicked != (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle4)) {
        QMUIAlphaTextView button;
        // Button 5 (line width): it first deselects 6 and closes the button 7 panel, so only one
        // mode is active.
        if (clicked == (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle5)) {
          button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle6);
          button.setSelected(false);
          button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle7);
          if (button.isSelected()) {
            ConstraintLayout cl_jigsaw = (ConstraintLayout)this.getView(ResourceIds.cl_jigsaw);
            cl_jigsaw.setVisibility(View.GONE);
            button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle7);
            button.setSelected(false);
          }

          button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle5);
          // A second press while the bar is visible toggles the mode off: the bar becomes
          // INVISIBLE and 5 is deselected.
          if (button.isSelected()) {
            DegreeSeekBar degree_seek_bar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
            if (degree_seek_bar.getVisibility() == View.VISIBLE) {
              degree_seek_bar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
              degree_seek_bar.setVisibility(View.INVISIBLE);
              sameButton = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle5);
              sameButton.setSelected(false);
              return;
            }
          }

          // Otherwise the bar is shown, loaded with the current line size and set to the 0–30
          // range. Example: from radian mode, pressing 5 deselects 6, finds 5 unselected, and
          // switches the visible bar to line mode.
          DegreeSeekBar seekBar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
          seekBar.setVisibility(View.VISIBLE);
          seekBar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
          PuzzleView puzzleView = (PuzzleView)this.getView(ResourceIds.puzzle_view);
          seekBar.setCurrentDegrees((int)puzzleView.getLineSize());
          ((DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar)).setDegreeRange(0, 30);
          button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle5);
        } else {
          button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle6);
          if (clicked != button) {
            button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle7);
            if (clicked == button) {
              // Opening or closing the button 7 panel hides the bar with GONE and clears both
              // slider modes.
              DegreeSeekBar deg_seek_bar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
              if (deg_seek_bar.getVisibility() == View.VISIBLE) {
                deg_seek_bar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
                deg_seek_bar.setVisibility(View.GONE);
                button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle5);
                button.setSelected(false);
                button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle6);
                button.setSelected(false);
              }

              // Button 7 flips its own selection, and cl_jigsaw is shown only while it is
              // selected.
              button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle7);
              sameButton = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle7);
              button.setSelected(!sameButton.isSelected());
              sameButton = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle7);
              ((ConstraintLayout)this.getView(ResourceIds.cl_jigsaw)).setVisibility(sameButton.isSelected() ? View.VISIBLE : View.GONE);
            }

            return;
          }

          // Button 6 (corner radius) mirrors button 5: it deselects 5 and closes the button 7
          // panel.
          button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle5);
          button.setSelected(false);
          button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle7);
          if (button.isSelected()) {
            ConstraintLayout cl_jigsaw = (ConstraintLayout)this.getView(ResourceIds.cl_jigsaw);
            cl_jigsaw.setVisibility(View.GONE);
            button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle7);
            button.setSelected(false);
          }

          // A second press with the bar visible turns radian mode off and hides the bar with
          // INVISIBLE.
          button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle6);
          if (button.isSelected()) {
            DegreeSeekBar bar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
            if (bar.getVisibility() == View.VISIBLE) {
              bar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
              bar.setVisibility(View.INVISIBLE);
              button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle6);
              button.setSelected(false);
              return;
            }
          }

          // The bar starts at the current piece radian, truncated to an int, and uses a range of
          // 0–100 rather than 0–30.
          DegreeSeekBar seekBar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
          PuzzleView puzzleView = (PuzzleView)this.getView(ResourceIds.puzzle_view);
          seekBar.setCurrentDegrees((int)puzzleView.getPieceRadian());
          seekBar = (DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar);
          seekBar.setVisibility(View.VISIBLE);
          ((DegreeSeekBar)this.getView(ResourceIds.degree_seek_bar)).setDegreeRange(0, 100);
          button = (QMUIAlphaTextView)this.getView(ResourceIds.qtv_puzzle6);
        }

        // Reached only after the bar was shown for 5 or 6; it marks that button as the active
        // mode.
        button.setSelected(true);
        return;
      }

      // Button 4 flips the handled piece vertically; with no piece handled, it falls through to
      // the tip.
      PuzzleView puzzleView = (PuzzleView)this.getView(ResourceIds.puzzle_view);
      if (puzzleView.getHandlingPiece() != null) {
        ((PuzzleView)this.getView(ResourceIds.puzzle_view)).flipVertically();
        return;
      }

      tipMessage = "请先选中要翻转的图片";
      tipAnchorId = ResourceIds.top_bar;
    }

    // Every tip is anchored to the top bar, whichever button set it.
    this.showTip((QMUITopBarLayout)this.getView(tipAnchorId), tipMessage);
  }

  /**
   * Layout inflated for this screen; every id that getView looks up is expected to be in it.
   */
  @Override
  protected int getLayoutId() {
    return com.valdania.picture.edit.R.layout.activity_jigsaw;
  }

}
