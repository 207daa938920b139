/*
 * Main-thread Handler for Picasso messages, dispatched on msg.what. Code 3 cancels an Action's
 * request after its target was garbage collected, 8 completes each BitmapHunter in a batch, and 13
 * resumes each Action in a batch.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.squareup.picasso.Action;
import com.squareup.picasso.BitmapHunter;
import com.squareup.picasso.Utils;

import java.util.List;

public final class MainThreadHandler extends Handler
{
	public MainThreadHandler(final Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(final Message msg)
	{
		switch (msg.what)
		{
		case 3:
		{
			final Action action = (Action) msg.obj;
			// Logs the cancel only when the Picasso instance has logging enabled.
			if (action.getPicasso().loggingEnabled)
			{
				Utils.log("Main", "canceled", action.request.logId(), "target got garbage collected");
			}
			action.picasso.cancelExistingRequest(action.getTarget());
			break;
		}
		case 8:
		{
			final List<BitmapHunter> batch = (List<BitmapHunter>) msg.obj;
			for (int i = 0, n = batch.size(); i < n; i++)
			{
				final BitmapHunter hunter = batch.get(i);
				// Hunters are completed in list order.
				hunter.picasso.complete(hunter);
			}
			break;
		}
		case 13:
		{
			final List<Action> batch = (List<Action>) msg.obj;
			for (int i = 0, n = batch.size(); i < n; i++)
			{
				final Action action = batch.get(i);
				action.picasso.resumeAction(action);
			}
			break;
		}
		default:
		{
			// Any other message code is treated as a programming error and throws.
			throw new AssertionError("Unknown handler message received: "
					+ msg.what);
		}
		}
	}
}
