/*
 * Draws an overscroll glow and edge drawable whose alpha and size animate through a small state
 * machine. onPull, onAbsorb and onRelease set start and end values, a start time and a duration;
 * draw calls updateAnimation, which interpolates each value on a decelerate curve and moves to the
 * next phase when one ends. A pull holds for 167 ms then decays over 1000 ms, an absorb recedes
 * over 1000 ms, and a recede returns to idle. setSize supplies the height for the drawn bounds and
 * getEdgeBounds, and setPosition an offset read only by getEdgeBounds.
 */
package com.torletro.android.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.torletro.android.R;

public class OverscrollEffect
{
  private float edgeAlpha;
  private float edgeAlphaEnd;
  private float edgeAlphaStart;
  private float edgeScale;
  private float edgeScaleEnd;
  private float edgeScaleStart;
  private final Drawable edgeDrawable;
  private final int edgeWidth;
  /**
   * Length in milliseconds of the current phase; updateAnimation divides elapsed time by it.
   */
  private float duration;
  private float glowAlpha;
  private float glowAlphaEnd;
  private float glowAlphaStart;
  private float glowScale;
  private float glowScaleEnd;
  private float glowScaleStart;
  private final Drawable glowDrawable;
  private final int glowHeight;
  private final int glowWidth;
  private final int glowBoundsWidth;
  private final Interpolator interpolator;
  /**
   * Signed pull total since the last release; onRelease resets it to zero.
   */
  private float pullDistance;
  /**
   * 300 dp in pixels; views shorter than this get drawables stretched to this height.
   */
  private final int minHeightThreshold;
  // 0 idle, 1 pull, 2 absorb, 3 recede, 4 pull decay
  private int state = 0;
  private long startTime;
  private int viewWidth;
  private int viewHeight;
  private int offsetX;
  private int offsetY;
  /**
   * Reused by getEdgeBounds, so each call overwrites the Rect returned by the previous one.
   */
  private final Rect bounds = new Rect();

  public OverscrollEffect(Context context)
  {
    Resources resources = context.getResources();
    this.edgeDrawable = resources.getDrawable(R.drawable.overscroll_edge_h);
    this.glowDrawable = resources.getDrawable(R.drawable.overscroll_glow_h);
    this.edgeWidth = this.edgeDrawable.getIntrinsicWidth();
    this.glowHeight = this.glowDrawable.getIntrinsicHeight();
    this.glowWidth = this.glowDrawable.getIntrinsicWidth();
    // Width 0.6 times the aspect-scaled maximum, capped at four glow widths and rounded; glow
    // width 100 and height 200 give min(0.6*400*100/200, 400) = 120.
    float maxWidth = 4.0F * this.glowWidth;
    this.glowBoundsWidth = ((int)(0.5F + Math.min(0.6F * (maxWidth * this.glowWidth / this.glowHeight), maxWidth)));
    // Converts 300 dp to pixels, rounded; at density 2.0 this is 600.
    this.minHeightThreshold = ((int)(0.5F + 300.0F * resources.getDisplayMetrics().density));
    this.interpolator = new DecelerateInterpolator();
  }

