/*
 * Checks that ViewTransformAnimation keeps one wrapper per view and turns the scale, translation,
 * position and alpha set on it into the Transformation it reports. It also checks that Float and
 * Integer properties set and read values through their typed methods, that a Property with only a
 * getter refuses set, and that AccessibilityRecordCompat writes the maximum scroll values into an
 * event.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accessibility.util.AccessibilityRecordCompat;
import property.FloatProperty;
import property.IntegerProperty;
import property.Property;

@RunWith(RobolectricTestRunner.class)
public class ViewTransformAnimationTest {

    @Test
    public void transformsAreKeptPerViewAndApplied() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The view is laid out at left 30 and top 40, 200 wide and 100 high.
        view.layout(30, 40, 230, 140);
        ViewTransformAnimation animation = ViewTransformAnimation.wrap(view);
        // wrap hands back the same wrapper while the view still holds it as its animation.
        assertSame(animation, ViewTransformAnimation.wrap(view));
        animation.setScaleX(2);
        animation.setTranslationX(10);
        // Setting x to 50 works through the translation: 50 minus the left of 30 gives 20, which
        // replaces the 10 set just before.
        animation.setX(50);
        animation.setAlpha(0.5f);
        assertEquals(20, animation.getTranslationX(), 0);
        assertEquals(50, animation.getX(), 0);

        Transformation transformation = new Transformation();
        // The matrix and alpha read below depend only on the values set above, not on the time
        // passed.
        animation.getTransformation(0, transformation);
        float[] point = {0, 0};
        transformation.getMatrix().mapPoints(point);
        // Scaled by 2 about the centre (100 of 200): 0 goes to -100, then the translation of 20.
        assertEquals(-80, point[0], 0.001);
        assertEquals(0.5f, transformation.getAlpha(), 0);

        // Once the view no longer holds the wrapper as its animation, the next wrap builds a new
        // one.
        view.setAnimation(null);
        assertNotSame("a view that lost the animation gets a new one", animation, ViewTransformAnimation.wrap(view));
    }

    @Test
    public void propertiesSetAndGetThroughTheirType() {
        final View view = new View(RuntimeEnvironment.getApplication());
        FloatProperty<View> alpha = new FloatProperty<View>("alpha") {
            @Override
            public void setFloat(View object, float value) {
                object.setAlpha(value);
            }

            @Override
            public Float get(View object) {
                return object.getAlpha();
            }
        };
        IntegerProperty<View> scroll = new IntegerProperty<View>("scrollX") {
            @Override
            public void setInt(View object, int value) {
                object.setScrollX(value);
            }

            @Override
            public Integer get(View object) {
                return object.getScrollX();
            }
        };
        alpha.set(view, 0.25f);
        scroll.set(view, 12);
        assertEquals(0.25f, alpha.get(view), 0);
        assertEquals(12, (int) scroll.get(view));
        // Only get is defined, so set must throw, with a message that names the property.
        Property<View, Integer> readOnly = new Property<View, Integer>(Integer.class, "width") {
            @Override
            public Integer get(View object) {
                return object.getWidth();
            }
        };
        try {
            readOnly.set(view, 1);
            org.junit.Assert.fail();
        } catch (UnsupportedOperationException expected) {
            assertEquals("Property width is read-only", expected.getMessage());
        }

        AccessibilityEvent event = AccessibilityEvent.obtain();
        // The values are written through the compat helper and read back from the event itself.
        AccessibilityRecordCompat.setMaxScrollX(event, 300);
        AccessibilityRecordCompat.setMaxScrollY(event, 400);
        assertEquals(300, event.getMaxScrollX());
        assertEquals(400, event.getMaxScrollY());
    }
}
