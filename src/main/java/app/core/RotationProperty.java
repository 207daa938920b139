/*
 * Animatable float property that reads and writes a View's rotation through NineOldAndroids'
 * AnimatorProxy wrapper, so animations can drive rotation via get and setValue.
 */
package app.core;

import android.view.View;

import com.nineoldandroids.util.FloatProperty;
import com.nineoldandroids.view.animation.AnimatorProxy;

public final class RotationProperty extends FloatProperty
{
	public RotationProperty(final String name)
	{
		super(name);
	}
	
	@Override
	public Object get(final Object object)
	{
		// The float rotation is returned boxed as a Float.
		return this.getRotation2((View)object);
	}

	@Override
	public void setValue(final Object object, final float value)
	{
		this.setRotation2((View)object, value);
	}

	public void setRotation2(final View view, final float value)
	{
		AnimatorProxy.wrap(view).setRotation(value);
	}

	public Float getRotation2(final View view)
	{
		return AnimatorProxy.wrap(view).getRotation();
	}
}