  /**
   * Interpolates all four values by elapsed time over duration, clamped at 1; 83 ms into a 167 ms
   * phase is about 0.5, which the decelerate curve turns into 0.75.
   */
  private void updateAnimation()
  {
    long elapsed = AnimationUtils.currentAnimationTimeMillis() - this.startTime;
    float progress = Math.min((float)elapsed / this.duration, 1.0F);
    float interpolation = this.interpolator.getInterpolation(progress);
    this.edgeAlpha = (this.edgeAlphaStart + (interpolation * (this.edgeAlphaEnd - this.edgeAlphaStart)));
    this.edgeScale = (this.edgeScaleStart + (interpolation * (this.edgeScaleEnd - this.edgeScaleStart)));
    this.glowAlpha = (this.glowAlphaStart + (interpolation * (this.glowAlphaEnd - this.glowAlphaStart)));
    this.glowScale = (this.glowScaleStart + (interpolation * (this.glowScaleEnd - this.glowScaleStart)));
    // A phase counts as finished from 0.999 progress on, and the state then advances.
    if (progress >= 0.999F)
    {
      switch (this.state)
      {
      // End of the pull hold: start a 1000 ms decay from the current values to zero.
      case 1:
        this.state = 4;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.duration = 1000.0F;
        this.edgeAlphaStart = this.edgeAlpha;
        this.edgeScaleStart = this.edgeScale;
        this.glowAlphaStart = this.glowAlpha;
        this.glowScaleStart = this.glowScale;
        this.edgeAlphaEnd = 0.0F;
        this.edgeScaleEnd = 0.0F;
        this.glowAlphaEnd = 0.0F;
        this.glowScaleEnd = 0.0F;
        break;
      // End of an absorb: recede from the current values to zero over 1000 ms.
      case 2:
        this.state = 3;
        this.startTime = AnimationUtils.currentAnimationTimeMillis();
        this.duration = 1000.0F;
        this.edgeAlphaStart = this.edgeAlpha;
        this.edgeScaleStart = this.edgeScale;
        this.glowAlphaStart = this.glowAlpha;
        this.glowScaleStart = this.glowScale;
        this.edgeAlphaEnd = 0.0F;
        this.edgeScaleEnd = 0.0F;
        this.glowAlphaEnd = 0.0F;
        this.glowScaleEnd = 0.0F;
        break;
      case 3:
        this.state = 0;
        break;
      // Decay done: moves to recede; since startTime and duration are unchanged, the next update
      // finds progress at 1 and goes idle.
      case 4:
      {
        float factor = this.glowScaleEnd != 0.0F ? 1.0F / (this.glowScaleEnd * this.glowScaleEnd) : Float.MAX_VALUE;
        this.edgeScale = (factor * (interpolation * (this.edgeScaleEnd - this.edgeScaleStart)) + this.edgeScaleStart);
        this.state = 3;
        break;
      }
      default:
        break;
      }
    }
  }

  /**
   * Returns a rect glowBoundsWidth wide and viewHeight tall at the set position, shifted left by
   * its own width when alignRight is true; x 500 with width 120 gives left 380.
   */
  public Rect getEdgeBounds(boolean alignRight)
  {
    this.bounds.set(0, 0, this.glowBoundsWidth, this.viewHeight);
    this.bounds.offset(this.offsetX - (alignRight ? this.glowBoundsWidth : 0), this.offsetY);
    return this.bounds;
  }

  public void onPull(float deltaDistance)
  {
    long now = AnimationUtils.currentAnimationTimeMillis();
    // While a pull decay is still running, new pulls are ignored.
    if ((this.state == 4) && (now - this.startTime < this.duration))
      return;
    // A pull arriving from any other state restarts the glow scale at 1.
    if (this.state != 1)
      this.glowScale = 1.0F;
    this.state = 1;
    this.startTime = now;
    this.duration = 167.0F;
    this.pullDistance += deltaDistance;
    float distance = Math.abs(this.pullDistance);
    // Edge alpha is the pull distance clamped to 0.6..1 and edge scale seven times it clamped to
    // 0.5..1; distance 0.1 gives alpha 0.6 and scale 0.7.
    this.edgeAlpha = (this.edgeAlphaStart = Math.max(0.6F, Math.min(distance, 1.0F)));
    this.edgeScale = (this.edgeScaleStart = Math.max(0.5F, Math.min(7.0F * distance, 1.0F)));
    this.glowAlpha = (this.glowAlphaStart = Math.min(1.0F, this.glowAlpha + 1.1F * Math.abs(deltaDistance)));
    float glowChange = Math.abs(deltaDistance);
    // A positive delta against a negative total is a pull back, so the glow shrinks.
    if ((deltaDistance > 0.0F) && (this.pullDistance < 0.0F))
      glowChange = -glowChange;
    if (this.pullDistance == 0.0F)
      this.glowScale = 0.0F;
    // Glow scale moves by seven times the change, clamped to 0..4; from 1, a delta of 0.05 gives
    // 1.35.
    this.glowScale = (this.glowScaleStart = Math.min(4.0F, Math.max(0.0F, glowChange * 7.0F + this.glowScale)));
    // End values equal the current ones, so the 167 ms hold shows no motion.
    this.edgeAlphaEnd = this.edgeAlpha;
    this.edgeScaleEnd = this.edgeScale;
    this.glowAlphaEnd = this.glowAlpha;
    this.glowScaleEnd = this.glowScale;
  }

