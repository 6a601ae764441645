/*
 * Gives every grid cell the same inset on all four sides, so the cells end up evenly apart.
 */
package com.mivorio.dev230101.app331092;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps a gap of the given size in dp between the cells of a grid
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
  private final int halfSpacing;

  public GridSpacingDecoration(Context context, int spacingDp)
  {
    // Converts dp to pixels and halves the result. For example, 4 dp at density 2.0 gives 4 px a
    // side and 8 px between cells, while the grid's outer edges get only 4 px.
    halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
  {
    // Each cell gives half the gap on every side, so two neighbours are a whole gap apart.
    outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
  }
}
