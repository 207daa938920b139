package fm.icelink.webrtc;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Places the local preview and the peers' video views in a container. With no peers the local
 * view fills the container; with peers, their views share it in a grid (in the order they were
 * added) and the local view sits in the bottom right corner at a quarter of the size. View changes
 * run on the UI thread.
 */
public class AndroidLayoutManager
{
	private static final int Margin = 10;

	private final ViewGroup container;
	private View localView;
	private final LinkedHashMap<String, View> remoteViews = new LinkedHashMap<String, View>();

	public AndroidLayoutManager(ViewGroup container)
	{
		this.container = container;
		container.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
									   int oldTop, int oldRight, int oldBottom)
			{
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
				{
					// Layout parameters are not changed during a layout pass.
					AndroidLayoutManager.this.container.post(new Runnable()
					{
						@Override
						public void run()
						{
							layout();
						}
					});
				}
			}
		});
	}

	public void setLocalVideoControl(final View view)
	{
		DefaultAndroidProviders.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				removeView(localView);
				localView = view;
				addView(view);
				layout();
			}
		});
	}

	public void unsetLocalVideoControl()
	{
		DefaultAndroidProviders.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				removeView(localView);
				localView = null;
				layout();
			}
		});
	}

	public void addRemoteVideoControl(final String peerId, final View view)
	{
		DefaultAndroidProviders.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				removeView(remoteViews.remove(peerId));
				remoteViews.put(peerId, view);
				addView(view);
				if (localView != null)
				{
					// The local view stays on top of the peers' views.
					localView.bringToFront();
				}
				layout();
			}
		});
	}

	public void removeRemoteVideoControl(final String peerId)
	{
		DefaultAndroidProviders.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				removeView(remoteViews.remove(peerId));
				layout();
			}
		});
	}

	public void removeRemoteVideoControls()
	{
		DefaultAndroidProviders.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				for (View view : new ArrayList<View>(remoteViews.values()))
				{
					removeView(view);
				}
				remoteViews.clear();
				layout();
			}
		});
	}

	private void addView(View view)
	{
		if (view == null)
		{
			return;
		}
		if (view.getParent() instanceof ViewGroup)
		{
			((ViewGroup)view.getParent()).removeView(view);
		}
		container.addView(view, new ViewGroup.MarginLayoutParams(0, 0));
	}

	private void removeView(View view)
	{
		if (view != null && view.getParent() == container)
		{
			container.removeView(view);
		}
	}

	private void layout()
	{
		int width = container.getWidth();
		int height = container.getHeight();
		if (width <= 0 || height <= 0)
		{
			return;
		}

		int count = remoteViews.size();
		if (count == 0)
		{
			place(localView, 0, 0, width, height);
			return;
		}

		int columns = (int)Math.ceil(Math.sqrt(count));
		int rows = (count + columns - 1) / columns;
		int cellWidth = width / columns;
		int cellHeight = height / rows;
		int i = 0;
		for (View view : remoteViews.values())
		{
			place(view, (i % columns) * cellWidth, (i / columns) * cellHeight, cellWidth, cellHeight);
			i++;
		}

		int localWidth = width / 4;
		int localHeight = height / 4;
		place(localView, width - localWidth - Margin, height - localHeight - Margin, localWidth, localHeight);
	}

	private void place(View view, int left, int top, int width, int height)
	{
		if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
		{
			return;
		}
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		params.leftMargin = left;
		params.topMargin = top;
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}
}
