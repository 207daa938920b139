/*
 * Animation property that reads and writes a View's Y-axis rotation through the nineoldandroids
 * AnimatorProxy wrapper, so animators can drive it by name. Both get and setValue cast the target
 * to View, so any other target throws ClassCastException.
 */
package app.core;

import android.view.View;

import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;

public final class RotationYProperty extends FloatProperty {
    public RotationYProperty(String name)
    {
        super(name);
    }

    @Override
    public Object get(Object object) {
        return readRotationY((View) object);
    }

    @Override
    public void setValue(Object object, float value) {
        applyRotationY((View) object, value);
    }

    public void applyRotationY(View view, float rotation) {
        AnimatorProxy proxy = AnimatorProxy.wrap(view);
        proxy.setRotationY(rotation);
    }
    public Float readRotationY(View view) {
        AnimatorProxy proxy = AnimatorProxy.wrap(view);
        return proxy.getRotationY();
    }
}
