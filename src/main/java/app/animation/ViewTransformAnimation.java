/*
 * Makes a View's rotation, scale, pivot, translation and alpha drawable through the Animation
 * framework, keeping one zero-length animation per view with fill-after so its transformation
 * stays applied. wrap returns that per-view instance, and each setter first records the view's
 * current on-screen bounds, then stores the new value and asks the parent to redraw the union of
 * old and new bounds. At draw time applyTransformation rebuilds the matrix from the stored fields
 * through computeMatrix, which computeBounds also uses for the invalidation rectangles. Only the
 * weak view reference ties the instance to the view, so a discarded view can still be collected.
 */
package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

	/**
	 * True when the platform SDK version, parsed from the string field, is below 11.
	 */
	public static final boolean IS_LEGACY_SDK = Integer.valueOf(Build.VERSION.SDK) < 11;

	/**
	 * Weak keys let a view be collected even while it is still cached here with its animation.
	 */
	private static final WeakHashMap<View, ViewTransformAnimation> animations = new WeakHashMap<View, ViewTransformAnimation>();

	private final Camera camera = new Camera();

	/**
	 * Until a pivot is set, computeMatrix uses the view's centre instead of pivotX and pivotY.
	 */
	private boolean hasPivot;
	private float pivotX;
	private float pivotY;

	private float rotationX;
	private float rotationY;
	private float rotationZ;

	private float alpha = 1;
	private float scaleX = 1;
	private float scaleY = 1;
	private final RectF oldBounds = new RectF();
	private final RectF newBounds = new RectF();
	private float translationX;
	private float translationY;
	private final WeakReference<View> viewRef;
	private final Matrix matrix = new Matrix();

	/**
	 * Zero duration with fill-after keeps the last transformation applied after the animation
	 * ends.
	 */
	private ViewTransformAnimation(final View view) {
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		viewRef = new WeakReference<View>(view);
	}

	/**
	 * Builds rotation about the pivot, then scale about the pivot, then translation, in that
	 * order. The scale step scales about the origin and shifts back so the pivot stays put: width
	 * 100, pivotX 50, scaleX 2 gives a shift of -(50/100)*(200-100) = -50, so point 50 maps to 100
	 * and back to 50.
	 */
	private void computeMatrix(final Matrix matrix, final View view) {
		final float viewWidth = view.getWidth();
		final float viewHeight = view.getHeight();
		final boolean hasPivot = this.hasPivot;
		final float pivotX = hasPivot ? this.pivotX : viewWidth / 2.0f;
		final float pivotY = hasPivot ? this.pivotY : viewHeight / 2.0f;
		final float rotationX = this.rotationX;
		final float rotationY = this.rotationY;
		final float rotationZ = this.rotationZ;
		if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
			final Camera camera = this.camera;
			camera.save();
			camera.rotateX(rotationX);
			camera.rotateY(rotationY);
			camera.rotateZ(-rotationZ);
			camera.getMatrix(matrix);
			camera.restore();
			// The camera rotates about the origin, so the pivot is moved to the origin first and
			// moved back afterwards.
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}
		final float scaleX = this.scaleX;
		final float scaleY = this.scaleY;
		if (scaleX != 1.0f || scaleY != 1.0f) {
			matrix.postScale(scaleX, scaleY);
			matrix.postTranslate(-(pivotX / viewWidth) * ((scaleX * viewWidth) - viewWidth), -(pivotY / viewHeight) * ((scaleY * viewHeight) - viewHeight));
		}
		matrix.postTranslate(this.translationX, this.translationY);
	}

	public static ViewTransformAnimation wrap(final View view) {
		final WeakHashMap<View, ViewTransformAnimation> animations = ViewTransformAnimation.animations;
		ViewTransformAnimation animation = animations.get(view);
		// A cached instance is reused only while it is still the view's current animation;
		// otherwise a fresh one is attached and cached.
		if (animation == null || animation != view.getAnimation()) {
			animation = new ViewTransformAnimation(view);
			animations.put(view, animation);
		}
		return animation;
	}

	/**
	 * Gives the transformed view rectangle in the parent's coordinates.
	 */
	private void computeBounds(final RectF bounds, final View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());
		final Matrix matrix = this.matrix;
		// Reset is needed because computeMatrix only post-multiplies when there is no rotation,
		// which would otherwise stack onto the previous result.
		matrix.reset();
		computeMatrix(matrix, view);
		matrix.mapRect(bounds);
		bounds.offset(view.getLeft(), view.getTop());
		// normalize the rectangle after a mirroring transform
		float temp;
		if (bounds.right < bounds.left) {
			temp = bounds.right;
			bounds.right = bounds.left;
			bounds.left = temp;
		}
		if (bounds.bottom < bounds.top) {
			temp = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = temp;
		}
	}

	private void invalidateNewBounds() {
		final View view = viewRef.get();
		if (view == null || view.getParent() == null) {
			return;
		}
		final float left, top, right, bottom;
		final RectF newBounds = this.newBounds;
		computeBounds(newBounds, view);
		// The union covers both where the view was and where it is now, so the parent clears the
		// old area and draws the new one.
		newBounds.union(oldBounds);
		left = newBounds.left;
		top = newBounds.top;
		right = newBounds.right;
		bottom = newBounds.bottom;
		((View) view.getParent()).invalidate((int) Math.floor(left), (int) Math.floor(top), (int) Math.ceil(right), (int) Math.ceil(bottom));
	}

	/**
	 * Must run before a field changes, since oldBounds is read by the invalidateNewBounds that
	 * follows.
	 */
	private void captureOldBounds() {
		View view = viewRef.get();
		if (view == null) {
			return;
		}
		computeBounds(oldBounds, view);
	}

	public void setTranslationY(final float translationY) {
		if (this.translationY != translationY) {
			captureOldBounds();
			this.translationY = translationY;
			invalidateNewBounds();
		}
	}

	/**
	 * Converts an absolute position into a translation from the layout position: left 30 and x 50
	 * give translationX 20.
	 */
	public void setX(final float x) {
		View view = viewRef.get();
		if (view == null) {
			return;
		}
		setTranslationX(x - view.getLeft());
	}

	public void setY(final float y) {
		View view = viewRef.get();
		if (view == null) {
			return;
		}
		setTranslationY(y - view.getTop());
	}

	@Override
	protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {
		final View view = viewRef.get();
		if (view == null) {
			return;
		}
		transformation.setAlpha(alpha);
		computeMatrix(transformation.getMatrix(), view);
	}

	public float getAlpha() {
		return alpha;
	}

	/**
	 * Returns the stored value, which is 0 until setPivotX is called, even though drawing uses the
	 * centre until then.
	 */
	public float getPivotX() {
		return pivotX;
	}

	public float getPivotY() {
		return pivotY;
	}

	public float getRotationZ() {
		return rotationZ;
	}

	public float getRotationX() {
		return rotationX;
	}

	public float getRotationY() {
		return rotationY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public int getScrollX() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getScrollX();
	}

	public int getScrollY() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getScrollY();
	}

	public float getTranslationX() {
		return translationX;
	}

	public float getTranslationY() {
		return translationY;
	}

	public float getX() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getLeft() + translationX;
	}

	public float getY() {
		final View view = viewRef.get();
		return view == null ? 0 : view.getTop() + translationY;
	}

	/**
	 * Alpha does not change bounds, so redrawing the view alone is enough.
	 */
	public void setAlpha(final float alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			final View view = viewRef.get();
			if (view != null) {
				view.invalidate();
			}
		}
	}

	public void setPivotX(final float pivotX) {
		// The first call always runs, so that hasPivot becomes true even when the value equals the
		// stored default of 0.
		if (!hasPivot || this.pivotX != pivotX) {
			captureOldBounds();
			hasPivot = true;
			this.pivotX = pivotX;
			invalidateNewBounds();
		}
	}

	public void setPivotY(final float pivotY) {
		if (!hasPivot || this.pivotY != pivotY) {
			captureOldBounds();
			hasPivot = true;
			this.pivotY = pivotY;
			invalidateNewBounds();
		}
	}

	public void setRotationZ(final float rotationZ) {
		if (this.rotationZ != rotationZ) {
			captureOldBounds();
			this.rotationZ = rotationZ;
			invalidateNewBounds();
		}
	}

	public void setRotationX(final float rotationX) {
		if (this.rotationX != rotationX) {
			captureOldBounds();
			this.rotationX = rotationX;
			invalidateNewBounds();
		}
	}

	public void setRotationY(final float rotationY) {
		if (this.rotationY != rotationY) {
			captureOldBounds();
			this.rotationY = rotationY;
			invalidateNewBounds();
		}
	}

	public void setScaleX(final float scaleX) {
		if (this.scaleX != scaleX) {
			captureOldBounds();
			this.scaleX = scaleX;
			invalidateNewBounds();
		}
	}

	public void setScaleY(final float scaleY) {
		if (this.scaleY != scaleY) {
			captureOldBounds();
			this.scaleY = scaleY;
			invalidateNewBounds();
		}
	}

	public void setTranslationX(final float translationX) {
		if (this.translationX != translationX) {
			captureOldBounds();
			this.translationX = translationX;
			invalidateNewBounds();
		}
	}
}