  /**
   * Starts from zero edge and 0.5 glow alpha; speed is at least 100, so the edge alpha and scale
   * always end at 1.
   */
  public void onAbsorb(int velocity)
  {
    this.state = 2;
    int speed = Math.max(100, Math.abs(velocity));
    this.startTime = AnimationUtils.currentAnimationTimeMillis();
    // Duration grows 0.03 ms per unit of speed; speed 100 gives 3.1 ms.
    this.duration = (speed * 0.03F + 0.1F);
    this.edgeAlphaStart = 0.0F;
    this.edgeScaleStart = 0.0F;
    this.edgeScale = 0.0F;
    this.glowAlphaStart = 0.5F;
    this.glowScaleStart = 0.0F;
    this.edgeAlphaEnd = Math.max(0, Math.min(speed * 8, 1));
    this.edgeScaleEnd = Math.max(0.5F, Math.min(speed * 8, 1.0F));
    // speed / 100 is integer division; speed 1000 gives 0.00015*10*1000+0.025 = 1.525, and the
    // result is capped at 1.75.
    this.glowScaleEnd = Math.min(0.00015F * ((speed / 100) * speed) + 0.025F, 1.75F);
    // Glow alpha ends at speed times 0.00016, kept between the 0.5 start and 1; speed 5000 gives
    // 0.8.
    this.glowAlphaEnd = Math.max(this.glowAlphaStart, Math.min(speed * 16 * 1.0E-05F, 1.0F));
  }

  public void setSize(int width, int height)
  {
    this.viewWidth = width;
    this.viewHeight = height;
  }

  public boolean isFinished()
  {
    return this.state == 0;
  }

  /**
   * Advances the animation, draws the glow then the edge from the canvas origin, and returns true
   * while the effect is not idle.
   */
  public boolean draw(Canvas canvas)
  {
    boolean result = false;
    updateAnimation();
    this.glowDrawable.setAlpha((int)(255.0F * Math.max(0.0F, Math.min(this.glowAlpha, 1.0F))));
    // Glow width is glowWidth times scale times the aspect ratio times 0.6, capped at four glow
    // widths; width 100, height 200 and scale 1 give 30 px.
    int glowRight = (int)Math.min(this.glowWidth * this.glowScale * this.glowWidth / this.glowHeight * 0.6F, 4.0F * this.glowWidth);
    // For a short view the top goes negative, so the drawable spans the threshold height centred
    // on the view; height 200 with threshold 300 gives bounds -50 to 250.
    if (this.viewHeight < this.minHeightThreshold)
    {
      int glowTop = (this.viewHeight - this.minHeightThreshold) / 2;
      this.glowDrawable.setBounds(0, glowTop, glowRight, this.viewHeight - glowTop);
    }
    else
    {
      this.glowDrawable.setBounds(0, 0, glowRight, this.viewHeight);
    }
    this.glowDrawable.draw(canvas);
    this.edgeDrawable.setAlpha((int)(255.0F * Math.max(0.0F, Math.min(this.edgeAlpha, 1.0F))));
    int edgeRight = (int)(this.edgeWidth * this.edgeScale);
    if (this.viewHeight < this.minHeightThreshold)
    {
      int edgeTop = (this.viewHeight - this.minHeightThreshold) / 2;
      this.edgeDrawable.setBounds(0, edgeTop, edgeRight, this.viewHeight - edgeTop);
    }
    else
    {
      this.edgeDrawable.setBounds(0, 0, edgeRight, this.viewHeight);
    }
    this.edgeDrawable.draw(canvas);
    // A recede ends early once both widths truncate to zero.
    if ((this.state == 3) && (glowRight == 0) && (edgeRight == 0))
      this.state = 0;
    if (this.state != 0)
      result = true;
    return result;
  }

  /**
   * Jumps straight to idle without animating.
   */
  public void finish()
  {
    this.state = 0;
  }

  void setPosition(int x, int y)
  {
    this.offsetX = x;
    this.offsetY = y;
  }

  /**
   * Clears the pull total; from the hold or the decay it recedes from the current values to zero
   * over 1000 ms, while an absorb or recede keeps running.
   */
  public void onRelease()
  {
    this.pullDistance = 0.0F;
    if ((this.state == 1) || (this.state == 4))
    {
      this.state = 3;
      this.edgeAlphaStart = this.edgeAlpha;
      this.edgeScaleStart = this.edgeScale;
      this.glowAlphaStart = this.glowAlpha;
      this.glowScaleStart = this.glowScale;
      this.edgeAlphaEnd = 0.0F;
      this.edgeScaleEnd = 0.0F;
      this.glowAlphaEnd = 0.0F;
      this.glowScaleEnd = 0.0F;
      this.startTime = AnimationUtils.currentAnimationTimeMillis();
      this.duration = 1000.0F;
    }
  }
}
